// Stand-in for the outside chemistry library (no registry serves it): the name, texts and fix settings of a checker.
package beldetia.checkers;

import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * The name, texts and fix settings of a checker. Setters fire property changes to the checker's listeners.
 */
public class StructureCheckerDescriptor {

    final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private String name;
    private String customName;
    private String description = "";
    private String helpText;
    private FixMode fixMode = FixMode.FIX;
    private String fixerClassName;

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
     * Returns the name given by the user.
     * @return the custom name, or null
     */
    public String getCustomName() {
        return customName;
    }

    /**
     * Sets the name given by the user.
     * @param customName the custom name
     */
    public void setCustomName(final String customName) {
        String old = this.customName;
        this.customName = customName;
        support.firePropertyChange("customName", old, customName);
    }

    /**
     * Returns the icon.
     * @return null, checkers have no icon
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Returns the help text.
     * @return the help text, or null
     */
    public String getHelpText() {
        return helpText;
    }

    /**
     * Sets the help text.
     * @param helpText the help text
     */
    public void setHelpText(final String helpText) {
        this.helpText = helpText;
    }

    /**
     * Returns the description.
     * @return the description, never null
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     * @param description the description; null is stored as empty
     */
    public void setDescription(final String description) {
        this.description = description == null ? "" : description;
    }

    /**
     * Returns the fix mode.
     * @return the fix mode
     */
    public FixMode getFixMode() {
        return fixMode;
    }

    /**
     * Sets the fix mode.
     * @param fixMode the fix mode
     */
    public void setFixMode(final FixMode fixMode) {
        FixMode old = this.fixMode;
        this.fixMode = fixMode;
        support.firePropertyChange("fixMode", old, fixMode);
    }

    /**
     * Returns the class name of the chosen fixer.
     * @return the class name, or null
     */
    public String getFixerClassName() {
        return fixerClassName;
    }

    /**
     * Sets the class name of the chosen fixer.
     * @param fixerClassName the class name
     */
    public void setFixerClassName(final String fixerClassName) {
        String old = this.fixerClassName;
        this.fixerClassName = fixerClassName;
        support.firePropertyChange("fixerClassName", old, fixerClassName);
    }

    void copyTo(final StructureCheckerDescriptor d) {
        d.name = name;
        d.customName = customName;
        d.description = description;
        d.helpText = helpText;
        d.fixMode = fixMode;
        d.fixerClassName = fixerClassName;
    }
}
