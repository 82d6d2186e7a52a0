/*
 * Wraps the platform NotificationChannelGroup constructor in a static helper that builds a group
 * from an id and a display name.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.NotificationChannelGroup;

import androidx.annotation.NonNull;

public abstract class NotificationChannelGroupFactory {

    public static NotificationChannelGroup createChannelGroup(@NonNull String id,
                                                              @NonNull CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
