/*
 * Supplies Room with the concrete AppDatabase: a version 6 schema of four tables, the check that a
 * stored database matches it, the list of tracked tables and one lazily built DAO of each kind.
 * Room calls createOpenDelegate when it opens the file and drives the delegate's callbacks from
 * there. An empty file goes through createAllTables, which also stamps the identity hash; an older
 * one runs the registered migrations between onPreMigrate and onPostMigrate before
 * onValidateSchema compares each table, in order, with its expected TableInfo. onOpen then
 * prepares every connection, and the DAO accessors share one lock on the instance.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written equivalent of what Room 2.7's annotation processor generates for AppDatabase. Room
 * looks this class up by name ("AppDatabase_Impl") at run time.
 *
 * The schema here has to match both the entities (fresh installs go through createAllTables) and
 * what MIGRATION_2_3 .. MIGRATION_5_6 leave behind (upgraded installs go through
 * onValidateSchema). The entities declare no defaultValue, so every column is expected with a null
 * default, which makes Room skip the default comparison for the DEFAULT clauses the migrations use.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // Identity hash written into room_master_table and checked on every open. Used for both the
  // identity and the legacy identity hash.
  private static final String HASH = "tordaro-settings-appdatabase-v6";

  // Created lazily in settingsDao(); volatile so the unlocked first read sees a fully built DAO.
  // The two fields below work the same way for their accessors.
  private volatile SettingsDao _settingsDao;

  private volatile OneTapProfileDao _oneTapProfileDao;

  private volatile OneTapTriggerDao _oneTapTriggerDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Room compares version 6 with the file's stored version to choose between create, migrate or
    // plain open, and refuses a database whose stored identity hash differs from HASH.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(6, HASH, HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Flags and timestamps are INTEGER NOT NULL, and action is the only NOT NULL text column;
        // this DDL must stay in step with the settings entry in onValidateSchema.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `action` TEXT NOT NULL, `title` TEXT, `description` TEXT, `lastScanned` INTEGER NOT NULL, `isObsolete` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `memo` TEXT, `isInWidget` INTEGER NOT NULL, `invokeCount` INTEGER NOT NULL, `lastInvokedTime` INTEGER NOT NULL, `firstInvokedTime` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, `lastFailedTime` INTEGER NOT NULL, `lastFailedReason` TEXT, `isHiddenByUser` INTEGER NOT NULL, `iconPackage` TEXT, `iconResource` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onetap_profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `iconResName` TEXT, `isPreset` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `activateCount` INTEGER NOT NULL, `lastActivatedAt` INTEGER NOT NULL, `systemCode` TEXT)");
        // ON DELETE CASCADE removes a profile's action rows with it, but only on connections where
        // onOpen has enabled foreign keys; changing a profile's id does nothing to its children.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onetap_profile_actions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `toggleType` TEXT, `targetState` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index name and column must equal the TableInfo.Index in onValidateSchema, or a
        // database whose index differs fails validation.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_onetap_profile_actions_profileId` ON `onetap_profile_actions` (`profileId`)");
        // Trigger rows cascade with their profile the same way; rows removed by the cascade pass
        // through no Java code.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onetap_triggers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `triggerType` TEXT, `scheduleHour` INTEGER NOT NULL, `scheduleMinute` INTEGER NOT NULL, `scheduleDaysOfWeek` TEXT, `batteryThreshold` INTEGER NOT NULL, `batteryDirection` INTEGER NOT NULL, `chargingState` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `triggerCount` INTEGER NOT NULL, `lastTriggeredAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, FOREIGN KEY(`profileId`) REFERENCES `onetap_profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_onetap_triggers_profileId` ON `onetap_triggers` (`profileId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at that id, so running this again still leaves one
        // stored hash.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the four app tables; room_master_table stays, and its row is overwritten when
        // createAllTables runs next.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `settings`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `onetap_profiles`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `onetap_profile_actions`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `onetap_triggers`");
      }

      // No seed rows are inserted when the file is created.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Two entities declare foreign keys, so enforcement (and the cascades) is switched on for
        // every connection.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection so observers of the four tables are told of
        // writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes Room's FTS content-sync triggers before migrations run; this schema declares no
        // FTS tables, as the empty shadow map in createInvalidationTracker shows.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Nothing runs after migrations; the structural check happens in onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Capacity 18 is the column count; it only sizes the map.
        final Map<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(18);
        // Column arguments: name, type affinity, notNull, position in the primary key (1 for id, 0
        // for every other column), default value and origin. Example: title is nullable TEXT, so
        // notNull is false, matching `title` TEXT without NOT NULL in createAllTables.
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("lastScanned", new TableInfo.Column("lastScanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("isObsolete", new TableInfo.Column("isObsolete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("memo", new TableInfo.Column("memo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("isInWidget", new TableInfo.Column("isInWidget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("invokeCount", new TableInfo.Column("invokeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("lastInvokedTime", new TableInfo.Column("lastInvokedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("firstInvokedTime", new TableInfo.Column("firstInvokedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("failedCount", new TableInfo.Column("failedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("lastFailedTime", new TableInfo.Column("lastFailedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("lastFailedReason", new TableInfo.Column("lastFailedReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("isHiddenByUser", new TableInfo.Column("isHiddenByUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("iconPackage", new TableInfo.Column("iconPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("iconResource", new TableInfo.Column("iconResource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // settings has no foreign keys or indices, so the stored table must have none either to
        // compare equal.
        final Set<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        // Reads the live table's columns, foreign keys and indices from the database being opened.
        final TableInfo _existingSettings = TableInfo.read(connection, "settings");
        // Equality covers the table name, the column map, foreign keys and indices; any difference
        // in a column's type, nullability or key position fails the open.
        if (!_infoSettings.equals(_existingSettings)) {
          // The message names the table and its entity and prints both descriptions, so Expected
          // can be diffed against Found to find the column at fault.
          return new RoomOpenDelegate.ValidationResult(false, "settings(com.tordaro.SmartQuickSettings.mysettings.SettingEntity).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // Same pattern for onetap_profiles: ten columns, of which name, iconResName and systemCode
        // are the nullable ones, with no foreign keys or indices.
        final Map<String, TableInfo.Column> _columnsOnetapProfiles = new HashMap<String, TableInfo.Column>(10);
        _columnsOnetapProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("iconResName", new TableInfo.Column("iconResName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("isPreset", new TableInfo.Column("isPreset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("activateCount", new TableInfo.Column("activateCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("lastActivatedAt", new TableInfo.Column("lastActivatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfiles.put("systemCode", new TableInfo.Column("systemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysOnetapProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesOnetapProfiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOnetapProfiles = new TableInfo("onetap_profiles", _columnsOnetapProfiles, _foreignKeysOnetapProfiles, _indicesOnetapProfiles);
        final TableInfo _existingOnetapProfiles = TableInfo.read(connection, "onetap_profiles");
        if (!_infoOnetapProfiles.equals(_existingOnetapProfiles)) {
          return new RoomOpenDelegate.ValidationResult(false, "onetap_profiles(com.tordaro.SmartQuickSettings.mysettings.OneTapProfileEntity).\n"
                  + " Expected:\n" + _infoOnetapProfiles + "\n"
                  + " Found:\n" + _existingOnetapProfiles);
        }
        final Map<String, TableInfo.Column> _columnsOnetapProfileActions = new HashMap<String, TableInfo.Column>(5);
        _columnsOnetapProfileActions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfileActions.put("profileId", new TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfileActions.put("toggleType", new TableInfo.Column("toggleType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfileActions.put("targetState", new TableInfo.Column("targetState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapProfileActions.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Actions carry one foreign key and one index, both of which must match the DDL in
        // createAllTables.
        final Set<TableInfo.ForeignKey> _foreignKeysOnetapProfileActions = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments: referenced table, ON DELETE action, ON UPDATE action, local
        // columns, referenced columns; CASCADE and NO ACTION mirror the DDL's clauses, which are
        // written in the opposite order.
        _foreignKeysOnetapProfileActions.add(new TableInfo.ForeignKey("onetap_profiles", "CASCADE", "NO ACTION", Arrays.asList("profileId"), Arrays.asList("id")));
        final Set<TableInfo.Index> _indicesOnetapProfileActions = new HashSet<TableInfo.Index>(1);
        // Index arguments: name, unique flag (false), columns and their sort orders; ASC is
        // SQLite's order for an index column written without one.
        _indicesOnetapProfileActions.add(new TableInfo.Index("index_onetap_profile_actions_profileId", false, Arrays.asList("profileId"), Arrays.asList("ASC")));
        final TableInfo _infoOnetapProfileActions = new TableInfo("onetap_profile_actions", _columnsOnetapProfileActions, _foreignKeysOnetapProfileActions, _indicesOnetapProfileActions);
        final TableInfo _existingOnetapProfileActions = TableInfo.read(connection, "onetap_profile_actions");
        if (!_infoOnetapProfileActions.equals(_existingOnetapProfileActions)) {
          return new RoomOpenDelegate.ValidationResult(false, "onetap_profile_actions(com.tordaro.SmartQuickSettings.mysettings.OneTapProfileActionEntity).\n"
                  + " Expected:\n" + _infoOnetapProfileActions + "\n"
                  + " Found:\n" + _existingOnetapProfileActions);
        }
        // Thirteen trigger columns; triggerType and scheduleDaysOfWeek are the only nullable ones,
        // so every row carries hour, minute, threshold, direction and state values even when its
        // type does not use them.
        final Map<String, TableInfo.Column> _columnsOnetapTriggers = new HashMap<String, TableInfo.Column>(13);
        _columnsOnetapTriggers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("profileId", new TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("triggerType", new TableInfo.Column("triggerType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("scheduleHour", new TableInfo.Column("scheduleHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("scheduleMinute", new TableInfo.Column("scheduleMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("scheduleDaysOfWeek", new TableInfo.Column("scheduleDaysOfWeek", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("batteryThreshold", new TableInfo.Column("batteryThreshold", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("batteryDirection", new TableInfo.Column("batteryDirection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("chargingState", new TableInfo.Column("chargingState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("triggerCount", new TableInfo.Column("triggerCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("lastTriggeredAt", new TableInfo.Column("lastTriggeredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnetapTriggers.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysOnetapTriggers = new HashSet<TableInfo.ForeignKey>(1);
        // Same foreign key shape as for actions: deleting a profile cascades to its triggers.
        _foreignKeysOnetapTriggers.add(new TableInfo.ForeignKey("onetap_profiles", "CASCADE", "NO ACTION", Arrays.asList("profileId"), Arrays.asList("id")));
        final Set<TableInfo.Index> _indicesOnetapTriggers = new HashSet<TableInfo.Index>(1);
        _indicesOnetapTriggers.add(new TableInfo.Index("index_onetap_triggers_profileId", false, Arrays.asList("profileId"), Arrays.asList("ASC")));
        final TableInfo _infoOnetapTriggers = new TableInfo("onetap_triggers", _columnsOnetapTriggers, _foreignKeysOnetapTriggers, _indicesOnetapTriggers);
        final TableInfo _existingOnetapTriggers = TableInfo.read(connection, "onetap_triggers");
        if (!_infoOnetapTriggers.equals(_existingOnetapTriggers)) {
          return new RoomOpenDelegate.ValidationResult(false, "onetap_triggers(com.tordaro.SmartQuickSettings.mysettings.OneTapTriggerEntity).\n"
                  + " Expected:\n" + _infoOnetapTriggers + "\n"
                  + " Found:\n" + _existingOnetapTriggers);
        }
        // Reached only when all four tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no FTS shadow tables and no views to map onto base tables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here are tracked; a table left out of this list would never notify
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "settings", "onetap_profiles", "onetap_profile_actions", "onetap_triggers");
  }

  @Override
  public void clearAllTables() {
    // true: foreign keys exist, so Room defers the checks while it deletes every table.
    super.performClear(true, "settings", "onetap_profiles", "onetap_profile_actions", "onetap_triggers");
  }

  // Room 2.7 generates the java.lang.Class based variants below for Java sources; the base class's
  // KClass variants (getRequiredTypeConverterClasses, getRequiredAutoMigrationSpecClasses,
  // createAutoMigrations) delegate to them.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; Room checks
    // these against the converters given to its builder.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SettingsDao.class, SettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OneTapProfileDao.class, OneTapProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OneTapTriggerDao.class, OneTapTriggerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns no migrations whatever specs are passed in; upgrades depend only on migrations added
    // to the builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SettingsDao settingsDao() {
    // Double-checked lazy creation: the unlocked read serves later calls, and the re-check under
    // the lock stops two threads from building two DAOs. The accessors below repeat this for their
    // own DAOs.
    if (_settingsDao != null) {
      return _settingsDao;
    }
    synchronized (this) {
      if (_settingsDao == null) {
        _settingsDao = new SettingsDao_Impl(this);
      }
      return _settingsDao;
    }
  }

  @Override
  public OneTapProfileDao oneTapProfileDao() {
    if (_oneTapProfileDao != null) {
      return _oneTapProfileDao;
    }
    synchronized (this) {
      if (_oneTapProfileDao == null) {
        _oneTapProfileDao = new OneTapProfileDao_Impl(this);
      }
      return _oneTapProfileDao;
    }
  }

  @Override
  public OneTapTriggerDao oneTapTriggerDao() {
    if (_oneTapTriggerDao != null) {
      return _oneTapTriggerDao;
    }
    synchronized (this) {
      if (_oneTapTriggerDao == null) {
        _oneTapTriggerDao = new OneTapTriggerDao_Impl(this);
      }
      return _oneTapTriggerDao;
    }
  }
}
