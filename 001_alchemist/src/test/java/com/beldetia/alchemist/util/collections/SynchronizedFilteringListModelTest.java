/*
 * Tests a list model that shows only elements passing check and re-applies the filter when asked,
 * while removals still reach hidden elements.
 */
package com.beldetia.alchemist.util.collections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SynchronizedFilteringListModelTest {

    /**
     * A mutable field read by check, so the filter can change without a new model.
     */
    private String prefix = "a";

    private final SynchronizedFilteringListModel<String> model = new SynchronizedFilteringListModel<String>() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean check(final String element) {
            return element.startsWith(prefix);
        }
    };

    /** Only passing elements are shown, in the order added; removal also reaches hidden ones. */
    @Test
    public void showsOnlyElementsPassingTheFilter() {
        model.addElement("ab");
        model.addElement("ba");
        model.addElement("ac");
        assertEquals(2, model.getSize());
        assertEquals("ac", model.getElementAt(1));

        prefix = "b";
        // Changing prefix alone does nothing; filter re-applies check to all elements.
        model.filter();
        assertEquals(1, model.getSize());
        assertEquals("ba", model.getElementAt(0));

        // Index 0 of the full list is "ab", which is hidden now but still removed.
        model.removeUnfilteredElement(0);
        // Removing "ba" leaves only "ac", which stays hidden under the "b" prefix.
        model.removeElement("ba");
        assertEquals(0, model.getSize());
        assertEquals(1, model.getUnfilteredSize());
        assertEquals("ac", model.getUnfilteredElementAt(0));
    }
}
