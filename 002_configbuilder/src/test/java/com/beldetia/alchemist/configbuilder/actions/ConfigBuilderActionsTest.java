package com.beldetia.alchemist.configbuilder.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetia.alchemist.configbuilder.AbstractItem;
import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.actionsupport.ActionProvider;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.workflow.Stage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class ConfigBuilderActionsTest {

    /** An item named by its "name" property. */
    static class NamedItem extends AbstractItem {
        NamedItem(final String name) {
            setProperty("name", name);
        }

        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isEditable() {
            return false;
        }
    }

    /** Reads one item name a line. */
    private static final ConfigurationHandler HANDLER = new ConfigurationHandler() {
        @Override
        public void writeConfiguration(final List<Item> items, final OutputStream output) {
        }

        @Override
        public List<Item> readConfiguration(final InputStream input) {
            final List<Item> items = new ArrayList<>();
            final Scanner scanner = new Scanner(input, StandardCharsets.UTF_8);
            while (scanner.hasNextLine()) {
                items.add(new NamedItem(scanner.nextLine()));
            }
            return items;
        }

        @Override
        public FileFilter getFileFilter() {
            return null;
        }
    };

    private final Application application = new Application();
    private final ActionSupport actions = new ActionSupport(application, new ActionProvider[] {
            new DefaultActionProvider("/com/beldetia/alchemist/wizard/configbuilder-actions.xml",
                    new ConfigBuilderActionConfigurer(application, Stage.class.getName()))});
    private final ConfigBuilderPanel panel = new ConfigBuilderPanel();

    public ConfigBuilderActionsTest() {
        final ConfigBuilderSupport support = new ConfigBuilderSupport(application);
        application.addFeature(support);
        application.addFeature(actions);
        panel.setConfigurationHandler(HANDLER);
        support.put(Stage.class.getName(), panel);
    }

    /** Types the text into the next input dialog and presses OK. */
    private static void answer(final String text) {
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        SwingUtilities.invokeLater(() -> {
                            find(window, JTextField.class).setText(text);
                            find(window, AbstractButton.class).doClick();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private static <C extends Component> C find(final Container container, final Class<C> type) {
        for (final Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            final C found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void resetEmptiesThePanel() {
        panel.addItems(new NamedItem("A"));
        actions.getAction("resetconfiguration").actionPerformed(null);
        assertTrue(panel.isEmpty());
    }

    @Test
    public void openURLLoadsTheConfiguration() throws Exception {
        final File file = File.createTempFile("config", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "B\nC\n".getBytes(StandardCharsets.UTF_8));
        panel.addItems(new NamedItem("A"));
        answer(file.toURI().toURL().toString());
        actions.getAction("openurlconfiguration").actionPerformed(null);
        assertEquals(2, panel.getItemCount());
        assertEquals("C", panel.getItems()[1].getProperty("name"));
    }
}
