package se.pelrabex.extensions.ui;

import javax.swing.SwingWorker;

/**
 * The main window as extensions and their actions see it.
 */
public interface Shell {

    /** Shows the text while the worker runs. */
    void showProgress(SwingWorker<?, ?> worker, String text);
}
