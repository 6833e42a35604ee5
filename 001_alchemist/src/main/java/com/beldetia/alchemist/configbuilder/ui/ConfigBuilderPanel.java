/*
 * Swing panel for building an ordered configuration from a catalogue of items. The left list holds
 * the available items and is filtered either by words typed into an editable combo box or by a tag
 * picked from it. The right list holds clones added from the left list; they can be reordered,
 * removed, and edited one at a time in a card area below the lists. One selection listener serves
 * both lists: it clears the other list's selection and chooses which help text or editor card to
 * show. Every change to the right list, or to an item in it, fires ITEMS_CHANGED. Loading and
 * saving go through a ConfigurationHandler, which must be set first.
 */
package com.beldetia.alchemist.configbuilder.ui;

import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.DefaultEditorProvider;
import com.beldetia.alchemist.configbuilder.Editor;
import com.beldetia.alchemist.configbuilder.EditorProvider;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.util.collections.MatchHighlightListCellRenderer;
import com.beldetia.alchemist.util.collections.SynchronizedFilteringListModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * Defines a panel for creating actions to be executed later.
 * 
 */
public class ConfigBuilderPanel extends JPanel {

	/**
	 * Fired with old value false and new value true, so listeners are notified on every change to
	 * the right list's contents, its order, or a property of an item in it.
	 */
	public static final String ITEMS_CHANGED = "itemsChanged";
	
	/**
	 * Property name fired by setEditorProvider with the old and new provider.
	 */
	public static final String EDITOR_PROVIDER = "editorProvider";

	/**
	 * Property name fired by setConfigurationHandler with the old and new handler.
	 */
	public static final String CONFIGURATION_HANDLER = "configurationHandler";
	
	private static final long serialVersionUID = -2599920756706367259L;

	/**
	 * Painted in gray over the right list's scroll pane while the right list has no items.
	 */
	private static final String EMPTY_RIGHT_LIST_TEXT = "Add items from the list on the left by selecting them, and press the 'Add' button.";

	/**
	 * Card name of the help text scroll pane inside the editor pane's CardLayout.
	 */
	private static final String HELP_PANEL = "helpPanel";

	private static final String DEFAULT_HELP_TEXT = "<html>"
		+"<b>Build Your Configuration</b><br>"
		+"Select an item from the list on the left, and press the 'Add' button to append "
		+"it to the end of your configuration. In some cases, You will be asked for additional "
		+"informations in order to set the correct parameters of the corresponding item. "
		+"You can change the order of items in the right list with the up and down arrow buttons at the right side."
		+"</html>";

	private static final String MULTIPLE_HELP_TEXT = "<html>"
		+"<b>Multiple actions selected</b><br>"
		+"You may move your selection block upwards or downwards in the list on the right, "
		+"or you can add or remove all selected items from the list on the left.\n"
		+"For detailed configuration of certain actions, select only one of them at a time from the right list."
		+"</html>";

	private static final String NO_EDITOR_HELP_TEXT = "<html>"
		+"<b>No compatible editor found</b><br>"
		+"There is no editor set for this type of item.\n"
		+"The usage of this item is restricted, you can not edit this item type, however you can remove it from the list."
		+"</html>";

	private static final String CONFIRM_SINGLE_ITEM_REMOVAL = "This item is already configured!\nRemove it anyway?";

	private static final String CONFIRM_MULTIPLE_ITEM_REMOVAL = "Remove selected items?";

	private static final String ITEM_REMOVAL = "Remove item";

	/**
	 * Card name of the split pane in this panel's own CardLayout, which initUI sets up.
	 */
	private static final String CONFIGURATION_VIEW = "configurationView";

	/** A {@link ListCellRenderer} that renders {@link Item} objects based on their properties. */
	public static class ItemListCellRenderer extends MatchHighlightListCellRenderer {

		private static final long serialVersionUID = -3382810362506676984L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// An Item is passed to the superclass as its "name" property so the inherited renderer
			// can highlight filter matches in the name; the enabled state and icon are then taken
			// from the item. Any other value is rendered unchanged.
			if (value instanceof Item) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list,
					 ((Item) value).getProperty("name"), index, isSelected, cellHasFocus);
				setEnabled(((Item) value).isEnabled());
				label.setIcon((Icon) ((Item) value).getProperty("icon"));
				return label;
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * These components are built lazily by their getters on first call, so other code reaches them
	 * through the getters.
	 */
	private JSplitPane configurationPane = null;
	private JPanel editorPane = null;
	private JPanel mainPanel = null;
	private JTextPane helpTextPane = null;
	private JComboBox leftListFilter = null;
	private JScrollPane leftListScroll = null;
	private JScrollPane rightListScroll = null;
	private JButton addButton = null;
	private JButton removeButton = null;
	private JButton moveUpButton = null;
	private JButton moveDownButton = null;
	private JList leftList = null;
	private JList rightList = null;

