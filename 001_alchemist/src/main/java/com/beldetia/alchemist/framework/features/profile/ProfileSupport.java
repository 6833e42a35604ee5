/*
 * Keeps named profile objects in memory and mirrors them into the Persistence feature by
 * reflection. install makes sure Persistence exists, derives a key root ending in "Profiles" and
 * loads the stored profiles; uninstall saves them back. Saving walks each @Profile object's public
 * getters and writes one key per property under root/name, plus a class key. Loading reads that
 * class key, builds the object with its no-argument constructor and feeds the matching setters,
 * and nested @Profile values recurse into a sub-key. The storage methods need install to have run
 * first, since persistence and profileRootKey are null before it and after uninstall.
 */
package com.beldetia.alchemist.framework.features.profile;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.framework.features.persistence.Persistence;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * Feature for collecting and persisting profile objects.
 */
public class ProfileSupport extends AbstractFeature {

    /**
     * Profile objects by name, in no particular order. Entries added here reach storage only
     * through saveProfiles, while deleteProfile removes both the entry and its stored keys at
     * once.
     */
    private final Map<String, Object> profiles = new HashMap<String, Object>();
    /**
     * Set by install and cleared by uninstall. loadProfiles and saveProfiles throw
     * IllegalStateException while it is null, and deleteProfile and the default-name methods
     * dereference it without a check.
     */
    private Persistence persistence = null;
    /**
     * Key under which every profile is stored, derived from the Persistence root in install; each
     * profile lives at profileRootKey/name.
     */
    private String profileRootKey = null;

    public ProfileSupport(Application application) {
        super(application);
    }

    /**
     * Persistence is a hard dependency: it is added on demand, and if that fails the feature
     * refuses to install and leaves its fields null.
     */
    @Override
    public boolean install() {
        if (!application.hasFeature(Persistence.class)) {
            if (!application.addFeature(new Persistence(application))) {
                Logger.getLogger(ProfileSupport.class.getName()).log(
                        Level.SEVERE, "Could not install feature dependency '"
                        + Persistence.class.getSimpleName() + "'.");
                return false;
            }
        }
        persistence = application.getFeature(Persistence.class);
        // Joins the root with exactly one slash, so a root of "app" and a root of "app/" both give
        // "app/Profiles".
        StringBuilder rootKeyBuilder = new StringBuilder(persistence.getRootKey());
        if (!rootKeyBuilder.toString().endsWith("/")) {
            rootKeyBuilder.append('/');
        }
        rootKeyBuilder.append("Profiles");
        profileRootKey = rootKeyBuilder.toString();
        // Loading runs last because it needs both persistence and profileRootKey to be set.
        loadProfiles();
        return true;
    }

    @Override
    public boolean uninstall() {
        // Saving must come before the fields are cleared, as saveProfiles throws once persistence
        // is null. The in-memory map is kept.
        saveProfiles();
        profileRootKey = null;
        persistence = null;
        return true;
    }

    /**
     * Return the set of profile objects.
     *
     * @param <T> type of profile object.
     * @return set of profiles.
     */
    public <T> Set<T> getProfiles() {
        // Builds a new set from the map values, so changing the set does not change the held
        // profiles, and values equal by equals collapse into one element. The cast is unchecked,
        // so a wrong T only fails where the caller uses an element.
        Set<T> set = new HashSet<T>(profiles.size());
        for (String key : profiles.keySet()) {
            @SuppressWarnings("unchecked")
            final T profile = (T) profiles.get(key);
            set.add(profile);
        }
        return set;
    }

    /**
     * Add a profile to profile repository.
     *
     * @param name name of the profile.
     * @param profile profile object.
     */
    public void addProfile(String name, final Object profile) {
        // Replaces any profile of the same name, in memory only; nothing is written until
        // saveProfiles.
        profiles.put(name, profile);
    }

