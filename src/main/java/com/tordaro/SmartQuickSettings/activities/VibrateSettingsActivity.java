/*
 * Lets the user pick the ringer mode (ring, vibrate only or silent) with three radio buttons that
 * start out matching AudioManager's current mode. Checking a button posts the matching
 * setRingerMode call one second later on that button's view. onStart compares the clock with a
 * stored next-check time and, once that time has passed, asks for Do Not Disturb policy access in
 * a dialog. The dialog's back, later and no-thanks choices push that time forward by one hour,
 * three days or ten days. OK opens the system access screen and stores nothing.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

public class VibrateSettingsActivity extends Activity {

    private static final String LOG_TAG1 = "VibrateSettings";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Holds PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE, the epoch-millisecond time before which
     * onStart will not show the permission prompt.
     */
    SharedPreferences prefsDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.activity_vibrate_settings);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish(); // Activity 종료
            return; // 초기화 중단
        }

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current mode is read once; later changes made outside this popup are not reflected
        // in the radio buttons.
        final int ringMode = audio.getRingerMode();
        Object[] noObj = {"onCreate() - ringMode:" + ringMode};
        Logger.d(LOG_TAG1, LOG_TAG2, noObj);

        final RadioButton ringVibrate = findViewById(R.id.ring_vibrate);
        final RadioButton vibrateOnly = findViewById(R.id.vibrate_only);
        final RadioButton silent = findViewById(R.id.silent);

        // The radios are set before any listener is attached, so this initial sync never calls
        // setRingerMode. A mode outside the three cases leaves all buttons unchecked.
        switch (ringMode) {
            case AudioManager.RINGER_MODE_SILENT:
                silent.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateOnly.setChecked(true);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringVibrate.setChecked(true);
                break;
        }

        // Only a check (isChecked true) acts; unchecking a button does nothing, so only the newly
        // selected mode is ever applied.
        ringVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "ringVibrate.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                // The mode is applied one second after the check, without blocking the screen.
                buttonView.postDelayed(() -> {
                    try {
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }, 1000);
            }
        });

        vibrateOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "vibrateOnly.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                buttonView.postDelayed(() -> {
                    try {
                        // The catch covers only setRingerMode.
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }, 1000);
            }
        });

        // Silent is the mode that can fail without Do Not Disturb access, so only this listener
        // reacts to a failure beyond logging it.
        silent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "silent.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                buttonView.postDelayed(() -> {
                    try {
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                        Toast.makeText(getApplicationContext(), R.string.text_msg_dnd_set_write, Toast.LENGTH_LONG).show();
                        // The selection goes back to the mode actually in effect: vibrate if the
                        // ringer is vibrating, otherwise ring. That setChecked fires the other
                        // button's listener, which posts its own setRingerMode one second later.
                        if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                            vibrateOnly.setChecked(true);
                        } else {
                            ringVibrate.setChecked(true);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_VibrateSettings", "QS_VibrateSettings");
    }

    @Override
    public void onStart() {
        // onStart runs each time the activity becomes visible, including after returning from the
        // access settings screen, so the prompt is re-evaluated then.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        try {
            // The default 0 means the first start always passes the check below. For example,
            // after "later" at time T the stored value is T+259200000, so prompts resume three
            // days after T.
            long preferenceDoNotDisturbPermissionCheckDate = prefsDefault.getLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", 0);
            long nowDate = System.currentTimeMillis();

            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            Object[] valObj = {"SystemWritePermission - preferenceDoNotDisturbPermissionCheckDate:" + preferenceDoNotDisturbPermissionCheckDate};
            Logger.d(LOG_TAG1, LOG_TAG2, valObj);
            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - nowDate:" + nowDate);
            Object[] vObj = {"SystemWritePermission - nowDate-preferenceDoNotDisturbPermissionCheckDate:" + (nowDate - preferenceDoNotDisturbPermissionCheckDate)};
            Logger.d(LOG_TAG1, LOG_TAG2, vObj);
            // The stored time is strictly in the future only while a postponement is active; any
            // later clock value triggers the check.
            if (nowDate > preferenceDoNotDisturbPermissionCheckDate) {
                permissionCheckAndRequest();
            }
        } catch (Exception e) {
            // Any exception while reading the preference or checking permission is only logged,
            // and the activity stays open without a prompt.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Builds the prompt only when policy access is missing. The granted flag is read once and
     * captured by every dialog callback, where it is only used for logging.
     */
    private void permissionCheckAndRequest() {
        Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission permissionCheckAndRequest() - Build.VERSION_CODES.M (마쉬멜로)부터 영향 받음  : API level 23 or higher : M=23");
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final boolean isNotificationPolicyAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
            Object[] ISACObj = {"onCreate() - isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted};
            Logger.d(LOG_TAG1, LOG_TAG2, ISACObj);
            if (!isNotificationPolicyAccessGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VibrateSettingsActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(R.string.text_tit_dnd_set_write);
                builder.setMessage(R.string.text_msg_dnd_set_write);
                builder.setIcon(ContextCompat.getDrawable(VibrateSettingsActivity.this, R.drawable.link_icon_quick72));

                // 뒤로 버튼 클릭 시 (취소)
                builder.setOnKeyListener((dialog, keyCode, event) -> {
                    // Back closes the dialog and postpones the next prompt. Returning true
                    // consumes the key; any other key returns false and goes to the dialog's
                    // default handling.
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setOnKeyListener() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Toast.makeText(getApplicationContext(), getString(android.R.string.cancel), Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor editor;
                        editor = prefsDefault.edit();
                        editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + 3600000); // 1시간
                        editor.apply();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                });

                // 확인 버튼 클릭 시
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK stores no date, so the prompt appears again on the next onStart until
                    // access is actually granted.
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setPositiveButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    Toast.makeText(getApplicationContext(), getString(android.R.string.ok), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                });

                // Neutral 버튼 클릭 시
                builder.setNeutralButton(getString(R.string.text_apprater_later), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNeutralButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    // Later writes now plus three days, so a "later" at T suppresses prompts until
                    // T+259200000.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_apprater_later), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor;
                    editor = prefsDefault.edit();
                    editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + 259200000); // 3일 3*24*60*60*1000
                    editor.apply();
                    dialog.dismiss();
                });

                // Negative 버튼 클릭 시
                builder.setNegativeButton(getString(R.string.text_apprater_no_thanks), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNegativeButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    // No-thanks uses the longest postponement of the three choices.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_apprater_no_thanks), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor;
                    editor = prefsDefault.edit();
                    editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + 864000000); // 10일 10*24*60*60*1000
                    editor.apply();
                    dialog.dismiss();
                });

                builder.create().show();
            }
        } catch (Exception e) {
            // Any exception while checking access or building the dialog is only logged, and no
            // prompt appears.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
