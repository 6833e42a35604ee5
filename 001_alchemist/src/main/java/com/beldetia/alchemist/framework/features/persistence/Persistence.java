package com.beldetia.alchemist.framework.features.persistence;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Key/value store of the application, kept with java.util.prefs so that it survives a restart.
 * Keys are "/"-separated paths: the part before the last "/" names a node, the rest the value.
 * Relative keys are under the root key (the user node named after the application class);
 * absolute keys, such as {@code getRootKey() + "/Profiles/a"}, are taken as they are. Arrays are
 * stored as one string; values longer than {@link Preferences#MAX_VALUE_LENGTH} are split over the
 * keys {@code name}, {@code name#1}, {@code name#2}, ...
 */
public class Persistence extends AbstractFeature {

    private final Preferences root;

    public Persistence(final Application application) {
        super(application);
        // The node path comes from the application's class name: class a.b.C uses "/a/b/C" under
        // the user root. Renaming or moving that class leaves earlier values behind.
        root = Preferences.userRoot().node(application.getClass().getName().replace('.', '/'));
    }

    /**
     * Saves the values, and stays usable, so features uninstalled later can still save theirs.
     */
    @Override
    public boolean uninstall() {
        // Only flushes; nothing is closed, so later put calls still work.
        save();
        return true;
    }

    /**
     * Returns the absolute key under which the values of this application are kept.
     *
     * @return the root key, e.g. "/com/beldetia/alchemist/standardizer/StandardizerWizard".
     */
    public String getRootKey() {
        return root.absolutePath();
    }

    /**
     * Reloads the values from the persistent storage.
     */
    public void load() {
        try {
            // sync throws IllegalStateException if the node has been removed; both failures are
            // logged and ignored.
            root.sync();
        } catch (final BackingStoreException | IllegalStateException e) {
            Logger.getLogger(Persistence.class.getName()).log(Level.WARNING, "Failed to load preferences.", e);
        }
    }

    /**
     * Writes the values to the persistent storage.
     */
    public void save() {
        try {
            root.flush();
        } catch (final BackingStoreException | IllegalStateException e) {
            Logger.getLogger(Persistence.class.getName()).log(Level.WARNING, "Failed to save preferences.", e);
        }
    }

    /**
     * Returns the node holding the value of the key, or {@code null} if it does not exist and
     * is not to be created.
     */
    private Preferences node(final String key, final boolean create) {
        final int slash = key.lastIndexOf('/');
        // Examples: "a" gives "" (the root node itself), "Profiles/a" gives "Profiles", "/x" gives
        // "/" (the user root), and "/com/b/c" gives the absolute "/com/b".
        final String path = slash < 0 ? "" : slash == 0 ? "/" : key.substring(0, slash);
        try {
            // With create false, a missing node gives null, so reads and removals do not leave
            // empty nodes behind.
            return create || root.nodeExists(path) ? root.node(path) : null;
        } catch (final BackingStoreException e) {
            Logger.getLogger(Persistence.class.getName()).log(Level.WARNING, "Failed to read preferences.", e);
            return null;
        }
    }

    private static String name(final String key) {
        // With no "/", the whole key is the name.
        return key.substring(key.lastIndexOf('/') + 1);
    }

    /**
     * Returns the names of the children under the key that hold further keys; plain values are
     * not listed.
     *
     * @param key the parent key.
     * @return the child names, empty if the key has none.
     */
    public String[] getSubkeys(final String key) {
        try {
            // Only child nodes are listed. A value set with put is not a node unless a key
            // continues below it.
            return root.nodeExists(key) ? root.node(key).childrenNames() : new String[0];
        } catch (final BackingStoreException e) {
            Logger.getLogger(Persistence.class.getName()).log(Level.WARNING, "Failed to read preferences.", e);
            return new String[0];
        }
    }

    /**
     * Deletes the keys, each with its value and all keys under it.
     *
     * @param keys the keys to delete.
     */
    public void deleteKeys(final String... keys) {
        for (final String key : keys) {
            // A key names both a value and a node: "Profiles/a" clears value "a" in node
            // "Profiles" with its chunks, and removes node "Profiles/a" with everything under it.
            put(key, (String) null);
            try {
                // Checked first so that removing does not create the node.
                if (root.nodeExists(key)) {
                    root.node(key).removeNode();
                }
            } catch (final BackingStoreException e) {
                Logger.getLogger(Persistence.class.getName()).log(Level.WARNING, "Failed to delete preferences.", e);
            }
        }
    }

    /**
     * Returns the value of the key.
     *
     * @param key the key.
     * @return the value, or {@code null} if none is stored.
     */
    public String get(final String key) {
        final Preferences node = node(key, false);
        String value = node == null ? null : node.get(name(key), null);
        if (value != null) {
            final StringBuilder builder = new StringBuilder(value);
            // Chunks are appended in order, and reading stops at the first missing index.
            for (int i = 1; (value = node.get(name(key) + "#" + i, null)) != null; i++) {
                builder.append(value);
            }
            value = builder.toString();
        }
        return value;
    }

    /**
     * Stores the value under the key; {@code null} removes it.
     *
     * @param key the key.
     * @param value the value.
     */
    public void put(final String key, final String value) {
        final Preferences node = node(key, value != null);
        if (node == null) {
            return;
        }
        final String name = name(key);
        // All old chunks are removed first, so a shorter new value does not pick up the tail of a
        // longer old one. This relies on chunks being numbered from #1 without gaps, as the loop
        // below writes them.
        node.remove(name);
        for (int i = 1; node.get(name + "#" + i, null) != null; i++) {
            node.remove(name + "#" + i);
        }
        if (value != null) {
            // MAX_VALUE_LENGTH is 8192 characters. A 20000-character value is stored as name (0 to
            // 8191), name#1 (8192 to 16383) and name#2 (16384 to 19999). Exactly 8192 characters
            // need no chunk.
            final int max = Preferences.MAX_VALUE_LENGTH;
            node.put(name, value.substring(0, Math.min(max, value.length())));
            for (int i = 1; i * max < value.length(); i++) {
                node.put(name + "#" + i, value.substring(i * max, Math.min((i + 1) * max, value.length())));
            }
        }
    }

    /**
     * Stores the value under the key as a string: arrays element by element, byte arrays in
     * Base64, other values by toString(); {@code null} removes it.
     *
     * @param key the key.
     * @param value the value.
     */
    public void put(final String key, final Object value) {
        // A null value cast to String selects the removing overload.
        if (value == null || value instanceof String) {
            put(key, (String) value);
        } else if (value instanceof byte[]) {
            // Checked before the general array case so bytes are stored in Base64, not as a comma
            // list.
            put(key, Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value.getClass().isArray()) {
            // Other element types are joined by toString with commas: {1, 2, 3} gives "1,2,3", and
            // an empty array gives "".
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++) {
                final Object element = Array.get(value, i);
                builder.append(i == 0 ? "" : ",");
                // String elements are URL-encoded behind "=", so commas and empty strings survive;
                // a null element is a lone "%".
                builder.append(!(value instanceof String[]) ? element : element == null ? "%" : "=" + encode((String) element, true));
            }
            put(key, builder.toString());
        } else {
            put(key, value.toString());
        }
    }

    /**
     * URL encoding turns "," into "%2C" and " " into "+", so the only raw commas left are
     * separators. For example, {"a,b", "", null} gives "=a%2Cb,=,%". UTF-8 is always available, so
     * the exception is not expected.
     */
    private static String encode(final String s, final boolean encode) {
        try {
            return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object getArray(final String key, final Class<?> type, final Function<String, Object> parser) {
        final String value = get(key);
        if (value == null) {
            return null;
        }
        // An empty stored string means zero elements; split with -1 keeps trailing empty parts. A
        // String array {""} is stored as "=", so it stays distinct from an empty array.
        final String[] parts = value.isEmpty() ? new String[0] : value.split(",", -1);
        // A primitive type gives a primitive array; Array.set unboxes each parsed value.
        final Object array = Array.newInstance(type, parts.length);
        for (int i = 0; i < parts.length; i++) {
            // A part the parser cannot read throws to the caller, e.g. NumberFormatException.
            Array.set(array, i, parser.apply(parts[i]));
        }
        return array;
    }

    /**
     * Returns the value of the key as a Boolean, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public Boolean getBoolean(final String key) {
        final String value = get(key);
        // Anything but "true", ignoring case, reads as false.
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * Returns the value of the key as a boolean array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public boolean[] getBooleanArray(final String key) {
        return (boolean[]) getArray(key, boolean.class, Boolean::valueOf);
    }

    /**
     * Returns the value of the key as a byte array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public byte[] getByteArray(final String key) {
        final String value = get(key);
        // A stored value that is not Base64 throws IllegalArgumentException.
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    /**
     * Returns the value of the key as a Double, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public Double getDouble(final String key) {
        final String value = get(key);
        // A non-numeric stored value throws NumberFormatException, as in the other number getters.
        return value == null ? null : Double.valueOf(value);
    }

    /**
     * Returns the value of the key as a double array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public double[] getDoubleArray(final String key) {
        return (double[]) getArray(key, double.class, Double::valueOf);
    }

    /**
     * Returns the value of the key as a Float, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public Float getFloat(final String key) {
        final String value = get(key);
        return value == null ? null : Float.valueOf(value);
    }

    /**
     * Returns the value of the key as a float array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public float[] getFloatArray(final String key) {
        return (float[]) getArray(key, float.class, Float::valueOf);
    }

    /**
     * Returns the value of the key as an Integer, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public Integer getInteger(final String key) {
        final String value = get(key);
        return value == null ? null : Integer.valueOf(value);
    }

    /**
     * Returns the value of the key as an int array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public int[] getIntegerArray(final String key) {
        return (int[]) getArray(key, int.class, Integer::valueOf);
    }

    /**
     * Returns the value of the key as a Long, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public Long getLong(final String key) {
        final String value = get(key);
        return value == null ? null : Long.valueOf(value);
    }

    /**
     * Returns the value of the key as a long array, or {@code null} if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public long[] getLongArray(final String key) {
        return (long[]) getArray(key, long.class, Long::valueOf);
    }

    /**
     * Returns the value of the key as a String array, empty if none is stored.
     *
     * @param key the key.
     * @return the value.
     */
    public String[] getStringArray(final String key) {
        // Each part drops its leading "=" before decoding; a lone "%" becomes null.
        final String[] array = (String[]) getArray(key, String.class, s -> "%".equals(s) ? null : encode(s.substring(1), false));
        // Unlike the other getters, a missing key gives an empty array, not null.
        return array == null ? new String[0] : array;
    }
}
