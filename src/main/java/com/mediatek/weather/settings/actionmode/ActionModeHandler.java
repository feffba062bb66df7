/*
 * Runs the city multi-select action mode. show starts the mode with this object as callback and
 * installs a custom view whose button opens a popup of selection actions. Popup clicks are routed
 * into onActionItemClicked. Selection data lives in the shared SelectionManager, which updateState
 * rereads to refresh the button label and the select-all toggle, and closing the mode ends the
 * selection.
 */
package com.mediatek.weather.settings.actionmode;

import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.mediatek.weather.LogHelper;
import com.mediatek.weather.R;
import com.mediatek.weather.settings.CityActivity;

public class ActionModeHandler implements ActionMode.Callback {

    private final CityActivity activity;
    private final SelectionManager selectionManager;
    /**
     * Created in show(); updateState and setTitle dereference it, so show() must run before either
     * of them.
     */
    private CustomMenu.DropDownMenu dropDownMenu;

    public ActionModeHandler(CityActivity activity,
            SelectionManager selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
    }

    /**
     * Both arguments are unused, so any selection change just redraws the count and the select-all
     * state.
     */
    public void onItemSelectionChanged(int position, boolean isSelected) {
        updateState();
    }

    /**
     * The mode is captured as final so that popup clicks can be handed to onActionItemClicked
     * together with it.
     */
    public ActionMode show() {
        final ActionMode mode = activity.startActionMode(this);
        CustomMenu customMenuBuilder = new CustomMenu(activity);
        View customView = LayoutInflater.from(activity).inflate(
                R.layout.city_selection_mode_layout, null);
        // custom the actionModeView
        mode.setCustomView(customView);
        // The drop-down is built before updateState so that the first title and select-all check
        // are applied to it.
        dropDownMenu = customMenuBuilder.createDropDownMenu(
                (Button) customView.findViewById(R.id.city_selection_menu),
                R.menu.city_selection_popup);
        updateState();
        // Registering after the drop-down exists still works, because its popup reports to this
        // builder, which forwards to whatever listener is set when the click happens.
        customMenuBuilder
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        return onActionItemClicked(mode, menuItem);
                    }

                });
        return mode;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case R.id.delete_item:
            LogHelper.debugObject(this, "delete icon is tragger");
            activity.showDeleteDialog(selectionManager.getSelectedCount());
            break;

        // Works as a toggle: when everything is selected it clears, which also ends the selection
        // and notifies state 2. Otherwise it selects positions 0 to total-1.
        case R.id.select_all:
            if (selectionManager.isAllSelected())
                selectionManager.clearSelection();
            else
                selectionManager.selectAll();
            updateState();
            break;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.city_selection_mode, menu);
        return true;
    }

    /**
     * Closing the mode ends the selection, clearing the selected positions and notifying the
     * listener if a selection was active.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionManager.endSelection();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    public interface ActionModeListener {
    }

    public void updateState() {
        int count = selectionManager.getSelectedCount();
        // getQuantityString picks the plural form for count and format inserts the number, so a
        // count of 2 gives the plural text filled with 2.
        setTitle(String.format(
                activity.getResources().getQuantityString(
                        R.plurals.selected_count, count), count));
        
        // findItem returns null if the popup menu has no select_all item, and the toggle update is
        // then skipped.
        MenuItem menuSelectAll = dropDownMenu.findItem(R.id.select_all);
        if (menuSelectAll != null) {
            // One item serves as both select and deselect: it is checked with the deselect label
            // when all are selected, and unchecked with the select label otherwise.
            if (selectionManager.isAllSelected()) {
                menuSelectAll.setChecked(true);
                menuSelectAll.setTitle(R.string.deselect_all);
            } else {
                menuSelectAll.setChecked(false);
                menuSelectAll.setTitle(R.string.select_all);
            }
        }
    }

    /**
     * Redraws only while a selection is active; when inactive, nothing is touched.
     */
    public void resume() {
        if (selectionManager.isActive()) {
            updateState();
        }
    }

    /**
     * The title is shown as the drop-down button's text, not in the action mode's own title.
     */
    public void setTitle(String titile) {
        dropDownMenu.setTitle(titile);
    }

    
}
