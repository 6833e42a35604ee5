/*
 * Workflow stage that moves the action configuration between the shared StandardizerState, where
 * it is held as a UTF-8 string, and the config builder support entry keyed by Stage's class name.
 * On entry it loads the stored string into that entry, or clears the entry when the string is
 * blank. On leave it saves the entry back into the state.
 */
package com.beldetia.alchemist.standardizer.workflow;

import com.beldetia.alchemist.configbuilder.workflow.AbstractConfigBuilderStage;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.standardizer.StandardizerWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigBuilderStage extends AbstractConfigBuilderStage<StandardizerState> {

    private final StandardizerWizard application;

    public ConfigBuilderStage(final StandardizerWizard application) {
        super(application, application.getConfigBuilderSupport().get(Stage.class.getName()));
        this.application = application;
    }

    public String getName() {
        return "Configure Actions";
    }

    @Override
    public void enterStage(StandardizerState context) {
        // Resetting the last sent notifications makes updateNotifications publish again, even when
        // the notifications are unchanged.
        lastSentNotifications = null;
        if (context.getConfiguration() != null && !context.getConfiguration().trim().isEmpty()) {
            application.getConfigBuilderSupport().load(Stage.class.getName(),
                    new ByteArrayInputStream(context.getConfiguration().getBytes(StandardCharsets.UTF_8)));
        } else {
            // A null, empty or whitespace-only configuration clears the entry, so items from an
            // earlier state do not remain.
            application.getConfigBuilderSupport().get(Stage.class.getName()).clear();
        }
        updateNotifications();
    }

    @Override
    public void leaveStage(StandardizerState context) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        application.getConfigBuilderSupport().save(Stage.class.getName(), output);
        context.setConfiguration(output.toString(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isValid() {
        // An empty builder counts as valid, so the stage can be passed without configuring any
        // action.
        return getComponent().isEmpty() || super.isValid();
    }
}
