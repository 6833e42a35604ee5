package com.beldetia.alchemist.framework.features.workflow.ui;

import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.framework.features.workflow.TransitionAnimation;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Implementation of {@link TransitionAnimation} which slides old stage to left
 * and new stage from right to left, or vice versa. The sliding distance is
 * determined by the component of the new stage, which means that the animation
 * is accurate only if the two components have the same size.
 *
 */
public class SlideTransition extends AbstractTransitionAnimation {

	protected int position;

	protected int offset;

	private BufferedImage sourceImage;

	private BufferedImage destinationImage;

	private volatile boolean paintable;

	private final Component component;

	/**
	 * Constructs new slide transition animation.
	 */
	public SlideTransition() {
		this.position = 0;
		this.offset = -10;
		this.sourceImage = null;
		this.destinationImage = null;
		this.paintable = false;
		this.component = new JPanel() {

			private static final long serialVersionUID = 8879933783928720838L;

			@Override
			protected void paintComponent(Graphics g) {
				if (paintable) {
					Graphics2D g2 = (Graphics2D) g.create();
					// Position runs in percent of the destination width: at -30 the source moves
					// 30% to the right, at 30 it moves 30% to the left.
					g2.translate(-destinationImage.getWidth() / 100d * position, 0d);
					g2.drawImage(sourceImage, 0, 0, null);
					g2.dispose();
					g2 = (Graphics2D) g.create();
					// For these directions the destination comes in from the left, one full width
					// behind the source; otherwise it comes in from the right.
					if (Direction.Backward.equals(direction) || Direction.First.equals(direction)) {
						g2.translate(-destinationImage.getWidth() / 100d * (100 + position), 0d);
					} else {
						g2.translate(destinationImage.getWidth() / 100d * (100 - position), 0d);
					}
					g2.drawImage(destinationImage, 0, 0, null);
					g2.dispose();
				} else if (source != null && source.getComponent().isDisplayable()) {
					source.getComponent().paint(g);
				}
			}

		};
	}

	@Override
	public synchronized void animate(Stage<?> source, Stage<?> destination, Direction direction) {
		this.position = 0;
		this.paintable = false;
		// Backward and First count down to -100; every other direction counts up to 100 in steps
		// of 10.
		if (Direction.Backward.equals(direction) || Direction.First.equals(direction)) {
			this.offset = -10;
		} else {
			this.offset = 10;
		}
		this.sourceImage = null;
		this.destinationImage = null;
		super.animate(source, destination, direction);
	}

	@Override
	protected boolean tick() {
		position += offset;
		// Snapshots are taken lazily once the component is displayable and are retried on later
		// ticks if painting fails.
		if (sourceImage == null && source != null && source.getComponent().isDisplayable()) {
			sourceImage = new BufferedImage(source.getComponent().getWidth(), source.getComponent().getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			try {
				// Painting must happen on the event dispatch thread, so a call from any other
				// thread blocks until the paint completes there.
				if (SwingUtilities.isEventDispatchThread()) {
					source.getComponent().paint(sourceImage.getGraphics());
				} else {
					SwingUtilities.invokeAndWait(() -> source.getComponent().paint(sourceImage.getGraphics()));
				}
			} catch (Exception e) {
				sourceImage = null;
			}
		}
		if (destinationImage == null && destination != null && destination.getComponent().isDisplayable()) {
			destinationImage = new BufferedImage(
					destination.getComponent().getWidth(), destination.getComponent().getHeight(),
					BufferedImage.TYPE_3BYTE_BGR);
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					destination.getComponent().paint(destinationImage.getGraphics());
				} else {
					SwingUtilities.invokeAndWait(() -> destination.getComponent().paint(destinationImage.getGraphics()));
				}
			} catch (Exception e) {
				destinationImage = null;
			}
		}
		// This is true while the animation is still running, at -90 to 90. It turns false on the
		// tenth tick, when position reaches -100 or 100.
		boolean inProgress = position > -100 && position < 100;
		// Frames are drawn only while running and with both snapshots taken; paintable is volatile
		// because the paint runs on another thread.
		paintable = inProgress && sourceImage != null && destinationImage != null;
		return inProgress;
	}

	@Override
	public Component getComponent() {
		return component;
	}

}
