package se.pelrabex.extensions.store.query;

import java.util.List;

import javax.swing.Action;

import se.pelrabex.extensions.ui.Shell;

/**
 * Hands the shell its query actions.
 */
public interface MTQueryActionProvider {

    enum Priority {
        LOW
    }

    /**
     * Called when the shell window is built; each action becomes a button.
     */
    List<Action> getActions(Shell shell);
}
