/*
 * Keeps the checked IDs in a set of its own, read once from the data source, and an ID-to-item map
 * filled from every batch the multi-selector fires. Each batch replaces the shown list and
 * rebuilds all rows. The filter fields only rebuild rows from that list and never load anything.
 * Row check boxes update the set before passing the event on to listeners added here. The
 * multi-selector's first load runs inside the constructor, so the data source must be ready before
 * the panel is built.
 */
package se.pelrabex.mt.ui.checklist;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The items that the multi-selector loads, as check boxes, the data source's selected ones checked. Checking or
 * unchecking fires an {@link ItemEvent} with the item. The filter fields narrow the rows (the selected filter only
 * the checked ones) on Enter.
 */
public class BrowserWorkflowChecklist<ID, T> extends JPanel {

    private final UIChecklistDataSource<ID, T> dataSource;

    private final UIChecklistItemViewer<T> viewer;

    /**
     * When null, rows keep the order that the multi-selector fired, which MultiSelector takes from
     * the data source's sorted.
     */
    private final Comparator<T> order;

    /**
     * Applied on every refresh before the text filters; an item it rejects is never shown.
     */
    private final Predicate<T> itemFilter;

    /**
     * Insertion order makes getSelectedItems list the IDs that were loaded as selected first, then
     * the others in the order they were checked; checking an ID twice changes nothing.
     */
    private final Set<ID> selected = new LinkedHashSet<>();

    /**
     * Grows with every batch and is not emptied by a new search, so items checked under an earlier
     * search still resolve; a checked ID whose item was never loaded yields null in
     * getSelectedItems.
     */
    private final Map<ID, T> items = new HashMap<>();

    /**
     * The latest batch in display order, and empty until the first batch arrives.
     */
    private List<T> shown = List.of();

    /**
     * True by default, so removeNotify drops rows and items unless the owner turns it off.
     */
    private boolean disposeOnRemove = true;

    private final JLabel selectedTitle = new JLabel();

    private final JTextField selectedFilter = new JTextField();

    private final JLabel checklistTitle = new JLabel();

    private final JTextField checklistFilter = new JTextField();

    /**
     * A grid of zero rows and one column grows by one row for each row panel added.
     */
    private final JPanel rows = new JPanel(new GridLayout(0, 1));

    private final JLabel noSelection = new JLabel();

