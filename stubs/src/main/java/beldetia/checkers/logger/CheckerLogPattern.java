// Stand-in for the outside chemistry library (no registry serves it): the output forms of the template logger.
package beldetia.checkers.logger;

/**
 * The output forms of {@link TemplateBasedLogger}.
 */
public enum CheckerLogPattern {
    /** A summary of "Label: value" lines for a run that fixes. */
    FIX_MODE_PATTERN,
    /** A summary of "Label: value" lines for a run that only checks. */
    CHECK_MODE_PATTERN,
    /** One CSV row per problem. */
    CSV_FULL,
    /** Readable text, a few lines per structure with problems. */
    DEFAULT_MULTILINED
}
