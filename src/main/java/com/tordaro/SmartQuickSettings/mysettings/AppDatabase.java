/*
 * Defines a Room database over four entity tables at schema version 6 and exposes three DAOs for
 * them. getInstance builds one shared instance lazily under double-checked locking. Upgrades run
 * the registered migrations in chain order. The first two migrations create the profile, action
 * and trigger tables. The last two rewrite preset names and then fill a new systemCode column that
 * matches on those rewritten names. Any start version with no registered path is dropped and
 * recreated empty.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.concurrent.Executors;

/**
 * Version 6 equals the end version of the last migration; raising it without registering a
 * migration from 6 makes Room drop and rebuild every table through the destructive fallback.
 */
@Database(
        entities = {SettingEntity.class, OneTapProfileEntity.class, OneTapProfileActionEntity.class,
                OneTapTriggerEntity.class},
        version = 6,
        exportSchema = false
)
public abstract class AppDatabase extends RoomDatabase {

    // ==============================================================================================================================
    //	Constants
    // ==============================================================================================================================
    private static final String LOG_TAG1 = "AppDatabase";
    private static final String LOG_TAG2 = "QuickSettings";

    // ==============================================================================================================================
    //	Members
    // ==============================================================================================================================
    public abstract SettingsDao settingsDao();
    public abstract OneTapProfileDao oneTapProfileDao();
    public abstract OneTapTriggerDao oneTapTriggerDao();

