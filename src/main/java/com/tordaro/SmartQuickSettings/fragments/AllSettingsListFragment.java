/*
 * Shows a searchable list of settings that the fragment-scoped SettingsCommonViewModel supplies,
 * and lets the user filter it by typing, by voice, or by a query passed in through the arguments.
 * Each list emission from the view model replaces an unfiltered copy held in allSettings.
 * Filtering reads that copy, and the adapter updates are posted to the RecyclerView. When the
 * fragment is opened on behalf of a search widget, each applied query is stored in WidgetPrefs and
 * a refresh broadcast is sent to SearchWidgetProvider. Favorite toggles trigger a debounced
 * refresh of the favorites widget, and a banner ad follows the view and fragment lifecycle. Static
 * helpers read the ACTION_ string constants of android.provider.Settings by reflection and export
 * the matching string resources to a text file in Downloads.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.mysettings.SettingsListAdapter;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.widgets.FavoritesWidgetProvider;
import com.tordaro.SmartQuickSettings.widgets.SearchWidgetProvider;
import com.tordaro.SmartQuickSettings.widgets.WidgetPrefs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AllSettingsListFragment extends Fragment {

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "AllSettingsListFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Item ids for the options menu, created in onCreateMenu and compared in onMenuItemSelected.
     */
    private static final int MENU_RECOMMEND = 10002;
    private static final int MENU_RELOAD = 10011;
    private static final int MENU_FAVORITES = 10012;

    private SettingsCommonViewModel viewModel;
    private SettingsListAdapter adapter;
    private RecyclerView rv;
    EditText etSearch;
    ImageView ivSearch, ivReset;
    private TextView tvEmpty;
    private ActivityResultLauncher<Intent> voiceLauncher;
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Holds the latest full list from the view model. It is cleared and refilled on each emission,
     * scanned by filterSettings, and shown as it is whenever the query is empty.
     */
    private final List<SettingEntity> allSettings = new ArrayList<>();
    /**
     * Stays INVALID_APPWIDGET_ID unless the arguments or the activity intent supply a widget id.
     * While it is invalid, persistQueryAndRefresh does nothing.
     */
    private int appWidgetIdFromArgs = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String initialQueryFromArgs = null;
    private boolean launchVoiceOnStart = false;
    /**
     * Bound to the main looper, so the favorites refresh runs on the UI thread and pending runs
     * can be cancelled by identity.
     */
    private final Handler favWidgetHandler = new Handler(Looper.getMainLooper());
    private final Runnable favWidgetRefresh = () -> {
        try {
            // requireContext throws when the fragment is detached. The catch turns that case, and
            // any refresh failure, into a log line instead of a crash.
            FavoritesWidgetProvider.forceRefresh(requireContext().getApplicationContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "forceRefresh error:" + e);
        }
    };
    // AdMob
    private FrameLayout adContainerView;
    /**
     * Created lazily in the runnable posted from onViewCreated, and cleared in onDestroyView so
     * that the next view builds a new manager for its new container.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_settings_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the back stack. The casts require the host
        // activity to be MainActivity, or a ClassCastException is thrown.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_AllSettingsListFragment", "QS_AllSettingsListFragment");
        ((MainActivity) requireContext()).setActionBarTitleNum(8);
        ((MainActivity) requireContext()).setNavigationView(3);

        // resume() 呼叫時機: 在Activity的onResume()，或Fragment的onResume()。
        if(bannerAdManager != null){
            // Null until the posted ad runnable has run at least once.
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        // pause() 呼叫時機: 在Activity的onPause()，或Fragment的onPause()。
        if(bannerAdManager != null){
            bannerAdManager.pause();
        }
        super.onPause();
    }

    /**
     * The banner is released with the view in onDestroyView, and here as well with the fragment.
     */
    @Override
    public void onDestroyView() {
        if(bannerAdManager != null){
            // Setting the field to null after destroy makes the null check in onDestroy skip a
            // second destroy when the view is already gone.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // destroy() 呼叫時機: 在Activity的onDestroy()，或Fragment的onDestroy()。
        if(bannerAdManager != null){
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // Registered in onViewCreated, which runs before the fragment is started, as the Activity
        // Result API requires. The first entry of EXTRA_RESULTS is used as the spoken query.
        // Calling setText fires the TextWatcher below, which saves the query and filters.
        voiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (matches != null && !matches.isEmpty()) {
                            String spoken = matches.get(0);
                            etSearch.setText(spoken);
                            etSearch.setSelection(spoken.length());
                        }
                    }
                }
        );

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    // A denied permission only shows a toast. The next tap on the voice icon asks
                    // again.
                    if (granted) {
                        startVoiceRecognition();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        rv = view.findViewById(R.id.recyclerViewSettings);
        rv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // Scoped to this fragment, so the instance survives configuration changes but is not
        // shared with other fragments.
        viewModel = new ViewModelProvider(this).get(SettingsCommonViewModel.class);

        adapter = new SettingsListAdapter(getContext(), viewModel);
        rv.setAdapter(adapter);

        // 即時刷新「最愛小工具」
        adapter.setOnFavoriteToggledListener((item, nowFav) -> scheduleFavoritesWidgetRefresh());

        etSearch = view.findViewById(R.id.etSearch);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivReset = view.findViewById(R.id.ivReset);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        if (getArguments() != null) {
            appWidgetIdFromArgs = getArguments().getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // Defaults to "" when the key is absent, so the empty check below skips it. The query
            // is not passed to persistQueryAndRefresh here.
            initialQueryFromArgs = getArguments().getString("extra_initial_query", "");
            launchVoiceOnStart = getArguments().getBoolean("launch_voice", false);
        }
        // Falls back to the activity intent when the arguments carry no valid widget id.
        if (appWidgetIdFromArgs == AppWidgetManager.INVALID_APPWIDGET_ID && requireActivity().getIntent() != null) {
            appWidgetIdFromArgs = requireActivity().getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (initialQueryFromArgs != null && !initialQueryFromArgs.isEmpty()) {
            // The TextWatcher is not attached yet, so this setText does not trigger it.
            // allSettings may still be empty at this point. The observer below filters again on
            // each emission, because etSearch now holds the query.
            etSearch.setText(initialQueryFromArgs);
            etSearch.setSelection(initialQueryFromArgs.length());
            filterSettings(initialQueryFromArgs);
        }

        // allSettings keeps the unfiltered copy that the empty-query path and filterSettings read.
        // Each emission resets the adapter to the full list, or to the filtered list while the
        // search box holds a query. Adapter updates are posted to rv so
        // they run from the message queue.
        viewModel.getValidSettings().observe(getViewLifecycleOwner(), list -> {
            allSettings.clear();
            allSettings.addAll(list);
            // Trimmed like the other query paths, so a query made only of spaces counts as empty
            // and shows the full list.
            String current = etSearch.getText().toString().trim();
            if (!current.isEmpty()) {
                filterSettings(current);
                return;
            }
            rv.post(() -> {
                adapter.setData(list);
                updateEmptyView(adapter.getItemCount());
            });
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke with a widget id stores the query and
                // sends one refresh broadcast.
                String query = s.toString().trim();
                persistQueryAndRefresh(query);
                if (query.isEmpty()) rv.post(() -> {
                    adapter.setData(allSettings);
                    updateEmptyView(adapter.getItemCount());
                });
                else filterSettings(query);
            }
        });

        ivReset.setOnClickListener(v -> {
            // setText("") also runs the TextWatcher, which saves the empty query and posts the
            // full list before the lines that follow.
            etSearch.setText("");
            persistQueryAndRefresh("");
            rv.post(() -> {
                adapter.setData(allSettings);
                updateEmptyView(adapter.getItemCount());
            });
        });

        ivSearch.setOnClickListener(v -> {
            // Starts recognition directly when RECORD_AUDIO is already granted. Otherwise
            // permissionLauncher asks for it and starts recognition from its callback if the user
            // grants it.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                startVoiceRecognition();
            } else {
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            }
        });

        // Goes through the same permission branch as a tap. The launchers are already registered
        // above, so launching here is allowed.
        if (launchVoiceOnStart) ivSearch.performClick();

        // Enter / Search：隱藏鍵盤 + 清焦點
        View searchBtn = view.findViewById(R.id.buttonSearch);
        searchBtn.setOnClickListener(v -> applySearchAndHideKeyboard());
        // Accepts the IME search or done action, or the up event of a hardware Enter key. The down
        // event of that key falls through to false, so a single key press applies the search only
        // once.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean enterPressed = false;
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                enterPressed = true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || enterPressed) {
                applySearchAndHideKeyboard();
                return true;
            }
            return false;
        });

        // 首次載入建立清單
        viewModel.refreshSettingsIfNeeded();

        // AdMob：載入Banner廣告
        adContainerView = view.findViewById(R.id.ad_view_container);
        // Wait until the layout is done to figure out the screen size to determine ad size
        adContainerView.post(
                new Runnable() {
                    // Posting defers this until after layout. The manager is created once per
                    // view and reused if this runs again.
                    @Override
                    public void run() {
                        if(bannerAdManager == null){
                            // Created only once per view. Rerunning the runnable reuses this
                            // manager and only calls showBannerIfAllowed again.
                            bannerAdManager = new AdmobBannerManager(AllSettingsListFragment.this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
                        }
                        bannerAdManager.showBannerIfAllowed();
                    }
                });
    }

    private void setupMenu() {
        MenuProvider provider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes every item already in the host menu before adding the three items of
                // this screen.
                menu.clear();

                menu.add(0, MENU_RELOAD, 0, CommonUtils.stringFirstUpper(getString(R.string.text_reload_settings)))
                        .setIcon(R.drawable.set_autorenew_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                menu.add(0, MENU_FAVORITES, 0,
                        CommonUtils.stringFirstUpper(getString(R.string.text_go_favorites)));

                menu.add(0, MENU_RECOMMEND, 0,
                        CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == MENU_RELOAD) {
                    refreshSettingsForce();
                    return true;
                }
                if (id == MENU_FAVORITES) {
                    // 直接用 FragmentManager 覆蓋主容器 fragment_container
                    requireActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, new FavoriteSettingsFragment())
                            .addToBackStack(null)
                            .commit();
                    return true;
                }
                if (id == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                return false;
            }
        };
        // Tied to the view lifecycle and to RESUMED, so the items appear only while this view is
        // resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(provider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void refreshSettingsForce() {
        // viewModel is set in onViewCreated, and the menu exists only after that, so this check
        // guards calls made before the view exists. The toast appears as soon as the refresh has
        // been requested.
        if (viewModel != null) {
            viewModel.refreshSettings(true);
            Toast.makeText(getContext(), getString(R.string.text_reloaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the search button and the editor action. It applies the same steps as the
     * TextWatcher, then hides the keyboard and removes focus.
     */
    private void applySearchAndHideKeyboard() {
        final String query = etSearch.getText().toString().trim();
        persistQueryAndRefresh(query);
        if (query.isEmpty()) {
            rv.post(() -> {
                adapter.setData(allSettings);
                updateEmptyView(adapter.getItemCount());
            });
        } else {
            filterSettings(query);
        }
        try {
            // A failure to hide the keyboard is ignored so that clearFocus still runs.
            InputMethodManager imm = (InputMethodManager)
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        } catch (Exception ignore) {}
        etSearch.clearFocus();
    }

    private void scheduleFavoritesWidgetRefresh() {
        // Cancel, then post again, so the refresh runs 250 ms after the last toggle. For example,
        // toggles at 0, 100 and 200 ms give one refresh at about 450 ms.
        favWidgetHandler.removeCallbacks(favWidgetRefresh);
        favWidgetHandler.postDelayed(favWidgetRefresh, 250);
    }

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            // launch throws when no activity can handle speech recognition. The catch logs the
            // error and tells the user that voice input is unavailable.
            voiceLauncher.launch(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "음성 인식 실행 오류:" + e);
            Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches are case-insensitive substrings of the raw title or of the adapter's localized name,
     * using the default locale. For example, the query "WI" matches the title "Wi-Fi", because
     * "wi-fi" contains "wi". An item whose title and localized name are both null never matches.
     * The scan runs on the calling thread, and only the adapter update is posted.
     */
    private void filterSettings(String query) {
        List<SettingEntity> filtered = new ArrayList<>();
        for (SettingEntity setting : allSettings) {
            boolean matchesTitle = setting.title != null && setting.title.toLowerCase().contains(query.toLowerCase());
            String localizedName = adapter.getLocalizedNameForSearch(setting);
            boolean matchesLocalizedName = localizedName != null && localizedName.toLowerCase().contains(query.toLowerCase());
            if (matchesTitle || matchesLocalizedName) filtered.add(setting);
        }
        // Each call posts a fresh list. When several updates are queued, the one posted last
        // decides what is shown.
        rv.post(() -> {
            adapter.setData(filtered);
            updateEmptyView(adapter.getItemCount());
        });
    }

    /**
     * Swaps the list card and the empty card: a count of 0 shows only the empty card, and any
     * other count shows only the list card. It calls getView, so it must run while the view
     * exists.
     */
    private void updateEmptyView(int count) {
        View listCard = getView().findViewById(R.id.listCard);
        View emptyCard = getView().findViewById(R.id.emptyCard);
        if (count == 0) {
            listCard.setVisibility(View.GONE);
            emptyCard.setVisibility(View.VISIBLE);
        } else {
            emptyCard.setVisibility(View.GONE);
            listCard.setVisibility(View.VISIBLE);
        }
    }

    private void persistQueryAndRefresh(@NonNull String query) {
        // Only a fragment opened for a widget writes the query for that widget id and sends an
        // explicit broadcast to SearchWidgetProvider, with the custom refresh action and the same
        // id.
        if (appWidgetIdFromArgs != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetPrefs.setQuery(requireContext(), appWidgetIdFromArgs, query);
            Intent update = new Intent(requireContext(), SearchWidgetProvider.class);
            update.setAction("com.tordaro.SmartQuickSettings.widgets.ACTION_REFRESH");
            update.putExtra("appWidgetId", appWidgetIdFromArgs);
            requireContext().sendBroadcast(update);
        }
    }

    /**
     * getFields returns the public fields of Settings, including inherited ones. Only static
     * String fields whose names start with "ACTION_" are read, with get(null). The result keeps
     * the order that getFields returns, and fields that cannot be accessed are skipped.
     */
    public static List<String> extractSettingActionKeys() {
        List<String> values = new ArrayList<>();
        Field[] fields = Settings.class.getFields();
        for (Field field : fields) {
            if (field.getName().startsWith("ACTION_") && field.getType() == String.class) {
                try {
                    String actionValue = (String) field.get(null); // static field, null reference
                    Logger.d(LOG_TAG1, LOG_TAG2, "extractSettingActionKeys() - actionValue:" + actionValue);
                    values.add(actionValue);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return values;
    }

    // 從完整的 ACTION 字串中擷取資源金鑰
    // 範例: "android.settings.APPLICATION_SETTINGS" → "application_settings"
    // 範例: "android.app.action.SET_NEW_PASSWORD" → "set_new_password"
    public static String getResourceKeyFromActionValue(String actionValue) {
        // A null input returns null. Only input with no dot, or with a dot as its last character,
        // is returned whole in lower case. For example, "FOO" becomes "foo" and "a.B." becomes
        // "a.b.".
        if (actionValue == null) {
            return null;
        }
        int lastDotIndex = actionValue.lastIndexOf('.');
        // lastDotIndex 應該檢查，確保它存在並且不在字串的最後一個字元
        if (lastDotIndex != -1 && lastDotIndex < actionValue.length() - 1) {
            // 取 . 後面的部分，並轉為小寫
            return actionValue.substring(lastDotIndex + 1).toLowerCase();
        }
        // 如果沒有 . 或 . 在結尾，回傳原始值並轉為小寫
        return actionValue.toLowerCase();
    }

    // --- 匯出功能：把所有 android.settings 的字串資源輸出成純文字 ---
    public void exportSettingsClassStringsToDownload(Context context) {
        StringBuilder builder = new StringBuilder();
        List<String> actionKeys = extractSettingActionKeys();

        /*
         * 範例:
         *     android.settings.APPLICATION_SETTINGS
         *     android.settings.action.ADD_ACCOUNT
         */

        for (String actionValue : actionKeys) {
            // 擷取資源金鑰
            String keyName = getResourceKeyFromActionValue(actionValue);
            Logger.d(LOG_TAG1, LOG_TAG2, "exportSettingsClassStringsToDownload() - key:" + keyName);

            try {
                // 安全地取得 string 資源
                int resId = context.getResources().getIdentifier(keyName, "string", context.getPackageName());
                String value = "N/A"; // 默認值
                if (resId != 0) { // 確保資源ID有效
                    try {
                        value = context.getString(resId);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Failed get string: " + e.getMessage(), e);
                    }
                }

                builder.append("<string name=\"").append(keyName).append("\">").append(value).append("</string>\n");
            } catch (Exception innerEx) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Exception building line for key: " + keyName + " - " + innerEx.getMessage(), innerEx);
                // A placeholder line is written even when building a line fails, so the output
                // keeps one line for each action key.
                builder.append("<string name=\"").append(keyName).append("\">").append("N/A").append("</string>\n"); // 即使出錯也加一行佔位符，避免結構中斷
            }
        }

        // 寫檔到 Downloads
        try {
            Object[] logArgs = new Object[1];
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The millisecond timestamp in the name gives each export its own file. Opening the
            // FileWriter with append set to false replaces any existing file with the same name.
            String fileName = "exported_settings_strings_" + System.currentTimeMillis() + ".txt";
            File file = new File(downloadsDir, fileName);

            try (FileWriter writer = new FileWriter(file, false)) {
                writer.write(builder.toString());
            }

            // The toast shows the absolute path of the file. Any failure while creating or writing
            // the file is reported by the catch below with the exception message.
            Toast.makeText(context, getString(R.string.text_exp_file_path) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            logArgs[0] = "Exported to: " + file.getAbsolutePath();
            Logger.d(LOG_TAG1, LOG_TAG2, logArgs);
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Export failed: " + e.getMessage());
            Toast.makeText(context, getString(R.string.text_exp_file_fail) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
