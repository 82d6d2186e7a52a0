/*
 * Handles a time-trigger alarm. onReceive reads the trigger id, keeps the broadcast alive with
 * goAsync and moves database work to a new thread. processTimeTrigger loads the trigger, checks
 * today's weekday and loads the profile, then hands it to executeAndNotify, which checks
 * permissions, runs the profile and posts a notification. Every path past the enabled check calls
 * rescheduleNextAlarm, so a skipped day or missing profile still queues the next alarm.
 * executeAndNotify is public and static and uses no receiver state.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;
import com.tordaro.SmartQuickSettings.mysettings.OneTapProfileWithActions;
import com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.TordaRoNotificationManager;

import java.util.Calendar;
import java.util.List;

/**
 * 시간 트리거 알람 수신자
 *
 * AlarmManager에 예약된 알람이 도착하면 이 리시버가 호출됨:
 *   1. triggerId 추출
 *   2. Room에서 트리거 조회
 *   3. enabled + scheduleDaysOfWeek 확인
 *   4. 매칭 프로필 조회 → 권한 가드 → 실행
 *   5. 다음 알람 재등록
 *   6. 결과 알림 표시
 */
public class AutoProfileAlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG1 = "AutoProfileAlarmReceiver";
    private static final String LOG_TAG2 = "QuickSettings";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive: 시간 트리거 알람 수신");

        // A missing extra yields -1, and any negative id is treated as absent. The return happens
        // before goAsync, so nothing is left pending.
        final long triggerId = intent.getLongExtra("triggerId", -1L);
        if (triggerId < 0) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onReceive: triggerId 없음");
            return;
        }

        // goAsync lets work outlive onReceive. finish in the finally block runs on every path,
        // including exceptions; otherwise the broadcast stays pending.
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                processTimeTrigger(context, triggerId);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "processTimeTrigger 오류: " + e);
            } finally {
                pendingResult.finish();
            }
        }).start();
    }

    private void processTimeTrigger(Context context, long triggerId) {
        AppDatabase db = AppDatabase.getInstance(context);
        OneTapTriggerEntity trigger = db.oneTapTriggerDao().getTriggerById(triggerId);
        // A deleted or disabled trigger returns without rescheduling, so its alarm chain ends
        // here.
        if (trigger == null || !trigger.isEnabled) {
            Logger.d(LOG_TAG1, LOG_TAG2, "processTimeTrigger: 트리거 null 또는 비활성 → 스킵");
            return;
        }

        // The wrong day skips execution but still queues the next alarm.
        if (!isDayOfWeekMatched(trigger.scheduleDaysOfWeek)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "processTimeTrigger: 오늘 요일 미해당 → 스킵 (days="
                    + trigger.scheduleDaysOfWeek + ")");
            // 그래도 다음 알람 재등록은 필수
            rescheduleNextAlarm(context, trigger);
            return;
        }

        // 프로필 및 자산 조회
        OneTapProfileWithActions pwa = db.oneTapProfileDao().getProfileWithActions(trigger.profileId);
        // A missing profile is logged as an error, yet the trigger keeps its schedule.
        if (pwa == null || pwa.profile == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "processTimeTrigger: 프로필 없음 (profileId=" + trigger.profileId + ")");
            rescheduleNextAlarm(context, trigger);
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "processTimeTrigger: 프로필 실행 → " + pwa.profile.name);

        // 실행 + 결과 알림
        executeAndNotify(context, trigger, pwa);

        // 다음 알람 재등록 (반드시!)
        rescheduleNextAlarm(context, trigger);
    }

    /**
     * scheduleDaysOfWeek CSV가 오늘 요일을 포함하는지 확인.
     * 빈 문자열 = 매일 실행 (true를 반환)
     */
    private boolean isDayOfWeekMatched(String scheduleDays) {
        // Null or empty means every day.
        if (scheduleDays == null || scheduleDays.isEmpty()) {
            return true;
        }
        int todayCal = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar: 1=일, 2=월, 3=화, 4=수, 5=목, 6=금, 7=토
        // 우리 포맷은 월(1)~일(7)이므로 변환 필요
        int ourDow = (todayCal == Calendar.SUNDAY) ? 7 : (todayCal - 1);

        // Entries are trimmed, so "1, 3" matches Monday and Wednesday. A non-numeric entry is
        // logged and skipped rather than failing the whole check.
        for (String s : scheduleDays.split(",")) {
            try {
                if (Integer.parseInt(s.trim()) == ourDow) return true;
            } catch (NumberFormatException e) {
                Logger.d(LOG_TAG1, LOG_TAG2, "isDayOfWeekMatched: 요일 값 파싱 실패 → " + s);
            }
        }
        return false;
    }

    public static void executeAndNotify(Context context, OneTapTriggerEntity trigger, OneTapProfileWithActions pwa) {
        String profileName = pwa.profile.name;
        try {
            // If the stored profile name is also a string resource name, the localized text
            // replaces it. getIdentifier returns 0 when no such resource exists, which keeps the
            // raw name.
            int resId = context.getResources().getIdentifier(profileName, "string", context.getPackageName());
            if (resId != 0) profileName = context.getString(resId);
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "executeAndNotify: 프로필 이름 로컬라이즈 실패 → 원본 사용 (" + profileName + ")");
        }

        // 권한 사전 체크 (실행 시도 전에 빠르게 차단)
        List<Integer> missing = OneTapProfileExecutor.getMissingPermissions(context, pwa);
        if (!missing.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "executeAndNotify: 권한 부족 " + missing.size() + "개 → 실행 중단");
            showPermissionRequiredNotification(context, trigger, profileName, missing);
            return;
        }

        final String finalProfileName = profileName;
        OneTapProfileExecutor.executeProfile(context, pwa, new OneTapProfileExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(String displayName) {
                Logger.d(LOG_TAG1, LOG_TAG2, "자동 프로필 실행 성공: " + finalProfileName);
                recordProfileActivation(context, pwa);
                String text = context.getString(R.string.text_auto_profile_notif_executed, finalProfileName);
                // Low 12 bits of the trigger id plus 1000, giving ids 1000..5095. For example,
                // trigger 4097 gives 1 + 1000 = 1001. The same trigger always gets the same id.
                int notifId = (int) (trigger.id & 0xFFF) + 1000;
                TordaRoNotificationManager.showAutoProfileNotification(context, notifId,
                        context.getString(R.string.text_auto_profile_notif_channel_name), text);
            }

            @Override
            public void onPartialSuccess(String displayName, List<String> warnings) {
                Logger.d(LOG_TAG1, LOG_TAG2, "자동 프로필 부분 성공: " + finalProfileName
                        + ", warnings=" + warnings);
                recordProfileActivation(context, pwa);
                String text = context.getString(R.string.text_auto_profile_notif_executed, finalProfileName);
                // Warnings are appended as a second line listing the steps the user must do by
                // hand.
                if (!warnings.isEmpty()) {
                    text += "\n" + context.getString(R.string.text_auto_profile_notif_manual_needed,
                            String.join(", ", warnings));
                }
                int notifId = (int) (trigger.id & 0xFFF) + 1000;
                TordaRoNotificationManager.showAutoProfileNotification(context, notifId,
                        context.getString(R.string.text_auto_profile_notif_channel_name), text);
            }

            @Override
            public void onError(String displayName, String errorMessage) {
                Logger.e(LOG_TAG1, LOG_TAG2, "자동 프로필 실행 실패: " + finalProfileName
                        + ", error=" + errorMessage);
            }
        }, true);

        // 통계 업데이트: 트리거
        try {
            // Recorded once executeProfile returns, whichever callback outcome was reported.
            AppDatabase db = AppDatabase.getInstance(context);
            db.oneTapTriggerDao().onTriggerFired(trigger.id, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "통계 업데이트 실패: " + e);
        }
    }

    /**
     * Stores the profile as the last one run and counts its activation. Called only when the
     * executor reports success or partial success, so a failed run changes neither.
     */
    private static void recordProfileActivation(Context context, OneTapProfileWithActions pwa) {
        // 마지막 실행 프로필 ID 저장
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", pwa.profile.id)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2,
                "자동 실행 → PREFERENCE_LAST_ONETAP_PROFILE_ID 저장: " + pwa.profile.id);

        // 통계 업데이트: 프로필
        try {
            AppDatabase.getInstance(context).oneTapProfileDao().onProfileActivated(pwa.profile.id, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "통계 업데이트 실패: " + e);
        }
    }

    private void rescheduleNextAlarm(Context context, OneTapTriggerEntity trigger) {
        // Uses the enabled flag as loaded at the start of processing, not a fresh read.
        if (trigger == null) return;
        if (!trigger.isEnabled) return;
        Logger.d(LOG_TAG1, LOG_TAG2, "rescheduleNextAlarm: triggerId=" + trigger.id);
        AutoProfileManager.getInstance(context).scheduleTimeAlarm(trigger);
    }

    private static void showPermissionRequiredNotification(Context context,
                                                            OneTapTriggerEntity trigger,
                                                            String profileName,
                                                            List<Integer> missing) {
        StringBuilder missingNames = new StringBuilder();
        // Codes map to names joined by ", ", so [1, 2] becomes "DND, WRITE_SETTINGS".
        for (int i = 0; i < missing.size(); i++) {
            if (i > 0) missingNames.append(", ");
            int perm = missing.get(i);
            // 1 = DND 권한, 2 = WRITE_SETTINGS 권한
            if (perm == 1) {
                missingNames.append("DND");
            } else if (perm == 2) {
                missingNames.append("WRITE_SETTINGS");
            }
        }
        String text = context.getString(R.string.text_auto_profile_notif_permission_required,
                profileName, missingNames.toString());
        // The 2000 offset keeps this id distinct from the same trigger's execution notification at
        // +1000. For example, trigger 5 gets 2005 here and 1005 there.
        int notifId = (int) (trigger.id & 0xFFF) + 2000;
        TordaRoNotificationManager.showAutoProfileNotification(context, notifId,
                context.getString(R.string.text_auto_profile_notif_channel_name), text);
        Logger.d(LOG_TAG1, LOG_TAG2, "showPermissionRequiredNotification: " + text);
    }
}
