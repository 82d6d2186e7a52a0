/*
 * Lists the installed launcher apps with the dangerous permissions each one requests, filtered by
 * install type, a chosen permission and a name search, and keeps that list in the tb_app_list
 * table. On the first start, or on Android P and later when the last scan is over 24 hours old,
 * scanAndSaveApps rebuilds the table on an IO thread; otherwise the stored rows are shown. Every
 * list change goes through refreshList, which reads the filter preferences into fields, then
 * loadPageInBackground, whose IO-thread query fills pendingItems before onAppsLoaded swaps it into
 * appItems and a new CustomAdapter on the main thread. An AppListLoader started per load posts
 * messages to MessageHandler, which redraws the rows. Filters, sort order, simple view and the
 * scan time live in default SharedPreferences, so they survive restarts.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activity.AppDetailsActivity;
import com.tordaro.SmartQuickSettings.classes.AppListCustomObject;
import com.tordaro.SmartQuickSettings.classes.AppListLoader;
import com.tordaro.SmartQuickSettings.classes.AppListViewHolder;
import com.tordaro.SmartQuickSettings.db.DbManager;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.ApplicationUtils;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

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
 * Acts as click listener for the search button and the three filter buttons and as refresh
 * listener for the swipe layout, so onClick and onRefresh below are the entry points for those
 * controls.
 */