	private JRootPane leftListFilterRoot = null;

	/**
	 * Consulted on each single selection in the right list, so replacing it affects the next
	 * selection.
	 */
	private EditorProvider editorProvider = new DefaultEditorProvider();

	/**
	 * Shown whenever the selection in a list becomes empty; getHelpTextPane starts with
	 * DEFAULT_HELP_TEXT regardless of this field.
	 */
	private String defaultHelpText = DEFAULT_HELP_TEXT;

	private JPanel centerAccessoryPanel = null;

	private JPanel rightAccessoryPanel = null;

	private JPanel rightListAccessoryPanel = null;

	/**
	 * The component currently placed in the matching holder panel, or null if none; the setters
	 * use it to remove the old one.
	 */
	private Component centerAccessory = null;

	private Component rightAccessory = null;

	private Component rightListAccessory = null;

	/**
	 * While null, loadConfiguration and saveConfiguration do nothing and return false.
	 */
	private ConfigurationHandler handler = null;

	/** A {@link ListModel} that can be filtered based on a custom filter criterion. */
	protected final class LeftListModel extends SynchronizedFilteringListModel<Item> {

		private static final long serialVersionUID = 4256292365520374151L;

		@Override
		public synchronized boolean check(Item item) {
			// Index -1 means no tag is chosen, so the typed text is used as keywords. It is
			// trimmed, lowercased and split on single spaces, and an item passes only if its
			// lowercased name contains every word. Example: "red pot" gives ["red","pot"], and
			// "Red Potion" passes. Empty text splits to [""], which every name contains, so all
			// items pass. A null editor item gives zero words, so matchCount 0 equals 0 and every
			// item passes.
			if (getLeftListFilter().getSelectedIndex() == -1) {
				String name = (item.hasProperty("name") ? String.valueOf(item.getProperty("name")).
					 toLowerCase() : "");
				String[] needles = (getLeftListFilter().getEditor().getItem() == null) ? new String[0]
					 : getLeftListFilter().getEditor().getItem().toString().trim().toLowerCase().
					 split(" ");
				int matchCount = 0;
				for (int i = 0; i < needles.length; i++) {
					if (name.contains(needles[i])) {
						matchCount++;
					}
				}
				return matchCount == needles.length;
			} else if (getLeftListFilter().getSelectedItem() != null && item.getProperty("tags") instanceof String[]) {
				for (String tag : (String[]) item.getProperty("tags")) {
					if (tag.equalsIgnoreCase(getLeftListFilter().getSelectedItem().toString())) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Gives the renderer the current words to highlight before running the inherited
		 * filtering. The cast relies on getLeftList having installed an ItemListCellRenderer.
		 */
		@Override
		public synchronized void filter() {
			((ItemListCellRenderer) getLeftList().getCellRenderer()).setNeedles(getLeftListFilter().getSelectedIndex()
				 == -1 && (getLeftListFilter().getEditor().getItem() == null) ? new String[0] :
				 getLeftListFilter().getEditor().getItem().toString().trim().toLowerCase().split(" "));
			super.filter();
		}
	};

	/** Adds copies of the selected items of the left list to the right list. */
	protected final AbstractAction ADD_ACTION = new AbstractAction() {

		private static final long serialVersionUID = 3473620375504235954L;

		/** Adds copies of the selected items of the left list to the right list. */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Clones are added so each configured entry has its own state, separate from the
			// left-list item and from other copies. Adding the same item twice gives two
			// independent entries.
			List<Item> values = getLeftList().getSelectedValuesList();
			Item[] items = new Item[values.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = values.get(i).cloneItem();
			}
			addItems(items);
		}
	};

	/** Removes the selected items from the right list. */
	protected final AbstractAction REMOVE_ACTION = new AbstractAction() {

		private static final long serialVersionUID = -8690457413167384809L;

		/**
		 * Removes the selected items from the right list.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			List<Item> values = getRightList().getSelectedValuesList();
			if (values.isEmpty()) {
				return;
			}
			// A single item that is still in its default state is removed without asking. Any
			// other removal shows a dialog, and only YES goes ahead with the removal.
			if (values.size() <= 1 && values.get(0).isDefault()
				 || JOptionPane.showConfirmDialog(ConfigBuilderPanel.this, values.size() > 1 ?
					CONFIRM_MULTIPLE_ITEM_REMOVAL : CONFIRM_SINGLE_ITEM_REMOVAL, ITEM_REMOVAL,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Copied into an array because removeItems takes varargs; it also detaches the
				// property listener from each item.
				Item[] items = new Item[values.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = values.get(i);
				}
				removeItems(items);
			}
		}
	};

	/** Moves selected items upwards in the right list. */
	protected final AbstractAction MOVE_UP_ACTION = new AbstractAction() {

		private static final long serialVersionUID = 9062455272256210223L;

		/**
		 * Moves selected items upwards in the right list.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The right list allows only one contiguous interval, so pos is the block's first
			// index and length is its size. Instead of moving the block, the item just above it is
			// taken out and reinserted just below it. Example: selection 2..3 (pos 2, length 2)
			// removes index 1, which shifts the block to 1..2, then inserts that item at 2+2-1=3,
			// right after the block.
			DefaultListModel model = (DefaultListModel) getRightList().getModel();
			int pos = getRightList().getSelectedIndex();
			int length = getRightList().getSelectedIndices().length;
			if (pos > 0) {
				Item item = (Item) model.remove(pos - 1);
				model.add(pos + length - 1, item);
				firePropertyChange(ITEMS_CHANGED, false, true);
			}
			// Refreshes the enabled states, since the block's position relative to the list ends
			// may have changed.
			updateActions();
		}
	};

	/** Moves selected items downwards in the right list. */
	protected final AbstractAction MOVE_DOWN_ACTION = new AbstractAction() {

		private static final long serialVersionUID = 5531717380790111487L;

		/**
		 * Moves selected items downwards in the right list.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			DefaultListModel model = (DefaultListModel) getRightList().getModel();
			int pos = getRightList().getSelectedIndex();
			int length = getRightList().getSelectedIndices().length;
			// Runs only if the block's last index is below the list's last index. Example: size 5,
			// pos 1, length 2: 2 < 4, so the item at index 3 is removed and inserted at 1, and the
			// selection is set to the shifted block 2..3.
			if (pos + length - 1 < model.getSize() - 1) {
				Item item = (Item) model.remove(pos + length);
				model.add(pos, item);
				getRightList().setSelectionInterval(pos + 1, pos + length);
				firePropertyChange(ITEMS_CHANGED, false, true);
			}
			updateActions();
		}
	};

	/**
	 * Backs the left list. The "unfiltered" methods used below reach items hidden by the current
	 * filter.
	 */
	private final LeftListModel leftListModel = new LeftListModel();

	/**
	 * Shared by both lists and ignores adjusting events, so it runs once per finished selection
	 * change. The source list's selected value decides the card shown below the lists.
	 */
	private final transient ListSelectionListener listSelectionListener = e -> {
		if (!e.getValueIsAdjusting()) {
		  Item item = (Item) ((JList)e.getSource()).getSelectedValue();
			if (item == null) {
				getHelpTextPane().setText(getDefaultHelpText());
				((CardLayout) getEditorPane().getLayout()).show(getEditorPane(), HELP_PANEL);
			} else if (e.getSource() == getRightList()) {
				// Selecting in one list clears the other, so at most one list has a selection.
				// Clearing fires this listener again with no selection, which shows the default
				// help; the steps that follow then replace that with the right card.
				getLeftList().clearSelection();
				if (getRightList().getSelectedIndices().length > 1) {
					getHelpTextPane().setText(MULTIPLE_HELP_TEXT);
					((CardLayout) getEditorPane().getLayout()).show(getEditorPane(), HELP_PANEL);
				} else {
					// With one right-list item selected, the provider's editor is shown. Its
					// component is added to the CardLayout under the editor's class name only if
					// not already present, so later items using the same editor class reuse that
					// card.
					Editor<Item> editor = getEditorProvider().getEditor(item);
					if (editor != null) {
						Component component = editor.getEditorComponent(item);
						if (!getEditorPane().isAncestorOf(component)) {
							getEditorPane().add(component, editor.getClass().getName());
						}
						((CardLayout) getEditorPane().getLayout()).show(getEditorPane(), editor.
							 getClass().getName());
					} else {
						// Without an editor, the item cannot be edited here but can still be
						// removed through the remove action.
						getHelpTextPane().setText(NO_EDITOR_HELP_TEXT);
						((CardLayout) getEditorPane().getLayout()).show(getEditorPane(), HELP_PANEL);
					}
					// Needed because a card may have just been added to the editor pane.
					getEditorPane().revalidate();
					getEditorPane().repaint();
				}
			} else {
				getRightList().clearSelection();
				if (getLeftList().getSelectedIndices().length > 1) {
					getHelpTextPane().setText(MULTIPLE_HELP_TEXT);
				} else {
					// A single left-list selection shows the item's "description" property, or a
					// fixed fallback text when the item has none.
					getHelpTextPane().setText(item.hasProperty("description") ? String.valueOf(item.
						 getProperty("description")) : "No Description");
				}
				((CardLayout) getEditorPane().getLayout()).show(getEditorPane(), HELP_PANEL);
			}
			// Runs after every finished selection change, whichever branch was taken.
			updateActions();
		}
	};

	/**
	 * Attached to each item placed in the right list by addItems and detached by removeItems and
	 * clear. It re-fires any item change as ITEMS_CHANGED and repaints the list so name, icon or
	 * enabled changes show.
	 */
	private final PropertyChangeListener itemPropertyListener = evt -> {
		firePropertyChange(ITEMS_CHANGED, false, true);
		getRightList().repaint();
	};

	/**
	 * Constructor.
	 */
	public ConfigBuilderPanel() {
		this(new Item[0]);
	}

	/**
	 * Constructor.
	 * 
	 * @param availableItems items to be added to the left list.
	 */
	public ConfigBuilderPanel(final Item[] availableItems) {
		// Items are placed in the model before the UI is built. updateLeftListFilter then collects
		// their tags into the combo box.
		for (Item item : availableItems) {
			leftListModel.addElement(item);
		}
		initUI();
		updateLeftListFilter();
	}

	private void initUI() {
		// Layout and children are added on the event dispatch thread through invokeLater, so the
		// panel stays empty until that queued task runs. Components created meanwhile by getters,
		// as in updateLeftListFilter, are added to the panel then.
		SwingUtilities.invokeLater(() -> {
  		CardLayout layout = new CardLayout();
  		setLayout(layout);
  		add(getConfigurationPane(), CONFIGURATION_VIEW);
  		layout.show(ConfigBuilderPanel.this, CONFIGURATION_VIEW);
  		updateActions();
		});
	}

	private void updateActions() {
		// Add needs a left-list selection and Remove a right-list selection. Up needs the block to
		// start below index 0. Down needs the block's last index below the list's last index.
		// Example: size 4, selection 2..3 gives 2+2-1=3, which is not below 3, so Down is
		// disabled.
		ADD_ACTION.setEnabled(getLeftList().getSelectedIndex() != -1);
		REMOVE_ACTION.setEnabled(getRightList().getSelectedIndex() != -1);
		MOVE_UP_ACTION.setEnabled(getRightList().getSelectedIndex() > 0);
		MOVE_DOWN_ACTION.setEnabled(getRightList().getSelectedIndex() > -1
			 && getRightList().getSelectedIndex() +
			 getRightList().getSelectedIndices().length - 1 < getRightList().getModel().getSize() - 1);
	}

	private JSplitPane getConfigurationPane() {
		if (configurationPane == null) {
			// Lists and buttons go on top and the editor pane at the bottom; resize weight 1.0
			// gives all extra height to the top part.
			configurationPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
			configurationPane.setTopComponent(getMainPanel());
			configurationPane.setBottomComponent(getEditorPane());
			configurationPane.setResizeWeight(1.0);
			configurationPane.setBorder(null);
		}
		return configurationPane;
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			// Columns are the left list, the Add/Remove buttons, the right list and the move
			// buttons, with 4dlu gaps. The column group {1,5} keeps the two lists equally wide,
			// and the row group {1,3} keeps the two button rows equally tall. Row 5 grows, and row
			// 6 holds the filter under the left list and, optionally, the right-list accessory.
			FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, fill:pref:grow, "
				 + "4dlu, pref", "fill:pref, 2dlu ,fill:pref, 2dlu, fill:pref:grow, pref");
			layout.setColumnGroups(new int[][] {{1, 5}});
			layout.setRowGroups(new int[][] {{1, 3}});
			CellConstraints cc = new CellConstraints();
			mainPanel.setLayout(layout);
			mainPanel.add(getLeftListScroll(), cc.xywh(1, 1, 1, 5));
			mainPanel.add(getLeftListFilterRoot(), cc.xy(1, 6));
			mainPanel.add(getAddButton(), cc.xy(3, 1));
			mainPanel.add(getRemoveButton(), cc.xy(3, 3));
			mainPanel.add(getCenterAccessoryPanel(), cc.xywh(3, 5, 1, 2));
			mainPanel.add(getRightListScroll(), cc.xywh(5, 1, 1, 6));
			mainPanel.add(getMoveUpButton(), cc.xy(7, 1));
			mainPanel.add(getMoveDownButton(), cc.xy(7, 3));
			mainPanel.add(getRightAccessoryPanel(), cc.xywh(7, 5, 1, 2));
		}
		return mainPanel;
	}

	/**
	 * The filter combo sits in its own root pane so that its glass pane can lay a disabled hint
	 * label over the combo. The hint shows until text is typed or a tag is chosen.
	 */
	protected JRootPane getLeftListFilterRoot() {
		if (leftListFilterRoot == null) {
			leftListFilterRoot = new JRootPane();
			leftListFilterRoot.getContentPane().setLayout(new FormLayout("fill:pref:grow",
				 "2dlu, pref"));
			CellConstraints cc = new CellConstraints();
			leftListFilterRoot.getContentPane().add(getLeftListFilter(), cc.xy(1, 2));
			JLabel glassLabel = new JLabel("<Type keywords or pick a category>");
			glassLabel.setEnabled(false);
			glassLabel.setOpaque(false);
			glassLabel.setName("leftlistfilterhelper");
			glassLabel.setHorizontalAlignment(SwingConstants.CENTER);
			glassLabel.setVerticalAlignment(SwingConstants.CENTER);
			JPanel glassPanel = new JPanel(new BorderLayout());
			glassPanel.setOpaque(false);
			glassPanel.add(glassLabel, BorderLayout.CENTER);
			leftListFilterRoot.setGlassPane(glassPanel);
			glassPanel.setVisible(true);
		}
		return leftListFilterRoot;
	}

	protected JComboBox getLeftListFilter() {
		if (leftListFilter == null) {
			leftListFilter = new JComboBox(new DefaultComboBoxModel());
			// Fires when a tag is picked or the selection is reset. It refilters the left list,
			// moves focus to the list once a tag is chosen, and shows the hint only when no tag is
			// selected.
			leftListFilter.addActionListener(e -> {
  			((LeftListModel) getLeftList().getModel()).filter();
  			if (getLeftListFilter().getSelectedIndex() != -1) {
  				getLeftList().requestFocus();
  			}
  			getLeftListFilterRoot().getGlassPane().setVisible(getLeftListFilter().getSelectedIndex()
  				 == -1);
			});
			leftListFilter.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// keyTyped arrives before the character is inserted into the editor field, so
					// the hint and the refiltering are deferred until the new text can be read.
					SwingUtilities.invokeLater(() -> {
						getLeftListFilterRoot().getGlassPane().setVisible("".equals(leftListFilter.
							getEditor().getItem()));
						((LeftListModel) getLeftList().getModel()).filter();
					});
					// Clears any chosen tag so that check switches to keyword mode for the typed
					// text.
					getLeftListFilter().setSelectedIndex(-1);
				}
			});
			leftListFilter.setEditable(true);
		}
		return leftListFilter;
	}

