/*
 * Opens a modal dialog holding a StandardizerFactoryPanel. When that panel reports a created
 * result, the code rebuilds the list of available standardizer actions and pushes it into the
 * config builder panel of the wizard's config builder stage. The actions come from three XML
 * sources added in a fixed order: the bundled defaults, an optional user dotfile, then the bundled
 * preconfigured transformations. The dialog is disposed after every "resultCreated" event, whether
 * its value is true or false.
 */
package com.beldetia.alchemist.standardizer.actions;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.ui.StandardizerFactoryPanel;

import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.standardizer.ConfigurationBuilderPanelFactory;
import com.beldetia.alchemist.standardizer.StandardizerActionWrapper;
import com.beldetia.alchemist.standardizer.StandardizerWizard;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ShowActionManagerAction extends AbstractAction {

    private static final long serialVersionUID = -6446937794935160597L;

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The wizard must already be stored among this action's values under Application's class
        // name before the action fires, because the frame and the config builder stage are both
        // taken from it.
        final StandardizerWizard wizard = (StandardizerWizard) getValue(Application.class.getName());
        final JDialog dialog = new JDialog(wizard.getApplicationFrame(), "Standardizer Action Manager", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final CellConstraints cc = new CellConstraints();
        // Three columns and three rows with 4dlu margins; only the centre cell (2,2) grows, and it
        // holds the panel.
        dialog.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, fill:pref:grow, 4dlu"));
        final StandardizerFactoryPanel panel = new StandardizerFactoryPanel();
        // Only a true new value rebuilds the action list, but the dispose at the end of the
        // listener runs for both values, so any result event closes the dialog.
        panel.addPropertyChangeListener("resultCreated", event -> {
            if ((Boolean) event.getNewValue()) {
                ConfigurationBuilderPanelFactory.reloadConfiguration();
                final StandardizerActionFactory.Builder builder = new StandardizerActionFactory.Builder();
                builder.add(ConfigurationBuilderPanelFactory.class.getResourceAsStream("/beldetia/standardizer/resource/defaultstandardizerconfig.xml"));
                try {
                    // If the user dotfile cannot be opened, the IOException is swallowed and only
                    // the two bundled sources feed the builder.
                    builder.add(DotfileUtil.open("userdefinedstandardizers.xml"));
                } catch (IOException e) {
                    // the user-defined configuration is optional
                }
                builder.add(ConfigurationBuilderPanelFactory.class.getResourceAsStream("/beldetia/standardizer/resource/preconfiguredtransformations.xml"));
                final List<StandardizerAction> actions = builder.build().getAvailableStandardizerActions();
                // Sorting happens before the filtering loop, so the wrappers keep the comparator's
                // order.
                Collections.sort(actions, ConfigurationBuilderPanelFactory.STANDARDIZER_COMPARATOR);
                final List<StandardizerActionWrapper> items = new ArrayList<>(actions.size());
                for (StandardizerAction action : actions) {
                    // Actions whose class carries @Deprecated are still built by the factory, but
                    // they are not offered as items.
                    if (!action.getClass().isAnnotationPresent(Deprecated.class)) {
                        items.add(new StandardizerActionWrapper(action));
                    }
                }
                final ConfigBuilderPanel configPanel = wizard.getConfigBuilderStage().getComponent();
                // Clearing first replaces the whole list, so repeated rebuilds do not leave
                // duplicate items.
                configPanel.clearAvailableItems();
                configPanel.addAvailableItems(items.toArray(new Item[items.size()]));
            }
            dialog.dispose();
        });
        dialog.add(panel, cc.xy(2, 2));
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until the listener disposes the dialog or the
        // user closes it.
        dialog.setVisible(true);
    }

}
