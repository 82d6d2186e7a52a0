/*
 * Room table row for one step of a one-tap profile: which toggle to set, the state to set it to,
 * and its place in the profile's order. The profileId foreign key is indexed for lookups, and
 * deleting a profile deletes its steps.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
        tableName = "onetap_profile_actions",
        foreignKeys = {
                @ForeignKey(
                        entity = OneTapProfileEntity.class,
                        parentColumns = "id",
                        childColumns = "profileId",
                        onDelete = ForeignKey.CASCADE
                )
        },
        indices = {@Index(value = "profileId")}
)
public class OneTapProfileActionEntity {
    // Room assigns the id on insert when it is 0.
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "profileId")
    public long profileId;

    public String toggleType;
    public int targetState;
    public int sortOrder;
}
