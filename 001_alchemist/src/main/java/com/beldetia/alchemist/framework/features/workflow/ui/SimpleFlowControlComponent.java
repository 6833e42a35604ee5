package com.beldetia.alchemist.framework.features.workflow.ui;

import com.beldetia.alchemist.framework.features.workflow.FlowControl;
import com.beldetia.alchemist.framework.features.workflow.Stage;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Simple flow control component which displays available, active, and target
 * stages.
 */
public class SimpleFlowControlComponent<T> extends JPanel {

	public static final String ACTIVE_COLOR = "activeColor";

	public static final String UNAVAILABLE_COLOR = "unavailableColor";

	public static final String NAVIGATION_MARK_COLOR = "navigationMarkColor";

	public static final String NAVIGATION_MARK_VISIBLE = "navigationMarkVisible";

	public static final String STAGE_NAME_VISIBLE = "stageNameVisible";

	private static final long serialVersionUID = -5819453811123593425L;

	private Color activeColor;

	private Color navigationMarkColor;

	private boolean navigationMarkVisible;

	private boolean stageNameVisible;

	private String constraints;

	private final FlowControl<T> flowControl;

	private Icon logo;

	private JLabel logoLabel;

	private String logoLink;

	/**
	 * Constructor which sets initial properties to default values: active
	 * color: {@link Color#LIGHT_GRAY}, target mark color: {@link Color#GRAY},
	 * target mark visible: true, stage name visible: true
	 *
	 * @param flowControl
	 *            flow control
	 */
	public SimpleFlowControlComponent(final FlowControl<T> flowControl) {
		this(flowControl, BorderLayout.NORTH);
	}

