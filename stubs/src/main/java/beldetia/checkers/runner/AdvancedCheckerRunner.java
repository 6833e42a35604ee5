// Stand-in for the outside chemistry library (no registry serves it): runs configured checkers and their fixers.
package beldetia.checkers.runner;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.checkers.result.ExternalStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.logger.StructureCheckerLogger;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the checkers of a configuration on a molecule and applies the fixers chosen for them, reporting to a logger.
 */
public class AdvancedCheckerRunner implements CheckerRunner {

    private final CheckerFixerRegistry registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
    private List<StructureChecker> checkers = Collections.emptyList();
    private Molecule molecule;
    private StructureCheckerLogger logger;
    private boolean ignoreConfigurationErrors;
    private volatile boolean checking;
    private volatile boolean canceled;

    /**
     * Creates a runner.
     * @param reader the configuration, may be null for none
     */
    public AdvancedCheckerRunner(final ConfigurationReader reader) {
        setConfigurationReader(reader);
    }

    /**
     * Replaces the configuration.
     * @param reader the configuration, may be null for none
     */
    public void setConfigurationReader(final ConfigurationReader reader) {
        checkers = reader == null ? Collections.<StructureChecker>emptyList() : reader.getCheckerList();
    }

    /**
     * Sets whether invalid checkers are skipped; otherwise each reports itself as a problem.
     * @param ignore true to skip them
     */
    public void setIgnoreConfigurationErrors(final boolean ignore) {
        this.ignoreConfigurationErrors = ignore;
    }

    /**
     * Returns the logger.
     * @return the logger, or null
     */
    public StructureCheckerLogger getLogger() {
        return logger;
    }

    /**
     * Sets the logger.
     * @param logger the logger, null for none
     */
    public void setLogger(final StructureCheckerLogger logger) {
        this.logger = logger;
    }

    /**
     * Returns the molecule; fixing may replace it.
     * @return the molecule
     */
    protected Molecule getMolecule() {
        return molecule;
    }

    @Override
    public void setMolecule(final Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public boolean isChecking() {
        return checking;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    /**
     * Checks the molecule with every configured checker; the logger gets onFirstCheck and onLastCheck with the problems.
     * @return the problems found
     */
    public List<StructureCheckerResult> checkAndWait() {
        canceled = false;
        List<StructureCheckerResult> results = check();
        if (logger != null) {
            logger.onFirstCheck(molecule, results);
            logger.onLastCheck(molecule, results);
        }
        return results;
    }

    /**
     * Checks, fixes each problem whose checker's fix mode is FIX, and checks again; the logger gets onFirstCheck, onFix
     * for each fixer applied, and onLastCheck.
     * @return true when no problem remains
     */
    @Override
    public boolean fix() {
        canceled = false;
        List<StructureCheckerResult> results = check();
        if (logger != null) {
            logger.onFirstCheck(molecule, results);
        }
        for (StructureCheckerResult r : results) {
            if (!canceled && r.getChecker() != null && r.getChecker().getDescriptor().getFixMode() == FixMode.FIX) {
                fix(r.getChecker(), r);
            }
        }
        results = check();
        if (logger != null) {
            logger.onLastCheck(molecule, results);
        }
        return results.isEmpty();
    }

    /**
     * Applies the fixer of the checker's descriptor; when it is absent or fails and {@link #isFallBackToBasic()} allows,
     * the registry's first fixer for the problem.
     * @param checker the checker
     * @param result the problem
     * @return true when a fixer changed the molecule
     */
    protected boolean fix(final StructureChecker checker, final StructureCheckerResult result) {
        StructureFixer fixer = registry.create(checker.getDescriptor().getFixerClassName());
        boolean fixed = fixer != null && apply(fixer, result);
        if (!fixed && isFallBackToBasic()) {
            List<StructureFixer> list = result instanceof ExternalStructureCheckerResult
                    ? registry.getExternalFixer(((ExternalStructureCheckerResult) result).getErrorCode()) : registry.getFixer(result.getErrorType());
            if (list != null && !list.isEmpty() && (fixer == null || list.get(0).getClass() != fixer.getClass())) {
                fixed = apply(list.get(0), result);
            }
        }
        return fixed;
    }

    /**
     * Returns whether a problem falls back to the registry's fixer.
     * @return true
     */
    protected boolean isFallBackToBasic() {
        return true;
    }

    private boolean apply(final StructureFixer fixer, final StructureCheckerResult result) {
        Molecule before = molecule;
        Molecule after = molecule.clone();
        boolean fixed;
        try {
            fixed = fixer.fix(after, result);
        } catch (RuntimeException e) {
            Logger.getLogger(AdvancedCheckerRunner.class.getName()).log(Level.WARNING, "Fixer failed: " + fixer, e);
            fixed = false;
        }
        if (fixed) {
            molecule = after;
        }
        if (logger != null) {
            logger.onFix(before, molecule, result, fixer, fixed);
        }
        return fixed;
    }

    private List<StructureCheckerResult> check() {
        checking = true;
        List<StructureCheckerResult> results = new ArrayList<>();
        try {
            for (StructureChecker c : checkers) {
                if (canceled) {
                    break;
                }
                if ((c instanceof InvalidChecker && ignoreConfigurationErrors) || (!(c instanceof InvalidChecker) && !c.isValid())) {
                    continue;
                }
                try {
                    StructureCheckerResult r = c.check(molecule);
                    if (r != null) {
                        results.add(r);
                    }
                } catch (RuntimeException e) {
                    Logger.getLogger(AdvancedCheckerRunner.class.getName()).log(Level.WARNING, "Checker failed: " + c, e);
                }
            }
        } finally {
            checking = false;
        }
        return results;
    }
}