    /**
     * Delete a profile by name.
     *
     * @param name name of the profile.
     * @return true if the profile is successfully deleted, otherwise false.
     */
    public boolean deleteProfile(final String name) {
        // Only a name present in memory counts, even if its value is null. For an unknown name the
        // stored keys are left alone and false is returned.
        if (profiles.containsKey(name)) {
            profiles.remove(name);
            persistence.deleteKeys(profileRootKey + "/" + name);
            return true;
        }
        return false;
    }

    /**
     * Delete profile object.
     *
     * @param profile the profile to delete.
     * @return true if the profile is successfully deleted, otherwise false.
     */
    public boolean deleteProfile(final Object profile) {
        // Matches by identity, not equals, and deletes the first name found holding that very
        // object; a second name mapped to the same object stays.
        for (String name : profiles.keySet()) {
            if (profiles.get(name) == profile) {
                return deleteProfile(name);
            }
        }
        return false;
    }

    /**
     * Return a profile by it's name.
     *
     * @param <T> type of the profile object.
     * @param name name of the profile to be loaded.
     * @return the profile if exists.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProfile(final String name) {
        // Returns null for an unknown name; the cast is unchecked, as in getProfiles.
        return (T) profiles.get(name);
    }

    /**
     * Store profiles from the persistent storage to memory.
     */
    public void loadProfiles() {
        if (null == persistence) {
            throw new IllegalStateException("Persistence feature is not installed.");
        }
        // Storage is reloaded before its keys are read. The map is not cleared first, so profiles
        // added in memory but never saved survive a reload.
        persistence.load();
        for (String profileName : persistence.getSubkeys(profileRootKey)) {
            // A null result means the class key is missing, or the class cannot be found, lacks
            // @Profile or cannot be built. Its stored keys are then removed, so such data does not
            // outlive this load.
            final Object profile = loadProfile(profileName);
            if (null != profile) {
                profiles.put(profileName, profile);
            } else {
                // deleteProfile removes the keys only when the name is also in memory, for example
                // after an earlier load; otherwise the keys are deleted directly. Either way the
                // entry leaves storage, and an in-memory copy leaves the map too.
                if (!deleteProfile(profileName)) {
                    persistence.deleteKeys(profileRootKey + "/" + profileName);
                }
                Logger.getLogger(ProfileSupport.class.getName()).log(
                        Level.INFO, "Removing corrupted profile " + profileName);
            }
        }
    }

    /**
     * Store profiles from memory to persistent storage.
     */
    public void saveProfiles() {
        if (null == persistence) {
            throw new IllegalStateException("Persistence feature is not installed.");
        }
        // Profiles whose class lacks @Profile stay in memory but are not written. Null names or
        // values are skipped silently inside saveProfile.
        for (String key : profiles.keySet()) {
            try {
                saveProfile(key, profiles.get(key));
            } catch (IllegalArgumentException e) {
                // This is not a profile as it's not marked
            }
        }
        // Writes out, in one step, all puts and deletes made above.
        persistence.save();
    }

    /**
     * Returns a profile editor dialog.
     *
     * @param <T> type of annotated data.
     * @param editor the editor to be wrapped in a dialog.
     * @return dialog that wraps the profile editor.
     */
    public <T> JDialog getProfileEditorDialog(final ProfileEditor<T> editor) {
        // Only wraps the editor in a dialog; nothing here loads or saves profiles.
        return ProfileDialogFactory.getDialog(application, editor);
    }

