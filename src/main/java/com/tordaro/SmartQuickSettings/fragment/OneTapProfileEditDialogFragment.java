package com.tordaro.SmartQuickSettings.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileActionEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 커스텀 프로파일 추가 / 편집 다이얼로그
 *
 * dialog_onetap_profile_edit.xml 레이아웃을 사용
 *
 *   - onStart()에서 화면 크기 기반 동적 크기 계산
 */
public class OneTapProfileEditDialogFragment extends DialogFragment {

    private static final String LOG_TAG1 = "OneTapProfileEditDialogFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    /** 저장 콜백 */
    public interface OnSaveListener {
        /**
         * actions holds only non-SKIP rows, in TOGGLE_TYPES order, and may be empty.
         */
        void onSave(OneTapProfileEntity profile, List<OneTapProfileActionEntity> actions);
    }

    private OneTapProfileWithActions existing;
    private OnSaveListener saveListener;

    // ── UI 참조
    private EditText etProfileName;
    private TextView tvToggleCount;
    /**
     * One holder per TOGGLE_TYPES entry, in the same order; filled in onCreateDialog.
     */
    private final List<ActionRowHolder> actionRows = new ArrayList<>();

    /**
     * Each entry must match the cases in getToggleIconRes and getToggleLabel and the toggleType
     * strings already stored, since restoring matches rows by exact string equality.
     */
    private static final String[] TOGGLE_TYPES = {
            "WIFI", "BLUETOOTH", "ROTATION", "SYNC", "DND", "BRIGHTNESS", "SOUND_MODE"
    };

    /**
     * 로컬라이징된 프로필 이름 반환
     *
     * 이름이 string resource 이름이면 getIdentifier()로 현재 로케일의 실제 텍스트를 조회하고,
     * 해당 resource가 없으면 원본 이름을 그대로 반환한다.
     *
     * @param name DB에 저장된 프로필 이름 (string resource 이름 또는 사용자 입력 텍스트)
     * @return 현재 로케일에 맞는 표시용 프로필 이름
     */
    private String getLocalizedName(String name) {
        // null 방어
        if (name == null) return "";

        // requireContext() throws when the fragment is not attached; that and any other lookup
        // failure fall back to the stored name.
        try {
            // getIdentifier(): 문자열 이름 → 현재 로케일의 리소스 ID 반환
            // 이름이 resource에 없으면 0 반환
            int resId = requireContext().getResources().getIdentifier(
                    name,                           // resource 이름
                    "string",                       // 리소스 종류
                    requireContext().getPackageName() // 앱 패키지명
            );

            if (resId != 0) {
                // resource를 찾은 경우 → 현재 로케일에 맞는 텍스트 반환
                return getString(resId);
            } else {
                // resource를 찾지 못한 경우 → 원본 이름 반환
                return name;
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "getLocalizedName: 리소스 조회 실패 → " + name + " (원본 반환)");
            return name;
        }
    }

    /**
     * 토글 타입에 따른 아이콘 리소스 ID 반환
     *
     * @param type 토글 타입 (WIFI, BLUETOOTH 등)
     * @return 아이콘 drawable 리소스 ID
     */
    private int getToggleIconRes(String type) {
        if (type == null) return R.drawable.set_edit_48px; // 기본 연필 아이콘

        switch (type) {
            case "WIFI":       return R.drawable.set_wifi_48px;
            case "BLUETOOTH":  return R.drawable.set_bluetooth_48px_on;
            case "ROTATION":   return R.drawable.set_rotation_48px_on;
            case "SYNC":       return R.drawable.set_sync_48px_on;
            case "DND":        return R.drawable.set_notifications_active_48px_on;
            case "BRIGHTNESS": return R.drawable.set_brightness_48px_auto;
            case "SOUND_MODE": return R.drawable.set_sound_48px_on;
            default:           return R.drawable.set_edit_48px; // 알 수 없는 타입 → 연필 아이콘
        }
    }

    /**
     * A null argument opens the dialog in create mode; the profile is held in a field and read in
     * onCreateDialog and onSave.
     */
    public static OneTapProfileEditDialogFragment newInstance(OneTapProfileWithActions existing) {
        Logger.d(LOG_TAG1, LOG_TAG2,
                "newInstance: " + (existing != null ? "편집 모드 (id=" + existing.profile.id + ", name=" + existing.profile.name + ")" : "신규 생성 모드"));
        OneTapProfileEditDialogFragment fragment = new OneTapProfileEditDialogFragment();
        fragment.existing = existing;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile and the listener live in fields only, so a dialog recreated after rotation
        // or process restore has neither; it closes instead of opening empty.
        if (savedInstanceState != null) dismiss();
    }

