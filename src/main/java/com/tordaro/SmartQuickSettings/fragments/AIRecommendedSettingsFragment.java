/*
 * Shows a searchable list of recommended settings, taken from a view model shared with the host
 * activity, plus an options menu and a banner ad. The view model's LiveData fills the adapter.
 * Typing, the search button, editor actions and voice results each narrow the list through the
 * adapter's filter, and updateEmptyView then switches between the list card and the empty card.
 * Voice search checks the microphone permission first and only then starts the speech recognizer,
 * whose first match is written into the search box. The banner manager is built once the container
 * has been laid out, follows onResume and onPause, and is destroyed and cleared in onDestroyView.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import android.widget.ImageButton;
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
import com.tordaro.SmartQuickSettings.mysettings.AIRecommendedSettingsAdapter;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

import java.util.ArrayList;

public class AIRecommendedSettingsFragment extends Fragment {
    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "AIRecommendedSettingsFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Both launchers are registered in onViewCreated: permissionLauncher asks for microphone
     * access, and voiceLauncher runs the speech recognizer and returns its matches.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> voiceLauncher;
    private RecyclerView recyclerView;
    private EditText etSearch;
    private ImageView ivSearch, ivReset;
    private TextView tvEmpty;
    private AIRecommendedSettingsAdapter adapter;
    private SettingsCommonViewModel viewModel;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Null until the post in onViewCreated runs and again after onDestroyView, so every lifecycle
     * call on it is null-checked.
     */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;

    /**
     * Item ids passed to menu.add and matched in onMenuItemSelected to choose the action.
     */
    private static final int MENU_RECOMMEND = 10002;
    private static final int MENU_REFRESH = 10011;
    private static final int MENU_VIEW_ALL_ITEMS = 10012;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // ADS:GDPR
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"+googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_recommended_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        setupMenu();

        recyclerView = view.findViewById(R.id.recyclerViewAIRecommended);
        etSearch = view.findViewById(R.id.etSearch);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivReset = view.findViewById(R.id.ivReset);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        // ViewModel
        viewModel = new ViewModelProvider(requireActivity())
                .get(SettingsCommonViewModel.class);

        adapter = new AIRecommendedSettingsAdapter(getContext(), viewModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Bound to the view lifecycle owner, so updates stop when the view is destroyed. Each new
        // list replaces the adapter data, and the empty state is recomputed from the count the
        // adapter then reports.
        viewModel.getAIRecommendedSettings().observe(getViewLifecycleOwner(), items -> {
            adapter.setData(items);
            updateEmptyView(adapter.getItemCount());
        });

        // Text watcher: filter real-time
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that "  wifi " filters the same as "wifi". This runs on every edit,
                // including text set by code, such as a reset or a voice result.
                String query = s.toString().trim();
                adapter.filter(query);
                updateEmptyView(adapter.getItemCount());
            }
        });

        // Reset search
        ivReset.setOnClickListener(v -> {
            // Setting empty text also fires afterTextChanged, which filters with "" and refreshes
            // the empty card.
            etSearch.setText("");
            adapter.filter("");
        });

        // Voice search
        voiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled recognizer returns a code other than RESULT_OK, and the search
                    // box is left unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (matches != null && !matches.isEmpty()) {
                            // Only the first match is used; an empty or missing list changes
                            // nothing.
                            String spokenText = matches.get(0);
                            // setText runs the text watcher, so the list is filtered at once. The
                            // cursor is then placed after the last character, for example at index
                            // 4 for "wifi".
                            etSearch.setText(spokenText);
                            etSearch.setSelection(spokenText.length());
                        }
                    }
                }
        );

        // Runtime mic permission
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // Receives the user's answer. When access is granted, the recognizer starts at
                    // once, so no second tap on the mic icon is needed.
                    if (isGranted) {
                        startVoiceRecognition();
                    } else {
                        // Permission denied
                        Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        ivSearch.setOnClickListener(v -> {
            // If the permission is already granted the recognizer starts directly; otherwise the
            // system dialog opens and the permission callback above continues.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                startVoiceRecognition();
            } else {
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            }
        });

        ImageButton buttonSearch = view.findViewById(R.id.buttonSearch);
        // Search button
        buttonSearch.setOnClickListener(v-> {
            applySearchAndHideKeyboard();
        });

        // Search hardware Enter key
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter press sends a key-down and a key-up, and only the up event counts,
            // so one press gives one search.
            boolean isEnterKey = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP);

            // Returning true consumes the action and skips the keyboard's default handling. Any
            // other action returns false and is passed on.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || isEnterKey) {
                applySearchAndHideKeyboard();
                return true;
            }
            return false;
        });

        // Admob
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Posted to the container's queue so it runs after the container is attached. A new
        // manager is made for each view, because the old one is released when its view is
        // destroyed.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "YOUR_AD_UNIT_ID"
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    private void applySearchAndHideKeyboard() {
        // The query is read now, and the posted task below uses this captured value even if the
        // box changes before it runs.
        String query = etSearch.getText().toString().trim();

        // Filter
        recyclerView.post(() -> {
            adapter.filter(query);
            updateEmptyView(adapter.getItemCount());
        });

        // Hide keyboard
        try {
            // Any failure while hiding the keyboard is swallowed, so focus is still cleared below.
            InputMethodManager imm =
                    (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        } catch (Exception ignored) {}

        // Clear cursor focus
        etSearch.clearFocus();
    }

    private void refreshAIRecommendations(){
        // viewModel is null until onViewCreated has run.
        if (viewModel != null) {
            // Each call replaces the observers bound to the view lifecycle, and the OK toast shows
            // every time that observer receives data.
            viewModel.getAIRecommendedSettings().removeObservers(getViewLifecycleOwner());
            // LiveData hands its current value to a newly active observer. So if the LiveData
            // already holds a list, the list reloads and the toast appears right after a refresh,
            // even when the data is unchanged.
            viewModel.getAIRecommendedSettings().observe(getViewLifecycleOwner(), items -> {
                adapter.setData(items);
                updateEmptyView(adapter.getItemCount());
                Toast.makeText(getContext(),getString(android.R.string.ok),Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first removes any items already in the menu, so each rebuild ends with
                // exactly these three items.
                menu.clear();

                // Refresh
                menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE,
                                CommonUtils.stringFirstUpper(getString(R.string.text_refresh)))
                        .setIcon(R.drawable.ic_refresh_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // No show-as-action flag is set, so this item and the next appear only in the
                // overflow menu.
                menu.add(Menu.NONE, MENU_VIEW_ALL_ITEMS, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_view_all)));
                // About-Recommend apps
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();

                if (itemId == MENU_REFRESH) {
                    refreshAIRecommendations();
                    return true;
                }
                if (itemId == MENU_VIEW_ALL_ITEMS) {
                    viewModel.unhideAllSettings(); // Show all hidden items
                    // The refresh is posted on the list's queue 350 ms after the unhide call
                    // returns, rather than run at once.
                    recyclerView.postDelayed(() -> refreshAIRecommendations(),350);
                    return true;
                }

                if (itemId == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }

                return false;
            }
        };

        // Tied to the view lifecycle: the items appear only while the view is at least RESUMED,
        // and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void startVoiceRecognition(){
        // The free-form model lets any spoken phrase come back as plain text.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        );
        // launch throws when no activity can handle speech recognition. In that case a message is
        // shown instead of the fragment crashing.
        try {
            voiceLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
        }
    }


    private void updateEmptyView(int count) {
        // getView() must be non-null here. The callers are this view's observers, listeners and
        // posted tasks.
        View cardList = getView().findViewById(R.id.listCard);
        View cardEmpty = getView().findViewById(R.id.emptyCard);

        // For example, a filter that leaves 3 items shows the list card and hides the empty card;
        // a count of 0 does the reverse.
        if (count == 0) {
            // 마지막 아이템까지 없어진 경우
            cardList.setVisibility(View.GONE);
            cardEmpty.setVisibility(View.VISIBLE);
        } else {
            // 하나라도 남아있으면
            cardEmpty.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        // Logged before super.onResume on every resume, so returning from another screen records a
        // new view of this one.
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("QS_AIRecommendedSettingsFragment", "QS_AIRecommendedSettingsFragment");
        super.onResume();

        ((MainActivity) requireContext()).setActionBarTitleNum(10);
        ((MainActivity) requireContext()).setNavigationView(5);
        // ADS:Banner view
        if (bannerAdManager != null) bannerAdManager.resume();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // ADS:Banner view
        if (bannerAdManager != null) bannerAdManager.pause();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // ADS:Banner view
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            // Clearing the field lets the null check in onDestroy skip a manager that was already
            // destroyed here.
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // ADS:Banner view
        if (bannerAdManager != null) bannerAdManager.destroy();

        super.onDestroy();

    }

}