	/**
	 * Constructor which sets initial properties to default values: active
	 * color: {@link Color#LIGHT_GRAY}, target mark color: {@link Color#GRAY},
	 * target mark visible: true, stage name visible: true
	 *
	 * @param flowControl
	 *            flow control
	 * @param constraints
	 *            the constraints to be used for the layout, as a String
	 */
	public SimpleFlowControlComponent(final FlowControl<T> flowControl, final String constraints) {
		this.activeColor = Color.LIGHT_GRAY;
		this.navigationMarkColor = Color.GRAY;
		this.navigationMarkVisible = true;
		this.stageNameVisible = true;
		this.logo = null;
		this.logoLabel = null;
		this.logoLink = null;
		this.constraints = constraints;
		this.flowControl = flowControl;
		this.flowControl.addPropertyChangeListener(event -> update());
		setLayout(
				new BoxLayout(this,
						BorderLayout.WEST.equals(constraints) || BorderLayout.EAST.equals(constraints)
								? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
	}

	/**
	 * Returns the constraints.
	 *
	 * @return the constraints
	 */
	public String getConstraints() {
		return constraints;
	}

	/**
	 * Sets the constraints to be used for the layout, which must be one of the
	 * following:
	 * <ul>
	 * <li>{@link BorderLayout#NORTH}</li>
	 * <li>{@link BorderLayout#EAST}</li>
	 * <li>{@link BorderLayout#SOUTH}</li>
	 * <li>{@link BorderLayout#WEST}</li>
	 * <li>{@code null}</li>
	 * </ul>
	 *
	 * @param constraints
	 *            the constraints to be used for the layout, as a String
	 */
	public void setConstraints(String constraints) {
		// An equal value is a no-op, so the relayout and the per-label realignment happen only on
		// a real change.
		if (!Objects.equals(this.constraints, constraints)) {
			this.constraints = constraints;
			setLayout(
					new BoxLayout(this,
							BorderLayout.WEST.equals(constraints) || BorderLayout.EAST.equals(constraints)
									? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
			// The logo and stage labels are realigned; glue children are not JLabels and are
			// skipped.
			for (Component component : getComponents()) {
				if (component instanceof JLabel) {
					setConstraints(constraints, (JLabel) component);
				}
			}
		}
	}

	/**
	 * Updates component to display current status.
	 */
	public void update() {
		final Stage<T> current = flowControl.getCurrentStage();
		final List<Stage<T>> stages = flowControl.getAllStages();
		boolean lastItemsMissing = false;
		// Child layout is a leading glue, one label per stage, a trailing glue and, when present,
		// the logo label last, so the non-stage count is 2 without a logo and 3 with one.
		int nonStageComponentCount = this.logoLabel == null ? 2 : 3;
		// On a count mismatch the tail is rebuilt: the logo and the trailing glue are removed,
		// then surplus stage labels are trimmed, leaving the leading glue plus at most
		// stages.size() labels.
		if (getComponentCount() - nonStageComponentCount != stages.size()) {
			if (this.logoLabel != null) {
				remove(this.logoLabel);
			}
			if (getComponentCount() > 1) {
				remove(getComponentCount() - 1);
			}
			// Index 0 is always the leading glue, so this keeps at most stages.size() children
			// after it.
			while (getComponentCount() - 1 > stages.size()) {
				remove(getComponentCount() - 1);
			}
			lastItemsMissing = true;
		}
		// An empty panel, such as on the first update, gets its leading glue before any stage
		// label is added.
		if (getComponentCount() == 0) {
			add(Box.createGlue());
		}
		for (int i = 0; i < stages.size(); ++i) {
			// Stage i sits at child index i + 1 because of the leading glue, and existing labels
			// are reused in place.
			if (i + 1 < getComponentCount()) {
				// This cast holds only while the order of children above is kept; inserting
				// another component before the stage labels would break it.
				final FlowControlStageComponent stageComponent = (FlowControlStageComponent) getComponent(i + 1);
				stageComponent.setText(stageNameVisible ? stages.get(i).getName() : "");
				// Indices are 1-based; the click handler subtracts 1 to look the stage up again.
				stageComponent.setIndex(i + 1);
				stageComponent.setClickable(flowControl.isLegalTransition(flowControl.getCurrentStage(), stages.get(i)));
				stageComponent.setActive(stages.get(i) == current);
			} else {
				// The raw cast lets the stage label hold a FlowControl<Object> regardless of T.
				add(new FlowControlStageComponent(
						(FlowControl)flowControl,
						stageNameVisible ? stages.get(i).getName() : "",
						stages.get(i) == current,
						constraints,
						i + 1,
						flowControl.isLegalTransition(flowControl.getCurrentStage(), stages.get(i))));
			}
		}
		// The trailing glue is added back only when the tail was torn down above, so after the
		// loop it again follows the last stage.
		if (lastItemsMissing) {
			add(Box.createGlue());
		}
		// A new logo label is built when the tail was rebuilt or none exists yet; otherwise the
		// shown label takes the current icon. With no logo icon the label is removed and the
		// reference is cleared, so the next update counts 2 non-stage children.
		if (getLogo() != null && (lastItemsMissing || this.logoLabel == null)) {
			this.logoLabel = new JLabel(getLogo());
			// The cursor is set once here; setLogoLink updates it later on the existing label.
			this.logoLabel.setCursor(getLogoLink() == null
					? Cursor.getDefaultCursor()
					: Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.logoLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The link is read at click time, so a later setLogoLink takes effect without
					// rebuilding the label.
					if (getLogoLink() != null) {
						if (Desktop.isDesktopSupported()) {
							final Desktop desktop = Desktop.getDesktop();
							if (desktop.isSupported(Desktop.Action.BROWSE)) {
								try {
									// A malformed link or a failed browser launch is ignored and
									// the click does nothing.
									desktop.browse(new URL(getLogoLink()).toURI());
								} catch (IOException | URISyntaxException e1) {
								}
							}

						}
					}
				}
			});
			setConstraints(constraints, this.logoLabel);
			add(this.logoLabel);
		} else if (getLogo() != null) {
			this.logoLabel.setIcon(getLogo());
		} else if (this.logoLabel != null) {
			remove(this.logoLabel);
			this.logoLabel = null;
		}
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Returns the active color.
	 *
	 * @return active color
	 */
	public Color getActiveColor() {
		return activeColor;
	}

	/**
	 * Sets the active color.
	 *
	 * @param activeColor
	 *            active color
	 */
	public void setActiveColor(Color activeColor) {
		final Color oldValue = getActiveColor();
		this.activeColor = activeColor;
		// update runs before the event so listeners see the component already redrawn with the new
		// value.
		update();
		firePropertyChange(ACTIVE_COLOR, oldValue, activeColor);
	}

	/**
	 * Returns the navigation mark color.
	 *
	 * @return navigation mark color
	 */
	public Color getNavigationMarkColor() {
		return navigationMarkColor;
	}

	/**
	 * Sets the navigation mark color.
	 *
	 * @param navigationMarkColor
	 *            navigation mark color
	 */
	public void setNavigationMarkColor(Color navigationMarkColor) {
		final Color oldValue = getNavigationMarkColor();
		this.navigationMarkColor = navigationMarkColor;
		update();
		firePropertyChange(NAVIGATION_MARK_COLOR, oldValue, navigationMarkColor);
	}

	/**
	 * Returns whether the navigation mark is visible or not.
	 *
	 * @return True if visible, false otherwise.
	 */
	public boolean isNavigationMarkVisible() {
		return navigationMarkVisible;
	}

	/**
	 * Sets whether the navigation mark is visible.
	 *
	 * @param navigationMarkVisible
	 *            True if visible, false otherwise
	 */
	public void setNavigationMarkVisible(boolean navigationMarkVisible) {
		final boolean oldValue = isNavigationMarkVisible();
		this.navigationMarkVisible = navigationMarkVisible;
		update();
		firePropertyChange(NAVIGATION_MARK_VISIBLE, oldValue, navigationMarkVisible);
	}

	/**
	 * Returns whether stage names are visible or not.
	 *
	 * @return True if visible, false otherwise.
	 */
	public boolean isStageNameVisible() {
		return stageNameVisible;
	}

	/**
	 * Sets whether stage names are visible.
	 *
	 * @param stageNameVisible
	 *            True if visible, false otherwise
	 */
	public void setStageNameVisible(boolean stageNameVisible) {
		final boolean oldValue = isStageNameVisible();
		this.stageNameVisible = stageNameVisible;
		update();
		firePropertyChange(STAGE_NAME_VISIBLE, oldValue, stageNameVisible);
	}

	/**
	 * Sets the given Icon as the logo of this flow control component. If the
	 * given Icon is {@code null}, the logo will not be rendered.
	 *
	 * @param logo
	 *            the Icon to be used as a logo
	 */
	public void setLogo(final Icon logo) {
		this.logo = logo;
		update();
	}

	/**
	 * Returns the Icon rendered as the logo of this flow control component.
	 *
	 * @return the logo Icon or {@code null} if not set
	 */
	public Icon getLogo() {
		return logo;
	}

	/**
	 * Sets the given URL as the link, on which the logo opens in the default
	 * system browser. If the given URL is {@code null}, the default cursor is
	 * used, and clicking the component will have no effect.
	 *
	 * @param logoLink
	 *            URL to go to when logo is clicked
	 */
	public void setLogoLink(final String logoLink) {
		this.logoLink = logoLink;
		if (this.logoLabel != null) {
			this.logoLabel.setCursor(logoLink == null
					? Cursor.getDefaultCursor()
					: Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * Returns the URL on which the logo opens in the default system browser.
	 *
	 * @return URL or {@code null}
	 */
	public String getLogoLink() {
		return logoLink;
	}

	/**
	 * Sets the constraints for the given component with the following geometry alignment values:
	 * <ul>
	 *  <li>North: Centered horizontally and aligned to the bottom. The text is placed below the icon</li>
	 *  <li>South: Centered horizontally and aligned to the bottom. The text is placed below the icon</li>
	 *  <li>East: Centered vertically and aligned to the left side. The text is placed to the right of the icon</li>
	 *  <li>West: Centered vertically and aligned to the right side. The text is placed to the left of the icon</li>
	 * </ul>
	 * Components other than stage components get a uniform small border.
	 *
	 * @param constraints
	 *            the constraints for the component indicating the geometry alignment, as a String
	 * @param component
	 *            the given component for which the geometry alignments should be set
	 */
	protected static void setConstraints(String constraints, JLabel component) {
		if (BorderLayout.NORTH.equals(constraints)) {
			component.setHorizontalTextPosition(SwingConstants.CENTER);
			component.setVerticalTextPosition(SwingConstants.BOTTOM);
			component.setHorizontalAlignment(SwingConstants.CENTER);
			component.setVerticalAlignment(SwingConstants.CENTER);
			component.setAlignmentX(Component.CENTER_ALIGNMENT);
			component.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			component.setBorder(BorderFactory.createEmptyBorder(10, 10, 15, 10));
		} else if (BorderLayout.EAST.equals(constraints)) {
 			component.setHorizontalTextPosition(SwingConstants.RIGHT);
 			component.setVerticalTextPosition(SwingConstants.CENTER);
 			component.setHorizontalAlignment(SwingConstants.LEFT);
 			component.setVerticalAlignment(SwingConstants.CENTER);
 			component.setAlignmentX(Component.LEFT_ALIGNMENT);
 			component.setAlignmentY(Component.CENTER_ALIGNMENT);
 			component.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
		} else if (BorderLayout.SOUTH.equals(constraints)) {
			component.setHorizontalTextPosition(SwingConstants.CENTER);
			component.setVerticalTextPosition(SwingConstants.BOTTOM);
			component.setHorizontalAlignment(SwingConstants.CENTER);
			component.setVerticalAlignment(SwingConstants.BOTTOM);
			component.setAlignmentX(Component.CENTER_ALIGNMENT);
			component.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			component.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
		} else if (BorderLayout.WEST.equals(constraints)) {
 			component.setHorizontalTextPosition(SwingConstants.LEFT);
 			component.setVerticalTextPosition(SwingConstants.CENTER);
 			component.setHorizontalAlignment(SwingConstants.RIGHT);
 			component.setVerticalAlignment(SwingConstants.CENTER);
 			component.setAlignmentX(Component.RIGHT_ALIGNMENT);
 			component.setAlignmentY(Component.CENTER_ALIGNMENT);
 			component.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 15));
		}
		// This runs after the branch above and overrides its border, so the logo and other labels
		// always get a 5-pixel border whatever the constraints.
		if (!(component instanceof SimpleFlowControlComponent.FlowControlStageComponent)) {
			component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		component.repaint();
	}

	/**
	 * Subcomponent used to render stage in {@link SimpleFlowControlComponent}.
	 *
	 */
	private final class FlowControlStageComponent extends JLabel {

		private static final long serialVersionUID = 7359085959328421928L;

		private boolean active;

		private int index;

		private final Color inactiveColor;

		private boolean clickable;

		private final FlowControl<Object> control;

		FlowControlStageComponent(
				FlowControl<Object> control, String text, boolean active, String constraints, int index, boolean clickable) {
			this.control = control;
			this.index = index;
			// The default foreground is captured before any colour change and is restored when the
			// stage becomes inactive.
			this.inactiveColor = getForeground();
			SimpleFlowControlComponent.setConstraints(constraints, this);
			setText(text);
			setClickable(clickable);
			setActive(active);
			// Calls the outer instance setter; since the value normally matches, that equality
			// check makes it a no-op.
			SimpleFlowControlComponent.this.setConstraints(constraints);
			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// The transition is checked again on click because the current stage may have
					// changed since the label was last updated.
					if (FlowControlStageComponent.this.control
							.isLegalTransition(FlowControlStageComponent.this.control.getCurrentStage(),
									FlowControlStageComponent.this.control.getAllStages()
											.get(FlowControlStageComponent.this.index - 1))) {
						FlowControlStageComponent.this.control
								.setCurrentStage(FlowControlStageComponent.this.control.getAllStages()
										.get(FlowControlStageComponent.this.index - 1));
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			super.paintComponent(g);
			if (navigationMarkVisible) {
				final Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(navigationMarkColor);
				// The active marker is a triangle 20 pixels wide and 10 deep, pointing inward from
				// the edge facing the content: for NORTH its base lies on the bottom edge with the
				// tip 10 pixels up.
				if (BorderLayout.NORTH.equals(constraints) || BorderLayout.SOUTH.equals(constraints)) {
					final int base = BorderLayout.NORTH.equals(constraints) ? getHeight() : 0;
					final int direction = BorderLayout.NORTH.equals(constraints) ? -10 : 10;
					final int middle = getWidth() / 2;
					if (active) {
						g2.fillPolygon(new int[] { middle, middle - 10, middle + 10 },
								new int[] { base + direction, base, base }, 3);
					}
				} else {
					// Any constraint other than NORTH or SOUTH, null included, falls here; EAST
					// puts the base on the left edge and everything else puts it on the right.
					final int base = BorderLayout.EAST.equals(constraints) ? 0 : getWidth();
					final int direction = BorderLayout.EAST.equals(constraints) ? 10 : -10;
					final int middle = getHeight() / 2;
					if (active) {
						g2.fillPolygon(new int[] { base + direction, base, base }, new int[] { middle, middle - 10, middle + 10 }, 3);
					}
				}
				g2.dispose();
			}
		}

		/**
		 * Sets the active property for this component.
		 *
		 * @param active
		 *            active property to set
		 */
		void setActive(final boolean active) {
			this.active = active;
			setEnabled(active || clickable);
			updateIcon();
		}

		/**
		 * Changes the index of this stage in the overall stage order.
		 *
		 * @param index
		 *            the new index value
		 */
		void setIndex(int index) {
			this.index = index;
			updateIcon();
		}

		/**
		 * Changes the clickable property of this {@link FlowControlStageComponent}.
		 * Clickable stages are enabled and have a hand cursor (enables jumping
		 * to the given stage by clicking).
		 *
		 * @param clickable the new clickable property
		 */
		void setClickable(boolean clickable) {
			this.clickable = clickable;
			this.setEnabled(active || clickable);
			this.setCursor(clickable ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
			repaint();
		}

		@Override
		public Dimension getPreferredSize() {
			// The size is measured in bold so a stage does not change width when it becomes active
			// and its font turns bold.
			final Font oldFont = getFont();
			setFont(oldFont.deriveFont(Font.BOLD));
			final Dimension dimension = super.getPreferredSize();
			setFont(oldFont);
			return dimension;
		}

		/**
		 * Draws visible component for stage.
		 */
		private void updateIcon() {
			final BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_4BYTE_ABGR);
			final Graphics2D g2 = (Graphics2D) image.getGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// Metrics always come from the bold font, so the number keeps the same placement
			// whether or not the stage is active.
			final FontMetrics metrics = getFontMetrics(getFont().deriveFont(Font.BOLD));
			setForeground(active ? activeColor : inactiveColor);
			setFont(active ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
			g2.setColor(getForeground());
			g2.setStroke(new BasicStroke(active ? 2.f : 1f));
			g2.setFont(active ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
			// The circle covers pixels 2 to 27 of the 30x30 icon, so it is centred near 14.
			g2.drawOval(2, 2, 25, 25);
			// Centres the digits on about (15, 15): for index 3 with a 7-pixel glyph, x = 14 - 3 +
			// 1 = 12.
			g2.drawString(String.valueOf(index),
					14 - SwingUtilities.computeStringWidth(metrics, String.valueOf(index)) / 2 + 1,
					14 + (metrics.getAscent() - metrics.getDescent()) / 2 + 1);
			g2.dispose();
			setIcon(new ImageIcon(image));
			repaint();
		}

	}

}
