// Stand-in for the outside chemistry library (no registry serves it): writes check results as a summary, CSV or text.
package beldetia.checkers.logger;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Writes check results by its pattern: the summary patterns write "Label: value" lines when flushed, CSV_FULL one row
 * per problem, DEFAULT_MULTILINED a few readable lines per structure with problems. Text is in the platform charset.
 */
public class TemplateBasedLogger implements StructureCheckerLogger, Closeable, Flushable {

    private final CheckerLogPattern pattern;
    private final PrintWriter out;
    private final List<String> files = new ArrayList<>();
    private String fileName = "";
    private int index;
    private List<StructureCheckerResult> first = new ArrayList<>();
    private final Map<StructureCheckerResult, String> fixes = new IdentityHashMap<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private int structures;
    private int withProblems;
    private int fixed;
    private int problems;
    private int fixesApplied;
    private int remaining;
    private boolean pending;
    private boolean header;

    /**
     * Creates a logger.
     * @param pattern the output form
     * @param out the stream written to
     */
    public TemplateBasedLogger(final CheckerLogPattern pattern, final OutputStream out) {
        this.pattern = pattern;
        this.out = new PrintWriter(new OutputStreamWriter(out));
    }

    /**
     * Names the current input file; structures are numbered from 1 in each file.
     * @param fileName the file name
     */
    public void setFileName(final String fileName) {
        this.fileName = fileName == null ? "" : fileName;
        this.index = 0;
        if (!files.contains(this.fileName)) {
            files.add(this.fileName);
        }
        if (pattern == CheckerLogPattern.DEFAULT_MULTILINED) {
            out.println("File: " + this.fileName);
        }
    }

    @Override
    public void onFirstCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        first = new ArrayList<>(results);
        fixes.clear();
        index++;
        structures++;
        problems += results.size();
        withProblems += results.isEmpty() ? 0 : 1;
        for (StructureCheckerResult r : results) {
            counts.merge(name(r.getChecker()), 1, Integer::sum);
        }
        pending = true;
    }

    @Override
    public void onFix(final Molecule original, final Molecule fixedMolecule, final StructureCheckerResult result, final StructureFixer fixer, final boolean success) {
        if (success) {
            fixes.put(result, PropertyCheckerLogger.fixerName(fixer));
            fixesApplied++;
        }
    }

    @Override
    public void onLastCheck(final Molecule molecule, final List<StructureCheckerResult> results) {
        remaining += results.size();
        fixed += !first.isEmpty() && results.isEmpty() ? 1 : 0;
        String name = molecule == null || molecule.getName() == null ? "" : molecule.getName();
        if (pattern == CheckerLogPattern.CSV_FULL) {
            if (!header) {
                out.println("File,Index,Name,Checker,Problem,Fixer,Status");
                header = true;
            }
            for (StructureCheckerResult r : first) {
                out.println(csv(fileName) + "," + index + "," + csv(name) + "," + csv(name(r.getChecker())) + "," + csv(r.getDescription())
                        + "," + csv(fixes.getOrDefault(r, "")) + "," + (remains(r, results) ? "Remaining" : "Fixed"));
            }
        } else if (pattern == CheckerLogPattern.DEFAULT_MULTILINED && !(first.isEmpty() && results.isEmpty())) {
            out.println("Structure " + index + (name.isEmpty() ? "" : " (" + name + ")"));
            out.println("  Problems found: " + PropertyCheckerLogger.join(first));
            if (!fixes.isEmpty()) {
                out.println("  Fixes applied: " + String.join(", ", new LinkedHashSet<>(fixes.values())));
            }
            out.println("  Problems remaining: " + (results.isEmpty() ? "none" : PropertyCheckerLogger.join(results)));
        }
    }

    /**
     * Writes the summary of the summary patterns, then flushes the stream.
     */
    @Override
    public void flush() {
        if (pending && (pattern == CheckerLogPattern.FIX_MODE_PATTERN || pattern == CheckerLogPattern.CHECK_MODE_PATTERN)) {
            boolean fixMode = pattern == CheckerLogPattern.FIX_MODE_PATTERN;
            out.println("Input files: " + String.join(", ", files));
            out.println("Structures checked: " + structures);
            out.println("Structures with problems: " + withProblems);
            if (fixMode) {
                out.println("Structures fixed: " + fixed);
            }
            out.println("Problems found: " + problems);
            if (fixMode) {
                out.println("Fixes applied: " + fixesApplied);
                out.println("Problems remaining: " + remaining);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                out.println(e.getKey() + ": " + e.getValue());
            }
            pending = false;
        }
        out.flush();
    }

    /**
     * Flushes and closes the stream.
     */
    @Override
    public void close() {
        flush();
        out.close();
    }

    private static boolean remains(final StructureCheckerResult r, final List<StructureCheckerResult> results) {
        for (StructureCheckerResult f : results) {
            if (f.getChecker() == r.getChecker() || f.getDescription().equals(r.getDescription())) {
                return true;
            }
        }
        return false;
    }

    private static String name(final StructureChecker c) {
        if (c == null) {
            return "Unknown checker";
        }
        return c.getDescriptor().getCustomName() != null ? c.getDescriptor().getCustomName() : c.getDescriptor().getName();
    }

    private static String csv(final String s) {
        return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }
}
