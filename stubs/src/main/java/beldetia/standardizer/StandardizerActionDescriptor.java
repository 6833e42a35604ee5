// Stand-in for the outside chemistry library (no registry serves it): the texts describing a standardizer action.
package beldetia.standardizer;

import beldetia.license.LicenseManager;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The name, XML tokens, tags and texts of a standardizer action.
 */
public class StandardizerActionDescriptor {

    private static final Icon BLANK_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private final String name;
    private final String[] xmlTokens;
    private final String[] tags;
    private final String description;
    private final String helpText;

    /**
     * Creates a descriptor.
     * @param name the display name
     * @param xmlTokens the names of the action in configuration files, the first one is written
     * @param tags the tags
     * @param description the short description
     * @param helpText the help text
     */
    public StandardizerActionDescriptor(final String name, final String[] xmlTokens, final String[] tags,
            final String description, final String helpText) {
        this.name = name;
        this.xmlTokens = xmlTokens;
        this.tags = tags;
        this.description = description;
        this.helpText = helpText;
    }

    /**
     * Returns the display name.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the names of the action in configuration files; the first one is written.
     * @return the tokens
     */
    public String[] getXMLTokens() {
        return xmlTokens.clone();
    }

    /**
     * Returns the icon of the action.
     * @return a blank icon
     */
    public Icon getIcon() {
        return BLANK_ICON;
    }

    /**
     * Returns the tags of the action.
     * @return the tags
     */
    public String[] getTags() {
        return tags.clone();
    }

    /**
     * Returns the help text.
     * @return the help text
     */
    public String getHelpText() {
        return helpText;
    }

    /**
     * Returns the short description.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns whether the action is licensed; asks the licence manager.
     * @return the licence manager's answer
     */
    public boolean isLicensed() {
        return LicenseManager.isLicensed("Standardizer");
    }
}