	/**
	 * Holds the help card plus one card per editor class, which the selection listener adds. The
	 * minimum size keeps the editor area visible in the split pane.
	 */
	protected JPanel getEditorPane() {
		if (editorPane == null) {
			editorPane = new JPanel();
			CardLayout layout = new CardLayout();
			editorPane.setLayout(layout);
			editorPane.setMinimumSize(new Dimension(200, 175));
			editorPane.add(new JScrollPane(getHelpTextPane()), HELP_PANEL);
			layout.show(editorPane, HELP_PANEL);
		}
		return editorPane;
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(ADD_ACTION);
			addButton.setToolTipText("Adds the selected items to the right list");
			addButton.setText("Add");
			addButton.setMnemonic('A');
			// Icons are loaded through UIHelper from classpath resource paths; the same is done
			// for the other buttons.
			addButton.setIcon(UIHelper.getIcon("/com/beldetia/alchemist/resources/images/right16.png"));
			addButton.setHorizontalTextPosition(SwingConstants.LEFT);
		}
		return addButton;
	}

	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton(REMOVE_ACTION);
			removeButton.setToolTipText("Removes the selected items from the right list");
			removeButton.setText("Remove");
			removeButton.setMnemonic('R');
			removeButton.setIcon(UIHelper.getIcon("/com/beldetia/alchemist/resources/images/left16.png"));
			removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		}
		return removeButton;
	}

	private JButton getMoveUpButton() {
		if (moveUpButton == null) {
			moveUpButton = new JButton(MOVE_UP_ACTION);
			moveUpButton.setToolTipText("Moves the selected items upwards in the list");
			moveUpButton.setMinimumSize(new Dimension(23, 23));
			moveUpButton.setIcon(UIHelper.getIcon("/com/beldetia/alchemist/resources/images/up16.png"));
		}
		return moveUpButton;
	}

	private JButton getMoveDownButton() {
		if (moveDownButton == null) {
			moveDownButton = new JButton(MOVE_DOWN_ACTION);
			moveDownButton.setToolTipText("Moves the selected items downwards in the list");
			moveDownButton.setMinimumSize(new Dimension(23, 23));
			moveDownButton.setIcon(UIHelper.getIcon("/com/beldetia/alchemist/resources/images/down16.png"));
		}
		return moveDownButton;
	}

	private JPanel getCenterAccessoryPanel() {
		if (centerAccessoryPanel == null) {
			centerAccessoryPanel = new JPanel(new BorderLayout());
			centerAccessoryPanel.setName("centeraccessorypanel");
		}
		return centerAccessoryPanel;
	}

	private JPanel getRightAccessoryPanel() {
		if (rightAccessoryPanel == null) {
			rightAccessoryPanel = new JPanel(new BorderLayout());
			rightAccessoryPanel.setName("rightaccessorypanel");
		}
		return rightAccessoryPanel;
	}

	private JPanel getRightListAccessoryPanel() {
		if (rightListAccessoryPanel == null) {
			rightListAccessoryPanel = new JPanel(new BorderLayout());
			rightListAccessoryPanel.setName("rightlistaccessorypanel");
		}
		return rightListAccessoryPanel;
	}

	private JScrollPane getLeftListScroll() {
		if (leftListScroll == null) {
			leftListScroll = new JScrollPane();
			leftListScroll.setViewportView(getLeftList());
		}
		return leftListScroll;
	}

	private JScrollPane getRightListScroll() {
		if (rightListScroll == null) {
			rightListScroll = new JScrollPane() {

				private static final long serialVersionUID = 5728492647701011928L;

				@Override
				public void paint(Graphics g) {
					// The hint is drawn after the normal painting so that it appears on top of the
					// empty list.
					super.paint(g);
					if (getRightList().getModel().getSize() == 0) {
						UIHelper.renderString(this, g, EMPTY_RIGHT_LIST_TEXT, Color.GRAY);
					}
				}
			};
			rightListScroll.setViewportView(getRightList());
		}
		return rightListScroll;
	}

	protected JList<Item> getLeftList() {
		if (leftList == null) {
			// Uses the filtering model and allows multiple intervals. A left-button double click
			// runs the add action, whose actionPerformed does not read its event, so null is
			// passed.
			leftList = new JList<>(leftListModel);
			leftList.setCellRenderer(new ItemListCellRenderer());
			leftList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			leftList.addListSelectionListener(listSelectionListener);
			leftList.setSelectionBackground(UIHelper.grayscale(leftList.getSelectionBackground()));
			leftList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						ADD_ACTION.actionPerformed(null);
					}
				}
			});
		}

		return leftList;
	}

	protected JList<Item> getRightList() {
		if (rightList == null) {
			rightList = new JList<>(new DefaultListModel());
			rightList.setCellRenderer(new ItemListCellRenderer());
			// Delete runs the remove action through the list's focused input map, with the same
			// confirmation as the Remove button.
			rightList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteItems");
			rightList.getActionMap().put("deleteItems", REMOVE_ACTION);
			// Single-interval selection is required by the move actions and updateActions, which
			// treat the selection as one block starting at getSelectedIndex.
			rightList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			rightList.addListSelectionListener(listSelectionListener);
			rightList.setSelectionBackground(UIHelper.grayscale(rightList.getSelectionBackground()));
		}
		return rightList;
	}

	protected JTextPane getHelpTextPane() {
		if (helpTextPane == null) {
			helpTextPane = UIHelper.getHelpArea(DEFAULT_HELP_TEXT, UIHelper.getInfoBackgroundColor());
		}
		return helpTextPane;
	}

	public String getDefaultHelpText() {
		return defaultHelpText;
	}

	public void setDefaultHelpText(String text) {
		defaultHelpText = text;
		// The shown text changes at once only while the help pane is visible and the left list has
		// no selection. Otherwise the new text appears the next time a list's selection becomes
		// empty.
		if (getHelpTextPane().isVisible() && getLeftList().getSelectedIndex() == -1) {
			getHelpTextPane().setText(text);
		}
	}

	public Component getCenterAccessory() {
		return centerAccessory;
	}

	public boolean hasCenterAccessory() {
		return getCenterAccessory() != null;
	}

	public void setCenterAccessory(Component component) {
		// The previous accessory is removed from its holder first, so only one is shown; passing
		// null just clears it.
		if (hasCenterAccessory()) {
			getCenterAccessoryPanel().remove(getCenterAccessory());
		}
		centerAccessory = component;
		if (component != null) {
			getCenterAccessoryPanel().add(component, BorderLayout.CENTER);
		}
	}

	public Component getRightAccessory() {
		return rightAccessory;
	}

	public boolean hasRightAccessory() {
		return getRightAccessory() != null;
	}

	public void setRightAccessory(Component component) {
		// Same replace-or-clear rule as setCenterAccessory, using the right accessory holder.
		if (hasRightAccessory()) {
			getRightAccessoryPanel().remove(getRightAccessory());
		}
		rightAccessory = component;
		if (component != null) {
			getRightAccessoryPanel().add(component, BorderLayout.CENTER);
		}
	}

	public Component getRightListAccessory() {
		return rightListAccessory;
	}

	public boolean hasRightListAccessory() {
		return rightListAccessory != null;
	}

	public void setRightListAccessory(Component component) {
		// With an accessory, the right list spans rows 1-5 and the accessory takes row 6; without
		// one, the list spans rows 1-6. The old placement is removed first. When nothing was set
		// before, Container.add detaches the existing scroll pane and adds it back with the new
		// constraints.
		if (hasRightListAccessory()) {
			getRightListAccessoryPanel().remove(getRightListAccessory());
			getMainPanel().remove(getRightListAccessoryPanel());
			getMainPanel().remove(getRightListScroll());
		}
		CellConstraints cc = new CellConstraints();
		rightListAccessory = component;
		if (component != null) {
			getRightListAccessoryPanel().add(component, BorderLayout.CENTER);
			getMainPanel().add(getRightListScroll(), cc.xywh(5, 1, 1, 5));
			getMainPanel().add(getRightListAccessoryPanel(), cc.xy(5, 6));
		} else {
			getMainPanel().add(getRightListScroll(), cc.xywh(5, 1, 1, 6));
		}
		// Re-lays out the main panel so the new row placement takes effect.
		getMainPanel().validate();
	}

	/**
	 * Adds a list of items to the left list.
	 * 
	 * @param items list of items to be added.
	 */
	public void addAvailableItems(final Item... items) {
		// Each item is added to the model; then the tag combo is rebuilt from the items' tags.
		for (Item item : items) {
			leftListModel.addElement(item);
		}
		updateLeftListFilter();
	}

	/**
	 * Removes a list of items from the left list.
	 * 
	 * @param items list of items.
	 */
	public void removeAvailableItems(final Item... items) {
		for (Item item : items) {
			// Each given item is taken out of the model before the tag combo is rebuilt.
			leftListModel.removeElement(item);
		}
		updateLeftListFilter();
	}

	/**
	 * Removes all items from the left list whose id is one of the specified ids.
	 * 
	 * @param ids the ids to look for.
	 */
	public void removeAvailableItems(final String... ids) {
		// Scans the unfiltered store so items hidden by the current filter are found too. The "id"
		// property is matched with equals against the given ids, and the matches are removed
		// through the other overload.
		List<Item> itemsToRemove = new ArrayList<>(ids.length);
		List<String> idList = Arrays.asList(ids);
		for (int i = 0; i < leftListModel.getUnfilteredSize(); i++) {
			Item item = leftListModel.getUnfilteredElementAt(i);
			if (idList.contains(item.getProperty("id"))) {
				itemsToRemove.add(item);
			}
		}
		if (!itemsToRemove.isEmpty()) {
			removeAvailableItems(itemsToRemove.toArray(new Item[itemsToRemove.size()]));
		}
	}

	/**
	 * Clears the left list.
	 */
	public void clearAvailableItems() {
		// Removes from index 0 of the unfiltered store until it is empty, so filtered-out items go
		// as well.
		while (leftListModel.getUnfilteredSize() > 0) {
			leftListModel.removeUnfilteredElement(0);
		}
		updateLeftListFilter();
	}

	/**
	 * Adds a list of items to the right list, and scrolls to the last added item.
	 * 
	 * @param items list of items.
	 */
	public void addItems(final Item... items) {
		// The given objects themselves enter the right list with the property listener attached;
		// the add action passes clones. After the loop the list scrolls to its last index, and
		// ITEMS_CHANGED fires even when nothing was added.
		for (int i = 0; i < items.length; i++) {
			items[i].getPropertyChangeSupport().addPropertyChangeListener(itemPropertyListener);
			((DefaultListModel) getRightList().getModel()).addElement(items[i]);
		}
		getRightList().ensureIndexIsVisible(getRightList().getModel().getSize() - 1);
		firePropertyChange(ITEMS_CHANGED, false, true);
	}

	private void updateLeftListFilter() {
		// Merges the tags of the left model's items with the entries already in the combo box. The
		// empty string is dropped and the rest is sorted in natural String order, which is
		// case-sensitive.
		Set<String> tags = new HashSet<>();
		for (int i = 0; i < getLeftList().getModel().getSize(); i++) {
			if (getLeftList().getModel().getElementAt(i) instanceof Item) {
				Item item = getLeftList().getModel().getElementAt(i);
				if (item.getProperty("tags") instanceof String[]) {
					tags.addAll(Arrays.asList((String[]) item.getProperty("tags")));
				}
			}
		}
		for (int i = 0; i < getLeftListFilter().getModel().getSize(); i++) {
			if (getLeftListFilter().getModel().getElementAt(i) instanceof String) {
				tags.add((String) getLeftListFilter().getModel().getElementAt(i));
			}
		}
		tags.remove("");
		List<String> list = new ArrayList<>(tags);
		Collections.sort(list);
		((DefaultComboBoxModel) getLeftListFilter().getModel()).removeAllElements();
		for (String tag : list) {
			((DefaultComboBoxModel) getLeftListFilter().getModel()).addElement(tag);
		}
		// "" is not an entry, so the editable combo shows empty text with index -1. That puts the
		// filter in keyword mode with empty text, which lets every item pass.
		getLeftListFilter().setSelectedItem("");

	}

	/**
	 * Adds a list of items to the right list, and scrolls to the last added item.
	 * 
	 * @param itemList list of items.
	 */
	public void addItems(final List<Item> itemList) {
		addItems(itemList.toArray(new Item[itemList.size()]));
	}

	/**
	 * Removes a list of items from the right list.
	 * 
	 * @param items list of items.
	 */
	public void removeItems(final Item... items) {
		for (int i = 0; i < items.length; i++) {
			// The listener is detached before removal so that removed items no longer fire
			// ITEMS_CHANGED. removeElement removes the first equal entry.
			items[i].getPropertyChangeSupport().removePropertyChangeListener(itemPropertyListener);
			((DefaultListModel) getRightList().getModel()).removeElement(items[i]);
		}
		firePropertyChange(ITEMS_CHANGED, false, true);
	}

	/**
	 * Removes a list of items from the right list.
	 * 
	 * @param itemList list of items.
	 */
	public void removeItems(final List<Item> itemList) {
		removeItems(itemList.toArray(new Item[itemList.size()]));
	}

	/**
	 * Returns copies of the currently added items in their current order.
	 * 
	 * @return copies of the currently added items.
	 */
	public Item[] getItems() {
		// Returns clones in list order, so changes the caller makes do not reach the configured
		// items.
		Item[] items = new Item[getRightList().getModel().getSize()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getRightList().getModel().getElementAt(i).cloneItem();
		}
		return items;
	}

	/**
	 * Returns whether the right list is empty.
	 * 
	 * @return true if the right list has no items.
	 */
	public boolean isEmpty() {
		return getRightList().getModel().getSize() == 0;
	}

	/**
	 * Returns the number of items in the right list.
	 * 
	 * @return the number of items in the right list.
	 */
	public int getItemCount() {
		return getRightList().getModel().getSize();
	}

	/**
	 * Returns copies of the currently added items in their current order.
	 * 
	 * @return copies of the currently added items.
	 */
	public List<Item> getItemList() {
		// Arrays.asList gives a fixed-size list over the cloned array.
		return Arrays.asList(getItems());
	}

	/**
	 * Clears the right list.
	 */
	public void clear() {
		// Detaches the listener from every item before the model is cleared.
		for (int i = 0; i < getRightList().getModel().getSize(); i++) {
			getRightList().getModel().getElementAt(i).getPropertyChangeSupport().removePropertyChangeListener(itemPropertyListener);
		}
		((DefaultListModel) getRightList().getModel()).clear();
		firePropertyChange(ITEMS_CHANGED, false, true);
	}

	public boolean isValidConfiguration() {
		// Returns false at the first item that is not valid; an empty right list counts as valid.
		for (int i = 0; i < getRightList().getModel().getSize(); i++) {
			Item item = getRightList().getModel().getElementAt(i);
			if (!item.isValid()) {
				return false;
			}
		}
		return true;
	}

	public String[] getTags() {
		// Returns the combo entries in the order updateLeftListFilter sorted them.
		String[] tags = new String[getLeftListFilter().getItemCount()];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = getLeftListFilter().getItemAt(i).toString();
		}
		return tags;
	}

	public void setTag(String tag) {
		// Matches ignoring case. Selecting an entry fires the combo's action listener, which
		// filters and focuses the left list; an unknown tag changes nothing.
		for (int i = 0; i < getLeftListFilter().getItemCount(); i++) {
			if (tag.equalsIgnoreCase(getLeftListFilter().getItemAt(i).toString())) {
				getLeftListFilter().setSelectedIndex(i);
				return;
			}
		}
	}

	public EditorProvider getEditorProvider() {
		return editorProvider;
	}

	public void setEditorProvider(EditorProvider editorProvider) {
		EditorProvider oldValue = getEditorProvider();
		this.editorProvider = editorProvider;
		firePropertyChange(EDITOR_PROVIDER, oldValue, editorProvider);
	}

	public void setConfigurationHandler(ConfigurationHandler handler) {
		ConfigurationHandler oldValue = getConfigurationHandler();
		this.handler = handler;
		firePropertyChange(CONFIGURATION_HANDLER, oldValue, handler);
	}

	public ConfigurationHandler getConfigurationHandler() {
		return handler;
	}

	/**
	 * Existing right-list items are cleared before the handler's items are added. Without a
	 * handler, the list is left untouched and false is returned.
	 */
	public boolean loadConfiguration(InputStream input) {
		if (handler != null) {
			clear();
			addItems(handler.readConfiguration(input));
			return true;
		}
		return false;
	}

	public boolean saveConfiguration(OutputStream output) {
		if (handler != null) {
			// Hands the handler clones of the right-list items in their current order.
			handler.writeConfiguration(getItemList(), output);
			return true;
		}
		return false;
	}

}
