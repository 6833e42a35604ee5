/*
 * Round-trips values through Persistence and the user Preferences tree: values are stored under
 * keys below an application root key, saved, and then read by a fresh instance after load. Besides
 * plain values, the test covers arrays, text longer than one preferences value, absolute keys,
 * subkey listing and deletion. After each test the root node is removed so that no stored data
 * carries over to the next run.
 */
package com.beldetia.alchemist.framework.features.persistence;

import com.beldetia.alchemist.framework.application.Application;

import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PersistenceTest {

    /** Each call gives an application of the same class, so of the same test-only root key. */
    private static Application application() {
        return new Application() { };
    }

    @After
    public void deleteRootKey() throws Exception {
        // Removes the whole root node after each test so the next run starts with no stored data.
        Preferences.userRoot().node(new Persistence(application()).getRootKey()).removeNode();
    }

    @Test
    public void valuesAndSubkeysSurviveSaveAndFreshLoad() {
        final Persistence persistence = new Persistence(application());
        // Twice the preferences value limit plus 5 characters, so the text cannot fit in one
        // stored value.
        final char[] longText = new char[Preferences.MAX_VALUE_LENGTH * 2 + 5];
        Arrays.fill(longText, 'x');
        persistence.put("folder", "a,b");
        // Elements holding a comma, an empty string and null check that element bounds and null
        // survive storage.
        persistence.put("items/one/list", new String[]{"a,b", "", null});
        persistence.put("items/one/numbers", new int[]{1, -2});
        persistence.put("items/two/text", new String(longText));
        // A key that starts with the root key is accepted and is read back below by its relative
        // form "items/plain".
        persistence.put(persistence.getRootKey() + "/items/plain", Boolean.TRUE);
        persistence.save();

        // A new instance sees only what save wrote, not the first instance's memory.
        final Persistence loaded = new Persistence(application());
        loaded.load();
        assertEquals("a,b", loaded.get("folder"));
        assertArrayEquals(new String[]{"a,b", "", null}, loaded.getStringArray("items/one/list"));
        assertArrayEquals(new int[]{1, -2}, loaded.getIntegerArray("items/one/numbers"));
        assertEquals(new String(longText), loaded.get("items/two/text"));
        assertEquals(Boolean.TRUE, loaded.getBoolean("items/plain"));
        final String[] subkeys = loaded.getSubkeys("items");
        Arrays.sort(subkeys);
        assertArrayEquals(new String[]{"one", "two"}, subkeys);

        loaded.deleteKeys(loaded.getRootKey() + "/items/one");
        // Putting null removes the value, so get returns null.
        loaded.put("folder", (Object) null);
        assertArrayEquals(new String[]{"two"}, loaded.getSubkeys("items"));
        assertNull(loaded.get("items/one/list"));
        assertNull(loaded.get("folder"));
    }
}
