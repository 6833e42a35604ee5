/*
 * Round-trips a standardizer configuration through the ConfigurationHandler of the panel that
 * ConfigurationBuilderPanelFactory builds. One item is parsed from XML, and a second is a
 * transform renamed through its editor. Both are written to a byte stream and read back, and the
 * test checks that their order, their names and the SMIRKS survive.
 */
package com.beldetia.alchemist.standardizer;

import static org.junit.Assert.assertEquals;

import beldetia.standardizer.advancedactions.TransformAction;

import com.beldetia.alchemist.configbuilder.ConfigurationHandler;
import com.beldetia.alchemist.configbuilder.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Writes and reads back a configuration through the handler of the standardizer panels.
 */
public class ConfigurationBuilderPanelFactoryTest {

    /**
     * Reaction SMIRKS of the transform, with atom maps 1 to 3 pairing reactant and product atoms;
     * after the round trip it is compared verbatim.
     */
    private static final String SMIRKS = "[N;X3:1](=[O:2])=[O:3]>>[N+:1](=[O:2])[O-:3]";

    /**
     * invokeAndWait rethrows a failure of the body wrapped in an exception, and the test method
     * declares it, so a failed assertion still fails the test.
     */
    @Test
    public void handlerReadsBackARenamedTransform() throws Exception {
        // The panel and the editor are Swing components: they are built on the event thread, as in the program.
        SwingUtilities.invokeAndWait(this::readBackRenamedTransform);
    }

    private void readBackRenamedTransform() {
        final ConfigurationHandler handler = ConfigurationBuilderPanelFactory.createStandardizerPanel().getConfigurationHandler();
        final StandardizerActionWrapper transform = new StandardizerActionWrapper(new TransformAction(null, SMIRKS));
        final StandardizerActionWrapperEditor editor = new StandardizerActionWrapperEditor();
        // getEditorComponent binds the editor to this wrapper; only then does setItemName rename
        // it, which the check on read.get(1) relies on.
        editor.getEditorComponent(transform);
        editor.setItemName("My Nitro");
        // The first item comes from parsing a minimal XML with one Action, taken by get(0);
        // Arrays.asList fixes the written order as Neutralize, then the transform.
        final List<Item> items = Arrays.asList(handler.readConfiguration(new ByteArrayInputStream(
                "<StandardizerConfiguration><Action name=\"Neutralize\"/></StandardizerConfiguration>".getBytes())).get(0),
                transform);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.writeConfiguration(items, out);
        final List<Item> read = handler.readConfiguration(new ByteArrayInputStream(out.toByteArray()));

        // The items come back in the written order, so index 0 is the parsed action and index 1
        // the renamed transform.
        assertEquals(2, read.size());
        assertEquals("Neutralize", read.get(0).getProperty("name"));
        assertEquals("My Nitro", read.get(1).getProperty("name"));
        assertEquals(SMIRKS, ((TransformAction) ((StandardizerActionWrapper) read.get(1)).getStandardizerAction()).getSmirks());
    }
}
