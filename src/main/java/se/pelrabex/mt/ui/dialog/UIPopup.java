/*
 * Subclasses supply the content and the three callbacks, and show builds a new dialog around the
 * panel each time it is called, placed relative to the invoker. OK and Cancel each run their
 * callback and then dispose the dialog. Because disposing fires windowClosed, onHide follows
 * either of them, and a close from the title bar runs only onHide.
 */
package se.pelrabex.mt.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A panel shown in a dialog with OK and Cancel: OK calls {@link #onConfirm()}, Cancel {@link #onCancel()}, and
 * closing the dialog {@link #onHide()}.
 */
public abstract class UIPopup extends JPanel {

    /**
     * When null, the dialog belongs to the invoker's window instead.
     */
    private final Window owner;

    private final boolean resizable;

    private final boolean undecorated;

    public UIPopup(Window owner, boolean resizable, boolean undecorated) {
        super(new BorderLayout());
        this.owner = owner;
        this.resizable = resizable;
        this.undecorated = undecorated;
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();

    protected abstract void onHide();

    /** Shows the popup at the point (x, y) of the invoker. */
    public void show(Component invoker, int x, int y, boolean modal) {
        // Modal uses the default modality, so setVisible blocks the caller until the dialog
        // closes; otherwise show returns at once.
        JDialog dialog = new JDialog(owner != null ? owner : SwingUtilities.getWindowAncestor(invoker),
                modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            onConfirm();
            dialog.dispose();
        });
        cancel.addActionListener(e -> {
            onCancel();
            dialog.dispose();
        });
        // windowClosed fires once the dialog is disposed, whichever way it was closed.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                onHide();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        // Adding the panel to the new dialog takes it out of any earlier parent, so one popup can
        // be shown again.
        dialog.add(this);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setResizable(resizable);
        // Must come before pack, which makes the dialog displayable, after which AWT refuses a
        // change of decoration.
        dialog.setUndecorated(undecorated);
        dialog.pack();
        // The invoker must be showing, or getLocationOnScreen throws; for example, a button at
        // screen point (100, 50) with x 0 and y 24 puts the dialog at (100, 74).
        Point location = invoker.getLocationOnScreen();
        dialog.setLocation(location.x + x, location.y + y);
        dialog.setVisible(true);
    }
}
