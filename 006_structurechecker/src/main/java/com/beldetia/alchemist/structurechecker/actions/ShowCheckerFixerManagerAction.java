/*
 * Opens a modal dialog that hosts a CheckerFixerFactoryPanel and closes it when the panel fires a
 * "resultCreated" property change. When that value is true, the checker factory is reloaded and
 * the wrapper registry is reset. The available checkers are then sorted, deprecated ones are
 * dropped, and the remaining wrappers replace the available items of the config builder panel. The
 * value stored under the Application class name must be a StructureCheckerWizard.
 */
package com.beldetia.alchemist.structurechecker.actions;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.modules.checker.factory.CheckerFixerFactoryPanel;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.structurechecker.ConfigurationBuilderPanelFactory;
import com.beldetia.alchemist.structurechecker.StructureCheckerWizard;
import com.beldetia.alchemist.structurechecker.StructureCheckerWrapper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * An action that shows a {@link CheckerFixerFactoryPanel} in a modal dialog.
 *
 */
public class ShowCheckerFixerManagerAction extends AbstractAction {

    private static final long serialVersionUID = -6446937794935160597L;

    @Override
    public void actionPerformed(ActionEvent e) {
        // A stored value that is not a StructureCheckerWizard fails here with a
        // ClassCastException.
        final StructureCheckerWizard application = (StructureCheckerWizard) getValue(Application.class.getName());
        // The third argument makes the dialog modal, so setVisible at the end blocks until the
        // dialog is disposed.
        final JDialog dialog = new JDialog(application.getApplicationFrame(), "Checker Fixer Manager", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        CellConstraints cc = new CellConstraints();
        // A 4dlu margin surrounds one growing cell, which is why the panel is placed at cell (2,
        // 2).
        dialog.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, fill:pref:grow, 4dlu"));
        final CheckerFixerFactoryPanel panel = new CheckerFixerFactoryPanel();
        // The listener must be registered before the modal dialog is shown, because setVisible
        // does not return while the dialog is open.
        panel.addPropertyChangeListener("resultCreated", evt -> {
            // A false value leaves the available items unchanged, and the dialog still closes.
            if ((boolean) evt.getNewValue()) {
                // create checker wrappers based on the modified factory
                CheckerFixerFactory.reloadDefaultInstance();
                // The registry is reset after the factory reload and before any new wrapper is
                // created below.
                StructureCheckerWrapper.resetRegistry();
                List<StructureChecker> checkers = CheckerFixerFactory.getInstance().getAvailableCheckers();
                // Sorting happens before filtering, so the item order follows the comparator.
                Collections.sort(checkers, ConfigurationBuilderPanelFactory.STRUCTURE_CHECKER_COMPARATOR);
                List<StructureCheckerWrapper> items = new ArrayList<StructureCheckerWrapper>(checkers.size());
                for (StructureChecker checker : checkers) {
                    // Only an annotation on the checker's class is checked, so checkers whose
                    // classes carry @Deprecated are left out.
                    if (!checker.getClass().isAnnotationPresent(Deprecated.class)) {
                        items.add(new StructureCheckerWrapper(checker));
                    }
                }
                // replace the available items in the config builder panel
                ConfigBuilderPanel configPanel = application.getConfigBuilderStage().getComponent();
                // Clearing first makes the new items replace the old ones instead of being added
                // to them.
                configPanel.clearAvailableItems();
                configPanel.addAvailableItems(items.toArray(new Item[items.size()]));
            }
            // This runs on every "resultCreated" event, whether its value is true or false.
            dialog.dispose();
        });
        dialog.add(panel, cc.xy(2, 2));
        dialog.pack();
        // A null reference centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

}
