// Stand-in for the outside chemistry library (no registry serves it): the kinds of problems checkers report.
package beldetia.checkers;

/**
 * The kinds of problems checkers report; fixers are registered for them.
 */
public enum StructureCheckerErrorType {
    VALENCE, EXPLICIT_H, ISOTOPE, MULTIFRAGMENT, CHARGE, EMPTY_STRUCTURE,
    /** A problem identified by an error code, as reported by substructure checkers. */
    EXTERNAL
}
