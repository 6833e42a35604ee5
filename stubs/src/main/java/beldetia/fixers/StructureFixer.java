// Stand-in for the outside chemistry library (no registry serves it): a fixer of one kind of problem.
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * A fixer of one kind of problem. Its class name is its identity.
 */
public abstract class StructureFixer {

    private final Descriptor descriptor = new Descriptor();

    /**
     * Returns the descriptor.
     * @return the descriptor
     */
    public Descriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Fixes the problem in the molecule.
     * @param molecule the molecule, changed in place
     * @param result the problem found
     * @return true when the molecule was changed
     */
    public boolean fix(final Molecule molecule, final StructureCheckerResult result) {
        return fix(molecule.getAtomContainer());
    }

    /**
     * Fixes the problem in a structure.
     * @param container the structure, changed in place
     * @return true when the structure was changed
     */
    protected abstract boolean fix(IAtomContainer container);

    @Override
    public String toString() {
        return descriptor.getName();
    }

    /**
     * The name, description and the problem a fixer is registered for.
     */
    public static class Descriptor {

        private String name;
        private String description;
        private StructureCheckerErrorType errorType;
        private String errorCode;

        /**
         * Returns the name.
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the name.
         * @param name the name
         */
        public void setName(final String name) {
            this.name = name;
        }

        /**
         * Returns the description.
         * @return the description, or null
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the description.
         * @param description the description
         */
        public void setDescription(final String description) {
            this.description = description;
        }

        /**
         * Returns the error type the fixer is registered for.
         * @return the error type, or null
         */
        public StructureCheckerErrorType getErrorType() {
            return errorType;
        }

        /**
         * Sets the error type the fixer is registered for.
         * @param errorType the error type
         */
        public void setErrorType(final StructureCheckerErrorType errorType) {
            this.errorType = errorType;
        }

        /**
         * Returns the error code an external fixer is registered for.
         * @return the code, or null
         */
        public String getErrorCode() {
            return errorCode;
        }

        /**
         * Sets the error code an external fixer is registered for.
         * @param errorCode the code
         */
        public void setErrorCode(final String errorCode) {
            this.errorCode = errorCode;
        }
    }
}
