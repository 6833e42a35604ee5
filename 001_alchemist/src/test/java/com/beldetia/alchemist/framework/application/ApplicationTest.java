/*
 * Checks two application rules: enabling the application ends the waiting state, and setting a
 * null status bar leaves no status bar.
 */
package com.beldetia.alchemist.framework.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JPanel;

import org.junit.Test;

public class ApplicationTest {

    private final Application application = new Application() { };

    @Test
    public void disablingWhileWaitingKeepsTheApplicationDisabled() {
        // Waiting is set twice, so the later single setEnabled(true) shows that one enable ends
        // waiting however often it was set.
        application.setWaiting(true);
        application.setWaiting(true);
        assertFalse(application.isEnabled());
        // Disabling while waiting must keep the application disabled.
        application.setEnabled(false);
        assertFalse(application.isEnabled());
        application.setEnabled(true);
        assertTrue(application.isEnabled());
        assertFalse(application.isWaiting());
    }

    @Test
    public void nullStatusBarEmptiesTheSlot() {
        application.setStatusBar(new JPanel());
        application.setStatusBar(null);
        assertNull(application.getStatusBar());
    }
}
