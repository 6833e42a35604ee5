package com.beldetia.alchemist.standardizer;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;

import com.beldetia.alchemist.configbuilder.AbstractItem;
import com.beldetia.alchemist.configbuilder.EditableWith;

/**
 * Wrapper class for an arbitrary {@link beldetia.standardizer.StandardizerAction}.
 * It wraps an action and provides a united way the handle it's behaviour.
 * Implement {@link com.beldetia.alchemist.standardizer.StandardizerActionWrapperEditor}
 * and parametrize it with the class of the wrapped action if there is any editing
 * supported for the action.
 */
@EditableWith(editor = StandardizerActionWrapperEditor.class)
public class StandardizerActionWrapper extends AbstractItem {

	private StandardizerAction action = null;

	/**
	 * Creates a wrapper for the given action.
	 * @param action the action to be wrapped
	 */
	public StandardizerActionWrapper(StandardizerAction action) {
		this.action = action;
		// Takes the first XML token as the id, or null when the descriptor has none.
		final String id = action.getDescriptor().getXMLTokens().length > 0 ? action.getDescriptor()
                .getXMLTokens()[0] : null;
		setProperty("id", id);
		setProperty("name", action.getDescriptor().getName());
		setProperty("icon", action.getDescriptor().getIcon());
		setProperty("tags", action.getDescriptor().getTags());
		String description = action.getDescriptor().getHelpText();
		// Falls back to the short description when the help text is null or blank.
		if (description == null || description.trim().isEmpty())
			description = action.getDescriptor().getDescription();
		// Built before any TransformAction rename, so the bold heading always shows the descriptor
		// name.
		setProperty("description", "<html><b>" + getProperty("name") + "</b><br>" +
				description + "</html>");
		// Transform actions show their own ID as the name when one is set, and the user may rename
		// them.
		if (action instanceof TransformAction) {
			if (action.getID() != null)
				setProperty("name", action.getID());
			setProperty("renamable", true);
		}
		// Forwards every change of the wrapped action to this item's own listeners.
		action.addPropertyChangeListener(evt -> getPropertyChangeSupport().firePropertyChange(evt));
	}
	

	@Override
    public boolean isDefault() {
		return false;
	}

	@Override
    public boolean isValid() {
		return action.isValid();
	}

	@Override
    public boolean isEnabled() {
		// An item that is available but not licensed still shows as disabled.
		return action.isAvailable() && isLicensed();
	}

	@Override
    public boolean isEditable() {
		return true;
	}

    @Override
    public boolean isLicensed() {
    	return action.getDescriptor().isLicensed();
    }
    
	@Override
    public String toString() {
		final StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append(" [");
        builder.append(action);
        builder.append(']');
        return builder.toString();
    }

    /**
     * Retrieves the wrapped {@link beldetia.standardizer.StandardizerAction}.
     * @return the wrapped {@link beldetia.standardizer.StandardizerAction}.
     */
    public StandardizerAction getStandardizerAction() {
        return action;
    }

	@Override
    public StandardizerActionWrapper clone() throws CloneNotSupportedException {
        final StandardizerActionWrapper clone =
                (StandardizerActionWrapper) super.clone();
        // Each clone gets its own action copy and its own forwarding listener; without them, edits
        // to the clone would change the original and notify the original's listeners.
        clone.action = action.cloneItem();
        clone.action.addPropertyChangeListener(
                evt -> clone.getPropertyChangeSupport().firePropertyChange(evt));
        return clone;
    }
}