    /**
     * Writes one profile under profileRootKey/profileName. The class name goes to the "class" key
     * so loadProfile can rebuild the object, and each property goes to a key named after its
     * getter without the get or is prefix. Only methods declared by the class itself are seen, not
     * inherited ones.
     */
    private void saveProfile(String profileName, Object profile) {
        if (null == profile || null == profileName) {
            return;
        }
        // saveProfiles relies on this exception to skip unmarked objects. When a nested call
        // throws it, the handler in the loop below catches and logs it instead.
        if (!profile.getClass().isAnnotationPresent(Profile.class)) {
            throw new IllegalArgumentException("Not marked as profile");
        }
        final StringBuilder keyPrefixBuilder = new StringBuilder(profileRootKey);
        keyPrefixBuilder.append('/');
        keyPrefixBuilder.append(profileName);
        persistence.put(keyPrefixBuilder + "/class", profile.getClass().getName());
        for (Method method : profile.getClass().getDeclaredMethods()) {
            if (method.getParameterTypes().length != 0) { // accepts 0 arguments
                continue;
            }
            if (!(method.getName().startsWith("get")
                    || method.getName().startsWith("is"))) { // must start with get or is
                continue;
            }
            if (method.getReturnType().equals(void.class)) { // must have a return type
                continue;
            }
            if (!Modifier.isPublic(method.getModifiers())) { // must be public
                continue;
            }
            if (method.isAnnotationPresent(ProfileTransient.class)) {
                continue;
            }
            final Class<?> returnType = method.getReturnType();
            StringBuilder keyBuilder = new StringBuilder(keyPrefixBuilder.toString());
            keyBuilder.append('/');
            // Example: getWidth and isEnabled on profile "main" under root "app/Profiles" give
            // "app/Profiles/main/Width" and "app/Profiles/main/Enabled". loadProfile strips "set"
            // from setWidth and setEnabled to reach the same keys.
            final String pureKey = method.getName().startsWith("get") ? method.getName().substring(3) : method.getName().substring(2);
            keyBuilder.append(pureKey);
            final String key = keyBuilder.toString();
            try {
                // invoke returns wrapper objects for primitive getters, so one cast to the wrapper
                // covers both forms; the cast also picks which put overload stores the value.
                if (Boolean.class.equals(returnType) || boolean.class.equals(returnType)) {
                    persistence.put(key, (Boolean) method.invoke(profile));
                } else if (boolean[].class.equals(returnType)) {
                    persistence.put(key, (boolean[]) method.invoke(profile));
                } else if (byte[].class.equals(returnType)) {
                    persistence.put(key, (byte[]) method.invoke(profile));
                } else if (Double.class.equals(returnType) || double.class.equals(returnType)) {
                    persistence.put(key, (Double) method.invoke(profile));
                } else if (double[].class.equals(returnType)) {
                    persistence.put(key, (double[]) method.invoke(profile));
                } else if (File.class.equals(returnType)) {
                    final File file = (File) method.invoke(profile);
                    // Files are stored as absolute paths, so a relative File("a") with working
                    // directory /work is saved as "/work/a". A null file is stored as null.
                    persistence.put(key, (file == null ? null : file.getAbsolutePath()));
                } else if (File[].class.equals(returnType)) {
                    final File[] files = (File[]) method.invoke(profile);
                    // A null array is stored as an empty array, while null elements inside a
                    // non-null array stay null.
                    String[] paths = files == null ? new String[0] : new String[files.length];
                    if (files != null) {
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = files[i] == null ? null : files[i].getAbsolutePath();
                        }
                    }
                    persistence.put(key, paths);
                } else if (Float.class.equals(returnType) || float.class.equals(returnType)) {
                    persistence.put(key, (Float) method.invoke(profile));
                } else if (float[].class.equals(returnType)) {
                    persistence.put(key, (float[]) method.invoke(profile));
                } else if (Integer.class.equals(returnType) || int.class.equals(returnType)) {
                    persistence.put(key, (Integer) method.invoke(profile));
                } else if (int[].class.equals(returnType)) {
                    persistence.put(key, (int[]) method.invoke(profile));
                } else if (Long.class.equals(returnType) || long.class.equals(returnType)) {
                    persistence.put(key, (Long) method.invoke(profile));
                } else if (long[].class.equals(returnType)) {
                    persistence.put(key, (long[]) method.invoke(profile));
                } else if (String.class.equals(returnType)) {
                    persistence.put(key, (String) method.invoke(profile));
                } else if (String[].class.equals(returnType)) {
                    persistence.put(key, (String[]) method.invoke(profile));
                } else if (returnType.isEnum()) {
                    @SuppressWarnings("rawtypes") final Enum constant = (Enum) method.invoke(profile);
                    // Enums are stored by constant name and turned back with Enum.valueOf in
                    // loadProfile, so renaming a constant makes old stored values fail to load.
                    persistence.put(key, constant == null ? null : constant.name());
                } else if (returnType.isAnnotationPresent(Profile.class)) {
                    final Object subProfile = method.invoke(profile);
                    if (null != subProfile) {
                        // A nested profile is saved as a profile of its own named parent/property,
                        // for example "main/Layout", so its class key and properties live under
                        // profileRootKey/main/Layout.
                        saveProfile(profileName + "/" + pureKey, subProfile);
                    } else {
                        // A null nested profile removes any earlier stored subtree, so a later
                        // load passes null to the setter instead of an old object.
                        persistence.deleteKeys(key);
                    }
                } else {
                    // Unsupported property types are skipped with a log entry; the rest of the
                    // profile is still saved.
                    Logger.getLogger(ProfileSupport.class.getName()).log(
                            Level.INFO, "Failed to save property, "
                            + "the persistent storage not supports "
                            + "the following type: '"
                            + returnType.getName() + "' in "
                            + method.getName() + "'.");
                }
            } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
                // A failing getter is logged and skipped, and the remaining properties are still
                // written.
                Logger.getLogger(ProfileSupport.class.getName()).log(
                        Level.SEVERE, "Failed to get profile data from "
                        + "function '" + method.getName() + "'.", e);
            }
        }
    }

    /**
     * Rebuilds the profile stored at profileRootKey/profileName, or returns null when the class
     * key is missing or the class is unknown, unmarked or cannot be instantiated. Properties are
     * set through the public one-argument void setters declared by the class, each reading the key
     * named after the setter without "set".
     */
    private Object loadProfile(String profileName) {
        final StringBuilder keyPrefixBuilder = new StringBuilder(profileRootKey);
        keyPrefixBuilder.append('/');
        keyPrefixBuilder.append(profileName);
        final String profileClassName = persistence.get(keyPrefixBuilder + "/class");
        if (null != profileClassName) {
            try {
                final Class<?> profileClass =
                        ProfileSupport.class.getClassLoader().loadClass(profileClassName);
                if (!profileClass.isAnnotationPresent(Profile.class)) {
                    Logger.getLogger(ProfileSupport.class.getName()).log(
                            Level.SEVERE,
                            "The class '" + profileClassName
                            + "' is not marked as Profile.");
                    return null;
                }
                // Needs an accessible no-argument constructor; without one the exception is caught
                // below and null is returned.
                final Object profile = profileClass.getDeclaredConstructor().newInstance();
                for (Method method : profileClass.getDeclaredMethods()) {
                    if (method.getParameterTypes().length != 1) { // accepts 1 argument
                        continue;
                    }
                    if (!method.getName().startsWith("set")) { // must start with set
                        continue;
                    }
                    if (!method.getReturnType().equals(void.class)) { // has no return type
                        continue;
                    }
                    if (!Modifier.isPublic(method.getModifiers())) { // must be public
                        continue;
                    }
                    if (method.isAnnotationPresent(ProfileTransient.class)) {
                        continue;
                    }
                    final StringBuilder keyBuilder = new StringBuilder(keyPrefixBuilder.toString());
                    keyBuilder.append('/');
                    final String pureKey = method.getName().substring(3);
                    keyBuilder.append(pureKey);
                    final String key = keyBuilder.toString();
                    Class<?> parameterType = method.getParameterTypes()[0];
                    // If a primitive setter receives null, invoke throws IllegalArgumentException.
                    // That and exceptions thrown inside the setter are logged, and the property
                    // keeps its constructor value. IllegalAccessException is not caught here, so
                    // it ends the whole load with null through the outer handler.
                    try {
                        if (Boolean.class.equals(parameterType) || boolean.class.equals(parameterType)) {
                            method.invoke(profile, persistence.getBoolean(key));
                        } else if (boolean[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getBooleanArray(key));
                        } else if (byte[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getByteArray(key));
                        } else if (Double.class.equals(parameterType) || double.class.equals(parameterType)) {
                            method.invoke(profile, persistence.getDouble(key));
                        } else if (double[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getDoubleArray(key));
                        } else if (File.class.equals(parameterType)) {
                            final String fileName = persistence.get(key);
                            method.invoke(profile, fileName == null ? null : new File(fileName));
                        } else if (File[].class.equals(parameterType)) {
                            final String[] paths = persistence.getStringArray(key);
                            final File[] files = new File[paths.length];
                            for (int i = 0; i < files.length; i++) {
                                files[i] = paths[i] == null ? null : new File(paths[i]);
                            }
                            // The array is passed as a single Object so that invoke does not
                            // spread its elements as separate arguments; the String[] case below
                            // does the same.
                            method.invoke(profile, (Object) files);
                        } else if (Float.class.equals(parameterType) || float.class.equals(parameterType)) {
                            method.invoke(profile, persistence.getFloat(key));
                        } else if (float[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getFloatArray(key));
                        } else if (Integer.class.equals(parameterType) || int.class.equals(parameterType)) {
                            method.invoke(profile, persistence.getInteger(key));
                        } else if (int[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getIntegerArray(key));
                        } else if (Long.class.equals(parameterType) || long.class.equals(parameterType)) {
                            method.invoke(profile, persistence.getLong(key));
                        } else if (long[].class.equals(parameterType)) {
                            method.invoke(profile, persistence.getLongArray(key));
                        } else if (String.class.equals(parameterType)) {
                            method.invoke(profile, persistence.get(key));
                        } else if (String[].class.equals(parameterType)) {
                            method.invoke(profile, (Object) persistence.getStringArray(key));
                        } else if (parameterType.isEnum()) {
                            final String name = persistence.get(key);
                            @SuppressWarnings({"unchecked", "rawtypes"})
                            final Enum constant = name == null ? null : Enum.valueOf((Class<Enum>) parameterType, name);
                            method.invoke(profile, constant);
                        } else if (parameterType.isAnnotationPresent(Profile.class)) {
                            // Recurses into the sub-key written by saveProfile. A null result, for
                            // example after that subtree was deleted, is passed to the setter as
                            // is.
                            method.invoke(profile, loadProfile(profileName + "/" + pureKey));
                        } else {
                            Logger.getLogger(ProfileSupport.class.getName()).log(
                                    Level.INFO, "Failed to load property, "
                                    + "the persistent storage not supports "
                                    + "the following type: '"
                                    + parameterType.getName() + "' in "
                                    + method.getName() + "'.");
                        }
                    } catch (IllegalArgumentException | InvocationTargetException e) {
                        Logger.getLogger(ProfileSupport.class.getName()).log(
                                Level.SEVERE, "Failed to set profile data via "
                                + "method '" + method.getName() + "'.", e);
                    }
                }
                // Properties that failed are left as the constructor set them; the object is
                // returned anyway.
                return profile;
            } catch (ClassNotFoundException e) {
                // Each failure handled here leads to null, which makes loadProfiles delete the
                // stored profile.
                Logger.getLogger(ProfileSupport.class.getName()).log(
                        Level.SEVERE,
                        "The class '" + profileClassName + "' is not found", e);
            } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
                Logger.getLogger(ProfileSupport.class.getName()).log(
                        Level.SEVERE, "Can not create instance of '"
                        + profileClassName + "'", e);
            }
        }
        return null;
    }

    /**
     * Retrieve default profile name.
     *
     * @return name of the default profile.
     */
    public String getDefaultProfileName() {
        // The "default" value sits beside the profile names; getSubkeys lists only keys that hold
        // further keys, so loadProfiles does not take it for a profile.
        return persistence.get(profileRootKey + "/" + "default");
    }

    /**
     * Set default profile name.
     *
     * @param name name of the default profile.
     */
    public void setDefaultProfileName(final String name) {
        // Nothing checks that a profile of this name exists. Persistence must be installed, since
        // it is used without a null check.
        persistence.put(profileRootKey + "/" + "default", name);
    }

}
