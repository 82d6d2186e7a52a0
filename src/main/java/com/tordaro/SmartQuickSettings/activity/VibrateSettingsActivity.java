/*
 * Lets the user choose ring with vibrate, vibrate only or silent through three radio buttons that
 * set AudioManager's ringer mode, and prompts for Do Not Disturb access when it is missing.
 * onCreate checks the button that matches the current mode before any listener is attached, and
 * each listener applies its mode one second after its button becomes checked. onStart compares the
 * current time with a postpone time stored in default shared preferences and, once that time has
 * passed, calls permissionCheckAndRequest, which shows a dialog only when notification policy
 * access is not granted. The back key and two of the dialog's buttons store a new postpone time,
 * so the prompt returns after one hour, three days or ten days.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.Logger;

public class VibrateSettingsActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "VibrateSettingsActivity";
    private static final String LOG_TAG2 = "QuickSettings";
    SharedPreferences prefsDefault;
    /**
     * Kept so that a dialog still showing from an earlier call can be dismissed before a new one
     * is built.
     */
    private AlertDialog dialogSystemWrite;

    /**
     * Shows the access dialog only when notification policy access is missing; any exception,
     * including one from a null NotificationManager, is caught and logged, so the screen still
     * opens.
     */
    private void permissionCheckAndRequest() {
        Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission permissionCheckAndRequest() - Build.VERSION_CODES.M (마쉬멜로)부터 영향 받음"
                + "  : API level 23 or higher : M=23");
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final boolean isNotificationPolicyAccessGranted = notificationManager.isNotificationPolicyAccessGranted();

            Object[] data = new Object[1];
            data[0] = "onCreate() - isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted;
            Logger.d(LOG_TAG1, LOG_TAG2, data);

            // Dismissing first keeps repeated onStart calls from stacking dialogs, and it also
            // runs when access is now granted, so an old prompt closes.
            if (dialogSystemWrite != null && dialogSystemWrite.isShowing()) {
                dialogSystemWrite.dismiss();
            }
            if (!isNotificationPolicyAccessGranted) {
                AlertDialog.Builder builderSystemWrite = new AlertDialog.Builder(VibrateSettingsActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builderSystemWrite.setTitle(R.string.text_tit_dnd_set_write);
                builderSystemWrite.setMessage(R.string.text_msg_dnd_set_write);
                builderSystemWrite.setIcon(ContextCompat.getDrawable(VibrateSettingsActivity.this, R.drawable.link_icon_quick72));
                // Back postpones the prompt by 1000*60*60 = 3,600,000 ms, one hour; returning true
                // consumes the key, while other keys return false and pass through.
                builderSystemWrite.setOnKeyListener((dialog, keyCode, event) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setOnKeyListener() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Toast.makeText(VibrateSettingsActivity.this, getString(android.R.string.cancel), Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor editor = prefsDefault.edit();
                        editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + (1000 * 60 * 60));//1시간
                        editor.apply();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                });

                // OK opens the notification policy access screen and falls back to the general
                // settings screen if that fails. It stores no postpone time, so the next onStart
                // asks again while access is still missing.
                builderSystemWrite.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setPositiveButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    Toast.makeText(VibrateSettingsActivity.this, getString(android.R.string.ok), Toast.LENGTH_LONG).show();
                    try {
                        startActivity(
                                new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS 실패", e);
                        try {
                            startActivity(new Intent(
                                    Settings.ACTION_SETTINGS));
                        } catch (Exception e1) {
                        }
                    }
                });

                builderSystemWrite.setNeutralButton(getString(R.string.text_apprater_later), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNeutralButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    Toast.makeText(VibrateSettingsActivity.this, getString(R.string.text_apprater_later), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    // Later postpones by 1000*60*60*24*3 = 259,200,000 ms, three days; the product
                    // is computed in int and stays below Integer.MAX_VALUE before it is widened
                    // for the long addition.
                    editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 3));//3일
                    editor.apply();
                    dialog.dismiss();
                });
                builderSystemWrite.setNegativeButton(getString(R.string.text_apprater_no_thanks), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission setNegativeButton() isNotificationPolicyAccessGranted:" + isNotificationPolicyAccessGranted);
                    Toast.makeText(VibrateSettingsActivity.this, getString(R.string.text_apprater_no_thanks), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    // No thanks postpones by 864,000,000 ms, ten days, which is still within int
                    // range; a factor of 25 days or more would overflow the int product before the
                    // addition.
                    editor.putLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 10)); //10일
                    editor.apply();
                    dialog.dismiss();
                });

                // Storing the created dialog in the field lets the next call find and dismiss it.
                dialogSystemWrite = builderSystemWrite.create();
                dialogSystemWrite.show();

            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_vibrate_settings);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + e);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringMode = audioManager.getRingerMode();
        Object[] data = new Object[1];
        data[0] = "onCreate() - ringMode:" + ringMode;
        Logger.d(LOG_TAG1, LOG_TAG2, data);

        final RadioButton ringVibrate = findViewById(R.id.ring_vibrate);
        final RadioButton vibrateOnly = findViewById(R.id.vibrate_only);
        final RadioButton silent = findViewById(R.id.silent);

        // The buttons are checked here, before their listeners exist, so showing the current mode
        // posts no setRingerMode call; an unrecognised mode leaves all three unchecked.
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
        // Each listener acts only when its button becomes checked, and a call for unchecking does
        // nothing. The mode is applied one second later on the main thread, and any exception from
        // setRingerMode is logged rather than thrown.
        ringVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "ringVibrate.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }, 1000);
            }
        });
        // Same delayed pattern as above, for vibrate-only mode.
        vibrateOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "vibrateOnly.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }, 1000);
            }
        });
        // Same delayed pattern, for silent mode.
        silent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "silent.setOnCheckedChangeListener onCheckedChanged()");
            if (isChecked) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view each time the activity returns to the foreground.
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("QS_VibrateSettingsActivity", "QS_VibrateSettingsActivity");
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        // onStart runs again when the activity becomes visible, for example after returning from
        // the settings screen, so the access check is repeated then.
        super.onStart();
        try {
            Object[] data = new Object[1];
            Object[] dataCheckDate = new Object[1];
            // A missing key reads as 0, so on first start any current time is later and the access
            // check runs.
            long preferenceDoNotDisturbPermissionCheckDate = prefsDefault.getLong("PREFERENCE_DONOTDISTURB_PERMISSION_CHECK_DATE", 0);
            long nowDate = System.currentTimeMillis();

            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            dataCheckDate[0] = "SystemWritePermission - preferenceDoNotDisturbPermissionCheckDate:" + preferenceDoNotDisturbPermissionCheckDate;
            Logger.d(LOG_TAG1, LOG_TAG2, dataCheckDate);

            Logger.d(LOG_TAG1, LOG_TAG2, "SystemWritePermission - nowDate:" + nowDate);
            data[0] = "SystemWritePermission - nowDate-preferenceDoNotDisturbPermissionCheckDate:" + (nowDate - preferenceDoNotDisturbPermissionCheckDate);
            Logger.d(LOG_TAG1, LOG_TAG2, data);

            // Ask again only once the postponed check date has passed
            if (nowDate > preferenceDoNotDisturbPermissionCheckDate) {
                permissionCheckAndRequest();
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

}
