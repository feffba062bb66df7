/*
 * The screen binds to the weather service in onCreate. When the service connects, it stores the
 * binder and asks RequestManager for the cities, which arrive in onCitiesLoaded. The cities list,
 * the adapter rows and the SelectionManager positions use the same indexes. A long press, or a tap
 * while selecting, toggles a row, and SelectionManager reports back through the listener methods,
 * which drive the action mode and the row highlights. Each add, delete or move goes through
 * CityManager and then onCityListChanged, which reloads the list from CityManager.
 */
package com.mediatek.weather.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.weather.City;
import com.mediatek.weather.CityAdapter;
import com.mediatek.weather.CityManager;
import com.mediatek.weather.LogHelper;
import com.mediatek.weather.R;
import com.mediatek.weather.RequestManager;
import com.mediatek.weather.RequestManager.OnRequestCitiesCallback;
import com.mediatek.weather.Utils;
import com.mediatek.weather.WeatherService.SettingBinder;
import com.mediatek.weather.WeatherUpdateResult;
import com.mediatek.weather.settings.actionmode.ActionModeHandler;
import com.mediatek.weather.settings.actionmode.SelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The City screen: lists the stored cities in position order, adds a city found by a name search,
 * deletes the selected cities and moves a city to the place of another. Every change tells the
 * service's clients.
 */
