package com.tordaro.SmartQuickSettings.mysettings;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OneTapProfileDao {

    // ── OneTapProfileEntity ───────────────────────────────────

    @Insert
    long insertProfile(OneTapProfileEntity profile);

    /**
     * The row is matched by its primary key id.
     */
    @Update
    void updateProfile(OneTapProfileEntity profile);

    /**
     * Only the profile row is deleted; deleteActionsForProfile removes its actions.
     */
    @Delete
    void deleteProfile(OneTapProfileEntity profile);

    // LiveData → Room이 DB 변경 시 자동으로 옵저버에게 전달
    @Query("SELECT * FROM onetap_profiles ORDER BY sortOrder ASC, name ASC")
    @Transaction
    LiveData<List<OneTapProfileWithActions>> getAllProfilesWithActions();

    /**
     * Returns null when no profile has this id. Actions are loaded together with the profile.
     */
    @Query("SELECT * FROM onetap_profiles WHERE id = :profileId")
    @Transaction
    OneTapProfileWithActions getProfileWithActions(long profileId);

    /**
     * Duplicate preset rows are all counted here.
     */
    @Query("SELECT COUNT(*) FROM onetap_profiles WHERE isPreset = 1")
    int getPresetCount();

    // ── OneTapProfileActionEntity ─────────────────────────────

    @Insert
    void insertActions(List<OneTapProfileActionEntity> actions);

    @Insert
    void insertAction(OneTapProfileActionEntity action);

    // 프로필의 모든 액션 삭제
    @Query("DELETE FROM onetap_profile_actions WHERE profileId = :profileId")
    void deleteActionsForProfile(long profileId);

    // ── 기본 프리셋 관련 쿼리 ────────────────────────────────

    // 특정 프리셋의 특정 토글 액션 개수 조회
    @Query("SELECT COUNT(*) FROM onetap_profile_actions " +
            "WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = :presetName AND isPreset = 1) " +
            "AND toggleType = :toggleType")
    int getPresetActionCount(String presetName, String toggleType);

    // 특정 프리셋 전체 액션 개수
    @Query("SELECT COUNT(*) FROM onetap_profile_actions " +
            "WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = :presetName AND isPreset = 1)")
    int getPresetActionTotalCount(String presetName);

    // 프리셋 iconResName 업데이트
    @Query("UPDATE onetap_profiles SET iconResName = :iconResName WHERE name = :name AND isPreset = 1")
    void updatePresetIcon(String name, String iconResName);

    // 특정 프로필의 특정 토글 액션 삭제
    @Query("DELETE FROM onetap_profile_actions WHERE profileId = :profileId AND toggleType = :toggleType")
    int deletePresetAction(long profileId, String toggleType);

    // 프리셋 이름으로 조회
    @Query("SELECT * FROM onetap_profiles WHERE name = :name AND isPreset = 1 LIMIT 1")
    OneTapProfileEntity getPresetByName(String name);

    // systemCode 로 조회
    @Query("SELECT * FROM onetap_profiles WHERE systemCode = :systemCode LIMIT 1")
    OneTapProfileEntity getPresetBySystemCode(String systemCode);

    // 중복 프리셋 영구 삭제: 이름 기준 가장 오래된( id 가 가장 작은) 것만 남기고 나머지 삭제
    @Query("DELETE FROM onetap_profiles WHERE isPreset = 1 AND id NOT IN " +
            "(SELECT MIN(id) FROM onetap_profiles WHERE isPreset = 1 GROUP BY name)")
    int deleteDuplicatePresets();

    // 1. systemCode가 이미 등록된 목록 조회
    @Query("SELECT systemCode FROM onetap_profiles WHERE systemCode IS NOT NULL")
    List<String> getExistingSystemCodes();

    // 2. 실행 통계 기록
    @Query("UPDATE onetap_profiles SET activateCount = activateCount + 1, " +
            "lastActivatedAt = :time WHERE id = :profileId")
    void onProfileActivated(long profileId, long time);

    // 3. 최근 활성화 조회
    @Query("SELECT * FROM onetap_profiles WHERE lastActivatedAt > 0 ORDER BY lastActivatedAt DESC LIMIT 1")
    OneTapProfileEntity getLastActivatedProfile();

    // 4. 동기 전체 조회
    @Query("SELECT * FROM onetap_profiles ORDER BY sortOrder ASC, name ASC")
    @Transaction
    List<OneTapProfileWithActions> getAllProfilesWithActionsSync();


    /**
     * 프리셋 이름과 토글 타입으로 해당 액션의 목표 상태를 갱신
     */
    @Query("UPDATE onetap_profile_actions " +
            "SET targetState = :targetState " +
            "WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = :presetName AND isPreset = 1) " +
            "AND toggleType = :toggleType")
    int updatePresetActionState(String presetName, String toggleType, int targetState);
}
