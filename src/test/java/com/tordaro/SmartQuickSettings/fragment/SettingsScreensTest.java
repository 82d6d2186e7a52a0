/*
 * Tests three settings screens reached from MainActivity: the scanned list of all settings with
 * search, the favourites list, and the recommended list ranked by use. The scan test declares
 * which settings intents resolve through the shadow package manager. The other tests seed rows
 * directly with store() before launching. Each test then opens a screen, acts on rows or toolbar
 * items, and polls with waitFor until list counts or stored flags match. titles and row force a
 * layout so view holders are bound before they are read.
 */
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsDao;

import com.tordaro.SmartQuickSettings.OneTapTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private ShadowPackageManager packageManager;
    /**
     * Assigned by launch(), so every helper that reads views must run after it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        packageManager = shadowOf(app.getPackageManager());
    }

    @After
    public void resetDatabase() throws Exception {
        // Drops the database singleton after each test so seeded and scanned rows do not carry
        // over.
        OneTapTestSupport.resetSingletons();
    }

    @Test
    public void allSettingsScansSearchesStarsAndCountsTaps() {
        // Only these three actions resolve, so the scan is expected to store exactly three
        // settings, as the dao count below confirms.
        resolvable(Settings.ACTION_WIFI_SETTINGS);
        resolvable(Settings.ACTION_BLUETOOTH_SETTINGS);
        resolvable(Settings.ACTION_DISPLAY_SETTINGS);
        launch().getHeaderView(0).findViewById(R.id.imagePermission).performClick();
        RecyclerView list = shown(R.id.recyclerViewSettings);

        // Two category headers (wireless, device) and the three resolvable settings.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(3, dao().getAllSettings().size());

        // Voice search: the spoken words go into the search box, which narrows the list.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ivSearch).performClick();
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The recognizer result carries one phrase, "blue". It must land in the search box and
        // narrow the list.
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("blue"))));
        assertEquals("blue", ((EditText) activity.findViewById(R.id.etSearch)).getText().toString());
        // Two items remain: the category header and Bluetooth. titles skips the header because it
        // has no tvTitle.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(Arrays.asList("Bluetooth Settings"), titles(list));

        // The star must be written to the stored row, so the flag is polled from the database.
        row(list, "Bluetooth Settings").findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).isFavorite);

        // The looper clock is moved on 400 ms before the row click. The click then starts
        // Bluetooth settings and raises invokeCount to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        row(list, "Bluetooth Settings").performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).invokeCount == 1);

        // A screen that no longer resolves is not started; its failure is counted.
        packageManager.removeResolveInfosForIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), "com.android.settings");
        row(list, "Bluetooth Settings").performClick();
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).failedCount == 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void favouritesKeepMemoAndWidgetFlagAndAreRemoved() {
        // Two favourites and one non-favourite, so the favourites list must hold exactly two rows.
        store(Settings.ACTION_WIFI_SETTINGS, true, 0);
        store(Settings.ACTION_BLUETOOTH_SETTINGS, true, 0);
        store(Settings.ACTION_DISPLAY_SETTINGS, false, 0);
        launch().getMenu().performIdentifierAction(R.id.left_main_menu_17, 0);
        RecyclerView list = shown(R.id.recyclerViewFavorites);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View row = row(list, "Wifi Settings");
        EditText memo = row.findViewById(R.id.etMemo);
        // Focus is taken before typing and dropped after, and the wait expects the memo stored.
        // The widget button sets isInWidget on the same row.
        memo.requestFocus();
        memo.setText("home network");
        memo.clearFocus();
        row.findViewById(R.id.btnWidget).performClick();
        waitFor(() -> "home network".equals(setting(Settings.ACTION_WIFI_SETTINGS).memo)
                && setting(Settings.ACTION_WIFI_SETTINGS).isInWidget);

        // Un-starring asks first.
        row(list, "Bluetooth Settings").findViewById(R.id.btnFavorite).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(setting(Settings.ACTION_BLUETOOTH_SETTINGS).isFavorite);

        // Delete all asks for confirmation. Once accepted, the list empties, the empty card shows,
        // and the remaining favourite is unstarred.
        menu(10011); // delete all
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyCard).getVisibility());
        assertFalse(setting(Settings.ACTION_WIFI_SETTINGS).isFavorite);
    }

    @Test
    public void recommendedRanksByUseHidesAndShowsAll() {
        // Counts 3, 30 and 12, all last used about an hour ago, are expected to rank as Bluetooth
        // (30), Display (12), Wifi (3).
        store(Settings.ACTION_WIFI_SETTINGS, false, 3);
        store(Settings.ACTION_BLUETOOTH_SETTINGS, false, 30);
        store(Settings.ACTION_DISPLAY_SETTINGS, false, 12);
        launch().getMenu().performIdentifierAction(R.id.left_main_menu_18, 0);
        RecyclerView list = shown(R.id.recyclerViewAIRecommended);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Bluetooth Settings", "Display Settings", "Wifi Settings"), titles(list));

        row(list, "Bluetooth Settings").findViewById(R.id.btnHide).performClick();
        // Checked without waiting: the row must leave the list at once, while the hidden flag
        // reaches the database later and is polled.
        assertEquals(Arrays.asList("Display Settings", "Wifi Settings"), titles(list));
        waitFor(() -> setting(Settings.ACTION_BLUETOOTH_SETTINGS).isHiddenByUser);

        menu(10012); // show all
        // Show all brings the hidden row back, and its count of 30 puts it first again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bluetooth Settings", titles(list).get(0));
    }

    @Test
    public void recommendedHiddenRowStaysHiddenAfterTheSearchIsReset() {
        store(Settings.ACTION_WIFI_SETTINGS, false, 3);
        store(Settings.ACTION_BLUETOOTH_SETTINGS, false, 30);
        launch().getMenu().performIdentifierAction(R.id.left_main_menu_18, 0);
        RecyclerView list = shown(R.id.recyclerViewAIRecommended);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        row(list, "Bluetooth Settings").findViewById(R.id.btnHide).performClick();
        // Resetting the search must not bring back a row the user hid.
        activity.findViewById(R.id.ivReset).performClick();
        assertEquals(Arrays.asList("Wifi Settings"), titles(list));
    }

    /** A stored setting as a scan leaves it, used count times, the last time an hour ago. */
    private void store(String action, boolean favourite, int count) {
        SettingEntity e = new SettingEntity();
        e.action = action;
        // Derives the title from the action, for example "android.settings.WIFI_SETTINGS" →
        // "WIFI_SETTINGS" → "wifi_settings" → "wifi" → "Wifi Settings". This is the form the tests
        // assert against.
        String name = action.substring(action.lastIndexOf('.') + 1).toLowerCase().replace("_settings", "");
        e.title = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Settings";
        e.lastScanned = System.currentTimeMillis();
        e.isFavorite = favourite;
        e.invokeCount = count;
        // A never-used setting keeps lastInvokedTime at 0.
        e.lastInvokedTime = count > 0 ? System.currentTimeMillis() - 3_600_000L : 0;
        dao().insertAll(Arrays.asList(e));
    }

    /** The titles of the setting rows the list shows, in order (category headers have none). */
    private List<String> titles(RecyclerView list) {
        // An exact 1080×1920 measure and layout binds view holders for the visible positions.
        // findViewHolderForAdapterPosition returns null for unbound ones, so a list taller than
        // the screen would throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private View row(RecyclerView list, String title) {
        titles(list); // lays the list out
        // The loop has no upper bound: if no row has the title, a null view holder is reached and
        // the test fails with an exception.
        for (int i = 0; ; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.tvTitle);
            if (text != null && title.contentEquals(text.getText())) return row;
        }
    }

    private static void confirm() {
        // Uses the framework AlertDialog through ShadowAlertDialog, so it finds only dialogs of
        // that class.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void resolvable(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package name must match the one later passed to removeResolveInfosForIntent, or the
        // Bluetooth entry would still resolve.
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings." + action.substring(action.lastIndexOf('.') + 1);
        packageManager.addResolveInfoForIntent(new Intent(action), info);
    }

    /** Launches the app; the screen is then opened from the drawer or a drawer header icon. */
    private NavigationView launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return activity.findViewById(R.id.nav_view);
    }

    private RecyclerView shown(int listId) {
        // Idling lets the screen opened from the drawer attach its views before the list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(listId);
    }

    private void menu(int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    private SettingsDao dao() {
        return AppDatabase.getInstance(app).settingsDao();
    }

    private SettingEntity setting(String action) {
        for (SettingEntity e : dao().getAllSettings()) if (e.action.equals(action)) return e;
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 250 times, idling the looper and sleeping 20 ms each round, about five
        // seconds in all. The sleep gives work off the main thread time to finish, and the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }
}
