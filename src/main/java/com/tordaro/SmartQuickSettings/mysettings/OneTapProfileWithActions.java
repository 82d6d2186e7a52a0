/*
 * Room relation result: one profile row with all action rows whose profileId equals that profile's
 * id.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class OneTapProfileWithActions {

    @Embedded
    public OneTapProfileEntity profile;

    @Relation(
            parentColumn = "id",
            entityColumn = "profileId"
    )
    public List<OneTapProfileActionEntity> actions;
}
