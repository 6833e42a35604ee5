// Stand-in for the outside chemistry library (no registry serves it): the structure editor's checker bar.
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * The checker bar of a sketch: runs the checkers of its runner's configuration on the sketch, after each edit and on
 * request, and lists the problems found.
 */
public class CheckerStatusbarComponent extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Map<Component, CheckerStatusbarComponent> INSTANCES = new WeakHashMap<>();
    private final SketchPanel panel;
    private final AdvancedCheckerRunner runner = new AdvancedCheckerRunner(null);
    private final JLabel label = new JLabel("No problems found");
    private SwingWorker<List<StructureCheckerResult>, Void> worker;

    /**
     * Creates the checker bar of a sketch.
     * @param panel the sketch
     */
    public CheckerStatusbarComponent(final SketchPanel panel) {
        super(new BorderLayout());
        this.panel = panel;
        setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        add(label, BorderLayout.CENTER);
        synchronized (INSTANCES) {
            INSTANCES.put(panel, this);
        }
        panel.addPropertyChangeListener("mol", e -> performCheck());
    }

    /**
     * Returns the checker bar of a sketch.
     * @param molPanel the sketch's editing area
     * @return the checker bar, or null when it has none
     */
    public static CheckerStatusbarComponent getInstance(final Component molPanel) {
        synchronized (INSTANCES) {
            return INSTANCES.get(molPanel);
        }
    }

    /**
     * Returns the runner whose configuration is checked.
     * @return the runner
     */
    public AdvancedCheckerRunner getRunner() {
        return runner;
    }

    /**
     * Checks the sketch in the background and lists the problems in the bar.
     */
    public void performCheck() {
        cancelCheck();
        final Molecule molecule = panel.getMol();
        worker = new SwingWorker<List<StructureCheckerResult>, Void>() {
            @Override
            protected List<StructureCheckerResult> doInBackground() {
                synchronized (runner) {
                    runner.setMolecule(molecule);
                    return runner.checkAndWait();
                }
            }

            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                try {
                    List<StructureCheckerResult> results = get();
                    StringBuilder b = new StringBuilder();
                    for (StructureCheckerResult r : results) {
                        b.append(b.length() == 0 ? "" : ", ").append(r.getDescription());
                    }
                    label.setForeground(results.isEmpty() ? Color.BLACK : Color.RED);
                    label.setText(results.isEmpty() ? "No problems found" : "Problems: " + b);
                } catch (InterruptedException | ExecutionException e) {
                    Logger.getLogger(CheckerStatusbarComponent.class.getName()).log(Level.WARNING, "Check failed", e);
                }
            }
        };
        worker.execute();
    }

    /**
     * Stops a running check.
     */
    public void cancelCheck() {
        runner.cancel();
        if (worker != null) {
            worker.cancel(false);
        }
    }
}
