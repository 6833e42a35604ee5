/*
 * Drives ConfigBuilderPanel on the Swing event thread: adding, moving and removing items through
 * its actions, confirming the removal of a configured item through a dialog answered from another
 * thread, and loading and saving through ConfigBuilderSupport with a handler that keeps one name a
 * line.
 */
package com.beldetia.alchemist.configbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.beldetia.alchemist.configbuilder.AbstractItem;
import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.framework.application.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the panel as the program does. Its item, handler and dialog helper also serve the
 * configuration builder actions' test.
 */
public class ConfigBuilderPanelTest {

    /** An item named by its "name" property; "configured" items are not default. */
    public static class NamedItem extends AbstractItem {
        /**
         * The name is stored as a property, which names() and HANDLER read back.
         */
        public NamedItem(final String name) {
            setProperty("name", name);
        }

        @Override
        public boolean isDefault() {
            // Setting any "configured" property makes the item non-default;
            // onlyYesRemovesAConfiguredItem uses such an item for the removal it confirms through
            // a dialog.
            return !hasProperty("configured");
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

    /** Writes and reads one item name a line. */
    public static final ConfigurationHandler HANDLER = new ConfigurationHandler() {
        @Override
        public void writeConfiguration(final List<Item> items, final OutputStream output) {
            // Autoflush makes each println reach the output; the stream is not closed, so the
            // caller's stream stays open.
            final PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
            for (final Item item : items) {
                out.println(item.getProperty("name"));
            }
        }

        @Override
        public List<Item> readConfiguration(final InputStream input) {
            final List<Item> items = new ArrayList<>();
            // Each line, even an empty one, becomes one NamedItem; a trailing newline adds no
            // item, since Scanner then reports no further line.
            final Scanner scanner = new Scanner(input, StandardCharsets.UTF_8);
            while (scanner.hasNextLine()) {
                items.add(new NamedItem(scanner.nextLine()));
            }
            return items;
        }

        @Override
        public FileFilter getFileFilter() {
            // Accepts directories and names ending in .txt, ignoring case.
            return new FileNameExtensionFilter("Names", "txt");
        }
    };

    private final NamedItem a = new NamedItem("A");
    private ConfigBuilderPanel panel;

    /** Runs the step on the event thread, as the program does, and passes on what it throws. */
    private static void onEventThread(final Runnable step) throws Throwable {
        // invokeAndWait wraps anything the step throws in InvocationTargetException; rethrowing
        // the cause lets JUnit report the original assertion failure.
        try {
            SwingUtilities.invokeAndWait(step);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Before
    public void createPanel() throws Throwable {
        // The panel starts with A, B and C to choose from in its left list and nothing chosen.
        onEventThread(() -> panel = new ConfigBuilderPanel(new Item[] {a, new NamedItem("B"), new NamedItem("C")}));
    }

    /**
     * Joins the names of the chosen items in order, so "AC" means A then C.
     */
    private String names() {
        final StringBuilder names = new StringBuilder();
        for (final Item item : panel.getItems()) {
            names.append(item.getProperty("name"));
        }
        return names.toString();
    }

    /**
     * Answers the next dialog: types the text into its text field when one is given, then presses
     * the named button, or closes the dialog when the button is null.
     */
    public static void answer(final String text, final String button) {
        // The answer must come from another thread, since the action that shows the dialog runs on
        // the event thread and does not return until the dialog closes.
        new Thread(() -> {
            // Polls up to 200 times with 50 ms pauses, about 10 seconds, for a showing JDialog,
            // then gives up without a word.
            for (int i = 0; i < 200; i++) {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // The typing and clicks are queued on the event thread, which keeps
                        // handling events while the dialog is shown.
                        SwingUtilities.invokeLater(() -> {
                            if (text != null) {
                                press(window, null, text);
                            }
                            if (button == null) {
                                window.setVisible(false);
                            } else {
                                press(window, button, null);
                            }
                        });
                        // Only the first showing dialog found is answered; the thread then ends.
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

    /** Presses the named button, or types the text into the text fields, within the container. */
    private static void press(final Container container, final String button, final String text) {
        // Walks the component tree depth-first; each matching button is clicked and each text
        // field gets the text.
        for (final Component c : container.getComponents()) {
            if (button != null && c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
            } else if (text != null && c instanceof JTextField) {
                ((JTextField) c).setText(text);
            } else if (c instanceof Container) {
                press((Container) c, button, text);
            }
        }
    }

    @Test
    public void addMoveAndRemove() throws Throwable {
        onEventThread(() -> {
            // Selects A and C, so adding them gives "AC" on the right.
            panel.getLeftList().setSelectedIndices(new int[] {0, 2});
            panel.ADD_ACTION.actionPerformed(null);
            assertEquals("AC", names());
            // The panel holds copies with their own properties.
            final Item added = panel.getRightList().getModel().getElementAt(0);
            assertNotSame(a, added);
            added.setProperty("name", "X");
            assertEquals("A", a.getProperty("name"));
            // Selects C, the second item, so moving it up puts it before X.
            panel.getRightList().setSelectedIndex(1);
            panel.MOVE_UP_ACTION.actionPerformed(null);
            assertEquals("CX", names());
            // The selection stays on C, so moving it down restores "XC".
            panel.MOVE_DOWN_ACTION.actionPerformed(null);
            assertEquals("XC", names());
            // Index 0 is X; removing it leaves C.
            panel.getRightList().setSelectedIndex(0);
            panel.REMOVE_ACTION.actionPerformed(null);
            assertEquals("C", names());
        });
    }

    @Test
    public void onlyYesRemovesAConfiguredItem() throws Throwable {
        onEventThread(() -> {
            final NamedItem item = new NamedItem("A");
            item.setProperty("configured", true);
            panel.addItems(item);
            panel.getRightList().setSelectedIndex(0);
            // Closing the dialog without pressing a button keeps the item.
            answer(null, null);
            panel.REMOVE_ACTION.actionPerformed(null);
            assertEquals(1, panel.getItemCount());
            // Only pressing Yes removes it, taking the count from 1 to 0.
            answer(null, "Yes");
            panel.REMOVE_ACTION.actionPerformed(null);
            assertEquals(0, panel.getItemCount());
        });
    }

    @Test
    public void openAndSaveThroughTheSupport() throws Throwable {
        onEventThread(() -> {
            final ConfigBuilderSupport support = new ConfigBuilderSupport(new Application());
            panel.setConfigurationHandler(HANDLER);
            // Registers the panel under the key "main", which load and save then address.
            support.put("main", panel);
            // Loading fills the chosen items with B then A, in file order.
            support.load("main", new ByteArrayInputStream("B\nA\n".getBytes(StandardCharsets.UTF_8)));
            assertEquals("BA", names());
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            support.save("main", output);
            // Carriage returns are stripped because println writes the platform line separator.
            assertEquals("B\nA\n", output.toString(StandardCharsets.UTF_8).replace("\r", ""));
        });
    }
}
