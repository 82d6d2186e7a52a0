/*
 * Shows the one-tap profile screen. A ViewModel supplies profiles and per-profile trigger counts
 * as LiveData, and the fragment passes them to a RecyclerView adapter and to a status card that
 * names the last profile run. Row actions from the adapter and two toolbar items go through static
 * invoke helpers into private dialog and execute methods, which call back into the ViewModel to
 * insert, update, delete or restore presets. Running a profile first checks permissions, then
 * saves the current device state as a snapshot in default SharedPreferences, executes it through
 * OneTapProfileExecutor and stores the run's id there. The restore button reads that snapshot
 * back, reapplies it and removes it once the restore succeeds.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.OneTapProfileExecutor;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileAdapter;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileViewModel;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.mysettings.ProfileTriggerCount;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.Common;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no data of its own beyond cached view references, the ad managers and the id of the last
 * executed profile. Profiles live in the ViewModel, and the last run id and snapshot live in
 * default SharedPreferences, so they survive view and process recreation.
 */
public class OneTapModeFragment extends Fragment {
    private static final String LOG_TAG1 = "OneTapModeFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    // ─── 메뉴 ID ───
    private static final int MENU_ADD_PROFILE    = 1001;
    /**
     * Item ids for the two toolbar entries added in setupMenu. onMenuItemSelected matches on these
     * values, so the two must stay distinct.
     */
    private static final int MENU_RESTORE_PRESETS = 1002;

    // ─── MVVM ───
    private OneTapProfileViewModel viewModel;
    /**
     * Created in onViewCreated. onResume, onProfilesChanged and onProfileExecuted use it without a
     * null check, so they rely on the view having been created first.
     */
    private OneTapProfileAdapter adapter;

    // ─── UI ───
    private RecyclerView rv;
    /**
     * The view references below are looked up in onViewCreated and are only valid while this
     * fragment's view exists.
     */
    private TextView tvEmpty;
    private View listCard;
    private View emptyCard;
    private ImageView ivStatusIcon;
    private TextView tvLastActivated;
    private ImageButton btnRestore;

    // ─── AdMob ───
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Created in initAdMob. It stays null when the layout has no ad container or initialisation
     * throws, which is why each lifecycle hook checks it before use.
     */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;

    // ─── 상태 ───
    private long lastExecutedProfileId = -1L;
    /**
     * The static helpers below take the fragment explicitly and forward to its private members.
     * The adapter listener, the menu provider and the async callbacks go through them instead of
     * calling those members directly.
     */
    public static OneTapProfileViewModel getViewModel(OneTapModeFragment instance) {
        return instance.viewModel;
    }
    public static void invokeShowAddProfileDialog(OneTapModeFragment instance) {
        instance.showAddProfileDialog();
    }

    public static void invokeShowAutomateDialog(OneTapModeFragment instance, OneTapProfileWithActions pwc) {
        instance.showAutomateDialog(pwc);
    }

    public static void invokeShowEditDialog(OneTapModeFragment instance, OneTapProfileWithActions pwc) {
        instance.showEditDialog(pwc);
    }

    public static void invokeExecuteProfile(OneTapModeFragment instance, OneTapProfileWithActions pwc) {
        instance.executeProfile(pwc);
    }

    public static void invokeOnProfileExecuted(OneTapModeFragment instance, OneTapProfileWithActions pwc) {
        instance.onProfileExecuted(pwc);
    }

    public static void invokeClearSnapshot(OneTapModeFragment instance) {
        instance.clearSnapshot();
    }

