/*
 * Tests the reset and open-URL config builder actions, read from the wizard's actions XML, against
 * a real ConfigBuilderPanel. The panel is registered in ConfigBuilderSupport under the Stage class
 * name, the same key the action configurer is given, which is how the actions reach that panel.
 * Item type, handler and dialog answers come from ConfigBuilderPanelTest.
 */
package com.beldetia.alchemist.configbuilder.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanelTest.HANDLER;
import static com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanelTest.answer;

import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanelTest.NamedItem;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.actionsupport.ActionProvider;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.workflow.Stage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConfigBuilderActionsTest {

    private final Application application = new Application();
    /**
     * The configurer gets the Stage class name, the key under which the panel is registered below.
     */
    private final ActionSupport actions = new ActionSupport(application, new ActionProvider[] {
            new DefaultActionProvider("/com/beldetia/alchemist/wizard/configbuilder-actions.xml",
                    new ConfigBuilderActionConfigurer(application, Stage.class.getName()))});
    private ConfigBuilderPanel panel;

    public ConfigBuilderActionsTest() throws Exception {
        // The panel is built on the event thread, as the program builds it.
        SwingUtilities.invokeAndWait(() -> panel = new ConfigBuilderPanel());
        final ConfigBuilderSupport support = new ConfigBuilderSupport(application);
        // Both features are added to the application before any action runs.
        application.addFeature(support);
        application.addFeature(actions);
        // The handler from the panel test reads and writes items as name lines.
        panel.setConfigurationHandler(HANDLER);
        // Registers the panel under the key the actions use to look it up.
        support.put(Stage.class.getName(), panel);
    }

    @Test
    public void resetEmptiesThePanel() {
        panel.addItems(new NamedItem("A"));
        // The event is not used by the action, so null is passed.
        actions.getAction("resetconfiguration").actionPerformed(null);
        assertTrue(panel.isEmpty());
    }

    @Test
    public void openURLLoadsTheConfiguration() throws Exception {
        final File file = File.createTempFile("config", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "B\nC\n".getBytes(StandardCharsets.UTF_8));
        panel.addItems(new NamedItem("A"));
        // Gives the action's input dialog the temp file's URL and then "OK" as its answers.
        answer(file.toURI().toURL().toString(), "OK");
        actions.getAction("openurlconfiguration").actionPerformed(null);
        // Two items, not three, so loading replaced "A" instead of adding to it.
        assertEquals(2, panel.getItemCount());
        assertEquals("C", panel.getItems()[1].getProperty("name"));
    }
}
