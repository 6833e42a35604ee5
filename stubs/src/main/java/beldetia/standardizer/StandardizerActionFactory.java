// Stand-in for the outside chemistry library (no registry serves it): makes standardizer actions from configuration files.
package beldetia.standardizer;

import beldetia.standardizer.actions.BasicAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes standardizer actions: the actions listed by its sources, and any action by its XML token.
 */
public class StandardizerActionFactory {

    private final List<StandardizerAction> actions;

    private StandardizerActionFactory(final List<StandardizerAction> actions) {
        this.actions = actions;
    }

    /**
     * Returns new instances of the actions the sources listed, in source order.
     * @return a new mutable list
     */
    public List<StandardizerAction> getAvailableStandardizerActions() {
        final List<StandardizerAction> list = new ArrayList<>(actions.size());
        for (StandardizerAction action : actions) {
            list.add(action.cloneItem());
        }
        return list;
    }

    /**
     * Returns a new action for an XML token (ignoring case); an unknown token gives an action that is not valid.
     * @param token the action name in a configuration file
     * @return the new action
     */
    public StandardizerAction createAction(final String token) {
        for (BasicAction.Kind kind : BasicAction.Kind.values()) {
            for (String t : kind.getDescriptor().getXMLTokens()) {
                if (t.equalsIgnoreCase(token)) {
                    return new BasicAction(kind);
                }
            }
        }
        if ("Transform".equalsIgnoreCase(token)) {
            return new TransformAction(null, null);
        }
        return new InvalidAction(token);
    }

    /**
     * Builds a factory from configuration files.
     */
    public static class Builder {

        private final List<StandardizerAction> actions = new ArrayList<>();

        /**
         * Reads the valid actions of a configuration and closes the stream; a null stream is skipped.
         * @param input the configuration, may be null
         * @return this builder
         */
        public Builder add(final InputStream input) {
            if (input != null) {
                try (InputStream in = input) {
                    for (StandardizerAction action : new StandardizerXMLReader(in).getConfiguration().getActions()) {
                        if (action.isValid()) {
                            actions.add(action);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Logger.getLogger(StandardizerActionFactory.class.getName()).log(Level.WARNING,
                            "Can not read standardizer configuration", e);
                }
            }
            return this;
        }

        /**
         * Returns a factory of the actions read so far.
         * @return the factory
         */
        public StandardizerActionFactory build() {
            return new StandardizerActionFactory(new ArrayList<>(actions));
        }
    }

    /** An action read under a name no action has; it is not valid and fails when run. */
    private static final class InvalidAction extends StandardizerAction {

        private InvalidAction(final String token) {
            super(new StandardizerActionDescriptor(String.valueOf(token), new String[] {String.valueOf(token)},
                    new String[0], "Unknown action", "No standardizer action is named " + token + "."));
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public StandardizerAction cloneItem() {
            return new InvalidAction(getDescriptor().getName());
        }

        @Override
        public boolean standardize(final Molecule molecule) {
            throw new IllegalStateException("Unknown standardizer action: " + getDescriptor().getName());
        }
    }
}
