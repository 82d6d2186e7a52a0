/*
 * Serves the profile screen's data: it exposes Room LiveData of profiles with their actions and of
 * enabled-trigger counts per profile, and it runs every write on a newly started background
 * thread. Preset seeding (initPresetProfilesIfNeeded, restoreSystemPresets) holds the static
 * PRESET_INIT_LOCK and first deletes duplicate presets. It then creates any of the five system
 * presets missing by name key or system code. Insert, update, delete and preset creation finish
 * with syncTileSlotsInternal, which re-reads all profiles synchronously and hands them to
 * TileSlotManager. Exceptions are caught and logged, never rethrown to callers.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tordaro.SmartQuickSettings.classes.AutoProfileManager;
import com.tordaro.SmartQuickSettings.tiles.TileSlotManager;
import com.tordaro.SmartQuickSettings.util.Common;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Both LiveData fields are built once in the constructor and shared by every observer of this
 * ViewModel instance.
 */
public class OneTapProfileViewModel extends AndroidViewModel {

    /**
     * The two tags are passed as the first two arguments of every Logger call in this class.
     */
    private static final String LOG_TAG1      = "OneTapProfileViewModel";
    private static final String LOG_TAG2      = "QuickSettings";
    /**
     * Static, so it is shared by all instances in the process; it makes concurrent init and
     * restore runs execute one after another, so two threads cannot both find a preset missing and
     * insert it twice.
     */
    private static final Object PRESET_INIT_LOCK = new Object();

    private final OneTapProfileDao dao;
    private final OneTapTriggerDao triggerDao;
    /**
     * Room LiveData queries re-emit when their tables change, so writes made on the worker threads
     * below reach observers without manual refresh.
     */
    private final LiveData<List<OneTapProfileWithActions>> allProfiles;
    private final LiveData<java.util.List<ProfileTriggerCount>> triggerCounts;

    /**
     * Invoked on the worker thread, not the main thread, so UI work in onComplete must be posted
     * back by the implementer.
     */
    public interface OnRestoreCallback {
        void onComplete(int restoredCount);
    }

    public OneTapProfileViewModel(@NonNull Application application) {
        super(application);
        // Both DAOs come from the same database instance returned here.
        AppDatabase db  = AppDatabase.getInstance(application);
        dao             = db.oneTapProfileDao();
        triggerDao      = db.oneTapTriggerDao();
        allProfiles     = dao.getAllProfilesWithActions();
        triggerCounts   = triggerDao.getEnabledTriggerCountsPerProfile();
    }

    public LiveData<List<OneTapProfileWithActions>> getAllProfiles() {
        return allProfiles;
    }

    public LiveData<java.util.List<ProfileTriggerCount>> getTriggerCounts() {
        return triggerCounts;
    }

