/*
 * Stores and reads OneTapTriggerEntity rows in the onetap_triggers table of a RoomDatabase,
 * carrying out the OneTapTriggerDao contract. Whole-entity writes go through three statement
 * adapters that the constructor builds once: insert, delete by id and full-row update by id.
 * Single-column writes and all reads prepare their own SQL on the connection that
 * DBUtil.performBlocking supplies, with writes run writable inside a transaction and reads
 * read-only outside one. Every read resolves column indexes by name and then copies each row field
 * by field into a new entity, so the bind order in the writers and the column names in the readers
 * must both follow the table schema. Two queries return LiveData that the database's invalidation
 * tracker reruns whenever onetap_triggers changes, and each has a blocking twin that returns the
 * same data once.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OneTapTriggerDao_Impl implements OneTapTriggerDao {
  // Every blocking call and every LiveData query in this class runs against this database.
  private final RoomDatabase __db;

  // Holds only the INSERT text and its bind logic, not a connection, so one instance serves every
  // insertTrigger call.
  private final EntityInsertAdapter<OneTapTriggerEntity> __insertAdapterOfOneTapTriggerEntity;

  // Deletes by primary key only, so deleteTrigger needs nothing but a correct id on the entity it
  // receives.
  private final EntityDeleteOrUpdateAdapter<OneTapTriggerEntity> __deleteAdapterOfOneTapTriggerEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeleteOrUpdateAdapter<OneTapTriggerEntity> __updateAdapterOfOneTapTriggerEntity;

  // The adapters are built here once rather than per call, so each call only binds values and runs
  // the statement.
  public OneTapTriggerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfOneTapTriggerEntity = new EntityInsertAdapter<OneTapTriggerEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the database choose the key for a
        // new entity. Any other id is inserted as given. OR ABORT makes a constraint conflict fail
        // this statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `onetap_triggers` (`id`,`profileId`,`triggerType`,`isEnabled`,`scheduleHour`,`scheduleMinute`,`scheduleDaysOfWeek`,`batteryThreshold`,`batteryDirection`,`chargingState`,`createdAt`,`lastTriggeredAt`,`triggerCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapTriggerEntity entity) {
        // Bind positions 1 to 13 follow the column list in the INSERT above. Adding, removing or
        // reordering a column means changing both places together.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.profileId);
        // bindText needs a non-null value, so a missing type is stored as SQL NULL. The readers
        // map that back to a null field.
        if (entity.triggerType == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.triggerType);
        }
        // The boolean is stored as 1 or 0. The readers treat any nonzero value as true, and the
        // WHERE isEnabled = 1 filters depend on true being stored as exactly 1.
        final int _tmp = entity.isEnabled ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.scheduleHour);
        statement.bindLong(6, entity.scheduleMinute);
        // A null days string is written as SQL NULL, not as empty text, and it reads back as null.
        if (entity.scheduleDaysOfWeek == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.scheduleDaysOfWeek);
        }
        // These fields are primitives and cannot be null, so they are bound directly with no null
        // branch.
        statement.bindLong(8, entity.batteryThreshold);
        statement.bindLong(9, entity.batteryDirection);
        statement.bindLong(10, entity.chargingState);
        statement.bindLong(11, entity.createdAt);
        statement.bindLong(12, entity.lastTriggeredAt);
        statement.bindLong(13, entity.triggerCount);
      }
    };
    this.__deleteAdapterOfOneTapTriggerEntity = new EntityDeleteOrUpdateAdapter<OneTapTriggerEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // Only the id is compared, so an entity with stale fields still deletes its row. An id
        // with no row deletes nothing.
        return "DELETE FROM `onetap_triggers` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapTriggerEntity entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfOneTapTriggerEntity = new EntityDeleteOrUpdateAdapter<OneTapTriggerEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // The SET list also writes id, but the WHERE clause takes the same entity.id, so a row's
        // id never changes through this statement. An entity whose id has no row updates nothing,
        // and OR ABORT fails the statement on a constraint conflict.
        return "UPDATE OR ABORT `onetap_triggers` SET `id` = ?,`profileId` = ?,`triggerType` = ?,`isEnabled` = ?,`scheduleHour` = ?,`scheduleMinute` = ?,`scheduleDaysOfWeek` = ?,`batteryThreshold` = ?,`batteryDirection` = ?,`chargingState` = ?,`createdAt` = ?,`lastTriggeredAt` = ?,`triggerCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapTriggerEntity entity) {
        // Positions 1 to 13 match the SET list in the same order as the insert binds.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.profileId);
        if (entity.triggerType == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.triggerType);
        }
        final int _tmp = entity.isEnabled ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.scheduleHour);
        statement.bindLong(6, entity.scheduleMinute);
        if (entity.scheduleDaysOfWeek == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.scheduleDaysOfWeek);
        }
        statement.bindLong(8, entity.batteryThreshold);
        statement.bindLong(9, entity.batteryDirection);
        statement.bindLong(10, entity.chargingState);
        statement.bindLong(11, entity.createdAt);
        statement.bindLong(12, entity.lastTriggeredAt);
        statement.bindLong(13, entity.triggerCount);
        // Position 14 fills the WHERE placeholder. It reuses entity.id, which is what pins the
        // update to one row.
        statement.bindLong(14, entity.id);
      }
    };
  }

  // Returns an empty list because no field needs a type converter: every column is read and
  // written as a long, an int, a boolean stored as 0/1, or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs writable and inside a transaction. It returns the row id that insertAndReturnId reports,
  // which is the key the database chose when the entity's id was 0.
  @Override
  public long insertTrigger(final OneTapTriggerEntity trigger) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfOneTapTriggerEntity.insertAndReturnId(_connection, trigger);
    });
  }

  // Any match count that handle produces is discarded, so callers cannot tell whether a row was
  // changed.
  @Override
  public void updateTrigger(final OneTapTriggerEntity trigger) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfOneTapTriggerEntity.handle(_connection, trigger);
      return null;
    });
  }

  // Runs in a writable transaction like the other entity writes. An entity whose id is absent
  // leaves the table unchanged.
  @Override
  public void deleteTrigger(final OneTapTriggerEntity trigger) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfOneTapTriggerEntity.handle(_connection, trigger);
      return null;
    });
  }

  // Filters on the stored value 1 and returns an empty list, never null, when no trigger is
  // enabled.
  @Override
  public List<OneTapTriggerEntity> getAllEnabledTriggers() {
    final String _sql = "SELECT * FROM onetap_triggers WHERE isEnabled = 1";
    // The flags are read-only with no transaction, matching every other plain SELECT here.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are looked up by name once, before the loop. If the result lacks a
        // column, getColumnIndexOrThrow throws, so a renamed column fails here instead of a wrong
        // column being read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileId");
        final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerType");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfScheduleHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleHour");
        final int _columnIndexOfScheduleMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleMinute");
        final int _columnIndexOfScheduleDaysOfWeek = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleDaysOfWeek");
        final int _columnIndexOfBatteryThreshold = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryThreshold");
        final int _columnIndexOfBatteryDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryDirection");
        final int _columnIndexOfChargingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chargingState");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastTriggeredAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastTriggeredAt");
        final int _columnIndexOfTriggerCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerCount");
        final List<OneTapTriggerEntity> _result = new ArrayList<OneTapTriggerEntity>();
        // step() moves to the next row and returns false after the last one. Each row becomes a
        // new entity, so no instance is shared between list elements.
        while (_stmt.step()) {
          final OneTapTriggerEntity _item;
          _item = new OneTapTriggerEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.profileId = _stmt.getLong(_columnIndexOfProfileId);
          // A NULL column becomes null rather than being read with getText.
          if (_stmt.isNull(_columnIndexOfTriggerType)) {
            _item.triggerType = null;
          } else {
            _item.triggerType = _stmt.getText(_columnIndexOfTriggerType);
          }
          final int _tmp;
          // Stored as an integer, so any nonzero value maps to true. For example, 1 gives true and
          // 0 gives false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _item.isEnabled = _tmp != 0;
          // Integer columns are read as long and narrowed to int. A stored value outside the int
          // range would wrap.
          _item.scheduleHour = (int) (_stmt.getLong(_columnIndexOfScheduleHour));
          _item.scheduleMinute = (int) (_stmt.getLong(_columnIndexOfScheduleMinute));
          if (_stmt.isNull(_columnIndexOfScheduleDaysOfWeek)) {
            _item.scheduleDaysOfWeek = null;
          } else {
            _item.scheduleDaysOfWeek = _stmt.getText(_columnIndexOfScheduleDaysOfWeek);
          }
          _item.batteryThreshold = (int) (_stmt.getLong(_columnIndexOfBatteryThreshold));
          _item.batteryDirection = (int) (_stmt.getLong(_columnIndexOfBatteryDirection));
          _item.chargingState = (int) (_stmt.getLong(_columnIndexOfChargingState));
          // Timestamps keep the full long width with no cast.
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.lastTriggeredAt = _stmt.getLong(_columnIndexOfLastTriggeredAt);
          _item.triggerCount = (int) (_stmt.getLong(_columnIndexOfTriggerCount));
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally so that a throw while reading rows does not leave it
        // open.
        _stmt.close();
      }
    });
  }

  // Same row mapping as getAllEnabledTriggers, with an extra filter on the type text.
  @Override
  public List<OneTapTriggerEntity> getEnabledTriggersByType(final String triggerType) {
    final String _sql = "SELECT * FROM onetap_triggers WHERE isEnabled = 1 AND triggerType = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null type is bound as SQL NULL. triggerType = NULL is never true in SQL, so a null
        // argument always yields an empty list, even for rows whose type is NULL.
        if (triggerType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, triggerType);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileId");
        final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerType");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfScheduleHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleHour");
        final int _columnIndexOfScheduleMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleMinute");
        final int _columnIndexOfScheduleDaysOfWeek = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleDaysOfWeek");
        final int _columnIndexOfBatteryThreshold = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryThreshold");
        final int _columnIndexOfBatteryDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryDirection");
        final int _columnIndexOfChargingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chargingState");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastTriggeredAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastTriggeredAt");
        final int _columnIndexOfTriggerCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerCount");
        final List<OneTapTriggerEntity> _result = new ArrayList<OneTapTriggerEntity>();
        while (_stmt.step()) {
          final OneTapTriggerEntity _item;
          _item = new OneTapTriggerEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.profileId = _stmt.getLong(_columnIndexOfProfileId);
          if (_stmt.isNull(_columnIndexOfTriggerType)) {
            _item.triggerType = null;
          } else {
            _item.triggerType = _stmt.getText(_columnIndexOfTriggerType);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _item.isEnabled = _tmp != 0;
          _item.scheduleHour = (int) (_stmt.getLong(_columnIndexOfScheduleHour));
          _item.scheduleMinute = (int) (_stmt.getLong(_columnIndexOfScheduleMinute));
          if (_stmt.isNull(_columnIndexOfScheduleDaysOfWeek)) {
            _item.scheduleDaysOfWeek = null;
          } else {
            _item.scheduleDaysOfWeek = _stmt.getText(_columnIndexOfScheduleDaysOfWeek);
          }
          _item.batteryThreshold = (int) (_stmt.getLong(_columnIndexOfBatteryThreshold));
          _item.batteryDirection = (int) (_stmt.getLong(_columnIndexOfBatteryDirection));
          _item.chargingState = (int) (_stmt.getLong(_columnIndexOfChargingState));
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.lastTriggeredAt = _stmt.getLong(_columnIndexOfLastTriggeredAt);
          _item.triggerCount = (int) (_stmt.getLong(_columnIndexOfTriggerCount));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The query does not run here. The LiveData runs it when it becomes active and again each time
  // the tracker sees onetap_triggers change, delivering a fresh list each time.
  @Override
  public LiveData<List<OneTapTriggerEntity>> getTriggersForProfile(final long profileId) {
    // Rows come back oldest first by createdAt. Rows with equal createdAt have no fixed order.
    final String _sql = "SELECT * FROM onetap_triggers WHERE profileId = ? ORDER BY createdAt ASC";
    // Only onetap_triggers is observed, so changes to other tables never refresh this LiveData.
    // The false flag means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"onetap_triggers"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // profileId is captured by the lambda, so every rerun filters on the same profile.
        _stmt.bindLong(_argIndex, profileId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileId");
        final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerType");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfScheduleHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleHour");
        final int _columnIndexOfScheduleMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleMinute");
        final int _columnIndexOfScheduleDaysOfWeek = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleDaysOfWeek");
        final int _columnIndexOfBatteryThreshold = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryThreshold");
        final int _columnIndexOfBatteryDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryDirection");
        final int _columnIndexOfChargingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chargingState");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastTriggeredAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastTriggeredAt");
        final int _columnIndexOfTriggerCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerCount");
        final List<OneTapTriggerEntity> _result = new ArrayList<OneTapTriggerEntity>();
        while (_stmt.step()) {
          final OneTapTriggerEntity _item;
          _item = new OneTapTriggerEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.profileId = _stmt.getLong(_columnIndexOfProfileId);
          if (_stmt.isNull(_columnIndexOfTriggerType)) {
            _item.triggerType = null;
          } else {
            _item.triggerType = _stmt.getText(_columnIndexOfTriggerType);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _item.isEnabled = _tmp != 0;
          _item.scheduleHour = (int) (_stmt.getLong(_columnIndexOfScheduleHour));
          _item.scheduleMinute = (int) (_stmt.getLong(_columnIndexOfScheduleMinute));
          if (_stmt.isNull(_columnIndexOfScheduleDaysOfWeek)) {
            _item.scheduleDaysOfWeek = null;
          } else {
            _item.scheduleDaysOfWeek = _stmt.getText(_columnIndexOfScheduleDaysOfWeek);
          }
          _item.batteryThreshold = (int) (_stmt.getLong(_columnIndexOfBatteryThreshold));
          _item.batteryDirection = (int) (_stmt.getLong(_columnIndexOfBatteryDirection));
          _item.chargingState = (int) (_stmt.getLong(_columnIndexOfChargingState));
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.lastTriggeredAt = _stmt.getLong(_columnIndexOfLastTriggeredAt);
          _item.triggerCount = (int) (_stmt.getLong(_columnIndexOfTriggerCount));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same SQL and mapping as getTriggersForProfile, but it runs once on the calling thread and
  // returns a plain list, empty when the profile has no triggers.
  @Override
  public List<OneTapTriggerEntity> getTriggersForProfileSync(final long profileId) {
    final String _sql = "SELECT * FROM onetap_triggers WHERE profileId = ? ORDER BY createdAt ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, profileId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileId");
        final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerType");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfScheduleHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleHour");
        final int _columnIndexOfScheduleMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleMinute");
        final int _columnIndexOfScheduleDaysOfWeek = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleDaysOfWeek");
        final int _columnIndexOfBatteryThreshold = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryThreshold");
        final int _columnIndexOfBatteryDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryDirection");
        final int _columnIndexOfChargingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chargingState");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastTriggeredAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastTriggeredAt");
        final int _columnIndexOfTriggerCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerCount");
        final List<OneTapTriggerEntity> _result = new ArrayList<OneTapTriggerEntity>();
        while (_stmt.step()) {
          final OneTapTriggerEntity _item;
          _item = new OneTapTriggerEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          _item.profileId = _stmt.getLong(_columnIndexOfProfileId);
          if (_stmt.isNull(_columnIndexOfTriggerType)) {
            _item.triggerType = null;
          } else {
            _item.triggerType = _stmt.getText(_columnIndexOfTriggerType);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _item.isEnabled = _tmp != 0;
          _item.scheduleHour = (int) (_stmt.getLong(_columnIndexOfScheduleHour));
          _item.scheduleMinute = (int) (_stmt.getLong(_columnIndexOfScheduleMinute));
          if (_stmt.isNull(_columnIndexOfScheduleDaysOfWeek)) {
            _item.scheduleDaysOfWeek = null;
          } else {
            _item.scheduleDaysOfWeek = _stmt.getText(_columnIndexOfScheduleDaysOfWeek);
          }
          _item.batteryThreshold = (int) (_stmt.getLong(_columnIndexOfBatteryThreshold));
          _item.batteryDirection = (int) (_stmt.getLong(_columnIndexOfBatteryDirection));
          _item.chargingState = (int) (_stmt.getLong(_columnIndexOfChargingState));
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.lastTriggeredAt = _stmt.getLong(_columnIndexOfLastTriggeredAt);
          _item.triggerCount = (int) (_stmt.getLong(_columnIndexOfTriggerCount));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the single matching entity, or null when no row has this id.
  @Override
  public OneTapTriggerEntity getTriggerById(final long id) {
    final String _sql = "SELECT * FROM onetap_triggers WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileId");
        final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerType");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfScheduleHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleHour");
        final int _columnIndexOfScheduleMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleMinute");
        final int _columnIndexOfScheduleDaysOfWeek = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleDaysOfWeek");
        final int _columnIndexOfBatteryThreshold = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryThreshold");
        final int _columnIndexOfBatteryDirection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryDirection");
        final int _columnIndexOfChargingState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chargingState");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastTriggeredAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastTriggeredAt");
        final int _columnIndexOfTriggerCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerCount");
        final OneTapTriggerEntity _result;
        // Only the first row is read. The id is matched as a key, so at most one row is expected.
        if (_stmt.step()) {
          _result = new OneTapTriggerEntity();
          _result.id = _stmt.getLong(_columnIndexOfId);
          _result.profileId = _stmt.getLong(_columnIndexOfProfileId);
          if (_stmt.isNull(_columnIndexOfTriggerType)) {
            _result.triggerType = null;
          } else {
            _result.triggerType = _stmt.getText(_columnIndexOfTriggerType);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _result.isEnabled = _tmp != 0;
          _result.scheduleHour = (int) (_stmt.getLong(_columnIndexOfScheduleHour));
          _result.scheduleMinute = (int) (_stmt.getLong(_columnIndexOfScheduleMinute));
          if (_stmt.isNull(_columnIndexOfScheduleDaysOfWeek)) {
            _result.scheduleDaysOfWeek = null;
          } else {
            _result.scheduleDaysOfWeek = _stmt.getText(_columnIndexOfScheduleDaysOfWeek);
          }
          _result.batteryThreshold = (int) (_stmt.getLong(_columnIndexOfBatteryThreshold));
          _result.batteryDirection = (int) (_stmt.getLong(_columnIndexOfBatteryDirection));
          _result.chargingState = (int) (_stmt.getLong(_columnIndexOfChargingState));
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.lastTriggeredAt = _stmt.getLong(_columnIndexOfLastTriggeredAt);
          _result.triggerCount = (int) (_stmt.getLong(_columnIndexOfTriggerCount));
        } else {
          // No row means null, not an empty entity. Callers must check for null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The count is incremented inside SQL, so it builds on the stored value rather than on a
  // possibly stale entity copy. For example, a stored count of 4 becomes 5, and lastTriggeredAt
  // becomes firedAt. An unknown id changes nothing.
  @Override
  public void onTriggerFired(final long id, final long firedAt) {
    final String _sql = "UPDATE onetap_triggers SET triggerCount = triggerCount + 1, lastTriggeredAt = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // firedAt fills the first placeholder (lastTriggeredAt) and id fills the second (the
        // WHERE), matching their order in the SQL.
        _stmt.bindLong(_argIndex, firedAt);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the UPDATE. It returns no rows, so the result of step is ignored.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Changes only the flag column, leaving the schedule, battery and count fields untouched.
  // Toggling a trigger off drops it from every isEnabled = 1 query.
  @Override
  public void setTriggerEnabled(final long id, final boolean enabled) {
    final String _sql = "UPDATE onetap_triggers SET isEnabled = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Encoded as 1 or 0, the same way the entity adapters write isEnabled.
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Counts enabled triggers per profile. A profile with no enabled triggers is absent from the
  // list rather than listed with a count of 0. For example, two enabled rows for profile 3 give
  // one entry (3, 2).
  @Override
  public LiveData<List<ProfileTriggerCount>> getEnabledTriggerCountsPerProfile() {
    final String _sql = "SELECT profileId, COUNT(*) as count FROM onetap_triggers WHERE isEnabled = 1 GROUP BY profileId";
    // Observes onetap_triggers, so insertions, deletions and enable toggles all cause a recount.
    return __db.getInvalidationTracker().createLiveData(new String[] {"onetap_triggers"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<ProfileTriggerCount> _result = new ArrayList<ProfileTriggerCount>();
        while (_stmt.step()) {
          final ProfileTriggerCount _item;
          _item = new ProfileTriggerCount();
          // Columns are read by position, 0 for profileId and 1 for count, so the SELECT list must
          // keep this order.
          _item.profileId = _stmt.getLong(0);
          // COUNT(*) comes back as a long and is narrowed to int.
          _item.count = (int) (_stmt.getLong(1));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot blocking version of the LiveData query above, with the same SQL and positional reads.
  // It returns an empty list when nothing is enabled.
  @Override
  public List<ProfileTriggerCount> getEnabledTriggerCountsPerProfileSync() {
    final String _sql = "SELECT profileId, COUNT(*) as count FROM onetap_triggers WHERE isEnabled = 1 GROUP BY profileId";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<ProfileTriggerCount> _result = new ArrayList<ProfileTriggerCount>();
        while (_stmt.step()) {
          final ProfileTriggerCount _item;
          _item = new ProfileTriggerCount();
          _item.profileId = _stmt.getLong(0);
          _item.count = (int) (_stmt.getLong(1));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
