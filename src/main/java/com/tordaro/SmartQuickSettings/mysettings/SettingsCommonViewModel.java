/*
 * Keeps the settings table in step with the Settings screens this device can open, and hands it to
 * the UI. Read methods return Room LiveData from SettingsDao or post the result of a one-off
 * query. Every write, scan and one-off query runs on a newly started Thread rather than the
 * caller's. A scan reflects over the ACTION_ constants of android.provider.Settings and keeps
 * those some activity can handle. It merges each with its stored row and then flags rows unseen
 * for a day as obsolete; the refresh methods use the stored lastScanned time to decide whether to
 * scan.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsCommonViewModel extends AndroidViewModel {

    static final String LOG_TAG1 = "SettingsCommonViewModel";
    static final String LOG_TAG2 = "QuickSettings";


    private final SettingsDao dao;
    private final Application application;

    /**
     * One day in milliseconds (86,400,000), used both as the rescan age limit and as the
     * markObsolete window.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;



    /**
     * Takes its DAO from the AppDatabase singleton; scanSettings looks up its own DAO from the
     * context it receives.
     */
    public SettingsCommonViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        AppDatabase db = AppDatabase.getInstance(application);
        dao = db.settingsDao();
    }

    /**
     * Sets isFavorite to 0 on every row, in the background.
     */
    public void clearAllFavorites() {
        new Thread(dao::clearAllFavorites).start();
    }

    public LiveData<List<SettingEntity>> getAIRecommendedSettings() {
        long now = System.currentTimeMillis();

        // Cutoffs are now minus 3, 7, 14 and 30 days; the query compares lastInvokedTime against
        // them for the recency bonus and returns at most 10 rows.
        long threeDays = now - 3L * 24 * 60 * 60 * 1000;
        long oneWeek   = now - 7L * 24 * 60 * 60 * 1000;
        long twoWeeks  = now - 14L * 24 * 60 * 60 * 1000;
        long oneMonth  = now - 30L * 24 * 60 * 60 * 1000;

        // A new MutableLiveData on each call, empty until the worker posts the single query result
        // and never updated after that.
        MutableLiveData<List<SettingEntity>> result = new MutableLiveData<>();

        new Thread(() -> {
            List<SettingEntity> list = dao.getAIRecommendedSettings(threeDays, oneWeek, twoWeeks, oneMonth, 10);
            result.postValue(list);
        }).start();

        return result;
    }

    public LiveData<List<SettingEntity>> getFavoriteSettings() {
        return dao.getFavoriteSettings();
    }


    public LiveData<List<SettingEntity>> getValidSettings() {
        return dao.getValidSettings();
    }

    public LiveData<List<SettingEntity>> getWidgetSettings() {
        return dao.getWidgetSettings();
    }


    /**
     * Once a setting's failedCount reaches 2, it drops out of the valid, favorite, widget and
     * recommended queries, which all require failedCount < 2.
     */
    public void onSettingFailed(SettingEntity entity, String reason) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSettingFailed - entity.action: " + entity.action);
        new Thread(() -> {
            try {
                long currentTime = System.currentTimeMillis();
                dao.onSettingFailed(entity.id, currentTime, reason);  // custom DAO method
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "onSettingFailed() error: " + e.getMessage());
            }
        }).start();
    }



    /**
     * Updates invoke count and last invoked time in DB in background.
     */
    public void onSettingInvoked(SettingEntity entity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSettingInvoked - entity.action: " + entity.action);
        // The count is raised in SQL on the stored row, so the entity object's own invokeCount is
        // left unchanged.
        new Thread(() -> {
            try {
                long currentTime = System.currentTimeMillis();
                dao.onSettingInvoked(entity.id, currentTime);  // custom DAO method
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "onSettingInvoked() error: " + e.getMessage());
            }
        }).start();
    }


    /**
     * Scans when force is set or the stored scan is over a day old. Age comes from whichever row
     * getAllSettings returns first; an empty table gives lastScan 0, so a scan runs. Example: a
     * scan 25 hours ago gives 90,000,000 > 86,400,000, so it rescans.
     */
    public void refreshSettings(final boolean force) {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshSettings(force=" + force + ")");
        new Thread(() -> {
            long now = System.currentTimeMillis();
            long lastScan = 0;

            List<SettingEntity> existingList = dao.getAllSettings();
            if (existingList != null && !existingList.isEmpty()) {
                lastScan = existingList.get(0).lastScanned;
            }

            if (force || now - lastScan > DAY_MILLIS) {
                // scanSettings starts its own thread, so this worker only does the age check.
                scanSettings(application.getApplicationContext());
            }
        }).start();
    }


    /**
     * Same age check as refreshSettings, without the force override.
     */
    public void refreshSettingsIfNeeded() {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshSettingsIfNeeded()");
        new Thread(() -> {
            long now = System.currentTimeMillis();
            long lastScan = 0;

            List<SettingEntity> existingList = dao.getAllSettings();
            if (existingList != null && !existingList.isEmpty()) {
                lastScan = existingList.get(0).lastScanned;
            }

            if (now - lastScan > DAY_MILLIS) {
                scanSettings(application.getApplicationContext());
            }
        }).start();
    }


    public void scanSettings(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "scanSettings() ======================= 데이터 새로 불러오기....");
        new Thread(() -> {
            List<SettingEntity> newList = new ArrayList<>();
            long now = System.currentTimeMillis();

            SettingsDao dao = AppDatabase.getInstance(context).settingsDao();
            List<SettingEntity> existingList = dao.getAllSettings();

            // Keyed by action; if two stored rows share an action, the later one wins.
            Map<String, SettingEntity> existingMap = new LinkedHashMap<>();
            for (SettingEntity entity : existingList) {
                existingMap.put(entity.action, entity);
            }

            // Only public static String constants whose names start with ACTION_ are used;
            // field.get(null) reads their value.
            for (Field field : Settings.class.getFields()) {
                if (field.getName().startsWith("ACTION_") && field.getType() == String.class) {
                    try {
                        String action = (String) field.get(null);
                        Intent intent = new Intent(action);
                        // Actions that no activity on this device can handle are skipped, so they
                        // keep their old lastScanned and can later be marked obsolete.
                        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() == false) {
                            String title = humanize(field.getName());
                            SettingEntity newEntity = new SettingEntity();
                            newEntity.action = action;
                            newEntity.title = title;
                            newEntity.lastScanned = now;

                            // Carrying over the stored id makes the REPLACE insert overwrite the
                            // existing row instead of adding one; transactionalInsertSettings
                            // repeats this merge and also keeps widget and usage fields.
                            SettingEntity existing = existingMap.get(action);
                            if (existing != null) {
                                newEntity.isObsolete = existing.isObsolete;
                                newEntity.isFavorite = existing.isFavorite;
                                newEntity.memo = existing.memo;
                                newEntity.id = existing.id;
                            } else {
                                newEntity.isObsolete = false;
                                newEntity.isFavorite = false;
                                newEntity.memo = "";
                            }

                            newList.add(newEntity);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            // The insert runs before the obsolete pass, so freshly scanned rows already carry
            // lastScanned = now and are not flagged.
            dao.transactionalInsertSettings(newList);

            // 하루 이상 스캔되지 않은 항목은 obsolete 처리
            dao.markObsolete(now - DAY_MILLIS);
        }).start();
    }


    /**
     * ACTION_WIFI_SETTINGS loses its prefix, becomes "wifi settings", then "Wifi Settings" once
     * each word is capitalised and the trailing space trimmed.
     */
    private String humanize(String constantName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "humanize() - constantName:" + constantName);
        String trimmed = constantName.replaceFirst("^ACTION_", "");
        String lowerCased = trimmed.toLowerCase().replace('_', ' ');

        StringBuilder sb = new StringBuilder();
        for (String word : TextUtils.split(lowerCased, " ")) {
            sb.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }



    /**
     * Writes the whole entity as it stands, so the caller must already have set isFavorite, and
     * any stale field on the object replaces the stored value.
     */
    public void toggleFavorite(SettingEntity entity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleFavorite() - DEPRECATED: Use updateFavorite instead");
        new Thread(() -> {
            try {
                dao.update(entity);  // simply update entire entity(regardless of isFavorite state)
                Logger.d(LOG_TAG1, LOG_TAG2, "toggleFavorite() - updated entity with current state");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "toggleFavorite() error: " + e.getMessage(), e);
            }
        }).start();
    }


    public void toggleWidget(SettingEntity entity) {
        // before
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleWidget() - id: " + entity.id + ", before: " + entity.isInWidget);

        // Flipped on the caller's thread before the write so the UI object changes at once; the
        // new value is captured for the worker.
        entity.isInWidget = !entity.isInWidget;
        final boolean inWidget = entity.isInWidget;
        new Thread(() -> {
            try {
                dao.updateInWidget(entity.id, inWidget);

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error updating widget: " + e.getMessage());
            }
            // Runs even when the update threw, telling every FavoritesWidgetProvider instance to
            // reload its widget_listview data.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
            ComponentName myWidget = new ComponentName(getApplication(), FavoritesWidgetProvider.class);
            int[] widgetIds = widgetManager.getAppWidgetIds(myWidget);
            widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_listview);

            // after
            Logger.d(LOG_TAG1, LOG_TAG2, "toggleWidget() - updated id: " + entity.id + ", after: " + entity.isInWidget);
        }).start();
    }



    public void updateObsolete(final SettingEntity entity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateObsolete() - id: " + entity.id + ", isObsolete: " + entity.isObsolete);
        new Thread(() -> {
            try {
                // The DAO takes an int, so the boolean is passed as 1 or 0.
                dao.updateObsolete(entity.id, entity.isObsolete ? 1 : 0);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "updateObsolete() error: " + e.getMessage());
            }
        }).start();
    }

    public void unhideAllSettings() {
        new Thread(() -> {
            try {
                dao.unhideAllSettings();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "unhideAllSettings() error: " + e.getMessage());
            }
        }).start();
    }


    /**
     * Sets memo on the worker thread, then rewrites every column from the entity, not only memo.
     */
    public void updateMemo(SettingEntity entity, String newMemo) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateMemo()");
        new Thread(() -> {
            entity.memo = newMemo;
            dao.update(entity);
        }).start();
    }


    /**
     * Writes only the isFavorite column; the entity object is not modified, so the caller must
     * update it if the UI reads it.
     */
    public void updateFavorite(final SettingEntity entity, boolean newFavoriteState) {
        // Update only the favorite field in the database
        Logger.d(LOG_TAG1, LOG_TAG2, "updateFavorite() - id: " + entity.id +
                ", title: " + entity.title + ", isFavorite: " + newFavoriteState);

        new Thread(() -> {
            try {
                dao.updateFavorite(entity.id, newFavoriteState);
                Logger.d(LOG_TAG1, LOG_TAG2, "updateFavorite() - DB updated successfully");

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "updateFavorite() error: " + e.getMessage(), e);
            }
        }).start();
    }

}
