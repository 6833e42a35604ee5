/*
 * Tests how ActionSupport resolves actions from an ordered list of providers, each read from an
 * XML resource in this package. For a given action name, the first provider that defines it wins.
 * A provider inserted at index 0 takes priority over the earlier ones. A popup menu gathers its
 * entries from all providers.
 */
package com.beldetia.alchemist.framework.features.actionsupport;

import com.beldetia.alchemist.framework.application.Application;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ActionSupportTest {

    /** Action class named in the test actions XML. */
    public static class TestAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(final ActionEvent e) {
        }
    }

    /**
     * Builds a provider from an XML resource next to this test, with a configurer bound to the
     * given application.
     */
    private static DefaultActionProvider provider(final Application application, final String name) {
        return new DefaultActionProvider("/com/beldetia/alchemist/framework/features/actionsupport/" + name,
                new DefaultActionConfigurer(application));
    }

    @Test
    public void actionsComeFromTheFirstProviderThatHasThem() {
        final Application application = new Application();
        final ActionSupport support = new ActionSupport(application, provider(application, "first-actions.xml"));
        final Action open = support.getAction("open");
        assertEquals("Open", open.getValue(Action.NAME));
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), open.getValue(Action.ACCELERATOR_KEY));
        assertEquals("Open file", open.getValue("confirmation-title"));
        // The configurer stores the application in each action under the Application class name as
        // key.
        assertSame(application, open.getValue(Application.class.getName()));
        // A second lookup returns the same instance, so actions are built once and reused.
        assertSame(open, support.getAction("open"));
        assertEquals("First", support.getAction("shared").getValue(Action.NAME));
        // Inserting at index 0 puts the second provider ahead of the first, so "shared" now
        // resolves to its version.
        support.addActionProvider(0, provider(application, "second-actions.xml"));
        assertEquals("Second", support.getAction("shared").getValue(Action.NAME));
        assertNull(support.getAction("missing"));
    }

    @Test
    public void popupListsItsActionsFromAllProviders() {
        final Application application = new Application();
        final ActionSupport support = new ActionSupport(application,
                provider(application, "first-actions.xml"), provider(application, "second-actions.xml"));
        final JPopupMenu popup = support.createPopupMenu("menu");
        // Three entries, in order: open, a separator, and shared; shared still shows the first
        // provider's text because that provider comes first.
        assertEquals(3, popup.getComponentCount());
        assertEquals("open", popup.getComponent(0).getName());
        assertEquals(JPopupMenu.Separator.class, popup.getComponent(1).getClass());
        assertEquals("shared", popup.getComponent(2).getName());
        assertEquals("First", ((javax.swing.JMenuItem) popup.getComponent(2)).getText());
        // An unknown popup name yields null, not an empty menu.
        assertNull(support.createPopupMenu("none"));
    }
}
