// Stand-in for the outside chemistry library (no registry serves it): picks the editor of a checker.
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.AbstractStructureChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.BasicCheckerEditor;

/**
 * Picks the editor of a checker.
 */
public final class CheckerEditorInstanceProvider {

    private CheckerEditorInstanceProvider() {
    }

    /**
     * Returns an editor for a checker that has parameters.
     * @param checker the checker
     * @return a new editor, or null when the checker has no parameters
     */
    public static CheckerEditor getEditor(final StructureChecker checker) {
        return checker instanceof AbstractStructureChecker && !((AbstractStructureChecker) checker).getParameters().isEmpty() ? new BasicCheckerEditor() : null;
    }
}
