package com.tordaro.SmartQuickSettings.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetProvider;
import android.net.TetheringManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** What the widget tests need from Robolectric beyond its defaults. */
public final class WidgetTestSupport {
    private WidgetTestSupport() {}

    /** Robolectric runs no tethering service: its TetheringManager would wait 60 s for one. */
    @Implements(value = TetheringManager.class, isInAndroidSdk = false)
    public static class NoTethering {
        @Implementation
        protected String[] getTetheredIfaces() {
            return new String[0];
        }
    }

    /**
     * Android hands an explicit broadcast to the named provider only; Robolectric also hands it to
     * every receiver whose filter has the action (another provider then draws its own layout over
     * the widget). Takes the other providers out of delivery; the returned Runnable puts them back.
     */
    public static Runnable setAsideOtherProviders(Class<? extends AppWidgetProvider> provider) {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowApplication.Wrapper> others = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                others.add(w);
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        return () -> {
            for (ShadowApplication.Wrapper w : others) app.registerReceiver(w.broadcastReceiver, w.intentFilter);
        };
    }
}
