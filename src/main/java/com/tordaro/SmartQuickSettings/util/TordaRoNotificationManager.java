/*
 * Builds and posts the app's notifications: a persistent shortcut notification showing the on/off
 * state of seven device toggles, and one-off auto-profile messages, each kind on its own channel.
 * The channel is created right before posting. Creating an existing channel again does not reset
 * the user's settings for it. createNotification reads every toggle state once, paints a collapsed
 * and an expanded custom view from those values, and wires taps to open MainActivity. notify and
 * cancel go through the system NotificationManager under integer ids.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;

public class TordaRoNotificationManager {

    /**
     * Fixed id for the shortcut notification, so each post replaces the previous one in place and
     * cancel removes it.
     */
    public static final int SHORTCUT_NOTIFICATION_ID = 1;

    // --- Channel management ---

    public static void createChannel(Context context) {
        // Notification channels exist only from API 26. On older versions the method does nothing
        // and the builder's priority applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getManager(context);
            String groupId = "QuickSettings";
            manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, "QuickSettings"));
            // Must equal CHANNEL_ID in createNotification; the shortcut notification is posted to
            // that id.
            String channelId = "strChannelMsgQuickSettingID01";
            String strChannelName = context.getString(R.string.app_name);
            // Low importance gives no sound or heads-up. The sound, vibration and badge are also
            // turned off below, so refreshes stay silent.
            NotificationChannel channel = new NotificationChannel(channelId, strChannelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.text_notif_msg));
            channel.setGroup(groupId);
            channel.setLightColor(Color.GREEN);
            // Content is hidden on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
    }

    public static void createAutoProfileChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getManager(context);
            // A separate channel, so its settings are independent of the shortcut channel. The id
            // must match the literal used in showAutoProfileNotification's builder.
            String channelId = "strChannelAutoProfileID01";
            String name = context.getString(R.string.text_auto_profile_notif_channel_name);
            // Default importance, higher than the shortcut channel's low level, so these messages
            // can make sound unlike the silent shortcut.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Auto-Profile notifications");
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    // --- Core notification lifecycle ---

    public static void sendNotificationForNotiLink(Context context, int enableNotiLink) {
        // An argument of 0 removes the shortcut notification. Any other value, negatives included,
        // posts or refreshes it.
        if (enableNotiLink == 0) {
            cancel(context, SHORTCUT_NOTIFICATION_ID);
            return;
        }

        createChannel(context);

        // Without the permission nothing is posted and nothing is reported to the caller. The
        // channel has still been created by then.
        if (hasNotificationPermission(context)) {
            Notification notification = createNotification(context);
            notify(context, SHORTCUT_NOTIFICATION_ID, notification);
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        // The runtime notification permission exists only from API 33. Earlier versions allow
        // posting without it, so the method returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.checkSelfPermission(
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Unlike sendNotificationForNotiLink this checks neither the permission nor any setting. The
     * state-change receiver checks both before calling it.
     */
    public static void refreshNotification(Context context) {
        createChannel(context);
        Notification notification = createNotification(context);
        notify(context, SHORTCUT_NOTIFICATION_ID, notification);
    }

    // --- Auto-profile notifications ---

    public static void showAutoProfileNotification(Context context, int notificationId,
                                                    String title, String message) {
        // Returns silently when notifications are not allowed, before any channel is created.
        if (!hasNotificationPermission(context)) return;

        createAutoProfileChannel(context);

        Intent intent = new Intent(context, MainActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // The notification id doubles as the request code. Each auto-profile notification
        // therefore gets its own PendingIntent instead of updating a shared one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        // Auto-cancel removes the message when it is tapped, unlike the ongoing shortcut
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "strChannelAutoProfileID01")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.icon_rounded_128)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = builder.build();
        notify(context, notificationId, notification);
    }

    // --- Internal helpers ---

    private static int getColorOn(Context context) {
        // Both values are fully opaque ARGB colors, alpha byte 0xFF. Dark mode selects the first
        // of each pair.
        return isDarkMode(context) ? 0xFF90CAF9 : 0xFF1565C0;
    }

    private static int getColorOff(Context context) {
        return isDarkMode(context) ? 0xFFB0B0B0 : 0xFF757575;
    }

    /**
     * Masks uiMode down to its night bits. An undefined night mode counts as light.
     */
    private static boolean isDarkMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The same drawable is used for both states. Only the tint, applied by invoking the
     * ImageView's setColorFilter through RemoteViews, shows whether the toggle is on.
     */
    private static void applyCollapsedIcon(Context context, RemoteViews rv, int imageViewId,
                                            boolean enabled, int iconEnabledRes) {
        rv.setImageViewResource(imageViewId, iconEnabledRes);
        int color = enabled ? getColorOn(context) : getColorOff(context);
        rv.setInt(imageViewId, "setColorFilter", color);
    }

    private static void applyExpandedToggle(Context context, RemoteViews rv,
                                             int iconId, int labelId, int stateId,
                                             boolean enabled, int iconEnabledRes) {
        int color = enabled ? getColorOn(context) : getColorOff(context);
        rv.setImageViewResource(iconId, iconEnabledRes);
        rv.setInt(iconId, "setColorFilter", color);
        rv.setTextColor(labelId, color);
        // The state text is ON or OFF and shares the icon's and label's color, so all three parts
        // of a toggle change together.
        rv.setTextViewText(stateId, enabled ? "ON" : "OFF");
        rv.setTextColor(stateId, color);
    }

    /**
     * Every toggle tap opens MainActivity with the openFragment extra. CLEAR_TOP removes
     * activities above an existing MainActivity in its task. The intents built here are otherwise
     * equal, so the request code is what keeps each toggle's PendingIntent separate under
     * FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent buildTogglePendingIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("openFragment", "SetTab01Fragment");
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Request code 200 keeps this PendingIntent apart from the toggle ones (100 to 106) and the
     * content intent (0). Unlike the toggle ones, it carries no extra.
     */
    private static PendingIntent buildMorePendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, 200, intent, flags);
    }

    /**
     * Builds but does not post. The callers shown pass the result to notify under
     * SHORTCUT_NOTIFICATION_ID.
     */
    public static Notification createNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with CLEAR_TASK, so tapping the notification body restarts the app's task
        // from MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // Read each toggle state once; shared by collapsed and expanded views
        boolean wifiOn = ToggleStateHelper.isWifiEnabled(context);
        boolean bluetoothOn = ToggleStateHelper.isBluetoothEnabled();
        boolean gpsOn = ToggleStateHelper.isGpsEnabled(context);
        boolean airplaneOn = ToggleStateHelper.isAirplaneEnabled(context);
        boolean rotationOn = ToggleStateHelper.isRotationEnabled(context);
        boolean soundOn = ToggleStateHelper.isSoundEnabled(context);
        boolean syncOn = ToggleStateHelper.isSyncEnabled();

        // --- Collapsed view ---
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);

        // The collapsed icons only show state. No click intents are set on them, so taps there
        // fall through to the content intent.
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_wifi, wifiOn, R.drawable.notif_wifi_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_bt, bluetoothOn, R.drawable.notif_bluetooth_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_gps, gpsOn, R.drawable.notif_gps_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_airplane, airplaneOn, R.drawable.notif_flight_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_rotation, rotationOn, R.drawable.notif_rotation_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_sound, soundOn, R.drawable.notif_sound_48px);
        applyCollapsedIcon(context, collapsedView, R.id.notif_c_sync, syncOn, R.drawable.notif_sync_48px);

        // --- Expanded view ---
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);

        // WiFi
        applyExpandedToggle(context, expandedView, R.id.notif_e_wifi_icon, R.id.notif_e_wifi_label,
                R.id.notif_e_wifi_state, wifiOn, R.drawable.notif_wifi_48px);
        // Tapping a toggle row opens MainActivity with the fragment extra rather than changing the
        // setting directly.
        expandedView.setOnClickPendingIntent(R.id.notif_e_wifi,
                buildTogglePendingIntent(context, "wifi", 100));

        // Bluetooth
        applyExpandedToggle(context, expandedView, R.id.notif_e_bt_icon, R.id.notif_e_bt_label,
                R.id.notif_e_bt_state, bluetoothOn, R.drawable.notif_bluetooth_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_bt,
                buildTogglePendingIntent(context, "bluetooth", 101));

        // GPS
        applyExpandedToggle(context, expandedView, R.id.notif_e_gps_icon, R.id.notif_e_gps_label,
                R.id.notif_e_gps_state, gpsOn, R.drawable.notif_gps_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_gps,
                buildTogglePendingIntent(context, "gps", 102));

        // Airplane
        applyExpandedToggle(context, expandedView, R.id.notif_e_airplane_icon, R.id.notif_e_airplane_label,
                R.id.notif_e_airplane_state, airplaneOn, R.drawable.notif_flight_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_airplane,
                buildTogglePendingIntent(context, "airplane", 103));

        // Rotation
        applyExpandedToggle(context, expandedView, R.id.notif_e_rotation_icon, R.id.notif_e_rotation_label,
                R.id.notif_e_rotation_state, rotationOn, R.drawable.notif_rotation_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_rotation,
                buildTogglePendingIntent(context, "rotation", 104));

        // Sound
        applyExpandedToggle(context, expandedView, R.id.notif_e_sound_icon, R.id.notif_e_sound_label,
                R.id.notif_e_sound_state, soundOn, R.drawable.notif_sound_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_sound,
                buildTogglePendingIntent(context, "sound", 105));

        // Sync
        applyExpandedToggle(context, expandedView, R.id.notif_e_sync_icon, R.id.notif_e_sync_label,
                R.id.notif_e_sync_state, syncOn, R.drawable.notif_sync_48px);
        expandedView.setOnClickPendingIntent(R.id.notif_e_sync,
                buildTogglePendingIntent(context, "sync", 106));

        // "More" button — opens app
        expandedView.setOnClickPendingIntent(R.id.notif_e_more, buildMorePendingIntent(context));

        // --- Build notification ---
        String CHANNEL_ID = "strChannelMsgQuickSettingID01";
        int smallIconResId = R.drawable.icon_rounded_128;

        // The decorated custom style keeps the system header around both custom views. Ongoing and
        // no auto-cancel keep the notification in place. With no timestamp, only-alert-once and
        // low priority, each refresh replaces it quietly.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconResId)
                .setContentIntent(pendingIntent)
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new androidx.core.app.NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setAutoCancel(false)
                .setWhen(0)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Channel ids only apply from API 26; older versions ignore them and use the priority set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    // --- Low-level helpers ---

    public static void notify(Context context, int notificationId, Notification notification) {
        // Posting with an id already in use replaces that notification. This is how
        // refreshNotification updates the shortcut in place.
        getManager(context).notify(notificationId, notification);
    }

    public static void cancel(Context context, int notificationId) {
        // Cancelling an id that has nothing posted leaves everything unchanged.
        getManager(context).cancel(notificationId);
    }

    /**
     * Looked up from the context on each call; no manager is cached between calls.
     */
    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
