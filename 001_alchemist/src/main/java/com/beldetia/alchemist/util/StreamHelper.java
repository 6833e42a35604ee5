package com.beldetia.alchemist.util;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper class for IO streams.
 * 
 */
public final class StreamHelper {
    
    /**
     * Closes an input stream.
     * 
     * @param input the input stream
     * @return true if the stream was closed no exceptions
     */
    public static boolean closeStream(final InputStream input) {
        return close(input);
    }
    
    /**
     * Closes an output stream.
     * 
     * @param output the output stream
     * @return true if the stream was closed no exceptions
     */
    public static boolean closeStream(final OutputStream output) {
        return close(output);
    }
    
    
    /**
     * Returns false for null, and true only if close succeeded. A failed flush is logged but does
     * not stop the close or change the result.
     */
    public static boolean close(final Closeable stream) {
        if (stream == null) {
            return false;
        }
        // Flushable streams are flushed first, so a flush failure is logged separately from a
        // close failure.
        if (stream instanceof Flushable) {
            try {
                ((Flushable) stream).flush();
            } catch (IOException e) {
                Logger.getLogger(StreamHelper.class.getName()).log(Level.WARNING, "Failed to flush stream", e);
            }
        }
        try {
            stream.close();
            return true;
        } catch (IOException e) {
            Logger.getLogger(StreamHelper.class.getName()).log(Level.WARNING, "Failed to close stream", e);
        }
        return false;
    }

    private StreamHelper() {
    }
}
