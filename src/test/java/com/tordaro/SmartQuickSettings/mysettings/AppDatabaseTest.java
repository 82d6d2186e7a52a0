/*
 * Checks the Room database in two ways. One test writes a setting, a profile with two actions and
 * a time trigger through the DAOs and reads them back. The other builds a version-5 SQLite file by
 * hand, so opening the database runs the migration and a preset profile becomes findable by its
 * system code. Each test gets the database from AppDatabase.getInstance, and the @After reset
 * means the next test opens the file anew.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tordaro.SmartQuickSettings.OneTapTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Room's singleton outlives the test's application: close it and drop it. */
    @After
    public void resetDatabase() throws Exception {
        OneTapTestSupport.resetSingletons();
    }

    @Test
    public void storesAndReadsBackThroughTheGivenDaos() {
        AppDatabase db = AppDatabase.getInstance(context);

        SettingEntity setting = new SettingEntity();
        setting.action = "android.settings.WIFI_SETTINGS";
        setting.title = "Wifi Settings";
        setting.isFavorite = true;
        // isInWidget is left at its default, yet the assertions below expect getWidgetSettingsList
        // to return this favourite.
        db.settingsDao().insertAll(Arrays.asList(setting));

        OneTapProfileEntity profile = new OneTapProfileEntity();
        profile.name = "Evening";
        // insertProfile returns the new row id, which the actions and the trigger use as their
        // profileId.
        long profileId = db.oneTapProfileDao().insertProfile(profile);
        OneTapProfileActionEntity wifi = new OneTapProfileActionEntity();
        wifi.profileId = profileId;
        wifi.toggleType = "WIFI";
        OneTapProfileActionEntity bluetooth = new OneTapProfileActionEntity();
        bluetooth.profileId = profileId;
        bluetooth.toggleType = "BLUETOOTH";
        db.oneTapProfileDao().insertActions(Arrays.asList(wifi, bluetooth));
        OneTapTriggerEntity trigger = new OneTapTriggerEntity();
        trigger.profileId = profileId;
        trigger.triggerType = "TIME_SCHEDULE";
        trigger.scheduleHour = 22;
        trigger.scheduleMinute = 30;
        long triggerId = db.oneTapTriggerDao().insertTrigger(trigger);

        // Both action rows were inserted under profileId, so the relation must return exactly two.
        OneTapProfileWithActions read = db.oneTapProfileDao().getProfileWithActions(profileId);
        assertEquals("Evening", read.profile.name);
        assertEquals(2, read.actions.size());
        OneTapTriggerEntity readTrigger = db.oneTapTriggerDao().getTriggerById(triggerId);
        assertEquals(profileId, readTrigger.profileId);
        assertEquals(22, readTrigger.scheduleHour);
        List<SettingEntity> favourites = db.settingsDao().getWidgetSettingsList();
        assertEquals(1, favourites.size());
        assertEquals("android.settings.WIFI_SETTINGS", favourites.get(0).action);
    }

    @Test
    public void migratesAVersion5DatabaseToSystemCodes() {
        // The file must use the name AppDatabase opens, so Room finds this version-5 file instead
        // of creating a new one. The tables, foreign keys and indexes follow the old schema the
        // migration starts from.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tordaro_settings.db"), null);
        old.execSQL("CREATE TABLE `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `action` TEXT NOT NULL, "
                + "`title` TEXT, `description` TEXT, `lastScanned` INTEGER NOT NULL, `isObsolete` INTEGER NOT NULL, "
                + "`isFavorite` INTEGER NOT NULL, `memo` TEXT, `isInWidget` INTEGER NOT NULL, `invokeCount` INTEGER NOT NULL, "
                + "`lastInvokedTime` INTEGER NOT NULL, `firstInvokedTime` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, "
                + "`lastFailedTime` INTEGER NOT NULL, `lastFailedReason` TEXT, `isHiddenByUser` INTEGER NOT NULL, "
                + "`iconPackage` TEXT, `iconResource` TEXT)");
        old.execSQL("CREATE TABLE `onetap_profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, "
                + "`iconResName` TEXT, `isPreset` INTEGER NOT NULL DEFAULT 0, `sortOrder` INTEGER NOT NULL DEFAULT 0, "
                + "`createdAt` INTEGER NOT NULL DEFAULT 0, `lastActivatedAt` INTEGER NOT NULL DEFAULT 0, "
                + "`activateCount` INTEGER NOT NULL DEFAULT 0, `isEnabled` INTEGER NOT NULL DEFAULT 1)");
        old.execSQL("CREATE TABLE `onetap_profile_actions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`profileId` INTEGER NOT NULL DEFAULT 0, `toggleType` TEXT, `targetState` INTEGER NOT NULL DEFAULT -1, "
                + "`sortOrder` INTEGER NOT NULL DEFAULT 0, "
                + "FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON DELETE CASCADE)");
        old.execSQL("CREATE INDEX `index_onetap_profile_actions_profileId` ON `onetap_profile_actions` (`profileId`)");
        old.execSQL("CREATE TABLE `onetap_triggers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`profileId` INTEGER NOT NULL DEFAULT 0, `triggerType` TEXT, `isEnabled` INTEGER NOT NULL DEFAULT 1, "
                + "`scheduleHour` INTEGER NOT NULL DEFAULT -1, `scheduleMinute` INTEGER NOT NULL DEFAULT -1, "
                + "`scheduleDaysOfWeek` TEXT, `batteryThreshold` INTEGER NOT NULL DEFAULT -1, "
                + "`batteryDirection` INTEGER NOT NULL DEFAULT 0, `chargingState` INTEGER NOT NULL DEFAULT -1, "
                + "`createdAt` INTEGER NOT NULL DEFAULT 0, `lastTriggeredAt` INTEGER NOT NULL DEFAULT 0, "
                + "`triggerCount` INTEGER NOT NULL DEFAULT 0, "
                + "FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON DELETE CASCADE)");
        old.execSQL("CREATE INDEX `index_onetap_triggers_profileId` ON `onetap_triggers` (`profileId`)");
        // The preset's name holds the string-resource name, and isPreset is 1. After migration the
        // row must be found by system code SLEEP with that name kept.
        old.execSQL("INSERT INTO onetap_profiles (name, isPreset) VALUES (?, 1)", new Object[]{"text_preset_sleep_mode"});
        // user_version 5 is what makes Room treat the file as version 5 and apply its migration
        // when opening it.
        old.setVersion(5);
        old.close();

        // Opening runs MIGRATION_5_6, then Room validates the result against AppDatabase_Impl's schema.
        OneTapProfileEntity sleep = AppDatabase.getInstance(context).oneTapProfileDao().getPresetBySystemCode("SLEEP");

        // The lookup returns a row only if the migration assigned SLEEP to this preset; otherwise
        // it is null.
        assertNotNull(sleep);
        assertEquals("text_preset_sleep_mode", sleep.name);
        assertTrue(sleep.isPreset);
    }
}