    /**
     * @param order the order of the rows, or null for the multi-selector's
     * @param itemFilter which items show
     */
    @SuppressWarnings("unchecked")
    public BrowserWorkflowChecklist(UIChecklistDataSource<ID, T> dataSource, UIChecklistItemViewer<T> viewer, Comparator<T> order,
            MultiSelector<ID, T> multiSelector, Predicate<T> itemFilter) {
        super(new BorderLayout());
        this.dataSource = dataSource;
        this.viewer = viewer;
        this.order = order;
        this.itemFilter = itemFilter;
        JPanel north = new JPanel();
        north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
        north.add(selectedTitle);
        north.add(selectedFilter);
        north.add(multiSelector);
        north.add(checklistTitle);
        north.add(checklistFilter);
        add(north, BorderLayout.NORTH);
        JPanel top = new JPanel(new BorderLayout());
        // Placing the grid at the north of an outer panel keeps rows at their natural height,
        // rather than stretching them over the viewport when there are few.
        top.add(rows, BorderLayout.NORTH);
        add(new JScrollPane(top));
        add(noSelection, BorderLayout.SOUTH);
        // Enter in either filter re-renders the current list, without reloading.
        selectedFilter.addActionListener(e -> refresh());
        checklistFilter.addActionListener(e -> refresh());
        // Loaded before the first batch so its rows already show their checks; if loading fails
        // the error is logged and the panel starts with nothing checked.
        try {
            selected.addAll(dataSource.loadSelectedIDs());
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Registered before load because load fires the property synchronously; the event's value
        // is an Object, hence the unchecked cast to the item list.
        multiSelector.addPropertyChangeListener("items", e -> show((List<T>) e.getNewValue()));
        multiSelector.load();
    }

    private void show(List<T> loaded) {
        // Maps every loaded item by its ID, and a later batch replaces an earlier item with the
        // same ID.
        loaded.forEach(item -> items.put(dataSource.getIDFromItem(item), item));
        // Sorts a copy when an order is given and otherwise keeps the fired list as it is.
        shown = order == null ? loaded : loaded.stream().sorted(order).toList();
        refresh();
    }

    /**
     * Rebuilds every row from the shown list, so the state of the filters and checks is read anew
     * on each call.
     */
    private void refresh() {
        rows.removeAll();
        for (T item : shown) {
            ID id = dataSource.getIDFromItem(item);
            boolean checked = selected.contains(id);
            // An item is hidden when the item filter rejects it, when the checklist filter text
            // does not match it, or, only if it is checked, when the selected filter text does not
            // match; an unchecked item ignores the selected filter.
            if (!itemFilter.test(item) || !dataSource.filter(item, checklistFilter.getText())
                    || checked && !dataSource.filter(item, selectedFilter.getText())) {
                continue;
            }
            JCheckBox box = new JCheckBox(viewer.getTitle(item), checked);
            box.setToolTipText(viewer.getTooltip(item));
            // Italics mark items that the viewer reports as partially selected.
            if (viewer.isPartiallySelected(item)) {
                box.setFont(box.getFont().deriveFont(Font.ITALIC));
            }
            // Updates the set before notifying, so listeners and getSelectedItems already see the
            // new state.
            box.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selected.add(id);
                } else {
                    selected.remove(id);
                }
                // Re-fires with the item itself in place of the box's label, so listeners get the
                // T that changed, with the box kept as source.
                ItemEvent event = new ItemEvent(box, e.getID(), item, e.getStateChange());
                for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
                    listener.itemStateChanged(event);
                }
                // The rows are not rebuilt here, so the hint is updated directly.
                noSelection.setVisible(selected.isEmpty());
            });
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING));
            row.add(new JLabel(viewer.getIcon(item)));
            row.add(box);
            rows.add(row);
        }
        // Revalidate and repaint are needed after removeAll and add on a live container, or the
        // new rows would not be laid out or painted.
        noSelection.setVisible(selected.isEmpty());
        rows.revalidate();
        rows.repaint();
    }

    /**
     * Stores listeners in the component's own listener list, which only the row check boxes fire.
     */
    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    /** The checked items; wait for it off the event dispatch thread. */
    public Future<List<T>> getSelectedItems() {
        // Reads the set and the map on the event dispatch thread; calling get on that thread would
        // block forever, since the task could not run until the current event returns.
        CompletableFuture<List<T>> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(selected.stream().map(items::get).toList()));
        return result;
    }

    /**
     * Called when the panel leaves a displayed hierarchy; the checked IDs and the shown list
     * survive even when rows and items are cleared.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (disposeOnRemove) {
            rows.removeAll();
            items.clear();
        }
    }

    /**
     * Pass false to keep rows and items across a removal and a later re-adding.
     */
    public void setDisposeOnRemove(boolean disposeOnRemove) {
        this.disposeOnRemove = disposeOnRemove;
    }

    public void setSelectedTitle(String title) {
        selectedTitle.setText(title);
    }

    /**
     * A hidden field keeps its text, which still filters checked rows.
     */
    public void setSelectedFilterVisible(boolean visible) {
        selectedFilter.setVisible(visible);
    }

    public void setSelectedFilterHint(String hint) {
        selectedFilter.setToolTipText(hint);
    }

    public void setChecklistTitle(String title) {
        checklistTitle.setText(title);
    }

    public void setChecklistFilterHint(String hint) {
        checklistFilter.setToolTipText(hint);
    }

    /**
     * A hidden field keeps its text, which still filters every row.
     */
    public void setChecklistFilterVisible(boolean visible) {
        checklistFilter.setVisible(visible);
    }

    public void setNoSelectionText(String text) {
        noSelection.setText(text);
    }
}
