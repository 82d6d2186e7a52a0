/*
 * Turns a flat list of settings into a grouped RecyclerView list in which each non-empty category
 * gets a HeaderItem row followed by its SettingEntity rows. setData rebuilds the shared itemList
 * and notifies the view. The view-type, stable-id and bind methods all index into itemList by
 * position. ItemViewHolder changes the bound entity in place when the favorite or lock button is
 * pressed, reports the change to the listener and view model, and launches the setting's action as
 * an Intent when the row is tapped. Holders read the adapter's context, viewModel and listener, so
 * the listener should be set before users can click.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG1 = "SettingsListAdapter";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Holds HeaderItem and SettingEntity objects mixed in display order, so a position means the
     * same row in every adapter method; only setData replaces its contents.
     */
    private final List<Object> itemList = new ArrayList<>();
    private final Context context;
    private final SettingsCommonViewModel viewModel;
    private OnFavoriteToggledListener favListener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * A private sentinel object; the payload bind finds it with payloads.contains, which compares
     * it by identity because Object.equals is not overridden.
     */
    private static final Object PAYLOAD_FAVORITE = new Object();

    public interface OnFavoriteToggledListener {
        void onFavoriteToggled(SettingEntity entity, boolean isFavorite);
    }

    public SettingsListAdapter(Context context, SettingsCommonViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
        // With stable ids, RecyclerView uses getItemId to match rows across the full refresh done
        // by setData, so each row's id must stay distinct.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < itemList.size()) {
            Object item = itemList.get(position);
            if (item instanceof SettingEntity) {
                return ((SettingEntity) item).id;
            } else {
                // 헤더의 경우 해시 기반 음수 ID 생성
                return -(item.hashCode() & 0x7FFFFFFFL) - 1;
            }
        }
        // Out-of-range positions get NO_ID instead of throwing.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the item type rather than throwing.
        if (position < 0 || position >= itemList.size()) return TYPE_ITEM;
        Object item = itemList.get(position);
        return item instanceof HeaderItem ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * 검색용으로 SettingEntity의 현재 언어 제목을 반환합니다.
     */
    public String getLocalizedNameForSearch(SettingEntity item) {
        if (item == null) return "";
        
        try {
            // The key is the action's last dot segment in lower case, e.g.
            // "android.settings.WIFI_SETTINGS" gives "wifi_settings", which is then used as a
            // string resource name.
            String resourceKey = getResourceKey(item.action);
            // A null action gives a null key, so the stored title is used without any resource
            // lookup.
            if (resourceKey == null) return item.title != null ? item.title : "";
            
            // ItemViewHolder와 동일한 리소스 조회 로직 사용
            int resId = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
            if (resId != 0) {
                try {
                    return context.getString(resId);
                } catch (Exception e) {
                    // 리소스를 찾지 못하면 원래 title 반환
                    return item.title != null ? item.title : "";
                }
            } else {
                // 리소스를 찾지 못하면 원래 title 반환
                return item.title != null ? item.title : "";
            }
        } catch (Exception e) {
            return item != null && item.title != null ? item.title : "";
        }
    }

    /**
     * 설정 항목의 분류 카테고리를 정의하는 enum입니다.
     *
     * 각 카테고리는 다음 속성을 포함합니다:
     * - 표시 이름 리소스 ID (사용자에게 보여질 이름)
     * - 아이콘 리소스 ID (UI에 표시될 아이콘)
     * - 색상 리소스 ID (카테고리별 색상 구분)
     * - 패턴 문자열 배열 (설정 액션을 카테고리로 분류하기 위한 키워드 패턴)
     *
     * 각 enum 값은 특정 설정 패턴과 매칭되며, 설정 목록을 그룹화하여 표시하기 위해 사용됩니다.
     */
    public enum SettingCategory {
        /**
         * fromAction checks the categories in this declaration order and takes the first substring
         * match, so the order decides overlaps; e.g. "android.settings.DATA_USAGE_SETTINGS"
         * contains "DATA" and lands here before DEVICE's "USAGE" is tried. Matching is
         * case-sensitive, and short patterns such as "APP" or "DATA" also match longer words.
         */
        WIRELESS(R.string.text_cate_wireless, R.drawable.set_wifi_48px, R.color.category_wireless,
            new String[]{
                "WIFI", "BLUETOOTH", "DATA", "VPN", "WIRELESS", "NETWORK",
                "NFC", "CAST", "TETHER", "AIRPLANE", "APN", "CARRIER",
                "SATELLITE"  // 위성 연결 설정
            }),

        DEVICE(R.string.text_cate_device, R.drawable.set_smartphone_48px, R.color.category_device,
            new String[]{
                // 기본 하드웨어
                "DISPLAY", "SOUND", "BATTERY", "MEMORY", "STORAGE", "PRINT",
                "HOME", "INPUT", "HARDWARE",

                // 화면 관련
                "AUTO_ROTATE", "SCREENSAVER", "BRIGHTNESS",

                "QUICK_LAUNCH",     // 퀵런치
                "NIGHT_MODE",       // 야간 모드
                "BEDTIME",          // 취침 모드

                // 앱 관련
                "APPLICATION", "APP", "PERMISSIONS", "NOTIFICATION",
                "DEFAULT", "BUBBLE", "DOMAIN", "MANAGE", "OVERLAY",

                // 기타
                "OPEN_BY_DEFAULT",  // 기본으로 열기
                "USAGE",            // 사용 통계
                "WEBVIEW",          // 웹 보기 앱
            }),

        PERSONAL(R.string.text_cate_personal, R.drawable.set_person_48px, R.color.category_personal,
            new String[]{
                // 기본 개인 정보
                "ACCOUNT", "USER", "LOCATION", "BIO", "FINGERPRINT", "FACE",
                "SECURITY", "PRIVACY", "LOCALE", "LANGUAGE", "REGION",

                // 접근성 및 부가 기능
                "ACCESSIBILITY", "CAPTION", "DICTIONARY",

                // 엔터프라이즈
                "ENTERPRISE", "WORK", "ADMIN",

                "PARENTAL"  // 부모 제어 설정
            }),

        /**
         * The empty pattern array means the loop never matches SYSTEM; an action only gets this
         * category through the fallback in fromAction.
         */
        SYSTEM(R.string.text_cate_system, R.drawable.set_build_48px, R.color.category_system,
            new String[]{ });

        /**
         * A string resource id that setData turns into the header text.
         */
        public final int displayName;
        public final int iconRes;
        public final int tintColorRes;
        public final String[] patterns;

        SettingCategory(int displayName, int iconRes, int tintColorRes, String[] patterns) {
            this.displayName = displayName;
            this.iconRes = iconRes;
            this.tintColorRes = tintColorRes;
            this.patterns = patterns;
        }

        /**
         * Returns the first category whose pattern occurs anywhere in the action; a null action or
         * an action with no match gives SYSTEM, so the result is never null.
         */
        public static SettingCategory fromAction(String action) {
            if (action == null) {
                return SYSTEM; // 기본값은 기타(SYSTEM)으로 반환
            }
            for (SettingCategory category : values()) {
                for (String pattern : category.patterns) {
                    if (action.contains(pattern)) {
                        return category;
                    }
                }
            }
            return SYSTEM; // 어떤 카테고리에도 속하지 않으면 기타(SYSTEM)으로 반환
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // attachToRoot is false because RecyclerView adds the view to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_all_settings_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_all_settings_list_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against stale positions so the casts below only run on an existing row.
        if (position < 0 || position >= itemList.size()) return;

        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.bind((HeaderItem) itemList.get(position));
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.bind((SettingEntity) itemList.get(position));

            // 그룹 내 마지막 아이템 계산
            boolean isLastInGroup = false;
            if (position + 1 < itemList.size()) {
                isLastInGroup = getItemViewType(position + 1) == TYPE_HEADER;
            } else {
                // 마지막 아이템인 경우 그룹의 마지막으로 간주
                isLastInGroup = true;
            }

            // divider 가시성 설정
            if (itemHolder.divider != null) {
                itemHolder.divider.setVisibility(isLastInGroup ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only favorite-only updates take this short path: it refreshes the holder's entity
        // reference and the star tint without a full rebind. Every other case falls through to
        // super, which calls the two-argument full bind.
        if (!payloads.isEmpty() && payloads.contains(PAYLOAD_FAVORITE) && holder instanceof ItemViewHolder) {
            // 즐겨찾기만 변경된 경우 아이콘만 업데이트
            Object item = (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
            if (item instanceof SettingEntity) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.currentEntity = (SettingEntity) item;
                itemHolder.setFavoriteIcon(itemHolder.currentEntity.isFavorite);
                return;
            }
        }
        // 전체 업데이트가 필요한 경우 기본 메서드 호출
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * The list must not be null because its size is read at once; entities with a null action fall
     * into SYSTEM.
     */
    public void setData(List<SettingEntity> list) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setData() called with " + list.size() + " items");

        itemList.clear(); // 매번 전체 갱신

        // Seeding one list per category in enum order makes the LinkedHashMap iterate WIRELESS,
        // DEVICE, PERSONAL, SYSTEM, and it lets the get below never return null. Within a group,
        // entities keep their input order.
        Map<SettingCategory, List<SettingEntity>> grouped = new LinkedHashMap<>();
        for (SettingCategory cat : SettingCategory.values()) {
            grouped.put(cat, new ArrayList<>());
        }

        for (SettingEntity e : list) {
            grouped.get(SettingCategory.fromAction(e.action)).add(e);
        }

        for (Map.Entry<SettingCategory, List<SettingEntity>> entry : grouped.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            // The count is appended to the localized name, e.g. three wireless entries give
            // "<wireless name> (3)"; because the title is part of HeaderItem's hash, the header's
            // stable id changes when its count changes.
            String headerText = context.getString(entry.getKey().displayName)
                + " (" + entry.getValue().size() + ")";
            itemList.add(new HeaderItem(headerText, entry.getKey().iconRes, entry.getKey().tintColorRes));
            itemList.addAll(entry.getValue());
        }
        // Every row is rebuilt, and stable ids let RecyclerView keep the views of entities whose
        // ids persist.
        notifyDataSetChanged(); // 즉시 반영
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivSectionIcon);
            tvHeader = itemView.findViewById(R.id.tvSectionHeader);
        }

        public void bind(HeaderItem headerItem) {
            tvHeader.setText(headerItem.title());
            ivIcon.setImageResource(headerItem.iconRes());

            // The getColor(int, Theme) overload is resolved without a theme here.
            int tintColor = ivIcon.getContext().getResources().getColor(headerItem.tintColorRes(), null);
            ivIcon.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Non-static because its listeners and bind use the adapter's context, viewModel, favListener
     * and getResourceKey.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        public ImageButton btnFavorite;
        ImageButton btnObsolete;
        View divider;
        public SettingEntity currentEntity;
        /**
         * A short lock: a favorite click sets it and clears it 300 ms later. While it is set,
         * further favorite clicks and row taps are ignored.
         */
        private boolean isHandlingClick = false;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            btnFavorite = itemView.findViewById(R.id.btnFavorite);
            btnObsolete = itemView.findViewById(R.id.btnObsolete);
            divider = itemView.findViewById(R.id.divider);

            // 버튼 존재 여부 확인
            if (btnFavorite == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "CRITICAL: btnFavorite is NULL! Check layout XML");
                // Returning here also skips installing the lock-button and row click listeners, so
                // a holder without btnFavorite reacts to no clicks.
                return;
            }

            btnFavorite.setClickable(true);
            btnFavorite.setFocusable(true);
            btnFavorite.setEnabled(true);
            // Each branch returns false, so the touch is not consumed and the click listener still
            // fires; the listener only dims the button while it is pressed.
            btnFavorite.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        return false;
                }
                return false;
            });
            btnFavorite.setOnClickListener(v -> {
                if (isHandlingClick) return;
                isHandlingClick = true;

                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "★★★ btnFavorite CLICKED!");

                    if (currentEntity == null) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "currentEntity is NULL!");
                        return;
                    }

                    // 즐겨찾기 상태 토글
                    boolean previousState = currentEntity.isFavorite;
                    boolean newState = !previousState;

                    // 전후 상태 로깅
                    Logger.d(LOG_TAG1, LOG_TAG2,
                        "Favorite toggle: " + previousState + " → " + newState +
                            " (id: " + currentEntity.id + ", title: " + currentEntity.title + ")");

                    // UI 즉시 업데이트
                    currentEntity.isFavorite = newState;
                    setFavoriteIcon(newState);

                    // 리스너 호출
                    if (favListener != null) {
                        favListener.onFavoriteToggled(currentEntity, newState);
                    }

                    // DB 업데이트 (성공/실패 여부 확인)
                    try {
                        viewModel.updateFavorite(currentEntity, newState);
                        Logger.d(LOG_TAG1, LOG_TAG2, "DB update called successfully");
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "DB update failed: " + e.getMessage(), e);
                        // 실패 시 UI 롤백
                        currentEntity.isFavorite = previousState;
                        setFavoriteIcon(previousState);
                        Toast.makeText(context, "즐겨찾기 업데이트 실패", Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // Runs on every exit, including the early return for a null entity, so the
                    // lock is always released after 300 ms.
                    v.postDelayed(() -> isHandlingClick = false, 300);
                }
            });

            if (btnObsolete != null) {
                btnObsolete.setOnClickListener(v -> {
                    if (currentEntity == null) return;
                    // The entity is the same object stored in itemList, so flipping the flag here
                    // also changes what later binds of this row show.
                    currentEntity.isObsolete = !currentEntity.isObsolete;
                    setObsoleteIcon(currentEntity.isObsolete);
                    viewModel.updateObsolete(currentEntity);

                    String toastMessage = currentEntity.isObsolete
                        ? context.getString(R.string.text_settings_locked)
                        : context.getString(R.string.text_settings_unlocked);

                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                });
            }

            // 아이템 뷰 자체에 클릭 리스너 추가
            itemView.setOnClickListener(v -> {
                if (isHandlingClick) return;

                Logger.d(LOG_TAG1, LOG_TAG2, "itemView clicked");

                if (currentEntity == null) return;

                // Locked entries only show a toast and are never launched.
                if (currentEntity.isObsolete) {
                    Toast.makeText(context, context.getString(R.string.text_settings_locked), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent intent = new Intent(currentEntity.action);
                        // NEW_TASK lets startActivity work when the context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // When no activity handles the action, the failure is reported to the view
                        // model without a toast. Only exceptions, such as a launch error, also
                        // show the error toast.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            viewModel.onSettingInvoked(currentEntity);
                        } else {
                            viewModel.onSettingFailed(currentEntity, "NoActivityFound");
                        }
                    } catch (Exception e) {
                        viewModel.onSettingFailed(currentEntity, e.getClass().getSimpleName() + ": " + e.getMessage());
                        Toast.makeText(context, context.getString(R.string.text_set_link_err02), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * 현재 언어가 영어가 아니면 현지화된 설정 제목에 원래 제목을 괄호로 덧붙입니다.
         *
         * @param item 설정 항목. 다국어 제목 표시를 위해 사용됩니다.
         * @param resourceKey 현지화된 설정 제목을 조회할 때 사용하는 리소스 키.
         * @return 현지화된 제목과 원래 제목이 포함된 문자열, 또는 원래 제목.
         */
        private CharSequence buildDisplayTitle(final SettingEntity item, final String resourceKey) {
            // In an English locale the stored title is returned unchanged. In other locales a
            // string resource named resourceKey is looked up; if it exists and differs from the
            // title ignoring case, both are shown, e.g. localized "와이파이" and title "Wi-Fi" give
            // "와이파이 (Wi-Fi)". If the two are equal, only the localized text is shown.
            String currentLang = Locale.getDefault().getLanguage().toLowerCase();
            String textOriginal = item.title;

                if (!"en".equals(currentLang)) {
                    try {
                        int identifier = context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
                        if (identifier != 0) {
                            String textOther = null;
                            try {
                                textOther = context.getString(identifier);
                            } catch (Exception e) {
                                textOther = null;
                            }
                            if(textOther != null && textOriginal != null) {
                                // The case-insensitive check avoids showing the same word twice,
                                // e.g. "Wi-Fi (wi-fi)".
                                if (textOriginal.equalsIgnoreCase(textOther)) {
                                    return textOther;
                                } else {
                                    return textOther + " (" + textOriginal + ")";
                                }
                            }
                        }
                    } catch (Exception e) {
                        // 조회 실패 시 원래 제목 사용
                    }
                }

            return textOriginal;
        }

        public void bind(SettingEntity item) {
            currentEntity = item;

            String resourceKey = getResourceKey(item.action);
            try {
                // The icon is the drawable named "icon_" plus the key, e.g. "icon_wifi_settings";
                // a lookup result of 0 means no such drawable and gives the generic settings icon.
                String iconKey = "icon_" + resourceKey;
                int identifier = context.getResources().getIdentifier(iconKey, "drawable", context.getPackageName());
                int iconRes = (identifier != 0) ? identifier : R.drawable.settings_applications_48px;
                ivIcon.setImageResource(iconRes);
            } catch(Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setImageResource error: " + e.getMessage());
                ivIcon.setImageResource(R.drawable.settings_applications_48px);
            }
            // The category tint comes from the same fromAction lookup that setData used to group
            // this entity, so the row's color matches its header's color.
            SettingCategory category = SettingCategory.fromAction(item.action);
            int tintColor = context.getResources().getColor(category.tintColorRes, null);
            ivIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

            tvTitle.setText(buildDisplayTitle(item, resourceKey));

            setFavoriteIcon(item.isFavorite);
            setObsoleteIcon(item.isObsolete);

            Logger.v(LOG_TAG1, LOG_TAG2, "Bound entity: " + item.title + " (favorite: " + item.isFavorite + ")");
        }

        /**
         * Only the tint changes between the on and off colors; the drawable stays the same, so the
         * star's image must come from the layout.
         */
        public void setFavoriteIcon(boolean favorite) {
            if (btnFavorite == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setFavoriteIcon: btnFavorite is NULL!");
                return;
            }
            try {
                int colorRes = favorite ? R.color.clean_favorite_on : R.color.clean_favorite_off;
                int color = ContextCompat.getColor(context, colorRes);
                btnFavorite.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Logger.v(LOG_TAG1, LOG_TAG2, "setFavoriteIcon: " + favorite + " (color: 0x" + Integer.toHexString(color) + ")");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setFavoriteIcon error: " + e.getMessage());
            }
        }

        /**
         * Unlike the favorite star, this swaps both the drawable (link or link-off) and the tint.
         */
        public void setObsoleteIcon(boolean obsolete) {
            if (btnObsolete == null) return;
            try {
                btnObsolete.setImageResource(obsolete ? R.drawable.set_link_off_48px : R.drawable.set_link_48px);
                int colorRes = obsolete ? R.color.clean_action_muted : R.color.clean_text_secondary;
                int color = ContextCompat.getColor(context, colorRes);
                btnObsolete.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setObsoleteIcon error: " + e.getMessage());
            }
        }
    }

    /**
     * An immutable value type whose equals and hashCode cover all three fields; its hashCode also
     * feeds the negative stable ids in getItemId, so headers with the same title, icon and tint
     * share an id.
     */
    public static final class HeaderItem {
        private final String title;
        private final int iconRes;
        private final int tintColorRes;

        public HeaderItem(String title, int iconRes, int tintColorRes) {
            this.title = title;
            this.iconRes = iconRes;
            this.tintColorRes = tintColorRes;
        }

        public String title() {
            return title;
        }

        public int iconRes() {
            return iconRes;
        }

        public int tintColorRes() {
            return tintColorRes;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof HeaderItem)) return false;
            HeaderItem that = (HeaderItem) o;
            return iconRes == that.iconRes &&
                tintColorRes == that.tintColorRes &&
                (title != null ? title.equals(that.title) : that.title == null);
        }

        @Override
        public int hashCode() {
            // The same 31-multiplier combination as HashCombiner.combineHash, computed inline.
            int result = iconRes;
            result = 31 * result + tintColorRes;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Produces e.g. "HeaderItem[title=<name> (3), iconRes=<id>, tintColorRes=<id>]", with
            // values and names paired by index.
            return RecordStringHelper.buildToString(new Object[]{title, iconRes, tintColorRes},
                HeaderItem.class, "title;iconRes;tintColorRes");
        }
    }
    /**
     * Returns the lower-cased text after the last dot, e.g. "android.settings.WIFI_SETTINGS" gives
     * "wifi_settings". With no dot, or a dot as the last character, the whole action is
     * lower-cased; a null action gives null. Locale.ROOT keeps the result the same in every device
     * locale.
     */
    public String getResourceKey(String action) {
        if(action == null) return null;

        int lastDot = action.lastIndexOf('.');
        if (lastDot != -1 && lastDot < action.length() - 1) {
            return action.substring(lastDot + 1).toLowerCase(Locale.ROOT);
        } else {
            return action.toLowerCase(Locale.ROOT);
        }
    }

    /**
     * 즐겨찾기 수동 관리를 위한 리스너 설정
     */
    public void setOnFavoriteToggledListener(OnFavoriteToggledListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops
        // notifications.
        this.favListener = listener;
    }
}