    /**
     * Must be set before Save is tapped; without it the save only logs an error.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * 프로필 저장 처리
     *
     * 수집된 프로필 이름 + 각 토글 액션을 Entity로 변환하여 콜백 전달
     * SKIP(targetState == -1)인 액션은 DB에 저장하지 않음
     */
    private void onSave() {
        // ── 1. 프로필 이름 결정
        String name = etProfileName.getText().toString().trim();
        // Empty or whitespace-only input falls back to the localized add-profile text, so a
        // profile is never saved without a name.
        if (name.isEmpty()) name = getString(R.string.text_onetap_add_profile);

        Logger.d(LOG_TAG1, LOG_TAG2,
                "onSave: 저장 시작 → name=" + name + ", isEdit=" + (existing != null));

        // ── 2. 프로필 Entity 생성
        OneTapProfileEntity profile = new OneTapProfileEntity();
        // Defaults for a new profile. In edit mode the block below replaces all of these except
        // name and isEnabled, which always come from the input and true.
        profile.name          = name;
        profile.iconResName   = "ic_circle_48px";
        profile.isPreset      = false;
        profile.sortOrder     = 100;
        profile.createdAt     = System.currentTimeMillis();
        profile.isEnabled     = true;

        // ── 2-1. 편집 모드: 기존 프로필 메타데이터 유지
        if (existing != null && existing.profile != null) {
            profile.isPreset        = existing.profile.isPreset;         // 프리셋 여부 유지
            profile.sortOrder       = existing.profile.sortOrder;        // 정렬 순서 유지
            profile.iconResName     = existing.profile.iconResName;      // 아이콘 유지
            profile.createdAt       = existing.profile.createdAt;        // 생성 시각 유지
            profile.activateCount   = existing.profile.activateCount;    // 활성화 횟수 승계
            profile.lastActivatedAt = existing.profile.lastActivatedAt;  // 마지막 활성화 시각 승계
        }

        // ── 3. 각 토글 액션 변환 (SKIP 제외)
        List<OneTapProfileActionEntity> actions = new ArrayList<>();
        for (ActionRowHolder row : actionRows) {
            int state = row.getTargetState();

            // SKIP(-1)인 액션은 저장하지 않음
            if (state == -1) continue;

            OneTapProfileActionEntity action = new OneTapProfileActionEntity();
            action.toggleType = row.toggleType;
            action.targetState = state;
            action.sortOrder = row.sortOrder;
            actions.add(action);
        }

        Logger.d(LOG_TAG1, LOG_TAG2,
                "onSave: 액션 " + actions.size() + "개 수집 완료 (SKIP 제외)");

        // ── 4. 콜백 호출
        if (saveListener != null) {
            saveListener.onSave(profile, actions);
            Logger.d(LOG_TAG1, LOG_TAG2, "onSave: saveListener 호출 완료");
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "onSave: saveListener가 null → 저장 불가");
        }
    }

    /** 선택된 액션 개수 업데이트 (선택이 없으면 전체 토글 개수 표시) */
    private void updateToggleCount() {
        int count = 0;
        for (ActionRowHolder row : actionRows) {
            if (row.getTargetState() != -1) count++;
        }
        // With nothing selected the badge shows the total number of toggle types (7), not 0.
        tvToggleCount.setText(String.valueOf(count > 0 ? count : TOGGLE_TYPES.length));
    }

    // ══════════════════════════════════════════════════════════════
    //  onCreateDialog: 다이얼로그 생성
    //  프로파일 편집/생성
    // ══════════════════════════════════════════════════════════════

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateDialog: 다이얼로그 생성 시작");

        // MaterialButton and MaterialButtonToggleGroup refuse to inflate unless the context
        // carries a MaterialComponents theme, so the layout is inflated through this wrapper
        // whatever theme the host uses.
        Context context = new ContextThemeWrapper(requireContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_DayNight_Bridge);
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent, since the view becomes the dialog's content and its size is set in onStart().
        View root = inflater.inflate(R.layout.dialog_onetap_profile_edit, null);

        // ── 헤더 설정
        TextView tvTitle = root.findViewById(R.id.tvDialogTitle);
        // Assigned before any row is built, because restoring an edited profile checks toggle
        // buttons and their listeners call updateToggleCount(), which writes to this view.
        tvToggleCount = root.findViewById(R.id.tvToggleCount);

        tvTitle.setText(existing != null
                ? getString(R.string.text_onetap_edit_profile)
                : getString(R.string.text_onetap_add_profile));
        tvToggleCount.setText(String.valueOf(TOGGLE_TYPES.length));

        // ── 프로파일 이름 입력
        etProfileName = root.findViewById(R.id.etProfileName);

        // ── 각 토글 Row 동적 생성
        LinearLayout actionContainer = root.findViewById(R.id.actionContainer);
        for (int i = 0; i < TOGGLE_TYPES.length; i++) {
            String type = TOGGLE_TYPES[i];
            // Inflated against the container so its layout params resolve, but attached explicitly
            // below.
            View rowView = inflater.inflate(
                    R.layout.dialog_onetap_profile_action_item,
                    actionContainer, false);
            // The row index becomes sortOrder, so the order of TOGGLE_TYPES decides both the row
            // order and the saved action order.
            ActionRowHolder holder = new ActionRowHolder(rowView, type, i);
            actionContainer.addView(rowView);
            actionRows.add(holder);
        }
        Logger.d(LOG_TAG1, LOG_TAG2,
                "onCreateDialog: " + TOGGLE_TYPES.length + "개 토글 행 생성 완료");

        // ── 편집 모드: 기존 데이터 채우기
        if (existing != null && existing.profile != null) {
            // Preset names may be stored as string-resource names; the field shows the text for
            // the current locale, and that text is what onSave() stores.
            String localizedName = getLocalizedName(existing.profile.name);
            etProfileName.setText(localizedName);

            Logger.d(LOG_TAG1, LOG_TAG2,
                    "onCreateDialog: 기존 프로필 데이터 채우기 → name=" + localizedName
                            + ", actions=" + (existing.actions != null ? existing.actions.size() : 0) + "개");

            if (existing.actions != null) {
                for (OneTapProfileActionEntity action : existing.actions) {
                    for (ActionRowHolder holder : actionRows) {
                        // Exact, case-sensitive match. A stored action whose type is not in
                        // TOGGLE_TYPES is ignored, and if one type appears twice the later action
                        // wins.
                        if (holder.toggleType.equals(action.toggleType)) {
                            holder.setTargetState(action.targetState);
                            Logger.d(LOG_TAG1, LOG_TAG2,
                                    "onCreateDialog: 액션 복원 → type=" + action.toggleType
                                            + ", state=" + action.targetState);
                            break;
                        }
                    }
                }
            }
        }

        // ── 취소 버튼
        root.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());

        // ── 저장 버튼
        root.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // onSave() runs first so it reads the views before the dialog closes; dismiss()
            // follows whether or not a listener was set.
            onSave();
            dismiss();
        });

        // ── 초기 토글 개수 업데이트
        updateToggleCount();

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(root);

        if (dialog.getWindow() != null) {
            // Replaces the default window background with transparent so only the layout's own
            // background is drawn.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    // ══════════════════════════════════════════════════════════════
    //  onStart: 다이얼로그 크기 조정
    // ══════════════════════════════════════════════════════════════

    /**
     * 다이얼로그 크기를 화면 크기 기반으로 동적 계산
     *
     * - Width: 400dp와 화면 너비의 92% 중 작은 값
     * - Height: 화면 높이의 78%
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the size follows the current display metrics rather than the
        // sizes in the layout.
        if (getDialog() != null && getDialog().getWindow() != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // Converts 400dp to pixels. Example: on a 1080 x 2340 px screen at density 2.625,
            // 400dp is 1050 px and 92% of the width is 993 px, so the width is 993 px and the
            // height 1825 px.
            int maxWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            int width = Math.min(maxWidth, (int) (screenWidth * 0.92));
            int height = (int) (screenHeight * 0.78);

            getDialog().getWindow().setLayout(width, height);
        }
    }


    // ══════════════════════════════════════════════════════════════
    //  ActionRowHolder: 각 토글 Row의 UI 빌드 + 상태 관리
    // ══════════════════════════════════════════════════════════════

    /**
     * 각 토글 액션 행의 UI 빌드 + 상태 관리
     *
     * 각 행 구성:
     *   - 토글 아이콘 + 이름 + MaterialButtonToggleGroup (ON / OFF / SKIP)
     *   - 밝기: SeekBar + 퍼센트 텍스트 (ON 선택 시 표시)
     *   - 소리모드: 무음 / 진동 / 소리 (ON 선택 시 표시)
     */
    public class ActionRowHolder {
        final String toggleType;
        final int sortOrder;

        // ── 토글 선택 버튼 (ON / OFF / SKIP)
        final MaterialButtonToggleGroup toggleGroup;
        final MaterialButton btnOn, btnOff, btnSkip;

        // ── 밝기 전용 UI
        final LinearLayout layoutBrightness;
        final SeekBar seekBrightness;
        final TextView tvBrightnessPercent;

        // ── 소리모드 전용 UI
        final MaterialButtonToggleGroup toggleSoundMode;
        final MaterialButton btnSilent, btnVibrate, btnNormal;

        public ActionRowHolder(View row, String toggleType, int sortOrder) {
            this.toggleType = toggleType;
            this.sortOrder = sortOrder;

            // ── 토글 아이콘 설정
            ImageView ivIcon = row.findViewById(R.id.ivToggleIcon);
            ivIcon.setImageResource(getToggleIconRes(toggleType));

            // ── 토글 이름 설정
            TextView tvName = row.findViewById(R.id.tvToggleLabel);
            tvName.setText(getToggleLabel(toggleType));

            // ── 토글 선택 버튼
            toggleGroup = row.findViewById(R.id.toggleGroup);
            btnOn = row.findViewById(R.id.btnOn);
            btnOff = row.findViewById(R.id.btnOff);
            btnSkip = row.findViewById(R.id.btnSkip);

            // ── 밝기 UI
            layoutBrightness = row.findViewById(R.id.layoutBrightness);
            seekBrightness = row.findViewById(R.id.seekBrightness);
            tvBrightnessPercent = row.findViewById(R.id.tvBrightnessPercent);

            // ── 소리모드 UI
            toggleSoundMode = row.findViewById(R.id.toggleSoundMode);
            btnSilent = row.findViewById(R.id.btnSilent);
            btnVibrate = row.findViewById(R.id.btnVibrate);
            btnNormal = row.findViewById(R.id.btnNormal);

            // ── 기본값: SKIP (변경 없음)
            toggleGroup.check(R.id.btnSkip);

            // ── 타입별 추가 UI 설정
            if ("BRIGHTNESS".equals(toggleType)) {
                // 밝기: SeekBar 값 변동 리스너
                seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                        // Maps progress 0..255 to 0..100 percent, e.g. 128 gives 50 and 255 gives
                        // 100.
                        int percent = Math.round(progress * 100f / 255f);
                        tvBrightnessPercent.setText(
                                getString(R.string.text_brightness_percent, percent));
                    }
                    @Override public void onStartTrackingTouch(SeekBar s) {}
                    @Override public void onStopTrackingTouch(SeekBar s) {}
                });
                // Shows the percent the onProgressChanged formula gives for progress 128:
                // round(128 * 100 / 255) = round(50.196) = 50.
                tvBrightnessPercent.setText(
                        getString(R.string.text_brightness_percent, Math.round(50.196f)));

                // 밝기: ON 선택 시 SeekBar 표시
                toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                    // The checked listener also fires for the button being unchecked; acting only
                    // on the newly checked one keeps visibility and the count from being updated
                    // twice.
                    if (isChecked) {
                        layoutBrightness.setVisibility(
                                (checkedId == R.id.btnOn) ? View.VISIBLE : View.GONE);
                        updateToggleCount();
                    }
                });

            } else if ("SOUND_MODE".equals(toggleType)) {
                // 소리모드: OFF 숨김, VIBRATE 기본 선택
                btnOff.setVisibility(View.GONE);
                toggleSoundMode.check(R.id.btnVibrate);

                // 소리모드: ON 선택 시 모드 선택 UI 표시
                toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                    if (isChecked) {
                        toggleSoundMode.setVisibility(
                                (checkedId == R.id.btnOn) ? View.VISIBLE : View.GONE);
                        updateToggleCount();
                    }
                });

            } else {
                // 일반 토글: 버튼 변경 시 카운트만 업데이트
                toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                    if (isChecked) updateToggleCount();
                });
            }
        }

        /** 토글 이름 조회 */
        private String getToggleLabel(String type) {
            if (type == null) return "";
            switch (type) {
                case "WIFI":       return getString(R.string.text_toggle_wifi);
                case "BLUETOOTH":  return getString(R.string.text_toggle_bluetooth);
                case "SYNC":       return getString(R.string.text_toggle_sync);
                case "DND":        return getString(R.string.text_toggle_dnd);
                case "ROTATION":   return getString(R.string.text_toggle_rotation);
                case "BRIGHTNESS": return getString(R.string.text_toggle_brightness);
                case "SOUND_MODE": return getString(R.string.text_toggle_sound_mode);
                // Unknown types show the raw type string as the label.
                default:           return type;
            }
        }

        /**
         * 현재 선택 상태를 targetState 값으로 반환
         *
         * @return -1(SKIP/변경없음), 0(OFF), 1(ON), 0~255(밝기), 0~2(소리모드)
         */
        public int getTargetState() {
            int checked = toggleGroup.getCheckedButtonId();
            // Checked first, so SKIP returns -1 for every toggle type.
            if (checked == R.id.btnSkip) return -1;

            if ("BRIGHTNESS".equals(toggleType)) {
                // 밝기: SeekBar 값을 targetState로 사용
                return (checked == R.id.btnOn) ? seekBrightness.getProgress() : -1;

            } else if ("SOUND_MODE".equals(toggleType)) {
                // 소리모드: 선택된 모드 코드 반환 (0=무음, 1=진동, 2=소리)
                if (checked == R.id.btnOn) {
                    int smChecked = toggleSoundMode.getCheckedButtonId();
                    if (smChecked == R.id.btnSilent) return 0;
                    if (smChecked == R.id.btnVibrate) return 1;
                    if (smChecked == R.id.btnNormal) return 2;
                    // Reached when no sound-mode button is checked; falls back to vibrate, the
                    // same default the constructor selects.
                    return 1; // 기본: 진동
                }
                return -1;

            } else {
                if (checked == R.id.btnOn) return 1;
                if (checked == R.id.btnOff) return 0;
                return -1;
            }
        }

        /**
         * targetState 값을 UI에 복원 (편집 모드용)
         *
         * @param state -1(SKIP), 0/1(OFF/ON), 0~255(밝기), 0~2(소리모드)
         */
        public void setTargetState(int state) {
            if ("BRIGHTNESS".equals(toggleType)) {
                if (state == -1) {
                    toggleGroup.check(R.id.btnSkip);
                } else {
                    // Checking ON also fires the row listener, which shows the SeekBar and updates
                    // the count.
                    toggleGroup.check(R.id.btnOn);
                    // Clamped to 0..255, the brightness range this class uses for progress.
                    seekBrightness.setProgress(Math.max(0, Math.min(255, state)));
                    layoutBrightness.setVisibility(View.VISIBLE);
                    int percent = Math.round(state * 100f / 255f);
                    tvBrightnessPercent.setText(
                            getString(R.string.text_brightness_percent, percent));
                }
            } else if ("SOUND_MODE".equals(toggleType)) {
                if (state == -1) {
                    toggleGroup.check(R.id.btnSkip);
                    toggleSoundMode.setVisibility(View.GONE);
                } else {
                    toggleGroup.check(R.id.btnOn);
                    toggleSoundMode.setVisibility(View.VISIBLE);
                    // A value outside 0..2 leaves ON checked with the current sound-mode
                    // selection, which is vibrate unless changed.
                    switch (state) {
                        case 0: toggleSoundMode.check(R.id.btnSilent);  break;
                        case 1: toggleSoundMode.check(R.id.btnVibrate); break;
                        case 2: toggleSoundMode.check(R.id.btnNormal);  break;
                    }
                }
            } else {
                // Any value other than 0 or 1 restores as SKIP.
                switch (state) {
                    case 0:  toggleGroup.check(R.id.btnOff);  break;
                    case 1:  toggleGroup.check(R.id.btnOn);   break;
                    default: toggleGroup.check(R.id.btnSkip); break;
                }
            }
        }
    }
}
