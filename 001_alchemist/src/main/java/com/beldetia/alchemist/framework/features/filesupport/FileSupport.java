package com.beldetia.alchemist.framework.features.filesupport;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.AbstractFeature;
import com.beldetia.alchemist.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Keeps the application's file choosers by key and shows their dialogs over the application
 * frame. A key without a chooser gets a plain one on first use.
 */
public class FileSupport extends AbstractFeature {

    /**
     * A chooser stays with its key for the life of the feature, so its current directory and
     * filter carry over from one dialog to the next.
     */
    private final Map<String, JFileChooser> fileChoosers = new HashMap<>();

    public FileSupport(final Application application) {
        super(application);
    }

    /**
     * Sets the file chooser of the key, replacing the one before.
     *
     * @param key the key.
     * @param chooser the file chooser.
     */
    public void setFileChooser(final String key, final JFileChooser chooser) {
        fileChoosers.put(key, chooser);
    }

    /**
     * Returns the file chooser of the key, creating a plain one if there is none.
     *
     * @param key the key.
     * @return the file chooser.
     */
    public JFileChooser getFileChooser(final String key) {
        // Once created, the plain chooser stays with its key until setFileChooser replaces it.
        return fileChoosers.computeIfAbsent(key, k -> new JFileChooser());
    }

    /**
     * Shows the open dialog of the key's chooser.
     *
     * @param key the key.
     * @return the chosen file, or {@code null} if cancelled.
     */
    public File showOpenDialog(final String key) {
        final JFileChooser chooser = getFileChooser(key);
        // Only APPROVE_OPTION returns a file; cancel and error both give null.
        return chooser.showOpenDialog(application.getApplicationFrame()) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Shows the save dialog of the key's chooser.
     *
     * @param key the key.
     * @return the chosen file, given the extension of the chosen filter when its name has none, or
     *         {@code null} if cancelled.
     */
    public File showSaveDialog(final String key) {
        final JFileChooser chooser = getFileChooser(key);
        if (chooser.showSaveDialog(application.getApplicationFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final File file = chooser.getSelectedFile();
        // Any dot in the name counts as an extension, so names like "data.v2" or ".profile" are
        // returned unchanged. Only names without a dot go through FileUtils.appendExtension with
        // the current filter.
        return file.getName().indexOf('.') < 0 ? FileUtils.appendExtension(file, chooser.getFileFilter()) : file;
    }

    /**
     * Builds a file chooser.
     */
    public static class FileChooserBuilder {

        private final List<FileFilter> filters = new ArrayList<>();
        private String defaultExtension = null;
        private Integer dialogType = null;
        private String dialogTitle = null;

        /**
         * Adds choosable file filters.
         *
         * @param fileFilters the filters.
         * @return this builder.
         */
        public FileChooserBuilder addFileFilters(final FileFilter... fileFilters) {
            filters.addAll(Arrays.asList(fileFilters));
            return this;
        }

        /**
         * Preselects the added extension filter that accepts the given extension.
         *
         * @param extension the extension, e.g. "mrv".
         * @return this builder.
         */
        public FileChooserBuilder setDefaultFileFilter(final String extension) {
            defaultExtension = extension;
            return this;
        }

        /**
         * Sets the dialog type, e.g. {@link JFileChooser#SAVE_DIALOG}.
         *
         * @param type the dialog type.
         * @return this builder.
         */
        public FileChooserBuilder setDialogType(final int type) {
            dialogType = type;
            return this;
        }

        /**
         * Sets the dialog title.
         *
         * @param title the title.
         * @return this builder.
         */
        public FileChooserBuilder setDialogTitle(final String title) {
            dialogTitle = title;
            return this;
        }

        /**
         * Returns a new file chooser with the settings given.
         *
         * @return the file chooser.
         */
        public JFileChooser build() {
            final JFileChooser chooser = new JFileChooser();
            // Added filters join the chooser's built-in accept-all filter, in the order given.
            for (final FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            // The first extension filter listing the extension wins. The match is exact, so "MRV"
            // does not match "mrv". Without a match, the chooser's current filter stays.
            for (final FileFilter filter : filters) {
                if (filter instanceof FileNameExtensionFilter && defaultExtension != null
                        && Arrays.asList(((FileNameExtensionFilter) filter).getExtensions()).contains(defaultExtension)) {
                    chooser.setFileFilter(filter);
                    break;
                }
            }
            // showOpenDialog and showSaveDialog set their own dialog type, so this setting does
            // not change what FileSupport's dialogs do.
            if (dialogType != null) {
                chooser.setDialogType(dialogType);
            }
            if (dialogTitle != null) {
                chooser.setDialogTitle(dialogTitle);
            }
            return chooser;
        }
    }
}
