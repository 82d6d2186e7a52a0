/*
 * Abstract fragment base that owns the notification and shortcut integration stored in
 * PREFERENCE_STATUSBAR_INTEGRATION. A subclass passes a menu item to handleNotificationMenuToggle:
 * switching it on may first ask for POST_NOTIFICATIONS on API 33 and above, and the answer arrives
 * in the launcher registered in onCreate. Activating stores "2" and deactivating stores "0"; each
 * posts the notification for that value and enables or disables shortcuts. On every resume,
 * restoreNotificationState applies the stored value again. Subclasses set notificationMenuItem so
 * the permission callback can update its check mark.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.classes.ShortcutController;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.TordaRoNotificationManager;

public abstract class BaseFragment extends Fragment {
    private static final String LOG_TAG1 = "BaseFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Set in onCreate from the fragment's context; subclasses read it after super.onCreate.
     */
    protected SharedPreferences prefsDefault;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * Assigned by subclasses; the permission callback null-checks it, and onDestroy clears it.
     */
    protected MenuItem notificationMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2,"BaseFragment onCreate()");
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // The Activity Result API needs registration before the fragment is started, which is why
        // it happens in onCreate rather than on click.
        requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    Logger.d(LOG_TAG1, LOG_TAG2,"Notification permission granted");
                    activateNotification();
                    if (notificationMenuItem != null) {
                        notificationMenuItem.setChecked(true);
                    }
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2,"Notification permission denied");
                    if (notificationMenuItem != null) {
                        notificationMenuItem.setChecked(false);
                    }
                }
            }
        );
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2,"BaseFragment onDestroy()");
        notificationMenuItem = null;
        super.onDestroy();
    }

    /**
     * Returns true when nothing needs asking: below API 33, or when the permission is already
     * granted. It returns false once a request is launched; the answer then arrives in the
     * callback registered in onCreate.
     */
    private boolean checkAndRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Requesting notification permission");
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return false;
            }
        }
        return true;
    }

    private void activateNotification() {
        Logger.d(LOG_TAG1, LOG_TAG2,"activateNotification()");
        try {
            SharedPreferences.Editor editor = prefsDefault.edit();
            // Stores "2"; restoreNotificationState reads this value back on later resumes and
            // treats any nonzero value as on.
            editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
            editor.apply();
            int switch_on = Integer.parseInt("2");
            TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), switch_on);

            ShortcutController.enable(requireContext());
        } catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void deactivateNotification() {
        Logger.d(LOG_TAG1, LOG_TAG2,"deactivateNotification()");
        try {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            editor.apply();
            int switch_on = Integer.parseInt("0");
            TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), switch_on);

            ShortcutController.disable(requireContext());
        } catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public void handleNotificationMenuToggle(MenuItem item) {
        Logger.d(LOG_TAG1, LOG_TAG2,"handleNotificationMenuToggle() clicked");
        // isChecked holds the state from before the tap: unchecked means the user is turning it
        // on, checked means off.
        if (!item.isChecked()) {
            if (checkAndRequestNotificationPermission()) {
                activateNotification();
                item.setChecked(true);
            } else {
                // Permission(NOTIFICATION) Request in progress,
                // set checkbox temporarily
                item.setChecked(false);
            }
        } else {
            // ALWAYS deactivate regardless of permission
            deactivateNotification();
            item.setChecked(false);
        }
    }

    /**
     * Parses the stored value, defaulting to "2". A nonzero value posts the notification and
     * enables shortcuts, but only if notification permission is held; otherwise nothing changes.
     * Zero disables shortcuts. A non-numeric value throws, and the exception is caught and logged.
     */
    public void restoreNotificationState() {
        try {
            String currentSetting = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
            int switch_on = Integer.parseInt(currentSetting);
            if (switch_on != 0) {
                // Only send notification if permission is granted
                if (TordaRoNotificationManager.hasNotificationPermission(requireContext())) {
                    TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), switch_on);
                    ShortcutController.enable(requireContext());
                } else {
                    // PERMISSION not granted, skip restore
                    Logger.d(LOG_TAG1, LOG_TAG2,"Notification permission not granted, skipping restore");
                }
            } else {
                ShortcutController.disable(requireContext());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2,"BaseFragment onResume()");
        // Restore notification state
        restoreNotificationState();
    }
}
