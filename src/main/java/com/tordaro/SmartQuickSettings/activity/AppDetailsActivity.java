/*
 * Shows details of one installed app, named by the "packageName" intent extra, and offers actions
 * to open it, uninstall it or open its system settings page. onCreate only sets the layout, reads
 * the default preferences and installs the custom action bar. onStart does the rest. It binds the
 * views, reads the package through PackageManager and fills the info fields. It then builds one
 * row per classified android.permission.* entry and feeds the normal and dangerous counts to a pie
 * chart. Because onStart reruns on every return to the screen, it clears the generated rows and
 * resets the counters before refilling them, while a banner ad manager follows pause, resume and
 * destroy.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.ApplicationUtils;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.FontFitTextView;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "AppDetailsActivity";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Item ids for options-menu entries created in code; onOptionsItemSelected matches on them, so
     * they must differ from each other and from android.R.id.home.
     */
    private static final int MENU_HELP = 1007;
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_SIMPLE_VIEW = 10005;

    /**
     * Assigned in onCreate, before onStart reads PREFERENCE_SIMPLE_VIEW from it and before the
     * menu handler writes that key back.
     */
    SharedPreferences prefsDefault;

    private AdmobBannerManager bannerAdManager;

    PackageManager packageManager;
    /**
     * Read from the intent at each onStart; every lookup, launch, uninstall and settings intent in
     * this class is built from it.
     */
    String mPackageName;

    /**
     * Mirrors the PREFERENCE_SIMPLE_VIEW key: loaded in onStart and flipped by the
     * MENU_SIMPLE_VIEW branch.
     */
    boolean preferenceSimpleView;

    ImageView app_icon;

    TextView app_name;
    TextView package_name;
    /**
     * Filled in onStart with, in order, version name, version code, install date, APK
     * last-modified date, APK size and install type.
     */
    TextView app_info_value_01;
    TextView app_info_value_02;
    TextView app_info_value_03;
    TextView app_info_value_04;
    TextView app_info_value_05;
    TextView app_info_value_09;

    Button button_01;
    Button button_03;
    Button button_05;

    ImageButton buttonPermissionInfo;

    private FrameLayout adContainerView;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    PieChart pieChart;
    /**
     * Parallel arrays: index 0 is the normal count and index 1 the dangerous count, and
     * setupPieChart pairs value i with label i, so both arrays must keep the same order and
     * length.
     */
    float[] permission_data = {0,0};
    String[] permission_kind = {"NORMAL", "DANGEROUS"};

    /**
     * linear0001 is only a tap target for the permission info screen; linear0002 is also a tap
     * target and is the container that receives the generated permission rows.
     */
    LinearLayout linear0001;
    LinearLayout linear0002;

    /**
     * Written by the permission loop in onStart and read by setupPieChart; onStart zeroes them
     * first, so a second start does not add to the counts of the first.
     */
    int count_normal = 0;
    int count_dangerous = 0;

    /**
     * Builds the styled text first given to the chart centre in onStart; setupPieChart, later in
     * the same onStart, replaces it with plain "100%", so this text is overwritten on every start.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("MPAndroidChart\ndeveloped by Jane Doe Smith");
        // The first 14 characters get 1.7x size and the primary text colour.
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.clean_text_primary)), 0, 14, 0);
        // The middle range runs from index 14 to length - 15 and gets normal style, secondary
        // colour and 0.8x size; the tail range starts at length - 14, so the two ranges never
        // overlap.
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.clean_text_secondary)), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        // The last 14 characters are italic and drawn in the chart library's holo blue.
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 14, s.length(), 0);

        return s;
    }

    /**
     * Returns the permission names the package requests, or an empty list when the package is not
     * found or requests none. In the non-empty case the result is a fixed-size view over the
     * PackageInfo array, so callers must not add or remove entries. It is static and works from
     * any Context.
     */
    public static List<String> getAppPermissions(Context context, String packageName) {
        List<String> permissions = new ArrayList<>();

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                permissions = Arrays.asList(packageInfo.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return permissions;
    }

    /**
     * Registered as a field initializer, so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires. A RESULT_CANCELED from the launched screen
     * shows a toast and closes this activity; any other result code is only logged.
     */
    final ActivityResultLauncher<Intent> startActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult - result.getResultCode():" + result.getResultCode());
                if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.text_ok), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
    );

    /**
     * Swaps the default title for an inflated custom view, enables the Up arrow and flattens the
     * bar; nothing happens when the theme provides no action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflate the custom layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent, so the custom view gets no layout params from a root
            // before setCustomView places it.
            View customView = inflater.inflate(R.layout.actionbar_custom_title_for_activity,null);

            FontFitTextView title = customView.findViewById(R.id.acionbar_title);
            title.setText(getString(R.string.text_app_dtl));

            actionBar.setCustomView(customView);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(
                    ContextCompat.getDrawable(this, R.drawable.bg_appbar_clean));
            actionBar.setElevation(0); // Removes shadow
        }
    }

    /**
     * Turns the two counters into chart slices, so it must run after the permission loop in
     * onStart has finished counting. It also overrides settings made earlier in onStart: the
     * centre text and the hole radius (58 becomes 50).
     */
    private void setupPieChart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupPieChart() - count_normal :" + count_normal);
        Logger.d(LOG_TAG1, LOG_TAG2, "setupPieChart() - count_dangerous :" + count_dangerous);

        // Rebuilt from the counters on each call, so the chart always shows the counts of the
        // latest permission scan.
        permission_data = new float[]{count_normal, count_dangerous};

        List<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < permission_data.length; i++) {
            // Each entry pairs a count with its label from permission_kind; the chart library
            // computes the percentages because onStart enabled percent values.
            entries.add(new PieEntry(permission_data[i], permission_kind[i]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        pieChart.invalidate(); // refresh chart

        // 2. Configure PieChart
        pieChart.setCenterText("100%");
        pieChart.setCenterTextSize(17f);
        pieChart.setDrawEntryLabels(true);
        pieChart.setContentDescription("Ratio(%)");
        pieChart.setEntryLabelTextSize(12f);
        // This 50 overrides the 58 set in onStart, while the transparent circle stays at 61, so a
        // wider translucent ring shows around the hole.
        pieChart.setHoleRadius(50f);    //안쪽 큰원 (=도넛 크기)
        pieChart.setEntryLabelTypeface(Typeface.SANS_SERIF);

        // 3. Setup the Legend
        Legend legend = pieChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(14f);
        legend.setTextColor(ContextCompat.getColor(this, R.color.clean_text_primary));
        legend.setFormSize(20f);
        legend.setFormToTextSpace(5f);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
    }

    /**
     * Formats a decimal byte count as text in powers of 1024, with at most two fraction digits and
     * grouping. Examples: "1536" gives idx floor(log 1536 / log 1024) = 1, so 1.5 and "1.5 KB".
     * "1048576" gives idx 2 and "1 MB". "0.5" gives idx -1, which is clamped to 0, so "0.5 bytes".
     * Null, empty and unparsable input give "0 bytes".
     */
    public String byteCalculation(String bytes) {
        try {
            if (bytes == null || bytes.isEmpty()) {
                return "0 bytes";
            }
            // A non-numeric string throws NumberFormatException here, which the catch turns into
            // "0 bytes".
            double value = Double.parseDouble(bytes);
            String[] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};
            int idx = 0;
            // Zero, negative values and NaN all fail this test and fall through to "0 bytes";
            // sizes past the PB range are clamped to index 5 and shown as a large PB figure.
            if (value > 0) {
                // getting digits count
                idx = (int) Math.floor(Math.log(value) / Math.log(1024));
                // avoiding index overflow
                idx = Math.max(0, Math.min(idx, units.length - 1));
                // calculating final value
                value /= Math.pow(1024, idx);
                // rounding value to 2 digits
                DecimalFormat df = new DecimalFormat("#,###.##");
                // Rounding follows DecimalFormat's default half-even mode, so 1.005 KB can print
                // as "1 KB".
                return df.format(value) + " " + units[idx];
            }
            // Reached for any non-positive or NaN value, giving the same text as the empty-input
            // case.
            return "0 " + units[0];
        } catch (NumberFormatException | ArithmeticException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "byteCalculation error: " + e.getMessage());
            return "0 bytes";
        }
    }

    /**
     * Single handler for every view that onStart registers with this activity as its listener; it
     * dispatches on the view id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.button_01) {
            try {
                // PackageManager returns null when the package has no launchable activity. The
                // NullPointerException from addFlags then lands in the catch below and shows the
                // not-found toast.
                Intent intent = getPackageManager().getLaunchIntentForPackage (mPackageName);
                // The new-task flag is needed because the start goes through the application
                // context rather than this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtils.startActivitySafety(getApplicationContext(), intent);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Toast.makeText(this, getString(R.string.text_not_found_app), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_03) { //UNINSTALL_PACKAGE
            Uri packageUri = Uri.parse("package:" + mPackageName);
            // Below API 28 a plain ACTION_DELETE is fired with no result. From 28 on,
            // ACTION_UNINSTALL_PACKAGE goes through the result launcher, so its callback can close
            // this screen on a cancelled result.
            if (Build.VERSION.SDK_INT < 28) {
                Intent intentUninstall = new Intent(Intent.ACTION_DELETE, packageUri);
                CommonUtils.startActivitySafety(getApplicationContext(), intentUninstall);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                    startActivityResultLauncher.launch(intent);

                } catch (Exception e) {
                    // Any failure to launch the uninstall screen is reported as a toast and
                    // nothing else happens.
                    Toast.makeText(this, "Not found Activity!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.button_05) {
            try {

                Intent intent = new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts builds a "package:" URI with the package name as the
                // scheme-specific part, which the system settings screen uses to pick the app.
                intent.setData(Uri.fromParts("package", mPackageName, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from this activity; a failure such as no handling activity is only
                // logged.
                startActivity(intent);

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (id == R.id.buttonPermissionInfo) {
            // The permission-info button, both layouts and the MENU_HELP item all open the same
            // DangerousPermissionInfoActivity.
            try {
                startActivity(new Intent (this, DangerousPermissionInfoActivity.class));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (id == R.id.linear0001) {
            try {
                startActivity(new Intent (this, DangerousPermissionInfoActivity.class));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (id == R.id.linear0002) {
            try {
                startActivity(new Intent (this, DangerousPermissionInfoActivity.class));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // Set before super.onCreate so the window keeps content inside the system bars before any
        // layout is attached.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        super.onCreate(savedInstanceState);

        // If inflation fails, finish() followed by return sends the activity straight to
        // onDestroy, so onStart never runs findViewById against a missing layout.
        try {
            setContentView(R.layout.activity_app_details);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Read data                                                                                                                                       //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Set the toolbar                                                                                                            //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        setupActionBar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
        // Menu items are added after the super call, so they follow any items the base class adds.
        super.onCreateOptionsMenu(menu);
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Create a menu                                                                                                                                                          //
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Dynamically add a menu item                                                                                                                                             //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_dang_perm))).setIcon(R.drawable.set_help_center_24px).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

        // Returning true is what makes the menu display.
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // The banner manager is still null if the activity ends before the posted runnable in
        // onStart runs, or if onCreate finished early.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unmatched ids fall through to the super call at the end.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();    // close this activity and return to preview activity (if there is any)
                return true;
            case MENU_HELP:
                try {
                    startActivity(new Intent (this, DangerousPermissionInfoActivity.class));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                return true;
            case MENU_SIMPLE_VIEW:

                try {
                    // Flips the item's check mark, stores the new state under
                    // PREFERENCE_SIMPLE_VIEW and confirms with a toast.
                    item.setChecked(!item.isChecked());
                    preferenceSimpleView = item.isChecked();

                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putBoolean("PREFERENCE_SIMPLE_VIEW", preferenceSimpleView);
                    // apply() writes the preference asynchronously and does not report failure.
                    editor.apply();

                    if (preferenceSimpleView) {
                        Toast.makeText(this, "On", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Off", Toast.LENGTH_SHORT).show();
                    }

                    // Calling onResume directly reruns only its body, which logs a screen view and
                    // resumes the banner; the package data and rows are loaded in onStart and are
                    // not rebuilt here.
                    onResume();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                return true;

            case MENU_RECOMMEND:

                // Hands the share action to SmartAppsUtils with this activity as context.
                SmartAppsUtils.linkAppShare(this);

                return true;
        }

        // It is not handled in this activity

        // Second, it's possible that the message is handled by the parent activity
        // AND possible that the parent activity handles this message.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // Forwards the pause to the banner so it stops while the screen is hidden.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
        // Adds nothing to the menu; it only logs before delegating.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");

        // Logs a screen view on every resume, including the direct call from the simple-view menu
        // branch.
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_AppDetailsActivity", "QS_AppDetailsActivity");

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    /**
     * All data loading lives here rather than in onCreate, so the screen refreshes on each return.
     * The order matters: views are bound and the counters reset before the permission loop, and
     * setupPieChart runs only after counting.
     */
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        try {
            Intent intent = getIntent();
            // A missing extra gives null; only a toast follows, and the method keeps going to the
            // package lookup below.
            mPackageName = intent.getStringExtra("packageName");
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - mPackageName : "+mPackageName);

            if (mPackageName == null) {
                Toast.makeText(this, "No Package name!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        app_icon = findViewById(R.id.app_icon);

        app_name = findViewById(R.id.app_name);
        package_name = findViewById(R.id.package_name);
        app_info_value_01 = findViewById(R.id.app_info_value_01);
        app_info_value_02 = findViewById(R.id.app_info_value_02);
        app_info_value_03 = findViewById(R.id.app_info_value_03);
        app_info_value_04 = findViewById(R.id.app_info_value_04);
        app_info_value_05 = findViewById(R.id.app_info_value_05);
        app_info_value_09 = findViewById(R.id.app_info_value_09);

        button_01 = findViewById(R.id.button_01);
        button_03 = findViewById(R.id.button_03);
        button_05 = findViewById(R.id.button_05);
        buttonPermissionInfo = findViewById(R.id.buttonPermissionInfo);

        button_01.setOnClickListener(this);
        button_03.setOnClickListener(this);
        button_05.setOnClickListener(this);
        buttonPermissionInfo.setOnClickListener(this);

        // Back simply finishes this activity; passing this as the lifecycle owner ties the
        // callback to the activity's lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Create the GoogleMobileAdsConsentManager instance.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());

        // In the code here the consent manager is only queried for these log lines; showing the
        // banner is left to the banner manager.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Set the chart                                                                                                              //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        pieChart = findViewById(R.id.chart);
        // With percent values on, slices are labelled with their share of the total rather than
        // the raw counts.
        pieChart.setUsePercentValues(true); // percent applied
        pieChart.getDescription().setEnabled(false); // description disabled
        // Extra offsets are given in left, top, right, bottom order.
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);  //Touch Scroll (1: Free spinning <-> 0: Momentum)
        pieChart.setCenterText(generateCenterSpannableText());

        pieChart.setDrawHoleEnabled(true);    //안쪽 구멍 => rim
        pieChart.setHoleColor(ContextCompat.getColor(this, R.color.clean_card_bg));
        pieChart.setCenterTextColor(ContextCompat.getColor(this, R.color.clean_text_primary));
        pieChart.setTransparentCircleColor(ContextCompat.getColor(this, R.color.clean_card_bg));
        // Alpha 110 out of 255 makes the ring around the hole partly see-through.
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);    //안쪽 큰원 (=도넛 크기)
        pieChart.setTransparentCircleRadius(61f);   //안쪽 작은 원 (도넛과 우겨씬 구분)
        pieChart.setDrawCenterText(true); // chart center text displays
        pieChart.setRotationAngle(0);  // chart rotation angle
        pieChart.setRotationEnabled(true);   // Allow rotation
        pieChart.setHighlightPerTapEnabled(true); // Allow selecting chart by touch

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Set a click listener for the main linearLayout object
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        linear0001 = findViewById(R.id.linear0001);
        linear0001.setOnClickListener(this);

        linear0002 = findViewById(R.id.linear0002);
        linear0002.setOnClickListener(this);
        // Clears the rows built by an earlier start, so returning to the screen does not duplicate
        // the permission list.
        linear0002.removeAllViews();

        // Zeroed here for the same reason: the loop below increments these, and setupPieChart
        // reads them.
        count_normal = 0;
        count_dangerous = 0;

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Read data.                                                                                                                 //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        preferenceSimpleView = prefsDefault.getBoolean("PREFERENCE_SIMPLE_VIEW", false);

        packageManager = getPackageManager();

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - mPackageName : "+mPackageName);

        try {
            // Throws NameNotFoundException when the package is not installed. The outer catch then
            // shows a toast and closes the screen three seconds later, leaving the header fields
            // unfilled.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName, 0);
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);

            PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
            String appName = ApplicationUtils.getApplicationLabel(packageManager, packageInfo.applicationInfo);
            String versionName = packageInfo.versionName;
            String versionCode = packageInfo.versionCode + "";

            try {
                // The inner try keeps a failure while building permission rows from stopping the
                // header fields below from being filled.
                List<String> permissions = getAppPermissions(getApplicationContext(), mPackageName);
                List<String> arrayListPermission = new ArrayList<>();

                ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                // Split each array as token and print them
                ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                int k = 0;
                // k counts every requested token for the log lines; t counts only entries added to
                // arrayListPermission, so t always equals that list's size.
                int t = 0;

                for (String token : permissions) {
                    k++;

                    // Tokens without the android.permission. substring are only logged; they
                    // appear neither in the rows nor in the chart counts.
                    if (token.contains("android.permission.")) {
                        String protectionLevel = "unknown";

                        try {
                            // Throws NameNotFoundException when the permission is not defined on
                            // this device. That token is then logged and skipped entirely: no row,
                            // no count, no t++.
                            PermissionInfo pi = this.getPackageManager().getPermissionInfo(token, PackageManager.GET_META_DATA);
                            Logger.d(LOG_TAG1, LOG_TAG2, "pi.protectionLevel:"+pi.protectionLevel);

                            // Only the base level is compared, with the flag bits masked off, so
                            // a dangerous level with a flag bit set still matches its named case.
                            // Any other base level falls to default and is counted as normal.
                            switch (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) {
                                case PermissionInfo.PROTECTION_DANGEROUS:
                                    protectionLevel = "DANGEROUS";
                                    count_dangerous++;
                                    break;
                                case PermissionInfo.PROTECTION_SIGNATURE:
                                    protectionLevel = "SIGNATURE";
                                    break;
                                case PermissionInfo.PROTECTION_INTERNAL:
                                    protectionLevel = "INTERNAL";
                                    break;
                                case PermissionInfo.PROTECTION_MASK_BASE:
                                    protectionLevel = "MASK_BASE";

                                    break;
                                case PermissionInfo.PROTECTION_MASK_FLAGS:
                                    protectionLevel = "MASK_FLAGS";

                                    break;
                                default:
                                    // Any other level is counted as normal
                                    protectionLevel = "NORMAL";
                                    count_normal++;
                                    break;

                            }

                            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - permission 1 : "+ mPackageName +"===>" + k + ":" + token.replace("android.permission.", "") + "=====>" + protectionLevel);

                            t++;
                            // Stored as LEVEL@NAME with the android.permission. prefix stripped,
                            // for example "DANGEROUS@CAMERA", so that sorting groups rows by
                            // level.
                            arrayListPermission.add(protectionLevel + "@" + token.replace("android.permission.", ""));

                        } catch (PackageManager.NameNotFoundException e) {

                            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - permission 2 : "+ mPackageName +"===>" + k + ":" + token.replace("android.permission.", "") + "=====>" + protectionLevel);
                            Logger.e(LOG_TAG1, LOG_TAG2, e);

                        }
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - permission 3 : "+ mPackageName +"===>" + k + ":" + token.replace("android.permission.", ""));
                    }
                }

                int lengthArrayListPermission = arrayListPermission.size();
                // Lexicographic order puts DANGEROUS rows first, then INTERNAL, MASK_*, NORMAL and
                // SIGNATURE, each sorted by permission name.
                Collections.sort(arrayListPermission);

                // Sized by t, which equals lengthArrayListPermission, so index i below never runs
                // past these arrays.
                LinearLayout[] linear = new LinearLayout[t];
                TextView[] textView01 = new TextView[t];
                TextView[] textView02 = new TextView[t];

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Converts 2 dp to pixels; at density 2.75 that is Math.round(5.5) = 6 px.
                // padding2 is always 0 whatever the density.
                int padding1 = Math.round(2 * metrics.density);
                int padding2 = Math.round(0 * metrics.density);

                for (int i = 0; i < lengthArrayListPermission; i++) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - arrayListPermission.get(k) : "+ arrayListPermission.get(i));

                    // A limit of 2 splits only at the first "@", and the length check skips any
                    // entry without one.
                    String[] strArr = arrayListPermission.get(i).split("@", 2);

                    if (strArr.length >= 2) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - strArr[0] : "+ strArr[0]);
                        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - strArr[1] : "+ strArr[1]);

                        linear[i] = new LinearLayout(this);
                        textView01[i] = new TextView(this);
                        textView02[i] = new TextView(this);

                        // The row and its two text views all get id i, so ids are not unique
                        // within linear0002.
                        linear[i].setId(i);
                        linear[i].setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.xml_style_background_permission));

                        textView01[i].setId(i);
                        textView02[i].setId(i);

                        textView01[i].setMaxLines(1);
                        textView01[i].setEllipsize(TextUtils.TruncateAt.END);

                        textView02[i].setMaxLines(1);
                        textView02[i].setEllipsize(TextUtils.TruncateAt.END);

                        textView01[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small_03));
                        textView02[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small_03));

                        linear[i].setOrientation(LinearLayout.HORIZONTAL);
                        // Each row fills the container's width and wraps its height, with its
                        // children laid out side by side.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = padding2;
                        linear[i].setLayoutParams(layoutParams);
                        linear[i].setVerticalGravity(Gravity.CENTER_VERTICAL);

                        // Width 0 with weights 1 and 2 splits the row so the level column takes
                        // one third of the width and the name column two thirds.
                        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        textView01[i].setLayoutParams(layoutParams);
                        textView01[i].setTag("" + i);
                        // The style is applied before setTextColor, so the colour chosen below
                        // overrides any colour from the style.
                        textView01[i].setTextAppearance(R.style.DynamicTextView01);
                        textView01[i].setText(strArr[0]);
                        textView01[i].setPadding(padding1, padding1, padding1, padding1);

                        // Dangerous rows use the primary text colour and all other levels the
                        // secondary one, matching the check on textView02 below.
                        if (strArr[0].contains("DANGEROUS")) {
                            textView01[i].setTextColor(ContextCompat.getColor(this, R.color.clean_text_primary));
                        } else {
                            textView01[i].setTextColor(ContextCompat.getColor(this, R.color.clean_text_secondary));
                        }

                        linear[i].addView(textView01[i]);

                        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                        textView02[i].setLayoutParams(layoutParams);
                        textView02[i].setTag("" + i);
                        textView02[i].setTextAppearance(R.style.DynamicTextView01);
                        textView02[i].setText(strArr[1]);
                        textView02[i].setPadding(padding1, padding1, padding1, padding1);

                        if (strArr[0].contains("DANGEROUS")) {
                            textView02[i].setTextColor(ContextCompat.getColor(this, R.color.clean_text_primary));
                        } else {
                            textView02[i].setTextColor(ContextCompat.getColor(this, R.color.clean_text_secondary));
                        }

                        textView02[i].setGravity(Gravity.CENTER_VERTICAL);

                        linear[i].addView(textView02[i]);

                        // Appended in sorted order to the container that was cleared at the start
                        // of onStart.
                        linear0002.addView(linear[i]);
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - packageInfo.firstInstallTime : "+ packageInfo.firstInstallTime);

            // The first-install timestamp is formatted for the current locale with the year shown
            // and names abbreviated.
            String strInstallTime = DateUtils.formatDateTime(getApplicationContext(), packageInfo.firstInstallTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

            // Uses the APK file's modification time; File.lastModified returns 0 when the file is
            // missing or unreadable, which would format as the epoch date.
            long lastModified = new File(applicationInfo.sourceDir).lastModified();
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - lastModified : "+ lastModified);

            String strLastModified = DateUtils.formatDateTime(getApplicationContext(), lastModified, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

            String apkPath = applicationInfo.sourceDir;
            Logger.d(LOG_TAG1, LOG_TAG2,"onResume() - packageInfo.applicationInfo.sourceDir : "+ packageInfo.applicationInfo.sourceDir);

            File sourceFile = new File(apkPath);

            long fileSize;
            try {
                // File.length returns 0 for a missing file; the catch covers exceptions such as a
                // SecurityException and also falls back to 0.
                fileSize = sourceFile.length();
            } catch (Exception e) {
                fileSize = 0;
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Tests the FLAG_SYSTEM bit to choose between the two install-type strings.
            String strAppInsType = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM ? getString(R.string.text_app_ins_type_01) : getString(R.string.text_app_ins_type_02);

            app_icon.setImageDrawable(icon);
            app_name.setText(appName);
            package_name.setText(mPackageName);

            app_info_value_01.setText(versionName);
            app_info_value_02.setText(versionCode);
            app_info_value_03.setText(strInstallTime);
            app_info_value_04.setText(strLastModified);
            // The size goes through byteCalculation as a string; for example 25165824 bytes shows
            // as "24 MB".
            app_info_value_05.setText(byteCalculation(fileSize + ""));
            app_info_value_09.setText(strAppInsType);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, "No application info!", Toast.LENGTH_SHORT).show();

            // The delay leaves the toast visible before closing. The no-argument Handler binds to
            // this thread's looper, the main one in onStart. setupPieChart still runs after this
            // catch, drawing whatever counts were reached.
            new Handler().postDelayed(this::finish, 3000);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();

            // Any other exception in the block gets the same delayed close after a generic error
            // toast.
            new Handler().postDelayed(this::finish, 3000);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Set the data                                                                                                               //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        setupPieChart();

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //adContainerView                                                                                                                 //
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        adContainerView = findViewById(R.id.ad_view_container);

        // Queued on the container's message queue, so it runs after the current onStart pass. The
        // manager is created once per activity instance and reused on later starts, while
        // showBannerIfAllowed is asked again on every start.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); //<-AppDetailsActivity
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    public void onStop() {
        // Only logs; the banner is paused in onPause and released in onDestroy, not here.
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

    }
}
