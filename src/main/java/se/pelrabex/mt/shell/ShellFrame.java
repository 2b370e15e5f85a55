/*
 * Builds the main window from the registered store. At construction it queries the current
 * workspace for all models sorted by title, resolves each ID through the server, and lists them
 * with the first row preselected. Three share buttons each pass the selected model to a new
 * FileSharer for the store's current language, and failures become a message on the status line at
 * the bottom. Buttons for the actions returned by every registered query action provider come
 * after them, and those actions can report running work on the same status line through
 * showProgress.
 */
package se.pelrabex.mt.shell;

import consilium.language.Babel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.query.MTQuery;
import se.pelrabex.extensions.store.query.MTQueryActionProvider;
import se.pelrabex.extensions.ui.Shell;

/**
 * The main window: the current workspace's models, the shares of the chosen one and the registered query actions.
 */
public class ShellFrame extends JFrame implements Shell {

    /**
     * The English bundle from Babel, which supplies the button labels and the failure message by
     * their ShellFrame.* keys.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * A single space rather than empty text keeps the label one line tall, so pack reserves room
     * for later messages; every reset writes a space again.
     */
    private final JLabel status = new JLabel(" ");

    /**
     * The frame cannot be built without a registered MTStore, because getStore throws when it
     * finds none.
     */
    private final MTStore store = ExtensionFramework.getStore();

    /**
     * Lets addShare take an unbound method reference such as FileSharer::shareImage, whose
     * receiver becomes the first argument.
     */
    private interface Share {

        void share(FileSharer sharer, MTCompleteModel model) throws IOException;
    }

    public ShellFrame() {
        super("2c8 Modeler");
        // The list keeps the query's order, ascending by title in the store's language and the
        // default locale; each MTModel ID is turned into a complete model through the server's
        // findModel.
        MTCompleteModel[] models = store.getCurrentWorkspace().createQuery().models().selectAll()
                .sort(MTQuery.SortColumn.TITLE, true, store.getCurrentLanguage(), Locale.getDefault()).execute()
                .getIDs(MTModel.class).stream().map(store.getServer()::findModel).toArray(MTCompleteModel[]::new);
        JList<MTCompleteModel> list = new JList<>(models);
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        // Reuses one default renderer but hands it the model's title, so rows show titles instead
        // of toString output.
        list.setCellRenderer((l, model, index, selected, focus) -> renderer.getListCellRendererComponent(l, model.getTitle(), index, selected, focus));
        // Preselects the first model so the share buttons work at once; with no models JList
        // ignores the index and the selected value stays null.
        list.setSelectedIndex(0);

        JPanel buttons = new JPanel();
        addShare(buttons, list, "ShellFrame.shareImage", FileSharer::shareImage);
        addShare(buttons, list, "ShellFrame.shareWordReport", FileSharer::shareWordReport);
        addShare(buttons, list, "ShellFrame.sharePDFReport", FileSharer::sharePDFReport);
        // Each registered provider receives this frame as its Shell, and its actions get buttons
        // after the three share buttons, in the order they are returned.
        for (MTQueryActionProvider provider : ExtensionFramework.getServices(MTQueryActionProvider.class)) {
            for (Action action : provider.getActions(this)) {
                buttons.add(new JButton(action));
            }
        }
        // A JFrame's content pane uses BorderLayout, so the list fills the centre.
        add(new JScrollPane(list));
        add(buttons, BorderLayout.NORTH);
        add(status, BorderLayout.SOUTH);
        // Closing the window ends the JVM; disposing it does not.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
    }

    /**
     * Adds a button labelled from the bundle key that shares whatever row is selected at the
     * moment it is clicked.
     */
    private void addShare(JPanel buttons, JList<MTCompleteModel> list, String key, Share share) {
        JButton button = new JButton(langBundle.getString(key));
        button.addActionListener(e -> {
            // Clears an earlier failure message so that it does not outlive a new attempt.
            status.setText(" ");
            try {
                // Each click builds a new FileSharer; a null model reaches the share method when
                // no row is selected.
                share.share(new FileSharer(this, store.getCurrentLanguage()), list.getSelectedValue());
            } catch (IOException | RuntimeException ex) {
                // Logs at SEVERE with no message so the record carries only the exception, while
                // the user sees only the bundle's failure text.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                status.setText(langBundle.getString("ShellFrame.shareFailed"));
            }
        });
        buttons.add(button);
    }

    /**
     * Shows the text at once and resets the line to a space on the first property change, such as
     * progress or state, after which the worker reports itself done.
     */
    @Override
    public void showProgress(SwingWorker<?, ?> worker, String text) {
        status.setText(text);
        worker.addPropertyChangeListener(e -> {
            if (worker.isDone()) {
                status.setText(" ");
            }
        });
    }

    /**
     * Builds and shows the frame on the event dispatch thread, as Swing requires.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(() -> new ShellFrame().setVisible(true));
    }
}
