package com.tordaro.SmartQuickSettings.mysettings;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "settings")
public class SettingEntity {

    /**
     * 0 inserts a new row. A scan copies the existing id so that REPLACE overwrites the same row.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * Scans match rows by action in code. The table itself has no unique constraint on it.
     */
    @NonNull
    @ColumnInfo(name = "action")
    public String action;

    public String title;
    public String description;           // 설정 설명

    /**
     * Set on every scan where the action still resolves. A row more than a day older than a scan's
     * time is marked obsolete.
     */
    public long lastScanned;
    public boolean isObsolete;
    public boolean isFavorite;
    public String memo;

    public boolean isInWidget;                      // 위젯 포함 여부
    public int invokeCount;                         // 호출 횟수 (incremental)
    public long lastInvokedTime;                    // 마지막 호출 시각 (millis)
    public long firstInvokedTime;                   // 최초 호출 시각 (millis)

    /**
     * At 2 or more the row drops out of every list query in SettingsDao.
     */
    public int failedCount;               // 실행 실패 누적 횟수
    public long lastFailedTime;           // 마지막 실패 시각 (millis)
    public String lastFailedReason;       // 실패 사유

    public boolean isHiddenByUser;         // 사용자가 숨김 처리 (강한 필터링)


    // Icon fields
    public String iconPackage;      // Package name containing the icon
    public String iconResource;     // Icon resource name (e.g., "ic_wifi")
}
