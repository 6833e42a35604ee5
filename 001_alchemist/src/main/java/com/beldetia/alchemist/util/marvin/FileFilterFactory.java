package com.beldetia.alchemist.util.marvin;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.MolFileFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File filter factory. Produces javax.swing.filechooser.FileFilter instances
 * from Marvin supported file format information.
 */
public final class FileFilterFactory {

    /**
     * FileFilter caching.
     */
    private static final Map<MFileFormat, FileFilter> FILE_FILTER_CACHE;

    private static final String ALL_STRUCTURE_FILES = "ALL_STRUCTURE_FILES";

    /*
     * Initializing the filter caching.
     */
    static {
        FILE_FILTER_CACHE = new HashMap<MFileFormat, FileFilter>();
        // The zero flag and mask arguments ask for every known format, so the cache is filled up
        // front for later lookups.
        MFileFormat[] formats = MFileFormatUtil.findFormats(null, 0, 0);
        for (int i = 0; i < formats.length; i++) {
            // FileNameExtensionFilter refuses an empty extension list, so formats without
            // extensions are skipped here.
            if (formats[i].getExtensionList() != null
                    && !formats[i].getExtensionList().isEmpty()) {
                try {
                    FileFilter f =
                            new FileNameExtensionFilter(
                                    formats[i].getDescription(), formats[i].getExtensionList()
                                    .toArray(new String[0]));
                    FILE_FILTER_CACHE.put(formats[i], f);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(FileFilterFactory.class.getName()).
                            log(Level.FINE, "Can not create filter for "
                                    + formats[i].getName(), ex);
                }
            }
        }
    }

    /**
     * Open file filters including "All Mol files".
     * @return open file filters including "All Mol files"
     */
    public static FileFilter[] createOpenFileFilters() {
        // The open variants pass flag 2 with mask 386, and the save variants pass flag 1 with mask
        // 385. These pairs choose which formats findFormats returns for each use.
        return createFileFilters(2L, 386L, true);
    }

    /**
     * Open file filters, with a combo for all selected extensions.
     * @param extensions extensions
     * @return open file filters
     */
    public static FileFilter[] createOpenFileFilters(String... extensions) {
        return createFileFilters(2L, 386L, true, extensions);
    }

    /**
     * Save file filters.
     * @return save file filters
     */
    public static FileFilter[] createSaveFileFilters() {
        return createFileFilters(1L, 385L, false);
    }

    /**
     * Save file filters, with a combo for all selected extensions.
     * @param extensions extensions
     * @return save file filters
     */
    public static FileFilter[] createSaveFileFilters(String... extensions) {
        return createFileFilters(1L, 385L, false, extensions);
    }

    /**
     * Creates file filters.
     * @param flag flag
     * @param mask mask
     * @param all indicates whether to include "All Mol File" option or not
     * @param extensions extensions to combo.
     * @return file filters
     */
    private static FileFilter[] createFileFilters(long flag, long mask,
                                          boolean all, String... extensions) {
        MFileFormat[] formats = MFileFormatUtil.findFormats(null, flag, mask);
        List<FileFilter> filters = new ArrayList<FileFilter>(formats.length);
        for (int i = 0; i < formats.length; i++) {
            // With no extensions given every format is wanted. Otherwise a format is wanted only
            // if one of its extensions matches a requested one, ignoring case.
            boolean wanted = extensions.length == 0;
            for (int j = 0; j < extensions.length && !wanted; j++) {
                List<String> formatExtensions = formats[i].getExtensionList();
                for (int k = 0; k < formatExtensions.size() && !wanted; k++) {
                    if (formatExtensions.get(k).equalsIgnoreCase(extensions[j])) {
                        wanted = true;
                    }
                }
            }
            // An unwanted format still gets a fresh filter written to the cache, which replaces
            // any cached filter. It is just not added to the result. A format without extensions
            // gets no filter, as in the cache.
            if (wanted && FILE_FILTER_CACHE.containsKey(formats[i])) {
                filters.add(FILE_FILTER_CACHE.get(formats[i]));
            } else if (!formats[i].getExtensionList().isEmpty()) {
                FileFilter newFilter = new FileNameExtensionFilter(
                        formats[i].getDescription(), formats[i].
                                getExtensionList().toArray(new String[0]));
                FILE_FILTER_CACHE.put(formats[i], newFilter);
                if (wanted) {
                    filters.add(newFilter);
                }
            }
        }
        // Sorting by description gives a stable, readable order. The combined entry is then put in
        // front afterwards, so it is not moved by the sort.
        Collections.sort(filters, (f1, f2) -> {
            return f1.getDescription().compareTo(f2.getDescription());
        });
        if (all){
            // The combined entry covers every structure file when no extensions are given, and
            // otherwise only the requested ones.
            FileFilter allFilter = extensions.length == 0
                    ? new MolFileFilter(ALL_STRUCTURE_FILES)
                    : new FileNameExtensionFilter("All Structure Files",
                    extensions);
            // The contains check depends on how these filters define equality, so a fresh combined
            // filter may still be added even when a similar one exists.
            if (!filters.contains(allFilter)) {
                filters.add(0, allFilter);
            }
        }
        return filters.toArray(new FileFilter[filters.size()]);
    }

    /**
     * Simple text file (*.txt) filter.
     * @return the filter
     */
    public static FileFilter createTextFileFilter() {
        return new FileNameExtensionFilter("Text file (*.txt)", "txt");
    }

    /**
     * Simple comma separated (*.csv) filter.
     * @return the filter
     */
    public static FileFilter createCSVFileFilter() {
        return new FileNameExtensionFilter("Comma separated values (*.csv)", "csv");
    }

    /**
     * Private constructor to prevent outer instantiation.
     */
    private FileFilterFactory() { }
}
