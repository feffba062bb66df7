/*
 * Drives CityActivity as a user would, through its list, the add dialog, the action mode and the
 * move dialog. open registers a Client with the service before the activity starts, so that the
 * client hears every later city-list change. A change counts as done only once three things agree
 * in waitForChange: the client's callback, the rows stored by ProviderReposity, and the last
 * broadcast action. Searches run off the main thread; search clicks OK and then polls the status
 * text until it leaves "Searching…".
 */
package com.mediatek.weather.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mediatek.weather.City;
import com.mediatek.weather.R;
import com.mediatek.weather.WeatherTestBase;
import com.mediatek.weather.datareposity.ProviderReposity;
import com.mediatek.weather.settings.actionmode.ActionModeHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The City screen: list, search and add, select and delete, move; each change reaches the clients
 * and the system.
 */
public class CityScreenTest extends WeatherTestBase {
    /**
     * Registered before the screen opens; waitForChange resets its cities to null after each
     * check.
     */
    private Client client;
    private CityActivity activity;
    /**
     * The screen's city list; each item is the city name as a String.
     */
    private ListView rows;

    private void open() throws Exception {
        client = new Client();
        aidl(startService()).registerCallback(client);
        activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        rows = (ListView) activity.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Cities load asynchronously, so the screen is ready only when both rows of the
                // setup are shown.
                return rows.getCount() == 2;
            }
        });
    }

    private String row(int position) {
        return (String) rows.getItemAtPosition(position);
    }

    /** Waits until the clients and the system have heard of a change to count cities. */
    private void waitForChange(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List stored = new ProviderReposity(app).queryCities();
                return client.cities != null && client.cities.size() == count
                        && stored != null && stored.size() == count;
            }
        });
        // Only the latest broadcast is checked, so an earlier CITYLIST_CHANGED cannot satisfy a
        // later change.
        Intent last = shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.weather.action.CITYLIST_CHANGED", last.getAction());
        // Cleared so that the next waitForChange waits for a new callback instead of passing on
        // this list.
        client.cities = null;
    }

    /**
     * Always uses the latest dialog, so each search needs an add dialog to be open.
     */
    private TextView search(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        final TextView status = (TextView) dialog.findViewById(R.id.searching);
        dialog.findViewById(R.id.ok_btn).performClick();
        // Checked right after the click: the search is still running, which shows that it does not
        // block the main thread.
        assertEquals("Searching…", status.getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any text other than "Searching…" ends the wait: the result count, "No city
                // found" or a network error.
                return !"Searching…".equals(status.getText().toString());
            }
        });
        return status;
    }

    @Test
    public void listsAndAddsCitiesFoundByName() throws Exception {
        open();
        assertEquals("Shanghai", row(0));
        assertEquals("London", row(1));

        shadowOf(activity).clickMenuItem(R.string.menu_add_city);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No city found", search("atlantis").getText().toString());
        // London is already listed, so picking it shows a toast and leaves the list at two rows.
        search("LONDON");
        ListView results = (ListView) dialog.findViewById(R.id.list_view);
        results.performItemClick(null, 0, 0);
        assertEquals("London is already in the list", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getCount());

        // "par" is matched as a part of a name, so Paris is found.
        search("par");
        assertEquals("Paris", ((City) results.getItemAtPosition(0)).getCityName());
        results.performItemClick(null, 0, 0);
        // The new city is appended after the two existing ones.
        assertEquals("Paris", row(2));
        waitForChange(3);

        // A new add dialog is opened, so that search finds the dialog it expects.
        shadowOf(activity).clickMenuItem(R.string.menu_add_city);
        goOffline();
        assertEquals("No network connection", search("Tokyo").getText().toString());
    }

    @Test
    public void deletesTheSelectedCitiesAfterAConfirm() throws Exception {
        open();
        // A long press on row 1 starts the action mode with that row selected, hence "1 selected".
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        Button dropDown = (Button) mode.getCustomView().findViewById(R.id.city_selection_menu);
        assertEquals("1 selected", dropDown.getText().toString());

        // Select all, then deselect all, in the drop-down; that ends the selection.
        dropDown.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem selectAll = popup.getMenu().findItem(R.id.select_all);
        // The same menu item toggles: first it selects both rows and becomes "Deselect all", then
        // it clears the selection.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(selectAll);
        assertEquals("2 selected", dropDown.getText().toString());
        assertEquals("Deselect all", selectAll.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(selectAll);
        // Clearing the whole selection ends the action mode, so the field is null.
        assertEquals(null, ReflectionHelpers.getField(activity, "actionMode"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        mode = ReflectionHelpers.getField(activity, "actionMode");
        ActionModeHandler handler = ReflectionHelpers.getField(activity, "actionModeHandler");
        // The action item is driven through the handler, since the action mode here has no real
        // menu views.
        handler.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete_item));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // With one city selected, the singular message is shown.
        assertEquals("Delete this city?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 1;
            }
        });
        assertEquals("London", row(0));
        waitForChange(1);
        // The remaining city is renumbered to position 0 in storage.
        assertEquals(0, ((City) new ProviderReposity(app).queryCities().get(0)).getPosition());
    }

    @Test
    public void movesACityToThePlaceOfAnother() throws Exception {
        open();
        // Clicking a row opens a dialog of places; picking place 1 moves Shanghai there and London
        // up to place 0.
        rows.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("London", row(0));
        assertEquals("Shanghai", row(1));
        // Waits until the store holds London first and the client has been told.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return client.cities != null && ((City) new ProviderReposity(app).queryCities()
                        .get(0)).getCityId() == LONDON;
            }
        });
        assertEquals(LONDON, ((City) client.cities.get(0)).getCityId());
        assertTrue(shadowOf(app).getBroadcastIntents().size() > 0);
    }
}
