package se.pelrabex.mt.ui.checklist;

import java.util.List;
import java.util.Set;

/**
 * Loads the items of a checklist and tells which of them are checked.
 */
public interface UIChecklistDataSource<ID, T> {

    List<ID> loadAllIDs() throws Exception;

    /**
     * The IDs checked when the checklist opens.
     */
    Set<ID> loadSelectedIDs() throws Exception;

    /**
     * IDs matching the search text, which arrives trimmed and not empty.
     */
    Set<ID> loadFilteredIDs(String pattern) throws Exception;

    /** Whether the item matches the pattern of a filter field. */
    boolean filter(T item, String pattern);

    List<T> loadItemsFromIDs(List<ID> ids) throws Exception;

    ID getIDFromItem(T item);

    List<T> sorted(List<T> unsorted);

    /**
     * Whether the item with the ID counts as partly checked.
     */
    boolean isPartiallySelected(ID id);
}
