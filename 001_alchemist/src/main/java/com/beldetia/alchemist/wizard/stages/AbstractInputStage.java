/*
 * A wizard stage base that lets the user pick input files and checks them before the wizard moves
 * on. getComponent builds a panel with a help header over a scroll pane that holds a
 * FileChooserPanel. Every change to that panel's "selectedFiles" property is turned into an
 * INPUT_FILE event that carries only the first file, and then re-runs updateNotifications.
 * updateNotifications requires at least one file and reports each unreadable one. The chooser, the
 * panel and the outer component are each built on first request and then cached, and the panel
 * pulls in getFileChooser when it is built.
 */
package com.beldetia.alchemist.wizard.stages;

import com.beldetia.alchemist.components.FileChooserPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.notifications.Notification;
import com.beldetia.alchemist.util.UIHelper;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public abstract class AbstractInputStage<T> extends AbstractStage<T> {

    public static final String INPUT_FILE = "inputFile";

    private static final String DEFAULT_INPUT_FILE_TEXT = "Select input file";
    private static final String DEFAULT_HELP_TEXT =
        "Press the 'Browse' button to select an input file. When you have "
        + "your file, click 'Next'.";

    /**
     * While true, updateNotifications returns before building or passing on any list, so whatever
     * was last passed on is left in place.
     */
    protected boolean blockNotifications = false;

    private FileChooserPanel fileChooserPanel = null;
    private JFileChooser fileChooser = null;
    private final FileChooserPanel.AccessoryHandler accessoryHandler;
    private final Application application;

    private JPanel component = null;

    protected AbstractInputStage(
            final Application application,
            final FileChooserPanel.AccessoryHandler accessoryHandler) {

        super();
        this.application = application;
        this.accessoryHandler = accessoryHandler;
    }

    /**
     * Builds the whole list and hands it over in one call, so an empty array goes out when files
     * are selected and all are readable. For example, if files 1 and 3 of three cannot be read,
     * the list holds "Can not read input file 1." and "Can not read input file 3.", because the
     * numbering comes from i + 1.
     */
    protected void updateNotifications() {
        if (blockNotifications) {
            return;
        }

        final List<Notification> notifications = new ArrayList<>();
        if (getFileChooserPanel().getSelectedFiles().length == 0) {
            notifications.add(
                    new Notification("Please specify one or more input files "
                            + "before proceeding."));
        } else {
            File[] files = getFileChooserPanel().getSelectedFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].canRead()) {
                    notifications.add(new Notification(
                            "Can not read input file " + (i + 1) + "."));
                }
            }
        }
        updateNotifications(notifications.toArray(new Notification[notifications.size()]));
    }

    @Override
    public String getName() {
        // The "inputstage.title" key with this fallback is also used for the chooser dialog title
        // and the help heading.
        return application.getMessage(
                "inputstage.title",
                DEFAULT_INPUT_FILE_TEXT);
    }

    /**
     * Subclasses may return a more specific JFileChooser if needed.
     * @return a JFileChooser object
     */
    public JFileChooser getFileChooser() {
        // Subclasses that override this decide which chooser the panel gets, because
        // getFileChooserPanel calls it once, on first use.
        if (fileChooser == null) {
            fileChooser = new FileSupport.FileChooserBuilder()
                    .setDialogTitle(application.getMessage(
                            "inputstage.title",
                            DEFAULT_INPUT_FILE_TEXT)).build();
        }
        return fileChooser;
    }

    @Override
    public JComponent getComponent() {
        // Built on the first call only, so the help text and layout are fixed at that moment.
        // Message changes made later are not shown.
        if (component == null) {
            component = new JPanel(new BorderLayout());
            final JTextPane help = UIHelper.getHelpArea(
                    application.getMessage(
                            "inputstage.title",
                            DEFAULT_INPUT_FILE_TEXT),
                    application.getMessage(
                            "inputstage.help",
                            DEFAULT_HELP_TEXT));
            help.setName("inputhelp");

            // No horizontal bar is ever shown, and a vertical bar appears only when the content is
            // taller than the view.
            final JScrollPane scroll = new JScrollPane(getFileChooserPanel(),
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setBorder(null);
            component.add(help, BorderLayout.NORTH);
            component.add(scroll, BorderLayout.CENTER);
            component.setName("inputpanel");
        }
        return component;
    }

    protected FileChooserPanel getFileChooserPanel() {
        if (fileChooserPanel == null) {
            // The chooser is created here, if needed, through getFileChooser, so an overriding
            // chooser must be ready before the first call.
            fileChooserPanel = new FileChooserPanel(
                    getFileChooser(),
                    FileChooserPanel.MultipleFileMode.Manual,
                    true,
                    true);
            // Only the first file of each array is forwarded. An empty array, or a value that is
            // not a File[], is sent as null. Changing a later file while the first stays the same
            // therefore fires no INPUT_FILE event, as its old and new values are equal.
            fileChooserPanel.addPropertyChangeListener("selectedFiles", evt -> {
                File oldValue = null;
                if (evt.getOldValue() instanceof File[]) {
                    if (((File[]) evt.getOldValue()).length > 0) {
                        oldValue = ((File[]) evt.getOldValue())[0];
                    }
                }

                File newValue = null;
                if (evt.getNewValue() instanceof File[]) {
                    if (((File[]) evt.getNewValue()).length > 0) {
                        newValue = ((File[]) evt.getNewValue())[0];
                    }
                }

                firePropertyChange(INPUT_FILE, oldValue, newValue);
                // Runs on every selection change, even when the first file stays the same and no
                // INPUT_FILE event goes out.
                updateNotifications();
            });
            fileChooserPanel.setAccessoryHandler(accessoryHandler);
        }
        return fileChooserPanel;
    }
}
