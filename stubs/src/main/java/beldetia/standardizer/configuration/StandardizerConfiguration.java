// Stand-in for the outside chemistry library (no registry serves it): an ordered list of standardizer actions.
package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A standardizer configuration: the actions to run, in order.
 */
public class StandardizerConfiguration {

    private final List<StandardizerAction> actions = new ArrayList<>();

    /**
     * Appends an action.
     * @param action the action
     */
    public void addAction(final StandardizerAction action) {
        actions.add(action);
    }

    /**
     * Returns the actions in order.
     * @return the live list of actions
     */
    public List<StandardizerAction> getActions() {
        return actions;
    }
}
