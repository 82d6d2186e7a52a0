/*
 * Re-registers every trigger alarm through AutoProfileManager whenever this receiver gets a
 * broadcast, whatever its action. Any exception is logged and swallowed so the receiver returns
 * normally.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordaro.SmartQuickSettings.util.Logger;

/**
 * 시스템 브로드캐스트 수신 시 모든 트리거 알람 재등록.
 */
public class AutoProfileBootReceiver extends BroadcastReceiver {
    private static final String LOG_TAG1 = "AutoProfileBootReceiver";
    private static final String LOG_TAG2 = "QuickSettings";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive: action=" + (intent != null ? intent.getAction() : "null"));
        try {
            // Runs synchronously inside onReceive, unlike the alarm receiver, which moves its work
            // to a thread with goAsync.
            AutoProfileManager.getInstance(context).reregisterAllTriggers();
            Logger.d(LOG_TAG1, LOG_TAG2, "reregisterAllTriggers 호출 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "트리거 재등록 실패: " + e);
        }
    }
}
