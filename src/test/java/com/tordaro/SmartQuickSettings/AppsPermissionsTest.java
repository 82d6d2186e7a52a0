/*
 * Robolectric tests for the installed-apps permission screens. @Before registers four permission
 * definitions and two fake launcher apps in the shadow package manager. Tests then open
 * PermissionSettingsFragment from MainActivity's drawer, wait for its background scan, and check
 * the shown list, the rows written to tb_app_list, search and the dangerous-permission filter.
 * Other tests open AppDetailsActivity from a row tap or a direct intent, or send
 * ACTION_PACKAGE_REMOVED broadcasts to check row deletion. @After drops DbManager's static
 * singleton so the next test's fresh application gets its own database.
 */
package com.tordaro.SmartQuickSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.activity.AppDetailsActivity;
import com.tordaro.SmartQuickSettings.activity.DangerousPermissionInfoActivity;
import com.tordaro.SmartQuickSettings.classes.AppListCustomObject;
import com.tordaro.SmartQuickSettings.db.DbManager;
import com.tordaro.SmartQuickSettings.fragment.PermissionSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Installed apps and their permissions: the list, the details screen, the help screen, package removal. */
@RunWith(RobolectricTestRunner.class)
public class AppsPermissionsTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    /**
     * Full permission names as Android declares them; setup marks only CONTACTS and LOCATION as
     * dangerous.
     */
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private static final String INTERNET = "android.permission.INTERNET";
    private static final String VIBRATE = "android.permission.VIBRATE";
    private static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    private Application app;

    /**
     * Two launcher apps: Alpha asks for INTERNET (normal) and ACCESS_FINE_LOCATION (dangerous with the
     * instant flag bit, as Android declares it), Beta for two normal ones and READ_CONTACTS (dangerous).
     */
    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // CONTACTS gets PROTECTION_DANGEROUS here, while INTERNET and VIBRATE get
        // PROTECTION_NORMAL.
        for (String name : new String[]{CONTACTS, INTERNET, VIBRATE}) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.protectionLevel = name.equals(CONTACTS)
                    ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            pm.addPermissionInfo(permission);
        }
        PermissionInfo location = new PermissionInfo();
        location.name = LOCATION;
        // With the flag bit added, the raw value no longer equals PROTECTION_DANGEROUS; only its
        // base bits do, and the ACCESS_FINE_LOCATION filter step checks that this case still
        // counts as dangerous.
        location.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT;
        pm.addPermissionInfo(location);
        // Installed in this order; the list and the stored rows are both expected as Alpha then
        // Beta.
        install(pm, ALPHA, "Alpha", INTERNET, LOCATION);
        install(pm, BETA, "Beta", INTERNET, CONTACTS, VIBRATE);
    }

    /**
     * Registers a package twice over: a PackageInfo with version, requested permissions and label,
     * and a launcher ResolveInfo answering ACTION_MAIN with CATEGORY_LAUNCHER, so the app also
     * turns up in launcher-activity queries.
     */
    private static void install(ShadowPackageManager pm, String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.nonLocalizedLabel = label;
        // The activity shares the package's ApplicationInfo object, so label and package name
        // agree in both lookups.
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** DbManager keeps its first context in a static; each test has a fresh application. */
    @After
    public void resetDbManager() throws Exception {
        // Reads the private static "baseManager" by reflection, since the test has no other way to
        // clear it.
        Field field = DbManager.class.getDeclaredField("baseManager");
        field.setAccessible(true);
        DbManager dbManager = (DbManager) field.get(null);
        // mDb may still be null when no step opened the database; otherwise the old connection is
        // closed before the singleton is dropped, so it does not stay open after its application
        // is gone.
        if (dbManager != null && dbManager.mDb != null) {
            dbManager.mDb.close();
        }
        field.set(null, null);
    }

    /** Waits (bounded) for the list's background load and returns the app names it shows. */
    private static String shownApps(PermissionSettingsFragment list, String expected) throws InterruptedException {
        // Polls up to 100 rounds; each advances the main looper by 100 ms and sleeps 20 ms of real
        // time so the background load can progress. It returns the last names seen even without a
        // match, so the caller's assertEquals reports the actual list; rows Alpha and Beta give
        // "Alpha,Beta".
        String names = "";
        for (int i = 0; i < 100 && !names.equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ListAdapter adapter = list.getListAdapter();
            names = "";
            // The adapter is null until the first load ends, which reads as an empty string.
            for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
                names += (row > 0 ? "," : "") + ((AppListCustomObject) adapter.getItem(row)).getName();
            }
        }
        return names;
    }

    private static List<String> storedPackages(DbManager dbManager) {
        // Sorting by PACKAGE_NAME makes the order fixed, so ALPHA comes before BETA whatever the
        // insert order was.
        Cursor cursor = dbManager.fetchRowsFromParams("test", "tb_app_list", new String[]{"PACKAGE_NAME"},
                null, null, null, null, "PACKAGE_NAME");
        List<String> packages = new ArrayList<>();
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(0));
        }
        cursor.close();
        return packages;
    }

    /**
     * Drawer item left_main_menu_15 opens the list under the tag "PermissionSettingsFragment"; the
     * wait for both apps means callers start from a finished scan.
     */
    private PermissionSettingsFragment openListFromDrawer() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.left_main_menu_15, 0);
        PermissionSettingsFragment list = (PermissionSettingsFragment)
                main.getSupportFragmentManager().findFragmentByTag("PermissionSettingsFragment");
        assertEquals("Alpha,Beta", shownApps(list, "Alpha,Beta"));
        return list;
    }

    @Test
    public void listScansLauncherAppsFiltersByDangerousPermissionAndSearches() throws Exception {
        PermissionSettingsFragment list = openListFromDrawer();
        // The scan stored exactly the two launcher packages.
        assertEquals(Arrays.asList(ALPHA, BETA), storedPackages(DbManager.getInstance(app)));

        TextView search = list.requireView().findViewById(R.id.autoCompleteTextView);
        search.setText("Bet");
        // Search runs both from the keyboard's Done action and from the search button; "Bet"
        // leaves only Beta.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Beta", shownApps(list, "Beta"));
        search.setText("Alp");
        list.requireView().findViewById(R.id.buttonSearch).performClick();
        assertEquals("Alpha", shownApps(list, "Alpha"));

        Spinner permissions = list.requireView().findViewById(R.id.spinnerPermission);
        // The spinner position is looked up by code in dangerous_permission_code rather than
        // hard-coded, so reordering that array does not break the test; setSelection with false
        // skips the animation.
        int contacts = Arrays.asList(app.getResources().getStringArray(R.array.dangerous_permission_code))
                .indexOf("READ_CONTACTS");
        permissions.setSelection(contacts, false);
        // Only Beta requests READ_CONTACTS.
        assertEquals("Beta", shownApps(list, "Beta"));
        int location = Arrays.asList(app.getResources().getStringArray(R.array.dangerous_permission_code))
                .indexOf("ACCESS_FINE_LOCATION");
        permissions.setSelection(location, false);
        // Only Alpha requests ACCESS_FINE_LOCATION, whose flagged protection level still counts as
        // dangerous.
        assertEquals("Alpha", shownApps(list, "Alpha"));
    }

    @Test
    public void packageRemovedBroadcastDeletesItsRow() {
        Robolectric.buildActivity(MainActivity.class).setup();
        DbManager dbManager = DbManager.getInstance(app);
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (String packageName : new String[]{ALPHA, BETA}) {
            ContentValues row = new ContentValues();
            row.put("PACKAGE_NAME", packageName);
            rows.add(row);
        }
        // insertTA returns one entry for each inserted row, so two rows go in.
        assertEquals(2, dbManager.insertTA("test", "tb_app_list", rows).size());

        // An update removes the old version first, flagged as replacing: the app stays listed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BETA))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Without EXTRA_REPLACING this is a real uninstall, so ALPHA's row must go.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ALPHA)));
        // Delivers the broadcasts queued on the main looper before the table is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the replaced package keeps its row.
        assertEquals(Arrays.asList(BETA), storedPackages(dbManager));
    }

    @Test
    public void tappedRowOpensDetailsWithPermissionsCountedApartAndUninstallForThatPackage() throws Exception {
        PermissionSettingsFragment list = openListFromDrawer();
        // Position 1 is Beta, because the list shows Alpha then Beta.
        shadowOf(list.getListView()).performItemClick(1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BETA, opened.getStringExtra("packageName"));
        // The details screen is built from the very intent the list started, so the packageName
        // hand-off is checked end to end.
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, opened).setup().get();

        assertEquals("Beta", ((TextView) details.findViewById(R.id.app_name)).getText().toString());
        LinearLayout rows = details.findViewById(R.id.linear0002);
        // One row per permission Beta requests. Row 0 is READ_CONTACTS although Beta requested it
        // second, so the dangerous permission is listed first.
        assertEquals(3, rows.getChildCount());
        TextView level = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        TextView name = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
        assertEquals("DANGEROUS READ_CONTACTS", level.getText() + " " + name.getText());
        List<PieEntry> slices = ((PieChart) details.findViewById(R.id.chart)).getData().getDataSet().getEntries();
        // Beta has two normal permissions (INTERNET, VIBRATE) and one dangerous one; both slices
        // go into one string so a mismatch shows the whole chart.
        assertEquals("NORMAL=2.0 DANGEROUS=1.0", slices.get(0).getLabel() + "=" + slices.get(0).getValue()
                + " " + slices.get(1).getLabel() + "=" + slices.get(1).getValue());

        // button_03 starts ACTION_UNINSTALL_PACKAGE with a package: URI for the package shown.
        details.findViewById(R.id.button_03).performClick();
        Intent uninstall = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + BETA, uninstall.getDataString());
    }

    @Test
    public void helpOnDetailsOpensDangerousPermissionInfo() {
        // Opened directly with the packageName extra, without going through the list.
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("packageName", ALPHA);
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();

        // clickMenuItem runs the options-menu item with id 1007 as a tap would.
        shadowOf(details).clickMenuItem(1007);
        Intent help = shadowOf(details).getNextStartedActivity();
        assertEquals(DangerousPermissionInfoActivity.class.getName(), help.getComponent().getClassName());

        AppCompatActivity info = Robolectric.buildActivity(DangerousPermissionInfoActivity.class, help).setup().get();
        // The title is read from the action bar's custom view rather than from setTitle.
        TextView title = info.getSupportActionBar().getCustomView().findViewById(R.id.acionbar_title);
        assertEquals(info.getString(R.string.text_dang_perm), title.getText().toString());
    }
}
