package com.tordaro.SmartQuickSettings.mysettings;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * OneTap trigger CRUD.
 *
 * - getAllEnabledTriggers: 전체 활성 트리거 로드
 * - getEnabledTriggersByType: 특정 타입만 필터링
 * - onTriggerFired: 발동 후 카운트 증가 + 시각 기록
 */
@Dao
public interface OneTapTriggerDao {

    /**
     * Returns the row id SQLite assigns. The profileId must match an existing profile row because
     * of the foreign key.
     */
    @Insert
    long insertTrigger(OneTapTriggerEntity entity);

    /**
     * Matches the row by primary key id and writes every column from the passed object.
     */
    @Update
    void updateTrigger(OneTapTriggerEntity entity);

    @Delete
    void deleteTrigger(OneTapTriggerEntity entity);

    /**
     * Oldest first by createdAt. The LiveData emits again whenever onetap_triggers changes.
     */
    @Query("SELECT * FROM onetap_triggers WHERE profileId = :profileId ORDER BY createdAt ASC")
    LiveData<List<OneTapTriggerEntity>> getTriggersForProfile(long profileId);

    /**
     * Same query without LiveData. Room rejects it on the main thread, so call it from a
     * background thread.
     */
    @Query("SELECT * FROM onetap_triggers WHERE profileId = :profileId ORDER BY createdAt ASC")
    List<OneTapTriggerEntity> getTriggersForProfileSync(long profileId);

    @Query("SELECT * FROM onetap_triggers WHERE id = :id")
    OneTapTriggerEntity getTriggerById(long id);

    /** 전체 활성 트리거 */
    @Query("SELECT * FROM onetap_triggers WHERE isEnabled = 1")
    List<OneTapTriggerEntity> getAllEnabledTriggers();

    /** 특정 타입만 */
    @Query("SELECT * FROM onetap_triggers WHERE isEnabled = 1 AND triggerType = :type")
    List<OneTapTriggerEntity> getEnabledTriggersByType(String type);

    /** 트리거 발동 후 기록 */
    @Query("UPDATE onetap_triggers SET triggerCount = triggerCount + 1, lastTriggeredAt = :time WHERE id = :triggerId")
    void onTriggerFired(long triggerId, long time);

    /** 트리거 활성/비활성 전환 */
    @Query("UPDATE onetap_triggers SET isEnabled = :enabled WHERE id = :triggerId")
    void setTriggerEnabled(long triggerId, boolean enabled);

    /**
     * 전체 프로파일의 활성 트리거 개수를 한 번에 조회.
     */
    @Query("SELECT profileId, COUNT(*) as count FROM onetap_triggers WHERE isEnabled = 1 GROUP BY profileId")
    List<ProfileTriggerCount> getEnabledTriggerCountsPerProfileSync();

    /** LiveData 버전 */
    @Query("SELECT profileId, COUNT(*) as count FROM onetap_triggers WHERE isEnabled = 1 GROUP BY profileId")
    LiveData<List<ProfileTriggerCount>> getEnabledTriggerCountsPerProfile();
}
