package com.beldetia.alchemist.framework.features.actionsupport;

import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides the actions and popup menus defined in an XML resource, read on first use:
 * <pre>{@code
 * <actions>
 *     <action id="exit" class="com.example.ExitAction">
 *         <value key="Name">Exit</value>
 *         <value key="SmallIcon">/com/example/exit16.png</value>
 *         <value key="AcceleratorKey">ctrl Q</value>
 *         <value key="confirmation-title">Exit</value>
 *     </action>
 *     <popup id="preferences">
 *         <item action="profiles"/>
 *         <separator/>
 *         <item action="exit"/>
 *     </popup>
 * </actions>
 * }</pre>
 * Each action class is created once with its no-argument constructor. A value's key is the
 * {@link Action} key (e.g. "Name", "ShortDescription", "LongDescription") or any other key, and
 * is stored as a String, except "SmallIcon" and "SwingLargeIconKey" (resource path of an icon),
 * "AcceleratorKey" ({@link KeyStroke#getKeyStroke(String)} text) and "MnemonicKey" (a
 * character). The configurer then gets each action. A popup lists action ids, which are looked up
 * in the whole {@link ActionSupport}.
 */
public class DefaultActionProvider implements ActionProvider {

    private final String resourcePath;
    private final DefaultActionConfigurer configurer;
    /**
     * null until load() runs. load() sets it before reading anything, so it never returns to null.
     */
    private Map<String, Action> actions = null;
    private final Map<String, String[]> popups = new HashMap<>();

    public DefaultActionProvider(final String resourcePath, final DefaultActionConfigurer configurer) {
        this.resourcePath = resourcePath;
        this.configurer = configurer;
    }

    @Override
    public Action getAction(final String id) {
        load();
        return actions.get(id);
    }

    @Override
    public String[] getPopupMenu(final String id) {
        load();
        return popups.get(id);
    }

    /**
     * Reads the resource at most once. The map is set before reading, so a missing or broken
     * resource is not retried. The provider then stays empty or keeps what was read before the
     * failure.
     */
    private synchronized void load() {
        if (actions != null) {
            return;
        }
        actions = new HashMap<>();
        // Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
        // package.
        try (InputStream in = DefaultActionProvider.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                Logger.getLogger(DefaultActionProvider.class.getName()).log(Level.WARNING, "Actions resource not found: " + resourcePath);
                return;
            }
            final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            // getElementsByTagName also finds nested elements, in document order, not only direct
            // children of the root.
            final NodeList actionNodes = root.getElementsByTagName("action");
            for (int i = 0; i < actionNodes.getLength(); i++) {
                final Element element = (Element) actionNodes.item(i);
                try {
                    // The class must be loadable here and have an accessible no-argument
                    // constructor. A failure is logged and only that action is left out.
                    final Action action = (Action) Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
                    final NodeList values = element.getElementsByTagName("value");
                    for (int j = 0; j < values.getLength(); j++) {
                        final Element value = (Element) values.item(j);
                        final Object converted = convert(value.getAttribute("key"), value.getTextContent().trim());
                        // A value that cannot be converted leaves the key unset instead of storing
                        // null. This covers an icon not found, an unreadable keystroke and an
                        // empty mnemonic.
                        if (converted != null) {
                            action.putValue(value.getAttribute("key"), converted);
                        }
                    }
                    // The configurer runs after the XML values, so its keys replace XML values of
                    // the same name.
                    configurer.configure(action);
                    // A repeated id replaces the earlier action.
                    actions.put(element.getAttribute("id"), action);
                } catch (final ReflectiveOperationException | RuntimeException e) {
                    Logger.getLogger(DefaultActionProvider.class.getName()).log(Level.WARNING, "Failed to create action '" + element.getAttribute("id") + "'.", e);
                }
            }
            final NodeList popupNodes = root.getElementsByTagName("popup");
            for (int i = 0; i < popupNodes.getLength(); i++) {
                final List<String> items = new ArrayList<>();
                // Only direct children count, in order; text and other elements are skipped.
                for (Node n = popupNodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("item".equals(n.getNodeName()) || "separator".equals(n.getNodeName())) {
                        items.add("item".equals(n.getNodeName()) ? ((Element) n).getAttribute("action") : null);
                    }
                }
                // A repeated popup id replaces the earlier list.
                popups.put(((Element) popupNodes.item(i)).getAttribute("id"), items.toArray(new String[0]));
            }
        } catch (final Exception e) {
            Logger.getLogger(DefaultActionProvider.class.getName()).log(Level.WARNING, "Failed to read actions resource: " + resourcePath, e);
        }
    }

    /**
     * Returns the action value for the text, or {@code null} if it cannot be made.
     */
    private static Object convert(final String key, final String text) {
        if (Action.SMALL_ICON.equals(key) || Action.LARGE_ICON_KEY.equals(key)) {
            final URL url = DefaultActionProvider.class.getResource(text);
            if (url == null) {
                Logger.getLogger(DefaultActionProvider.class.getName()).log(Level.WARNING, "Icon not found: " + text);
            }
            return url == null ? null : new ImageIcon(url);
        } else if (Action.ACCELERATOR_KEY.equals(key)) {
            // getKeyStroke returns null for text it cannot parse, so the key is then not set.
            return KeyStroke.getKeyStroke(text);
        } else if (Action.MNEMONIC_KEY.equals(key)) {
            // Only the first character counts: "Exit" gives the key code for 'E'.
            return text.isEmpty() ? null : KeyEvent.getExtendedKeyCodeForChar(text.charAt(0));
        }
        return text;
    }
}
