// Stand-in for the outside chemistry library (no registry serves it): writes a molecule's check results into its properties.
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the problems found, the fixes applied and the problems remaining (each joined by ", ") into three string
 * properties of the molecule given to {@link #onLastCheck}.
 */
public class PropertyCheckerLogger implements StructureCheckerLogger {

    private final String foundField;
    private final String fixesField;
    private final String remainingField;
    private String found = "";
    private final List<String> fixes = new ArrayList<>();

    /**
     * Creates a logger writing "Problems Found", "Fixes Applied" and "Problems Remaining".
     */
    public PropertyCheckerLogger() {
        this("Problems Found", "Fixes Applied", "Problems Remaining");
    }

    /**
     * Creates a logger writing the given properties.
     * @param originalResultsField the property of the problems found
     * @param appliedFixersField the property of the fixes applied
     * @param finalResultsField the property of the problems remaining
     */
    public PropertyCheckerLogger(final String originalResultsField, final String appliedFixersField, final String finalResultsField) {
        this.foundField = originalResultsField;
        this.fixesField = appliedFixersField;
        this.remainingField = finalResultsField;
    }

    @Override
    public void onFirstCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        found = join(results);
        fixes.clear();
    }

    @Override
    public void onFix(final Molecule original, final Molecule fixed, final StructureCheckerResult result, final StructureFixer fixer, final boolean success) {
        String name = fixerName(fixer);
        if (success && !fixes.contains(name)) {
            fixes.add(name);
        }
    }

    @Override
    public void onLastCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        molecule.setProperty(foundField, found);
        molecule.setProperty(fixesField, String.join(", ", fixes));
        molecule.setProperty(remainingField, join(results));
        found = "";
        fixes.clear();
    }

    /**
     * Returns the descriptions of results joined by ", ".
     * @param results the results, may be null
     * @return the text, empty for none
     */
    static String join(final List<StructureCheckerResult> results) {
        List<String> list = new ArrayList<>();
        if (results != null) {
            for (StructureCheckerResult r : results) {
                list.add(r.getDescription());
            }
        }
        return String.join(", ", list);
    }

    /**
     * Returns the name of a fixer, "Manual fix" for null.
     * @param fixer the fixer
     * @return the name
     */
    static String fixerName(final StructureFixer fixer) {
        return fixer == null ? "Manual fix" : fixer.getDescriptor().getName();
    }
}
