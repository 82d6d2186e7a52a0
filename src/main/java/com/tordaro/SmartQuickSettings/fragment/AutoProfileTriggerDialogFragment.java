/*
 * Shows a dialog that lists one profile's saved automatic triggers and lets the user add a time,
 * battery-level or charging-state trigger. The profile id and name go in through newInstance as
 * arguments and are read in onCreate, where the DAO is also obtained; onCreateDialog then inflates
 * the layout, binds the form and starts loading existing rows. Every database write (insert,
 * enable toggle, delete) runs on a new background thread, tells AutoProfileManager about the
 * change, then hops back to the UI thread to refresh views and fire the optional change callback.
 * The callback always runs on the UI thread because each caller invokes it inside runOnUiThread.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.AutoProfileManager;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerDao;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoProfileTriggerDialogFragment extends DialogFragment {

    private static final String LOG_TAG1 = "AutoProfileTriggerDialogFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_PROFILE_ID = "profileId";
    private static final String ARG_PROFILE_NAME = "profileName";

    /**
     * Stays 0 if the fragment was created without arguments, because onCreate only reads the
     * bundle when it exists.
     */
    private long profileId;
    private String profileName;
    private OneTapTriggerDao triggerDao;

    // --- 기존 트리거 목록 ---
    private LinearLayout layoutExistingTriggers;
    private TextView tvNoTriggers;
    /**
     * Replaced as a whole by each background load rather than appended to, so a reload never keeps
     * stale entries.
     */
    private List<OneTapTriggerEntity> existingTriggers = new ArrayList<>();

    // --- 새 트리거 입력 폼 ---
    private MaterialButtonToggleGroup toggleTriggerType;
    private LinearLayout layoutTimeSchedule, layoutBatteryLevel, layoutChargingState;

    // 시간 스케줄
    private TimePicker timePicker;

    // 요일 칩
    private static final int[] DAY_CHIP_IDS = {
            R.id.chipMon, R.id.chipTue, R.id.chipWed, R.id.chipThu,
            R.id.chipFri, R.id.chipSat, R.id.chipSun
    };
    /**
     * Indexed in the same Monday-first order as DAY_CHIP_IDS, so index i maps to chip i and to ISO
     * weekday number i + 1.
     */
    private final TextView[] dayChips = new TextView[7];
    private final boolean[] daySelected = new boolean[7]; // index 0=Mon ... 6=Sun

    // 배터리 수준
    private SeekBar seekBarBattery;
    private TextView tvBatteryThreshold;
    private MaterialButtonToggleGroup toggleBatteryDirection;
    private MaterialButtonToggleGroup toggleChargingState;

    /** 테마 적용 인플레이터 (switch thumb/track 색상 포함) */
    private LayoutInflater themedInflater;

    /** 트리거 변경 시 호출되는 콜백 */
    private Runnable onChangedCallback;

    /**
     * Passes values through the arguments bundle so they survive fragment recreation, instead of
     * through constructor parameters.
     */
    public static AutoProfileTriggerDialogFragment newInstance(long profileId, String profileName) {
        AutoProfileTriggerDialogFragment f = new AutoProfileTriggerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PROFILE_ID, profileId);
        args.putString(ARG_PROFILE_NAME, profileName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to 0 for the id and an empty string for the name.
            profileId = getArguments().getLong(ARG_PROFILE_ID);
            profileName = getArguments().getString(ARG_PROFILE_NAME, "");
        }
        // Obtained here, before onCreateDialog runs, because both the initial load and every click
        // handler use triggerDao.
        triggerDao = AppDatabase.getInstance(requireContext()).oneTapTriggerDao();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Rows and the form are inflated through this Material bridge theme so that the
        // MaterialButtonToggleGroup and switch widgets get their styled attributes even if the
        // host activity theme lacks them.
        Context themedContext = new ContextThemeWrapper(requireContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_DayNight_Bridge);
        themedInflater = LayoutInflater.from(themedContext);
        View view = themedInflater.inflate(R.layout.dialog_auto_profile_trigger, null);

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateDialog: profileId=" + profileId + ", profileName=" + profileName);

        // 프로필 이름 배지
        TextView badge = view.findViewById(R.id.tvProfileNameBadge);
        // If profileName matches the name of a string resource, that localized text is shown;
        // otherwise, or when getIdentifier returns 0 or throws, the raw name is kept.
        String displayName = profileName;
        try {
            int resId = requireContext().getResources().getIdentifier(
                    profileName, "string", requireContext().getPackageName());
            if (resId != 0) {
                displayName = getString(resId);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreateDialog: 프로필 이름 로컬라이즈 실패 → 원본 사용 (" + profileName + ")");
        }
        badge.setText(displayName);

        // 뷰 초기화
        initViews(view);

        // 기존 트리거 로드
        loadExistingTriggers();

        // 트리거 타입 토글 (시간 스케줄 기본 선택)
        setupTriggerTypeToggle();

        // 요일 칩 설정
        setupDayChips(view);

        // 배터리 시크바 설정
        setupBatterySeekBar();

        // 취소/추가 버튼
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        // Adding does not close the dialog; the list reloads in place so the user can add more
        // triggers.
        view.findViewById(R.id.btnAddTrigger).setOnClickListener(v -> saveTrigger());

        // A plain Dialog is used and its window background is made transparent, so only the
        // inflated layout's own drawing is visible.
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done here rather than in onCreateDialog because the window layout is applied
        // once the dialog is shown.
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenH = dm.heightPixels;
            // 400dp 기준, 좁은 화면에서는 화면 폭 92%로 축소
            int maxWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 400, dm);
            int screenWidth = dm.widthPixels;
            // The width is the smaller of 400dp and 92% of the screen width, and the height is
            // fixed at 78% of the screen height. For example, on a 1080x2340 px screen at density
            // 2.625, 400dp is 1050 px and 92% of 1080 is 993, so the width is 993 and the height
            // is 1825.
            int dialogWidth = Math.min(maxWidth, (int) (screenWidth * 0.92));
            int dialogHeight = (int) (screenH * 0.78);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    // =========================================================
    // 초기화
    // =========================================================

    private void initViews(View view) {
        // 기존 트리거
        layoutExistingTriggers = view.findViewById(R.id.layoutExistingTriggers);
        tvNoTriggers = view.findViewById(R.id.tvNoTriggers);

        // 트리거 추가 폼
        toggleTriggerType = view.findViewById(R.id.toggleTriggerType);
        layoutTimeSchedule = view.findViewById(R.id.layoutTimeSchedule);
        layoutBatteryLevel = view.findViewById(R.id.layoutBatteryLevel);
        layoutChargingState = view.findViewById(R.id.layoutChargingState);

        timePicker = view.findViewById(R.id.timePicker);
        // 24-hour mode keeps getHour() in the 0–23 range that saveTrigger stores without further
        // conversion.
        timePicker.setIs24HourView(true);
        fixTimePickerTextColor(timePicker);

        seekBarBattery = view.findViewById(R.id.seekBarBattery);
        tvBatteryThreshold = view.findViewById(R.id.tvBatteryThreshold);
        toggleBatteryDirection = view.findViewById(R.id.toggleBatteryDirection);
        toggleChargingState = view.findViewById(R.id.toggleChargingState);

        // 초기값
        toggleBatteryDirection.check(R.id.btnBatteryBelow);
        toggleChargingState.check(R.id.btnChargingConnected);
    }

    // =========================================================
    // 기존 트리거 로드 및 표시
    // =========================================================

    private void loadExistingTriggers() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadExistingTriggers: profileId=" + profileId);
        // The DAO call is synchronous, so it runs off the main thread; results are applied on the
        // UI thread, and only while the fragment is still attached.
        new Thread(() -> {
            existingTriggers = triggerDao.getTriggersForProfileSync(profileId);
            Logger.d(LOG_TAG1, LOG_TAG2, "loadExistingTriggers: " + existingTriggers.size() + "개 트리거 로드됨");
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (!isAdded() || getContext() == null) return; // UI 콜백 방어
                    // Clearing first lets this method be called again after a save or delete
                    // without duplicating rows.
                    layoutExistingTriggers.removeAllViews();
                    if (existingTriggers.isEmpty()) {
                        tvNoTriggers.setVisibility(View.VISIBLE);
                        Logger.d(LOG_TAG1, LOG_TAG2, "loadExistingTriggers: 트리거 없음 → 빈 상태 표시");
                    } else {
                        tvNoTriggers.setVisibility(View.GONE);
                        for (OneTapTriggerEntity trigger : existingTriggers) {
                            addTriggerRow(trigger);
                        }
                        Logger.d(LOG_TAG1, LOG_TAG2, "loadExistingTriggers: " + existingTriggers.size() + "개 트리거 행 추가");
                    }
                });
            }
        }).start();
    }

    private void addTriggerRow(OneTapTriggerEntity trigger) {
        Logger.d(LOG_TAG1, LOG_TAG2, "addTriggerRow: triggerId=" + trigger.id
                + ", type=" + trigger.triggerType + ", enabled=" + trigger.isEnabled);
        // Uses themedInflater, so this must only run after onCreateDialog has set it; rows are
        // created unattached and added at the end of this method.
        View row = themedInflater.inflate(R.layout.item_auto_profile_trigger, layoutExistingTriggers, false);

        ImageView ivIcon = row.findViewById(R.id.ivTriggerIcon);
        TextView tvTypeLabel = row.findViewById(R.id.tvTriggerTypeLabel);
        TextView tvSummary = row.findViewById(R.id.tvTriggerSummary);
        SwitchCompat switchTrigger = row.findViewById(R.id.switchTrigger);
        ImageButton btnDelete = row.findViewById(R.id.btnDeleteTrigger);

        tvTypeLabel.setText(getTriggerTypeLabel(trigger.triggerType));
        tvSummary.setText(buildTriggerSummary(trigger));

        // 타입별 아이콘
        ivIcon.setImageResource(getTriggerTypeIcon(trigger.triggerType));

        // 활성화 여부에 따른 아이콘 틴트
        updateTriggerIconTint(ivIcon, trigger.isEnabled);

        switchTrigger.setChecked(trigger.isEnabled);
        // 리스너 등록은 setChecked 이후에 → 초기 설정 시 불필요한 콜백 방지
        switchTrigger.setOnCheckedChangeListener((btn, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "트리거 스위치 변경: triggerId=" + trigger.id + ", enabled=" + isChecked);
            Context ctx = requireContext().getApplicationContext();
            // The entity object is shared with existingTriggers, so flipping isEnabled keeps the
            // in-memory list in step with the database without reloading it.
            new Thread(() -> {
                triggerDao.setTriggerEnabled(trigger.id, isChecked);
                trigger.isEnabled = isChecked; // 메모리 상태도 즉시 업데이트
                AutoProfileManager.getInstance(ctx).onTriggerSaved(trigger);
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded() || getContext() == null) return; // UI 콜백 방어
                        // Only the icon tint changes here; the row is not rebuilt, unlike after a
                        // save or delete.
                        updateTriggerIconTint(ivIcon, isChecked);
                        notifyChanged();
                    });
                }
            }).start();
        });

        btnDelete.setOnClickListener(v -> {
            if (!isAdded() || getContext() == null) return; // fragment가 분리된 경우 방어
            Logger.d(LOG_TAG1, LOG_TAG2, "트리거 삭제 요청: triggerId=" + trigger.id);
            // The application context is captured before the dialog opens so the background thread
            // can reach AutoProfileManager even if the fragment detaches meanwhile.
            Context ctx = requireContext().getApplicationContext();
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.text_auto_profile_delete_trigger_confirm)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        new Thread(() -> {
                            Logger.d(LOG_TAG1, LOG_TAG2, "트리거 삭제 확인: triggerId=" + trigger.id + ", type=" + trigger.triggerType);
                            // The whole entity is passed to the DAO delete and then to
                            // AutoProfileManager, so both see the same id and type.
                            triggerDao.deleteTrigger(trigger);
                            AutoProfileManager.getInstance(ctx).onTriggerDeleted(trigger);
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    if (!isAdded() || getContext() == null) return; // UI 콜백 방어
                                    Toast.makeText(getContext(),
                                            R.string.text_auto_profile_trigger_deleted, Toast.LENGTH_SHORT).show();
                                    // Reloads the full list from the database instead of removing
                                    // just this row.
                                    loadExistingTriggers();
                                    notifyChanged();
                                });
                            }
                        }).start();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });

        layoutExistingTriggers.addView(row);
    }

    /**
     * 트리거 활성화 여부에 따라 아이콘 틴트 색상을 변경한다.
     * 활성: colorAccent, 비활성: clean_text_hint
     */
    private void updateTriggerIconTint(ImageView ivIcon, boolean enabled) {
        // Enabled triggers use the accent color and disabled ones use the hint color, so the icon
        // alone shows state.
        int colorRes = enabled ? R.color.colorAccent : R.color.clean_text_hint;
        ivIcon.setImageTintList(android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), colorRes)));
    }

    /** 트리거 타입명 반환 */
    private String getTriggerTypeLabel(String type) {
        // A null type gives an empty label, and an unknown type is shown as its raw string rather
        // than failing.
        if (type == null) return "";
        switch (type) {
            case "TIME_SCHEDULE":
                return getString(R.string.text_trigger_type_time_schedule);
            case "BATTERY_LEVEL":
                return getString(R.string.text_trigger_type_battery_level);
            case "CHARGING_STATE":
                return getString(R.string.text_trigger_type_charging_state);
            default:
                return type;
        }
    }

    /** 트리거 타입별 아이콘 반환 */
    private int getTriggerTypeIcon(String type) {
        // Battery and charging triggers share one icon; null and unknown types fall back to the
        // schedule icon.
        if (type == null) return R.drawable.schedule_48px;
        switch (type) {
            case "TIME_SCHEDULE":
                return R.drawable.schedule_48px;
            case "BATTERY_LEVEL":
                return R.drawable.set_battery_saver_48px;
            case "CHARGING_STATE":
                return R.drawable.set_battery_saver_48px;
            default:
                return R.drawable.schedule_48px;
        }
    }

    /** 트리거 상세 요약 문자열 생성 */
    private String buildTriggerSummary(OneTapTriggerEntity trigger) {
        if (trigger == null) return "";
        // A trigger with a null triggerType would throw here, because switching on a null String
        // throws NullPointerException; only the null-trigger case is handled above.
        switch (trigger.triggerType) {
            case "TIME_SCHEDULE":
                String days = formatDaysOfWeek(trigger.scheduleDaysOfWeek);
                return getString(R.string.text_auto_profile_time_summary,
                        trigger.scheduleHour, trigger.scheduleMinute, days);
            case "BATTERY_LEVEL":
                // Direction 0 means below and any other value means above, matching saveTrigger,
                // which writes 1 only for the Above button.
                String dir = trigger.batteryDirection == 0
                        ? getString(R.string.text_auto_profile_battery_below)
                        : getString(R.string.text_auto_profile_battery_above);
                return getString(R.string.text_auto_profile_battery_summary,
                        dir, trigger.batteryThreshold);
            case "CHARGING_STATE":
                // chargingState 1 is read as connected and every other value as disconnected.
                return trigger.chargingState == 1
                        ? getString(R.string.text_auto_profile_charging_connected)
                        : getString(R.string.text_auto_profile_charging_disconnected);
            default:
                return trigger.triggerType;
        }
    }

    /** 요일 문자열 ("1,2,3") → 요일명 문자열 변환 */
    private String formatDaysOfWeek(String daysJson) {
        // A null or empty string shows the every-day label, which is how a time trigger saved with
        // no chips selected is displayed.
        if (daysJson == null || daysJson.isEmpty()) {
            return getString(R.string.text_auto_profile_everyday);
        }
        String[] dayNames = {
            getString(R.string.text_day_mon), getString(R.string.text_day_tue),
            getString(R.string.text_day_wed), getString(R.string.text_day_thu),
            getString(R.string.text_day_fri), getString(R.string.text_day_sat),
            getString(R.string.text_day_sun)
        };
        List<String> selected = new ArrayList<>();
        // For example "1,3,7" yields the Monday, Wednesday and Sunday names joined by commas.
        // Numbers outside 1–7 are dropped silently, unparsable tokens are logged and skipped, and
        // if none survive the result is an empty string.
        for (String token : daysJson.split(",")) {
            try {
                int day = Integer.parseInt(token.trim());
                if (day >= 1 && day <= 7) selected.add(dayNames[day - 1]);
            } catch (NumberFormatException e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "formatDaysOfWeek: 요일 파싱 실패 → " + token);
            }
        }
        return String.join(",", selected);
    }

    // =========================================================
    // 새 트리거 폼
    // =========================================================

    private void setupTriggerTypeToggle() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupTriggerTypeToggle: 토글 초기화");
        // Unchecked events are ignored because switching buttons also fires one for the button
        // that lost its check; only the newly checked button decides which section is visible.
        toggleTriggerType.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) return;
            layoutTimeSchedule.setVisibility(checkedId == R.id.btnTypeTime ? View.VISIBLE : View.GONE);
            layoutBatteryLevel.setVisibility(checkedId == R.id.btnTypeBattery ? View.VISIBLE : View.GONE);
            layoutChargingState.setVisibility(checkedId == R.id.btnTypeCharging ? View.VISIBLE : View.GONE);
        });

        // 기본 선택: 시간 스케줄
        toggleTriggerType.check(R.id.btnTypeTime);
        layoutTimeSchedule.setVisibility(View.VISIBLE);
    }

    private void setupDayChips(View root) {
        for (int i = 0; i < 7; i++) {
            dayChips[i] = root.findViewById(DAY_CHIP_IDS[i]);
            // Every chip starts unselected each time the dialog is built; selection lives only in
            // daySelected, not in the view.
            daySelected[i] = false;
            final int idx = i;
            dayChips[i].setOnClickListener(v -> {
                // Each tap flips the flag and restyles just that chip.
                daySelected[idx] = !daySelected[idx];
                updateDayChipStyle(idx);
            });
        }
    }

    private void updateDayChipStyle(int idx) {
        if (daySelected[idx]) {
            dayChips[idx].setBackgroundResource(R.drawable.bg_day_chip_selected);
            dayChips[idx].setTextColor(ContextCompat.getColor(requireContext(), R.color.chip_selected_text));
        } else {
            dayChips[idx].setBackgroundResource(R.drawable.bg_day_chip);
            dayChips[idx].setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_text_primary));
        }
    }

    /**
     * 선택된 요일을 ISO 1~7 (1=MON~7=SUN) 쉼표 구분 문자열로 생성.
     * 선택된 요일이 없으면 null.
     */
    private String buildDaysOfWeekString() {
        List<String> selected = new ArrayList<>();
        // Mon and Fri selected give "1,5", using the same numbering that formatDaysOfWeek parses
        // back.
        for (int i = 0; i < 7; i++) {
            if (daySelected[i]) {
                selected.add(String.valueOf(i + 1)); // 1~7 (ISO 기준)
            }
        }
        // Returns null rather than an empty string when no day is chosen, which the summary then
        // shows as every day.
        if (selected.isEmpty()) return null;
        return String.join(",", selected);
    }

    private void setupBatterySeekBar() {
        // The bar's progress is offset by 5 everywhere, so progress 0 means a 5% threshold and
        // progress 15 means 20%; saveTrigger applies the same offset.
        updateBatteryThresholdText(seekBarBattery.getProgress() + 5);
        seekBarBattery.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBatteryThresholdText(progress + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateBatteryThresholdText(int value) {
        tvBatteryThreshold.setText(
                getString(R.string.text_auto_profile_battery_threshold, value));
    }

    // =========================================================
    // 저장
    // =========================================================

    private void saveTrigger() {
        // Only the fields of the selected trigger type are filled in; the other type-specific
        // fields keep the entity's defaults.
        int checkedType = toggleTriggerType.getCheckedButtonId();
        OneTapTriggerEntity trigger = new OneTapTriggerEntity();
        trigger.profileId = profileId;
        trigger.isEnabled = true;
        trigger.createdAt = System.currentTimeMillis();

        if (checkedType == R.id.btnTypeTime) {
            trigger.triggerType = "TIME_SCHEDULE";
            trigger.scheduleHour = timePicker.getHour();
            trigger.scheduleMinute = timePicker.getMinute();
            trigger.scheduleDaysOfWeek = buildDaysOfWeekString();
        } else if (checkedType == R.id.btnTypeBattery) {
            trigger.triggerType = "BATTERY_LEVEL";
            // Stores the same progress + 5 value that the label shows, so what the user sees is
            // what gets saved.
            trigger.batteryThreshold = seekBarBattery.getProgress() + 5;
            trigger.batteryDirection = toggleBatteryDirection.getCheckedButtonId() == R.id.btnBatteryAbove
                    ? 1
                    : 0;
        } else if (checkedType == R.id.btnTypeCharging) {
            trigger.triggerType = "CHARGING_STATE";
            // Connected is stored as 1 and disconnected as 0, matching how buildTriggerSummary
            // reads chargingState.
            trigger.chargingState = toggleChargingState.getCheckedButtonId() == R.id.btnChargingConnected
                    ? 1
                    : 0;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "saveTrigger: type=" + trigger.triggerType + ", profileId=" + trigger.profileId);
        // requireContext().getApplicationContext()를 미리 캡처 → onDestroyView() 후에도 안전하게 접근 가능
        Context ctx = requireContext().getApplicationContext();
        new Thread(() -> {
            // Room returns the new row id, which is copied into the entity before
            // AutoProfileManager sees it, so the manager gets the stored id.
            long id = triggerDao.insertTrigger(trigger);
            trigger.id = id;
            AutoProfileManager.getInstance(ctx).onTriggerSaved(trigger);
            // Checked once here and again inside the posted runnable, since the fragment can
            // detach between scheduling and running.
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (!isAdded() || getContext() == null) return; // UI 콜백 방어
                    Toast.makeText(getContext(),
                            R.string.text_auto_profile_trigger_saved, Toast.LENGTH_SHORT).show();
                    loadExistingTriggers();
                    notifyChanged();
                });
            }
        }).start();
    }

    // =========================================================
    // 헬퍼
    // =========================================================

    /**
     * TimePicker 내부 View 트리의 텍스트 색상을 clean_text_primary로 맞추고
     * NumberPicker 구분선을 제거한다.
     */
    private void fixTimePickerTextColor(TimePicker timePicker) {
        // Any failure while walking the picker's views is logged and ignored, leaving the default
        // colors in place.
        try {
            int textColor = ContextCompat.getColor(requireContext(), R.color.clean_text_primary);
            fixNumberPickerTextColor(timePicker, textColor);
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "fixTimePickerTextColor 실패: " + e);
        }
    }

    /**
     * View 트리를 재귀 탐색하여 NumberPicker 내부 EditText와 TextView의 텍스트 색상을 설정한다.
     * 리소스 ID나 부모 계층 구조에 의존하지 않으므로 TimePicker 내부 동작 변경에 안전하다.
     */
    private void fixNumberPickerTextColor(android.view.ViewGroup parent, int textColor) {
        // Walks the tree depth-first; a NumberPicker is handled before the generic ViewGroup
        // branch, so its own children are not recursed into and only its direct EditText children
        // are recolored.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof NumberPicker) {
                NumberPicker picker = (NumberPicker) child;
                for (int j = 0; j < picker.getChildCount(); j++) {
                    View picChild = picker.getChildAt(j);
                    if (picChild instanceof EditText) {
                        ((EditText) picChild).setTextColor(textColor);
                    }
                }

                //Remove dividers
                final String selectionDividerFieldName = "mSelectionDivider";
                // API 29 and later expose a public way to hide the divider; older levels null the
                // private divider drawable through reflection, and failures there only log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    picker.setSelectionDividerHeight(0);
                } else {
                    try {
                        Field f = NumberPicker.class.getDeclaredField(selectionDividerFieldName);
                        f.setAccessible(true);
                        f.set(picker, null);
                    } catch (final Exception ex) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "fixNumberPickerTextColor: 구분선 리플렉션 실패 (일부 기기에서 정상): " + ex.getMessage());
                    }
                }
            } else if (child instanceof EditText) {
                ((EditText) child).setTextColor(textColor);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            } else if (child instanceof ViewGroup) {
                fixNumberPickerTextColor((ViewGroup) child, textColor);
            }
        }
    }

    /** 트리거 변경 콜백 설정 */
    public void setOnChangedCallback(Runnable callback) {
        // Held only in a field, so it is not restored after recreation and must be set again by
        // the caller.
        this.onChangedCallback = callback;
    }

    /** 트리거 변경 콜백 호출 */
    private void notifyChanged() {
        Logger.d(LOG_TAG1, LOG_TAG2, "notifyChanged: 트리거 변경 콜백 호출");
        if (onChangedCallback != null) onChangedCallback.run();
    }

    /** 배터리 임계값 텍스트 갱신 (정적 접근자) */
    public static void updateBatteryThreshold(AutoProfileTriggerDialogFragment f, int value) {
        // Calls through to the instance method, which uses getString and tvBatteryThreshold, so
        // the fragment must be attached and its dialog views created before this is called.
        f.updateBatteryThresholdText(value);
    }
}
