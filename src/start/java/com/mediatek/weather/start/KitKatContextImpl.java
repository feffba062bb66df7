package com.mediatek.weather.start;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for binding a service by an implicit intent, as the platform has it: refused
 * from target SDK 21 (Lollipop) on, allowed below. Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class KitKatContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
