/*
 * Shows the temperature unit, update frequency and city list, and lets the user change them.
 * init() reads the unit and frequency from Configuration into both a working field and an "Old"
 * field, and gets the city text from Util. Tapping a row either opens a single-choice dialog or
 * starts CityListManageActivity. Picking a dialog item updates the label and calls update(), which
 * stores and broadcasts only the values that differ from their "Old" copies. A city result is held
 * in fields and handed back as this activity's result when Back is pressed.
 */
package com.mediatek.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class SettingActivity extends Activity implements View.OnClickListener {
	static final String TAG = "WeatherProvider";

	static final boolean DEBUG = true;
	private static final int REQUEST_CODE = 1;

	private TextView mTemTypeTextView;
	private TextView mCityTextView;
	private TextView mUpateFreTextView;

	private static final int TEMPERATURE_DIALOG = 10;
	private static final int UPDATEFRE_DIALOG = 11;

	private String[] mUpdaetTypes;
	private String[] mTempTypes;
	private Context mContext;

	private int mUpdateFreOld;
	private int mTempTypeOld;

	private int mUpdateFre;
	private int mTempType;
	
	/**
	 * -1 and the empty name mean that no city result has been received yet.
	 */
	private int mCityId = -1;
	private String mCityName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle(R.string.setting_title);
		setContentView(R.layout.setting);
		mTemTypeTextView = (TextView) findViewById(R.id.temp_type);
		mCityTextView = (TextView) findViewById(R.id.city_names);
		mUpateFreTextView = (TextView) findViewById(R.id.update_fre);

		mUpdaetTypes = getResources().getStringArray(R.array.update_frequency);
		mTempTypes = getResources().getStringArray(R.array.temperature_type);

		// onResume runs init() again, so values are reloaded from Configuration each time the
		// activity returns to the foreground.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		// The stored values are used directly as array indexes below, so each must be a valid
		// index into its resource array or setText fails.
		mTempTypeOld = mTempType = Configuration.getTempType(this);
		mUpdateFreOld = mUpdateFre = Configuration.getUpdateFrequency(this);

		mTemTypeTextView.setText(mTempTypes[mTempType]);
		mUpateFreTextView.setText(mUpdaetTypes[mUpdateFre]);

		String cityString = Util.getCityListAsString(this);
		if (TextUtils.isEmpty(cityString)) {
			mCityTextView.setText(R.string.no_city);
		} else {
			mCityTextView.setText(cityString);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_temp:
			createDialog(TEMPERATURE_DIALOG).show();
			break;
		case R.id.layout_citys :
			Intent cityIntent = new Intent(mContext, CityListManageActivity.class);
			// The reply arrives in onActivityResult, matched by REQUEST_CODE.
			startActivityForResult(cityIntent, REQUEST_CODE);
			break;
		case R.id.layout_update:
			createDialog(UPDATEFRE_DIALOG).show();
			break;
		default:
			break;
		}
	}

	// Stores and then broadcasts each changed setting, and stores both when anything changed.
	private void update() {
		boolean change = false;
		if (mTempTypeOld != mTempType) {
			Log.d(TAG, "change temp type");
			// Copying the new value into the Old field makes a second call with no new pick see no
			// difference. For example, changing the type from 0 to 1 stores 1 and sends one
			// broadcast; pressing Back then finds 1 == 1 and sends nothing.
			mTempTypeOld = mTempType;
			change = true;
			Configuration.setTempType(this, mTempTypeOld);

			Intent intent = new Intent("com.mediatek.weather.action.update.temperature_type");
			sendBroadcast(intent);
		}

		if (mUpdateFreOld != mUpdateFre) {
			mUpdateFreOld = mUpdateFre;
			Log.d(TAG, "change update frequency");
			change = true;
			Configuration.setUpdateFrequency(this, mUpdateFreOld);

			Intent intent = new Intent("com.mediatek.weather.action.update.update_frequency");
			sendBroadcast(intent);
		}

		if (change) {
			Configuration.setTempType(this, mTempTypeOld);
			Configuration.setUpdateFrequency(this, mUpdateFreOld);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Dialog picks have already run update(), so here it normally finds nothing to store
			// unless a pick was not yet saved.
			update();
		}
		// Returning super's result lets the normal Back handling, including onBackPressed,
		// continue.
		return super.onKeyDown(keyCode, event);
	}

	protected Dialog createDialog(int id) {
		Dialog dialog;
		switch (id) {

		case TEMPERATURE_DIALOG:
			// The checked item is the stored value, not an unsaved pick. Cancel passes a null
			// listener, so it only closes the dialog and leaves mTempType unchanged.
			AlertDialog.Builder temBuilder = new AlertDialog.Builder(mContext)
			.setTitle(R.string.temperature)
			.setSingleChoiceItems(mTempTypes, mTempTypeOld,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTempType = which;
					mTemTypeTextView.setText(mTempTypes[mTempType]);
					dialog.dismiss();
					update();
				}
			}).setNegativeButton(R.string.cancel, null);

			dialog = temBuilder.create();
			break;

		case UPDATEFRE_DIALOG:
			AlertDialog.Builder updateBuilder = new AlertDialog.Builder(mContext)
			.setTitle(R.string.update_fre).setSingleChoiceItems(mUpdaetTypes,
					mUpdateFreOld, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mUpdateFre = which;
					mUpateFreTextView.setText(mUpdaetTypes[mUpdateFre]);
					dialog.dismiss();
					update();
				}
			}).setNegativeButton(R.string.cancel, null);

			dialog = updateBuilder.create();
			break;
		default:
			// onClick only passes the two ids handled above.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any reply that carries an intent replaces the held city. A
		// missing id extra gives -1.
		if (REQUEST_CODE == requestCode) {
			if (data != null) {
				mCityId = data.getIntExtra("com.mediatek.provider.weather.EXTRA_CITY_ID", -1);
				mCityName = data.getStringExtra("com.mediatek.provider.weather.EXTRA_CITY_NAME");
				if (mCityName == null)
					mCityName = "";
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("com.mediatek.provider.weather.EXTRA_CITY_NAME", mCityName);
		intent.putExtra("com.mediatek.provider.weather.EXTRA_CITY_ID", mCityId);
		// If no city came back, the caller receives id -1 and an empty name.
		setResult(RESULT_OK, intent);

		super.onBackPressed();
	}
}
