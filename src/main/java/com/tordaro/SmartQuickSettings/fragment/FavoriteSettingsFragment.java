/*
 * Shows the user's favorite settings in a searchable list, with voice search, a delete-all action,
 * widget pinning and a banner ad. onViewCreated wires everything up. The ViewModel's favorites
 * LiveData feeds the adapter, and text edits or search actions call adapter.filter. Each data
 * change switches between the list card and the empty card and schedules a debounced home-screen
 * widget refresh on a main-thread Handler. Voice search asks for RECORD_AUDIO, then starts a
 * speech recognizer whose first result goes into the search box, and the text watcher filters on
 * it. The banner manager is created after the view is posted, paused and resumed with the
 * fragment, and released with the view, which also drops any pending widget refresh.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.tordaro.SmartQuickSettings.mysettings.FavoritesSettingsAdapter;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;

import java.util.ArrayList;

public class FavoriteSettingsFragment extends Fragment {
    private static final String LOG_TAG1 = FavoriteSettingsFragment.class.getSimpleName();
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Passed to menu.add and compared again in onMenuItemSelected, so the three values must stay
     * distinct.
     */
    private static final int MENU_DELETE_ALL = 10011;
    private static final int MENU_ADD_WIDGET = 10012;
    private static final int MENU_RECOMMEND = 10002;

    /**
     * Main-looper handler used only for the widget debounce; its queue is emptied in
     * onDestroyView.
     */
    private final Handler widgetHandler = new Handler(Looper.getMainLooper());
    /**
     * If the fragment is detached by the time this runs, requireContext throws
     * IllegalStateException, which is caught and logged instead of crashing.
     */
    private final Runnable widgetRefreshRunnable = () -> {
        try {
            FavoritesWidgetProvider.forceRefresh(requireContext().getApplicationContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "widget forceRefresh error:" + e);
        }
    };

    /**
     * Obtained through getInstance in onCreate and used here only for logging the consent state.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;

    // --- 즐겨찾기 관련 필드 ---
    private FavoritesSettingsAdapter adapter;
    private SettingsCommonViewModel viewModel;
    /**
     * These view references are bound in onViewCreated and point at views that belong to the
     * current view only.
     */
    TextView tvEmpty;
    RecyclerView rv;
    EditText etSearch;
    ImageView ivSearch;
    ImageView ivReset;
    private ActivityResultLauncher<Intent> voiceLauncher;
    private ActivityResultLauncher<String> permissionLauncher;

    //AdMob
    private AdmobBannerManager bannerAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onDestroy() {
        // Must call AdmobBannerManager's destroy method when fragment is destroyed
        if (bannerAdManager != null) {
            // onDestroyView normally runs first and has already destroyed and nulled the manager,
            // so this call only acts when the manager is still set.
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so a scheduled widget refresh
        // cannot fire after the view is gone.
        widgetHandler.removeCallbacksAndMessages(null);
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            // Nulling the field lets the post in onViewCreated build a fresh manager for the next
            // view.
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Must call AdmobBannerManager's pause method when fragment is paused
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Google Analytics
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_FavoriteSettingsFragment", "QS_FavoriteSettingsFragment");
        // The title and navigation calls run only when the host is MainActivity; any other host is
        // left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(10);
            ((MainActivity) getActivity()).setNavigationView(6);
        }
        // Must call AdmobBannerManager's resume method when fragment is resumed
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // The menu is tied to getViewLifecycleOwner, which only exists once the view has been
        // created, so setup happens here rather than in onCreate.
        setupMenu(); // MenuProvider로 메뉴 설정
        rv = view.findViewById(R.id.recyclerViewFavorites);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Scoped to this fragment, so the ViewModel outlives configuration changes but not the
        // fragment's removal.
        viewModel = new ViewModelProvider(this).get(SettingsCommonViewModel.class);
        adapter = new FavoritesSettingsAdapter(getContext(), viewModel, isCurrentLanguageEnglish());
        rv.setAdapter(adapter);
        etSearch = view.findViewById(R.id.etSearch);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivReset = view.findViewById(R.id.ivReset);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        // 음성 인식 결과 처리 런처
        voiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled or empty recognition leaves the search box unchanged; otherwise
                    // only the first entry of the result list is used.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        ArrayList<String> results = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (results != null && !results.isEmpty()) {
                            String spokenText = results.get(0);
                            // setText fires the TextWatcher, so the list filters immediately. The
                            // selection call then moves the cursor to the end of the text.
                            etSearch.setText(spokenText);
                            etSearch.setSelection(spokenText.length());
                        }
                    }
                }
        );

        // 권한 요청 런처
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // A grant starts recognition right away without a second tap. The denial toast
                    // is shown only while the fragment is still attached.
                    if (isGranted) {
                        startVoiceRecognition();
                    } else {
                        if (isAdded() && getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // 데이터 수신 시: 어댑터 갱신 + 빈 화면 처리 + 위젯 갱신 예약
        viewModel.getFavoriteSettings().observe(getViewLifecycleOwner(), favoriteList -> {
            // Observing with the view lifecycle owner removes the observer at onDestroyView, so a
            // recreated view does not collect duplicate observers. The count is read from the
            // adapter after setData, so the empty card reflects what the adapter shows.
            adapter.setData(favoriteList);
            updateEmptyView(adapter.getItemCount());
            scheduleWidgetRefresh(); // 위젯 갱신 예약
        });

        // 검색창 실시간 필터링 리스너
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means, for example, "  wifi " filters as "wifi", and all-space input
                // filters as "".
                String query = s.toString().trim();
                adapter.filter(query);
                updateEmptyView(adapter.getItemCount());
            }
        });

        // 초기화 버튼 동작 설정
        ivReset.setOnClickListener(v -> {
            // setText("") already runs the watcher, which filters with "" and updates the empty
            // view; the direct filter call then applies the same empty query again.
            etSearch.setText("");
            adapter.filter("");
        });

        // 음성 인식 버튼 클릭 리스너
        ivSearch.setOnClickListener(v -> {
            // 1. 권한 확인
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked on every tap, because the user can revoke it between
                // taps.
                startVoiceRecognition(); // 권한이 있으면 바로 실행
            } else {
                // 2. 권한이 없으면 권한 요청
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            }
        });

        // 검색 버튼 클릭 시 동작
        ImageButton buttonSearch = view.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(v -> {
            applySearchAndHideKeyboard();
        });
        // 키보드 검색 버튼 클릭 시 동작
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions usually arrive with a null event, so isEnterKey is true only for an
            // Enter key event in its UP phase.
            boolean isEnterKey = (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP);

            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || isEnterKey) {
                applySearchAndHideKeyboard();
                return true; // 이벤트 처리했음을 알림
            }
            // Consuming DOWN is what makes the matching UP reach this listener.
            if (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            // Other actions return false, so the editor's default handling still applies.
            return false;
        });

        // AD code
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Add Banner AD to bottom
        adContainerView.post(() -> {
            // The manager is created for each view and released when that view is destroyed.
            if (bannerAdManager == null) {
                // The null check keeps one manager per view even if this post runs again while a
                // manager is still set.
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            // Call showBanner only if GDPR consent is granted
            bannerAdManager.showBannerIfAllowed();
        });
    }

    // 검색 적용 후 즉시 키보드 내리고 포커스 제거하는 함수
    private void applySearchAndHideKeyboard() {
        // The query is captured now, but filtering is posted to the RecyclerView so it runs after
        // the current key or click event finishes.
        String query = etSearch.getText().toString().trim();

        // 1. 어댑터에 필터 적용 (실제 검색 수행)
        rv.post(() -> {
            adapter.filter(query);
            updateEmptyView(adapter.getItemCount());
        });

        // 2. 소프트 키보드 숨기기
        try {
            // Any failure to reach the input method service is ignored; focus is still cleared
            // afterward.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }

        // 3. 포커스 제거
        etSearch.clearFocus();
    }

    /**
     * Fragment 전용 메뉴 설정.
     * MenuProvider를 사용하여 메뉴를 추가하고 생명주기를 자동으로 관리합니다.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // clear empties the whole menu, including items the activity or other providers
                // added before this one, and then the fragment's items are added.
                menu.clear();
                // 1. 즐겨찾기 전체 삭제 메뉴
                menu.add(0, MENU_DELETE_ALL, 0, CommonUtils.stringFirstUpper(getString(R.string.text_del_all_fav)))
                        .setIcon(R.drawable.ic_delete_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // 2. 위젯 추가 메뉴 (Android O 이상 및 지원 시)
                boolean isWidgetSupported = false;
                // The pinning API exists only from API 26, so on older versions the widget item is
                // left out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requireContext());
                    isWidgetSupported = appWidgetManager.isRequestPinAppWidgetSupported();
                }
                if (isWidgetSupported) {
                    menu.add(0, MENU_ADD_WIDGET, 0, CommonUtils.stringFirstUpper(getString(R.string.text_widget_title)));
                }
                menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                if (id == MENU_DELETE_ALL) {
                    deleteAllFavorites();
                    return true;
                } else if (id == MENU_ADD_WIDGET) {
                    requestWidgetPinning();
                    return true;
                } else if (id == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                // Returning false lets other providers or the activity handle ids this fragment
                // does not own.
                return false;
            }
        };
        // 뷰 수명 주기에 묶음 (뷰가 사라질 때 메뉴도 사라짐).
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private boolean isCurrentLanguageEnglish() {
        // Only the first locale in the list counts; for example "en-GB" yields "en" and returns
        // true.
        return "en".equalsIgnoreCase(getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // 즐겨찾기 전체 삭제 다이얼로그 함수
    private void deleteAllFavorites() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_del_all_fav)
                .setMessage(R.string.text_del_all_fav_quest)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // If clearing also updates the observed LiveData, the observer schedules a
                    // refresh too. scheduleWidgetRefresh cancels the pending one, so both requests
                    // coalesce into one run.
                    viewModel.clearAllFavorites();
                    if (isAdded() && getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.text_del_all_fav_done), Toast.LENGTH_SHORT).show();
                    }
                    // 즐겨찾기 개수 변경 시 위젯 갱신(디바운스)
                    scheduleWidgetRefresh();
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    // 음성 인식을 호출하는 함수
    private void startVoiceRecognition() {
        // If no app can handle the recognizer intent, launch throws, and the catch shows a toast
        // instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            voiceLauncher.launch(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "음성 인식 실행 오류:" + e);
            if (isAdded() && getContext() != null) {
                Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 빈 화면 표시 함수. 카드 둘 중 하나만 보이도록 전환한다.
    private void updateEmptyView(int count) {
        // getView returns null once the view is destroyed, for example when a posted filter runs
        // late, so the method does nothing in that case.
        View root = getView();
        if (root == null) return;

        View listCard = root.findViewById(R.id.listCard);
        View emptyCard = root.findViewById(R.id.emptyCard);

        // If the layout lacks either card, visibility is left unchanged; otherwise exactly one
        // card is visible.
        if (listCard != null && emptyCard != null) {
            if (count == 0) {
                listCard.setVisibility(View.GONE);
                emptyCard.setVisibility(View.VISIBLE);
            } else {
                emptyCard.setVisibility(View.GONE);
                listCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 즐겨찾기 개수 변화를 위젯에 반영하기 위해 디바운스하여 갱신을 예약한다.
     */
    private void scheduleWidgetRefresh() {
        // 빠른 연속 변화에서는 마지막 1회만 수행
        widgetHandler.removeCallbacks(widgetRefreshRunnable);
        // Debounce example: changes at 0, 100 and 200 ms each cancel the previous post, so a
        // single refresh runs at 450 ms.
        widgetHandler.postDelayed(widgetRefreshRunnable, 250L);
    }

    /**
     * 위젯 추가 요청 로직
     */
    private void requestWidgetPinning() {
        // Three outcomes get distinct toasts: the request was sent, the launcher cannot pin
        // widgets, or the API level is below 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requireContext());
            ComponentName myProvider = new ComponentName(requireContext(), FavoritesWidgetProvider.class);

            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // 시스템에게 위젯 추가 요청
                appWidgetManager.requestPinAppWidget(myProvider, null, null);
                // requestPinAppWidget's return value is not checked, and this toast appears as
                // soon as the request is made, before the user answers the system prompt.
                Toast.makeText(requireContext(), getString(R.string.text_widget_msg01), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), getString(R.string.text_widget_msg02), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.text_widget_msg03), Toast.LENGTH_LONG).show();
        }
    }
}
