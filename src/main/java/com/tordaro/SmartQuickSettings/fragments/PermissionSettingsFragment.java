/*
 * Lists the launchable apps stored in tb_app_list and lets the user open an app's details or
 * launch it. The list can be filtered by system or user origin, by one dangerous permission picked
 * in a spinner, and by an app-name search. On first start, on Android P and later when the last
 * scan is over 24 hours old, or from the reload menu, scanAndSaveApps rebuilds the table on an I/O
 * thread. Otherwise onStart goes straight to refreshList, which reads the saved filters, builds a
 * WHERE clause and loads rows on one background thread. Those rows become appItems, shared by the
 * adapter and an AppListLoader that reports through messageHandler.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activities.AppDetailsActivity;
import com.tordaro.SmartQuickSettings.classes.AppListCustomObject;
import com.tordaro.SmartQuickSettings.classes.AppListLoader;
import com.tordaro.SmartQuickSettings.classes.AppListViewHolder;
import com.tordaro.SmartQuickSettings.db.DbManager;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.ApplicationUtils;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.CustomProgressDialog;
import com.tordaro.SmartQuickSettings.utils.DelayedProgressHelper;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.utils.TordaRoNotificationManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the three filter buttons and the search button, and as the
 * pull-to-refresh listener; each path that changes a filter or the sort ends in refreshList.
 */
