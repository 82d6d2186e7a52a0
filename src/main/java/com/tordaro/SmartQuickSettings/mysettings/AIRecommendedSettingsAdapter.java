/*
 * Backs a RecyclerView of SettingEntity rows and keeps two lists: the full set and the subset on
 * screen. filter rebuilds the visible subset by matching a query against each title and a
 * localized name, which comes from a string resource named after the last segment of the action.
 * Each ViewHolder picks an icon, a tint and a two-language title from the action. Its click
 * handlers change the shared entity objects in place, save them on a new thread and tell
 * RecyclerView about the change. A row click launches the action as an Intent and reports the
 * outcome to the view model.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AIRecommendedSettingsAdapter extends RecyclerView.Adapter<AIRecommendedSettingsAdapter.ViewHolder> {

    // ==============================================================================================================================
    //	Constants
    // ==============================================================================================================================

    private static final String LOG_TAG1 = "AIRecommendedSettingsAdapter";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Holds the full list; filter always starts again from here, and a hide removes the entity
     * from both lists so a later filter does not bring it back.
     */
    private final List<SettingEntity> originalData = new ArrayList<>();
    /**
     * Holds only the rows on screen; every adapter position refers to this list, not to
     * originalData.
     */
    private final List<SettingEntity> filteredData = new ArrayList<>();
    private final Context context;

    private final SettingsCommonViewModel viewModel;

    public AIRecommendedSettingsAdapter(Context context, SettingsCommonViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    /**
     * Copies references, not entities, so favorite and hide clicks change the caller's own
     * objects. A null list leaves both lists empty, and any earlier query is dropped until filter
     * runs again.
     */
    public void setData(List<SettingEntity> list) {
        originalData.clear(); filteredData.clear();
        if (list != null) { originalData.addAll(list); filteredData.addAll(list); }
        notifyDataSetChanged();
    }

    public void filter(String query) {
        filteredData.clear();
        if (query == null || query.isEmpty()) {
            filteredData.addAll(originalData);
        } else {
            // Lowercases with the default locale; for example, query "Wi" becomes "wi" and matches
            // a title such as "Wi-Fi".
            String lowerText = query.toLowerCase();
            for (SettingEntity item : originalData) {
                // Falls back to the title when no resource exists, so for such rows both tests
                // check the title.
                String localizedName = getLocalizedNameForSearch(item);
                if ((item.title != null && item.title.toLowerCase().contains(lowerText))
                        || (localizedName != null && localizedName.toLowerCase().contains(lowerText))) {
                    filteredData.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    // XML 리소스 키 추출
    @Nullable
    private String getResourceKey(String action) {
        if (action == null) return null;
        int lastDot = action.lastIndexOf('.');
        if (lastDot != -1 && lastDot < action.length() - 1) {
            return action.substring(lastDot + 1).toLowerCase(Locale.ROOT);
        } else {
            return action.toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Looks up a string resource in this app's package named by the resource key; getIdentifier
     * returns 0 when none exists. A null action, a missing resource or a failing getString each
     * give the title, or "" when the title is null; a null entity gives "".
     */
    public String getLocalizedNameForSearch(SettingEntity entity) {
        if (entity == null) return "";

        String resourceKey = getResourceKey(entity.action);
        if (resourceKey == null) return (entity.title != null) ? entity.title : "";

        int resId = context.getResources().getIdentifier(
                resourceKey,
                "string",
                this.context.getPackageName()
        );

        if (resId != 0) {
            try {
                // 시스템 로케일에 맞는 문자열 리소스 추출
                return context.getString(resId);
            } catch (Exception e) {
                return (entity.title != null) ? entity.title : "";
            }

        } else {
            return (entity.title != null) ? entity.title : "";
        }
    }


    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ai_recommended_settings_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(filteredData.get(position));
        // Shows the divider on every row except the last; with 3 rows, positions 0 and 1 show it
        // and 2 hides it, which is why the hide handler rebinds the new last row.
        holder.divider.setVisibility(position < filteredData.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() { return filteredData.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon; TextView tvTitle, tvDescription; ImageButton btnFavorite, btnHide; View divider;
        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon); tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription); btnFavorite = itemView.findViewById(R.id.btnFavorite);
            btnHide = itemView.findViewById(R.id.btnHide); divider = itemView.findViewById(R.id.divider);
        }

        // 검색 및 표시용 로컬라이즈된 이름 반환
        private String getLocalizedNameForSearch(SettingEntity entity) {
            if (entity == null) return "";
            String resourceKey = getResourceKey(entity.action);
            if (resourceKey == null) return (entity.title != null) ? entity.title : "";

            int resId = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
            if (resId != 0) {
                try { return context.getString(resId); } catch (Exception e) { return (entity.title != null) ? entity.title : ""; }
            } else {
                return (entity.title != null) ? entity.title : "";
            }
        }

        // XML 리소스 키 추출 헬퍼
        @Nullable
        private String getResourceKey(@Nullable String action) {
            if (action == null) return null;
            int lastDot = action.lastIndexOf('.');
            if (lastDot != -1 && lastDot < action.length() - 1) return action.substring(lastDot + 1).toLowerCase(Locale.ROOT);
            return action.toLowerCase(Locale.ROOT);
        }


        public void bind(SettingEntity entity) {

            // 1. 아이콘 (액션 이름으로 drawable 리소스 조회)
            String drawableName = "icon_" + getResourceKey(entity.action);
            int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            int iconRes = (resId != 0) ? resId : R.drawable.settings_applications_48px;
            ivIcon.setImageResource(iconRes);

            SettingsListAdapter.SettingCategory category = SettingsListAdapter.SettingCategory.fromAction(entity.action);
            // Tints with the colour of the category that SettingCategory.fromAction gives for this
            // action.
            ivIcon.setColorFilter(context.getResources().getColor(category.tintColorRes, null), PorterDuff.Mode.SRC_IN);

            // 2. 제목 및 설명 (비영어권이면 로컬라이즈된 이름에 원제목 병기)
            String nameForSearch = entity.title;

            String localizedName = this.getLocalizedNameForSearch(entity);

            final Locale locale = Locale.getDefault();
            final String lang = locale.getLanguage();
            // Compares only the language code, so every English region counts as English.
            final boolean isEnglish = lang.toLowerCase().equals("en");

            // Shows the title alone in English, or when the localized name equals the title
            // ignoring case, as it does after a fallback. Otherwise a localized name "X" with
            // title "Wi-Fi" shows "X (Wi-Fi)".
            if (isEnglish || localizedName == null || localizedName.equalsIgnoreCase(nameForSearch)) {
                nameForSearch = entity.title;
            } else {
                nameForSearch = localizedName + " (" + entity.title + ")";
            }
            tvTitle.setText(nameForSearch);

            // Hides the description view for null or whitespace-only text, so the row shrinks
            // instead of showing a blank line.
            if (entity.description == null || entity.description.trim().isEmpty()) {
                tvDescription.setVisibility(View.GONE);
            } else {
                tvDescription.setText(entity.description);
                tvDescription.setVisibility(View.VISIBLE);
            }

            // 3. 즐겨찾기 버튼
            btnFavorite.setImageResource(R.drawable.set_star_48px);
            btnFavorite.setColorFilter(ContextCompat.getColor(context, entity.isFavorite ? R.color.clean_favorite_on : R.color.clean_favorite_off));
            btnFavorite.setOnClickListener(v -> {
                // Reads the position at click time, since rows may have shifted after binding;
                // NO_POSITION means the holder no longer maps to a row, so the click is ignored.
                int currentPos = getAdapterPosition();
                if (currentPos == RecyclerView.NO_POSITION) return;

                // Flips the flag in memory before the rebind below, because that rebind reads
                // isFavorite to choose the star colour; the database write on the new thread may
                // finish later.
                entity.isFavorite = !entity.isFavorite;
                new Thread(() -> AppDatabase.getInstance(context.getApplicationContext()).settingsDao().update(entity)).start();

                AIRecommendedSettingsAdapter.this.notifyItemChanged(currentPos);
            });

            // 4. 숨기기 버튼
            btnHide.setImageResource(R.drawable.set_visibility_off_48px);
            btnHide.setColorFilter(ContextCompat.getColor(context, R.color.clean_action_muted));
            btnHide.setOnClickListener(v -> {
                int currentPos = getAdapterPosition();
                // Also checks the position against filteredData's size before removing by index.
                if (currentPos == RecyclerView.NO_POSITION || currentPos >= filteredData.size()) return;

                entity.isHiddenByUser = true;
                new Thread(() -> AppDatabase.getInstance(context.getApplicationContext()).settingsDao().update(entity)).start();

                // 목록에서 항목을 제거
                originalData.remove(filteredData.remove(currentPos));
                AIRecommendedSettingsAdapter.this.notifyItemRemoved(currentPos);
                // If the last row was removed, for example position 3 of 4, the new last row at 2
                // is rebound so its divider hides.
                if (currentPos > 0 && currentPos == filteredData.size()) {
                    AIRecommendedSettingsAdapter.this.notifyItemChanged(currentPos - 1);
                }
            });

            // 5. 항목 클릭 (설정 인텐트 실행)
            itemView.setOnClickListener(v -> {
                try {
                    // Uses the stored action string as the Intent action; NEW_TASK lets the launch
                    // work when context is not an Activity.
                    Intent intent = new Intent(entity.action);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A null result means nothing can handle the action, so the launch is skipped
                    // and reported as "NoActivityFound".
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        // 성공/실패 리스너 호출
                        viewModel.onSettingInvoked(entity);
                        Logger.d(LOG_TAG1, LOG_TAG2, "설정 실행 성공 - onSettingInvoked(entity)");
                    } else {
                        viewModel.onSettingFailed(entity, "NoActivityFound");
                        Toast.makeText(context, context.getString(R.string.text_set_link_err01), Toast.LENGTH_SHORT).show();
                        Logger.d(LOG_TAG1, LOG_TAG2, "설정 실행 실패 - NoActivityFound");
                    }
                } catch (Exception e) {
                    // Any exception from building or starting the Intent is reported as its class
                    // name and message and shows a different toast.
                    viewModel.onSettingFailed(entity, e.getClass().getSimpleName() + ": " + e.getMessage());
                    Toast.makeText(context, context.getString(R.string.text_set_link_err02), Toast.LENGTH_SHORT).show();
                    Logger.d(LOG_TAG1, LOG_TAG2, "설정 실행 실패 - Exception: " + e);
                }
            });
        }
    }
}
