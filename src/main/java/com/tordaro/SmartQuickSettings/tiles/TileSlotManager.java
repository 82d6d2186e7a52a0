package com.tordaro.SmartQuickSettings.tiles;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.quicksettings.TileService;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.List;

/**
 * Tile 슬롯 관리 유틸리티.
 *
 * 활성화된 프리셋 프로필을 OneTapSlotTile1~5 슬롯에 순서대로 배정하고,
 * 슬롯별 프로필 ID를 SharedPreferences에 저장하며 슬롯 컴포넌트의 ENABLED/DISABLED 상태를 맞춘다.
 * 마지막으로 SLOT_CLASSES 전체에 대해 TileService.requestListeningState()를 호출한다.
 *
 * SharedPreferences 변경은 apply() 대신 commit()으로 동기 기록한다.
 */
public class TileSlotManager {

    private static final String LOG_TAG1 = "TileSlotManager";
    private static final String LOG_TAG2 = "QuickSettings";

    private static final Object SYNC_LOCK = new Object();

    private static final Class<?>[] SLOT_CLASSES = {
            OneTapSlotTile1.class,
            OneTapSlotTile2.class,
            OneTapSlotTile3.class,
            OneTapSlotTile4.class,
            OneTapSlotTile5.class
    };

    /**
     * 프로필 목록으로 타일 슬롯 전체 동기화.
     *
     * @param context   컨텍스트
     * @param appList   OneTapProfileWithActions 목록
     */
    public static void syncSlots(Context context, List<OneTapProfileWithActions> appList) {
    	// One static lock serializes whole syncs, so two concurrent calls cannot interleave slot
    	// keys, component states and the commit; the listening requests also run inside the lock.
    	synchronized (SYNC_LOCK) {
    		Logger.d(LOG_TAG1, LOG_TAG2, "syncSlots() 시작 - 전체 프로필 수: " + (appList != null ? appList.size() : 0));

    		SharedPreferences.Editor editor = androidx.preference.PreferenceManager
                    .getDefaultSharedPreferences(context).edit();

    		PackageManager pm = context.getPackageManager();

    		// ─────────────────────────────────────────────────────────────────
    		// ENABLED 슬롯: 프로필 ID 저장 (SharedPreferences) + 컴포넌트 ENABLED
    		// ─────────────────────────────────────────────────────────────────
    		int activeSlot = 0;

    		if (appList != null) {
    			for (OneTapProfileWithActions item : appList) {
    				// Entries with a null profile are skipped without using up a slot number.
    				if (item.profile == null) continue;

    				// 활성화된 프리셋 프로필만 슬롯에 배정
    				if (!item.profile.isEnabled || !item.profile.isPreset) continue;

    				// 최대 5슬롯 제한: 초과 항목은 무시
    				if (activeSlot >= SLOT_CLASSES.length) break;

    				activeSlot++;
    				// Slot numbers are 1-based, and slot N uses SLOT_CLASSES[N - 1]. For example,
    				// the third qualifying profile is stored under "PREF_TILE_SLOT_PROFILE_ID_3"
    				// and enables OneTapSlotTile3.
    				editor.putLong("PREF_TILE_SLOT_PROFILE_ID_" + activeSlot, item.profile.id);
    				setComponentEnabled(pm, context, SLOT_CLASSES[activeSlot - 1], true);
    				Logger.d(LOG_TAG1, LOG_TAG2, "슬롯 " + activeSlot + " → 프로필: "
                            + item.profile.name + " (id=" + item.profile.id + ")");
    			}
    		}

    		// ─────────────────────────────────────────────────────────────────
    		// DISABLED 슬롯: SharedPreferences 삭제 + 컴포넌트 DISABLED
    		// 배정되지 않은 나머지 슬롯 모두 비활성화
    		// ─────────────────────────────────────────────────────────────────
    		for (int slot = activeSlot; slot < SLOT_CLASSES.length; slot++) {
    			// activeSlot is both the count of assigned slots and the 0-based index of the
    			// first free one. With activeSlot = 2, keys 3 to 5 are removed and tiles 3 to 5
    			// are disabled. With a null or empty list, all five are cleared.
    			editor.remove("PREF_TILE_SLOT_PROFILE_ID_" + (slot + 1));
    			setComponentEnabled(pm, context, SLOT_CLASSES[slot], false);
    			Logger.d(LOG_TAG1, LOG_TAG2, "슬롯 " + (slot + 1) + " → 비활성화");
    		}

    		// The stored IDs are written synchronously before the listening requests below are
    		// sent.
    		editor.commit();

    		Logger.d(LOG_TAG1, LOG_TAG2, "syncSlots() 완료 - 활성 슬롯: " + activeSlot);

    		// 5개 슬롯 모두에 대해 리스닝 상태 갱신 요청
    		requestAllTilesListening(context);
    	}
    }

    /**
     * 슬롯 번호로 현재 슬롯의 프로필 ID 조회
     *
     * @param context     Context
     * @param slotNumber  슬롯 번호 (1~5)
     * @return 해당 슬롯에 매핑된 OneTapProfileEntity.id, 없으면 -1
     */
    public static long getProfileIdForSlot(Context context, int slotNumber) {
    	// Returns -1 for a slot that was never assigned or was cleared by the last sync, and for
    	// numbers outside 1 to 5.
    	return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("PREF_TILE_SLOT_PROFILE_ID_" + slotNumber, -1L);
    }

    // =========================================================================
    // PackageManager 컴포넌트 상태 변경
    // ENABLED  → 등록된 슬롯 컴포넌트 활성화
    // DISABLED → 미사용 슬롯 비활성화
    // =========================================================================
    private static void setComponentEnabled(PackageManager pm, Context context, Class<?> clazz, boolean enable) {
        ComponentName cn = new ComponentName(context, clazz);
        int state = enable
            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        try {
            // A never-changed component reports COMPONENT_ENABLED_STATE_DEFAULT, which differs
            // from both targets. The first sync therefore always writes an explicit state; later
            // syncs write only on change.
            if (pm.getComponentEnabledSetting(cn) != state) {
                // DONT_KILL_APP keeps the app process running while the component state changes.
                pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);
                Logger.d(LOG_TAG1, LOG_TAG2,
                        clazz.getSimpleName() + " → " + (enable ? "ENABLED" : "DISABLED"));
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the remaining slots are still processed.
            Logger.e(LOG_TAG1, LOG_TAG2, "컴포넌트 상태 변경 실패: "
                    + clazz.getSimpleName() + " - " + e.getMessage());
        }
    }

    // 모든 슬롯 타일에 리스닝 상태 갱신 요청 (개별 실패는 무시)
    private static void requestAllTilesListening(Context context) {
        try {
            for (Class<?> slotClass : SLOT_CLASSES) {
                try {
                    // Each tile has its own try, so one failed request does not stop the rest.
                    TileService.requestListeningState(context, new ComponentName(context, slotClass));
                } catch (Exception ignored) {
                }
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "requestAllTilesListening: 전체 슬롯 갱신 요청 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "requestAllTilesListening 오류: " + e.getMessage());
        }
    }
}
