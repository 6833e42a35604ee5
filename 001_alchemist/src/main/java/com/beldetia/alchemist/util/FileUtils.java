package com.beldetia.alchemist.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A helper class for file manipulation.
 * 
 */
public final class FileUtils {

    /**
     * Checks if a file is a zip file.
     * 
     * @param file the file to check
     * @return true if the file is a zip file. 
     */
    public static boolean isZipFile(final File file) {
        // The first four bytes are read big-endian, so 0x504B0304 matches the local file header
        // bytes 'P' 'K' 3 4. A file shorter than four bytes hits EOF and reports false.
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            //Look for zip magic number
            return raf.readInt() == 0x504B0304;
        } catch (IOException e) {
            //Probably it's not a zip file if we can not read the header.
            return false;
        }
    }

    /**
     * Checks if a file is a gzip file.
     * 
     * @param file the file to check
     * @return true if the file is a gzip file.
     */
    public static boolean isGZipFile(final File file) {
        // Files under two bytes cannot carry the gzip magic, so they are rejected without being
        // opened.
        if (file.length() < 2) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[2];
            // A single read may return fewer than two bytes. In that case the unread slots stay
            // zero and the check fails.
            raf.read(header);
            // The gzip magic is 0x1f 0x8b. The casts are needed because Java bytes are signed, and
            // 0x8b as an int would never equal a byte.
            return header[0] == (byte) 0x1f && header[1] == (byte) 0x8b;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Extracts the entries of a zip archive into a temporary file.
     * The destination file of the extraction is marked to delete on exit.
     * 
     * @param zipfile the zip file to extract
     * @return the extracted file
     */
    public static File extractZipFile(final File zipfile) {
        return extractZipFile(zipfile, true);
    }

    /**
     * Extracts the entries of a zip archive into a temporary file.
     * 
     * @param zipfile the zip file to extract
     * @param deleteOnExit true if the temp file should be deleted on exit
     * @return the extracted file
     */
    public static File extractZipFile(final File zipfile, final boolean deleteOnExit) {
        File file = null;
        ZipInputStream in = null;
        try {
            file = File.createTempFile("tmp", "ext");
            if (deleteOnExit) {
                file.deleteOnExit();
            }
            byte[] buffer = new byte[1024];

            in = new ZipInputStream(new FileInputStream(zipfile));
            // Every entry is appended to the same temp file, so the returned file holds the
            // contents of all file entries in archive order.
            ZipEntry entry = in.getNextEntry();
            while (entry != null) {
                String fileName = entry.getName();
                File newFile = new File(fileName);
                String parent = newFile.getParent();
                // A top-level directory entry holds no data and is passed over. The archive's own
                // entry tells that it is a directory, not a file of that name in the working
                // directory.
                if (parent == null && entry.isDirectory()) {
                    in.closeEntry();
                    entry = in.getNextEntry();
                    continue;
                }

                FileOutputStream out = null;
                try {
                    // Opening in append mode keeps the entries written before.
                    out = new FileOutputStream(file, true);

                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this
                    // copies exactly one entry.
                    while ((len = in.read(buffer, 0, buffer.length)) > -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    Logger.getLogger(FileUtils.class.getName()).log(Level.WARNING,
                            "Zip extraction failure", e);
                } finally {
                    StreamHelper.closeStream(out);
                }
                in.closeEntry();
                entry = in.getNextEntry();
            }
        } catch (IOException e) {
            // When extraction fails, the temp file, possibly empty or partial, is still returned.
            // It is null only when the temp file could not be created.
            Logger.getLogger(FileUtils.class.getName()).log(Level.WARNING,
                    "Zip extraction failure", e);
        } finally {
            StreamHelper.closeStream(in);
        }
        return file;
    }

    /**
     * Extracts a gzip file.
     * The destination file of the extraction is marked to delete on exit.
     * 
     * @param gzipfile the file to extract
     * @return the extracted file
     */
    public static File extractGZipFile(final File gzipfile) {
        return extractGZipFile(gzipfile, true);
    }

    /**
     * Extracts a gzip file.
     * 
     * @param gzipfile the file to extract
     * @param deleteOnExit true if the temp file should be deleted on exit
     * @return the extracted file
     */
    public static File extractGZipFile(final File gzipfile, final boolean deleteOnExit) {
        File file = null;
        GZIPInputStream in = null;
        FileInputStream fileIn = null;
        try {
            // The temp file is created before the input is opened, so a missing or invalid gzip
            // file still yields an empty temp file rather than null.
            file = File.createTempFile("tmp", "ext");
            if (deleteOnExit) {
                file.deleteOnExit();
            }
            FileOutputStream out = null;
            fileIn = new FileInputStream(gzipfile);
            in = new GZIPInputStream(fileIn);
            byte[] buffer = new byte[1024];
            try {
                out = new FileOutputStream(file);

                int len;
                // The loop stops on 0 as well as -1. A zero-byte read with a non-empty buffer only
                // happens at end of stream here.
                while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Logger.getLogger(FileUtils.class.getName()).log(Level.WARNING,
                        "GZip extraction failure", e);
            } finally {
                StreamHelper.closeStream(out);
            }
        } catch (IOException e) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.WARNING,
                    "GZip extraction failure", e);
        } finally {
            StreamHelper.closeStream(in);
            StreamHelper.closeStream(fileIn);
        }
        return file;
    }

    /**
     * Gets the location URL for a class.
     * The location URL points to the location where the parent JAR/folder of
     * the class resides.
     *
     * @param clazz the class to search
     * @return the location URL for the class or null if it cannot be determined
     */
    public static URL getLocationURLFor(final Class<?> clazz) {
        try {
            // getProtectionDomain may throw SecurityException under a security manager. That is
            // mapped to null below.
            final ProtectionDomain protectionDomain = clazz.getProtectionDomain();
            final CodeSource codeSource = protectionDomain.getCodeSource();
            // Bootstrap classes, and some synthetic ones, have no code source.
            if (codeSource == null) {
                return null;
            } else {
                return codeSource.getLocation();
            }
        } catch (final SecurityException se) {
            return null;
        }
    }

    /**
     * Gets the folder where the JAR/class of a class resides in.
     *
     * @param clazz the class to search
     * @return the parent folder for the class or null if it cannot be determined
     */
    public static String getFolderFor(final Class<?> clazz) {
        final URL location = getLocationURLFor(clazz);
        if (location != null) {
            // The URL path is percent-encoded, for example a space becomes %20. It is decoded so
            // the File matches the real path on disk. getParent gives the folder of the JAR, or
            // the parent of a class directory.
            final File file = new File(URLDecoder.decode(location.getPath(), StandardCharsets.UTF_8));
            String path = file.getParent();
            // Any trailing separator is stripped, so callers can append "/name" safely.
            if (path != null && (path.endsWith("/") || path.endsWith("\\"))) {
                path = path.substring(0, path.length() - 1);
            }
            return path;
        } else {
            return null;
        }
    }

    /**
     * Appends the appropriate extension to a file.
     * 
     * @param file the file to append an extension to
     * @param type the file type of the file
     * @return a file with the appropriate extension
     */
    public static File appendExtension(final File file, final FileFilter type) {
        boolean extValid = false;
        if (type instanceof FileNameExtensionFilter) {
            final String[] extensions = ((FileNameExtensionFilter) type).getExtensions();
            for (int i = 0; i < extensions.length && !extValid; i++) {
                // The match is a plain suffix test. It is case-sensitive and does not require a
                // dot, so "foosdf" counts as having "sdf".
                if (file.getAbsolutePath().endsWith(extensions[i])) {
                    extValid = true;
                }
            }
            // Only FileNameExtensionFilter with at least one extension causes a change. The first
            // extension is the one appended. Other filters leave the file untouched.
            if (!extValid && extensions.length > 0) {
                return new File(file.getAbsolutePath() + "." + extensions[0]);
            }
        }
        return file;
    }

    private FileUtils() {
    }
}
