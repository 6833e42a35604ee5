// Stand-in for the outside chemistry library (no registry serves it): an editor of a checker's parameters.
package beldetia.marvin.sketch.swing.checker.editor;

import beldetia.checkers.StructureChecker;

import java.awt.Component;

/**
 * An editor of a checker's parameters.
 */
public interface CheckerEditor {

    /**
     * Returns the component that edits the checker.
     * @param checker the checker
     * @return the component
     */
    Component getEditorComponent(StructureChecker checker);
}
