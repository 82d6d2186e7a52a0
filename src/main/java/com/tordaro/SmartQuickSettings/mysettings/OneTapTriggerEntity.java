/*
 * Room row in onetap_triggers holding one trigger for a OneTapProfileEntity. The cascading foreign
 * key deletes a profile's triggers along with it, and the profileId index serves the per-profile
 * queries.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * OneTap 프로파일별 트리거 저장.
 */
@Entity(
    tableName = "onetap_triggers",
    foreignKeys = @ForeignKey(
        entity = OneTapProfileEntity.class,
        parentColumns = "id",
        childColumns = "profileId",
        onDelete = ForeignKey.CASCADE
    ),
    indices = {@Index("profileId")}
)
public class OneTapTriggerEntity {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long profileId;
    public String triggerType;

    public int scheduleHour = -1;           // 0~23 (-1: 비활성)
    // Defaults to -1, the same unset marker as scheduleHour.
    public int scheduleMinute = -1;
    public String scheduleDaysOfWeek;

    public int batteryThreshold = -1;       // 0~100
    public int batteryDirection = 0;

    public int chargingState = -1;

    // 공통
    public boolean isEnabled = true;
    // The DAO's onTriggerFired raises this by one and stamps lastTriggeredAt.
    public int triggerCount = 0;
    public long lastTriggeredAt = 0L;
    public long createdAt = 0L;
}
