/*
 * Renders one-tap profiles in a RecyclerView. Each row shows a localized name, an icon, a system
 * or user badge, a summary of its toggle actions, and execute, edit and automate buttons. Three
 * setters supply shared state: the profile list, the id of the last executed profile and the
 * trigger counts per profile. Each setter triggers a full rebind, and onBindViewHolder reads all
 * three pieces of state. Clicks are forwarded to an optional listener; while none is set, taps do
 * nothing.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTapProfileAdapter extends RecyclerView.Adapter<OneTapProfileAdapter.ProfileViewHolder> {

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "OneTapProfileAdapter";
    private static final String LOG_TAG2 = "QuickSettings";

    private final Context context;
    private List<OneTapProfileWithActions> items = new ArrayList<>();
    private OnProfileActionListener listener;
    /**
     * Starts at -1, meaning no profile has been executed yet. onBindViewHolder highlights the
     * execute button only on the row whose profile id equals this value.
     */
    private long lastExecutedProfileId = -1;
    /**
     * Keyed by profile id. A missing key and a count of 0 are treated the same way, as "no
     * automation trigger".
     */
    private Map<Long, Integer> triggerCounts = new HashMap<>();
    // ── 생성자 ────────────────────────────────────────────────

    public OneTapProfileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() { return items.size(); }

    // ── 데이터 설정 ───────────────────────────────────────────

    public void setItems(List<OneTapProfileWithActions> newItems) {
        // A null list is replaced with an empty one, so getItemCount and onBindViewHolder never
        // dereference null. The given list is stored by reference, not copied.
        this.items = newItems != null ? newItems : new ArrayList<>();
        Logger.d(LOG_TAG1, LOG_TAG2, "setItems: " + items.size() + "개 프로필 설정");
        // The whole list is replaced, so every row is rebound rather than diffed.
        notifyDataSetChanged();
    }

    public void setLastExecutedProfileId(long profileId) {
        // The guard skips a full rebind when the same id is set again, for example after
        // re-running the already active profile.
        if (this.lastExecutedProfileId != profileId) {
            Logger.d(LOG_TAG1, LOG_TAG2, "setLastExecutedProfileId: " + this.lastExecutedProfileId + " → " + profileId);
            this.lastExecutedProfileId = profileId;
            notifyDataSetChanged(); // 또는 notifyItemChanged 최적화 가능
        }
    }

    // ── 클릭 리스너 ───────────────────────────────────────────

    public interface OnProfileActionListener {
        /**
         * Fired both by the execute button and by a plain tap on the row.
         */
        void onExecute(OneTapProfileWithActions profile);    // 즉시 실행 버튼
        void onEdit(OneTapProfileWithActions profile);       // 이름/아이콘 변경
        void onAutomate(OneTapProfileWithActions profile);   // 자동화 설정
        /**
         * Fired only by a long press on the row.
         */
        void onDelete(OneTapProfileWithActions profile);     // 롱클릭 → 삭제
    }

    public void setOnProfileActionListener(OnProfileActionListener listener) {
        // May be null; every click handler checks it at click time, so a listener set after
        // binding still receives clicks.
        this.listener = listener;
    }

    public void setTriggerCounts(Map<Long, Integer> triggerCounts) {
        // Applies the same null-to-empty rule as setItems, so triggerCounts.get in
        // onBindViewHolder cannot throw.
        this.triggerCounts = triggerCounts != null ? triggerCounts : new HashMap<>();
        Logger.d(LOG_TAG1, LOG_TAG2, "setTriggerCounts: " + this.triggerCounts.size() + "개 프로필에 트리거 존재");
        notifyDataSetChanged();
    }
    // ── 액션 요약 문자열 생성 ─────────────────────────────────

    /**
     * "와이파이: 켬 · 블루투스: 끔" 형태로 현재 설정을 텍스트로 변환.
     * SKIP인 토글은 제외.
     */
    private String buildActionSummary(OneTapProfileWithActions profileWithActions) {
        // A profile with no actions gets an empty summary line.
        if (profileWithActions.actions == null || profileWithActions.actions.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < profileWithActions.actions.size(); i++) {
            OneTapProfileActionEntity action = profileWithActions.actions.get(i);

            // Actions with state -1 are left out entirely. For example, WIFI=1, BLUETOOTH=-1,
            // BRIGHTNESS=64 produces the Wi-Fi label with the on text, then " · ", then the
            // brightness label with "25%".
            if (action.targetState == -1) {
                continue; // SKIP은 표시하지 않음
            }

            // The separator is added only once something has already been written. This way,
            // skipped actions at the start never leave a leading " · ".
            if (sb.length() > 0) sb.append(" · ");

            // 토글 이름 얻기
            String toggleName = getToggleLabel(action.toggleType);
            // 상태 텍스트 (ON/OFF 일반 + 밝기 % + 소리 모드 텍스트)
            String stateText = getStateLabel(action.toggleType, action.targetState);

            sb.append(toggleName).append(": ").append(stateText);
        }
        return sb.toString();
    }

    // 현지화명 처리
    private String getLocalizedProfileName(String nameOrKey) {
        // A null name displays as an empty string.
        if (nameOrKey == null) return "";

        try {
            android.content.res.Resources res = context.getResources();
            // 리소스 키가 아니면 사용자가 입력한 이름으로 간주
            int resId = res.getIdentifier(nameOrKey, "string", context.getPackageName());
            return (resId != 0)
                    ? context.getString(resId)      // 리소스 발견 → 현지화 문자열 반환
                    : nameOrKey;                    // 발견 안 됨 → 이름 그대로
        } catch (Exception e) {
            // 예외 발생 시에도 안전하게 키 반환
            Logger.d(LOG_TAG1, LOG_TAG2, "getLocalizedProfileName: 리소스 키 아님 → " + nameOrKey);
            // If the lookup fails, the raw stored value is shown, just as when no resource is
            // found.
            return nameOrKey;
        }
    }

    /**
     * 토글 타입 코드 → 사용자에게 보여줄 이름
     */
    private String getToggleLabel(String toggleType) {
        if (toggleType == null) return "";
        switch (toggleType) {
            case "WIFI":       return context.getString(R.string.text_toggle_wifi);
            case "BLUETOOTH":  return context.getString(R.string.text_toggle_bluetooth);
            case "SOUND_MODE": return context.getString(R.string.text_toggle_sound_mode);
            case "DND":        return context.getString(R.string.text_toggle_dnd);
            case "ROTATION":   return context.getString(R.string.text_toggle_rotation);
            case "SYNC":       return context.getString(R.string.text_toggle_sync);
            case "BRIGHTNESS": return context.getString(R.string.text_toggle_brightness);
            // Unknown type codes are shown as the raw code, so new toggle types still appear in
            // the summary.
            default:           return toggleType;   // 알 수 없으면 그대로
        }
    }

    private String getStateLabel(String toggleType, int targetState) {

        // 밝기는 % 로 변환 (0~255 → 0~100%)
        if ("BRIGHTNESS".equals(toggleType)) {
            // Scales 0–255 to a rounded percentage: 64 becomes 6400/255 ≈ 25.1, shown as 25%, and
            // 255 becomes 100%.
            int percent = Math.round((targetState * 100f) / 255f); // 반올림
            return percent + "%";   // 예: 127 → "50%"
        }

        // 소리 모드는 3가지 텍스트로
        if ("SOUND_MODE".equals(toggleType)) {
            // Codes 0, 1 and 2 map to silent, vibrate and normal; any other code is shown as its
            // plain number.
            switch (targetState) {
                case 0:  return context.getString(R.string.text_sound_mode_silent);   // 소리 없음
                case 1:  return context.getString(R.string.text_sound_mode_vibrate);    // 진동
                case 2:  return context.getString(R.string.text_sound_mode_normal);   // 소리 모드
                default: return String.valueOf(targetState);
            }
        }

        // 일반 ON/OFF/SKIP 토글
        if (targetState == 1) return context.getString(R.string.text_onetap_state_on);
        if (targetState == 0) return context.getString(R.string.text_onetap_state_off);
        // buildActionSummary drops -1 before calling here. On ordinary toggles, this skip label
        // therefore appears only for values other than -1, 0 and 1.
        return context.getString(R.string.text_onetap_state_skip);
    }

    // ── 아이콘 설정 ──────────────────────────────────────────

    private void setProfileIcon(ImageView iv, String iconResName) {
        // The default mode icon is used in three cases: no icon name, an icon name with no
        // matching drawable, and a failed lookup.
        if (iconResName == null || iconResName.isEmpty()) {
            // iconResName 이 없으면 기본 모드 아이콘
            iv.setImageResource(R.drawable.ic_onetap_mode_48px);
            return;
        }
        try {
            int resId = context.getResources().getIdentifier(
                    iconResName, "drawable", context.getPackageName());
            if (resId != 0) {
                iv.setImageResource(resId);
            } else {
                iv.setImageResource(R.drawable.ic_onetap_mode_48px);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "setProfileIcon: 아이콘 로드 실패 → 기본 아이콘 사용 (iconResName=" + iconResName + ")");
            iv.setImageResource(R.drawable.ic_onetap_mode_48px);
        }
    }

    // ── ViewHolder ───────────────────────────────────────────

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        View rowRoot;
        ImageView ivProfileIcon;
        TextView tvProfileName;
        TextView tvProfileBadge;
        TextView tvActionSummary;
        MaterialButton btnExecute;
        MaterialButton btnEdit;
        MaterialButton btnAutomate;

        View divider;

        /**
         * Each child view is looked up once per holder, so binding a recycled row does not repeat
         * findViewById.
         */
        public ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            rowRoot = itemView.findViewById(R.id.rowRoot);
            ivProfileIcon = itemView.findViewById(R.id.ivProfileIcon);
            tvProfileName = itemView.findViewById(R.id.tvProfileName);
            tvProfileBadge = itemView.findViewById(R.id.tvProfileBadge);
            tvActionSummary = itemView.findViewById(R.id.tvActionSummary);
            btnExecute = itemView.findViewById(R.id.btnExecute);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnAutomate = itemView.findViewById(R.id.btnAutomate);

            divider = itemView.findViewById(R.id.divider);
        }
    }

    // ── Adapter 필수 오버라이드 ───────────────────────────────

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item layout's params apply, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_onetap_mode_item, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
        OneTapProfileWithActions item = items.get(position);

        // 방어 코드
        if (item == null || item.profile == null) {
            // Returning early leaves a recycled holder showing whatever it was last bound to.
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "onBindViewHolder: position=" + position + " → item 또는 profile이 null");
            return;
        }

        // 1. 아래 구분선: 마지막 아이템만 숨김
        boolean isLast = (position == items.size() - 1);
        // Holders are recycled, so visibility is set in both cases; otherwise a former last row
        // would keep its divider hidden.
        holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        // 2. 프로필 이름
        String displayName = getLocalizedProfileName(item.profile.name);
        holder.tvProfileName.setText(displayName);

        // 3. 아이콘
        setProfileIcon(holder.ivProfileIcon, item.profile.iconResName);

        // 4. 구분 배지 (시스템 / 사용자 정의)
        if (item.profile.isPreset) {
            // Presets get the system badge in the accent color; user profiles get the user badge
            // in the hint color.
            holder.tvProfileBadge.setText(context.getString(R.string.text_onetap_badge_system));

            final int color = ContextCompat.getColor(context, R.color.colorAccent);

            holder.tvProfileBadge.setTextColor(color);
            // 배지 백그라운드 테두리 색도 적용
            if (holder.tvProfileBadge.getBackground() instanceof GradientDrawable) {
                // mutate() gives this view its own drawable state. Without it, changing the stroke
                // could recolor other badges that share the same background. The width is density
                // rounded, i.e. 1dp in pixels: density 2.75 gives 3 px.
                GradientDrawable bg = (GradientDrawable)
                        holder.tvProfileBadge.getBackground().mutate();
                bg.setStroke(Math.round(context.getResources()
                        .getDisplayMetrics().density), color); // 1dp
                holder.tvProfileBadge.setBackground(bg);
            }
        } else {
            holder.tvProfileBadge.setText(context.getString(R.string.text_onetap_badge_user));

            final int hintColor = ContextCompat.getColor(context, R.color.clean_text_hint);

            holder.tvProfileBadge.setTextColor(hintColor);
            if (holder.tvProfileBadge.getBackground() instanceof GradientDrawable) {
                GradientDrawable bg = (GradientDrawable)
                        holder.tvProfileBadge.getBackground().mutate();
                bg.setStroke(Math.round(context.getResources()
                        .getDisplayMetrics().density), hintColor);
                holder.tvProfileBadge.setBackground(bg);
            }
        }


        // 5. 액션 요약 텍스트
        holder.tvActionSummary.setText(buildActionSummary(item));

        // ── 실행 버튼 상태 ──────────────────────────────────────────

        boolean isActive = item.profile.id == lastExecutedProfileId;

        // Colors are resolved on each bind so that both button blocks below use the same values.
        final int accentColor  = ContextCompat.getColor(context, R.color.colorAccent);
        final int hintColor    = ContextCompat.getColor(context, R.color.clean_text_hint);

        // Every property is set in both branches, so a recycled row never keeps a previous row's
        // highlight. Only the active row is shown at full alpha with the accent tint.
        if (isActive) {
            holder.btnExecute.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            holder.btnExecute.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.white)));
            holder.btnExecute.setTextColor(ContextCompat.getColor(context, android.R.color.white));

            holder.btnExecute.setAlpha(1f);
        } else {
            holder.btnExecute.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.clean_text_hint)));
            holder.btnExecute.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.white)));
            holder.btnExecute.setTextColor(ContextCompat.getColor(context, android.R.color.white));

            holder.btnExecute.setAlpha(0.7f);
        }

        // ── 자동화 버튼 상태 ─────────────────────────────────────────
        Integer triggerCount = triggerCounts.get(item.profile.id);
        // A profile missing from the map, or with a count of 0, is shown without triggers.
        boolean hasTrigger = triggerCount != null && triggerCount > 0;

        // 트리거 없으면 회색(hint), 있으면 accentColor
        final int automateColor = hasTrigger ? accentColor : hintColor;

        // With triggers, the icon, stroke and text all use the accent color. Without triggers, the
        // icon and stroke use the hint color, but the text uses the secondary color.
        holder.btnAutomate.setIconTint(ColorStateList.valueOf(automateColor));
        holder.btnAutomate.setStrokeColor(ColorStateList.valueOf(automateColor));
        holder.btnAutomate.setTextColor(
                hasTrigger
                        ? accentColor
                        : ContextCompat.getColor(context, R.color.clean_text_secondary)
        );


        // 6. 즉시 실행 버튼 클릭
        holder.btnExecute.setOnClickListener(v -> {
            // Each bind installs new lambdas that capture this row's item, so a click always
            // reports the profile currently bound to the holder.
            if (listener != null) listener.onExecute(item);
        });

        // 7. 이름/아이콘 변경 버튼
        holder.btnEdit.setOnClickListener(v -> {
            if (listener != null) listener.onEdit(item);
        });

        // 8. 자동화 버튼
        holder.btnAutomate.setOnClickListener(v -> {
            if (listener != null) listener.onAutomate(item);
        });

        // 9. 롱클릭 → 삭제
        holder.rowRoot.setOnLongClickListener(v -> {
            if (listener != null) listener.onDelete(item);
            // Returning true consumes the long press, so releasing it does not also fire the row's
            // click, which would execute the profile.
            return true;
        });

        // 10. 클릭 → 실행
        holder.rowRoot.setOnClickListener(v -> {
            // Tapping anywhere on the row has the same effect as the execute button.
            if (listener != null) listener.onExecute(item);
        });
    }
}