    public static void invokeConfirmDelete(OneTapModeFragment instance, OneTapProfileWithActions pwc) {
        instance.confirmDelete(pwc);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // ViewModelProvider(this) scopes the ViewModel to this fragment, so the same instance
        // outlives the view being destroyed and recreated. It is obtained here, before
        // onViewCreated starts observing its LiveData.
        viewModel = new ViewModelProvider(this).get(OneTapProfileViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onetap_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() 시작");

        // ─── UI 참조 ───
        rv = view.findViewById(R.id.recyclerViewProfiles);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        listCard = view.findViewById(R.id.listCard);
        emptyCard = view.findViewById(R.id.emptyCard);
        adContainerView = view.findViewById(R.id.ad_view_container);
        ivStatusIcon = view.findViewById(R.id.ivStatusIcon);
        tvLastActivated = view.findViewById(R.id.tvLastActivated);
        btnRestore = view.findViewById(R.id.btnRestore);
        // The restore button reapplies the last saved snapshot. Its visibility is synced here, in
        // onResume and after each run, because the snapshot lives in preferences rather than in
        // the view.
        btnRestore.setOnClickListener(v -> onRestoreClicked());

        // 초기 Restore 버튼 상태 (스냅샷 있는 상태로 복귀한 경우 표시)
        updateRestoreButtonVisibility();

        // ─── 메뉴 설정 ───
        setupMenu();

        // ─── RecyclerView 설정 ───
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The adapter needs a context for its rows, so it is built after the view exists and
        // before it is attached to the RecyclerView.
        adapter = new OneTapProfileAdapter(requireContext());

        // 아이템 액션 콜백 설정
        adapter.setOnProfileActionListener(new OneTapProfileAdapter.OnProfileActionListener() {
            // Each row callback only logs the profile and forwards it to the matching private
            // handler through the static invoke helpers.
            @Override
            public void onEdit(OneTapProfileWithActions profileWithActions) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onEdit: profileId=" + profileWithActions.profile.id + ", name=" + profileWithActions.profile.name);
                invokeShowEditDialog(OneTapModeFragment.this, profileWithActions);
            }

            @Override
            public void onAutomate(OneTapProfileWithActions profileWithActions) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onAutomate: profileId=" + profileWithActions.profile.id + ", name=" + profileWithActions.profile.name);
                invokeShowAutomateDialog(OneTapModeFragment.this, profileWithActions);
            }

            @Override
            public void onExecute(OneTapProfileWithActions profileWithActions) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onExecute: profileId=" + profileWithActions.profile.id + ", name=" + profileWithActions.profile.name);
                invokeExecuteProfile(OneTapModeFragment.this, profileWithActions);
            }

            @Override
            public void onDelete(OneTapProfileWithActions profileWithActions) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onDelete: profileId=" + profileWithActions.profile.id + ", name=" + profileWithActions.profile.name);
                invokeConfirmDelete(OneTapModeFragment.this, profileWithActions);
            }
        });

        // The adapter is attached before the LiveData observers are registered, so the first
        // delivered list always has a target.
        rv.setAdapter(adapter);

        // ─── LiveData 관찰 ───
        viewModel.getAllProfiles().observe(getViewLifecycleOwner(), this::onProfilesChanged);
        // Both observers are bound to the view lifecycle owner. They stop when the view is
        // destroyed and are not stacked up again when the view is recreated.
        viewModel.getTriggerCounts().observe(getViewLifecycleOwner(), this::onTriggerCountsChanged);

        // ─── 프리셋 초기화 ───
        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 초기화 요청");
        // This is requested on every view creation. Whether any preset profiles are actually
        // inserted is decided inside the ViewModel.
        viewModel.initPresetProfilesIfNeeded();

        // ─── lastExecutedProfileId 초기화 ───
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The value is -1 when nothing has been run yet, and updateLastActivatedStatus treats any
        // value of 0 or less as "none". LiveData only delivers once the view lifecycle reaches
        // STARTED, so this id is already loaded when the first onProfilesChanged runs.
        lastExecutedProfileId = prefs.getLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", -1L);

        // ─── AdMob 초기화 ───
        initAdMob();

        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() 완료");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        // The cast sits in the try block. If the host activity is not MainActivity, the
        // ClassCastException is logged and the title and drawer are left unchanged.
        try {
            MainActivity activity = (MainActivity) requireActivity();
            activity.setActionBarTitle(getString(R.string.text_main_menu_20));
            activity.setDrawerMenuChecked(R.id.left_main_menu_20);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "액션바 타이틀 설정 오류: " + e);
        }

        // 저장된 마지막 실행 ID가 바뀌었으면 최신 상태 반영
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        long savedId = prefs.getLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", -1L);
        // The on-screen state is refreshed only when the stored id differs from the cached one. If
        // the profile list has not been delivered yet, getValue returns null and the status card
        // is filled in later by onProfilesChanged.
        if (savedId != lastExecutedProfileId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume: lastExecutedProfileId 변경 감지 " + lastExecutedProfileId + " → " + savedId);
            lastExecutedProfileId = savedId;
            adapter.setLastExecutedProfileId(lastExecutedProfileId);
            List<OneTapProfileWithActions> profiles = viewModel.getAllProfiles().getValue();
            if (profiles != null) {
                updateLastActivatedStatus(profiles);
            }
        }

        // 스냅샷 복구 버튼 표시 상태 동기화
        updateRestoreButtonVisibility();

        // Firebase 스크린뷰 로그
        try {
            // Analytics errors are caught, so a failure here never stops the banner from resuming
            // below.
            FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView(
                    "QS_OneTapModeFragment", "QS_OneTapModeFragment");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Firebase logScreenView error: " + e);
        }

        // The banner is paused and resumed with the fragment so it follows the screen's
        // visibility.
        if (bannerAdManager != null) bannerAdManager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Paired with the resume call in onResume.
        if (bannerAdManager != null) bannerAdManager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // The banner is destroyed with the fragment, not with its view. initAdMob also destroys
        // any earlier manager whenever the view is recreated.
        if (bannerAdManager != null) bannerAdManager.destroy();
    }

    // ════════════════════════════════════════════════════════════════════════
    // LiveData 관찰 콜백
    // ════════════════════════════════════════════════════════════════════════

    private void onProfilesChanged(List<OneTapProfileWithActions> profiles) {
        // A null list is logged as 0 profiles and, below, treated the same as an empty one.
        Logger.d(LOG_TAG1, LOG_TAG2, "onProfilesChanged: " + (profiles != null ? profiles.size() : 0) + "개 프로필 수신");

        adapter.setItems(profiles);

        // Exactly one of the two cards is shown: the list card when at least one profile exists,
        // otherwise the empty-state card. The status card and the highlighted row are then
        // re-derived from the new list.
        boolean isEmpty = profiles == null || profiles.isEmpty();
        listCard.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyCard.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // 마지막 활성화 상태 업데이트
        updateLastActivatedStatus(profiles);

        // 선택 상태 동기화
        adapter.setLastExecutedProfileId(lastExecutedProfileId);
    }

    private void onTriggerCountsChanged(List<ProfileTriggerCount> items) {
        // Builds a profileId to count map for the adapter. Profiles with no entry have no
        // triggers. If an id appears twice, the later entry wins: [(3,2),(3,5)] gives {3=5}. A
        // null list yields an empty map.
        Map<Long, Integer> countMap = new HashMap<>();
        if (items != null) {
            for (ProfileTriggerCount item : items) {
                countMap.put(item.profileId, item.count);
            }
        }
        adapter.setTriggerCounts(countMap);
        Logger.d(LOG_TAG1, LOG_TAG2, "onTriggerCountsChanged: " + countMap.size() + "개 프로필에 트리거 존재");
    }

    // ════════════════════════════════════════════════════════════════════════
    // 메뉴 설정
    // ════════════════════════════════════════════════════════════════════════

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing the menu first removes any items already present, so the toolbar shows
                // only these two entries.
                menu.clear();
                // Order 0 for restore and 1 for add keeps the restore icon before the add icon,
                // and both always show as action icons.
                MenuItem restoreItem = menu.add(Menu.NONE, MENU_RESTORE_PRESETS, 0, getString(R.string.text_onetap_restore_presets));
                restoreItem.setIcon(R.drawable.ic_autorenew_24px);
                restoreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                MenuItem addItem = menu.add(Menu.NONE, MENU_ADD_PROFILE, 1, getString(R.string.text_onetap_add_profile));
                addItem.setIcon(R.drawable.ic_add_2_24px);
                addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == MENU_ADD_PROFILE) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "메뉴 → 프로필 추가 다이얼로그");
                    invokeShowAddProfileDialog(OneTapModeFragment.this);
                    return true;
                } else if (id == MENU_RESTORE_PRESETS) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "메뉴 → 시스템 프로필 복원");
                    // The ViewModel reports how many system presets it re-added through a
                    // callback. The result is posted to the main looper so the Toast runs on the
                    // UI thread, and it is skipped if the fragment has been detached by then.
                    getViewModel(OneTapModeFragment.this).restoreSystemPresets(addedCount -> {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded() || getContext() == null) return;
                            try {
                                // A positive count shows it in the message, for example 2 gives
                                // the "restored 2" text. A count of 0 means every system preset
                                // already existed.
                                if (addedCount > 0) {
                                    Toast.makeText(getContext(), getString(R.string.text_onetap_restore_done, addedCount), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.text_onetap_restore_all_exist, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "복원 결과 Toast 오류: " + e);
                            }
                        });
                    });
                    return true;
                }
                // Returning false for any other id lets other menu providers or the activity
                // handle it.
                return false;
            }
        };
        // Tying the provider to the view lifecycle owner with RESUMED means the items appear only
        // while this screen is resumed and are removed when its view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 다이얼로그
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 프로필 추가 다이얼로그 - 프리셋 템플릿 선택
     * (이미 추가된 시스템 프리셋은 목록에서 제외)
     */
    private void showAddProfileDialog() {
        // Position i in this array must match ALL_CODES[i] and the index passed to
        // createPresetTemplate. ALL_CODES must have at least as many entries as this array, or the
        // loop below throws.
        final String[] PRESET_KEYS = {
                "text_preset_normal_mode",
                "text_preset_meeting_mode",
                "text_preset_sleep_mode",
                "text_preset_power_save_mode",
                "text_preset_driving_mode"
        };
        // 전체 프리셋 코드 (순서 고정)
        final String[] ALL_CODES = Common.ALL_SYSTEM_CODES;

        // 이미 존재하는 시스템 프리셋 codeName 목록 조회
        List<String> existingCodes = getViewModel(this).getExistingSystemCodes();
        // A null result is treated as "no presets exist yet", so every preset is offered.
        if (existingCodes == null) existingCodes = new ArrayList<>();

        // 미추가된 프리셋만 필터링
        List<String> filteredLabels = new ArrayList<>();
        List<Integer> filteredOriginalIndexes = new ArrayList<>();
        // Only presets whose system code is not yet present are listed, and each one's original
        // index is remembered. Example: if codes 1 and 3 exist, labels for presets 0, 2 and 4 are
        // shown, and the index list becomes [0, 2, 4].
        for (int i = 0; i < PRESET_KEYS.length; i++) {
            if (!existingCodes.contains(ALL_CODES[i])) {
                filteredLabels.add(getLocalizedProfileName(PRESET_KEYS[i]));
                filteredOriginalIndexes.add(i);
            }
        }
        // '직접 설정' 옵션은 항상 추가
        filteredLabels.add(getString(R.string.text_onetap_custom_profile));

        // The custom-profile entry is always the last option, after the filtered presets.
        final String[] options = filteredLabels.toArray(new String[0]);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_onetap_add_profile)
                .setItems(options, (dialog, which) -> {
                    // Positions below the filtered count are presets and map back through the
                    // saved indexes. Continuing the example, tapping position 1 creates preset 2,
                    // and tapping position 3 is the custom entry, which opens an empty editor.
                    if (which < filteredOriginalIndexes.size()) {
                        int originalIndex = filteredOriginalIndexes.get(which);
                        Logger.d(LOG_TAG1, LOG_TAG2,
                                "템플릿 선택: index=" + originalIndex + ", key=" + PRESET_KEYS[originalIndex]);
                        getViewModel(this).createPresetTemplate(originalIndex);
                        // The Toast is shown as soon as creation is requested, without waiting for
                        // the insert to finish. The new row appears when the profile LiveData
                        // updates.
                        Toast.makeText(requireContext(), R.string.text_onetap_profile_added, Toast.LENGTH_SHORT).show();
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "사용자 정의 프로필 선택");
                        showEditDialog(null); // ← null = 신규 기본값
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 자동화 트리거 다이얼로그 표시
     */
    private void showAutomateDialog(OneTapProfileWithActions profileWithActions) {
        // The trigger dialog is keyed by the profile's id and shows its name.
        AutoProfileTriggerDialogFragment dialog =
                AutoProfileTriggerDialogFragment.newInstance(
                        profileWithActions.profile.id,
                        profileWithActions.profile.name);
        // The change callback only logs. The trigger badges refresh through the observed
        // trigger-count LiveData.
        dialog.setOnChangedCallback(() ->
                Logger.d(LOG_TAG1, LOG_TAG2, "자동화 트리거 변경됨"));
        // Showing the dialog through the child fragment manager ties it to this fragment's
        // lifecycle.
        dialog.show(getChildFragmentManager(), "autoProfileTrigger");
    }

    /**
     * 편집 다이얼로그 표시
     */
    private void showEditDialog(OneTapProfileWithActions profileWithActions) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showEditDialog: " + (profileWithActions != null ? "편집 (id=" + profileWithActions.profile.id + ")" : "신규"));

        // Passing null opens the editor with defaults for a new profile.
        OneTapProfileEditDialogFragment dialog =
                OneTapProfileEditDialogFragment.newInstance(profileWithActions); // null이면 기본값

        dialog.setOnSaveListener((profile, actions) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "onSave 콜백: name=" + profile.name + ", actions=" + actions.size() + "개");
            // The listener captures the profile it was opened with. Null means insert. Otherwise
            // the original id is copied onto the returned profile so that the update targets the
            // existing row rather than a new one.
            if (profileWithActions == null) {
                getViewModel(this).insertProfile(profile, actions);   // 신규
            } else {
                profile.id = profileWithActions.profile.id;           // 편집
                getViewModel(this).updateProfile(profile, actions);
            }
        });

        dialog.show(getChildFragmentManager(), "editProfile");
    }

    /**
     * 프로필 삭제 확인
     */
    private void confirmDelete(OneTapProfileWithActions profileWithActions) {
        // A missing wrapper or entity does nothing, so no dialog is shown.
        if (profileWithActions == null || profileWithActions.profile == null) return;

        // A stored name may be a string resource key, so it is resolved to its localized text for
        // the message.
        String displayName = getLocalizedProfileName(profileWithActions.profile.name);
        Logger.d(LOG_TAG1, LOG_TAG2, "confirmDelete: " + displayName + " (id=" + profileWithActions.profile.id + ")");

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_onetap_delete_profile)
                .setMessage(getString(R.string.text_onetap_delete_confirm, displayName))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "삭제 확인: " + displayName);
                    // Only the profile entity is passed to the ViewModel. Removing its actions is
                    // left to the ViewModel.
                    getViewModel(this).deleteProfile(profileWithActions.profile);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 네이티브 방식 프로필 실행
     */
    private void executeProfile(OneTapProfileWithActions profileWithActions) {
        // A null wrapper or entity is logged and ignored.
        if (profileWithActions == null || profileWithActions.profile == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "executeProfile: profile이 null");
            return;
        }

        String displayName = getLocalizedProfileName(profileWithActions.profile.name);
        Logger.d(LOG_TAG1, LOG_TAG2, "executeProfile 시작: id=" + profileWithActions.profile.id + ", displayName=" + displayName);

        // 1. 필요한 권한 확인
        List<Integer> missingPermissions = OneTapProfileExecutor.getMissingPermissions(requireContext(), profileWithActions);

        // If any permission is missing, only the settings dialog is shown and this call returns
        // without running the profile. The user has to tap the profile again after granting
        // access.
        if (!missingPermissions.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "executeProfile: 부족한 권한 " + missingPermissions.size() + "개 → 권한 요청 다이얼로그 표시");
            showPermissionDialog(missingPermissions, profileWithActions);
            return;
        }

        // 2. 권한이 있으면 즉시 실행 (doExecuteProfile로 위임)
        doExecuteProfile(profileWithActions, displayName);
    }

    // ════════════════════════════════════════════════════════════════════════
    // UI 상태 업데이트
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 프로필 실행 완료 콜백
     */
    private void onProfileExecuted(OneTapProfileWithActions profileWithActions) {
        // Runs on the main thread from the posted execution callbacks. It updates the cached id
        // that onResume compares against the stored one.
        lastExecutedProfileId = profileWithActions.profile.id;
        String displayName = getLocalizedProfileName(profileWithActions.profile.name);
        tvLastActivated.setText(getString(R.string.text_onetap_last_activated, displayName));

        // 아이콘 업데이트
        try {
            // getIdentifier returns 0 for an unknown drawable name, in which case the current icon
            // is kept. Exceptions are caught for the same outcome.
            int iconResId = requireContext().getResources().getIdentifier(
                    profileWithActions.profile.iconResName, "drawable", requireContext().getPackageName());
            if (iconResId != 0) {
                ivStatusIcon.setImageResource(iconResId);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onProfileExecuted: 아이콘 로드 실패 → 기본 아이콘 유지 (" + profileWithActions.profile.iconResName + ")");
        }

        // 선택 상태 동기화
        adapter.setLastExecutedProfileId(lastExecutedProfileId);

        // 복구 버튼 표시 (스냅샷 존재 여부 확인)
        updateRestoreButtonVisibility();
    }

    /**
     * 마지막 활성화 프로파일 상태 업데이트
     */
    private void updateLastActivatedStatus(List<OneTapProfileWithActions> profiles) {
        // The status card is reset when no run is recorded (the default of -1, or any value of 0
        // or less) or when no list is available.
        if (lastExecutedProfileId <= 0 || profiles == null) {
            tvLastActivated.setText(R.string.text_onetap_no_last_activated);
            ivStatusIcon.setImageResource(R.drawable.ic_onetap_mode_48px);
            return;
        }

        // 마지막 실행된 프로필 찾기
        for (OneTapProfileWithActions profileWithActions : profiles) {
            // A linear search over the list; the first profile whose id matches is shown.
            if (profileWithActions.profile.id == lastExecutedProfileId) {
                String displayName = getLocalizedProfileName(profileWithActions.profile.name);
                tvLastActivated.setText(getString(R.string.text_onetap_last_activated, displayName));

                // 아이콘 업데이트
                try {
                    int iconResId = requireContext().getResources().getIdentifier(
                            profileWithActions.profile.iconResName,
                            "drawable",
                            requireContext().getPackageName());
                    if (iconResId != 0) {
                        ivStatusIcon.setImageResource(iconResId);
                    }
                } catch (Exception e) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "updateLastActivatedStatus: 아이콘 로드 실패 → 기본 아이콘 유지 (" + profileWithActions.profile.iconResName + ")");
                }
                return;
            }
        }

        // 찾을 수 없으면 기본 상태
        tvLastActivated.setText(R.string.text_onetap_no_last_activated);
        // Reached when the last run id matches no current profile, for example after that profile
        // was deleted.
        ivStatusIcon.setImageResource(R.drawable.ic_onetap_mode_48px);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 스냅샷 복구 기능
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 복구 버튼 클릭 처리
     */
    private void onRestoreClicked() {
        // The snapshot JSON and its profile name are the two keys written by doExecuteProfile
        // before a run.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String snapshotJson = prefs.getString(
                "PREF_ONETAP_LAST_SNAPSHOT", null);
        String profileName = prefs.getString(
                "PREF_ONETAP_LAST_SNAPSHOT_NAME", "");

        // A null or empty snapshot shows a "nothing to restore" Toast instead of the confirmation
        // dialog.
        if (snapshotJson == null || snapshotJson.isEmpty()) {
            Toast.makeText(requireContext(), R.string.text_onetap_restore_no_snapshot, Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onRestoreClicked: profileName=" + profileName);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_onetap_restore_confirm_title)
                .setMessage(getString(R.string.text_onetap_restore_confirm_message, profileName))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "되돌리기 확인 → restoreFromSnapshot 호출");
                    // The JSON read at click time is passed in, so the values restored are those
                    // shown in the confirmation message.
                    OneTapProfileExecutor.restoreFromSnapshot(
                            requireContext(), snapshotJson, new OneTapProfileExecutor.ExecutionCallback() {
                                @Override
                                public void onSuccess(String message) {
                                    // Each callback posts to the main looper before touching the
                                    // UI, so the UI work runs on the main thread whatever thread
                                    // the callback arrives on. It is skipped if the fragment is no
                                    // longer added.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (!isAdded() || getContext() == null) return;
                                        try {
                                            Toast.makeText(getContext(),
                                                    R.string.text_onetap_restore_success, Toast.LENGTH_SHORT).show();
                                            // After a successful restore the snapshot is removed
                                            // and the button hidden, so the same state cannot be
                                            // applied twice.
                                            invokeClearSnapshot(OneTapModeFragment.this);
                                        } catch (Exception e) {
                                            Logger.e(LOG_TAG1, LOG_TAG2, "되돌리기 성공 Toast 오류: " + e);
                                        }
                                    });
                                }

                                @Override
                                public void onPartialSuccess(String message, List<String> failedReasons) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (!isAdded() || getContext() == null) return;
                                        try {
                                            // The reasons are joined into one line, for example
                                            // two reasons "A" and "B" become "A, B".
                                            String failedItems = String.join(", ", failedReasons);
                                            String msg = getString(
                                                    R.string.text_onetap_restore_partial, failedItems);
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                            // A partial restore also clears the snapshot.
                                            invokeClearSnapshot(OneTapModeFragment.this);
                                        } catch (Exception e) {
                                            Logger.e(LOG_TAG1, LOG_TAG2, "되돌리기 부분성공 Toast 오류: " + e);
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {
                                    // On error the snapshot is left in preferences, so the restore
                                    // button stays visible for another attempt.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (!isAdded() || getContext() == null) return;
                                        try {
                                            String msg = getString(
                                                    R.string.text_onetap_restore_failed, errorMessage);
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            Logger.e(LOG_TAG1, LOG_TAG2, "되돌리기 실패 Toast 오류: " + e);
                                        }
                                    });
                                }
                            });
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 스냅샷 삭제 + 버튼 숨김 (되돌리기 완료 후 호출)
     */
    private void clearSnapshot() {
        // Both snapshot keys are removed together. apply writes them asynchronously, but the
        // in-memory preferences reflect the removal at once, so later visibility checks see no
        // snapshot.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .remove("PREF_ONETAP_LAST_SNAPSHOT")
                .remove("PREF_ONETAP_LAST_SNAPSHOT_NAME")
                .apply();
        // Hidden directly here rather than through updateRestoreButtonVisibility.
        btnRestore.setVisibility(View.GONE);
        Logger.d(LOG_TAG1, LOG_TAG2, "clearSnapshot: 스냅샷 삭제 + 버튼 숨김");
    }

    /**
     * 복구 버튼 표시 여부 업데이트
     */
    private void updateRestoreButtonVisibility() {
        // Guards calls made before onViewCreated has assigned the button.
        if (btnRestore == null) return;
        String snapshot = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("PREF_ONETAP_LAST_SNAPSHOT", null);
        // The button is visible only when a non-empty snapshot string is stored.
        btnRestore.setVisibility(
                (snapshot != null && !snapshot.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    /**
     * 권한 설정 요청 다이얼로그
     */
    private void showPermissionDialog(List<Integer> missingPermissions, OneTapProfileWithActions profileWithActions) {
        List<String> permissionMessages = new ArrayList<>();
        boolean needsDnd = false;
        boolean needsWriteSettings = false;

        // Type 1 adds the DND line and type 2 the write-settings line. Any other value adds no
        // text and opens no settings screen.
        for (int permissionType : missingPermissions) {
            if (permissionType == 1) {  // DND
                permissionMessages.add("• " + getString(R.string.text_onetap_permission_dnd));
                needsDnd = true;
            } else if (permissionType == 2) {  // WRITE_SETTINGS
                permissionMessages.add("• " + getString(R.string.text_onetap_permission_write_settings));
                needsWriteSettings = true;
            }
        }

        // The bullet lines are joined with newlines into the message, for example both types give
        // two bullet lines.
        String message = getString(R.string.text_onetap_permission_required_message,
                String.join("\n", permissionMessages));

        // These effectively final copies let the click lambda read the flags.
        boolean finalNeedsDnd = needsDnd;
        boolean finalNeedsWriteSettings = needsWriteSettings;
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_onetap_permission_required_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_onetap_open_settings, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "권한 설정 열기: DND=" + finalNeedsDnd + ", WRITE_SETTINGS=" + finalNeedsWriteSettings);
                    try {
                        // When both permissions are missing, both screens are started in turn, so
                        // the write-settings screen opens on top of the DND screen.
                        if (finalNeedsDnd) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                        if (finalNeedsWriteSettings) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI opens the write-settings page for this app
                            // specifically.
                            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If either settings screen cannot be opened, the error is logged and a
                        // Toast is shown. The write-settings intent is skipped if the DND intent
                        // already threw.
                        Logger.e(LOG_TAG1, LOG_TAG2, "설정 화면 열기 실패: " + e.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                        Toast.makeText(requireContext(), getString(R.string.text_onetap_error_dnd_permission), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 즉시 실행 로직 (권한 확보 후 호출)
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 권한이 확보된 상태에서 네이티브 방식으로 프로필 실행
     */
    private void doExecuteProfile(OneTapProfileWithActions profileWithActions, String displayName) {
        // 실행 전 스냅샷 캡처 후 저장
        String snapshotJson = OneTapProfileExecutor.captureCurrentState(requireContext());
        // The device state is captured before the profile changes it, replacing any earlier
        // snapshot. Restore therefore returns to the state just before the latest run.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .putString("PREF_ONETAP_LAST_SNAPSHOT", snapshotJson)
                .putString("PREF_ONETAP_LAST_SNAPSHOT_NAME", displayName)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "doExecuteProfile: 스냅샷 저장 완료 → " + displayName);
        // The preferences instance is taken now so that the callbacks can record the run without
        // needing a context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // The outcome is reported through one of three callbacks: full success, partial success
        // with reasons, or error.
        OneTapProfileExecutor.executeProfile(
                requireContext(), profileWithActions, new OneTapProfileExecutor.ExecutionCallback() {
                    @Override
                    public void onSuccess(String message) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "executeProfile 콜백: onSuccess → " + displayName);
                        // The run is recorded before the UI post and without the isAdded check, so
                        // statistics and the last run id are saved even if the fragment has gone.
                        recordProfileActivation(prefs, profileWithActions);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded() || getContext() == null) return;
                            try {
                                String toastMsg = getString(R.string.text_onetap_profile_activated, displayName);
                                Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                                // Updates the status card, the highlighted row and the restore
                                // button only while the fragment is still attached.
                                invokeOnProfileExecuted(OneTapModeFragment.this, profileWithActions);
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Toast 오류: " + e);
                            }
                        });
                    }

                    @Override
                    public void onPartialSuccess(String message, java.util.List<String> failedReasons) {
                        Logger.d(LOG_TAG1, LOG_TAG2,
                                "executeProfile 콜백: onPartialSuccess → " + displayName + ", warnings=" + failedReasons);
                        // A partial success still counts as an activation and is recorded the same
                        // way as a full success.
                        recordProfileActivation(prefs, profileWithActions);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded() || getContext() == null) return;
                            try {
                                // The failed reasons are appended in parentheses on a new line,
                                // and the Toast is shown for longer than on full success.
                                String toastMsg = getString(R.string.text_onetap_profile_activated, displayName) + "\n(" + String.join(", ", failedReasons) + ")";
                                Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG).show();
                                invokeOnProfileExecuted(OneTapModeFragment.this, profileWithActions);
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Toast 오류: " + e);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Errors record no activation and leave the status card unchanged. The
                        // snapshot saved above stays stored, so the restore button can still
                        // appear the next time its visibility is synced.
                        Logger.e(LOG_TAG1, LOG_TAG2, "executeProfile 콜백: onError → " + displayName + ", error=" + errorMessage);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded() || getContext() == null) return;
                            try {
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Toast 오류: " + e);
                            }
                        });
                    }
                });
    }

    /**
     * Runs on whatever thread the execution callback uses. It asks the ViewModel to update run
     * statistics and stores the id that becomes the last activated profile.
     */
    private void recordProfileActivation(SharedPreferences prefs, OneTapProfileWithActions profileWithActions) {
        // 프로필 실행 통계 업데이트
        getViewModel(this).onProfileActivated(profileWithActions.profile.id);
        Logger.d(LOG_TAG1, LOG_TAG2, "onProfileActivated 통계 업데이트 요청: id=" + profileWithActions.profile.id);

        // SharedPreferences에 마지막 실행 ID 저장
        // onResume compares against this stored id, and onViewCreated reloads it, to refresh the
        // last-activated card and the highlighted row.
        prefs.edit()
                .putLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", profileWithActions.profile.id)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "PREFERENCE_LAST_ONETAP_PROFILE_ID 저장: " + profileWithActions.profile.id);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 유틸리티
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 시스템 프리셋 프로필명 로컬라이징
     */
    private String getLocalizedProfileName(String profileName) {
        // A null name returns an empty string.
        if (profileName == null) return "";
        try {
            // Looks up a string resource whose name equals the profile name. A preset key such as
            // text_preset_sleep_mode resolves to its localized text, while a name the user typed
            // gets 0 and is returned unchanged.
            int resId = requireContext().getResources().getIdentifier(
                    profileName, "string", requireContext().getPackageName());
            if (resId != 0) {
                return getString(resId);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getLocalizedProfileName 리소스 조회 실패: " + profileName);
        }
        return profileName;
    }

    // ════════════════════════════════════════════════════════════════════════
    // AdMob
    // ════════════════════════════════════════════════════════════════════════

    private void initAdMob() {
        // Ads are skipped when the layout has no ad container.
        if (adContainerView == null) { Logger.d(LOG_TAG1, LOG_TAG2, "initAdMob: 스킵 (USE_ADMOB=" + true + ", adContainer=" + (adContainerView != null) + ")"); return; }
        try {
            googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireContext());
            // initAdMob runs on every view creation, so any earlier banner manager is destroyed
            // before a new one is bound to the new container.
            if (bannerAdManager != null) bannerAdManager.destroy();
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "YOUR_ADMOB_BANNER_AD_UNIT_ID");
            // The banner is requested through the manager, which decides whether it may be shown.
            // Any exception is logged and leaves the screen without a banner.
            bannerAdManager.showBannerIfAllowed();
            Logger.d(LOG_TAG1, LOG_TAG2, "initAdMob: 배너 광고 요청 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "AdMob 초기화 오류: " + e);
        }
    }
}
