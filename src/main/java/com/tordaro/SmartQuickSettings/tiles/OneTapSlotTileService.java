/*
 * Base quick settings tile whose subclasses each provide a slot number, which TileSlotManager maps
 * to a one-tap profile id. While the tile is listening, it loads that profile on a shared worker
 * thread and posts the label, icon and state back to the main thread. The tile is ACTIVE only when
 * the slot's profile id equals the stored last-applied id. A click runs the profile through
 * OneTapProfileExecutor, writes the last-applied id first, and restores the old id on error. A
 * pref listener re-renders the tile when another writer changes that id. The destroyed flag stops
 * queued work from touching the tile after the service ends.
 */
package com.tordaro.SmartQuickSettings.tiles;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.classes.OneTapProfileExecutor;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileDao;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 슬롯 기반 타일 서비스
 */
public abstract class OneTapSlotTileService extends TileService {

    // ────────────────────────────────────────────────────────────────────────
    // 상수
    // ────────────────────────────────────────────────────────────────────────
    private static final String LOG_TAG1 = "OneTapSlotTileService";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Clicks closer together than this are dropped: with a prior click at 1000 ms, a click at 1400
     * ms gives 400 < 500 and is ignored, while one at 1500 ms gives exactly 500 and is accepted.
     */
    private static final long   CLICK_DEBOUNCE_MS       = 500L;
    /**
     * Delay used by scheduleUpdateTile, so pref changes arriving within 200 ms of each other
     * collapse into one updateTile call.
     */
    private static final long   UPDATE_TILE_DEBOUNCE_MS = 200L;
    /**
     * retryUpdateTile runs attempts 1 to 3, each 500 ms after the previous one, so getQsTile is
     * rechecked at most three times over about 1.5 s before the service gives up at attempt 4.
     */
    private static final int    QS_TILE_RETRY_MAX       = 3;
    private static final long   QS_TILE_RETRY_DELAY_MS  = 500L;

