package se.pelrabex.mt.workflow;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.ui.Shell;

/**
 * An action of the shell on the items of type T; invoked from a button, it performs at the button's lower left corner.
 */
public abstract class AbstractQueryAction<T> extends AbstractAction {

    private final Shell shell;

    protected AbstractQueryAction(Shell shell, String title, Icon icon) {
        super(title, icon);
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }

    public abstract void performAction(Component invoker, Point p, MTRemoteChangeHandler errorHandler);

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source must be a Component, as a button is; any other source fails the cast.
        Component invoker = (Component) e.getSource();
        // Point (0, height) is the invoker's lower left corner; no error handler is passed.
        performAction(invoker, new Point(0, invoker.getHeight()), null);
    }
}
