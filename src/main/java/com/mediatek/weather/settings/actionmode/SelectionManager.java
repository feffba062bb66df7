/*
 * Tracks which list positions are selected and whether a selection session is active, reporting
 * changes to one optional listener. toggleSelection and selectAll start the session when they add
 * items, and endSelection clears everything when it stops. Session changes are reported as 1 on
 * start, 2 on end and 3 after select-all. setTotal must be given the list length for selectAll and
 * the automatic select-all check in toggleSelection to work.
 */
package com.mediatek.weather.settings.actionmode;

import com.mediatek.weather.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectionManager {
    /**
     * Holds boxed Integer positions; since it is a set, adding a position that is already selected
     * has no effect.
     */
    private final Set selectedItems = new HashSet();
    private SelectionListener listener;
    private boolean active;
    private boolean allSelected;
    /**
     * Stays -1 until setTotal runs, so selectAll adds nothing and no count can match it.
     */
    private int mTotal = -1;

    /**
     * Calls endSelection first, then clears again so the reset also happens when no session was
     * active.
     */
    public void clearSelection() {
        endSelection();
        allSelected = false;
        selectedItems.clear();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Notifies only on the change from inactive to active; repeated calls do nothing.
     */
    public void startSelection() {
        if (!active) {
            active = true;
            if (listener != null)
                listener.onActionModeStateChanged(1);
        }
    }

    public void endSelection() {
        if (active) {
            active = false;
            allSelected = false;
            selectedItems.clear();
            if (listener != null)
                listener.onActionModeStateChanged(2);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Copies positions in HashSet iteration order, which need not be ascending, and logs each one.
     */
    public ArrayList getSelectedPositions() {
        ArrayList selected = new ArrayList();
        for (Object position : selectedItems)
            selected.add(position);
        for (int j = 0; j < selected.size(); j++)
            LogHelper.debugObject(this, "selected.get(" + j + ")"
                    + selected.get(j));
        return selected;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelected(int position) {
        return selectedItems.contains(Integer.valueOf(position));
    }

    /**
     * With total 3 and {0,1} selected, toggling 2 makes the count 3, so selectAll runs and the
     * listener gets state 3 and then the item change. Toggling 1 instead leaves {0} with
     * allSelected false.
     */
    public void toggleSelection(int position) {
        if (selectedItems.contains(Integer.valueOf(position))) {
            selectedItems.remove(Integer.valueOf(position));
        } else {
            startSelection();
            selectedItems.add(Integer.valueOf(position));
        }
        // A count equal to the total promotes the selection to select-all; any other count clears
        // the flag.
        int selectedCount = getSelectedCount();
        if (selectedCount == mTotal)
            selectAll();
        else
            allSelected = false;
        if (listener != null)
            listener.onItemSelectionChanged(position, isSelected(position));
        // Deselecting the last item ends the session, which notifies state 2 after the item-change
        // callback.
        if (selectedCount == 0)
            endSelection();
    }

    /**
     * Adds positions 0 to total-1, starts the session if needed (state 1), and then reports state
     * 3.
     */
    public void selectAll() {
        allSelected = true;
        for (int i = 0; i < mTotal; i++) {
            selectedItems.add(Integer.valueOf(i));
        }
        startSelection();
        if (listener != null)
            listener.onActionModeStateChanged(3);
    }

    public void setTotal(int length) {
        this.mTotal = length;
    }

    public interface SelectionListener {
        public void onItemSelectionChanged(int position, boolean isSelected);

        public void onActionModeStateChanged(int state);
    }
}