    /**
     * 프리셋 초기화 — PRESET_INIT_LOCK으로 직렬화됩니다.
     * 프리셋이 하나도 없으면 전체를 생성하고, 있으면 누락분만 보완합니다.
     */
    public void initPresetProfilesIfNeeded() {
        // Each call starts a fresh, unpooled thread; the lock makes overlapping calls wait instead
        // of seeding in parallel.
        new Thread(() -> {
            synchronized (PRESET_INIT_LOCK) {
                try {
                    // ─── 중복 프리셋 정리 ───
                    int deleted = dao.deleteDuplicatePresets();
                    if (deleted > 0) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "중복 프리셋 " + deleted + "개 삭제됨");
                    }

                    int presetCount = dao.getPresetCount();
                    // Zero takes the full-create path; any nonzero count takes the fill-in path,
                    // which also runs the icon and brightness migration.
                    if (presetCount == 0) {
                        // 프리셋 없음: 전체 5종 생성
                        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 없음 → 전체 프리셋 생성");
                        createAllPresets();
                    } else {
                        // 기존 프리셋 있음: 누락 프리셋 보완 + 데이터 마이그레이션
                        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 이미 존재 (" + presetCount + "개), 누락 프리셋 체크");
                        addMissingPresets();
                    }
                    // Runs after either branch so tiles include newly created presets; since it is
                    // inside the try, it is skipped if a creation step throws.
                    syncTileSlotsInternal();
                } catch (Exception e) {
                    // Logged only; nothing is retried and the caller gets no signal of failure.
                    Logger.e(LOG_TAG1, LOG_TAG2, "프리셋 초기화 실패: " + e);
                }
            }
        }).start();
    }

    /**
     * 프리셋 5종 일괄 생성
     * initPresetProfilesIfNeeded() 내부에서만 호출됩니다.
     */
    private void createAllPresets() {
        // One timestamp is shared, so all five presets get the same createdAt.
        long now = System.currentTimeMillis();
        // actionTypes and actionStates are parallel arrays: element i of each forms one action
        // with sortOrder i, e.g. NORMAL gives DND→0 at 0, SOUND_MODE→1 at 1, BRIGHTNESS→153 at 2,
        // SYNC→1 at 3.
        createPresetProfileIfAbsent("text_preset_normal_mode", "set_circle_24px", 0, now, "NORMAL", new String[]{"DND", "SOUND_MODE", "BRIGHTNESS", "SYNC"}, new int[]{0, 1, 153, 1});
        createPresetProfileIfAbsent("text_preset_meeting_mode", "ic_meeting_mode_24px", 1, now, "MEETING", new String[]{"SOUND_MODE", "DND", "BRIGHTNESS"}, new int[]{1, 1, 128});
        createPresetProfileIfAbsent("text_preset_sleep_mode", "ic_sleep_mode_24px", 2, now, "SLEEP", new String[]{"DND", "BRIGHTNESS"}, new int[]{1, 38});
        createPresetProfileIfAbsent("text_preset_power_save_mode", "ic_power_save_mode_24px", 3, now, "POWER_SAVE", new String[]{"WIFI", "BLUETOOTH", "SYNC", "BRIGHTNESS"}, new int[]{0, 0, 0, 26});
        createPresetProfileIfAbsent("text_preset_driving_mode", "ic_driving_mode_24px", 4, now, "DRIVING", new String[]{"BLUETOOTH", "SOUND_MODE", "BRIGHTNESS"}, new int[]{1, 2, 128});
        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 프로필 5종 생성 완료");
    }

    /**
     * 단일 시스템 프리셋 생성
     *
     * 1. getPresetByName(name)             → 있으면 스킵
     * 2. getPresetBySystemCode(systemCode) → 있으면 스킵
     * 3. 둘 다 없으면                       → 신규 insert
     */
    private void createPresetProfileIfAbsent(String presetNameKey, String iconResName,
                                             int sortOrder, long createdAt,
                                             String systemCode,
                                             String[] actionTypes, int[] actionStates) {
        // 1. 이름 기준으로 먼저 찾음
        if (dao.getPresetByName(presetNameKey) != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 이미 존재 (이름) → 스킵: " + presetNameKey);
            return;
        }

        // 2. 시스템 코드 기준으로 다시 찾음
        if (systemCode != null && dao.getPresetBySystemCode(systemCode) != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 이미 존재 (systemCode) → 스킵: " + systemCode);
            return;
        }

        // Reached only when neither the name key nor the systemCode matched; with a null
        // systemCode the second check is skipped and only the name guards the insert.
        OneTapProfileEntity profile = new OneTapProfileEntity();
        profile.name        = presetNameKey;
        profile.iconResName = iconResName;
        profile.isPreset    = true;
        profile.sortOrder   = sortOrder;
        profile.createdAt   = createdAt;
        profile.isEnabled   = true;
        profile.systemCode  = systemCode;

        // The returned row id becomes the profileId foreign key of every action built below.
        long profileId = dao.insertProfile(profile);

        List<OneTapProfileActionEntity> actions = new ArrayList<>();
        // Length comes from actionTypes, so actionStates must be at least as long or the index
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < actionTypes.length; i++) {
            OneTapProfileActionEntity action = new OneTapProfileActionEntity();
            action.profileId   = profileId;
            action.toggleType  = actionTypes[i];
            action.targetState = actionStates[i];
            action.sortOrder   = i;
            actions.add(action);
        }
        dao.insertActions(actions);

        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 생성 완료: " + presetNameKey
                + " (systemCode=" + systemCode + ", id=" + profileId + ")");
    }

    /**
     * 기존 프리셋 액션 마이그레이션
     * 1. 프리셋 밝기값을 권장값으로 업데이트
     * 2. 수면 모드 프리셋에서 WIFI 액션 제거
     */
    private void migratePresetBrightness() {
        // Values equal the BRIGHTNESS entries in the creation arrays, so presets created earlier
        // in the same run receive the value they already have.
        updateOrAddPresetBrightness("text_preset_normal_mode", 153);
        updateOrAddPresetBrightness("text_preset_meeting_mode", 128);
        updateOrAddPresetBrightness("text_preset_sleep_mode", 38);
        updateOrAddPresetBrightness("text_preset_power_save_mode", 26);
        updateOrAddPresetBrightness("text_preset_driving_mode", 128);
        // 수면 모드 프리셋에서 WIFI 제거
        removePresetAction("text_preset_sleep_mode", "WIFI");
        Logger.d(LOG_TAG1, LOG_TAG2, "프리셋 밝기값 마이그레이션 완료");
    }

    /**
     * 프리셋 프로필에서 특정 액션 타입 제거
     */
    private void removePresetAction(String presetName, String toggleType) {
        // Looked up by name key, not systemCode; a missing preset makes the call a no-op.
        OneTapProfileEntity preset = dao.getPresetByName(presetName);
        if (preset == null) return;
        int deleted = dao.deletePresetAction(preset.id, toggleType);
        if (deleted > 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, presetName + " → " + toggleType + " 액션 제거됨");
        }
    }

    /**
     * 프리셋에 BRIGHTNESS 액션이 있으면 값을 갱신하고,
     * 없으면 마지막 순서로 새로 추가합니다.
     */
    private void updateOrAddPresetBrightness(String presetRefName, int newValue) {
        // A count above zero chooses an in-place update; otherwise a new action is appended, e.g.
        // a preset holding only DND has count 0 and total 1, so BRIGHTNESS is inserted at
        // sortOrder 1 after DND.
        if (dao.getPresetActionCount(presetRefName, "BRIGHTNESS") > 0) {
            dao.updatePresetActionState(presetRefName, "BRIGHTNESS", newValue);
            Logger.d(LOG_TAG1, LOG_TAG2, presetRefName + " 밝기 → " + newValue + " (업데이트)");
        } else {
            OneTapProfileEntity preset = dao.getPresetByName(presetRefName);
            // If no preset has this name, nothing is inserted.
            if (preset == null) return;
            // The total action count is used as the next sortOrder, which places the action last
            // when existing orders run contiguously from 0.
            int nextOrder = dao.getPresetActionTotalCount(presetRefName);
            OneTapProfileActionEntity action = new OneTapProfileActionEntity();
            action.profileId   = preset.id;
            action.toggleType  = "BRIGHTNESS";
            action.targetState = newValue;
            action.sortOrder   = nextOrder;
            dao.insertAction(action);
            Logger.d(LOG_TAG1, LOG_TAG2, presetRefName + " 밝기 → " + newValue + " (신규 추가)");
        }
    }

    /**
     * 누락된 프리셋 추가 + 기존 프리셋 아이콘/밝기 마이그레이션
     */
    private void addMissingPresets() {
        long now = System.currentTimeMillis();
        // Same calls as createAllPresets; each skips presets already present by name or
        // systemCode, so only missing ones are inserted.
        createPresetProfileIfAbsent("text_preset_normal_mode", "set_circle_24px", 0, now, "NORMAL", new String[]{"DND", "SOUND_MODE", "BRIGHTNESS", "SYNC"}, new int[]{0, 1, 153, 1});
        createPresetProfileIfAbsent("text_preset_meeting_mode", "ic_meeting_mode_24px", 1, now, "MEETING", new String[]{"SOUND_MODE", "DND", "BRIGHTNESS"}, new int[]{1, 1, 128});
        createPresetProfileIfAbsent("text_preset_sleep_mode", "ic_sleep_mode_24px", 2, now, "SLEEP", new String[]{"DND", "BRIGHTNESS"}, new int[]{1, 38});
        createPresetProfileIfAbsent("text_preset_power_save_mode", "ic_power_save_mode_24px", 3, now, "POWER_SAVE", new String[]{"WIFI", "BLUETOOTH", "SYNC", "BRIGHTNESS"}, new int[]{0, 0, 0, 26});
        createPresetProfileIfAbsent("text_preset_driving_mode", "ic_driving_mode_24px", 4, now, "DRIVING", new String[]{"BLUETOOTH", "SOUND_MODE", "BRIGHTNESS"}, new int[]{1, 2, 128});
        // 일반 모드 아이콘을 항상 최신값으로 업데이트
        dao.updatePresetIcon("text_preset_normal_mode", "set_circle_24px");
        // Placed after the creates so the brightness lookups find every preset, including any just
        // added.
        migratePresetBrightness();
    }

    /**
     * QS 슬롯 동기화 — 모든 프로필을 다시 읽어서 TileSlotManager에 저장
     */
    private void syncTileSlotsInternal() {
        try {
            // Synchronous DAO read; Room rejects main-thread queries by default, and every caller
            // here runs it on a background thread.
            List<OneTapProfileWithActions> profiles = dao.getAllProfilesWithActionsSync();
            TileSlotManager.syncSlots(getApplication(), profiles);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "QS 타일 슬롯 동기화 실패: " + e);
        }
    }

    public void insertProfile(OneTapProfileEntity profile, List<OneTapProfileActionEntity> actions) {
        new Thread(() -> {
            try {
                long profileId = dao.insertProfile(profile);
                // A null or empty list saves the profile with no actions.
                if (actions != null && !actions.isEmpty()) {
                    // Overwrites profileId on the caller's own action objects with the new row id.
                    for (OneTapProfileActionEntity a : actions) a.profileId = profileId;
                    dao.insertActions(actions);
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "프로필 삽입 완료: " + profile.name + " (id=" + profileId + ")");
                syncTileSlotsInternal();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "프로필 삽입 실패: " + e);
            }
        }).start();
    }

    /**
     * 프로필 실행 통계 업데이트
     * @param profileId 실행된 프로필 ID
     */
    public void onProfileActivated(long profileId) {
        new Thread(() -> {
            try {
                // Unlike the other writes, no tile sync follows this update.
                dao.onProfileActivated(profileId, System.currentTimeMillis());
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "프로필 실행 통계 업데이트 실패: " + e);
            }
        }).start();
    }

    public void updateProfile(OneTapProfileEntity profile, List<OneTapProfileActionEntity> actions) {
        new Thread(() -> {
            try {
                dao.updateProfile(profile);
                // The action list is replaced wholesale: all stored actions are deleted, then the
                // given ones inserted with their sortOrder as supplied; a null or empty list
                // leaves the profile with none.
                dao.deleteActionsForProfile(profile.id);
                if (actions != null && !actions.isEmpty()) {
                    for (OneTapProfileActionEntity a : actions) a.profileId = profile.id;
                    dao.insertActions(actions);
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "프로필 수정 완료: " + profile.name);
                syncTileSlotsInternal();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "프로필 수정 실패: " + e);
            }
        }).start();
    }

    public void deleteProfile(OneTapProfileEntity profile) {
        new Thread(() -> {
            try {
                // Triggers are cancelled before the row is deleted; if cancelling throws, the
                // delete and sync are skipped.
                AutoProfileManager.getInstance(getApplication())
                        .cancelAllTriggersForProfile(profile.id);
                dao.deleteProfile(profile);
                Logger.d(LOG_TAG1, LOG_TAG2, "프로필 삭제 완료: " + profile.name);
                syncTileSlotsInternal();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "프로필 삭제 실패: " + e);
            }
        }).start();
    }

    /** 현재 DB에 저장된 고유 시스템 코드 목록 반환 */
    public List<String> getExistingSystemCodes() {
        // Runs on the caller's thread, unlike the other operations, which start their own threads.
        return dao.getExistingSystemCodes();
    }

    /**
     * 시스템 프리셋 템플릿 단건 생성
     * 생성 후 QS 슬롯을 동기화합니다.
     *
     * @param sortOrder 프리셋 인덱스 (0=NORMAL … 4=DRIVING)
     */
    public void createPresetTemplate(int sortOrder) {
        // sortOrder selects one of five templates; this path does not take PRESET_INIT_LOCK and
        // checks only systemCode, not the name key.
        new Thread(() -> {
            try {
                String nameKey;
                String iconRes;
                String systemCode;
                String[] actionTypes;
                int[]    actionStates;
                long now = System.currentTimeMillis();

                switch (sortOrder) {
                    case 0: // NORMAL
                        nameKey     = "text_preset_normal_mode";
                        iconRes     = "set_circle_24px";
                        systemCode  = "NORMAL";
                        actionTypes  = new String[]{"DND", "SOUND_MODE", "BRIGHTNESS", "SYNC"};
                        actionStates = new int[]{0, 1, 153, 1};
                        break;
                    case 1: // MEETING
                        nameKey     = "text_preset_meeting_mode";
                        iconRes     = "ic_meeting_mode_24px";
                        systemCode  = "MEETING";
                        actionTypes  = new String[]{"SOUND_MODE", "DND", "BRIGHTNESS"};
                        actionStates = new int[]{1, 1, 128};
                        break;
                    case 2: // SLEEP
                        nameKey     = "text_preset_sleep_mode";
                        iconRes     = "ic_sleep_mode_24px";
                        systemCode  = "SLEEP";
                        actionTypes  = new String[]{"DND", "BRIGHTNESS"};
                        actionStates = new int[]{1, 38};
                        break;
                    case 3: // POWER_SAVE
                        nameKey     = "text_preset_power_save_mode";
                        iconRes     = "ic_power_save_mode_24px";
                        systemCode  = "POWER_SAVE";
                        actionTypes  = new String[]{"WIFI", "BLUETOOTH", "SYNC", "BRIGHTNESS"};
                        actionStates = new int[]{0, 0, 0, 26};
                        break;
                    case 4: // DRIVING
                        nameKey     = "text_preset_driving_mode";
                        iconRes     = "ic_driving_mode_24px";
                        systemCode  = "DRIVING";
                        actionTypes  = new String[]{"BLUETOOTH", "SOUND_MODE", "BRIGHTNESS"};
                        actionStates = new int[]{1, 2, 128};
                        break;
                    // An index outside 0 to 4 logs and returns without inserting or syncing.
                    default:
                        Logger.e(LOG_TAG1, LOG_TAG2, "createPresetTemplate: 잘못된 인덱스 " + sortOrder);
                        return;
                }

                // systemCode 기준으로 중복 확인
                if (dao.getPresetBySystemCode(systemCode) != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "createPresetTemplate: 이미 존재 → 스킵 (systemCode=" + systemCode + ")");
                    return;
                }

                OneTapProfileEntity profile = new OneTapProfileEntity();
                profile.name        = nameKey;
                profile.iconResName = iconRes;
                profile.isPreset    = true;
                profile.sortOrder   = sortOrder;
                profile.createdAt   = now;
                profile.isEnabled   = true;
                profile.systemCode  = systemCode;

                long profileId = dao.insertProfile(profile);

                List<OneTapProfileActionEntity> actions = new ArrayList<>();
                for (int i = 0; i < actionTypes.length; i++) {
                    OneTapProfileActionEntity a = new OneTapProfileActionEntity();
                    a.profileId   = profileId;
                    a.toggleType  = actionTypes[i];
                    a.targetState = actionStates[i];
                    a.sortOrder   = i;
                    actions.add(a);
                }
                dao.insertActions(actions);

                Logger.d(LOG_TAG1, LOG_TAG2, "템플릿 프리셋 생성 완료: " + nameKey + " (systemCode=" + systemCode + ", id=" + profileId + ")");
                syncTileSlotsInternal();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "템플릿 프리셋 생성 실패: " + e);
            }
        }).start();
    }

    /**
     * 시스템 모드 전체 복원
     * 현재 DB에서 삭제되거나 없는 시스템 모드를 systemCode 기준으로 재생성합니다.
     */
    public void restoreSystemPresets(OnRestoreCallback callback) {
        new Thread(() -> {
            synchronized (PRESET_INIT_LOCK) {
                try {
                    // 중복 프리셋 정리
                    int deleted = dao.deleteDuplicatePresets();
                    if (deleted > 0) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "restoreSystemPresets: 중복 프리셋 " + deleted + "개 삭제됨");
                    }

                    int restored = 0;
                    long now = System.currentTimeMillis();

                    // Codes with no matching case hit default and continue, so they are neither
                    // created nor counted.
                    for (String systemCode : Common.ALL_SYSTEM_CODES) {
                        // 이미 존재하면 스킵
                        if (dao.getPresetBySystemCode(systemCode) != null) continue;

                        switch (systemCode) {
                            case "NORMAL":
                                createPresetProfileIfAbsent("text_preset_normal_mode", "set_circle_24px", 0, now, "NORMAL", new String[]{"DND", "SOUND_MODE", "BRIGHTNESS", "SYNC"}, new int[]{0, 1, 153, 1});
                                break;
                            case "MEETING":
                                createPresetProfileIfAbsent("text_preset_meeting_mode", "ic_meeting_mode_24px", 1, now, "MEETING", new String[]{"SOUND_MODE", "DND", "BRIGHTNESS"}, new int[]{1, 1, 128});
                                break;
                            case "SLEEP":
                                createPresetProfileIfAbsent("text_preset_sleep_mode", "ic_sleep_mode_24px", 2, now, "SLEEP", new String[]{"DND", "BRIGHTNESS"}, new int[]{1, 38});
                                break;
                            case "POWER_SAVE":
                                createPresetProfileIfAbsent("text_preset_power_save_mode", "ic_power_save_mode_24px", 3, now, "POWER_SAVE", new String[]{"WIFI", "BLUETOOTH", "SYNC", "BRIGHTNESS"}, new int[]{0, 0, 0, 26});
                                break;
                            case "DRIVING":
                                createPresetProfileIfAbsent("text_preset_driving_mode", "ic_driving_mode_24px", 4, now, "DRIVING", new String[]{"BLUETOOTH", "SOUND_MODE", "BRIGHTNESS"}, new int[]{1, 2, 128});
                                break;
                            default:
                                continue;
                        }
                        // Reached only after one of the five known cases ran.
                        restored++;
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2, "restoreSystemPresets: " + restored + "개 복원 완료");
                    syncTileSlotsInternal();

                    if (callback != null) {
                        // restored is the number of codes for which a create was attempted in this
                        // run.
                        callback.onComplete(restored);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "restoreSystemPresets 실패: " + e);
                    // A failure reports 0 even if some presets were inserted before the exception.
                    if (callback != null) callback.onComplete(0);
                }
            }
        }).start();
    }
}
