/*
 * Checks that FileUtils.extractZipFile joins all entries of a zip into one file, in entry order.
 */
package com.beldetia.alchemist.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FileUtilsTest {

    /** A zipped input of two files is read as both files, one after the other. */
    @Test
    public void extractZipFileKeepsEveryEntry() throws Exception {
        final File zip = File.createTempFile("two", ".zip");
        zip.deleteOnExit();
        // Closing the stream finishes the zip before it is read; without that the archive is
        // incomplete.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.smi"));
            out.write("CCO\n".getBytes(StandardCharsets.US_ASCII));
            out.putNextEntry(new ZipEntry("b.smi"));
            out.write("c1ccccc1\n".getBytes(StandardCharsets.US_ASCII));
        }
        final File extracted = FileUtils.extractZipFile(zip);
        // Both entries appear, "a.smi" first, with nothing added between them.
        assertEquals("CCO\nc1ccccc1\n", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.US_ASCII));
    }
}
