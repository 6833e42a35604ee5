// Stand-in for the outside chemistry library (no registry serves it): how a checker's problems are fixed.
package beldetia.checkers;

/**
 * How the problems of a checker are fixed.
 */
public enum FixMode {
    /** The user fixes the problem. */
    ASK,
    /** The chosen fixer fixes the problem. */
    FIX,
    /** The problem is not fixed. */
    DO_NOT_FIX
}
