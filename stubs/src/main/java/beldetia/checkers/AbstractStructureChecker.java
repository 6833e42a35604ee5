// Stand-in for the outside chemistry library (no registry serves it): the common part of the checkers.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * The common part of the checkers: descriptor, error code, string parameters and change events.
 */
public abstract class AbstractStructureChecker implements StructureChecker {

    private final StructureCheckerDescriptor descriptor = new StructureCheckerDescriptor();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String errorCode;

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        descriptor.support.addPropertyChangeListener(listener);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code.
     * @param errorCode the code
     */
    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the parameters in order.
     * @return an unmodifiable name to value map
     */
    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Sets a parameter and fires a change of it.
     * @param name the name
     * @param value the value
     */
    public void setParameter(final String name, final String value) {
        String old = parameters.put(name, value);
        descriptor.support.firePropertyChange(name, old, value);
    }

    @Override
    public StructureChecker cloneItem() {
        try {
            AbstractStructureChecker c = getClass().getDeclaredConstructor().newInstance();
            descriptor.copyTo(c.descriptor);
            c.parameters.putAll(parameters);
            c.errorCode = errorCode;
            return c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a result of this checker.
     * @param description what was found
     * @return the result
     */
    protected StructureCheckerResult result(final String description) {
        return new StructureCheckerResult(this, getErrorType(), description);
    }

    /**
     * Returns a result naming how many atoms of the molecule the test picks.
     * @param molecule the molecule
     * @param test picks an atom of the container
     * @param what what the picked atoms are, as in "Charged atoms"
     * @return the result, or null when the test picks no atom
     */
    protected StructureCheckerResult countAtoms(final Molecule molecule, final BiPredicate<IAtomContainer, IAtom> test,
            final String what) {
        IAtomContainer c = molecule.getAtomContainer();
        int n = 0;
        for (IAtom a : c.atoms()) {
            if (test.test(c, a)) {
                n++;
            }
        }
        return n == 0 ? null : result(what + " (" + n + ")");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + descriptor.getName() + (parameters.isEmpty() ? "" : ", " + parameters) + "]";
    }
}
