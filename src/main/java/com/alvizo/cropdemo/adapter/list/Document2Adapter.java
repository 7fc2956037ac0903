/*
 * Reuses DocumentAdapter for a document's pages. The count slot shows a page's 1-based position
 * instead of a page count. The edit-mode and selection methods pass straight through to the base
 * class's selection state and its per-page selected flags.
 */
package com.alvizo.cropdemo.adapter.list;

import android.content.Context;

import com.alvizo.cropdemo.mode.Document;

import doc.scanner.app.callback.ItemClickListener;

import java.util.List;

/** The pages of a document as a grid, numbered; check boxes in edit mode. */
public class Document2Adapter extends DocumentAdapter {

    public Document2Adapter(int layout, List<Document> pages, ItemClickListener listener) {
        // Goes through the constructor that sets openType 0, so long presses reach the listener.
        super(layout, pages, false, listener);
    }

    @Override
    protected String countOf(int position, Document page) {
        // Position 0 shows "1", position 4 shows "5".
        return String.valueOf(position + 1);
    }

    public boolean isEditMode() {
        return isSelectionMode();
    }

    public void setEditMode(boolean editMode) {
        setSelectionMode(editMode);
    }

    public void refreshMode(Context context) {
        updateSelection(context);
    }

    public void toggleSelection(int position) {
        toggleChecked(position);
    }

    public void selectAll(boolean selected) {
        setAllChecked(selected);
    }

    public void clearSelection() {
        clearChecked();
    }

    public List<Document> getSelectedItems() {
        return getCheckedItems();
    }

    public boolean isAllSelected() {
        return isAllChecked();
    }

    public boolean hasCheckedItems() {
        // True as soon as one page is checked.
        return !getCheckedItems().isEmpty();
    }
}
