// Stand-in for the outside chemistry library (no registry serves it): passes checker events on to several loggers.
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes every event on to its members, and flushes and closes those that can be.
 */
public class CheckerLoggerGroup implements StructureCheckerLogger, Closeable, Flushable {

    private final List<StructureCheckerLogger> loggers = new ArrayList<>();

    /**
     * Adds a member; null is skipped.
     * @param logger the logger
     */
    public void add(final StructureCheckerLogger logger) {
        if (logger != null) {
            loggers.add(logger);
        }
    }

    @Override
    public void onFirstCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        for (StructureCheckerLogger l : loggers) {
            l.onFirstCheck(molecule, results);
        }
    }

    @Override
    public void onFix(final Molecule original, final Molecule fixed, final StructureCheckerResult result, final StructureFixer fixer, final boolean success) {
        for (StructureCheckerLogger l : loggers) {
            l.onFix(original, fixed, result, fixer, success);
        }
    }

    @Override
    public void onLastCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        for (StructureCheckerLogger l : loggers) {
            l.onLastCheck(molecule, results);
        }
    }

    /**
     * Flushes the members that are flushable; the first failure is thrown after all were tried.
     * @throws IOException when a member fails
     */
    @Override
    public void flush() throws IOException {
        each(l -> {
            if (l instanceof Flushable) {
                ((Flushable) l).flush();
            }
        });
    }

    /**
     * Closes the members that are closeable; the first failure is thrown after all were tried.
     * @throws IOException when a member fails
     */
    @Override
    public void close() throws IOException {
        each(l -> {
            if (l instanceof Closeable) {
                ((Closeable) l).close();
            }
        });
    }

    /** One step on one member. */
    private interface Step {
        void on(StructureCheckerLogger logger) throws IOException;
    }

    private void each(final Step step) throws IOException {
        IOException first = null;
        for (StructureCheckerLogger l : loggers) {
            try {
                step.on(l);
            } catch (IOException e) {
                first = first == null ? e : first;
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
