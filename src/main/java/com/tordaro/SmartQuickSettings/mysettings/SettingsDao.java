/*
 * Room access for the settings table. Live queries feed the UI lists and synchronous ones serve
 * background workers; every filtered list drops rows with failedCount of 2 or more, and most also
 * drop obsolete rows. transactionalInsertSettings is the write step of a scan: it merges stored
 * user and usage fields into the new rows, then replaces them by primary key.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RewriteQueriesToDropUnusedColumns;
import androidx.room.Transaction;
import androidx.room.Update;

import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.List;

@Dao
public interface SettingsDao {

    String LOG_TAG1 = "SettingsDao";
    String LOG_TAG2 = "QuickSettings";


    /**
     * The read of stored rows and the replacing insert run in one transaction.
     */
    @Transaction
    default void transactionalInsertSettings(List<SettingEntity> newList) {
        Logger.d(LOG_TAG1, LOG_TAG2, "transactionalInsertSettings()");

        // 기존 전체 리스트를 한 번만 불러옴
        List<SettingEntity> existingList = getAllSettingsOnce();

        // Compares each new row with each stored one and stops at the first match on action.
        // Fields not copied here, such as title, description, icons, isObsolete and lastScanned,
        // take the incoming values.
        for (SettingEntity newEntity : newList) {
            for (SettingEntity existing : existingList) {
                if (newEntity.action.equals(existing.action)) {
                    // UI 전용 필드 보존
                    newEntity.id = existing.id;
                    newEntity.isFavorite = existing.isFavorite;
                    newEntity.memo = existing.memo;
                    newEntity.isInWidget = existing.isInWidget;

                    // 실행 통계 보존 (기존값 유지)
                    newEntity.invokeCount = existing.invokeCount;
                    newEntity.lastInvokedTime = existing.lastInvokedTime;
                    newEntity.firstInvokedTime = existing.firstInvokedTime;
                    newEntity.failedCount = existing.failedCount;
                    newEntity.lastFailedTime = existing.lastFailedTime;
                    newEntity.lastFailedReason = existing.lastFailedReason;
                    newEntity.isHiddenByUser = existing.isHiddenByUser;
                    break;
                }
            }
        }
        // 최신 데이터만 다시 삽입
        insertAll(newList);
    }




    /**
     * Same query as getAllSettingsOnce; both return every row with no set order.
     */
    @Query("SELECT * FROM settings")
    List<SettingEntity> getAllSettings();


    @Query("SELECT * FROM settings")
    List<SettingEntity> getAllSettingsOnce();

    @Query("UPDATE settings SET isFavorite = 0")
    void clearAllFavorites();



    /**
     * REPLACE drops a row with the same primary key and inserts the new one, so any field a caller
     * does not carry over is lost; a row with id 0 gets a new id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SettingEntity> settings);

    @Query("SELECT * FROM settings WHERE failedCount < 2")
    LiveData<List<SettingEntity>> getValidSettings();

    @Query("SELECT * FROM settings WHERE isFavorite = 1 AND isObsolete = 0 AND failedCount < 2")
    LiveData<List<SettingEntity>> getFavoriteSettings();



    /**
     * Titles sort case-insensitively, and id breaks ties between equal titles.
     */
    @Query("SELECT * FROM settings WHERE isInWidget = 1 AND isObsolete = 0 AND isHiddenByUser = 0 AND failedCount < 2 ORDER BY " +
            "title COLLATE NOCASE ASC, id ASC")
    LiveData<List<SettingEntity>> getWidgetSettings();

    // LiveData 없이 백그라운드 스레드에서 직접 조회하는 동기 버전
    @Query("SELECT * FROM settings WHERE (isInWidget = 1 OR isFavorite = 1) " +
            "  AND isObsolete = 0 " +
            "  AND isHiddenByUser = 0 " +
            "  AND failedCount < 2 " +
            "ORDER BY isInWidget DESC, isFavorite DESC, title COLLATE NOCASE ASC, id ASC")
    List<SettingEntity> getWidgetSettingsList();


    /**
     * Score is the invoke count capped at 50, plus a recency bonus, plus 10 for a favorite, minus
     * 3 per failure. Example: 80 invocations, last used 5 days ago, favorite, one failure gives 50
     * + 10 + 10 - 3 = 67. aiScore has no field in SettingEntity, so the annotation drops it from
     * the mapped columns.
     */
    @Query("SELECT *, (" +
            "MIN(invokeCount, 50) + " +  // invokeCount cap: 최대 50
            "  (CASE " +
            "    WHEN lastInvokedTime > :threeDaysAgo THEN 15 " +
            "    WHEN lastInvokedTime > :oneWeekAgo THEN 10 " +
            "    WHEN lastInvokedTime > :twoWeeksAgo THEN 5 " +
            "    WHEN lastInvokedTime > :oneMonthAgo THEN 2 " +
            "    ELSE 0 END) + " +
            "  (CASE WHEN isFavorite = 1 THEN 10 ELSE 0 END) - " +
            "failedCount * 3 " +
            ") AS aiScore " +
            "FROM settings " +
            "WHERE isObsolete = 0 AND isHiddenByUser = 0 AND failedCount < 2 " +
            "ORDER BY aiScore DESC LIMIT :limit")
    @RewriteQueriesToDropUnusedColumns
    List<SettingEntity> getAIRecommendedSettings(long threeDaysAgo, long oneWeekAgo, long twoWeeksAgo, long oneMonthAgo, int limit);


    /**
     * Only ever sets the flag; it never clears it.
     */
    @Query("UPDATE settings SET isObsolete = 1 WHERE lastScanned < :cutoffTime")
    void markObsolete(long cutoffTime);

    @Query("UPDATE settings SET isFavorite = :isFavorite WHERE id = :id")
    void updateFavorite(long id, boolean isFavorite);


    @Query("UPDATE settings SET isInWidget = :inWidget WHERE id = :id")
    void updateInWidget(long id, boolean inWidget);


    @Query("UPDATE settings SET isObsolete = :isObsolete WHERE id = :id")
    void updateObsolete(long id, int isObsolete);

    @Query("SELECT * FROM settings WHERE id = :id")
    SettingEntity getEntityById(long id);

    @Query("UPDATE settings SET isInWidget = 0 WHERE isInWidget = 1")
    void clearAllWidget();

    /**
     * SQLite evaluates SET expressions against the old row, so invokeCount=0 tests the count
     * before this increment, and firstInvokedTime is stamped on the first call or when it was
     * never set.
     */
    @Query("UPDATE settings SET invokeCount = invokeCount + 1, lastInvokedTime = :time " +
    ", firstInvokedTime = CASE WHEN invokeCount=0 OR firstInvokedTime=0 THEN :time ELSE firstInvokedTime END " +
    "WHERE id = :id")
    void onSettingInvoked(long id, long time);

    /**
     * Raises the count and overwrites the last failure time and reason.
     */
    @Query("UPDATE settings SET failedCount = failedCount + 1, lastFailedTime = :time, lastFailedReason = :reason WHERE id = :id")
    void onSettingFailed(long id, long time, String reason);

    @Update
    void update(SettingEntity entity);

    @Query("UPDATE settings SET isHiddenByUser = 0 WHERE isHiddenByUser = 1")
    void unhideAllSettings();


}