    // DB 버전 2 → 3: OneTap 프로파일 + 액션 테이블 추가
    // 기존 데이터를 보존하면서 새 테이블만 생성
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        // The column types, nullability, defaults, foreign key and index must match the entity
        // definitions, because Room checks the tables after migrating and refuses to open on a
        // mismatch. IF NOT EXISTS makes the statements harmless when the tables already exist.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // OneTap 프로파일 테이블 생성
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `onetap_profiles` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`name` TEXT, " +
                "`iconResName` TEXT, " +
                "`isPreset` INTEGER NOT NULL DEFAULT 0, " +
                "`sortOrder` INTEGER NOT NULL DEFAULT 0, " +
                "`createdAt` INTEGER NOT NULL DEFAULT 0, " +
                "`lastActivatedAt` INTEGER NOT NULL DEFAULT 0, " +
                "`activateCount` INTEGER NOT NULL DEFAULT 0, " +
                "`isEnabled` INTEGER NOT NULL DEFAULT 1)"
            );
            // OneTap 프로파일 액션 테이블 생성
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `onetap_profile_actions` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`profileId` INTEGER NOT NULL DEFAULT 0, " +
                "`toggleType` TEXT, " +
                "`targetState` INTEGER NOT NULL DEFAULT -1, " +
                "`sortOrder` INTEGER NOT NULL DEFAULT 0, " +
                "FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON DELETE CASCADE)"
            );
            // 외래키 조회 성능 향상용 인덱스
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_onetap_profile_actions_profileId` " +
                "ON `onetap_profile_actions` (`profileId`)"
            );
            Logger.d(LOG_TAG1, LOG_TAG2, "MIGRATION_2_3 completed: onetap_profiles + onetap_profile_actions 생성 완료");
        }
    };

    // DB 버전 3 → 4: OneTap 트리거 테이블 추가
    // 프로파일별 자동화 실행 조건(시간/배터리/충전)을 저장
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        // References onetap_profiles, so it depends on MIGRATION_2_3 having created that table
        // first; the declared cascade deletes a profile's triggers along with it.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // OneTap 트리거 테이블 생성
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `onetap_triggers` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`profileId` INTEGER NOT NULL DEFAULT 0, " +
                "`triggerType` TEXT, " +
                "`isEnabled` INTEGER NOT NULL DEFAULT 1, " +
                "`scheduleHour` INTEGER NOT NULL DEFAULT -1, " +
                "`scheduleMinute` INTEGER NOT NULL DEFAULT -1, " +
                "`scheduleDaysOfWeek` TEXT, " +
                "`batteryThreshold` INTEGER NOT NULL DEFAULT -1, " +
                "`batteryDirection` INTEGER NOT NULL DEFAULT 0, " +
                "`chargingState` INTEGER NOT NULL DEFAULT -1, " +
                "`createdAt` INTEGER NOT NULL DEFAULT 0, " +
                "`lastTriggeredAt` INTEGER NOT NULL DEFAULT 0, " +
                "`triggerCount` INTEGER NOT NULL DEFAULT 0, " +
                "FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON DELETE CASCADE)"
            );
            // 외래키 조회 성능 향상용 인덱스
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_onetap_triggers_profileId` " +
                "ON `onetap_triggers` (`profileId`)"
            );
            Logger.d(LOG_TAG1, LOG_TAG2, "MIGRATION_3_4 completed: onetap_triggers 생성 완료");
        }
    };

    // DB 버전 4 → 5: 프리셋 프로파일 이름에 text_ 접두사 추가
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Uses SQLite's || to join strings, so a preset named "preset_sleep_mode" becomes
            // "text_preset_sleep_mode". The NOT LIKE test skips names that already start with the
            // prefix, so running it again adds nothing.
            database.execSQL(
                "UPDATE onetap_profiles SET name = 'text_' || name " +
                "WHERE isPreset = 1 AND name NOT LIKE 'text_%'"
            );
            Logger.d(LOG_TAG1, LOG_TAG2, "MIGRATION_4_5 completed: 프리셋 이름 text_ 접두사 추가 완료");
        }
    };

    // DB 버전 5 → 6: 프리셋 프로파일에 systemCode 컬럼 추가
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        // ADD COLUMN leaves systemCode NULL on every existing row. The updates then set it only
        // for presets whose names carry the text_ prefix from MIGRATION_4_5, so user profiles and
        // unmatched presets keep NULL.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // systemCode 컬럼 추가 (기존 행은 NULL)
            database.execSQL("ALTER TABLE onetap_profiles ADD COLUMN systemCode TEXT");
            // 기존 프리셋 5종에 systemCode 백필
            database.execSQL("UPDATE onetap_profiles SET systemCode = 'NORMAL' " +
                    "WHERE isPreset = 1 AND name = 'text_preset_normal_mode'");
            database.execSQL("UPDATE onetap_profiles SET systemCode = 'MEETING' " +
                    "WHERE isPreset = 1 AND name = 'text_preset_meeting_mode'");
            database.execSQL("UPDATE onetap_profiles SET systemCode = 'SLEEP' " +
                    "WHERE isPreset = 1 AND name = 'text_preset_sleep_mode'");
            database.execSQL("UPDATE onetap_profiles SET systemCode = 'POWER_SAVE' " +
                    "WHERE isPreset = 1 AND name = 'text_preset_power_save_mode'");
            database.execSQL("UPDATE onetap_profiles SET systemCode = 'DRIVING' " +
                    "WHERE isPreset = 1 AND name = 'text_preset_driving_mode'");
            Logger.d(LOG_TAG1, LOG_TAG2, "MIGRATION_5_6 completed: systemCode 컬럼 추가 + 프리셋 백필 완료");
        }
    };

    // Marked volatile so a thread that sees it as non-null in the unlocked check also sees a fully
    // built database.
    private static volatile AppDatabase INSTANCE;

    // The outer check skips locking once the instance exists, and the inner check stops two
    // threads that both saw null from building two instances. Only the first call's context is
    // used.
    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Migrations chain, so a version 2 database runs 2_3, 3_4, 4_5 and 5_6 in
                    // order. A version with no path, such as 1, is recreated empty. Main-thread
                    // queries are allowed, and each SQL statement with its bound arguments is
                    // logged on a separate single-thread executor.
                    INSTANCE = Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    AppDatabase.class,
                                    "tordaro_settings.db"
                            )
                            // 버전 업그레이드 시 마이그레이션 경로 등록
                            .addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                            // 마이그레이션 경로가 없는 구버전은 테이블을 재생성 (기존 데이터 삭제)
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries() // 메인 스레드 쿼리 허용
                            .setQueryCallback((sqlQuery, bindArgs) -> {
                                // 실행되는 SQL과 바인딩 인자를 Logcat에 원문 그대로 출력
                                Logger.d(LOG_TAG1, LOG_TAG2, "SQL: " + sqlQuery + ", Args: " + bindArgs);
                            }, Executors.newSingleThreadExecutor())
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
