package com.tordaro.SmartQuickSettings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private ShadowPackageManager packageManager;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packageManager = shadowOf(app.getPackageManager());
    }

    @After
    public void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    @Test
    public void allSettingsScansSearchesStarsAndCountsTaps() {
        resolvable(Settings.ACTION_WIFI_SETTINGS);
        resolvable(Settings.ACTION_BLUETOOTH_SETTINGS);
        resolvable(Settings.ACTION_DISPLAY_SETTINGS);
        RecyclerView list = open(new AllSettingsListFragment(), R.id.recyclerViewSettings);

        // Two category headers (wireless, device) and the three resolvable settings.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(3, dao().getAllSettings().size());

        // Voice search: the spoken words go into the search box, which narrows the list.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ivSearch).performClick();
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("blue"))));
        assertEquals("blue", ((EditText) activity.findViewById(R.id.etSearch)).getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View row = row(list, 1);
        row.findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).isFavorite);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        row.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).invokeCount == 1);

        // A screen that no longer resolves is not started; its failure is counted.
        packageManager.removeResolveInfosForIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), "com.android.settings");
        row.performClick();
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).failedCount == 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void favouritesKeepMemoAndWidgetFlagAndAreRemoved() {
        store(Settings.ACTION_WIFI_SETTINGS, true, 0);
        store(Settings.ACTION_BLUETOOTH_SETTINGS, true, 0);
        store(Settings.ACTION_DISPLAY_SETTINGS, false, 0);
        RecyclerView list = open(new FavoriteSettingsFragment(), R.id.recyclerViewFavorites);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View row = row(list, 0);
        EditText memo = row.findViewById(R.id.etMemo);
        memo.requestFocus();
        memo.setText("home network");
        memo.clearFocus();
        row.findViewById(R.id.btnWidget).performClick();
        waitFor(() -> "home network".equals(setting(Settings.ACTION_WIFI_SETTINGS).memo)
                && setting(Settings.ACTION_WIFI_SETTINGS).isInWidget);

        // Un-starring asks first.
        row(list, 1).findViewById(R.id.btnFavorite).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(setting(Settings.ACTION_BLUETOOTH_SETTINGS).isFavorite);

        shadowOf(activity).clickMenuItem(10011); // delete all
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyCard).getVisibility());
        assertFalse(setting(Settings.ACTION_WIFI_SETTINGS).isFavorite);
    }

    @Test
    public void recommendedRanksByUseHidesAndShowsAll() {
        long now = System.currentTimeMillis();
        store(Settings.ACTION_WIFI_SETTINGS, false, 3);
        store(Settings.ACTION_BLUETOOTH_SETTINGS, false, 30);
        store(Settings.ACTION_DISPLAY_SETTINGS, false, 12);
        RecyclerView list = open(new AIRecommendedSettingsFragment(), R.id.recyclerViewAIRecommended);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Bluetooth Settings", "Display Settings", "Wifi Settings"), titles(list));

        row(list, 0).findViewById(R.id.btnHide).performClick();
        assertEquals(Arrays.asList("Display Settings", "Wifi Settings"), titles(list));
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).isHiddenByUser);

        shadowOf(activity).clickMenuItem(10012); // show all
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bluetooth Settings", titles(list).get(0));
    }

    /** A stored setting as a scan leaves it, used count times, the last time an hour ago. */
    private void store(String action, boolean favourite, int count) {
        SettingEntity e = new SettingEntity();
        e.action = action;
        String name = action.substring(action.lastIndexOf('.') + 1).toLowerCase().replace("_settings", "");
        e.title = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Settings";
        e.lastScanned = System.currentTimeMillis();
        e.isFavorite = favourite;
        e.invokeCount = count;
        e.lastInvokedTime = count > 0 ? System.currentTimeMillis() - 3_600_000L : 0;
        dao().insertAll(Arrays.asList(e));
    }

    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void resolvable(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings." + action.substring(action.lastIndexOf('.') + 1);
        packageManager.addResolveInfoForIntent(new Intent(action), info);
    }

    private RecyclerView open(Fragment fragment, int listId) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity.findViewById(listId);
    }

    private View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SettingsDao dao() {
        return AppDatabase.getInstance(app).settingsDao();
    }

    private SettingEntity setting(String action) {
        for (SettingEntity e : dao().getAllSettings()) if (e.action.equals(action)) return e;
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }
}
