// Stand-in for the outside chemistry library (no registry serves it): a configuration entry that could not be read.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.w3c.dom.Element;

/**
 * What the configuration reader makes of an entry it cannot read. Its description says why; the entry is kept so that it
 * is written back unchanged.
 */
public class InvalidChecker extends AbstractStructureChecker {

    private final Element source;

    /**
     * Creates an invalid checker.
     * @param source the entry that could not be read, may be null
     * @param reason why it could not be read
     */
    public InvalidChecker(final Element source, final String reason) {
        this.source = source;
        String name = source == null ? "" : source.getAttribute("name");
        getDescriptor().setName(name.isEmpty() ? "Invalid checker" : name);
        getDescriptor().setDescription(reason);
        getDescriptor().setFixMode(FixMode.DO_NOT_FIX);
    }

    /**
     * Returns the entry that could not be read.
     * @return the entry, or null
     */
    public Element getSource() {
        return source;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return null;
    }

    @Override
    public StructureCheckerResult check(final Molecule molecule) {
        return new StructureCheckerResult(this, null, "Invalid checker: " + getDescriptor().getDescription());
    }

    @Override
    public StructureChecker cloneItem() {
        return new InvalidChecker(source, getDescriptor().getDescription());
    }
}
