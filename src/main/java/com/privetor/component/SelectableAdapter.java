/*
 * Holds an edit-mode flag and the ticked row positions. Every change calls notifyDataSetChanged,
 * so the subclass's rows redraw with the new state. Ticks are stored as row positions, not as
 * items.
 */
package com.privetor.component;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with an edit mode in which rows can be ticked for deletion. Subclasses draw the
 * rows and read isEditMode and isSelected while doing so.
 */
public abstract class SelectableAdapter extends BaseAdapter {
    private boolean editMode;
    /**
     * Positions in the order they were ticked, each at most once.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();

    public boolean isEditMode() {
        return editMode;
    }

    /** Entering or leaving edit mode redraws the rows; leaving also clears the ticks. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /** Starts edit mode with nothing ticked. */
    public void prepareEditMode() {
        selectedPositions.clear();
        setEditMode(true);
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Ticking a row that is already ticked adds no duplicate; the rows are redrawn either way.
     */
    public void setSelected(int position, boolean selected) {
        if (selected && !selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else if (!selected) {
            // Boxed so that List.remove drops the value position rather than the element at that
            // index.
            selectedPositions.remove(Integer.valueOf(position));
        }
        notifyDataSetChanged();
    }
}