    // ────────────────────────────────────────────────────────────────────────
    // 정적 스레드 풀 — 프로세스 당 1개 공유
    // ────────────────────────────────────────────────────────────────────────
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                // There is one worker thread for every slot instance in the process, so DB loads
                // and profile runs from all slots queue and run one at a time in submission order.
                Thread t = new Thread(r, "OneTapSlotTile-Worker");
                // As a daemon thread, the worker does not keep the VM alive on its own.
                t.setDaemon(true);
                return t;
            });

    // ────────────────────────────────────────────────────────────────────────
    // 추상 메서드
    // ────────────────────────────────────────────────────────────────────────
    public abstract int getSlotNumber();

    // ────────────────────────────────────────────────────────────────────────
    // 필드
    // ────────────────────────────────────────────────────────────────────────
    private final Handler       mainHandler   = new Handler(Looper.getMainLooper());
    // destroyed 플래그
    private volatile boolean    destroyed     = false;
    /**
     * Blocks a second click while this slot's background load is still running. onClick sets it,
     * and it is cleared either in the unbound branch or in the worker task's finally block.
     */
    private final AtomicBoolean executing     = new AtomicBoolean(false);
    /**
     * Wall-clock milliseconds of the last accepted click. Its starting value of 0 makes the first
     * click always pass the debounce check.
     */
    private volatile long       lastClickTime = 0;
    /**
     * Raised only around this service's own write of the last-profile key so that prefListener can
     * tell that write apart from changes made elsewhere.
     */
    private volatile boolean    selfUpdatingPref = false;

    // ────────────────────────────────────────────────────────────────────────
    // updateTileRunnable: 디바운스용 Runnable
    // ────────────────────────────────────────────────────────────────────────
    private final Runnable updateTileRunnable = this::updateTile;

    // ────────────────────────────────────────────────────────────────────────
    // LAST_PROFILE_ID 변경 감지 리스너
    // ────────────────────────────────────────────────────────────────────────
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
            (prefs, key) -> {
                // Only the last-applied-profile key matters here, and every other key is ignored.
                // The listener is registered only between onStartListening and onStopListening.
                if ("PREFERENCE_LAST_ONETAP_PROFILE_ID".equals(key)) {
                    // selfUpdatingPref = true 이면 자신이 쓴 변경 → 타일 갱신 불필요
                    if (selfUpdatingPref) {
                        // This change came from this service's own write in onClick, which
                        // refreshes all tiles itself on success.
                        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                                + "] prefListener: selfUpdatingPref → 무시");
                        return;
                    }
                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                            + "] prefListener: LAST_PROFILE_ID 변경 감지 → scheduleUpdateTile()");
                    // This goes through the debounced path instead of calling updateTile directly,
                    // so a burst of writes triggers one re-render.
                    scheduleUpdateTile();
                }
            };

    // ────────────────────────────────────────────────────────────────────────
    // getIconResId() — iconResName 기반 아이콘 조회
    // ────────────────────────────────────────────────────────────────────────

    /**
     * 프로파일에 저장된 아이콘 리소스명으로 R.drawable.* ID 조회.
     * 실패 시 기본 아이콘(R.drawable.ic_onetap_mode_48px)으로 폴백.
     *
     * getResources().getIdentifier(name, "drawable", pkg) 로 조회.
     */
    private int getIconResId(String iconResName) {
        // A null or empty name skips the lookup. getIdentifier returns 0 for a name with no
        // matching drawable, which also leads to the default icon.
        if (iconResName != null && !iconResName.isEmpty()) {
            try {
                // The lookup searches by name in this app's own package under the drawable type.
                int resId = getResources().getIdentifier(
                        iconResName, "drawable", getPackageName());
                if (resId != 0) return resId;
            } catch (Exception e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                        + "] getIconResId: 리소스 조회 실패 → 기본 아이콘 (" + iconResName + ")");
            }
        }
        // 기본 아이콘으로 폴백
        return R.drawable.ic_onetap_mode_48px;
    }

    // ────────────────────────────────────────────────────────────────────────
    // getProfileDisplayName
    // ────────────────────────────────────────────────────────────────────────
    private String getProfileDisplayName(String nameString) {
        // The stored name may be a string resource name or plain text. If a string resource with
        // that name exists, its localized text is returned; otherwise the name comes back
        // unchanged, as with a user-typed name that matches no resource.
        try {
            int resId = getResources().getIdentifier(nameString, "string", getPackageName());
            return resId != 0 ? getString(resId) : nameString;
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                    + "] getProfileDisplayName: 리소스 조회 실패 → 원본 (" + nameString + ")");
            return nameString;
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // openApp()
    // ────────────────────────────────────────────────────────────────────────
    private void openApp() {
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] openApp()");
        try {
            // An explicit intent to MainActivity carries an extra naming the fragment to show.
            // NEW_TASK is required because the start comes from a service context, not an
            // activity.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openFragment", "OneTapModeFragment");
            // On API 34 and above the PendingIntent overload of startActivityAndCollapse is used,
            // and older releases take the Intent overload. Request code 0 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent and refreshes its extras each time.
            if (Build.VERSION.SDK_INT >= 34) {
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                startActivityAndCollapse(pi);
            } else {
                startActivityAndCollapse(intent);
            }
        } catch (Exception e) {
            // A failure to open the app is only logged, and the click handler returns normally.
            Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                    + "] 앱 열기 실패: " + e.getMessage());
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // static requestAllTilesUpdate()
    // ────────────────────────────────────────────────────────────────────────
    public static void requestAllTilesUpdate(Context context) {
        try {
            // These are the five concrete slot subclasses. A new slot class must be added here or
            // it will not be refreshed after a profile runs.
            Class<?>[] tileClasses = {
                    OneTapSlotTile1.class, OneTapSlotTile2.class, OneTapSlotTile3.class,
                    OneTapSlotTile4.class, OneTapSlotTile5.class,
            };
            for (Class<?> cls : tileClasses) {
                try {
                    // This asks the system to bind each tile and call its onStartListening, which
                    // calls updateTile. A failure for one class is swallowed so the rest are still
                    // requested.
                    TileService.requestListeningState(
                            context, new ComponentName(context, cls));
                } catch (Exception e) {
                    // 개별 타일 요청 실패는 무시
                }
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "requestAllTilesUpdate: 전체 슬롯 갱신 요청 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "requestAllTilesUpdate 오류: " + e.getMessage());
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // retryUpdateTile()
    // ────────────────────────────────────────────────────────────────────────
    private void retryUpdateTile(int attempt) {
        // The chain stops once three retries are used up or the service has ended. The attempt
        // number only grows by one on each delayed check.
        if (attempt > QS_TILE_RETRY_MAX || destroyed) {
            Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                    + "] retryUpdateTile: 재시도 초과 또는 destroyed → 포기 (attempt=" + attempt + ")");
            return;
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                + "] retryUpdateTile: " + attempt + "/" + QS_TILE_RETRY_MAX
                + " → " + QS_TILE_RETRY_DELAY_MS + "ms 후 재시도");
        // This waits, then checks again. A null tile schedules the next attempt recursively, and a
        // non-null tile hands off to the normal render.
        mainHandler.postDelayed(() -> {
            if (destroyed) return;
            Tile tile = getQsTile();
            if (tile != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                        + "] retryUpdateTile: getQsTile() 성공 → updateTile()");
                updateTile();
            } else {
                retryUpdateTile(attempt + 1);
            }
        }, QS_TILE_RETRY_DELAY_MS);
    }

    // ────────────────────────────────────────────────────────────────────────
    // scheduleUpdateTile(): debounce 적용
    // ────────────────────────────────────────────────────────────────────────
    private void scheduleUpdateTile() {
        // Removing the pending runnable before posting means only the latest request survives:
        // requests at 0, 100 and 150 ms produce one updateTile at 350 ms.
        mainHandler.removeCallbacks(updateTileRunnable);
        mainHandler.postDelayed(updateTileRunnable, UPDATE_TILE_DEBOUNCE_MS);
    }

    // ────────────────────────────────────────────────────────────────────────
    // updateTile() — 타일 시각적 상태 갱신
    // ────────────────────────────────────────────────────────────────────────
    private void updateTile() {
        if (destroyed) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] updateTile: destroyed → 스킵");
            return;
        }

        // getQsTile can be null when the tile is not bound yet, which starts a fresh retry chain
        // at attempt 1.
        Tile tile = getQsTile();
        int  slot = getSlotNumber();

        if (tile == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: getQsTile() null → 재시도 스케줄");
            retryUpdateTile(1);
            return;
        }

        // A value of 0 or below means no profile is bound to this slot.
        long profileId = TileSlotManager.getProfileIdForSlot(getApplicationContext(), slot);
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: profileId=" + profileId);

        // 프로파일 미바인딩 → 기본 대기 상태
        if (profileId <= 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: 미바인딩 → INACTIVE");
            // An unbound slot shows the generic mode label and icon, INACTIVE, with no subtitle.
            // The subtitle is only set from API 29 (Q), where setSubtitle exists.
            tile.setLabel(getString(R.string.text_tile_onetap_mode));
            tile.setIcon(Icon.createWithResource(this, R.drawable.ic_onetap_mode_48px));
            tile.setState(Tile.STATE_INACTIVE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tile.setSubtitle(null);
            }
            tile.updateTile();
            return;
        }

        // The profile query runs on the worker thread, and only the finished values are posted
        // back, since the tile must be changed on the main thread.
        EXECUTOR.execute(() -> {
            try {
                if (destroyed) return;

                AppDatabase        db = AppDatabase.getInstance(getApplicationContext());
                OneTapProfileDao dao = db.oneTapProfileDao();

                // A bound id that no longer resolves to a profile row gets the same default
                // INACTIVE look as an unbound slot.
                OneTapProfileWithActions profileWithActions = dao.getProfileWithActions(profileId);
                OneTapProfileEntity entity = profileWithActions != null
                        ? profileWithActions.profile : null;

                if (entity == null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: 프로필 DB 조회 null → INACTIVE");
                    // The service may have ended or lost its tile while the query ran, so
                    // destroyed and getQsTile are checked again on the main thread.
                    mainHandler.post(() -> {
                        if (!destroyed) {
                            Tile t = getQsTile();
                            if (t != null) {
                                t.setLabel(getString(R.string.text_tile_onetap_mode));
                                t.setIcon(Icon.createWithResource(this, R.drawable.ic_onetap_mode_48px));
                                t.setState(Tile.STATE_INACTIVE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    t.setSubtitle(null);
                                }
                                t.updateTile();
                            }
                        }
                    });
                    return;
                }

                // The name and icon are resolved here on the worker, and only final values are
                // captured for the main-thread post.
                final String displayName = getProfileDisplayName(entity.name);

                // iconResName 기반 아이콘 조회
                final int iconResId = getIconResId(entity.iconResName);

                // 현재 적용된 프로파일 = LAST_PROFILE_ID 와 이 슬롯의 profileId 일치 여부
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The default is -1 when no profile has been applied. Since profileId is positive
                // here, the default never matches.
                long lastProfileId = prefs.getLong(
                        "PREFERENCE_LAST_ONETAP_PROFILE_ID", -1L);
                // With slot profile 7 and last-applied 7 the tile is ACTIVE, and with last-applied
                // 3 it is INACTIVE. Several slots bound to the same id all show ACTIVE.
                boolean isCurrentProfile = (profileId == lastProfileId);
                final int finalState = isCurrentProfile ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;

                Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: label=" + displayName
                        + ", profileId=" + profileId + ", lastProfileId=" + lastProfileId
                        + ", state=" + (finalState == Tile.STATE_ACTIVE ? "ACTIVE" : "INACTIVE"));

                mainHandler.post(() -> {
                    if (destroyed) return;
                    Tile t = getQsTile();
                    if (t == null) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile post: getQsTile() null → 스킵");
                        return;
                    }
                    // A bound profile shows its own name and icon, with the generic mode text
                    // moved into the subtitle on Q and above.
                    t.setLabel(displayName);
                    t.setIcon(Icon.createWithResource(this, iconResId));
                    t.setState(finalState);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        t.setSubtitle(getString(R.string.text_tile_onetap_mode));
                    }
                    t.updateTile();
                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile: tile.updateTile() 완료");
                });

            } catch (Exception e) {
                // Exceptions from the load are logged only, and the tile keeps whatever it last
                // showed.
                Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] updateTile 오류: " + e.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    // onClick(): 디바운스/중복방지/profileId 확인 후 작업 위임
    // ────────────────────────────────────────────────────────────────────────
    @Override
    public void onClick() {
        super.onClick();

        int  slot = getSlotNumber();
        long now  = System.currentTimeMillis();

        // 디바운스: 500ms 이내 재클릭 무시
        if (now - lastClickTime < CLICK_DEBOUNCE_MS) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onClick: 디바운스 → 무시 (간격: " + (now - lastClickTime) + "ms)");
            return;
        }
        // The timestamp is stored before the executing check, so a click rejected as already
        // running still restarts the 500 ms window.
        lastClickTime = now;

        // 중복 실행 방지
        if (!executing.compareAndSet(false, true)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onClick: 이미 실행 중 → 무시");
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "========== [Slot " + slot + "] onClick() 타일 클릭 ==========");

        // The mapping is read on the main thread, and a value of 0 or below means nothing is
        // bound.
        long profileId = TileSlotManager.getProfileIdForSlot(getApplicationContext(), slot);
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 매핑된 profileId=" + profileId);

        // 미바인딩 → 앱 열기
        if (profileId <= 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 미바인딩 → 앱 열기");
            // There is no background task in this branch to clear the flag, so it is released here
            // before opening the app.
            executing.set(false);
            openApp();
            return;
        }

        // 실제 로드 작업은 백그라운드 스레드에서 수행
        EXECUTOR.execute(() -> {
            try {
                // The service may have been destroyed while this task waited behind other slots'
                // work on the shared thread.
                if (destroyed) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onClick: destroyed → 중단");
                    return;
                }

                AppDatabase        db = AppDatabase.getInstance(getApplicationContext());
                OneTapProfileDao dao = db.oneTapProfileDao();

                OneTapProfileWithActions profileWithActions = dao.getProfileWithActions(profileId);

                // A missing profile row is handled like an unbound slot: the app is opened, posted
                // to the main thread because openApp calls startActivityAndCollapse.
                if (profileWithActions == null || profileWithActions.profile == null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 프로필 DB 조회 null → 앱 열기");
                    if (!destroyed) mainHandler.post(this::openApp);
                    return;
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 프로필 로드: name="
                        + profileWithActions.profile.name + ", id=" + profileWithActions.profile.id
                        + ", 액션 수=" + (profileWithActions.actions != null ? profileWithActions.actions.size() : 0));

                // LAST_PROFILE_ID 업데이트
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The previous id is captured before the write so that onError can restore it.
                long oldProfileId = prefs.getLong(
                        "PREFERENCE_LAST_ONETAP_PROFILE_ID", -1L);
                Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] LAST_PROFILE_ID 변경: "
                        + oldProfileId + " → " + profileId);

                // selfUpdatingPref 플래그로 prefListener 연쇄 방지
                selfUpdatingPref = true;
                // The flag is raised only for the duration of the edit and apply call, and finally
                // lowers it even if the write throws.
                try {
                    prefs.edit()
                         .putLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", profileId)
                         .apply();
                } finally {
                    selfUpdatingPref = false;
                }

                // This second check skips running the profile if the service ended during the DB
                // load and pref write.
                if (destroyed) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onClick: 프로필 실행 전 destroyed → 중단");
                    return;
                }

                // 프로필 실행은 OneTapProfileExecutor 에 위임
                OneTapProfileExecutor.executeProfile(
                        getApplicationContext(),
                        profileWithActions,
                        new OneTapProfileExecutor.ExecutionCallback() {
                            @Override
                            public void onSuccess(String profileName) {
                                // On success the activation time is recorded through the DAO, then
                                // all five slots are asked to re-render so the new active slot and
                                // the previous one both update.
                                try {
                                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 프로필 실행 성공: " + profileName);
                                    if (!destroyed) {
                                        // The activation record is skipped once the service is
                                        // destroyed, but the all-slot refresh below still runs.
                                        dao.onProfileActivated(profileId, System.currentTimeMillis());
                                    }
                                    // 모든 슬롯 타일 갱신 → 이 슬롯 ACTIVE, 나머지 INACTIVE
                                    requestAllTilesUpdate(getApplicationContext());
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onSuccess 콜백 오류: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onPartialSuccess(String profileName, List<String> errors) {
                                // A partial success is treated exactly like success: the
                                // activation is recorded and all slots are refreshed. The
                                // collected errors are only logged.
                                try {
                                    Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 프로필 부분 성공: "
                                            + profileName + " (경고: " + errors + ")");
                                    if (!destroyed) {
                                        dao.onProfileActivated(profileId, System.currentTimeMillis());
                                    }
                                    requestAllTilesUpdate(getApplicationContext());
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onPartialSuccess 콜백 오류: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(String profileName, String errorMessage) {
                                try {
                                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot
                                            + "] 프로필 실행 오류: " + profileName + " - " + errorMessage);
                                    // The rollback applies only if the key still holds this slot's
                                    // id, so a newer id written by another click in the meantime
                                    // is not overwritten.
                                    if (prefs.getLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", -1L) == profileId) {
                                        prefs.edit()
                                             .putLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", oldProfileId)
                                             .apply();
                                    }
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] onError 콜백 오류: " + e.getMessage());
                                }
                            }
                        }
                );

            } catch (Exception e) {
                // Exceptions from loading or starting the profile are logged, and the stored last
                // id may already hold the new value at this point.
                Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + slot + "] 프로필 로드 오류: " + e.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            } finally {
                // This clears the flag whenever the worker task ends, including early returns and
                // exceptions, so the next click is accepted.
                executing.set(false);
            }
        });
    }

    // ────────────────────────────────────────────────────────────────────────
    // 서비스 생명주기
    // ────────────────────────────────────────────────────────────────────────
    @Override
    public void onCreate() {
        super.onCreate();
        // Resetting the flag lets a new instance of the service run the guarded paths.
        destroyed = false;
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onCreate()");
    }

    @Override
    public void onDestroy() {
        // destroyed 플래그 설정
        destroyed = true;
        // 핸들러 클린업
        mainHandler.removeCallbacksAndMessages(null);
        // ExecutorService는 static이므로 여기서 shutdown() 하지 않음
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onDestroy() — Handler 클린업 완료");
        // Pending main-thread posts were removed above, so no tile update runs after this call.
        super.onDestroy();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onStartListening() — prefListener 등록");

        // LAST_PROFILE_ID pref 리스너 등록
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The same listener instance is registered each time, which lets onStopListening
        // unregister it exactly.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // This renders right away when the panel becomes visible, without waiting for a pref
        // change.
        updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onStopListening() — prefListener 해제");

        // A failure to unregister is logged so that the pending debounced update below is still
        // cancelled.
        try {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber()
                    + "] prefListener 해제 실패: " + e.getMessage());
        }
        // 지연 예약 Runnable 취소
        mainHandler.removeCallbacks(updateTileRunnable);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onTileAdded()");
        // A newly added tile is rendered at once so it shows the bound profile instead of the
        // system default.
        updateTile();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        Logger.d(LOG_TAG1, LOG_TAG2, "[Slot " + getSlotNumber() + "] onTileRemoved()");
    }
}
