/*
 * Wraps a StructureChecker as a configuration item. The constructor copies the checker's display
 * name, icon and an HTML description into item properties, and relays every property change from
 * the checker to the item's own listeners. Validity and enablement are read from the checker on
 * each call. getCompatibleFixers asks a registry shared by all wrappers, keyed by error code for
 * EXTERNAL errors and by error type otherwise. resetRegistry swaps that shared registry, which
 * changes later lookups for every wrapper.
 */
package com.beldetia.alchemist.structurechecker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.fixers.StructureFixer;

import com.beldetia.alchemist.configbuilder.AbstractItem;
import com.beldetia.alchemist.configbuilder.EditableWith;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

@EditableWith(editor = StructureCheckerWrapperEditor.class)
public class StructureCheckerWrapper extends AbstractItem {

    /**
     * Static, so one registry serves every wrapper; only resetRegistry replaces it.
     */
    protected static CheckerFixerRegistry registry = new CheckerFixerRegistry(new DefaultConfigurationReader());

    private StructureChecker checker;

    public StructureCheckerWrapper(StructureChecker checker) {
        this.checker = checker;
        // A non-null custom name wins over the descriptor's default name: a custom name "My check"
        // is shown as is, while a null custom name falls back to getName().
        setProperty("name", checker.getDescriptor().getCustomName() == null ? checker.getDescriptor().getName() : checker.getDescriptor().getCustomName());
        setProperty("icon", checker.getDescriptor().getIcon());
        String description = checker.getDescriptor().getHelpText();
        // Help text is preferred; null, empty or whitespace-only help text falls back to the plain
        // description.
        if (description == null || description.trim().isEmpty()) {
            description = checker.getDescriptor().getDescription();
        }
        // The description property is HTML: the chosen name in bold, a line break, then the help
        // or description text.
        setProperty("description", "<html><b>" + getProperty("name") + "</b><br>" + description + "</html>");
        // Matched by exact class name string, so only that class, not a subclass with another
        // name, is marked renamable.
        if ("beldetia.checkers.SubstructureChecker".equals(checker.getClass().getName())) {
            setProperty("renamable", true);
        }
        // Relays checker events through the item's change support, so anyone listening to the
        // wrapper also hears checker edits.
        checker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                getPropertyChangeSupport().firePropertyChange(evt);
            }
        });
    }

    public boolean isDefault() {
        return false;
    }

    public boolean isValid() {
        return checker.isValid();
    }

    @Override
    public boolean isEnabled() {
        // Enablement is not stored here; it follows the checker's availability at the moment of
        // the call.
        return checker.isAvailable();
    }

    public boolean isEditable() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append(" [");
        builder.append(checker);
        builder.append(']');
        return builder.toString();
    }

    public StructureChecker getStructureChecker() {
        return checker;
    }

    @Override
    public StructureCheckerWrapper clone() throws CloneNotSupportedException {
        final StructureCheckerWrapper clone = (StructureCheckerWrapper) super.clone();
        // The copy gets the result of checker.cloneItem(), plus a listener bound to clone rather
        // than this, so events from the copy's checker reach the copy's listeners.
        clone.checker = checker.cloneItem();
        clone.checker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                clone.getPropertyChangeSupport().firePropertyChange(evt);
            }
        });

        return clone;
    }

    List<StructureFixer> getCompatibleFixers() {
        List<StructureFixer> compatibles;
        // EXTERNAL errors are looked up by the checker's error code; every other error type is
        // looked up by the type itself.
        if (checker.getErrorType() == StructureCheckerErrorType.EXTERNAL) {
            compatibles = registry.getExternalFixer(checker.getErrorCode());
        } else {
            compatibles = registry.getFixer(checker.getErrorType());
        }

        // A null lookup becomes an immutable empty list, so callers can iterate but must copy
        // before sorting.
        if (compatibles == null) {
            compatibles = Collections.emptyList();
        }
        return compatibles;
    }

    /**
     * Wrappers read the static field on every lookup, so existing wrappers pick up the new
     * registry on their next call.
     */
    public static void resetRegistry() {
        registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
    }

}
