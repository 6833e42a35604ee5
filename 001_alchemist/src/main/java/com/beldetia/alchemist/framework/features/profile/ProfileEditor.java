package com.beldetia.alchemist.framework.features.profile;

import java.awt.Component;

import javax.swing.ListCellRenderer;

/**
 * Creates and edits profiles of type T in the profile manager dialog.
 *
 * @param <T> type of the profiles.
 */
public interface ProfileEditor<T> {

    /**
     * Returns a new profile of the given name.
     *
     * @param name the profile name.
     * @return the new profile.
     */
    T createProfile(String name);

    /**
     * Returns the component that edits the profile in place.
     *
     * @param profile the profile.
     * @return the editor component.
     */
    Component getEditorComponent(T profile);

    /**
     * Returns whether the profile may be deleted.
     *
     * @param profile the profile.
     * @return {@code true} if it may be deleted.
     */
    boolean canDeleteProfile(T profile);

    /**
     * Returns whether the profile may be saved.
     *
     * @param profile the profile.
     * @return {@code true} if it may be saved.
     */
    boolean canSaveProfile(T profile);

    /**
     * Returns the renderer of the profile list.
     *
     * @return the renderer.
     */
    ListCellRenderer<Object> getCellRenderer();
}
