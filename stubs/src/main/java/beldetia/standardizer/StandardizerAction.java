// Stand-in for the outside chemistry library (no registry serves it): one standardization step on a molecule.
package beldetia.standardizer;

import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One standardization step. The runner calls {@link #standardize(Molecule)} on a copy of each input molecule.
 */
public abstract class StandardizerAction {

    private final StandardizerActionDescriptor descriptor;
    /** Fires the changes of the action's settings. */
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Creates an action.
     * @param descriptor the texts of the action
     */
    protected StandardizerAction(final StandardizerActionDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Returns the descriptor of the action.
     * @return the descriptor
     */
    public StandardizerActionDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns the user-given ID of the action.
     * @return the ID, null for an action without one
     */
    public String getID() {
        return null;
    }

    /**
     * Adds a listener to the changes of the action's settings.
     * @param listener the listener
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Returns whether the action can run.
     * @return true when the action is valid
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Returns whether the action is available.
     * @return true
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Returns an independent copy of the action.
     * @return the copy
     */
    public abstract StandardizerAction cloneItem();

    /**
     * Standardizes the molecule in place.
     * @param molecule the molecule to change
     * @return true when the molecule was changed
     * @throws Exception when the action fails
     */
    public abstract boolean standardize(Molecule molecule) throws Exception;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (getID() != null ? getID() : descriptor.getName()) + "]";
    }
}
