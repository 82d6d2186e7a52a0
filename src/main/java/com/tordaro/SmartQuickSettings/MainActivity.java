/*
 * Runs the app's single main screen: a toolbar with a custom title and a language button, a left
 * navigation drawer, and one fragment container that every screen is swapped into. Drawer items,
 * header icons, widget and shortcut intents and the back button all end in replacing the fragment
 * in R.id.fragment_container, tagged with a name string so back handling and the ad rule can read
 * it later. Lifecycle callbacks drive the side work: onStart checks the WRITE_SETTINGS grant
 * against a snooze timestamp in the default shared preferences, starts widget and status services,
 * and runs the one-time notification permission flow; onResume logs analytics, refreshes the
 * language label and asks for a review. The package broadcast receiver registered in onCreate is
 * unregistered in onDestroy, and the interstitial ad helper created in onCreate is cleared there
 * too.
 */
package com.tordaro.SmartQuickSettings;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartQuickSettings.classes.Prefs;
import com.tordaro.SmartQuickSettings.classes.ShortcutController;
import com.tordaro.SmartQuickSettings.fragment.AIRecommendedSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.AllSettingsListFragment;
import com.tordaro.SmartQuickSettings.fragment.AppInfoFragment;
import com.tordaro.SmartQuickSettings.fragment.AppSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.FavoriteSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.OneTapModeFragment;
import com.tordaro.SmartQuickSettings.fragment.PermissionSettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab01Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab02Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab03Fragment;
import com.tordaro.SmartQuickSettings.fragment.SetTab04Fragment;
import com.tordaro.SmartQuickSettings.fragment.SettingsFragment;
import com.tordaro.SmartQuickSettings.fragment.SystemInfoFragment;
import com.tordaro.SmartQuickSettings.service.ExternalAppsReceiver;
import com.tordaro.SmartQuickSettings.util.AdmobInterstitialManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.FontFitTextView;
import com.tordaro.SmartQuickSettings.util.InAppReviewHelper;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;
import com.tordaro.SmartQuickSettings.util.ThemeHelper;
import com.tordaro.SmartQuickSettings.widget.WidgetPrefs;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "MainActivity";
    private static final String LOG_TAG2 = "QuickSettings";


    /**
     * Application context, assigned partway through onCreate; it stays null if setContentView
     * fails and the activity finishes early.
     */
    public Context context;

    /**
     * Default shared preferences holding PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE and
     * PREFERENCE_STATUSBAR_INTEGRATION. It is assigned in onCreate, so onStart,
     * startNotificationIfEnabled and the permission dialog can read it.
     */
    public SharedPreferences prefsDefault;

    // Main menu - lefv side
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Final so that the exact instance registered in onCreate is the one passed to
     * unregisterReceiver in onDestroy.
     */
    final ExternalAppsReceiver mPackageEventReceiver = new ExternalAppsReceiver();
    // 기존(이전)의 WRITE_SETTINGS 권한 상태 보관 변수
    boolean mHasWriteSettingsPermission = false;

    // 알림 권한 요청 Launcher
    private ActivityResultLauncher<String> notificationPermissionLauncher;
    /**
     * Stops the notification permission flow from repeating, because onStart calls it on every
     * return to the foreground. It is never reset, so a denied request is not asked again while
     * this activity instance lives.
     */
    private boolean hasCheckedNotificationPermission = false;
    // Header view
    ImageView imageOneTap;
    ImageView imageAISet;
    ImageView imagePermission;
    ImageView imageInfo;
    ImageView imageSetting;
    // Custom Title ActionBar
    LayoutInflater inflator;
    /**
     * Custom action bar view, inflated once. It appears only after setActionBarTitle hands it to
     * the action bar, and that happens on every title change.
     */
    View abView;
    TextView btnLanguage;
    /**
     * Drawer titles from R.array.nav_drawer_items, indexed by setActionBarTitleNum.
     */
    String[] appMenuList;
    int selectedPosition = 0;

    /**
     * Created at the end of onCreate, which records the launch; onResume then asks it to try
     * showing the review prompt.
     */
    private InAppReviewHelper inAppReviewHelper;
    /**
     * Null after onDestroy, so every use checks for null first.
     */
    private AdmobInterstitialManager interstitialAdManager;

    /**
     * Static entry used by the language picker's row click listener to relabel the toolbar button
     * right after the app locales change.
     */
    public static void refreshLanguageButton(MainActivity activity) {
        activity.updateLanguageButton();
    }

    /**
     * Order matters: the theme is applied before super.onCreate so inflated views pick it up. If
     * setContentView throws, the activity finishes and returns before anything is registered, and
     * onDestroy's try blocks absorb the missing setup.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception from touching the decor view is only logged, and startup continues.
            getWindow().getDecorView();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        // 테마는 super.onCreate() 전에 적용
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Registration has to happen while the activity is being created, before it starts. That
        // is why it is here and not in checkAndRequestNotificationPermission, which runs from
        // onStart. The callback posts the notification only on a grant; a denial is only logged.
        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission granted");
                        startNotificationIfEnabled();
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission denied");
                    }
                }
        );

        // Setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, otherwise the requireNonNull below would throw.
        setSupportActionBar(toolbar);

        // [BEGIN] Custom Title ActionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        // Hides the built-in title so only the custom title view's text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflator = LayoutInflater.from(this);
        // Inflated without a parent because the action bar becomes its parent later, through
        // setCustomView.
        abView = inflator.inflate(R.layout.actionbar_custom_title, null);

        btnLanguage = abView.findViewById(R.id.btn_language);
        btnLanguage.setOnClickListener(v -> showLanguagePickerDialog());
        // Sets the first label from the current app locale list before any fragment sets a title.
        updateLanguageButton();
        // [END] Custom Title ActionBar

        // Find view to Main menu
        drawer = findViewById(R.id.drawer_layout);

        // Subclassed so opening the drawer also closes any open options menu, which keeps the
        // popup from staying over the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.text_nav_drawer_open, R.string.text_nav_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                try { MainActivity.this.closeOptionsMenu(); }
                catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error: " + e); }
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();	// Sync State after this.drawer.addDrawerListener(toggle)

        navigationView = findViewById(R.id.nav_view);
        // The menu is inflated at runtime. The back handler and setNavigationView address items by
        // position (0 and 2), so the item order in the menu resource is part of the contract.
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            // One flat tint for every drawer icon; if the color lookup fails, the error is logged
            // and the default tint stays.
            int clean = ContextCompat.getColor(this, R.color.clean_drawer_icon_tint);
            navigationView.setItemIconTintList(ColorStateList.valueOf(clean));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // The header's five icons are wired further down, after the preferences are loaded.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        appMenuList = getResources().getStringArray(R.array.nav_drawer_items);

        // The initial screen is added only on a fresh start. After recreation the FragmentManager
        // restores whatever was showing, and adding it again would stack a duplicate.
        Fragment firstFragment = new SetTab01Fragment();
        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction ft=manager.beginTransaction();
            ft.replace(R.id.fragment_container, firstFragment, "SetTab01Fragment");
            ft.commit();
        }
        // Runs the commit now, so the container already holds SetTab01Fragment before
        // handleFragmentIntent may replace it below.
        manager.executePendingTransactions();

        context = getApplicationContext();

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // Each header icon calls replaceFragment, which closes the drawer but adds no back-stack
        // entry and does not change the drawer's checked item. AppInfoFragment gets the tag
        // "ProgramInfoFragment", so any tag checks for that screen must use that string.
        imageOneTap = headerView.findViewById(R.id.imageOneTap);
        imageOneTap.setOnClickListener(v -> replaceFragment(new OneTapModeFragment(), "OneTapModeFragment"));
        imageAISet = headerView.findViewById(R.id.imageAISet);
        imageAISet.setOnClickListener(v -> replaceFragment(new AIRecommendedSettingsFragment(), "AIRecommendedSettingsFragment"));
        imagePermission = headerView.findViewById(R.id.imagePermission);
        imagePermission.setOnClickListener(v -> replaceFragment(new AllSettingsListFragment(), "AllSettingsListFragment"));
        imageInfo = headerView.findViewById(R.id.imageInfo);
        imageInfo.setOnClickListener(v -> replaceFragment(new AppInfoFragment(), "ProgramInfoFragment"));
        imageSetting = headerView.findViewById(R.id.imageSetting);
        imageSetting.setOnClickListener(v -> replaceFragment(new AppSettingsFragment(), "AppSettingsFragment"));

        // 외부 앱 설치되거나 삭제되었을때 상태바 갱신을 위한 브로드캐스트 리시버 등록
        try {
            // Listens for app installs, removals and updates so the status bar shortcut can be
            // refreshed; registration failure is only logged.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            registerReceiver(mPackageEventReceiver, filter);
            Logger.d(LOG_TAG1, LOG_TAG2, "ExternalAppsReceiver 시작 *************************");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Back handling has three tiers: close an open drawer, else pop the back stack, else go to
        // the home fragment or finish if home is already showing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Position 0 is the home item, checked again when falling back to
                // SetTab01Fragment.
                MenuItem setTab1Item = navigationView.getMenu().getItem(0);
                Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                String lastTag = lastFragment != null ? lastFragment.getTag() : null;

                Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() lastTag : " + lastTag);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                // Navigation View(메인 메뉴)가 열려 있으면 닫기만 하고 인터럽트
                if(drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // Check Number of backstack
                    FragmentManager manager = getSupportFragmentManager();
                    // Back-stack entries come only from navigateToFragmentFromWidget and
                    // navigateToAllSettingsFromWidget; drawer and header navigation never add any.
                    if(manager.getBackStackEntryCount() > 0) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() BackStack pop");
                        // The immediate pop makes the count and the container fragment checked
                        // next reflect the state after the pop.
                        manager.popBackStackImmediate();

                        // 모든 백스택 제거되면 설정 메뉴 초기화
                        if (manager.getBackStackEntryCount() == 0) {
                            Fragment removeLastFt = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                            if (removeLastFt != null) {
                                String removeLastFtTag = removeLastFt.getTag();
                                if ("SettingsFragment".equals(removeLastFtTag)) {
                                    navigationView.getMenu().getItem(2).setChecked(true);
                                }
                            }
                        }
                    } else {

                        // Example: the user picks System Info in the drawer (no back stack). Back
                        // replaces it with a fresh SetTab01Fragment and checks item 0, and a
                        // second back finishes the activity. Untagged fragments have a null tag
                        // and take the second branch too.
                        if("SetTab01Fragment".equals(lastTag)){
                            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() Here 1");
                            finish();
                        }else{
                            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() Here 2");

                            FragmentTransaction ft = manager.beginTransaction();
                            SetTab01Fragment mainFragment = new SetTab01Fragment();
                            ft.replace(R.id.fragment_container, mainFragment, "SetTab01Fragment");

                            ft.commit();

                            // 좌측 메뉴 맨처음 아이템 선택하도록
                            setTab1Item.setChecked(true);
                        }
                    }
                }
            }
        };
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // 위젯 카드/단축 아이콘 탭에서 전달된 프래그먼트 전환 인텐트 처리
        if (savedInstanceState == null) {
            // Applied only on a fresh start, so a recreated activity keeps its restored screen
            // instead of replaying the launch intent. Later intents arrive through onNewIntent.
            handleFragmentIntent(getIntent());
        }

        // The first ad is loaded at launch, so it may already be ready when a qualifying drawer
        // item is picked.
        setupInterstitialAd();
        inAppReviewHelper = new InAppReviewHelper(this);
        inAppReviewHelper.recordAppLaunch();
    }

    /**
     * Below Android 13 there is no runtime notification permission, so posting starts at once. On
     * 13 and later, a granted permission starts it directly; otherwise the launcher asks, and its
     * callback starts it on a grant.
     */
    private void checkAndRequestNotificationPermission() {
        if (hasCheckedNotificationPermission) {
            return;
        }
        hasCheckedNotificationPermission = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Android 13 미만에서는 알림 권한이 필요 없으므로 즉시 시작
            startNotificationIfEnabled();
            return;
        }

        // Android 13 이상에서 권한 확인
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED) {
            startNotificationIfEnabled();
        } else {
            notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Inflates R.menu.main; its action_refresh item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Cleanup order: release the ad, clear pending toolbar handler work, close the options menu,
     * unregister the receiver, then call super. Each step has its own try, so one failure, such as
     * unregistering a receiver that never registered, is logged and the rest still run.
     */
    @Override
    public void onDestroy(){
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        if (interstitialAdManager != null) {
            interstitialAdManager.clearAd();
            interstitialAdManager = null;
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                // getHandler returns null when the toolbar is not attached; the resulting
                // exception is caught and logged by the surrounding try.
                toolbar.getHandler().removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Handler cleanup error: " + e);
        }

        try { this.closeOptionsMenu(); }
        catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error: " + e); }

        try {
            unregisterReceiver(mPackageEventReceiver);
            Logger.d(LOG_TAG1, LOG_TAG2, "ExternalAppsReceiver 종료 *************************");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "리시버 등록 실패"+e);
        }
        super.onDestroy();
    }

    /**
     * Clears every check, marks the tapped item, maps its id to a fresh fragment and a tag, and
     * replaces the container without a back-stack entry. An id that matches no branch leaves
     * fragment null, so only the drawer closes. Returning true keeps the item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try { this.closeOptionsMenu(); }
        catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error: " + e); }

        // Uncheck all menu items
        uncheckAllNavItems();

        // Check pressed menu item
        item.setChecked(true);

        Fragment fragment = null;
        String tag = null;

        // Handle Quick Settings menu
        int id = item.getItemId();
        if (id == R.id.left_main_menu_01) {
            fragment = new SetTab01Fragment();
            tag = "SetTab01Fragment";
        } else if (id == R.id.left_main_menu_02) {
            fragment = new SetTab02Fragment();
            tag = "SetTab02Fragment";
        } else if (id == R.id.left_main_menu_13) {
            fragment = new SetTab03Fragment();
            tag = "SetTab03Fragment";
        } else if (id == R.id.left_main_menu_14) {
            fragment = new SetTab04Fragment();
            tag = "SetTab04Fragment";
        } else if (id == R.id.left_main_menu_15) {
            fragment = new PermissionSettingsFragment();
            tag = "PermissionSettingsFragment";
        } else if (id == R.id.left_main_menu_16) {
            fragment = new AllSettingsListFragment();
            tag = "AllSettingsListFragment";
        } else if (id == R.id.left_main_menu_17) {
            fragment = new FavoriteSettingsFragment();
            tag = "FavoriteSettingsFragment";
        } else if (id == R.id.left_main_menu_18) {
            fragment = new AIRecommendedSettingsFragment();
            tag = "AIRecommendedSettingsFragment";
        } else if (id == R.id.left_main_menu_20) {
            fragment = new OneTapModeFragment();
            tag = "OneTapModeFragment";
        } else if (id == R.id.left_main_menu_03) {
            fragment = new SystemInfoFragment();
            tag = "SystemInfoFragment";
        } else if (id == R.id.left_main_menu_19) {
            fragment = new SettingsFragment();
            tag = "SettingsFragment";
        }

        // When the helper exists, ad-free is not set, and the tag is one of the three listed in
        // shouldShowInterstitialAd, the ad is requested before the screen swap; navigation goes
        // ahead whether or not an ad shows.
        if (fragment != null) {
            if (interstitialAdManager != null && !interstitialAdManager.isAdFreePurchased()
                    && shouldShowInterstitialAd(tag)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "ADS Interstitial Ad called!!! (fragment)");
                displayInterstitial();
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.commit();
            // Runs the replace right away, so the new fragment is in place before the drawer
            // starts closing.
            manager.executePendingTransactions();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * setIntent makes later getIntent calls see this intent instead of the launch intent. Every
     * extra is logged, and the same routing as a fresh launch is then applied.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 새 Intent 를 Activity 인텐트로 갱신
        setIntent(intent);
        // Intent에 포함된 모든 Extra 값 출력
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = extras.get(key);
                Logger.d(LOG_TAG1, LOG_TAG2, "onNewIntent Extra: " + key + " = " + value);
            }
        } else {
            Logger.d("TEST", "onNewIntent Extras = null");
        }
        // 위젯 카드 재탭 등 새 Intent 로 들어온 경우에도 프래그먼트 전환 처리
        handleFragmentIntent(intent);
    }

    /**
     * The refresh item rebuilds the current fragment's view in place; any other item, and refresh
     * after it runs, falls through to the superclass. Exceptions from the two commits are
     * swallowed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.action_refresh) {
            try {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (currentFragment != null) {
                    FragmentManager fragManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragManager.beginTransaction();
                    // Detach followed by attach rebuilds the fragment's view while keeping the
                    // same instance and its arguments. In one transaction the two cancel out, so
                    // the detach is committed on its own first.
                    ft.detach(currentFragment);
                    ft.commitNow();
                    ft = fragManager.beginTransaction();
                    ft.attach(currentFragment);
                    ft.commit();
                } else {
                    Logger.e(LOG_TAG1, LOG_TAG2, "onOptionsItemSelected: currentFragment is null");
                }
            } catch (Exception e) {

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes any open options menu before the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        try { this.closeOptionsMenu(); }
        catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error in onPause: " + e); }
        super.onPause();
    }

    /**
     * Each return to the foreground logs a screen view with the current theme name, caches the
     * current WRITE_SETTINGS grant, relabels the language button in case the locale changed while
     * away, and retries the review prompt.
     */
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        FirebaseAnalyticsManager.getInstance(this).logScreenViewWithTheme(
                "QS_MainActivity", "QS_MainActivity",
                MyApplication.getThemeModeName(ThemeHelper.getThemeMode(this)));

        // canWrite reports whether this app may change system settings; the value is only cached
        // and logged here.
        boolean statePermission = Settings.System.canWrite(this);
        if (statePermission != mHasWriteSettingsPermission) {
            // WRITE_SETTINGS 권한 상태가 바뀌었으면 보관값 갱신
            mHasWriteSettingsPermission = statePermission;
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() WRITE_SETTINGS 권한 변경됨 : " + statePermission);
        }

        updateLanguageButton();

        if (inAppReviewHelper != null) {
            inAppReviewHelper.tryShowInAppReview(this);
        }
    }

    /**
     * The stored date is the time before which the WRITE_SETTINGS prompt stays quiet. The default
     * 0 lets the first start check. Example: choosing "no thanks" at time T stores T + 864,000,000
     * ms, so every onStart within ten days skips the check.
     */
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        try {
            // 마지막으로 설정변경 권한 체크한 일자 가져오기
            long preferenceSystemPermissionCheckDate = prefsDefault.getLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", 0);
            long nowDate = System.currentTimeMillis();
            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - preferenceSystemPermissionCheckDate:" + preferenceSystemPermissionCheckDate);
            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - nowDate:" + nowDate);
            if(nowDate > preferenceSystemPermissionCheckDate){
                permissionCheckAndRequest();
            }
        }
        catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // 위젯 및 상태바 서비스 실행
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "WORK_MANAGER doWork() - 위젯 구동");
            // Starts the widget and status services on every start; failures are only logged.
            CommonUtils.runWidgetAndStatusServices(getApplicationContext());
        }
        catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // 알림 권한 체크
        checkAndRequestNotificationPermission();

        // 스테이터스바 권한이 허용되고, 환경설정 스테이터스바 표시 설정 되어 있으면 알림 갱신
        try {
            // Refreshes the shortcut notification only when the shortcut preference is on and
            // notifications may be posted.
            if (Prefs.isShortcutEnabled(getApplicationContext())) {
                if(TordaRoNotificationManager.hasNotificationPermission(getApplicationContext())) {
                    TordaRoNotificationManager.refreshNotification(getApplicationContext());
                }
            }
        } catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        try { this.closeOptionsMenu(); }
        catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error: " + e); }
        super.onStop();
    }

	/**
	 * PREFERENCE_STATUSBAR_INTEGRATION is stored as a string and parsed to an int, with "2" as the
	 * default. 0 turns the shortcut off and cancels its notification; any other value, e.g. "1",
	 * creates the channel, posts the notification and enables the shortcut, but only if
	 * notifications are allowed. A non-numeric value throws NumberFormatException, which is
	 * logged, and nothing changes.
	 */
	private void startNotificationIfEnabled() {
		try {
	    	int statusBarIntegrationPreference = Integer.parseInt(prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2"));
			if(statusBarIntegrationPreference == 0) {
				ShortcutController.disable(this);
				// The id must match the one passed to notify below so the same notification is
				// replaced or cancelled.
				TordaRoNotificationManager.cancel(this, TordaRoNotificationManager.SHORTCUT_NOTIFICATION_ID);
			} else {
				if(TordaRoNotificationManager.hasNotificationPermission(this)) {
					TordaRoNotificationManager.createChannel(this);
	    			TordaRoNotificationManager.notify(this, TordaRoNotificationManager.SHORTCUT_NOTIFICATION_ID, TordaRoNotificationManager.createNotification(this));
					ShortcutController.enable(this);
				}
			}
		} catch(Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

    // 권한 요청
    private void permissionCheckAndRequest() {
        Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission permissionCheckAndRequest() - API 23 이상");

        try {
            // 시스템 설정 적용 권한 확인
            boolean permission = Settings.System.canWrite(this);
            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission permissionCheckAndRequest() permission:" + permission);
            this.mHasWriteSettingsPermission = permission;
            // 권한 부여되지 않았다면
            if (!permission) {
                long preferenceSystemPermissionCheckDate = prefsDefault.getLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", 0);
                long nowDate = System.currentTimeMillis();
                Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - preferenceSystemPermissionCheckDate:" + preferenceSystemPermissionCheckDate);
                Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - nowDate:" + nowDate);

                if(nowDate > preferenceSystemPermissionCheckDate){
                    showWriteSettingsDialog();
                }else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "WRITE_SETTINGS 퍼미션 요청 제한 기간 중");
                }
            }
        }catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Outcomes: OK opens the system WRITE_SETTINGS screen for this package and stores no date, so
     * the next onStart checks again. "Later" snoozes 3 days (259,200,000 ms), "no thanks" 10 days
     * (864,000,000 ms), and cancelling 1 hour (3,600,000 ms).
     */
    private void showWriteSettingsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.text_tit_sys_set_write)
                .setMessage(R.string.text_msg_sys_set_write)
                .setIcon(ContextCompat.getDrawable(this, R.drawable.link_icon_quick72))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setPositiveButton()");
                    Toast.makeText(this, getString(android.R.string.ok), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: URI opens the toggle for this app instead of a general list.
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    // This check verifies that an activity exists to receive the intent,
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Not Found Activity!", Toast.LENGTH_SHORT).show();
                        Logger.e(LOG_TAG1, LOG_TAG2, "No Activity found to handle ACTION_MANAGE_WRITE_SETTINGS");
                    }
                }).setNeutralButton(getString(R.string.text_apprater_later), (dialog1, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNeutralButton()");
                    Toast.makeText(this, getString(R.string.text_apprater_later), Toast.LENGTH_SHORT).show();
                    // The span is computed in int arithmetic before being added to a long. 3 and
                    // 10 days fit, but a span over about 24 days would overflow int.
                    long syatemPermissionCHeckDate = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 3;	// 3일동안은 차단
                    prefsDefault.edit().putLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", syatemPermissionCHeckDate).apply();
                } )
                      .setNegativeButton(getString(R.string.text_apprater_no_thanks), (dialog12, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNegativeButton()");
                    Toast.makeText(this, getString(R.string.text_apprater_no_thanks), Toast.LENGTH_SHORT).show();
                    long syatemPermissionCHeckDate = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 10;	// 10일동안은 차단
                    prefsDefault.edit().putLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", syatemPermissionCHeckDate).apply();
                }).create();
        // Allow dismiss on outside touch, but handle it separately
        dialog.setCancelable(true);
        // Fires on a back press or an outside touch; the three buttons dismiss without cancelling,
        // so this listener does not run for them.
        dialog.setOnCancelListener(dialog1 -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission dialog cancelled");
            Toast.makeText(this, getString(android.R.string.cancel), Toast.LENGTH_SHORT).show();
            long systemPermissionCheckDate = System.currentTimeMillis() + 1000 * 60 * 60 ;	// 1시간동안 재요청 차단
            prefsDefault.edit().putLong("PREFERENCE_SYSTEM_PERMISSION_CHECK_DATE", systemPermissionCheckDate).apply();
        });
        dialog.show();
    }

    /**
     * Public so other screens can switch the container. commitAllowingStateLoss lets it run even
     * after the state has been saved. No back-stack entry is added, and the drawer is closed
     * because the header icons that call this live inside it.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
            // drawer open 일때 drawer 꺼지도록.
            try {
                if(drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }catch(Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Creates the helper only once, marks it not ad-free, and starts loading an ad.
     */
    private void setupInterstitialAd() {
        if (interstitialAdManager == null) {
            interstitialAdManager = new AdmobInterstitialManager(
                    this,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID"
            );
        }
        interstitialAdManager.setAdFreePurchased(false);
        interstitialAdManager.loadAd();
    }

    /**
     * Only these three tags trigger an interstitial. The caller passes a non-null tag because tag
     * is set in the same branch that sets fragment.
     */
    private boolean shouldShowInterstitialAd(@NonNull String tag) {
        switch (tag) {
            case "FavoriteSettingsFragment":
            case "SystemInfoFragment":
            case "PermissionSettingsFragment":
                return true;
            default:
                return false;
        }
    }

    /**
     * If no ad has loaded yet, this only logs; the caller swaps fragments either way.
     */
    private void displayInterstitial() {
        if (interstitialAdManager != null && interstitialAdManager.isAdLoaded()) {
            interstitialAdManager.showAdIfAvailable();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "Interstitial Ad not ready yet.");
        }
    }

    /**
     * 위젯 카드/단축 아이콘 탭(Activity) 및 재탭(onNewIntent) 시 대상 프래그먼트로 전환.
     */
    private void handleFragmentIntent(Intent intent) {
        // Routing order: extra_dest "third" or "second", then the go_to_all_settings flag, then
        // openFragment, and last favorites_widget_click_action. The first match wins. For example,
        // extra_dest="second" together with openFragment="FavoriteSettingsFragment" opens only
        // SetTab02Fragment.
        if (intent == null) return;

        String extraDest = intent.getStringExtra("extra_dest");

        if ("third".equals(extraDest)) {
            navigateToFragmentFromWidget(new SetTab03Fragment(), "SetTab03Fragment", R.id.left_main_menu_13);
        } else if ("second".equals(extraDest)) {
            navigateToFragmentFromWidget(new SetTab02Fragment(), "SetTab02Fragment", R.id.left_main_menu_02);
        } else if (intent.getBooleanExtra("go_to_all_settings", false)) {
            // Standard 위젯 입력바: AllSettingsListFragment 로 이동 + 쿼리/검색열림 전달
            int  appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            boolean launchVoice = intent.getBooleanExtra("launch_voice", false);
            String query = WidgetPrefs.getQuery(this, appWidgetId);
            navigateToAllSettingsFromWidget(appWidgetId, query, launchVoice);
        } else {
            String openFragment = intent.getStringExtra("openFragment");

            if ("FavoriteSettingsFragment".equals(openFragment)) {
                showFavoriteSettingsFragment();
            } else if ("SetTab01Fragment".equals(openFragment)) {
                navigateToFragmentFromWidget(new SetTab01Fragment(), "SetTab01Fragment", R.id.left_main_menu_01);
            } else if ("OneTapModeFragment".equals(openFragment)) {
                navigateToFragmentFromWidget(new OneTapModeFragment(), "OneTapModeFragment", R.id.left_main_menu_20);
            } else {
                // The string is used as an Intent action and launched directly. A failed launch,
                // for example when no activity handles the action, is logged and the current
                // screen stays.
                String settingIntentStr = intent.getStringExtra("favorites_widget_click_action");
                Logger.d(LOG_TAG1, LOG_TAG2, "favorites_widget_click_action - settingIntentStr:" + settingIntentStr);
                if (settingIntentStr != null) {
                    try {
                        Intent settingIntent = new Intent(settingIntentStr);
                        startActivity(settingIntent);
                    } catch (Exception settingsException) {
                        Logger.e(LOG_TAG1, LOG_TAG2, settingsException);
                    }
                }
            }
        }
    }

    // 즐겨찾기 프래그먼트가 표시 중이 아니면 전환
    private void showFavoriteSettingsFragment() {
        // Repeated taps while favorites is already showing do nothing. The replace uses no tag and
        // no back stack, so back handling sees a null tag and returns to the home fragment.
        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavoriteSettingsFragment)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new FavoriteSettingsFragment())
                    .commitAllowingStateLoss();
        }
    }

    // 위젯 전용: AllSettingsListFragment 전환 + 쿼리 전달(검색창 펼침 포함)
    private void navigateToAllSettingsFromWidget(int appWidgetId, String query, boolean launchVoice) {
        // A null query becomes "", so the fragment always gets a string argument. The back-stack
        // entry lets back return to the screen shown before the widget tap. Failures when checking
        // the drawer item are ignored.
        try { closeOptionsMenu(); } catch (Exception e) { Logger.e(LOG_TAG1, LOG_TAG2, "closeOptionsMenu error: " + e); }
        Fragment fragment = new AllSettingsListFragment();
        Bundle args = new Bundle();
        args.putInt("appWidgetId", appWidgetId);
        args.putString("extra_initial_query", query != null ? query : "");
        args.putBoolean("launch_voice", launchVoice);
        fragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, "AllSettingsListFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
        try {
            MenuItem item = navigationView.getMenu().findItem(R.id.left_main_menu_16);
            if (item != null) item.setChecked(true);
        } catch (Exception ignored) { }
    }

    /**
     * 위젯/단축 아이콘에서 대상 프래그먼트로 전환하고 좌측 메뉴 체크 상태를 맞춘다.
     */
    private void navigateToFragmentFromWidget(@NonNull Fragment fragment,
                                              @NonNull String tag,
                                              int menuItemId) {
        // commitAllowingStateLoss 사용: 위젯/단축 URI 등 onResume 이전 상태에서도 안전하게 커밋
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // Keeps the drawer selection in line with the screen opened from outside the drawer.
        setDrawerMenuChecked(menuItemId);
    }

    /**
     * 상단 ActionBar 커스텀 타이틀의 타이틀 setting
     */
    public void setActionBarTitle(String title) {
        // The action bar is handed abView again on every call, which is how the custom title first
        // appears.
        Logger.d(LOG_TAG1, LOG_TAG2, "setActionBarTitle() title : " + title);
        FontFitTextView titleView = abView.findViewById(R.id.acionbar_title);
        titleView.setText(title);
        Objects.requireNonNull(getSupportActionBar()).setCustomView(abView);
    }

    /**
     * 메뉴 번호에 해당하는 상단 ActionBar 타이틀 setting
     */
    public void setActionBarTitleNum(int num) {
        // num must be a valid index into nav_drawer_items; an out-of-range value throws here,
        // uncaught. Locale.US keeps the upper-casing the same whatever the user's locale is.
        setActionBarTitle(appMenuList[num].toUpperCase(Locale.US));
        selectedPosition = num;
    }

    /**
     * num is a position in the top-level menu, not an id; an out-of-range position is caught and
     * logged.
     */
    public void setNavigationView(int num) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setNavigationView() num : " + num);
        try {
            navigationView.getMenu().getItem(num).setChecked(true);
        }
        catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /** 좌측 네비게이션 메뉴에서 모든 아이템의 체크를 해제(서브메뉴 포함) */
    private void uncheckAllNavItems() {
        // Walks one level of submenus: parents with submenus have their children unchecked, and
        // plain items are unchecked directly.
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    subMenu.getItem(j).setChecked(false);
                }
            } else {
                item.setChecked(false);
            }
        }
    }

    /** 특정 네비게이션 아이템을 체크 상태로 설정(서브메뉴, 일반 아이템 모두 처리) */
    public void setDrawerMenuChecked(int menuItemId) {
        if (navigationView == null) return;
        uncheckAllNavItems();
        // setCheckedItem은 서브메뉴 아이템도 내부적으로 체크 처리
        navigationView.setCheckedItem(menuItemId);
    }

    /** 현재 Activity에서 관리하는 언어 버튼 텍스트를 갱신한다. */
    private void updateLanguageButton() {
        // An empty app locale list means the app follows the device, so the device language is
        // shown. Example: app locales set to "pt-BR" give language "pt", so the label reads "PT".
        // A null first entry falls back to "EN".
        if (btnLanguage == null) return;
        try {
            LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
            String code;
            if (locales.isEmpty()) {
                code = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
            } else {
                Locale locale = locales.get(0);
                code = (locale != null) ? locale.getLanguage().toUpperCase(Locale.US) : "EN";
            }
            btnLanguage.setText(code);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "updateLanguageButton error: " + e);
        }
    }

    /**
     * 지원 언어 목록을 RecyclerView 로 보여주는 dialog
     */
    private void showLanguagePickerDialog() {
        // Each row is {language tag, display name}. The empty tag in the first row stands for
        // following the system language.
        final String[][] languages = {
                {"",      getString(R.string.text_lang_system_default)},
                {"af",    "Afrikaans"},
                {"am",    "አማርኛ"},
                {"ar",    "العربية"},
                {"az",    "Azərbaycan"},
                {"be",    "Беларуская"},
                {"bg",    "Български"},
                {"bn",    "বাংলা"},
                {"ca",    "Català"},
                {"cs",    "Čeština"},
                {"da",    "Dansk"},
                {"de",    "Deutsch"},
                {"el",    "Ελληνικά"},
                {"en",    "English"},
                {"es",    "Español"},
                {"fa",    "فارسی"},
                {"fi",    "Suomi"},
                {"fr",    "Français"},
                {"gu",    "ગુજરાતી"},
                {"hi",    "हिन्दी"},
                {"hr",    "Hrvatski"},
                {"hu",    "Magyar"},
                {"id",    "Indonesia"},
                {"ig",    "Igbo"},
                {"it",    "Italiano"},
                {"iw",    "עברית"},
                {"ja",    "日本語"},
                {"ka",    "ქართული"},
                {"kk",    "Қазақ"},
                {"kn",    "ಕನ್ನಡ"},
                {"ko",    "한국어"},
                {"ky",    "Кыргызча"},
                {"lt",    "Lietuvių"},
                {"lv",    "Latviešu"},
                {"mn",    "Монгол"},
                {"mr",    "मराठी"},
                {"ms",    "Melayu"},
                {"my",    "မြန်မာ"},
                {"nl",    "Nederlands"},
                {"no",    "Norsk"},
                {"pa",    "ਪੰਜਾਬੀ"},
                {"pl",    "Polski"},
                {"pt",    "Português"},
                {"pt-BR", "Português (Brasil)"},
                {"ro",    "Română"},
                {"ru",    "Русский"},
                {"si",    "සිංහල"},
                {"sk",    "Slovenčina"},
                {"sl",    "Slovenščina"},
                {"sq",    "Shqip"},
                {"sr",    "Српски"},
                {"sv",    "Svenska"},
                {"sw",    "Kiswahili"},
                {"ta",    "தமிழ்"},
                {"te",    "తెలుగు"},
                {"th",    "ไทย"},
                {"tl",    "Filipino"},
                {"tr",    "Türkçe"},
                {"uk",    "Українська"},
                {"ur",    "اردو"},
                {"uz",    "Oʻzbek"},
                {"vi",    "Tiếng Việt"},
                {"zh",    "中文"},
                {"zh-CN", "中文简体"},
                {"zh-HK", "中文繁體香港"},
                {"zh-TW", "中文繁體"},
                {"zu",    "IsiZulu"},
        };

        LocaleListCompat currentLocales = AppCompatDelegate.getApplicationLocales();
        // An empty list maps to "", which matches only the system row. Each row matches either by
        // tag directly or after normalizing through forLanguageTags, both ignoring case. If no row
        // matches, the index stays 0, so the system row is shown as selected.
        String currentCode = currentLocales.isEmpty() ? "" : currentLocales.toLanguageTags();
        // A one-element array so the adapter's bind code, which runs later in a lambda context,
        // can read the chosen index.
        int[] currentIndex = {0};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i][0].equalsIgnoreCase(currentCode) || (!languages[i][0].isEmpty()
                    && LocaleListCompat.forLanguageTags(languages[i][0]).toLanguageTags().equalsIgnoreCase(currentCode))) {
                currentIndex[0] = i;
                break;
            }
        }

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_language_picker, null);

        // 현재 언어 뱃지 표시
        TextView tvCurrentLang = dialogView.findViewById(R.id.tvCurrentLang);
        String currentLangDisplay;
        if (currentLocales.isEmpty()) {
            currentLangDisplay = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
        } else {
            Locale loc = currentLocales.get(0);
            currentLangDisplay = (loc != null) ? loc.getLanguage().toUpperCase(Locale.US) : "EN";
        }
        tvCurrentLang.setText(currentLangDisplay);

        // The dialog is created before the listeners are wired, so the cancel button and the row
        // clicks can dismiss this same instance.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Cancel only dismisses; the locale stays as it was.
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        RecyclerView rvLanguages = dialogView.findViewById(R.id.rvLanguages);
        rvLanguages.setLayoutManager(new LinearLayoutManager(this));
        // An inline adapter over the fixed table; the view holder is an empty anonymous subclass
        // because RecyclerView.ViewHolder is abstract.
        rvLanguages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return languages.length;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_language, parent, false);
                return new RecyclerView.ViewHolder(itemView) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String code = languages[position][0];
                String name = languages[position][1];
                TextView tvLangCode = holder.itemView.findViewById(R.id.tvLangCode);
                TextView tvLangName = holder.itemView.findViewById(R.id.tvLangName);
                android.widget.ImageView ivCheck = holder.itemView.findViewById(R.id.ivCheck);

                // The system row shows "SYS" because its tag is empty.
                tvLangCode.setText(code.isEmpty() ? "SYS" : code.toUpperCase(Locale.US));
                tvLangName.setText(name);

                // Only the row at the matched index gets the check mark and the selected
                // background.
                boolean selected = (position == currentIndex[0]);
                ivCheck.setVisibility(selected ? View.VISIBLE : View.GONE);

                // Selected item background
                holder.itemView.setBackgroundResource(selected
                        ? R.drawable.bg_lang_item_selected
                        : R.drawable.bg_lang_item_normal);

                // An empty tag clears the app locale list so the app follows the system again; any
                // other tag sets that single locale. The toolbar label is then refreshed.
                holder.itemView.setOnClickListener(v -> {
                    if (code.isEmpty()) {
                        AppCompatDelegate.setApplicationLocales(
                                LocaleListCompat.getEmptyLocaleList());
                    } else {
                        AppCompatDelegate.setApplicationLocales(
                                LocaleListCompat.forLanguageTags(code));
                    }
                    dialog.dismiss();
                    refreshLanguageButton(MainActivity.this);
                });
            }
        });

        // The size is set after show so the window is already laid out when setLayout applies.
        dialog.show();

        // Limit dialog size for a more compact layout
        if (dialog.getWindow() != null) {
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int maxWidth = (int) (screenWidth * 0.92);
            int maxHeight = (int) (screenHeight * 0.78);
            // Width is the smaller of 92% of the screen and 400 dp; height is 78% of the screen.
            // Example: 1080 x 2400 px at density 2.75 gives min(993, 1100) = 993 px wide and 1872
            // px tall.
            dialog.getWindow().setLayout(
                    Math.min(maxWidth, (int)(400 * getResources().getDisplayMetrics().density)),
                    maxHeight);
        }

        // Scroll to current language
        if (currentIndex[0] > 0) {
            // Leaves two rows above the current language so it is not pinned to the top edge;
            // index 1 gives max(0, -1) = 0.
            rvLanguages.scrollToPosition(Math.max(0, currentIndex[0] - 2));
        }
    }
}
