/*
 * Swing editor for a StructureCheckerWrapper, built as two cards: one for choosing the checker's
 * fix mode (manual, fix with a chosen fixer, or none) beside the checker's own editor, and one
 * with a message for an invalid or missing checker. prepareEditor picks the card, refills the
 * fixer combo from the wrapper's compatible fixers sorted by name, and selects the radio that
 * matches the descriptor's fix mode. The radio action and the combo listener write user choices
 * back into the checker's descriptor through the shared item field. Components are created lazily
 * by their getters. The combo listener is detached while the combo is refilled, so loading does
 * not overwrite the stored fixer.
 */
package com.beldetia.alchemist.structurechecker;

import beldetia.checkers.FixMode;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.CheckerEditorInstanceProvider;
import beldetia.marvin.sketch.swing.modules.checker.editors.BasicCheckerEditor;

import com.beldetia.alchemist.configbuilder.AbstractEditor;
import com.beldetia.alchemist.util.UIHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class StructureCheckerWrapperEditor extends AbstractEditor<StructureCheckerWrapper> {

    /**
     * Card names, used both when the cards are added to the CardLayout and when one is shown.
     */
    private static final String EDITOR = "editor";
    private static final String INVALID = "invalid";

    private JRadioButton askRadio = null;
    private JRadioButton fixRadio = null;
    private JRadioButton skipRadio = null;
    private JComboBox fixersCombo = null;
    /**
     * Makes the three radios mutually exclusive; each getter adds its radio to the group only
     * once, on creation.
     */
    private final ButtonGroup modeButtonGroup = new ButtonGroup();

    private JPanel editorPanel = null;
    private JPanel checkerEditorPanel = null;
    private JPanel rootPanel = null;
    private JTextPane invalidMessagePane = null;
    private JPanel invalidPanel = null;

    /**
     * Set by prepareEditor and read by both listeners, so events always act on the item most
     * recently prepared.
     */
    private StructureCheckerWrapper item = null;

    /**
     * Shared by all three radios; it checks which radio is selected rather than which one fired
     * the event.
     */
    private final Action modeAction = new AbstractAction() {

        private static final long serialVersionUID = -3924347081366356980L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // item is null before the first prepareEditor call or after a null item was prepared.
            if (item != null) {
                StructureCheckerDescriptor descriptor = item.getStructureChecker().getDescriptor();
                if (getAskRadio().isSelected()) {
                    descriptor.setFixMode(FixMode.ASK);
                } else if (getSkipRadio().isSelected()) {
                    descriptor.setFixMode(FixMode.DO_NOT_FIX);
                } else {
                    descriptor.setFixMode(FixMode.FIX);
                    // The fixer is recorded by the runtime class name of the selected fixer
                    // object, the same key prepareEditor compares when it restores the selection.
                    descriptor.setFixerClassName(getFixersCombo().getSelectedItem().getClass().getName());
                }

                // The combo is usable only while the mode is FIX; choosing manual or skip greys it
                // out.
                getFixersCombo().setEnabled(descriptor.getFixMode().equals(FixMode.FIX));
            }
        }
    };

    private final ActionListener fixerSelectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // An index of -1 means the combo is empty or has nothing selected, so the stored fixer
            // is left unchanged.
            if (fixersCombo.getSelectedIndex() != -1) {
                item.getStructureChecker().getDescriptor().setFixerClassName(
                    fixersCombo.getSelectedItem().getClass().getName());
            }
        }
    };

    protected JRadioButton getAskRadio() {
        if (askRadio == null) {
            askRadio = new JRadioButton(modeAction);
            askRadio.setText("Manual fix");
            modeButtonGroup.add(askRadio);
        }

        return askRadio;
    }

    protected JRadioButton getFixRadio() {
        if (fixRadio == null) {
            fixRadio = new JRadioButton(modeAction);
            fixRadio.setText("Fix");
            modeButtonGroup.add(fixRadio);
        }

        return fixRadio;
    }

    protected JRadioButton getSkipRadio() {
        if (skipRadio == null) {
            skipRadio = new JRadioButton(modeAction);
            skipRadio.setText("Do not fix");
            modeButtonGroup.add(skipRadio);
        }

        return skipRadio;
    }

    protected JComboBox getFixersCombo() {
        if (fixersCombo == null) {
            fixersCombo = new JComboBox();
            fixersCombo.setRenderer(new DefaultListCellRenderer() {

                private static final long serialVersionUID = -8824090387132387953L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // Fixers are shown by their descriptor name; any other value goes through
                    // String.valueOf, so a null value is shown as "null".
                    String text = (value instanceof StructureFixer) ? ((StructureFixer)value).getDescriptor().getName() : String.valueOf(value);

                    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                }
            });
            fixersCombo.setEditable(false);

        }
        return fixersCombo;
    }

    protected JPanel getCheckerEditorPanel() {
        if (checkerEditorPanel == null) {
            checkerEditorPanel = new JPanel(new BorderLayout());
        }
        return checkerEditorPanel;
    }

    protected JPanel getRootPanel() {
        if (rootPanel == null) {
            rootPanel = new JPanel(new CardLayout());
            // Both cards are added once, when the root is first built; prepareEditor only switches
            // between them.
            rootPanel.add(getEditorPanel(), EDITOR);
            rootPanel.add(getInvalidPanel(), INVALID);
        }
        return rootPanel;
    }

    protected JPanel getInvalidPanel() {
        if (invalidPanel == null) {
            invalidPanel = new JPanel(new BorderLayout());
            invalidPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            // Only vertical scrolling is offered, and placing the pane NORTH keeps the message at
            // the top at its preferred height.
            JScrollPane sc = new JScrollPane(getInvalidMessagePane(),
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            sc.setBorder(null);
            invalidPanel.add(sc, BorderLayout.NORTH);
        }
        return invalidPanel;
    }

    protected JPanel getEditorPanel() {
        if (editorPanel == null) {
            CellConstraints cc = new CellConstraints();

            // Puts the fix radio and the fixer combo on one row: radio, 2dlu gap, combo.
            JPanel fixerHolder = new JPanel(new FormLayout("pref, 2dlu, pref", "default"));
            fixerHolder.add(getFixRadio(), cc.xy(1, 1));
            fixerHolder.add(getFixersCombo(), cc.xy(3, 1));

            // The left column holds the radios in rows 1, 3 and 5, separated by 2dlu gaps. Column
            // 3 grows and holds the checker's own editor across all six rows. The last row grows
            // to absorb extra height.
            editorPanel = new JPanel(new FormLayout("pref, 4dlu, fill:pref:grow", "default, 2dlu, default, 2dlu, default, pref:grow"));
            editorPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            editorPanel.add(getAskRadio(), cc.xy(1, 1));
            editorPanel.add(getSkipRadio(), cc.xy(1, 3));
            editorPanel.add(fixerHolder, cc.xy(1, 5));
            editorPanel.add(getCheckerEditorPanel(), cc.xywh(3, 1, 1, 6));
        }

        return editorPanel;
    }

    protected JTextPane getInvalidMessagePane() {
        if (invalidMessagePane == null) {
            invalidMessagePane = UIHelper.getHelpArea("");
        }
        return invalidMessagePane;
    }

    /**
     * The root card panel is the single component handed out as this editor's UI.
     */
    protected JComponent getEditorComponent() {
        return getRootPanel();
    }

    @Override
    protected void prepareEditor(final StructureCheckerWrapper wrapperItem) {
        // Stored before any checks, so the listeners see the current item even when it is null.
        item = wrapperItem;
        // A null item, or a checker whose class is named InvalidChecker, shows the message card
        // instead of the mode controls.
        if (item == null || "beldetia.checkers.InvalidChecker".equals(item.getStructureChecker().getClass().getName())) {
            ((CardLayout) getRootPanel().getLayout()).show(getRootPanel(), INVALID);
            StringBuilder messageBuilder = new StringBuilder("<html>Configuration contains an invalid or unavailable checker at this "
                    + "position. This item will be skipped during checking or fixing.");
            // Error details are appended only when the descriptor's description is non-empty.
            if (item != null && item.getStructureChecker().getDescriptor().getDescription().length() > 0) {
                messageBuilder.append("<br>Error details:<br>");
                messageBuilder.append(item.getStructureChecker().getDescriptor().getDescription());
            }

            messageBuilder.append("</html>");
            getInvalidMessagePane().setText(messageBuilder.toString());
        } else {
            ((CardLayout) getRootPanel().getLayout()).show(getRootPanel(), EDITOR);

            StructureCheckerDescriptor descriptor = wrapperItem.getStructureChecker().getDescriptor();

            ((DefaultComboBoxModel)getFixersCombo().getModel()).removeAllElements();

            // Copied into an ArrayList because getCompatibleFixers may return an immutable empty
            // list, and sorting needs a mutable one.
            List<StructureFixer> fixerList = new ArrayList<StructureFixer>(wrapperItem.getCompatibleFixers());

            // Sorts case-insensitively by display name, so "alpha" comes before "Beta".
            Collections.sort(fixerList, new Comparator<StructureFixer>() {
                @Override
                public int compare(StructureFixer o1, StructureFixer o2) {
                    return o1.getDescriptor().getName().compareToIgnoreCase(o2.getDescriptor().getName());
                }
            });

            // While detached, the combo's selection changes during the refill, such as
            // DefaultComboBoxModel auto-selecting the first added element, cannot write to the
            // descriptor.
            getFixersCombo().removeActionListener(fixerSelectionListener);

            for (StructureFixer fixer : fixerList) {
                ((DefaultComboBoxModel)getFixersCombo().getModel()).addElement(fixer);

                // Restores the stored fixer by matching class names; if several fixers share that
                // class, the last one added stays selected.
                if (fixer.getClass().getName().equals(descriptor.getFixerClassName())) {
                    getFixersCombo().setSelectedItem(fixer);
                }
            }

            // With no stored match, the first sorted fixer is selected. With no fixers at all, the
            // fix radio is disabled and the combo hidden.
            if (getFixersCombo().getModel().getSize() > 0) {
                if (getFixersCombo().getSelectedIndex() == -1) {
                    getFixersCombo().setSelectedIndex(0);
                }
                getFixRadio().setEnabled(true);
                getFixersCombo().setVisible(true);
            } else {
                getFixRadio().setEnabled(false);
                getFixersCombo().setVisible(false);
            }

            // The combo's enabled state follows the stored mode before any radio is touched.
            getFixersCombo().setEnabled(descriptor.getFixMode().equals(FixMode.FIX));

            // The listener is reattached only after the model and selection are settled, so only
            // later user choices reach the descriptor.
            getFixersCombo().addActionListener(fixerSelectionListener);

            // setSelected fires no ActionEvent, so restoring the radios does not run modeAction
            // and leaves the descriptor unchanged.
            switch (descriptor.getFixMode()) {
                case ASK:
                    getAskRadio().setSelected(true);
                    break;
                case DO_NOT_FIX:
                    getSkipRadio().setSelected(true);
                    break;
                // A stored FIX mode with no compatible fixers shows manual fix instead; the
                // descriptor keeps FIX until the user clicks a radio.
                default:
                    if (getFixRadio().isEnabled()) {
                        getFixRadio().setSelected(true);
                    } else {
                        getAskRadio().setSelected(true);
                    }
            }

            // Removes the previous checker's editor before the new one is added.
            getCheckerEditorPanel().removeAll();

            // The provider may return null, in which case the right-hand area stays empty.
            CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(wrapperItem.getStructureChecker());
            if (editor != null) {
                Component component = editor.getEditorComponent(wrapperItem.getStructureChecker());

                // For BasicCheckerEditor, its undecorated component replaces the default one.
                if (editor instanceof BasicCheckerEditor) {
                    component = ((BasicCheckerEditor) editor).getUndecoratedEditorComponent();
                }
                
                // Made transparent and borderless so the embedded editor blends into this panel.
                if (component instanceof JComponent) {
                    ((JComponent) component).setOpaque(false);
                    ((JComponent) component).setBorder(null);
                }
                
                // Only a non-null component is added and repainted.
                if (component != null) {
                    getCheckerEditorPanel().add(component, BorderLayout.CENTER);
                    component.repaint();
                }
            }
        }
    }

    @Override
    protected void setItemName(String name) {
        super.setItemName(name);
        if (item != null && isRenamable(item)) {
            item.getStructureChecker().getDescriptor().setCustomName(name);
        }
    }
}
