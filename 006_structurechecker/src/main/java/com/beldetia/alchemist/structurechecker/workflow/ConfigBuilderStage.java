/*
 * Moves configuration text between StructureCheckerState and the config builder panel registered
 * under the Stage class name. On entry, a stored configuration is loaded into the panel, or the
 * panel is cleared if there is none. On leaving, the panel is saved back into the state as a
 * string. Both directions use UTF-8, so the text survives a round trip.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import com.beldetia.alchemist.configbuilder.workflow.AbstractConfigBuilderStage;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.structurechecker.StructureCheckerWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The {@link Stage} that builds up the structure checker configuration.
 *
 */
public class ConfigBuilderStage extends AbstractConfigBuilderStage<StructureCheckerState> {

    /**
     * the application
     */
    private final StructureCheckerWizard application;

    /**
     * Constructs a new configuration builder stage.
     * @param application the application
     */
    public ConfigBuilderStage(StructureCheckerWizard application) {
        // The superclass gets the same panel that enterStage and leaveStage load and save through
        // the support object.
        super(application, application.getConfigBuilderSupport().get(Stage.class.getName()));
        this.application = application;
    }

    public String getName() {
        return "Configure checkers";
    }

    @Override
    public void enterStage(StructureCheckerState state) {
        // This is cleared before the panel is reloaded, so the updateNotifications call at the end
        // does not start from a previous visit's notifications.
        lastSentNotifications = null;
        // A null, empty or whitespace-only configuration clears the panel. For example, "  " trims
        // to "" and takes the else branch.
        if (state.getConfiguration() != null && !state.getConfiguration().trim().isEmpty()) {
            // The string is encoded as UTF-8 to match the UTF-8 decoding in leaveStage.
            application.getConfigBuilderSupport().load(Stage.class.getName(), new ByteArrayInputStream(state.getConfiguration().getBytes(StandardCharsets.UTF_8)));
        } else {
            application.getConfigBuilderSupport().get(Stage.class.getName()).clear();
        }
     updateNotifications();
    }

    @Override
    public void leaveStage(StructureCheckerState state) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        application.getConfigBuilderSupport().save(Stage.class.getName(), output);
        // Uses the ByteArrayOutputStream.toString(Charset) overload, which decodes the saved bytes
        // as UTF-8.
        state.setConfiguration(output.toString(StandardCharsets.UTF_8));
    }

}
