/*
 * Holds a page list whose selected flags mark the ticks; getSelectedItems returns a new list of
 * the ticked pages in list order. Callers change items in place.
 */
package com.scanner.app.ui.selection;

import com.alvizo.cropdemo.mode.Document;

import java.util.ArrayList;
import java.util.List;

/** The pages a list shows, each ticked or not. */
public class FolderSelection {
    public List<Document> items;

    public FolderSelection(List<Document> items) {
        this.items = items;
    }

    public List<Document> getSelectedItems() {
        List<Document> selected = new ArrayList<>();
        for (Document item : items) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }
}
