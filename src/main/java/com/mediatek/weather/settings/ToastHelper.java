/*
 * Wraps one lazily created Toast that each show call reuses. A new message replaces the text of
 * the same toast instead of stacking another one. The constructor rejects a null context.
 */
package com.mediatek.weather.settings;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private final Context mContext;
    /**
     * Created by the first show call and kept for all later calls.
     */
    private Toast toast = null;

    public ToastHelper(Context context) {
        if (null == context) {
            throw new IllegalArgumentException();
        }
        mContext = context;
    }

    public void showMessage(String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(mContext, message, duration);
        } else {
            toast.setText(message);
        }
        // Set on every call, so the reused toast takes this call's duration.
        toast.setDuration(duration);
        toast.show();

    }

    public void showMessageRes(int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(mContext, resId, duration);
        } else {
            toast.setText(resId);
        }
        toast.setDuration(duration);
        toast.show();

    }

    public void showShortMessage(String message) {
        if (toast == null) {
            toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            // Set only when reusing, because makeText already applies the duration on first
            // creation.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void showLongMessageRes(int resId) {
        if (toast == null) {
            toast = Toast.makeText(mContext, resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

}
