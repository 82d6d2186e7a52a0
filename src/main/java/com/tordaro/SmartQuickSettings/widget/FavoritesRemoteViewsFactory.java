/*
 * Supplies the rows of a collection app widget that lists favorite settings. onDataSetChanged
 * reloads rows from the app database into widgetItems, and getCount, getItemId and getViewAt all
 * read that list, so rows change only after a reload; onDestroy empties it. Each row shows a
 * tinted icon and a possibly localized title derived from the entry's action string. Each row also
 * carries a fill-in intent holding the action and the id.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsListAdapter;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoritesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String LOG_TAG1 = "FavoritesRemoteViewsFactory";
    private static final String LOG_TAG2 = "QuickSettings";

    private final Context context;
    private final Intent srcIntent;

    /**
     * Snapshot of the widget entries. It is replaced as a whole on each reload and cleared on
     * failure, so old and new rows never mix.
     */
    private final List<SettingEntity> widgetItems = new ArrayList<>();

    /**
     * Read from the launching intent's extra and used only in log messages here.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public FavoritesRemoteViewsFactory(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        this.srcIntent = intent;

        if (this.srcIntent != null) {
            this.appWidgetId = this.srcIntent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }
    }

    /**
     * In an English locale, returns the stored title unchanged. Otherwise it looks up a string
     * resource named by the action's resource key. For example, action a.b.WIFI gives key wifi,
     * and a translation WLAN with title Wi-Fi yields "WLAN (Wi-Fi)". A translation equal to the
     * title, ignoring case, is shown alone. A missing resource or a failed lookup falls back to
     * the title, and a null item or title gives an empty string.
     */
    private String getDisplayName(@Nullable SettingEntity item) {
        String displayName;
        String baseName;
        String localizedName;
        String resourceKey;
        int stringResId;
        if (item == null) {
            return "";
        }
        try {
            displayName = "";
            baseName = item.title != null ? item.title : "";
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                return baseName;
            }

            resourceKey = getResourceKey(item.action);
            if (resourceKey != null) {
                stringResId = context.getResources().getIdentifier(
                        resourceKey,
                        "string",
                        context.getPackageName()
                );
                if (stringResId != 0) {
                    localizedName = safeString(stringResId);
                    if (localizedName != null) {
                        if (localizedName.equalsIgnoreCase(baseName)) {
                            displayName = localizedName;
                        } else {
                            displayName = localizedName + " (" + baseName + ")";
                        }
                    } else {
                        displayName = baseName;
                    }
                } else {
                    displayName = baseName;
                }
            } else {
                displayName = baseName;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getDisplayName() - " + e.getMessage(), e);
            displayName = (item != null && item.title != null) ? item.title : "";
        }
        return displayName;
    }

    /**
     * Wraps getString so a resource failure yields null, which getDisplayName treats as no
     * translation.
     */
    private String safeString(int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getDisplayName() getString err: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Resolves a drawable named "icon_" plus the resource key, for example icon_wifi. A null
     * action, a missing drawable or a lookup error gives the generic settings icon, so the result
     * is always a usable id.
     */
    private int getIconResourceId(@Nullable String action) {
        int iconResId;
        String resourceKey;
        String iconName;
        try {
            resourceKey = getResourceKey(action);
            if (resourceKey != null) {
                iconName = "icon_" + resourceKey;
                iconResId = context.getResources().getIdentifier(
                        iconName,
                        "drawable",
                        context.getPackageName()
                );
                if (iconResId == 0) {
                    iconResId = R.drawable.settings_applications_48px;
                }
            } else {
                iconResId = R.drawable.settings_applications_48px;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getIconResourceId() - " + e.getMessage(), e);
            iconResId = R.drawable.settings_applications_48px;
        }
        return iconResId;
    }

    /**
     * Takes the text after the last dot, lower-cased with the root locale so resource names do not
     * vary with the user's language. For example, android.settings.WIFI_SETTINGS gives
     * wifi_settings. With no dot, or a trailing dot, the whole action is lower-cased instead.
     */
    private String getResourceKey(@Nullable String action) {
        String resourceKey;
        int lastDotIndex;
        if (action == null) return null;

        lastDotIndex = action.lastIndexOf('.');
        if (lastDotIndex != -1 && lastDotIndex < action.length() - 1) {
            resourceKey = action.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT);
        } else {
            resourceKey = action.toLowerCase(Locale.ROOT);
        }
        return resourceKey;
    }

    private void loadDataSync() {
        long token;

        Logger.d(LOG_TAG1, LOG_TAG2, "loadDataSync() start");

        // Clears the caller's binder identity so the database read runs as this app rather than as
        // the remote host. The finally block restores it whether or not loading fails.
        token = Binder.clearCallingIdentity();
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            List<SettingEntity> items = db.settingsDao().getWidgetSettingsList();

            // Clearing before adding means a null DAO result leaves the widget empty rather than
            // showing stale rows.
            widgetItems.clear();
            if (items != null) {
                widgetItems.addAll(items);
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "loadDataSync() size=" + widgetItems.size());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "loadDataSync() error: " + e);
            widgetItems.clear();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Produces a bitmap of the drawable tinted with the given color and alpha. It is drawn at its
     * intrinsic size, with each side at least one pixel, and is null if the drawable cannot be
     * loaded.
     */
    private static Bitmap tintBitmap(
            Context context,
            @DrawableRes int drawableResId,
            @ColorInt int color,
            int alpha
    ) {
        Drawable base = AppCompatResources.getDrawable(context, drawableResId);
        if (base == null) {
            return null;
        }

        // mutate() keeps the tint and alpha from affecting other users of the same cached
        // drawable.
        Drawable tintedDrawable = base.mutate();
        DrawableCompat.setTint(tintedDrawable, color);
        tintedDrawable.setAlpha(alpha);

        int width = Math.max(1, tintedDrawable.getIntrinsicWidth());
        int height = Math.max(1, tintedDrawable.getIntrinsicHeight());
        if (width <= 0 || height <= 0) {
            int fallbackDp = 24;
            float density = context.getResources().getDisplayMetrics().density;
            width = Math.round(fallbackDp * density);
            height = width;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tintedDrawable.setBounds(0, 0, width, height);
        tintedDrawable.draw(canvas);

        return bitmap;
    }

    @Override
    public int getCount() {
        int count = widgetItems.size();
        Logger.d(LOG_TAG1, LOG_TAG2, "getCount()=" + count + " (appWidgetId=" + appWidgetId + ")");
        return count;
    }

    /**
     * Uses the database id so rows keep their identity across reloads, as hasStableIds promises.
     * An invalid position falls back to the position itself.
     */
    @Override
    public long getItemId(int position) {
        try {
            return widgetItems.get(position).id;
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (position < 0 || position >= widgetItems.size()) {
            return null;
        }

        SettingEntity item = widgetItems.get(position);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_favorites_item);

        // The category chosen from the action supplies one color, used for both the icon tint and
        // the title text.
        SettingsListAdapter.SettingCategory category =
                SettingsListAdapter.SettingCategory.fromAction(item.action);
        @ColorInt int color = ContextCompat.getColor(context, category.tintColorRes);
        int iconResId = getIconResourceId(item.action);
        // Tinting happens on the IconCompat, which is then converted to a platform Icon for
        // setImageViewIcon.
        IconCompat icon = IconCompat.createWithResource(context, iconResId);
        icon.setTint(color);
        rv.setImageViewIcon(R.id.ivWidgetIcon, icon.toIcon(context));
        rv.setTextColor(R.id.tvWidgetTitle, color);
        rv.setTextViewText(R.id.tvWidgetTitle, getDisplayName(item));

        // Only extras are set here; they are merged into the collection's pending intent template,
        // so a click delivers the action and the setting id.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(
                "favorites_widget_click_action",
                item.action
        );
        fillInIntent.putExtra(
                "setting_id",
                item.id
        );
        rv.setOnClickFillInIntent(R.id.widgetItemRoot, fillInIntent);

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() appWidgetId=" + appWidgetId);
    }

    @Override
    public void onDataSetChanged() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDataSetChanged() appWidgetId=" + appWidgetId);
        // Reads the database synchronously; the widget framework calls this method off the main
        // thread, so blocking here is expected.
        loadDataSync();
    }

    @Override
    public void onDestroy() {
        widgetItems.clear();
    }
}
