package com.beldetia.alchemist.util;

import beldetia.common.util.BasicEnvironment;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * An utility for OSX specific interaction.
 * 
 */
public final class OSXHelper {

    private OSXHelper() {
    }

    /**
     * Sets the dock icon.
     * 
     * @param image the image to set 
     */
    public static void setDockIcon(final Image image) {
        // Both checks are needed. Taskbar.getTaskbar throws if the taskbar is unsupported, and
        // setIconImage throws if ICON_IMAGE is unsupported.
        if (BasicEnvironment.isMacOs() && Taskbar.isTaskbarSupported()) {
            final Taskbar taskBar = Taskbar.getTaskbar();
            if (taskBar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                taskBar.setIconImage(image);
            }
        }
    }

    /**
     * Sets the about handler.
     * 
     * @param action the action to run if the application is in OSX
     */
    public static void setAboutHandler(final Action action) {
        if (BasicEnvironment.isMacOs()) {
            final Desktop desktop = Desktop.getDesktop();
            // The about event is forwarded as an ActionEvent with id 0 and command "about". Action
            // must be non-null, or the handler throws when invoked.
            desktop.setAboutHandler(e -> action.actionPerformed(new ActionEvent(e.getSource(), 0, "about"))); 
        }
    }

    /**
     * Sets the quit handler.
     * 
     * @param action the action to run if the application is in OSX
     */
    public static void setQuitHandler(final Action action) {
        if (BasicEnvironment.isMacOs()) {
            final Desktop desktop = Desktop.getDesktop();
            // Desktop.setQuitHandler throws when this action is unsupported, so the method returns
            // quietly instead.
            if (!desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
                return;
            }
            
            // With an action, the quit is always cancelled and the action decides whether to exit.
            // Without one, the application quits immediately.
            desktop.setQuitHandler((e, response) -> {
                if (action != null) {
                    action.actionPerformed(new ActionEvent(e.getSource(), 0, "quit")); 
                    response.cancelQuit();
                } else {
                    response.performQuit();
                }
            });
        }
    }

    /**
     * Sets the application menu name.
     * 
     * @param name the name to set
     */
    public static void setMenuName(final String name) {
        if (BasicEnvironment.isMacOs()) {
            // These properties are only read when AWT starts, so this must run before any UI is
            // created.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", name);
        }
    }
}
