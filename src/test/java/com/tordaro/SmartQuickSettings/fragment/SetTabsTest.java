/*
 * Opens MainActivity on three tab screens through their drawer entries and checks how each one
 * reacts. A battery broadcast updates the battery row's text and icon, and denying Bluetooth
 * permission pushes the next request back. Setting rows start the matching system settings
 * intents. setUp installs a synchronous test WorkManager and grants notification permission before
 * any launch, because every test creates its own activity.
 */
package com.tordaro.SmartQuickSettings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Tabs 2-4, each opened from its drawer entry. */
@RunWith(RobolectricTestRunner.class)
public class SetTabsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The synchronous executor runs enqueued work on the calling thread, so work scheduled by
        // the activity finishes without waiting. The test WorkManager must be initialised before
        // the app first uses WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches the app and picks a drawer entry. */
    private MainActivity open(int drawerItemId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(drawerItemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after the drawer click means clickAndGetStartedAction sees only the intent
        // started by its own click.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private String clickAndGetStartedAction(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the click starts nothing, getNextStartedActivity returns null and this call throws,
        // which fails the test.
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void tab02_batteryRowShowsLevelOfBatteryBroadcast() {
        MainActivity activity = open(R.id.left_main_menu_02);

        // Temperature is given in tenths of a degree, so 312 shows as 31°C. The logo is expected
        // to be the drawable made for level 57.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        shadowOf(Looper.getMainLooper()).idle();

        String detail = ((TextView) activity.findViewById(R.id.textDetailBattery)).getText().toString();
        assertTrue(detail, detail.contains("57%") && detail.contains("31°C"));
        ImageView logo = activity.findViewById(R.id.imageLogoBattery);
        assertEquals(R.drawable.battery_digit_blue_57, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tab02_bluetoothPromptDeniedPostponesNextRequest() {
        MainActivity activity = open(R.id.left_main_menu_02);
        // Opening the tab requests BLUETOOTH_CONNECT by itself; the test answers that request with
        // a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[0]);

        long before = System.currentTimeMillis();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        long next = PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE", 0);
        assertTrue(next >= before + 3 * 24 * 3600_000L);
    }

    @Test
    public void tab03_rowOpensItsSettingsScreen() {
        MainActivity activity = open(R.id.left_main_menu_13);
        // Each tab row is checked through the intent action it starts: the GPS row starts location
        // settings, and the privacy icon starts privacy settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, clickAndGetStartedAction(activity, R.id.linearGpsSettings));
    }

    @Test
    public void tab04_rowOpensItsSettingsScreen() {
        MainActivity activity = open(R.id.left_main_menu_14);
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, clickAndGetStartedAction(activity, R.id.imageMorePrivacySettings));
    }
}