public class CityActivity extends Activity implements OnRequestCitiesCallback,
        SelectionManager.SelectionListener {

    /**
     * Set when the service connects, and null before that, after a disconnect, and after
     * onDestroy; SearchTask reads it from a worker thread.
     */
    SettingBinder binder;
    /**
     * True only when bindService succeeded, so onDestroy unbinds just what was bound.
     */
    private boolean bound = false;
    private final SelectionManager selectionManager = new SelectionManager();
    private ActionModeHandler actionModeHandler;
    private ActionMode actionMode;
    private ToastHelper toastHelper;
    /**
     * Index i here is row i of the adapter and position i in selectionManager; onCitiesLoaded
     * replaces the list as a whole.
     */
    private ArrayList cities = new ArrayList();
    private ArrayAdapter adapter;
    /**
     * Kept so a tap on a search result can close the dialog.
     */
    AlertDialog searchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cities_manage);
        toastHelper = new ToastHelper(this);
        selectionManager.setSelectionListener(this);
        actionModeHandler = new ActionModeHandler(this, selectionManager);

        // A row shows a city name and is highlighted while it is selected.
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The highlight comes from selectionManager rather than the list's own choice
                // mode, so every selection change must call notifyDataSetChanged.
                view.setActivated(selectionManager.isSelected(position));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.no_city));
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                selectionManager.toggleSelection(position);
                // Returning true consumes the long press, so no click also fires for it.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // While a selection is active, a tap toggles a row; otherwise it opens the move
                // dialog for that row.
                if (selectionManager.isActive()) {
                    selectionManager.toggleSelection(position);
                } else {
                    showMoveDialog(position);
                }
            }
        });

        Intent intent = new Intent().setAction("com.mediatek.weather.WeatherService.SettingBinder");
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
        // mConnection, not here.
        bound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            LogHelper.errorObject(this, "bindService failed");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionModeHandler.resume();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            // The flag is cleared before unbinding so a second pass through here cannot unbind
            // twice.
            bound = false;
            unbindService(mConnection);
            binder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id serves as the item id, which onOptionsItemSelected compares
        // against.
        menu.add(0, R.string.menu_add_city, 0, R.string.menu_add_city)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_add_city) {
            showSearchDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCitiesLoaded(ArrayList loaded) {
        cities = loaded;
        // The selection range is reset to the new count before the rows are rebuilt, so positions
        // never point past the end of the list.
        selectionManager.setTotal(cities.size());
        adapter.clear();
        for (Object city : cities) {
            adapter.add(((City) city).getCityName());
        }
    }

    /**
     * Tells the clients and shows the cities as CityManager now holds them.
     */
    private void onCityListChanged() {
        // Callers have already changed CityManager; the reload then reads CityManager directly and
        // synchronously, not through RequestManager.
        binder.notifyCityListChanged();
        onCitiesLoaded(CityManager.getInstance(this).getCities());
    }

    @Override
    public void onItemSelectionChanged(int position, boolean isSelected) {
        actionModeHandler.onItemSelectionChanged(position, isSelected);
        adapter.notifyDataSetChanged();
    }

    /**
     * 1: selection started, so the action mode shows; 2: selection ended, so it closes.
     */
    @Override
    public void onActionModeStateChanged(int state) {
        if (state == 1) {
            actionMode = actionModeHandler.show();
        } else if (state == 2 && actionMode != null) {
            // The field is cleared before finish runs, so a state change that arrives during
            // finish finds no mode to finish a second time.
            ActionMode mode = actionMode;
            actionMode = null;
            mode.finish();
        }
        // Rows are redrawn so their highlights match the selection in both states.
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks before the selected cities are deleted.
     */
    public void showDeleteDialog(int count) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getResources().getQuantityString(R.plurals.confirm_delete_city,
                        count, count))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList deleted = new ArrayList();
                        // Positions are turned into City objects before anything is deleted, so
                        // rows shifting during the delete cannot change which cities go.
                        for (Object position : selectionManager.getSelectedPositions()) {
                            deleted.add(cities.get((Integer) position));
                        }
                        CityManager.getInstance(CityActivity.this).deleteCities(deleted);
                        // The selection ends after the delete and before the reload, so no old
                        // position stays selected in the shorter list.
                        selectionManager.endSelection();
                        onCityListChanged();
                    }
                }).show();
    }

    /**
     * Moves the city at position to the place of the city chosen in the dialog.
     */
    private void showMoveDialog(final int position) {
        String name = ((City) cities.get(position)).getCityName();
        // The choices include the city itself, so picking its own row passes the same index twice.
        CharSequence[] names = new CharSequence[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((City) cities.get(i)).getCityName();
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.move_to, name))
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the row that was tapped and which is the row picked in the
                        // dialog: with A, B, C, tapping A and picking C calls moveCity(0, 2).
                        CityManager.getInstance(CityActivity.this).moveCity(position, which);
                        onCityListChanged();
                    }
                }).show();
    }

    private void showSearchDialog() {
        View view = getLayoutInflater().inflate(R.layout.choose_city, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        final TextView status = (TextView) view.findViewById(R.id.searching);
        final ListView results = (ListView) view.findViewById(R.id.list_view);
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String filter = edit.getText().toString().trim();
                // Blank text, or a tap before the service connects, starts no search.
                if (filter.length() > 0 && binder != null) {
                    // An AsyncTask runs only once, so each tap on OK creates a new task.
                    new SearchTask(status, results).execute(filter);
                }
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The rows are the City objects that SearchTask handed to CityAdapter.
                City city = (City) parent.getItemAtPosition(position);
                CityManager cityManager = CityManager.getInstance(CityActivity.this);
                // A city already stored shows a short message and leaves the dialog open, so no
                // duplicate is added.
                if (cityManager.contains(city)) {
                    toastHelper.showMessage(getString(R.string.city_exists, city.getCityName()),
                            Toast.LENGTH_SHORT);
                    return;
                }
                cityManager.addCity(city);
                searchDialog.dismiss();
                onCityListChanged();
            }
        });
        searchDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.menu_add_city)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks the weather server for the cities matching a name, off the main thread.
     */
    private class SearchTask extends AsyncTask<String, Void, List> {
        private final TextView status;
        private final ListView results;
        /**
         * getCityList is given this object in the background; onPostExecute reads its code when
         * the search fails.
         */
        private final WeatherUpdateResult result = new WeatherUpdateResult();

        SearchTask(TextView status, ListView results) {
            this.status = status;
            this.results = results;
        }

        @Override
        protected void onPreExecute() {
            status.setText(R.string.searching);
            // Clears the previous results while the new search runs.
            results.setAdapter(null);
        }

        @Override
        protected List doInBackground(String... filter) {
            return binder.getCityList(filter[0], result);
        }

        @Override
        protected void onPostExecute(List found) {
            // null means the search failed, and the message comes from the code in result; for
            // example, code 2 (ERROR_NETWORK_NOT_AVALIABLE) shows that code's message. An empty
            // list means no match, and anything else fills the results.
            if (found == null) {
                status.setText(Utils.getErrorMessageResId(result.getResult()));
            } else if (found.isEmpty()) {
                status.setText(R.string.no_found);
            } else {
                status.setText("");
                results.setAdapter(new CityAdapter(CityActivity.this,
                        android.R.layout.simple_list_item_1, found));
            }
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (SettingBinder) service;
            // The city list is asked for only once the binder exists; RequestManager answers
            // through onCitiesLoaded on this activity.
            RequestManager.getInstance().requestCities(CityActivity.this);
        }

        public void onServiceDisconnected(ComponentName name) {
            // With no binder, taps on the search OK button start nothing until the service
            // connects again.
            binder = null;
        }
    };
}