public class PermissionSettingsFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG1 = "PermissionSettingsFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Menu.FIRST is 1, so the sort, reload and simple-view items get ids 1, 3 and 10005;
     * handleMenuItemClick tells items apart only by id, so all six ids here must stay distinct.
     */
    private static final int MENU_RELOAD = Menu.FIRST + 2;
    private static final int MENU_APP_SORT = Menu.FIRST;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_PRIVACY_OPTION = 1119;
    private static final int MENU_SIMPLE_VIEW = Menu.FIRST + 10004;

    /**
     * The view kinds are kept as the strings "0", "1" and "2" in appViewKind and
     * PREFERENCE_APP_VIEW_KIND; buildWhereClause maps "1" to IS_PRELOAD = 'Y' and "2" to 'N',
     * anything else to both.
     */
    private static final int VIEW_KIND_ALL = 0;
    private static final int VIEW_KIND_SYSTEM = 1;
    private static final int VIEW_KIND_USER = 2;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoCompleteTextView autoCompleteTextView;
    private ImageButton buttonSearch;
    private Button buttonAll;
    private Button buttonSystem;
    private Button buttonUser;
    private Spinner spinnerPermission;
    private ProgressBar progressBarTask;
    private TextView textValueTask;
    private LinearLayout linearLayoutDash;
    private FrameLayout adContainerView;

    private LinearLayout loadingOverlay;


    private ListView listView;
    private CustomAdapter adapter;
    /**
     * pendingItems is filled on the IO thread by loadAppsInBackground and only becomes appItems in
     * onAppsLoaded on the main thread; from then on the adapter and the AppListLoader share that
     * same list object.
     */
    private ArrayList<AppListCustomObject> appItems;
    private ArrayList<AppListCustomObject> pendingItems;
    private Disposable loadDisposable;

    private DbManager dbManager;
    private PackageManager packageManager;
    private SharedPreferences preferences;
    private InputMethodManager imm;

    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    private AppListLoader appListLoader;
    private Handler autoCompleteHandler;
    private MessageHandler messageHandler;
    /**
     * Codes parallel to the spinner's names: the spinner position is also the index into this
     * array, and getPermissionCode returns "" until setupSpinner has filled it.
     */
    private String[] permissionCodes;

    private String preferenceAppSort;
    private boolean preferenceSimpleView;
    private String preferenceFontsizeOutput;
    private String preferenceAppClickAction;

    /**
     * First visible row and its pixel offset, saved in onPause and applied after each load by
     * restoreListViewPosition.
     */
    private int listviewPositionIndex = 0;
    private int listviewPositionTop = 0;
    /**
     * Empty or "ALL" means no permission filter in buildWhereClause and no highlight in the
     * adapter rows.
     */
    private String selectedPermissionCode = "";

    /**
     * searchMode comes from the fragment arguments ("Y" focuses the search box); currentMode is
     * "LIST" or "SEARCH" and, with currentQuery, is set by prepareSearchParameters and read by
     * buildWhereClause on the IO thread.
     */
    private String searchMode = "";
    private String currentQuery = "";
    private String currentMode = "LIST";
    private String appViewKind = "0";

    /**
     * Holds the scan and page-load subscriptions; cleared in onDestroy so no result is delivered
     * to a destroyed fragment.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set at the start of refreshList and read by logLoadTime once the page is shown.
     */
    private long loadStartTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Managers must exist before initializeUmpSdk, which uses googleMobileAdsConsentManager;
        // nothing here touches views because they are not created yet.
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        initializeManagers();
        initializePreferences();

        initializeUmpSdk();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // A "searchMode" argument of "Y" makes onViewCreated move focus to the search box; without
        // arguments the mode stays empty.
        Bundle args = getArguments();
        if (args != null) {
            searchMode = args.getString("searchMode", "");
            Logger.d(LOG_TAG1, LOG_TAG2, "searchMode: " + searchMode);
        }

        return inflater.inflate(R.layout.fragment_permission_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // Order matters: views must be looked up before listeners, the spinner and the ad
        // container use them, and the auto-complete handler must exist before onStart can send it
        // a message.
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

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        // Runs on every start, so coming back from the details screen reloads the list from the
        // table (or rescans it), and the scroll position saved in onPause is restored after the
        // load.
        updatePreferences();
        handleAppLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView(
                "QS_PermissionSettingsFragment",
                "QS_PermissionSettingsFragment"
        );

        // Sets the host activity's title and navigation state each time this screen becomes
        // visible.
        updateMainActivityState();

        // The banner manager may be null here: it is created by a post in setupAdMob and dropped
        // in onDestroyView.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The position is taken here so the next refreshList, which replaces the adapter, can
        // return to the same row.
        saveListViewPosition();

        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");

        // Cancel a pending delayed first load
        firstLoadHandler.removeCallbacks(firstLoadRunnable);

        // After this, loadingOverlay is null, so late results from a running load skip the overlay
        // instead of touching a view that no longer exists.
        cleanupViews();
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // cleanupResources disposes all Rx subscriptions, so a scan or page load still running on
        // the IO thread has its result dropped.
        cleanupResources();
    }

    private void initializeUmpSdk() {
        Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK - isGDPR: "
                + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK - canRequestAds: "
                + googleMobileAdsConsentManager.canRequestAds());

        // The callback only logs the error or the outcome; this fragment takes no other action on
        // it.
        googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            if (consentError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK consent error: "
                        + consentError.getErrorCode() + ": " + consentError.getMessage());
            }

            if (googleMobileAdsConsentManager.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK consent obtained");
            }
        });
    }

    /**
     * Called from onCreate, when the fragment is attached, so requireActivity returns the host;
     * DbManager and the consent manager are obtained through getInstance.
     */
    private void initializeManagers() {
        requireContext();
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        packageManager = requireActivity().getPackageManager();
        dbManager = DbManager.getInstance(requireActivity());
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
    }

    private void initializePreferences() {
        // Only the click-action preference is read here; the other preferences are read again
        // where they are used (onStart, refreshList, menu creation).
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        preferenceAppClickAction = preferences.getString("PREFERENCE_APP_CLICK_ACTION", "0");
    }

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

        loadingOverlay = view.findViewById(R.id.loadingOverlay);


        initializeButtonStyles();
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        buttonSearch.setOnClickListener(this);
        buttonAll.setOnClickListener(this);
        buttonSystem.setOnClickListener(this);
        buttonUser.setOnClickListener(this);

        setupAutoCompleteTextView();
    }

    private void setupAutoCompleteTextView() {
        // Choosing a suggestion runs a name search with the full text of the field.
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                hideKeyboard();
                refreshList("SEARCH", autoCompleteTextView.getText().toString());
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        });

        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            // Masking with IME_MASK_ACTION compares only the action part of actionId, so the Done
            // key triggers the search whatever option flags are set; other actions return false
            // and keep their default handling.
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
     * Fills the permission filter spinner and refreshes the list on selection.
     */
    private void setupSpinner() {
        // The displayed names come from dangerous_permission_name and the codes from
        // dangerous_permission_code, matched by position, so both arrays must keep the same order
        // and length.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                requireActivity(),
                R.array.dangerous_permission_name,
                R.layout.custom_spinner_item
        );
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinnerPermission.setAdapter(spinnerAdapter);

        permissionCodes = getResources().getStringArray(R.array.dangerous_permission_code);
        int savedPosition = preferences.getInt("PREFERENCE_SELECT_PERMISSION", 0);
        // The stored index restores the last choice; passing false skips the selection animation.
        spinnerPermission.setSelection(savedPosition, false);

        spinnerPermission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is saved first so that refreshList, which rereads
                // PREFERENCE_SELECT_PERMISSION in updatePreferencesForRefresh, filters by the new
                // choice.
                preferences.edit()
                        .putInt("PREFERENCE_SELECT_PERMISSION", position)
                        .apply();

                selectedPermissionCode = getPermissionCode(position);

                Logger.d(LOG_TAG1, LOG_TAG2, "Permission selected: " + selectedPermissionCode);
                refreshList("", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupMessageHandlers() {
        messageHandler = new MessageHandler(this);

        // Any message triggers a rebuild of the suggestions; the handler runs on the main looper,
        // so updateAutoCompleteData can set the adapter even though loadAutoCompleteData sends
        // from another thread.
        autoCompleteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                updateAutoCompleteData();
            }
        };
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // The menu is emptied and rebuilt each time it is created, so the check states
                // always come from the current preferences.
                menu.clear();
                try {
                    addMenuItems(menu);
                    configureMenuItemStates(menu);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return handleMenuItemClick(menuItem);
            }
        };

        // Tied to the view lifecycle and RESUMED, so the items appear only while this screen is
        // resumed and the provider is removed with the view.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(),
                Lifecycle.State.RESUMED);
    }

    private void addMenuItems(Menu menu) {
        menu.add(0, MENU_RELOAD, 0, CommonUtils.stringFirstUpper(
                getString(R.string.text_reload)));
        menu.add(0, MENU_APP_SORT, 0, CommonUtils.stringFirstUpper(
                getString(R.string.text_app_sort)));
        menu.add(0, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(
                getString(R.string.text_statusbar_shortcut))).setCheckable(true);
        menu.add(0, MENU_SIMPLE_VIEW, 0, CommonUtils.stringFirstUpper(
                getString(R.string.text_simple_view))).setCheckable(true);
        menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(
                getString(R.string.text_menu_recomm)));

        // The privacy item is offered only when the consent manager reports the privacy options
        // form as required.
        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            menu.add(0, MENU_PRIVACY_OPTION, 0, CommonUtils.stringFirstUpper(
                    getString(R.string.text_privacy_set)));
        }
    }

    /**
     * Simple view defaults to off; the status bar shortcut counts as on only for the stored value
     * "2", which is also the default.
     */
    private void configureMenuItemStates(Menu menu) {
        try {
            preferenceSimpleView = preferences.getBoolean("PREFERENCE_SIMPLE_VIEW", false);
            menu.findItem(MENU_SIMPLE_VIEW).setChecked(preferenceSimpleView);

            String preferenceStatusbarIntegration = preferences.getString(
                    "PREFERENCE_STATUSBAR_INTEGRATION", "2");
            boolean isStatusbarShortcutEnable = "2".equals(preferenceStatusbarIntegration);
            menu.findItem(MENU_SET_NOTIFICATION).setChecked(isStatusbarShortcutEnable);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private boolean handleMenuItemClick(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Each branch returns true to mark the item as handled; unknown ids return false so other
        // menu handlers can take them.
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
            showPrivacyOptions();
            return true;
        }

        return false;
    }

    private void handleSimpleViewToggle(MenuItem menuItem) {
        try {
            // The check state is flipped first and then read back, so the stored preference always
            // matches what the menu shows.
            menuItem.setChecked(!menuItem.isChecked());
            preferenceSimpleView = menuItem.isChecked();

            preferences.edit()
                    .putBoolean("PREFERENCE_SIMPLE_VIEW", preferenceSimpleView)
                    .apply();

            Toast.makeText(requireActivity(), preferenceSimpleView ? "On" : "Off",
                    Toast.LENGTH_SHORT).show();

            // Reloading rebuilds the adapter, whose rows read preferenceSimpleView through
            // isSimpleViewEnabled to hide or show the permission lines.
            refreshList("", "");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void handleNotificationToggle(MenuItem menuItem) {
        try {
            menuItem.setChecked(!menuItem.isChecked());

            // Checked stores "2" and unchecked "0", the same values configureMenuItemStates
            // compares; the value is then read back and parsed, e.g. "2" gives 2, for the
            // notification call.
            String statusbarIntegrationValue = menuItem.isChecked() ? "2" : "0";
            preferences.edit()
                    .putString("PREFERENCE_STATUSBAR_INTEGRATION", statusbarIntegrationValue)
                    .apply();

            int intStatusbarIntegration = Integer.parseInt(preferences.getString(
                    "PREFERENCE_STATUSBAR_INTEGRATION", "0"));
            TordaRoNotificationManager.sendNotificationForNotiLink(
                    requireActivity(), intStatusbarIntegration);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void resetAllButtons() {
        setButtonUnselected(buttonAll);
        setButtonUnselected(buttonSystem);
        setButtonUnselected(buttonUser);
    }

    private void showAppSortDialog() {
        // getSelectedSortIndex also copies the stored sort code into preferenceAppSort.
        int selectedIndex = getSelectedSortIndex();

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.text_sort_title)
                .setSingleChoiceItems(R.array.preference_app_sort_view, selectedIndex,
                        (dialog, which) -> {
                            // The chosen position indexes preference_app_sort_value, so that array
                            // must list codes in the same order as the names in
                            // preference_app_sort_view and as the cases in getSelectedSortIndex.
                            String[] values = getResources().getStringArray(
                                    R.array.preference_app_sort_value);
                            String selectedValue = values[which];

                            preferences.edit()
                                    .putString("PREFERENCE_APP_SORT", selectedValue)
                                    .apply();

                            // Choosing an item closes the dialog and reloads at once; the OK and
                            // Close buttons only dismiss it.
                            dialog.dismiss();
                            refreshList("", "");
                        })
                .setPositiveButton(R.string.text_ok, null)
                .setNegativeButton(R.string.text_close, null)
                .show();
    }

    /**
     * Maps the stored sort preference to its position in the sort dialog.
     */
    private int getSelectedSortIndex() {
        String sortValue = preferences.getString("PREFERENCE_APP_SORT", "NA");
        preferenceAppSort = sortValue;

        // Example: a stored "UA" marks the fifth entry (index 4); "NA", the default, and any
        // unknown code mark the first.
        switch (sortValue) {
            case "ND":
                return 1;
            case "IA":
                return 2;
            case "ID":
                return 3;
            case "UA":
                return 4;
            case "UD":
                return 5;
            case "SA":
                return 6;
            case "SD":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Delay before the first scan starts; the loading overlay is already showing during it.
     */
    private static final long INITIAL_DELAY_MS = 800;
    /**
     * Handler and runnable are fields so onDestroyView can remove this exact pending callback with
     * removeCallbacks.
     */
    private final Handler firstLoadHandler = new Handler(Looper.getMainLooper());
    private final Runnable firstLoadRunnable = this::loadAppsFirstTime;
    /**
     * Subscription of the running scan, checked by loadAppsFirstTime so a second scan is not
     * started while one runs.
     */
    private Disposable scanDisposable;

    /**
     * Shows the loading overlay and starts the full app scan after a short delay.
     */
    private void scheduleFirstLoad() {
        try {
            showInlineLoading();
            firstLoadHandler.postDelayed(firstLoadRunnable, INITIAL_DELAY_MS);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void loadAppsFirstTime() {
        // The delayed runnable or the reload dialog can fire after the fragment left its activity;
        // then the overlay is hidden and nothing is scanned.
        if (!isAdded() || isDetached() || getActivity() == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "loadAppsFirstTime() - Fragment not attached, skipping");
            hideInlineLoading();
            return;
        }

        showInlineLoading();
        // A scan that is still running is not started a second time.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            return;
        }
        // The scan receives the application context, which it uses for resources and the package
        // manager on the IO thread.
        Context appContext = requireActivity().getApplicationContext();

        // scanAndSaveApps runs on an IO thread and is observed on the main thread; it returns true
        // or throws, so exactly one of the two callbacks runs. Once it completes, the subscription
        // reports itself disposed, so a later reload can start a new scan.
        Disposable disposable = Observable.fromCallable(() -> scanAndSaveApps(appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onFirstLoadComplete(),
                        this::onFirstLoadError
                );
        scanDisposable = disposable;

        compositeDisposable.add(disposable);
    }

    private void onFirstLoadComplete() {
        try {
            if (!isAdded() || isDetached() || getActivity() == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "onFirstLoadComplete() - Fragment not attached");
                hideInlineLoading();
                return;
            }

            // The overlay is not hidden on success: refreshList shows it again and onAppsLoaded
            // hides it once the new list is on screen.
            Toast.makeText(requireContext(), R.string.text_success, Toast.LENGTH_SHORT).show();
            updateAutoCompleteData();
            refreshList("", "");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            hideInlineLoading();

        }
    }

    private void onFirstLoadError(Throwable error) {
        // A scan failure arrives wrapped in the RuntimeException from scanAndSaveApps, so its
        // message is the wrapped exception's class name and message.
        Logger.e(LOG_TAG1, LOG_TAG2, new Exception(error));

        try {
            if (isAdded() && getContext() != null) {
                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception toastError) {
            Logger.e(LOG_TAG1, LOG_TAG2, toastError);
        }

        hideInlineLoading();
    }


    /**
     * Counts every row in tb_app_list, ignoring the current filters, so the dashboard can compare
     * the filtered list against it; any failure counts as 0, which leaves the dashboard unchanged.
     */
    private int getTotalAppCount() {
        try {
            String[] columns = {"_id"};
            Cursor cursor = dbManager.fetchRowsFromParams(
                    LOG_TAG1,
                    "tb_app_list",
                    columns,
                    null, null, null, null, null
            );
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return 0;
        }
    }

    /**
     * Synchronized on the fragment, so two loads never fill pendingItems at the same time. It
     * returns true only because Observable.fromCallable cannot emit null; failures are rethrown so
     * onLoadError runs.
     */
    private synchronized boolean loadAppsInBackground() {
        Logger.d(LOG_TAG1, LOG_TAG2, "Loading apps in background");

        try {
            // The list is built on the IO thread, one load at a time, and onAppsLoaded hands it
            // to appItems together with a new adapter.
            pendingItems = new ArrayList<>();
            // The clause and sort are built from fields that refreshList set before starting this
            // load.
            String whereClause = buildWhereClause();
            // preferenceAppSort holds a code such as "NA" or "UD", which
            // ApplicationUtils.getAppSort turns into the ORDER BY text.
            String orderBy = ApplicationUtils.getAppSort(preferenceAppSort);

            Logger.d(LOG_TAG1, LOG_TAG2, "WHERE: " + whereClause);
            Logger.d(LOG_TAG1, LOG_TAG2, "ORDER BY: " + orderBy);

            loadAppsFromDatabase(whereClause, orderBy);

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the WHERE clause from the install type, permission filter and search text.
     */
    private String buildWhereClause() {
        StringBuilder whereBuilder = new StringBuilder();

        // Worked example: view kind "2", permission code "CAMERA" and a search for "kid's" give
        // IS_PRELOAD = 'N'  AND PERMISSIONS_DANGEROUS LIKE '%CAMERA,%'  AND APP_NAME LIKE
        // '%kid''s%' .
        switch (appViewKind) {
            case "1":
                whereBuilder.append("IS_PRELOAD = 'Y' ");
                break;
            case "2":
                whereBuilder.append("IS_PRELOAD = 'N' ");
                break;
            default:
                whereBuilder.append("IS_PRELOAD in ('Y','N') ");
                break;
        }

        // The comma in the pattern matches the separator written after every name by
        // extractDangerousPermissions, so the stored entry must end exactly at the code to match.
        if (!selectedPermissionCode.isEmpty() && !"ALL".equals(selectedPermissionCode)) {
            // Single quotes are doubled so the value stays inside the SQL string literal
            String escapedPermissionCode = selectedPermissionCode.replace("'", "''");
            whereBuilder.append(" AND ")
                    .append("PERMISSIONS_DANGEROUS")
                    .append(" LIKE '%").append(escapedPermissionCode).append(",%' ");
        }

        // The name filter applies only in SEARCH mode with a non-empty query; LIST mode ignores
        // currentQuery.
        if ("SEARCH".equals(currentMode) && currentQuery != null && !currentQuery.isEmpty()) {
            String escapedQuery = currentQuery.replace("'", "''");
            whereBuilder.append(" AND ").append("APP_NAME")
                    .append(" LIKE '%").append(escapedQuery).append("%' ");
        }

        return whereBuilder.toString();
    }

    private void loadAppsFromDatabase(String whereClause, String orderBy) {
        // Column order matters: createAppObject reads values by index (1 package, 2 main activity,
        // 3 name, 6 data dir, 7 size, 8 installed date, 9 preload flag, 10 used date, 11
        // permissions).
        String[] columns = {"_id", "PACKAGE_NAME", "MAIN_ACTIVITY", "APP_NAME", "APP_VERSION", "APP_SOURCE_DIR",
                "APP_DATA_DIR", "APP_SIZE", "INSTALLED_DATE", "IS_PRELOAD", "USED_DATE", "PERMISSIONS_DANGEROUS"};
        Cursor cursor = dbManager.fetchRowsFromParams(
                LOG_TAG1, "tb_app_list", columns, whereClause, null, null, null, orderBy);

        int count = cursor.getCount();
        Logger.d(LOG_TAG1, LOG_TAG2, "Loaded " + count + " apps");

        // pendingItems stays empty, which makes onAppsLoaded show the no-item row.
        if (count == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        Drawable defaultIcon = null;
        // getContext() is null once the fragment is detached; then items get no placeholder icon
        // and createAppObject falls back to "n/a" sizes and an empty status text.
        Context appContext = getContext() != null ? getContext().getApplicationContext() : null;

        if (appContext != null) {
            defaultIcon = ContextCompat.getDrawable(appContext, R.drawable.ic_app_loading);
        }

        while (!cursor.isAfterLast()) {
            try {
                String packageName = cursor.getString(1);
                // getPackageInfo throws NameNotFoundException for a package removed since the last
                // scan, so such rows are skipped by the catch below and not shown.
                PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);

                // This app's own package is left out here as well as in scanAndSaveApps.
                if (packInfo != null && !"com.tordaro.SmartQuickSettings".equals(packageName)) {
                    AppListCustomObject appObj = createAppObject(cursor, packInfo, defaultIcon);

                    pendingItems.add(appObj);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            // The cursor advances outside the try, so one failing row never stops the loop.
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Builds a list item from the current cursor row.
     */
    private AppListCustomObject createAppObject(Cursor cursor, PackageInfo packInfo, Drawable defaultIcon) {
        String packageName = cursor.getString(1);
        String mainActivity = cursor.getString(2);
        String name = cursor.getString(3);

        String dataDir = cursor.getString(6);
        int fsize = cursor.getInt(7);
        String installedDate = cursor.getString(8);
        String isPreload = cursor.getString(9);
        String usedDate = cursor.getString(10);
        String permissions = cursor.getString(11);

        Context context = getContext() != null ? getContext().getApplicationContext() : null;
        // APP_SIZE values of zero or less, or a missing context, show "n/a"; otherwise Formatter
        // renders the byte count as a short human-readable size.
        String fileSize = fsize > 0 && context != null ?
                Formatter.formatFileSize(context, fsize) : "n/a";

        // Every item starts with the same shared placeholder icon passed in by
        // loadAppsFromDatabase.
        return new AppListCustomObject(
                packageName, mainActivity, name, defaultIcon, isPreload,
                fileSize, context != null ? context.getString(R.string.text_status) : "",
                "", dataDir, installedDate, 0, usedDate, permissions
        );
    }

    /**
     * Scans the launcher apps and replaces the stored app list with them.
     */
    private boolean scanAndSaveApps(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "Scanning installed apps");

        try {
            // The display language of the first configured locale is stored with each row as
            // LANG_CODE.
            String language = context.getResources().getConfiguration()
                    .getLocales().get(0).getDisplayLanguage();

            // The old rows are deleted first, so the table holds only this scan's results; the
            // loaded flag and scan time are written only after the insert.
            dbManager.deleteAll(LOG_TAG1, "tb_app_list");

            // Querying ACTION_MAIN with CATEGORY_LAUNCHER returns one entry per launcher activity,
            // so an app with two launcher activities gets two rows and apps without one are not
            // listed.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);

            ArrayList<ContentValues> contentValuesList = new ArrayList<>();

            for (ResolveInfo resolveInfo : appList) {
                try {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // Skip this app itself
                    if ("com.tordaro.SmartQuickSettings".equals(packageName)) {
                        continue;
                    }

                    // A package that cannot be read is logged and skipped; the loop continues with
                    // the next app.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    ContentValues contentValues = createContentValues(context, resolveInfo, packageInfo, language);
                    contentValuesList.add(contentValues);

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            // All rows are inserted in one call from the collected list; the returned id count is
            // only logged.
            ArrayList<Long> insertedRowIdList = dbManager.insertTA(LOG_TAG1, "tb_app_list", contentValuesList);

            int insertedCount = insertedRowIdList.size();
            Logger.d(LOG_TAG1, LOG_TAG2, "Inserted " + insertedCount + " apps");

            // Writing the flag and time here makes handleAppLoading take the stored-list path next
            // time and restarts the 24-hour rescan window.
            saveLoadTimestamp();

            return true;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            throw new RuntimeException(e);
        }
    }

    private ContentValues createContentValues(Context context, ResolveInfo resolveInfo,
                                              PackageInfo packageInfo, String language) {
        ContentValues contentValues = new ContentValues();
        String packageName = resolveInfo.activityInfo.packageName;
        PackageManager pm = packageManager;


        // The permission scan uses the passed context's package manager, separate from the field
        // used for the other values.
        String dangerousPermissions = extractDangerousPermissions(context, packageName);

        contentValues.put("LANG_CODE", language);
        contentValues.put("PACKAGE_NAME", packageName);
        contentValues.put("MAIN_ACTIVITY", resolveInfo.activityInfo.name);
        // APP_NAME is the launcher activity's label, which the name search and the suggestions
        // work on.
        contentValues.put("APP_NAME", resolveInfo.activityInfo.loadLabel(pm).toString());
        contentValues.put("APP_VERSION", packageInfo.versionName);
        contentValues.put("APP_SOURCE_DIR", packageInfo.applicationInfo.sourceDir);
        contentValues.put("APP_DATA_DIR", packageInfo.applicationInfo.dataDir);
        contentValues.put("APP_SIZE", ApplicationUtils.getApkFileSize(packageInfo.applicationInfo.sourceDir));
        contentValues.put("REG_DATE", System.currentTimeMillis());
        // FLAG_SYSTEM is bit 0, so the masked value is 1 exactly for system apps, stored as "Y";
        // every other app is "N".
        contentValues.put("IS_PRELOAD", (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ? "Y" : "N");
        contentValues.put("INSTALLED_DATE", packageInfo.firstInstallTime);
        // USED_DATE is the APK file's modification time in milliseconds; File.lastModified gives 0
        // when the file cannot be read.
        contentValues.put("USED_DATE", new File(packageInfo.applicationInfo.sourceDir).lastModified());
        contentValues.put("PERMISSIONS_DANGEROUS", dangerousPermissions);

        return contentValues;

    }


    /**
     * Returns the package's dangerous android.permission.* permissions, sorted and joined.
     */
    private String extractDangerousPermissions(Context context, String packageName) {
        try {
            List<String> dangerousPermissions = new ArrayList<>();

            List<String> appPermissions = getAppPermissions(context, packageName);

            // Example: requested CAMERA, INTERNET and a custom permission leave only
            // "DANGEROUS@CAMERA": the custom name lacks the android.permission. prefix and
            // INTERNET is not dangerous; the final string is "CAMERA,  ".
            for (String permission : appPermissions) {
                if (permission.contains("android.permission.")) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        // Permissions unknown on this device throw NameNotFoundException and are
                        // left out by the catch below.
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);

                        // Only the base protection level is compared; extra flag bits are ignored.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangerousPermissions.add("DANGEROUS@" + permission.replace("android.permission.",""));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Unknown permission, skipped
                    }
                }
            }

            // All entries share the DANGEROUS@ prefix, so sorting the full strings sorts by
            // permission name.
            Collections.sort(dangerousPermissions);

            StringBuilder permList = new StringBuilder();

            for (String dangerousPermission : dangerousPermissions) {
                // Every entry contains "@", so the split with limit 2 always yields the name after
                // it; each name is followed by a comma and two spaces, the last one included.
                String[] strArray = dangerousPermission.split("@",2);
                if (strArray.length == 2) {
                    permList.append(strArray[1]);
                    permList.append(",  ");
                }
            }

            return permList.toString();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return "";
        }
    }

    /**
     * Returns the permissions the package requests in its manifest, as a fixed-size list view over
     * the array, or an empty list when the package is unknown or requests none.
     */
    public static List<String> getAppPermissions(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                return Arrays.asList(packageInfo.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return new ArrayList<>();
    }

    private void updatePreferences() {
        // Read on each start; the default size is "14".
        preferenceFontsizeOutput = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
        Logger.d(LOG_TAG1, LOG_TAG2, "Font size: " + preferenceFontsizeOutput);
    }

    private void handleAppLoading() {
        // PREFERENCE_APP_LOADED is written only by saveLoadTimestamp after a complete scan, so
        // until one succeeds every start schedules a scan.
        boolean isAlreadyLoaded = preferences.getBoolean("PREFERENCE_APP_LOADED", false);
        if (!isAlreadyLoaded) {
            scheduleFirstLoad();
        } else {
            checkAndReloadIfNeeded();
        }
    }

    /**
     * Rescans the apps when the last scan is older than 24 hours (Android P and later),
     * otherwise shows the stored list.
     */
    private void checkAndReloadIfNeeded() {
        long lastReloadTime = preferences.getLong("PREFERENCE_APP_RELOAD_DATE", 0);
        long currentTime = System.currentTimeMillis();

        // 60 * 60 * 24 * 1000 is 86,400,000 ms (24 hours) and fits in an int. Example: a scan
        // stored at time T leads to a rescan only once the current time exceeds T + 86,400,000;
        // below Android P the stored list is always used.
        if (currentTime > lastReloadTime + (60 * 60 * 24 * 1000) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Auto-reload after 24 hours (Android P+)");
            scheduleFirstLoad();
        } else {
            // The suggestions come from the stored table and the list is shown without a rescan.
            loadAutoCompleteData();
            refreshList("", "");
        }
    }

    /**
     * Rebuilds the suggestions from all stored app names, ignoring the current filters; an error
     * leaves the previous suggestions in place.
     */
    private void updateAutoCompleteData() {
        try {
            String[] appListString = getAppListForAutoComplete();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    requireActivity(), R.layout.custom_auto_complete_layout, appListString
            );
            autoCompleteTextView.setAdapter(adapter);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void loadAutoCompleteData() {
        // The new thread only sends the message; autoCompleteHandler handles it on the main
        // looper, where updateAutoCompleteData runs.
        new Thread(() -> autoCompleteHandler.sendMessage(autoCompleteHandler.obtainMessage())).start();
    }

    private String[] getAppListForAutoComplete() {
        try {
            String[] columns = {"APP_NAME"};
            Cursor cursor = dbManager.fetchRowsFromParams(
                    LOG_TAG1, "tb_app_list", columns, null, null, null, null, "APP_NAME ASC");

            // The array is sized from the row count and filled in name order; an empty table gives
            // an empty array.
            String[] result = new String[cursor.getCount()];
            int i = 0;
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                result[i] = cursor.getString(0);
                cursor.moveToNext();
                i++;
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return new String[]{};
        }
    }

    private String getAppListInfoText() {
        // The result is the separator text followed by the install-type label; appViewKind must
        // hold a number, and any value but 1 or 2 is labeled as all.
        String appListInfo = getString(R.string.text_seperator);
        int iAppViewKind = Integer.parseInt(appViewKind);

        switch (iAppViewKind) {
            case VIEW_KIND_SYSTEM:
                appListInfo += getString(R.string.text_app_ins_type_01);
                break;
            case VIEW_KIND_USER:
                appListInfo += getString(R.string.text_app_ins_type_02);
                break;
            default:
                appListInfo += getString(R.string.text_all);
                break;
        }
        return appListInfo;
    }

    /**
     * Entry point for every reload: mode "SEARCH" with a non-empty query filters by name, any
     * other call shows the filtered list. The steps run in this order because loadPageInBackground
     * reads the fields the earlier steps set.
     */
    public void refreshList(String mode, String query) {

        // Called from callbacks that can outlive the view, such as scan results and dialogs; a
        // detached fragment skips the reload.
        if (!isAdded() || isDetached() || getActivity() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Fragment not attached, skipping refresh");
            return;
        }

        loadStartTime = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList - mode: " + mode + ", query: " + query);


        updatePreferencesForRefresh();
        updateButtonStates();
        prepareSearchParameters(mode, query);
        updateTitle();
        loadPageInBackground();
    }

    private void updatePreferencesForRefresh() {
        // The filters are read again from preferences, so values written by the sort dialog, the
        // buttons or the spinner take effect here.
        preferenceAppSort = preferences.getString("PREFERENCE_APP_SORT", "NA");
        appViewKind = preferences.getString("PREFERENCE_APP_VIEW_KIND", "0");

        int selectedPermissionIndex = preferences.getInt("PREFERENCE_SELECT_PERMISSION", 0);
        // The stored index is turned into a code; an index outside permissionCodes gives "", which
        // means no filter.
        selectedPermissionCode = getPermissionCode(selectedPermissionIndex);
    }

    private void updateButtonStates() {
        try {
            int iAppViewKind = Integer.parseInt(appViewKind);

            // All three buttons are cleared first so only one shows selected; an unparsable kind
            // is logged and leaves them all cleared.
            resetAllButtons();
            switch (iAppViewKind) {
                case VIEW_KIND_SYSTEM:
                    setButtonSelected(buttonSystem);
                    break;
                case VIEW_KIND_USER:
                    setButtonSelected(buttonUser);
                    break;
                case VIEW_KIND_ALL:
                default:
                    setButtonSelected(buttonAll);
                    break;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void prepareSearchParameters(String mode, String query) {
        getAppListInfoText();

        // An empty query switches back to LIST mode, so pressing search on an empty field shows
        // the whole filtered list.
        if ("SEARCH".equals(mode) && !query.isEmpty()) {
            currentMode = mode;
            currentQuery = query;

            try {
                Toast.makeText(requireContext(), query, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            getString(R.string.text_search);
        } else {
            currentMode = "LIST";
            currentQuery = "";
        }
    }

    private void updateTitle() {
        if (getActivity() instanceof MainActivity) {
            String appListInfo = getAppListInfoText();
            // The title is the menu text followed by the separator and the install-type label,
            // both upper-cased, as returned by getAppListInfoText.
            String title = getString(R.string.text_main_menu_15) + appListInfo.toUpperCase();
            ((MainActivity) getActivity()).setActionBarTitle(title);
        }
    }

    /**
     * Loads the filtered app list on an IO thread and shows it on the main thread.
     */
    private void loadPageInBackground() {

        // The previous loader's cancel flag is set and the reference dropped before the new list
        // is built.
        if (appListLoader != null) {
            appListLoader.cancel = true;
            appListLoader = null;
        }

        showInlineLoading();

        // Only the latest load delivers its result.
        if (loadDisposable != null) {
            // CompositeDisposable.remove also disposes the earlier subscription as it takes it
            // out, which is what stops that result from arriving.
            compositeDisposable.remove(loadDisposable);
        }

        // The callable's result is only a success marker; onAppsLoaded reads the list from
        // pendingItems.
        Disposable disposable = Observable.fromCallable(() -> loadAppsInBackground())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onAppsLoaded(),
                        this::onLoadError
                );
        loadDisposable = disposable;

        compositeDisposable.add(disposable);
    }

    private void onAppsLoaded() {

        if (!isAdded() || isDetached() || getActivity() == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "onAppsLoaded() - Fragment not attached, skipping");
            return;
        }

        try {
            // The list built on the IO thread becomes the shown list; from here the adapter and
            // the new AppListLoader share this object.
            appItems = pendingItems;

            // The swipe indicator is stopped in case it is still showing.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }


            if (appItems != null && !appItems.isEmpty()) {
                setListAdapter(adapter = new CustomAdapter(requireActivity(), appItems));
                // A new loader per list, given messageHandler, so its messages redraw this list
                // through notifyDataChanged.
                appListLoader = new AppListLoader(appItems, messageHandler, requireActivity());
                appListLoader.start();

                listView = getListView();
                // The click listener is set after each load because listView is looked up anew
                // each time.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    onItemClick(parent, view, position, id);
                });
                restoreListViewPosition();
            } else {
                // An empty result adds the no-item row to the same empty list and shows it.
                showEmptyList();
            }
            updateDashboard();
            logLoadTime();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        } finally {
            // Hidden in finally so the overlay goes away even when building the list fails.
            hideInlineLoading();
        }
    }

    private void onLoadError(Throwable error) {
        Logger.e(LOG_TAG1, LOG_TAG2, new Exception(error));

        try {
            if (isAdded() && getActivity() != null) {
                // The toast includes the error's message, which for a failed load is the text of
                // the cause wrapped by loadAppsInBackground.
                Toast.makeText(requireActivity(), "Data loading error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }catch (Exception toastError) {
            Logger.e(LOG_TAG1, LOG_TAG2, toastError);
        }

        hideInlineLoading();
    }

    /**
     * Called from MessageHandler; the list may be gone by then, so a detached fragment or a
     * missing adapter is ignored.
     */
    private void notifyDataChanged() {
        if (!isAdded() || isDetached() || getActivity() == null) {
            return;
        }

        try {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "notifyDataChanged()", e);
        }
    }

    /**
     * Shows how many of the stored apps are listed, or hides the dashboard in simple view.
     */
    private void updateDashboard() {
        if (preferenceSimpleView) {
            linearLayoutDash.setVisibility(View.GONE);
        } else {
            linearLayoutDash.setVisibility(View.VISIBLE);
            // The counts are filled 500 ms later on the main thread, and only if the fragment is
            // still attached then.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (!isAdded() || isDetached() || getContext() == null) {
                        return;
                    }

                    int totalAppCount = getTotalAppCount();
                    int listItemCount = appItems != null ? appItems.size() : 0;
                    // The no-item row from showEmptyList has an empty package and does not count
                    // as an app.
                    if (listItemCount == 1 && appItems.get(0).getPkg().isEmpty()) {
                        listItemCount = 0;
                    }

                    if (totalAppCount != 0) {
                        progressBarTask.setMax(100);
                        progressBarTask.setProgressDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_style3_01));
                        // Example: 30 listed of 120 stored gives progress 25 and the text
                        // "30/120"; with no stored rows the bar and text are left as they were.
                        progressBarTask.setProgress((int) (((double) listItemCount / totalAppCount) * 100));
                        textValueTask.setText(listItemCount + "/" + totalAppCount);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }, 500);
        }
    }

    private void logLoadTime() {
        long endTime = System.currentTimeMillis();
        // Example: 1,250 ms between refreshList and onAppsLoaded logs "1.25s".
        double loadingTime = (endTime - loadStartTime) / 1000.0;
        Logger.d(LOG_TAG1, LOG_TAG2, "Loading time: " + loadingTime + "s");
    }

    private String getPermissionCode(int position) {
        // Positions past the end of the array, and calls before setupSpinner, give "", meaning no
        // permission filter.
        if (permissionCodes != null && position < permissionCodes.length) {
            return permissionCodes[position];
        }
        return "";
    }

    private void setButtonSelected(Button button) {
        // The selected state drives the selector background and text color set in
        // applyButtonStyle; bold marks the active filter.
        button.setSelected(true);
        button.setTypeface(null, Typeface.BOLD);
    }

    private void setButtonUnselected(Button button) {
        button.setSelected(false);
        button.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        try {
            hideKeyboard();
            // The query is read before the field is cleared; only the search button uses it, the
            // filter buttons discard it.
            String query = autoCompleteTextView.getText().toString();
            autoCompleteTextView.setText("");

            if (viewId == R.id.buttonAll) {
                changeViewKind(VIEW_KIND_ALL);
                refreshList("", "");
            } else if (viewId == R.id.buttonSystem) {
                changeViewKind(VIEW_KIND_SYSTEM);
                refreshList("", "");
            } else if (viewId == R.id.buttonUser) {
                changeViewKind(VIEW_KIND_USER);
                refreshList("", "");
            } else if (viewId == R.id.buttonSearch) {
                // An empty query makes refreshList show the plain list instead of a search.
                refreshList("SEARCH", query);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onRefresh() {
        // The pull indicator is stopped at once; the loading overlay shows the reload's progress
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);
        refreshList("", "");
    }

    private void changeViewKind(int kind) {
        // Stored so updatePreferencesForRefresh reads the same kind back during the following
        // refreshList.
        appViewKind = String.valueOf(kind);
        preferences.edit()
                .putString("PREFERENCE_APP_VIEW_KIND", appViewKind)
                .apply();
    }

    /**
     * Opens the details screen of the clicked app.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes appItems, which is the adapter's list; the no-item row has an
            // empty package and opens nothing.
            if (appItems != null && position < appItems.size()) {
                String packageName = appItems.get(position).getPkg();
                if (!packageName.isEmpty()) {
                    Intent intent = new Intent(requireActivity(), AppDetailsActivity.class);
                    // AppDetailsActivity receives the package under the extra key "packageName".
                    intent.putExtra("packageName", packageName);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void saveListViewPosition() {
        try {
            ListView listView = getListView();
            listviewPositionIndex = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(0);
            // The offset is measured from the list's top padding. Example: first visible row 12
            // whose top is at 40 px with 8 px padding saves 12 and 32.
            listviewPositionTop = (view == null ? 0 : (view.getTop() - listView.getPaddingTop()));

            Logger.d(LOG_TAG1, LOG_TAG2, "Saved position: " + listviewPositionIndex +
                    ", " + listviewPositionTop);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void restoreListViewPosition() {
        try {
            // A saved index of 0 leaves the list at its default top position.
            if (listviewPositionIndex > 0) {
                ListView listView = getListView();
                listView.setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void saveLoadTimestamp() {
        long currentTime = System.currentTimeMillis();

        preferences.edit()
                .putBoolean("PREFERENCE_APP_LOADED", true)
                .putLong("PREFERENCE_APP_RELOAD_DATE", currentTime)
                .apply();
    }

    /**
     * Static accessor used by the inner adapter to read the current simple-view flag when binding
     * rows.
     */
    public static boolean isSimpleViewEnabled(PermissionSettingsFragment fragment) {
        return fragment.preferenceSimpleView;
    }

    private void showEmptyList() {
        if (isAdded() && getActivity() != null) {
            // The placeholder row has an empty package and permissions and the no-item text as its
            // name; onItemClick, updateDashboard and populateViewData treat an empty package as
            // this row.
            appItems.add(new AppListCustomObject(
                    "", "", getString(R.string.text_no_item), null, "", "", "", "", "", "", 0, "",""));
            setListAdapter(adapter = new CustomAdapter(requireActivity(), appItems));
        }
    }

    private void hideKeyboard() {
        // Both may be null before onCreate or onViewCreated have run.
        if (imm != null && autoCompleteTextView != null) {
            imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
        }
    }

    private void initializeButtonStyles() {
        try {
            applyButtonStyle(buttonAll, R.drawable.filter_button_all_selector);
            applyButtonStyle(buttonSystem, R.drawable.filter_button_system_selector);
            applyButtonStyle(buttonUser, R.drawable.filter_button_user_selector);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void applyButtonStyle(Button button, int drawableResId) {
        // Each filter button gets its own selector background and all share one text color
        // selector, both switching on the selected state set by setButtonSelected.
        button.setBackground(ContextCompat.getDrawable(requireContext(), drawableResId));

        button.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.filter_button_text_selector));

        // Removing the state list animator stops the default press and elevation animation on
        // these buttons.
        button.setStateListAnimator(null);
    }

    private void setupAdMob() {
        // Posted to the container's queue, so it runs after onViewCreated returns; a manager
        // already present is reused.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    private void showReloadDialog() {
        // Not cancelable by back or an outside tap; OK starts the scan at once, with no delay and
        // no check of PREFERENCE_APP_RELOAD_DATE.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.text_reload)
                .setMessage(R.string.text_ask_app_reload)
                .setIcon(R.drawable.icon_rounded_128)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    loadAppsFirstTime();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    private void showPrivacyOptions() {
        try {
            // Errors from the form are only logged.
            UserMessagingPlatform.showPrivacyOptionsForm(requireActivity(), formError -> {
                if (formError != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Privacy options form error: " + formError.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void showInlineLoading() {
        // The overlay is null after onDestroyView, so late callbacks from loads do nothing here.
        if (isAdded() && !isDetached() && loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideInlineLoading() {
        if (isAdded() && !isDetached() && loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the list when the loader reports changed items or icons.
     */
    public static class MessageHandler extends Handler {
        /**
         * A weak reference, so a message still queued after the fragment is gone does not keep it
         * alive; a cleared or detached fragment ignores the message.
         */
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
                    // Codes 502 and 503 redraw the list; all other codes are ignored.
                    case 502:
                    case 503:
                        fragment.notifyDataChanged();
                        break;
                }
            }
        }
    }

    /**
     * Adapter over the list passed in, without copying it, so changes to those item objects appear
     * on the next notifyDataSetChanged.
     */
    public class CustomAdapter extends BaseAdapter {
        private final ArrayList<AppListCustomObject> items;

        public CustomAdapter(Context context, ArrayList<AppListCustomObject> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
            try {
                if (items == null || position < 0 || position >= items.size()) {
                    // Out-of-range positions get an empty inflated row, or the recycled one,
                    // rather than an exception.
                    return (convertView != null) ? convertView :
                            LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.fragment_permission_settings_item, viewGroup, false);
                }
                final AppListCustomObject item = items.get(position);
                if (item == null) {
                    return convertView;
                }

                final AppListViewHolder holder;
                // New rows are inflated and their views cached in an AppListViewHolder tag;
                // recycled rows reuse that holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(requireActivity())
                            .inflate(R.layout.fragment_permission_settings_item, viewGroup, false);
                    holder = new AppListViewHolder();
                    holder.icon = convertView.findViewById(R.id.application_icon);
                    holder.name = convertView.findViewById(R.id.text01);
                    holder.permissions = convertView.findViewById(R.id.text07);
                    holder.application_information = convertView.findViewById(R.id.application_information);
                    convertView.setTag(holder);
                } else {
                    holder = (AppListViewHolder) convertView.getTag();
                }

                // Listeners and data are set on every bind because a recycled row may have shown
                // another app.
                setupIconClickListener(holder, item);
                setupIconTouchListener(holder);
                populateViewData(holder, item);

                return convertView;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                return convertView;
            }
        }


        /**
         * Tapping the icon launches the app.
         */
        private void setupIconClickListener(AppListViewHolder holder, AppListCustomObject item) {
            // The item is stored in a tag keyed by a resource id, so the click reads the app bound
            // at click time, not the one bound when the listener was made.
            holder.icon.setTag(R.string.text_msg_tag, item);

            holder.icon.setOnClickListener(v -> {
                try {
                    AppListCustomObject clickedItem = (AppListCustomObject) v.getTag(R.string.text_msg_tag);

                    String packageName = clickedItem.getPkg();

                    Intent launchIntent = requireActivity().getPackageManager()
                            .getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        // FLAG_ACTIVITY_NEW_TASK starts the launched app in its own task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonUtils.startActivitySafety(requireActivity(), launchIntent);
                    } else {
                        // A null launch intent means the package has no launchable activity or is
                        // gone; the user sees the same not-found toast as on any error.
                        Toast.makeText(requireContext(), R.string.text_not_found_app, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    Toast.makeText(requireContext(), R.string.text_not_found_app, Toast.LENGTH_SHORT).show();
                }
            });
        }


        /**
         * Dims the icon while it is pressed.
         */
        private void setupIconTouchListener(AppListViewHolder holder) {
            holder.icon.setOnTouchListener(new View.OnTouchListener() {
                Rect imageRect;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false below lets the touch continue to the click listener, so the
                    // dimming does not block the launch.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            holder.icon.setColorFilter(ContextCompat.getColor(requireContext(),R.color.icon_disabled_overlay));
                            // The icon's bounds in its parent's coordinates; MOVE adds the view's
                            // left and top to the touch point, which is relative to the view,
                            // before testing it.
                            imageRect = new Rect(view.getLeft(), view.getTop(),
                                    view.getRight(), view.getBottom());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (imageRect != null &&
                                    !imageRect.contains(view.getLeft() + (int) event.getX(),
                                            view.getTop() + (int) event.getY())) {
                                // A fully transparent filter undoes the dim once the finger leaves
                                // the icon; UP and CANCEL always undo it.
                                holder.icon.setColorFilter(Color.argb(0, 0, 0, 0));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            holder.icon.setColorFilter(Color.argb(0, 0, 0, 0));
                            break;
                    }
                    return false;
                }
            });
        }

        private void populateViewData(AppListViewHolder holder, AppListCustomObject item) {
            if (holder.icon != null) {
                holder.icon.setImageDrawable(item.getIcon());
            }

            if (holder.name != null) {
                holder.name.setText(item.getName());
            }

            if (holder.permissions != null) {
                try {
                    String permissionStr = item.getPermissions();
                    // Apps with no stored dangerous permissions show the no-dangerous-permission
                    // text instead.
                    if (permissionStr == null || permissionStr.trim().isEmpty()) {
                        holder.permissions.setText(getString(R.string.text_no_dan_perm));
                    } else {
                        CharSequence highlightedText = highlightSelectedPermissionSpannable(permissionStr);

                        holder.permissions.setText(highlightedText);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    holder.permissions.setText("");
                }
            }

            // Items without a package (the empty-list row) hide the icon and wrap the name
            if (item.getPkg() != null && !item.getPkg().isEmpty()) {
                // Visibility is set both ways because a recycled row may come from the no-item
                // row.
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.name.setSingleLine(false);
            }

            // In simple view the permission line is hidden and the name uses the normal font size
            // dimension.
            if (isSimpleViewEnabled(PermissionSettingsFragment.this)) {
                if (holder.permissions != null) {
                    holder.permissions.setVisibility(View.GONE);
                }
                if (holder.name != null) {
                    float fontSizeInPx = getResources().getDimension(R.dimen.font_size_normal);
                    holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
                }
            } else {
                if (holder.permissions != null) {
                    holder.permissions.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Moves the selected permission to the front and shows it in bold highlight color.
         */
        private CharSequence highlightSelectedPermissionSpannable(String permission) {
            if (permission == null || permission.trim().isEmpty() ||
                    selectedPermissionCode == null || selectedPermissionCode.isEmpty() ||
                    "ALL".equals(selectedPermissionCode)) {
                return permission;
            }
            try {
                // Example: for "CAMERA,  READ_CONTACTS,  RECORD_AUDIO,  " and code READ_CONTACTS,
                // selPos is 9, the text becomes "READ_CONTACTS,  RECORD_AUDIO,  CAMERA,  " and
                // characters 0 to 13 get the color and bold spans.
                int selPos = permission.indexOf(selectedPermissionCode);
                String reorderedPermissions = permission;
                // A match at position 0 is already in front; no match (-1) leaves the text
                // unchanged and unhighlighted.
                if (selPos > 0) {
                    String prefix = permission.substring(0, selPos);
                    String highlightedSuffix = permission.substring(selPos);
                    reorderedPermissions = highlightedSuffix + prefix;
                }
                if (reorderedPermissions.contains(selectedPermissionCode)) {
                    SpannableString spannable = new SpannableString(reorderedPermissions);
                    int start = reorderedPermissions.indexOf(selectedPermissionCode);
                    if (start >= 0) {
                        int end = start + selectedPermissionCode.length();
                        int highlightColor = ContextCompat.getColor(requireContext(), R.color.permission_highlight_text);
                        spannable.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return spannable;
                } else {
                    return reorderedPermissions;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                return permission;
            }
        }

        /**
         * Moves the selected permission to the front and wraps it in HTML highlight markup.
         */
        private String highlightSelectedPermission(String permission) {
            if (permission == null || permission.trim().isEmpty() ||
                    selectedPermissionCode == null || selectedPermissionCode.isEmpty() ||
                    "ALL".equals(selectedPermissionCode)) {
                return permission;
            }

            try {
                int selPos = permission.indexOf(selectedPermissionCode);
                String reorderedPermissions = permission;

                if (selPos > 0) {
                    String prefix = permission.substring(0, selPos);
                    reorderedPermissions = permission.substring(selPos) + prefix;
                    Logger.d(LOG_TAG1, LOG_TAG2, "Permission reordered: " + selectedPermissionCode + " moved to front");
                }

                if (reorderedPermissions.contains(selectedPermissionCode)) {
                    return reorderedPermissions.replace(selectedPermissionCode,
                            "<font color='#2f4659'><b>" + selectedPermissionCode + "</b></font>");
                }
                return reorderedPermissions;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                return permission;
            }
        }

    }

    /**
     * Passes 8 to both MainActivity calls; any other host activity is left alone.
     */
    private void updateMainActivityState() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(8);
            ((MainActivity) getActivity()).setNavigationView(8);
        }
    }

    /**
     * Releases view related references (called from onDestroyView).
     */
    private void cleanupViews() {
        try {
            // The loader is told to stop before the list it works on is dropped.
            if (appListLoader != null) {
                appListLoader.cancel = true;
                appListLoader = null;
            }

            try {
                setListAdapter(null);
            } catch (Exception e) {
                // Ignored: the list view may already be gone
            }


            adapter = null;

            if (appItems != null) {
                appItems = null;
            }

            // Dropping these references lets the old views be freed; a null loadingOverlay turns
            // later show and hide calls into no-ops.
            listView = null;

            loadingOverlay = null;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Releases the loader, Rx subscriptions and the banner (called from onDestroy).
     */
    private void cleanupResources() {
        if (appListLoader != null) {
            appListLoader.cancel = true;
            appListLoader = null;
        }

        // clear() disposes every subscription but keeps the composite usable.
        compositeDisposable.clear();

        // Covers the case where onDestroyView has not already destroyed and dropped the banner.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

}
