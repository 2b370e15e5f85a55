/*
 * Declares how a checklist row looks: icon, title, tooltip and description, edit and remove flags,
 * and partial selection.
 */
package se.pelrabex.mt.ui.checklist;

import javax.swing.Icon;

/**
 * How a checklist shows its items.
 */
public interface UIChecklistItemViewer<T> {

    Icon getIcon(T item);

    String getTitle(T item);

    String getTooltip(T item);

    String getDescription(T item);

    boolean isEditable(T item);

    boolean isRemovable(T item);

    boolean isPartiallySelected(T item);
}
