/*
 * Holds one app's details for a list screen. Package, entry, name, path, permissions, size and
 * install and update times are fixed at construction. Icon, index, status, memory, type and
 * version can change later; AppListLoader, for example, replaces the icon.
 */
package com.tordaro.SmartQuickSettings.classes;

import android.graphics.drawable.Drawable;

import lombok.Getter;
import lombok.Setter;

public class AppListCustomObject {
    @Getter private final String pkg, main, name, path, permissions;
    /**
     * filesize and installed have no getter, and updated is read only through getUpdatedDate.
     * version is not set by the constructor, so it stays null until setVersion is called.
     */
    private final String filesize, installed, updated;
    @Getter @Setter private Drawable icon;
    @Getter @Setter private int idx;
    @Getter @Setter private String status, memory, type, version;

    public AppListCustomObject(String aPkg, String aMain, String aName, Drawable aIcon, String aType, String aFilesize, String aStatus, String aMemory, String aPath, String aInstalled, int aIdx, String aUpdated, String aPermissions) {
        pkg = aPkg;
        main = aMain;
        name = aName;
        icon = aIcon;
        filesize = aFilesize;
        status = aStatus;
        memory = aMemory;
        path = aPath;
        installed = aInstalled;
        type = aType;
        idx = aIdx;
        updated = aUpdated;
        permissions = aPermissions;
    }

    public String getUpdatedDate() {
        return updated;
    }
}
