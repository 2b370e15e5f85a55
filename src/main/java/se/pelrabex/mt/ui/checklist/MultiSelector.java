package se.pelrabex.mt.ui.checklist;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The search row of a checklist: on Enter in its field it loads the items that the data source finds for the text
 * (all items while it is empty) and fires them, sorted, as the property {@code items}.
 */
public class MultiSelector<ID, T> extends JPanel {

    private final UIChecklistDataSource<ID, T> dataSource;

    private final JTextField field = new JTextField();

    public MultiSelector(UIChecklistDataSource<ID, T> dataSource, UIChecklistItemViewer<T> viewer, String itemName, Icon icon) {
        super(new BorderLayout());
        this.dataSource = dataSource;
        add(new JLabel(itemName, icon, JLabel.LEADING), BorderLayout.WEST);
        add(field);
        field.addActionListener(e -> load());
    }

    public void load() {
        // Surrounding blanks are ignored, and a blank field loads every item.
        String pattern = field.getText().trim();
        try {
            // The filtered set is copied into a list for loadItemsFromIDs.
            List<ID> ids = pattern.isEmpty() ? dataSource.loadAllIDs() : new ArrayList<>(dataSource.loadFilteredIDs(pattern));
            // A null old value makes the event fire even when the list equals the previous one.
            firePropertyChange("items", null, dataSource.sorted(dataSource.loadItemsFromIDs(ids)));
        } catch (Exception ex) {
            // Failures are only logged; listeners keep the items they had.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