public class PermissionSettingsFragment extends ListFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG1 = "PermissionSettingsFragment";
    private static final String QUICK_LOG = "QuickSettings";

    /* Preference keys */
    private static final String PREFERENCE_SIMPLE_VIEW = "PREFERENCE_SIMPLE_VIEW";
    private static final String PREFERENCE_STATUSBAR_INTEGRATION = "PREFERENCE_STATUSBAR_INTEGRATION";
    private static final String PREFERENCE_APP_SORT = "PREFERENCE_APP_SORT";
    private static final String PREFERENCE_APP_VIEW_KIND = "PREFERENCE_APP_VIEW_KIND";
    /**
     * Stores the spinner position, not the permission code; each refresh looks the code up again
     * through getPermissionCode.
     */
    private static final String PREFERENCE_SELECT_PERMISSION = "PREFERENCE_SELECT_PERMISSION";
    /**
     * PREFERENCE_APP_LOADED records that the table has been filled once.
     * PREFERENCE_APP_RELOAD_DATE holds the epoch milliseconds of the last scan, which
     * checkAndReloadIfNeeded compares against a 24-hour window.
     */
    private static final String PREFERENCE_APP_LOADED = "PREFERENCE_APP_LOADED";
    private static final String PREFERENCE_APP_RELOAD_DATE = "PREFERENCE_APP_RELOAD_DATE";
    private static final String PREFERENCE_APP_CLICK_ACTION = "PREFERENCE_APP_CLICK_ACTION";

    /* App list table and columns */
    private static final String TABLE_APP_LIST = "tb_app_list";
    /**
     * createAppObject reads the cursor by position, so the cursor indexes follow the projection
     * order in loadAppsFromDatabase, not these names.
     */
    private static final String COL_ID = "_id";
    private static final String COL_LANG_CODE = "LANG_CODE";
    private static final String COL_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String COL_MAIN_ACTIVITY = "MAIN_ACTIVITY";
    private static final String COL_APP_NAME = "APP_NAME";
    private static final String COL_APP_VERSION = "APP_VERSION";
    private static final String COL_APP_SOURCE_DIR = "APP_SOURCE_DIR";
    private static final String COL_APP_DATA_DIR = "APP_DATA_DIR";
    private static final String COL_APP_SIZE = "APP_SIZE";
    private static final String COL_REG_DATE = "REG_DATE";
    /**
     * Holds "Y" for apps with FLAG_SYSTEM set and "N" otherwise; the All/System/User filter
     * selects on this column.
     */
    private static final String COL_IS_PRELOAD = "IS_PRELOAD";
    private static final String COL_INSTALLED_DATE = "INSTALLED_DATE";
    private static final String COL_USED_DATE = "USED_DATE";
    /**
     * Holds the comma-terminated list built by extractDangerousPermissions; buildWhereClause
     * matches a single code inside it with LIKE.
     */
    private static final String COL_PERMISSIONS_DANGEROUS = "PERMISSIONS_DANGEROUS";

    /**
     * Rows for this package are skipped both when scanning and when loading, so the app never
     * lists itself.
     */
    private static final String PACKAGE_NAME_THIS = "com.tordaro.SmartQuickSettings";

    /* Handler message constants */
    public static final int MESSAGE_ICON_CHANGED = 502;
    /**
     * MessageHandler handles both codes the same way, by redrawing the list.
     */
    public static final int MESSAGE_DATA_CHANGED = 503;

    /* View mode constants - 앱 표시 종류 */
    private static final int VIEW_KIND_ALL = 0;
    /**
     * Kept in appViewKind and in preferences as the strings "0", "1" and "2". buildWhereClause
     * switches on the strings, while the buttons and the title parse them to int.
     */
    private static final int VIEW_KIND_SYSTEM = 1;
    private static final int VIEW_KIND_USER = 2;

    /* Menu option constants */
    private static final int MENU_APP_SORT = 1;
    /**
     * Item ids passed to Menu.add and matched again in handleMenuItemClick, so each must differ
     * from the others.
     */
    private static final int MENU_RELOAD = 3;
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_SIMPLE_VIEW = 10005;
    private static final int MENU_PRIVACY_OPTION = 1119;

    /**
     * Collects both loading pipelines so cleanupResources can drop their pending results on
     * destroy; clear() leaves the container usable afterwards.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    // Essential view components
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoCompleteTextView autoCompleteTextView;
    private ImageButton buttonSearch;
    private Button buttonAll, buttonSystem, buttonUser;
    private Spinner spinnerPermission;
    private LinearLayout linearLayoutDash;
    private ProgressBar progressBarTask;
    private TextView textValueTask;
    private FrameLayout adContainerView;

    // Services and managers
    private SharedPreferences preferences;
    private AppListLoader appListLoader;
    private DbManager dbManager;
    private InputMethodManager imm;
    private PackageManager packageManager;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Data collections
    private CustomAdapter adapter;
    private MessageHandler messageHandler;
    private Handler autoCompleteHandler;
    /**
     * appItems is what the adapter shows. loadingItems is rebuilt on the background thread for
     * each page load and becomes appItems only when the load completes, so the list on screen is
     * never filled in place.
     */
    private ArrayList<AppListCustomObject> appItems;
    private ArrayList<AppListCustomObject> loadingItems;

    // State variables
    private String selectedPermissionCode = "";
    /**
     * The first visible row and its pixel offset, saved in onPause and applied again after each
     * successful load.
     */
    private int listviewPositionIndex = 0;
    private int listviewPositionTop = 0;
    /**
     * Taken from the "searchMode" argument; "Y" focuses the search box once the view exists.
     */
    private String searchMode = "";

    // Search and view states
    private String preferenceAppSort;
    private boolean preferenceSimpleView;
    private String preferenceAppClickAction;
    private String preferenceFontsizeOutput;
    /**
     * currentMode is "SEARCH" only while a non-empty query is active, and buildWhereClause adds
     * the name condition only in that case.
     */
    private String currentQuery = "";
    private String currentMode = "LIST";
    /**
     * "0" means all, "1" system and "2" user, matching the VIEW_KIND_* constants.
     */
    private String appViewKind = "0";

    private ListView listView;

    /**
     * Sets up managers, preferences and the UMP consent flow
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, QUICK_LOG, "onCreate()");

        // Runs the managers first, then preferences, then consent, since initializeUmpSdk uses
        // googleMobileAdsConsentManager. requireActivity works here because onCreate follows
        // attachment.
        initializeManagers();
        initializePreferences();
        initializeUmpSdk();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, QUICK_LOG, "onCreateView()");

        // Only searchMode is read from the arguments; it defaults to empty, so nothing gets
        // focused.
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchMode = bundle.getString("searchMode", "");
            Logger.d(LOG_TAG1, QUICK_LOG, "searchMode: " + searchMode);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_permission_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(LOG_TAG1, QUICK_LOG, "onDestroy()");
        cleanupResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(LOG_TAG1, QUICK_LOG, "onDestroyView()");
        cleanupViews();
    }

    /**
     * Sets the loader's cancel flag and drops the reference. Clearing the pending Rx subscriptions
     * stops completion callbacks from running on a destroyed fragment, and the banner is destroyed
     * last.
     */
    private void cleanupResources() {
        if (appListLoader != null) {
            appListLoader.cancel = true;
            appListLoader = null;
        }
        compositeDisposable.clear();
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    /**
     * Drops the adapter, the shown list and the cached ListView once the view is gone; onStart
     * rebuilds them through refreshList when a new view is created.
     */
    private void cleanupViews() {
        try {
            adapter = null;
            appItems = null;
            listView = null;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, QUICK_LOG, "onPause()");
        saveListViewPosition();

        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    /**
     * Example: if row 12 is the first visible one and its top sits 30 px above the list's top
     * padding, this saves index 12 and offset -30, which setSelectionFromTop later reproduces.
     */
    private void saveListViewPosition() {
        try {
            ListView listView = getListView();
            listviewPositionIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // When there is no child view, such as an empty list, the offset falls back to 0.
            listviewPositionTop = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

            Logger.d(LOG_TAG1, QUICK_LOG, "Saved position: " + listviewPositionIndex + ", " + listviewPositionTop);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private void restoreListViewPosition() {
        try {
            // An index of 0 is not restored, so in that case the list stays at its top.
            if (listviewPositionIndex > 0) {
                getListView().setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    @Override
    public void onRefresh() {
        // The load runs asynchronously, so the spinner is switched off right away rather than when
        // data arrives; the color scheme is set again on every pull.
        refreshList("", "");
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright
        );
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, QUICK_LOG, "onResume()");
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_PermissionSettingsFragment", "QS_PermissionSettingsFragment");
        // Tells the host activity which title and navigation entry to show as current; this only
        // works when the host is MainActivity.
        updateMainActivityState();

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, QUICK_LOG, "onStart()");
        // onStart runs after onViewCreated, so the views and handlers that handleAppLoading and
        // refreshList use already exist.
        updatePreferences();
        handleAppLoading();
    }

    private void updatePreferences() {
        preferenceFontsizeOutput = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
        Logger.d(LOG_TAG1, QUICK_LOG, "Font size: " + preferenceFontsizeOutput);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, QUICK_LOG, "onStop()");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, QUICK_LOG, "onViewCreated()");

        // setupSpinner fills permissionCodes, which refreshList needs to map the saved position to
        // a code. setupMessageHandlers creates autoCompleteHandler before onStart sends on it.
        setupMenu();
        initializeViews(view);
        setupListeners();
        setupSpinner();
        setupMessageHandlers();
        setupAdMob();

        if ("Y".equals(searchMode)) {
            autoCompleteTextView.requestFocus();
        }
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first stops items from piling up when the host rebuilds the menu.
                menu.clear();
                try {
                    addMenuItems(menu);
                    configureMenuItemStates(menu);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, QUICK_LOG, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return handleMenuItemClick(menuItem);
            }
        };

        // Binding to the view lifecycle at RESUMED adds the items only while this fragment is
        // resumed and removes them together with the view.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The privacy item is added only when the consent manager reports that privacy options are
     * required, so handleMenuItemClick can receive MENU_PRIVACY_OPTION only in that case.
     */
    private void addMenuItems(Menu menu) {
        menu.add(0, MENU_RELOAD, 0, CommonUtils.stringFirstUpper(getString(R.string.text_reload)));
        menu.add(0, MENU_APP_SORT, 0, CommonUtils.stringFirstUpper(getString(R.string.text_app_sort)));
        menu.add(0, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut))).setCheckable(true);
        menu.add(0, MENU_SIMPLE_VIEW, 0, CommonUtils.stringFirstUpper(getString(R.string.text_simple_view))).setCheckable(true);
        menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

        // 개인정보 관리 옵션 (UMP SDK)
        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            menu.add(0, MENU_PRIVACY_OPTION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_privacy_set)));
        }
    }

    private void configureMenuItemStates(Menu menu) {
        try {
            // Defaults to false, so simple view stays off until the user toggles it.
            preferenceSimpleView = preferences.getBoolean(PREFERENCE_SIMPLE_VIEW, false);
            menu.findItem(MENU_SIMPLE_VIEW).setChecked(preferenceSimpleView);

            String pref = preferences.getString(PREFERENCE_STATUSBAR_INTEGRATION, "2");
            // The setting is a string code and only "2" counts as on; a missing value defaults to
            // "2", so the item starts checked.
            boolean enabled = "2".equals(pref);
            menu.findItem(MENU_SET_NOTIFICATION).setChecked(enabled);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * Returns true for the six ids this fragment adds so the host stops dispatching; any other id
     * returns false and is left to other providers.
     */
    private boolean handleMenuItemClick(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == MENU_SIMPLE_VIEW) {
            handleSimpleViewToggle(menuItem);
            return true;

        } else if (id == MENU_SET_NOTIFICATION) {
            handleNotificationToggle(menuItem);
            return true;

        } else if (id == MENU_APP_SORT) {
            showAppSortDialog();
            return true;

        } else if (id == MENU_RELOAD) {
            showReloadDialog();
            return true;

        } else if (id == MENU_RECOMMEND) {
            SmartAppsUtils.linkAppShare(requireActivity());
            return true;

        } else if (id == MENU_PRIVACY_OPTION) {
            // UMP SDK 개인정보 관리
            showPrivacyOptions();
            return true;
        }

        return false;
    }

    private void handleSimpleViewToggle(MenuItem menuItem) {
        try {
            // Checkable menu items do not toggle themselves, so the state is flipped here and the
            // new checked state becomes the stored preference.
            menuItem.setChecked(!menuItem.isChecked());
            preferenceSimpleView = menuItem.isChecked();
            preferences.edit().putBoolean(PREFERENCE_SIMPLE_VIEW, preferenceSimpleView).apply();
            Toast.makeText(requireActivity(), preferenceSimpleView ? "On" : "Off", Toast.LENGTH_SHORT).show();
            // refreshList reloads the rows, and onAppsLoaded then calls updateDashboard, which
            // hides the dashboard while simple view is on; populateViewData hides the permission
            // text as well.
            refreshList("", "");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private void handleNotificationToggle(MenuItem menuItem) {
        try {
            menuItem.setChecked(!menuItem.isChecked());

            // A checked item stores "2" and an unchecked one "0"; reading the value back and
            // parsing it gives the int 2 or 0 handed to the notification manager.
            String pref = menuItem.isChecked() ? "2" : "0";
            preferences.edit().putString(PREFERENCE_STATUSBAR_INTEGRATION, pref).apply();

            int selected = Integer.parseInt(preferences.getString(PREFERENCE_STATUSBAR_INTEGRATION, "0"));
            TordaRoNotificationManager.sendNotificationForNotiLink(requireActivity(), selected);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private void initializeButtonStyles() {
        try {
            applyButtonStyle(buttonAll, R.drawable.filter_button_all_selector);
            applyButtonStyle(buttonSystem, R.drawable.filter_button_system_selector);
            applyButtonStyle(buttonUser, R.drawable.filter_button_user_selector);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * Each button gets its own selector background and a shared text color selector, so
     * setSelected alone switches its look. Removing the state list animator drops the default
     * press elevation animation.
     */
    private void applyButtonStyle(Button button, int drawableResource) {
        button.setBackground(androidx.core.content.ContextCompat.getDrawable(
                requireContext(), drawableResource));
        button.setTextColor(androidx.core.content.ContextCompat.getColorStateList(
                requireContext(), R.color.filter_button_text_selector));
        button.setStateListAnimator(null);
    }

    /**
     * appViewKind is parsed before the buttons are reset, so a non-numeric stored value throws, is
     * only logged, and leaves the buttons as they were. Any number other than 1 or 2 selects the
     * All button.
     */
    private void updateButtonStates() {
        try {
            int viewKind = Integer.parseInt(appViewKind);
            resetAllButtons();

            switch (viewKind) {
                case VIEW_KIND_ALL:
                    setButtonSelected(buttonAll);
                    break;
                case VIEW_KIND_SYSTEM:
                    setButtonSelected(buttonSystem);
                    break;
                case VIEW_KIND_USER:
                    setButtonSelected(buttonUser);
                    break;
                default:
                    setButtonSelected(buttonAll);
                    break;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private void resetAllButtons() {
        setButtonUnselected(buttonAll);
        setButtonUnselected(buttonSystem);
        setButtonUnselected(buttonUser);
    }

    /**
     * The selected state drives the selector drawables set in applyButtonStyle, and bold type
     * marks the active filter.
     */
    private void setButtonSelected(Button button) {
        button.setSelected(true);
        button.setTypeface(null, android.graphics.Typeface.BOLD);
    }

    private void setButtonUnselected(Button button) {
        button.setSelected(false);
        button.setTypeface(null, android.graphics.Typeface.NORMAL);
    }

    /**
     * Re-reads the sort, view kind and permission filter so that each refresh uses the saved
     * values written by changeViewKind, the sort dialog or the spinner. The sort defaults to "NA",
     * the view kind to "0", and the permission to position 0.
     */
    private void updatePreferencesForRefresh() {
        preferenceAppSort = preferences.getString(PREFERENCE_APP_SORT, "NA");
        appViewKind = preferences.getString(PREFERENCE_APP_VIEW_KIND, "0");
        selectedPermissionCode = getPermissionCode(preferences.getInt(PREFERENCE_SELECT_PERMISSION, 0));
    }

    /**
     * Search mode is set only for "SEARCH" with a non-empty query; any other call, including a
     * search with empty text, resets the state to "LIST" with no query.
     */
    private void prepareSearchParameters(String mode, String query) {
        String title = getAppListInfoText();

        if ("SEARCH".equals(mode) && !query.isEmpty()) {
            currentMode = mode;
            currentQuery = query;

            try {
                // The query is echoed in a toast; if the toast fails it is only logged and the
                // search still goes ahead.
                Toast.makeText(requireContext(), query, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }

            title = getString(R.string.text_search);
        } else {
            currentMode = "LIST";
            currentQuery = "";
        }
    }

    /**
     * Example: appViewKind "1" gives the separator followed by the text_app_ins_type_01 string,
     * while "0" and any unknown number fall to text_all. A non-numeric value throws here, and
     * updateTitle catches it.
     */
    private String getAppListInfoText() {
        int viewKind = Integer.parseInt(appViewKind);
        return getString(R.string.text_seperator) +
                switch (viewKind) {
                    case VIEW_KIND_SYSTEM -> getString(R.string.text_app_ins_type_01);
                    case VIEW_KIND_USER -> getString(R.string.text_app_ins_type_02);
                    default -> getString(R.string.text_all);
                };
    }

    /**
     * The title is main_menu_15 followed by the upper-cased filter label; if the host is not
     * MainActivity the cast fails and the title stays unchanged.
     */
    private void updateTitle() {
        try {
            String infoText = getAppListInfoText();
            String title = getString(R.string.main_menu_15) + infoText.toUpperCase();

            ((MainActivity) requireActivity()).setActionBarTitle(title);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * Runs on each start to choose between a full scan and a plain refresh: with no finished scan
     * yet it goes to scheduleFirstLoad, otherwise to checkAndReloadIfNeeded.
     */
    private void handleAppLoading() {
        boolean isLoaded = preferences.getBoolean(PREFERENCE_APP_LOADED, false);

        if (!isLoaded) {
            scheduleFirstLoad();
        } else {
            checkAndReloadIfNeeded();
        }
    }

    private void scheduleFirstLoad() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // The scan starts on the main looper 800 ms after the request, if still attached.
            handler.postDelayed(() -> {
                // isAdded guards against the fragment having been removed during the delay, since
                // loadAppsFirstTime needs requireActivity.
                if (isAdded()) {
                    loadAppsFirstTime();
                }
            }, 800);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private void checkAndReloadIfNeeded() {
        // A missing date reads as 0, so the age test passes. Example: a last scan at T and a check
        // at T + 86,400,001 ms triggers a rescan on Android P or later. Below P, once the first
        // scan is done, only the reload menu rescans.
        long lastDate = preferences.getLong(PREFERENCE_APP_RELOAD_DATE, 0);
        long currentDate = System.currentTimeMillis();

        // Rescan once a day
        if (currentDate > lastDate + 86400000L && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.d(LOG_TAG1, QUICK_LOG, "Auto-reload after 24 hours (Android P+)");
            scheduleFirstLoad();
        } else {
            // Suggestions and the list are both refreshed from the stored table without a rescan.
            loadAutoCompleteData();
            refreshList("", "");
        }
    }

    /**
     * The worker thread only sends an empty message. autoCompleteHandler runs on the main looper,
     * so updateAutoCompleteData and its database read happen on the UI thread.
     */
    private void loadAutoCompleteData() {
        new Thread(() -> {
            autoCompleteHandler.sendMessage(autoCompleteHandler.obtainMessage());
        }).start();
    }

    /**
     * Set at the start of each refreshList and read by logLoadTime when the page load finishes.
     */
    private long loadStartTime = 0;

    /**
     * Runs a full rescan: scanAndSaveApps runs on the I/O scheduler and both outcomes come back to
     * the main thread. The helper gets show and dismiss actions with a 3000 ms value, against 600
     * ms for page loads, and every outcome calls its dismiss.
     */
    private void loadAppsFirstTime() {
        final CustomProgressDialog progressDialog = (CustomProgressDialog) CommonUtils.CustomProgressDialog(requireActivity());
        DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                () -> showProgressDialogSafely(progressDialog),
                () -> dismissProgressDialogSafely(progressDialog),
                3000L
        );
        progressHelper.showDelayed();

        Disposable disposable = Observable.fromCallable(this::scanAndSaveApps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onFirstLoadComplete(progressHelper),
                        error -> onFirstLoadError(error, progressHelper)
                );

        // Added so that cleanupResources can drop the result if the fragment goes away during the
        // scan.
        compositeDisposable.add(disposable);
    }

    /**
     * Runs a page load: the query runs on Schedulers.single(), whose one thread handles successive
     * refreshes one after another, so two loads never fill loadingItems at once. The finished list
     * becomes appItems on the main thread.
     */
    private void loadPageInBackground() {
        final CustomProgressDialog progressDialog = (CustomProgressDialog) CommonUtils.CustomProgressDialog(requireActivity());
        DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                () -> showProgressDialogSafely(progressDialog),
                () -> dismissProgressDialogSafely(progressDialog),
                600L
        );
        progressHelper.showDelayed();

        Disposable disposable = Observable.fromCallable(() -> {
                    loadAppsInBackground();
                    // Read after loadAppsInBackground on the same worker thread, so it is the list
                    // that was just filled.
                    return loadingItems;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            appItems = result;
                            onAppsLoaded(progressHelper);
                        },
                        error -> onLoadError(error, progressHelper)
                );

        compositeDisposable.add(disposable);
    }

    /**
     * This runs on a background thread. Any failure is rethrown as RuntimeException, so it reaches
     * onLoadError through the Observable's error path instead of completing normally.
     */
    private boolean loadAppsInBackground() {
        Logger.d(LOG_TAG1, QUICK_LOG, "Loading apps in background");

        try {
            // A fresh list each time, so a later load never changes the list already shown as
            // appItems.
            loadingItems = new ArrayList<>();

            String where = buildWhereClause();
            String orderBy = ApplicationUtils.getAppSort(preferenceAppSort);

            Logger.d(LOG_TAG1, QUICK_LOG, "WHERE: " + where);
            Logger.d(LOG_TAG1, QUICK_LOG, "ORDER BY: " + orderBy);

            loadAppsFromDatabase(where, orderBy);
            return true;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the filter from appViewKind, selectedPermissionCode and the search state, all set by
     * refreshList before the load starts. Example: kind "2", code "CAMERA" and search "Kid's" give
     * IS_PRELOAD = 'N'  AND PERMISSIONS_DANGEROUS LIKE '%CAMERA,%'  AND APP_NAME LIKE '%Kid''s%' .
     */
    private String buildWhereClause() {
        StringBuilder where = new StringBuilder();

        switch (appViewKind) {
            case "1":
                where.append(COL_IS_PRELOAD).append(" = 'Y' ");
                break;
            case "2":
                where.append(COL_IS_PRELOAD).append(" = 'N' ");
                break;
            // Any value other than "1" or "2" matches both flags, so the clause always starts with
            // a condition and the later parts can each begin with AND.
            default:
                where.append(COL_IS_PRELOAD).append(" in ('Y','N') ");
                break;
        }

        // The stored list ends every name with a comma, so the pattern's trailing comma requires
        // the code to end where a stored name ends. An empty code or "ALL" adds no condition.
        if (!selectedPermissionCode.isEmpty() && !"ALL".equals(selectedPermissionCode)) {
            where.append(" AND ")
                    .append(COL_PERMISSIONS_DANGEROUS).append(" LIKE '%")
                    .append(selectedPermissionCode).append(",%' ");
        }

        if ("SEARCH".equals(currentMode) && currentQuery != null && !currentQuery.isEmpty()) {
            // Quotes are doubled so the query stays inside the SQL literal
            where.append(" AND ")
                    .append(COL_APP_NAME).append(" LIKE '%")
                    .append(currentQuery.replace("'", "''")).append("%' ");
        }

        return where.toString();
    }

    /**
     * createAppObject reads columns by position, so its indexes follow this array: 1 package, 2
     * main activity, 3 name, 6 data dir, 7 size, 8 install date, 9 preload flag, 10 used date, 11
     * permissions.
     */
    private void loadAppsFromDatabase(String where, String orderBy) {
        String[] from = {
                COL_ID, COL_PACKAGE_NAME, COL_MAIN_ACTIVITY, COL_APP_NAME,
                COL_APP_VERSION, COL_APP_SOURCE_DIR, COL_APP_DATA_DIR, COL_APP_SIZE,
                COL_INSTALLED_DATE, COL_IS_PRELOAD, COL_USED_DATE, COL_PERMISSIONS_DANGEROUS
        };

        Cursor cursor = dbManager.fetchRowsFromParams(LOG_TAG1, TABLE_APP_LIST, from, where, null, null, null, orderBy);
        int count = cursor.getCount();
        Logger.d(LOG_TAG1, QUICK_LOG, "Loaded " + count + " apps");

        // With no rows, loadingItems stays empty, and onAppsLoaded then shows the placeholder row.
        if (count == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        // The same loading drawable instance is passed to every row.
        Drawable loadingIcon = androidx.core.content.ContextCompat.getDrawable(requireActivity(), R.drawable.ic_app_loading);

        while (!cursor.isAfterLast()) {
            try {
                String pkg = cursor.getString(1);
                // getPackageInfo throws for packages uninstalled since the scan. The per-row catch
                // logs the error and leaves that row out, so only apps still present are listed.
                PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);

                if (packageInfo != null && !PACKAGE_NAME_THIS.equals(pkg)) {
                    AppListCustomObject customObject = createAppObject(cursor, packageInfo, loadingIcon);
                    loadingItems.add(customObject);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Example: a stored size of 0 or less shows as "n/a", and a positive size goes through
     * Formatter.formatFileSize. The install location is always the text_status string and the
     * value after installedDate is always 0.
     */
    private AppListCustomObject createAppObject(Cursor cursor, PackageInfo packageInfo, Drawable icon) {
        String pkg = cursor.getString(1);
        String mainActivity = cursor.getString(2);
        String appName = cursor.getString(3);
        String appDataDir = cursor.getString(6);
        int size = cursor.getInt(7);
        String installedDate = cursor.getString(8);
        String isPreload = cursor.getString(9);
        String lastAccessTime = cursor.getString(10);
        String dangerousPermissions = cursor.getString(11);
        String installLocation = getString(R.string.text_status);
        String systemTpm = "";
        String appSize = size > 0 ? Formatter.formatFileSize(requireActivity(), size) : "n/a";

        return new AppListCustomObject(
                pkg, mainActivity, appName, icon, isPreload, appSize, installLocation, systemTpm,
                appDataDir, installedDate, 0, lastAccessTime, dangerousPermissions
        );
    }

    /**
     * Runs on the main thread after a successful scan; the dismiss in finally runs even if the
     * toast or the refresh throws.
     */
    private void onFirstLoadComplete(DelayedProgressHelper progressHelper) {
        try {
            Toast.makeText(requireContext(), R.string.text_success, Toast.LENGTH_SHORT).show();

            updateAutoCompleteData();
            refreshList("", "");

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        } finally {
            progressHelper.dismiss();
        }
    }

    /**
     * Receives the RuntimeException thrown by scanAndSaveApps, whose message is the wrapped
     * exception's text.
     */
    private void onFirstLoadError(Throwable error, DelayedProgressHelper progressHelper) {
        Logger.e(LOG_TAG1, QUICK_LOG, new Exception(error));
        Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        progressHelper.dismiss();
    }

    /**
     * Builds a new adapter over appItems and starts an AppListLoader with the same list and
     * messageHandler, so the adapter and the loader share one list. The row click listener is set
     * after setListAdapter, then the saved scroll position is applied again. An empty result shows
     * the placeholder row instead, and both cases update the dashboard.
     */
    private void onAppsLoaded(DelayedProgressHelper progressHelper) {
        try {
            if (appItems != null && !appItems.isEmpty()) {
                adapter = new CustomAdapter(requireActivity(), appItems);
                setListAdapter(adapter);
                appListLoader = new AppListLoader(appItems, messageHandler, requireActivity());
                appListLoader.start();

                listView = getListView();
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    onItemClick(parent, view, position, id);
                });

                restoreListViewPosition();
            } else {
                showEmptyList();
            }

            updateDashboard();
            logLoadTime();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        } finally {
            progressHelper.dismiss();
        }
    }

    /**
     * Skips showing when the host is gone or finishing, because showing a dialog then can fail;
     * any other failure is logged.
     */
    private void showProgressDialogSafely(CustomProgressDialog progressDialog) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, so a dismiss that comes before any show does
     * nothing.
     */
    private void dismissProgressDialogSafely(CustomProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }
        }
    }

    /**
     * position indexes appItems directly because it is the adapter's list. The placeholder row has
     * an empty package and opens nothing; otherwise the package name goes to AppDetailsActivity
     * under the "packageName" extra.
     */
    private void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        try {
            if (appItems != null && position < appItems.size()) {
                AppListCustomObject appListCustomObject = appItems.get(position);
                String packageName = appListCustomObject.getPkg();

                if (!packageName.isEmpty()) {
                    Intent intent = new Intent(requireActivity(), AppDetailsActivity.class);
                    intent.putExtra("packageName", packageName);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * Receives failures rethrown by loadAppsInBackground. If the fragment is detached the toast
     * fails and is only logged, and the progress helper is dismissed in either case.
     */
    private void onLoadError(Throwable error, DelayedProgressHelper progressHelper) {
        Logger.e(LOG_TAG1, QUICK_LOG, new Exception(error));

        try {
            Toast.makeText(requireActivity(), "Data loading error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }

        progressHelper.dismiss();
    }

    /**
     * Example: a load started at 1,000 ms and finished at 2,250 ms logs 1.25s.
     */
    private void logLoadTime() {
        long loadTime = System.currentTimeMillis() - loadStartTime;
        Logger.d(LOG_TAG1, QUICK_LOG, "Loading time: " + ((double) loadTime / 1000) + "s");
    }

    /**
     * Called on the scan's I/O thread and only after the insert; apply writes asynchronously. It
     * marks the table as filled and restarts the 24-hour window.
     */
    private void saveLoadTimestamp() {
        long currentTime = System.currentTimeMillis();
        preferences.edit()
                .putBoolean(PREFERENCE_APP_LOADED, true)
                .putLong(PREFERENCE_APP_RELOAD_DATE, currentTime)
                .apply();
    }

    /**
     * Rebuilds the table from scratch: it deletes every row, then builds one row per launcher
     * activity, so a package with two launcher activities gets two rows. Entries that fail are
     * logged and skipped. A failure outside the loop, such as in the delete or the insert, becomes
     * a RuntimeException for onFirstLoadError.
     */
    private boolean scanAndSaveApps() {
        Logger.d(LOG_TAG1, QUICK_LOG, "Scanning installed apps");

        try {
            // The display name of the first configured locale, stored on every row.
            String lang = requireActivity().getResources().getConfiguration().getLocales().get(0).getDisplayLanguage();
            dbManager.deleteAll(LOG_TAG1, TABLE_APP_LIST);

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> packageinfo = packageManager.queryIntentActivities(mainIntent, 0);
            ArrayList<ContentValues> contentValues = new ArrayList<>();

            for (ResolveInfo resolveInfo : packageinfo) {
                try {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (PACKAGE_NAME_THIS.equals(packageName)) {
                        continue;
                    }

                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    ContentValues values = createContentValues(resolveInfo, packageInfo, lang);
                    contentValues.add(values);

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, QUICK_LOG, e);
                }
            }

            // All rows go in through one insertTA call, and the log counts the size of what that
            // call returns.
            Logger.d(LOG_TAG1, QUICK_LOG, "Inserted " + dbManager.insertTA(LOG_TAG1, TABLE_APP_LIST, contentValues).size() + " apps");

            saveLoadTimestamp();
            return true;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The preload flag is the FLAG_SYSTEM bit: when flags & FLAG_SYSTEM equals FLAG_SYSTEM the
     * value is "Y". INSTALLED_DATE is firstInstallTime and USED_DATE is the APK file's
     * last-modified time, both in epoch milliseconds; REG_DATE is the scan time.
     */
    private ContentValues createContentValues(ResolveInfo resolveInfo, PackageInfo packageInfo, String lang) {
        ContentValues values = new ContentValues();
        String packageName = resolveInfo.activityInfo.packageName;
        PackageManager pm = requireActivity().getPackageManager();

        boolean isPreload = (packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == android.content.pm.ApplicationInfo.FLAG_SYSTEM;

        values.put(COL_LANG_CODE, lang);
        values.put(COL_PACKAGE_NAME, packageName);
        values.put(COL_MAIN_ACTIVITY, resolveInfo.activityInfo.name);
        // Uses the launcher activity's label, so two launcher activities of one package can carry
        // different names.
        values.put(COL_APP_NAME, resolveInfo.activityInfo.loadLabel(pm).toString());
        values.put(COL_APP_VERSION, packageInfo.versionName);
        values.put(COL_APP_SOURCE_DIR, packageInfo.applicationInfo.sourceDir);
        values.put(COL_APP_DATA_DIR, packageInfo.applicationInfo.dataDir);
        values.put(COL_APP_SIZE, ApplicationUtils.getApkFileSize(packageInfo.applicationInfo.sourceDir));
        values.put(COL_REG_DATE, System.currentTimeMillis());
        values.put(COL_IS_PRELOAD, isPreload ? "Y" : "N");
        values.put(COL_INSTALLED_DATE, packageInfo.firstInstallTime);
        File file = new File(packageInfo.applicationInfo.sourceDir);
        values.put(COL_USED_DATE, file.lastModified());
        values.put(COL_PERMISSIONS_DANGEROUS, extractDangerousPermissions(packageName));

        return values;
    }

    /**
     * Keeps requested android.permission.* entries whose base protection level is
     * PROTECTION_DANGEROUS, without the prefix. They are sorted and joined with a comma and two
     * spaces, including after the last one. Example: CAMERA and READ_CONTACTS → "CAMERA,
     * READ_CONTACTS,  ".
     */
    private String extractDangerousPermissions(String packageName) {
        try {
            List<String> requestedPermissions = getAppPermissions(requireContext(), packageName);
            ArrayList<String> dangerousPerms = new ArrayList<>();

            for (String perm : requestedPermissions) {
                // Uses contains, not startsWith, to pick out framework permissions; other names
                // are skipped without a lookup.
                if (perm.contains("android.permission.")) {
                    try {
                        PackageManager pm = requireContext().getPackageManager();
                        PermissionInfo permInfo = pm.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                        if ((permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            // Every entry gets the same "DANGEROUS@" prefix, so the sort orders
                            // entries by permission name, and splitting on the first "@" recovers
                            // the name.
                            dangerousPerms.add("DANGEROUS" + "@" + perm.replace("android.permission.", ""));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // 권한 정보를 찾을 수 없는 경우는 무시
                    }
                }
            }

            Collections.sort(dangerousPerms);
            StringBuilder sb = new StringBuilder();
            for (String perm : dangerousPerms) {
                String[] p = perm.split("@", 2);
                if (p.length == 2) {
                    sb.append(p[1]).append(",  ");
                }
            }

            return sb.toString();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            return "";
        }
    }

    /**
     * Public and static, so it works without a fragment instance. Returns a fixed-size list over
     * the requested-permissions array, or a new empty list when the package is unknown or requests
     * no permissions.
     */
    public static List<String> getAppPermissions(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null) {
                return Arrays.asList(packageInfo.requestedPermissions);
            }
            return new ArrayList<>();

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            return new ArrayList<>();
        }
    }

    /**
     * Needs an attached activity; it runs first in onCreate so that the later steps can use
     * packageManager, dbManager and the consent manager.
     */
    private void initializeManagers() {
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        packageManager = requireActivity().getPackageManager();
        dbManager = DbManager.getInstance(requireActivity());
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
    }

    private void initializePreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        preferenceAppClickAction = preferences.getString(PREFERENCE_APP_CLICK_ACTION, "0");
    }

    /**
     * Gathers user consent through the UMP SDK
     */
    private void initializeUmpSdk() {
        Logger.d(LOG_TAG1, QUICK_LOG, "UMP SDK - isGDPR: " + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, QUICK_LOG, "UMP SDK - canRequestAds: " + googleMobileAdsConsentManager.canRequestAds());

        // The callback only logs: first any consent error, then whether ads may be requested.
        googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            if (consentError != null) {
                // 동의 수집 오류 발생
                Logger.d(LOG_TAG1, QUICK_LOG, "UMP SDK consent error: " + consentError.getErrorCode() + ": " + consentError.getMessage());
            }
            if (googleMobileAdsConsentManager.canRequestAds()) {
                // 광고 요청 가능 상태
                Logger.d(LOG_TAG1, QUICK_LOG, "UMP SDK consent obtained");
            }
        });
    }

    /**
     * Looks up the views from fragment_permission_settings; initializeButtonStyles needs the three
     * filter buttons, so it runs last.
     */
    private void initializeViews(@NonNull View view) {

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        autoCompleteTextView = view.findViewById(R.id.autoCompleteTextView);
        buttonSearch = view.findViewById(R.id.buttonSearch);

        buttonAll = view.findViewById(R.id.buttonAll);
        buttonSystem = view.findViewById(R.id.buttonSystem);
        buttonUser = view.findViewById(R.id.buttonUser);

        spinnerPermission = view.findViewById(R.id.spinnerPermission);

        progressBarTask = view.findViewById(R.id.progressBarTask);
        textValueTask = view.findViewById(R.id.textValueTask);
        linearLayoutDash = view.findViewById(R.id.linearLayoutDash);
        adContainerView = view.findViewById(R.id.ad_view_container);

        initializeButtonStyles();
    }

    /**
     * All four buttons route to onClick, which tells them apart by view id.
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        buttonSearch.setOnClickListener(this);

        buttonAll.setOnClickListener(this);
        buttonSystem.setOnClickListener(this);
        buttonUser.setOnClickListener(this);

        setupAutoCompleteTextView();
    }

    /**
     * The names and the codes are parallel resource arrays: the spinner shows
     * dangerous_permission_name, and position n maps to dangerous_permission_code[n].
     */
    private void setupSpinner() {
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(requireActivity(), R.array.dangerous_permission_name, R.layout.custom_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinnerPermission.setAdapter(arrayAdapter);
        permissionCodes = getResources().getStringArray(R.array.dangerous_permission_code);

        int selectedIndex = preferences.getInt(PREFERENCE_SELECT_PERMISSION, 0);
        // The saved position is applied, with animation off, before the listener is set.
        spinnerPermission.setSelection(selectedIndex, false);

        spinnerPermission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
                // Saves the position rather than the code, so updatePreferencesForRefresh derives
                // the same code from it on the next refresh.
                preferences.edit().putInt(PREFERENCE_SELECT_PERMISSION, position).apply();
                selectedPermissionCode = getPermissionCode(position);
                Logger.d(LOG_TAG1, QUICK_LOG, "Permission selected: " + selectedPermissionCode);
                refreshList("", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private String[] permissionCodes;

    /**
     * Example: with a five-entry code array, positions 0 to 4 return a code and 5 or more return
     * "", which buildWhereClause treats as no filter. Until setupSpinner has run, every position
     * returns "".
     */
    private String getPermissionCode(int position) {
        if (permissionCodes != null && position < permissionCodes.length) {
            return permissionCodes[position];
        }
        return "";
    }

    /**
     * MessageHandler holds the fragment through a weak reference, so queued messages do not keep a
     * destroyed fragment alive. Both handlers run on the main looper.
     */
    private void setupMessageHandlers() {
        messageHandler = new MessageHandler(this);
        autoCompleteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                updateAutoCompleteData();
            }
        };
    }

    /**
     * AdMob banner setup
     */
    private void setupAdMob() {
        // post defers the work until the container is attached and its queue runs. The null check
        // keeps one manager per fragment instance across view rebuilds, and onDestroy destroys it.
        adContainerView.post(() -> {
            // Create the banner manager only once
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    private void setupAutoCompleteTextView() {
        // Picking a suggestion and pressing the Done key both hide the keyboard and search with
        // the box's current text.
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                hideKeyboard();
                refreshList("SEARCH", autoCompleteTextView.getText().toString());
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }
        });

        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            // The mask keeps only the action bits of actionId before the comparison with
            // IME_ACTION_DONE; other actions return false so the default handling runs.
            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                refreshList("SEARCH", autoCompleteTextView.getText().toString());
                return true;
            }
            return false;
        });

        hideKeyboard();
    }

    /**
     * The suggestions are every stored app name in ascending order, whatever the current view-kind
     * or permission filter.
     */
    private void updateAutoCompleteData() {
        try {
            String[] appListForAutoCompleteTextView = getAppListForAutoComplete();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.custom_auto_complete_layout, appListForAutoCompleteTextView);
            autoCompleteTextView.setAdapter(adapter);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    private String[] getAppListForAutoComplete() {
        try {
            String[] from = {COL_APP_NAME};
            String orderBy = COL_APP_NAME + " ASC";
            Cursor cursor = dbManager.fetchRowsFromParams(LOG_TAG1, TABLE_APP_LIST, from, null, null, null, null, orderBy);
            // The array is sized from the row count, so an empty table gives a zero-length array
            // and the loop body never runs.
            String[] appList = new String[cursor.getCount()];

            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                appList[i++] = cursor.getString(0);
                cursor.moveToNext();
            }

            cursor.close();
            return appList;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            return new String[0];
        }
    }

    private void hideKeyboard() {
        if (imm != null && autoCompleteTextView != null) {
            imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
        }
    }

    /**
     * In simple view the dashboard is hidden and nothing is counted. Otherwise, 500 ms later, it
     * shows how many apps the current filter returned out of all stored rows.
     */
    private void updateDashboard() {

        if (preferenceSimpleView) {
            linearLayoutDash.setVisibility(View.GONE);
            return;
        }

        linearLayoutDash.setVisibility(View.VISIBLE);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                int totalAppCount = getTotalAppCount();
                // The single placeholder row from showEmptyList has an empty package and counts as
                // 0.
                int currentItemCount = (appItems != null && !(appItems.size() == 1 && appItems.get(0).getPkg().isEmpty())) ? appItems.size() : 0;

                // Example: 45 of 180 apps gives 25. When both counts are 0 the division gives NaN,
                // and the int cast turns that into 0.
                int percentage = (int) ((double) currentItemCount / (double) totalAppCount * 100);

                progressBarTask.setMax(100);
                progressBarTask.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_style3_01));
                progressBarTask.setProgress(percentage);

                textValueTask.setText(currentItemCount + "/" + totalAppCount);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
            }
        }, 500);
    }

    /**
     * Counts every row, unfiltered, as the dashboard's denominator; any failure returns 0.
     */
    @SuppressLint("Recycle")
    private int getTotalAppCount() {
        try {
            String[] from = {COL_ID};
            Cursor cursor = dbManager.fetchRowsFromParams(LOG_TAG1, TABLE_APP_LIST, from, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
            return 0;
        }
    }

    /**
     * Shows the privacy options form
     */
    private void showPrivacyOptions() {
        try {
            // Errors in showing the form are only logged.
            UserMessagingPlatform.showPrivacyOptionsForm(
                    requireActivity(),
                    formError -> {
                        if (formError != null) {
                            Logger.d(LOG_TAG1, QUICK_LOG, "Privacy options form error: " + formError.getMessage());
                        }
                    });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * preference_app_sort_view and preference_app_sort_value are parallel arrays: picking the
     * label at index which stores the value at that index. A choice closes the dialog and reloads
     * the list, while OK and Close only close it.
     */
    private void showAppSortDialog() {
        int currentSort = getSelectedSortIndex();

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.text_sort_title)
                .setSingleChoiceItems(R.array.preference_app_sort_view, currentSort, (dialog, which) -> {
                    String[] values = getResources().getStringArray(R.array.preference_app_sort_value);
                    String selectedValue = values[which];
                    preferences.edit().putString(PREFERENCE_APP_SORT, selectedValue).apply();
                    dialog.dismiss();
                    refreshList("", "");
                })
                .setPositiveButton(R.string.text_ok, null)
                .setNegativeButton(R.string.text_close, null)
                .show();
    }

    /**
     * Maps the stored sort code to its row in the dialog, so these cases must follow the order of
     * the value array. Example: "IA" selects row 2, while "NA" and unknown codes select row 0.
     * Also refreshes preferenceAppSort.
     */
    private int getSelectedSortIndex() {
        preferenceAppSort = preferences.getString(PREFERENCE_APP_SORT, "NA");

        return switch (preferenceAppSort) {
            case "ND" -> 1;
            case "IA" -> 2;
            case "ID" -> 3;
            case "UA" -> 4;
            case "UD" -> 5;
            case "SA" -> 6;
            case "SD" -> 7;
            default -> 0;
        };
    }

    /**
     * Only records the kind; refreshList reads it back through updatePreferencesForRefresh, so
     * each caller follows this with refreshList.
     */
    private void changeViewKind(int kind) {
        appViewKind = String.valueOf(kind);
        preferences.edit().putString(PREFERENCE_APP_VIEW_KIND, appViewKind).apply();
    }

    /**
     * Cannot be dismissed by back or an outside touch. Only OK starts a full rescan, which wipes
     * and rebuilds the table.
     */
    private void showReloadDialog() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.text_reload)
                .setMessage(R.string.text_ask_app_reload)
                .setIcon(R.drawable.icon_rounded_128)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> loadAppsFirstTime())
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel())
                .show();
    }

    /**
     * Adds a row with an empty package and the text_no_item label to the empty appItems;
     * onItemClick, updateDashboard and populateViewData recognise it by that empty package.
     */
    private void showEmptyList() {
        AppListCustomObject emptyItem = new AppListCustomObject(
                "", "", getString(R.string.text_no_item), null, "", "", "", "", "", "", 0, "", ""
        );
        appItems.add(emptyItem);
        adapter = new CustomAdapter(requireActivity(), appItems);
        setListAdapter(adapter);
    }

    private void updateMainActivityState() {
        try {
            // Casting requireContext assumes MainActivity hosts this fragment; any other host
            // throws, and the error is only logged.
            MainActivity mainActivity = (MainActivity) requireContext();
            mainActivity.setActionBarTitleNum(7);
            mainActivity.setNavigationView(6);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * The public entry point for every reload, and the steps must keep this order. Preferences are
     * read first and the search state is set before the background load, because buildWhereClause
     * reads both. A fragment that is not attached is skipped with a log, since each step needs the
     * activity.
     */
    public void refreshList(String mode, String query) {
        if (!isAdded() || isDetached() || getActivity() == null) {
            Logger.e(LOG_TAG1, QUICK_LOG, "Fragment not attached, skipping refresh");
            return;
        }

        loadStartTime = System.currentTimeMillis();
        Logger.d(LOG_TAG1, QUICK_LOG, "refreshList - mode: " + mode + ", query: " + query);

        updatePreferencesForRefresh();
        updateButtonStates();
        prepareSearchParameters(mode, query);
        updateTitle();
        loadPageInBackground();
    }

    /**
     * Any of the four buttons first hides the keyboard and empties the search box.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        try {
            hideKeyboard();
            autoCompleteTextView.setText("");

            if (id == R.id.buttonAll) {
                // Each filter button saves its kind, then reloads in list mode.
                changeViewKind(VIEW_KIND_ALL);
                refreshList("", "");

            } else if (id == R.id.buttonSystem) {
                changeViewKind(VIEW_KIND_SYSTEM);
                refreshList("", "");

            } else if (id == R.id.buttonUser) {
                changeViewKind(VIEW_KIND_USER);
                refreshList("", "");

            } else if (id == R.id.buttonSearch) {
                refreshList("SEARCH", autoCompleteTextView.getText().toString());
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, QUICK_LOG, e);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The weak reference and the
     * isAdded check stop messages that arrive after removal from touching the fragment.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<PermissionSettingsFragment> fragmentRef;

        public MessageHandler(PermissionSettingsFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            PermissionSettingsFragment fragment = fragmentRef.get();

            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    case MESSAGE_ICON_CHANGED: // 502
                    case MESSAGE_DATA_CHANGED: // 503
                        fragment.notifyDataChanged();
                        break;
                }
            }
        }
    }

    /**
     * Posting to the list view's queue runs the redraw after the main thread's already queued
     * work; the guards skip it when the view or the adapter is gone.
     */
    private void notifyDataChanged() {
        if (isAdded() && getView() != null && getListAdapter() != null) {
            getListView().post(() -> {
                try {
                    ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, QUICK_LOG, e);
                }
            });
        }
    }

    /**
     * An inner class so rows can read selectedPermissionCode and preferenceSimpleView when bound.
     * It keeps the list it was given, the same object as appItems, and item ids are positions.
     */
    public class CustomAdapter extends BaseAdapter {

        private final ArrayList<AppListCustomObject> data;

        public CustomAdapter(Context context, ArrayList<AppListCustomObject> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                AppListCustomObject appListCustomObject = data.get(position);
                if (appListCustomObject == null) {
                    return view;
                }

                AppListViewHolder viewHolder;

                // New rows get a view holder stored as the view's tag and recycled rows reuse it,
                // so every bind must reset the listeners and content for the current item.
                if (view == null) {
                    view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_permission_settings_item, parent, false);
                    viewHolder = new AppListViewHolder();

                    viewHolder.icon = view.findViewById(R.id.application_icon);
                    viewHolder.name = view.findViewById(R.id.text01);
                    viewHolder.permissions = view.findViewById(R.id.text07);
                    viewHolder.application_information = view.findViewById(R.id.application_information);

                    view.setTag(viewHolder);

                } else {
                    viewHolder = (AppListViewHolder) view.getTag();
                }

                setupIconClickListener(viewHolder, appListCustomObject);
                setupIconTouchListener(viewHolder);
                populateViewData(viewHolder, appListCustomObject);

                return view;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
                return view;
            }
        }

        private void setupIconClickListener(AppListViewHolder viewHolder, AppListCustomObject appListCustomObject) {
            // The item is stored on the icon under a resource-id key and read back at click time,
            // so a recycled icon launches the row it currently shows.
            viewHolder.icon.setTag(R.string.text_msg_tag, appListCustomObject);
            viewHolder.icon.setOnClickListener(view -> {
                try {
                    AppListCustomObject selected = (AppListCustomObject) view.getTag(R.string.text_msg_tag);
                    String packageName = selected.getPkg();
                    // Apps with no launch intent, or whose launch throws, show text_not_found_app;
                    // NEW_TASK is added before starting.
                    Intent launchIntent = requireActivity().getPackageManager().getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonUtils.startActivitySafety(requireActivity(), launchIntent);
                    } else {
                        Toast.makeText(requireContext(), R.string.text_not_found_app, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, QUICK_LOG, e);
                    Toast.makeText(requireContext(), R.string.text_not_found_app, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Darkens the icon while it is pressed and clears the filter on release, on cancel, or
         * when the finger leaves the icon's bounds. Returning false lets the click listener still
         * receive the events.
         */
        private void setupIconTouchListener(AppListViewHolder viewHolder) {
            viewHolder.icon.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewHolder.icon.setColorFilter(Color.argb(100, 0, 0, 0));
                            // The rect uses the parent's coordinates, taken from the view's
                            // position within its parent.
                            rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Event coordinates are relative to the view, so the view's left and
                            // top are added before comparing them with the parent-based rect.
                            if (rect != null && !rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                                viewHolder.icon.setColorFilter(Color.argb(0, 0, 0, 0));
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            viewHolder.icon.setColorFilter(Color.argb(0, 0, 0, 0));
                            break;
                    }
                    return false;
                }
            });
        }

        /**
         * Icon and name always come from the item. The permission line shows the highlighted list,
         * or text_no_dan_perm when the list is blank; in simple view it is hidden and the name
         * uses font_size_normal.
         */
        private void populateViewData(AppListViewHolder viewHolder, AppListCustomObject appListCustomObject) {
            if (viewHolder.icon != null) {
                viewHolder.icon.setImageDrawable(appListCustomObject.getIcon());
            }

            if (viewHolder.name != null) {
                viewHolder.name.setText(appListCustomObject.getName());
            }

            if (viewHolder.permissions != null) {
                try {
                    String permissions = appListCustomObject.getPermissions();
                    if (permissions != null && !permissions.trim().isEmpty()) {
                        CharSequence coloredPermissions = highlightSelectedPermissionSpannable(permissions);
                        viewHolder.permissions.setText(coloredPermissions); // Spannable 설정
                    } else {
                        viewHolder.permissions.setText(getString(R.string.text_no_dan_perm));
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, QUICK_LOG, e);
                    viewHolder.permissions.setText(""); // 오류 시 빈 문자열 설정
                }
            }

            // For the placeholder row, which has an empty package, the icon is hidden and the name
            // may wrap over several lines.
            if (appListCustomObject.getPkg() != null && !appListCustomObject.getPkg().isEmpty()) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.name.setSingleLine(false);
            }

            if (preferenceSimpleView) {
                if (viewHolder.permissions != null) {
                    viewHolder.permissions.setVisibility(View.GONE);
                }

                if (viewHolder.name != null) {
                    viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
                }
            } else {
                if (viewHolder.permissions != null) {
                    viewHolder.permissions.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * 선택된 권한을 앞으로 옮기고 강조하는 메서드
         *
         * @param permissions 전체 권한 문자열 (예: "권한1,  권한2,  권한3,  ")
         * @return 선택된 권한이 앞으로 이동하고 강조된 문자열
         */
        private String highlightSelectedPermission(String permissions) {
            // 기본 검증
            if (permissions == null || permissions.trim().isEmpty()) {
                return permissions;
            }

            // 선택된 권한이 없거나 "ALL"인 경우
            if (selectedPermissionCode == null || selectedPermissionCode.isEmpty() || "ALL".equals(selectedPermissionCode)) {
                return permissions;
            }

            try {
                String processedPermissions = permissions;

                // 선택된 권한을 문자열 앞쪽으로 이동
                int selectedIndex = permissions.indexOf(selectedPermissionCode);
                if (selectedIndex > 0) {
                    String beforeSelected = permissions.substring(0, selectedIndex);
                    String selectedAndAfter = permissions.substring(selectedIndex);

                    // 순서 변경: 선택된 권한 + 나머지
                    processedPermissions = selectedAndAfter + beforeSelected;

                    Logger.d(LOG_TAG1, QUICK_LOG, "Permission reordered: " + selectedPermissionCode + " moved to front");
                }

                // 선택된 권한에 색상 강조 적용
                if (processedPermissions.contains(selectedPermissionCode)) {
                    String colorCode = "#2f4659";
                    return processedPermissions.replace(selectedPermissionCode, "<font color='" + colorCode + "'><b>" + selectedPermissionCode + "</b></font>");
                }

                return processedPermissions;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
                return permissions;
            }
        }

        /**
         * Rotates the list so the first match of the selected code comes first, then colors and
         * bolds that match. Example: "CAMERA,  READ_CONTACTS,  " with READ_CONTACTS finds it at
         * index 9 and gives "READ_CONTACTS,  CAMERA,  ", with characters 0 to 13 styled.
         */
        private CharSequence highlightSelectedPermissionSpannable(String permissionsRaw) {
            if (permissionsRaw == null || permissionsRaw.trim().isEmpty()) {
                return permissionsRaw;
            }

            if (selectedPermissionCode == null || selectedPermissionCode.isEmpty() || "ALL".equals(selectedPermissionCode)) {
                return permissionsRaw;
            }

            try {
                String processed = permissionsRaw;
                int idx = permissionsRaw.indexOf(selectedPermissionCode);
                // A match at 0 needs no rotation; with no match the text stays as it is and no
                // span is set.
                if (idx > 0) {
                    processed = permissionsRaw.substring(idx) + permissionsRaw.substring(0, idx);
                }

                SpannableString span = new SpannableString(processed);

                // The code is searched again in the rotated text, where a rotation puts it at
                // index 0; only this first occurrence is styled.
                int start = processed.indexOf(selectedPermissionCode);
                if (start >= 0) {
                    int end = start + selectedPermissionCode.length();
                    // 색상 강조
                    int color = Color.parseColor("#2f4659");
                    // EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at its
                    // edges.
                    span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // 볼드 처리
                    span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return span;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, QUICK_LOG, e);
                return permissionsRaw;
            }
        }
    }

}
