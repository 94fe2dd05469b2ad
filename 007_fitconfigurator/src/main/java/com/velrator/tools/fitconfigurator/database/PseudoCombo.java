/*
 * Keeps the selection separate from the item list: clearing or replacing items never resets
 * selectedIndex, so callers must select again after changing items.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds a list of items and a selected index, like a combo box.
 *
 */
public class PseudoCombo {
    private ArrayList<String> items = new ArrayList<>();
    private int selectedIndex;

    public String getText() {
        // Throws IndexOutOfBoundsException when the list is empty or the stored index is past its
        // end.
        return items.get(selectedIndex);
    }

    public void setText(String text) {
        if (text == null) {
            return;
        }

        // Selects the first equal item; unknown text, like null, keeps the current selection.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(text)) {
                selectedIndex = i;
                break;
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public String[] getItems() {
        String[] tempArray = new String[items.size()];
        return items.toArray(tempArray);
    }

    public void setItems(String[] textArray) {
        items.clear();
        this.items = new ArrayList<>(Arrays.asList(textArray));
    }

    public void removeAll() {
        items.clear();
    }

    public void add(String item) {
        if (item == null) {
            return;
        }

        items.add(item);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void select(int i) {
        // Negative indexes are ignored, but no upper bound is checked until getText.
        if (i >= 0) {
            selectedIndex = i;
        }
    }

    public int indexOf(String text) {
        return items.indexOf(text);
    }
}
