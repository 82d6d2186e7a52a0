/*
 * Shows the user's favorite settings as a RecyclerView list, where each row has an icon, a title,
 * a memo field, a favorite button and a widget button. setData fills a master list and a visible
 * list, filter rebuilds the visible list from the master list, and onBindViewHolder passes each
 * visible entity to the holder's bind. Icon and name lookups take the last dot-separated segment
 * of the setting's action string as a resource name and resolve it at runtime. If that fails they
 * fall back to a generic icon or the stored title. Row actions (unfavorite, memo edit, widget
 * toggle, launch result) go to the shared view model; the lists here are not changed directly.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoritesSettingsAdapter extends RecyclerView.Adapter<FavoritesSettingsAdapter.FavoriteViewHolder> {
	private static final String LOG_TAG1 = "FavoritesSettingsAdapter"; // 기존 로그태그 with Logger
	private static final String LOG_TAG2 = "QuickSettings"; // QuickSettings용 로그태그 with Logger
	private final Context context;
    private final SettingsCommonViewModel viewModel;
    private final boolean isEnglishMode;
    /**
     * allItems keeps everything passed to setData and items holds what is currently shown, so
     * adapter positions always index into items, never allItems.
     */
    private final List<SettingEntity> allItems = new ArrayList<>();
    private final List<SettingEntity> items = new ArrayList<>();

    public FavoritesSettingsAdapter(Context context, SettingsCommonViewModel viewModel, boolean isEnglishMode) {
        this.context = context;
        this.viewModel = viewModel;
        this.isEnglishMode = isEnglishMode;
    }

    /**
     * A null or whitespace-only query restores the full list; otherwise the match is a
     * case-insensitive substring test, e.g. query "BLUE" keeps an item titled "Bluetooth". The
     * query itself is not trimmed for matching, so " blue" needs the leading space to match.
     */
    public void filter(String query) {
        items.clear();
        if (query == null || query.trim().isEmpty()) {
            items.addAll(allItems);
        } else {
            String lowerQuery = query.toLowerCase();
            for (SettingEntity item : allItems) {
                // localizedName과 title 모두 검색
                String localizedName = getLocalizedName(item);
                String title = item.title;
                
                if ((title != null && title.toLowerCase().contains(lowerQuery)) ||
                    (localizedName != null && localizedName.toLowerCase().contains(lowerQuery))) {
                    items.add(item);
                }
            }
        }
        // The whole visible list was replaced, so a full refresh is the only notification that
        // matches.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        ImageButton btnFavorite;
        EditText etMemo;
        ImageButton btnWidget;
        View divider;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            btnFavorite = itemView.findViewById(R.id.btnFavorite);
            etMemo = itemView.findViewById(R.id.etMemo);
            btnWidget = itemView.findViewById(R.id.btnWidget);
            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Resolution order: null entity gives "", a null key gives the stored title, a string
         * resource named by the key gives its text, and anything else gives the stored title or
         * "".
         */
        private String getLocalizedName(SettingEntity item) {
            String result = "";
            try {
                if (item == null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - entity is null");
                    return "";
                }

                String key = getResourceKey(item.action);
                if (key == null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - getResourceKey returned null for action: " + item.action);
                    return item.title != null ? item.title : "";
                }

                // getIdentifier returns 0 when no resource has that name, e.g. action
                // "android.settings.WIFI_SETTINGS" looks up a string named "wifi_settings".
                int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                if (id != 0) {
                    try {
                        result = context.getString(id);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - context.getString() Exception: " + e.getMessage(), e);
                        result = item.title != null ? item.title : "";
                    }
                } else {
                    result = item.title != null ? item.title : "";
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - Exception: " + e.getMessage(), e);
                result = item != null && item.title != null ? item.title : "";
            }
            return result != null ? result : "";
        }

        /**
         * bind always passes true, since every row in this list is a favorite.
         */
        private void setFavoriteIcon(boolean isFavorite) {
            int color = ContextCompat.getColor(context, isFavorite ? R.color.clean_favorite_on : R.color.clean_favorite_off);
            btnFavorite.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        private void updateWidgetIcon(boolean isInWidget) {
            btnWidget.setImageResource(isInWidget ? R.drawable.set_dashboard_customize_48px : R.drawable.set_dashboard_customize_48px);
            // 위젯 등록 상태(isInWidget)에 따라 컬러 적용
            int color = ContextCompat.getColor(context, isInWidget ? R.color.clean_text_secondary : R.color.clean_action_muted);
            btnWidget.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Holders are reused across positions, so every view and listener is reset here; each
         * listener captures the item currently bound, not an earlier one.
         */
        public void bind(SettingEntity item) {
            // [1] 아이콘 및 틴트 설정
            try {
                String resourceKey = getResourceKey(item.action);
                if (resourceKey == null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getResourceKey returned null for action: " + item.action);
                    ivIcon.setImageResource(R.drawable.settings_applications_48px);
                } else {
                    // For key "wifi_settings" this looks up a drawable named "icon_wifi_settings",
                    // using the generic settings icon when none exists.
                    String iconName = "icon_" + resourceKey;
                    int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    ivIcon.setImageResource(resId != 0 ? resId : R.drawable.settings_applications_48px);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setImageResource() Exception: " + e.getMessage(), e);
                ivIcon.setImageResource(R.drawable.settings_applications_48px);
            }
            SettingsListAdapter.SettingCategory category = SettingsListAdapter.SettingCategory.fromAction(item.action);
            int color = ContextCompat.getColor(context, category.tintColorRes);
            ivIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // [2] 타이틀 및 현지화 설정
            String localizedName = getLocalizedName(item);
            // English mode shows the raw title; otherwise a localized name equal to the title is
            // shown once, and a different one as "localized (title)", e.g. "X (Y)".
            String titleText = isEnglishMode ? item.title : (item.title.equals(localizedName) ? item.title : localizedName + " (" + item.title + ")");
            tvTitle.setText(titleText);

            // [3] 즐겨찾기 버튼 설정
            setFavoriteIcon(true);
            btnFavorite.setOnClickListener(v -> {
                // The confirmation dialog needs a live Activity window, so with any other context,
                // or a finishing Activity, the tap does nothing.
                if (context instanceof Activity && !((Activity)context).isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.text_del_favo)
                            .setMessage(R.string.text_del_dtl)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // Removal goes through the view model, and the widget is refreshed
                                // so it drops the setting as well.
                                viewModel.updateFavorite(item, false);
                                FavoritesWidgetProvider.forceRefresh(context);
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            });

            // [4] 아이템 전체 클릭 설정
            itemView.setOnClickListener(v -> {
                try {
                    // The stored action string is the Intent action; FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity work even when context is not an Activity.
                    Intent intent = new Intent(item.action);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // With no handling activity, the failure is recorded without a toast; only a
                    // thrown exception also shows the error toast.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        viewModel.onSettingInvoked(item);
                    } else {
                        viewModel.onSettingFailed(item, "NoActivityFound");
                    }
                    
                    Logger.d(LOG_TAG1, LOG_TAG2, "class ItemViewHolder bind() - viewModel.onSettingInvoked(entity); // 성공시");
                    
                } catch (Exception e) {
                    viewModel.onSettingFailed(item, e.getClass().getSimpleName() + ": " + e.getMessage());
                    Toast.makeText(context, context.getString(R.string.text_set_link_err02), Toast.LENGTH_SHORT).show();
                    
                    Logger.d(LOG_TAG1, LOG_TAG2, "class ItemViewHolder bind() -  viewModel.onSettingFailed(entity, ; // 실패시");
                }
            });

            // [5] 메모 설정
            etMemo.setText(item.memo != null ? item.memo : "");
            // The memo is saved only when the field loses focus and the text differs, e.g. memo
            // null with empty text still calls updateMemo with "" because "".equals(null) is
            // false.
            etMemo.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    String newMemo = etMemo.getText().toString();
                    if (!newMemo.equals(item.memo)) {
                        viewModel.updateMemo(item, newMemo);
                    }
                }
            });

            // [6] 위젯 설정
            updateWidgetIcon(item.isInWidget);
            // The toggle itself happens in the view model; the icon colour changes only when a
            // later bind gets the updated entity.
            btnWidget.setOnClickListener(v -> viewModel.toggleWidget(item));
        }

        /**
         * Examples: "android.settings.WIFI_SETTINGS" gives "wifi_settings", "abc" and "abc." give
         * themselves lowercased, and null gives null; Locale.ROOT keeps keys the same on every
         * device locale.
         */
        public String getResourceKey(String action) {
        	Logger.d(LOG_TAG1, LOG_TAG2, "getResourceKey() - action:" + action); // 기존 로그태그 with Logger
        	if (action == null) return null;
            int lastDotIndex = action.lastIndexOf('.');
            if (lastDotIndex != -1 && lastDotIndex < action.length() - 1) {
                return action.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT);
            }
            return action.toLowerCase(Locale.ROOT);
        }
    }
    
    
    /**
     * Used by filter, outside any holder; it uses the same fallback order as the holder's lookup,
     * so search matches the names shown in rows.
     */
    public String getLocalizedName(com.tordaro.SmartQuickSettings.mysettings.SettingEntity item) {
        String result = "";
        try {
            if (item == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - entity is null");
                return "";
            }

            String key = getResourceKey(item.action);
            if (key == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - getResourceKey returned null for action: " + item.action);
                return item.title != null ? item.title : "";
            }

            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                try {
                    result = context.getString(id);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - context.getString() Exception: " + e.getMessage(), e);
                    result = item.title != null ? item.title : "";
                }
            } else {
                result = item.title != null ? item.title : "";
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getLocalizedName() - Exception: " + e.getMessage(), e);
            result = item != null && item.title != null ? item.title : "";
        }
        return result != null ? result : "";
    }
    
    public String getResourceKey(String action) {
    	Logger.d(LOG_TAG1, LOG_TAG2, "getResourceKey() - action:" + action); // 기존 로그태그 with Logger
    	if (action == null) return null;
        int lastDotIndex = action.lastIndexOf('.');
        if (lastDotIndex != -1 && lastDotIndex < action.length() - 1) {
            return action.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT);
        }
        return action.toLowerCase(Locale.ROOT);
    }

    /**
     * Both lists get the new data, so any active filter is dropped until filter is called again;
     * newItems must not be null.
     */
    public void setData(List<com.tordaro.SmartQuickSettings.mysettings.SettingEntity> newItems) {
    	Logger.d(LOG_TAG1, LOG_TAG2, "setData()"); // 기존 로그태그 with Logger
        allItems.clear();
        allItems.addAll(newItems);
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
        holder.bind(items.get(position));
        
        if (holder.divider != null) {
        	// Hides the divider under the last row only, e.g. with 3 items positions 0 and 1 show
        	// it and position 2 does not; a row without a divider view is still bound.
        	holder.divider.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    	// attachToRoot is false because RecyclerView attaches the row itself.
    	View view = LayoutInflater.from(context).inflate(R.layout.fragment_favorites_item, parent, false);
        return new FavoriteViewHolder(view);
    }
   
}
