/*
 * Implements OneTapProfileDao on a Room database over two tables, onetap_profiles and
 * onetap_profile_actions, running every call synchronously on the caller's thread through
 * DBUtil.performBlocking. Whole-entity writes go through four adapters built once in the
 * constructor, and targeted changes and reads use hand-written SQL prepared per call and closed in
 * a finally block. Reads that return OneTapProfileWithActions take three steps: they first step
 * through the profile rows to collect ids, then rewind the statement and batch-load the matching
 * actions with the private relationship fetcher, then step again to pair each profile with its
 * action list. The LiveData query is registered with the invalidation tracker on both tables, so a
 * write to either re-runs it. Booleans are stored as 1 or 0, and integer columns are narrowed to
 * int on the way back.
 */
package com.tordaro.SmartQuickSettings.mysettings;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Data-access object whose only state is the database handle and the adapters, all assigned in the
 * constructor and never reassigned, so one instance can serve every call as long as the database
 * stays open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OneTapProfileDao_Impl implements OneTapProfileDao {
  // Source of every connection used here, borrowed either through DBUtil.performBlocking, whose
  // two flags read as read-only and in-transaction, or through its invalidation tracker for the
  // LiveData query.
  private final RoomDatabase __db;

  // Inserts a full profile row; its bind order must follow the column list in its INSERT text
  // exactly.
  private final EntityInsertAdapter<OneTapProfileEntity> __insertAdapterOfOneTapProfileEntity;

  // Inserts one action row, or each element of a list, with the same five-column binding.
  private final EntityInsertAdapter<OneTapProfileActionEntity> __insertAdapterOfOneTapProfileActionEntity;

  // Deletes a profile by primary key only; every other field of the passed entity is ignored.
  private final EntityDeleteOrUpdateAdapter<OneTapProfileEntity> __deleteAdapterOfOneTapProfileEntity;

  // Rewrites every column of the profile row whose id equals the entity's id.
  private final EntityDeleteOrUpdateAdapter<OneTapProfileEntity> __updateAdapterOfOneTapProfileEntity;

  public OneTapProfileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfOneTapProfileEntity = new EntityInsertAdapter<OneTapProfileEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with id 0 binds NULL and one with id 7
        // binds 7; for an integer primary key SQLite then assigns a fresh rowid. OR ABORT makes a
        // constraint conflict fail the statement with an error instead of replacing the existing
        // row.
        return "INSERT OR ABORT INTO `onetap_profiles` (`id`,`name`,`iconResName`,`isPreset`,`sortOrder`,`createdAt`,`lastActivatedAt`,`activateCount`,`isEnabled`,`systemCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapProfileEntity entity) {
        // Positions 1 to 10 match the column list above one to one, so adding a column means
        // changing both the SQL text and this binding sequence.
        statement.bindLong(1, entity.id);
        // Nullable text fields are bound as SQL NULL when unset rather than as an empty string.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.iconResName == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.iconResName);
        }
        // Booleans are stored as 1 for true and 0 for false; the readers below turn any non-zero
        // value back into true.
        final int _tmp = entity.isPreset ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.sortOrder);
        statement.bindLong(6, entity.createdAt);
        statement.bindLong(7, entity.lastActivatedAt);
        statement.bindLong(8, entity.activateCount);
        final int _tmp_1 = entity.isEnabled ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.systemCode == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.systemCode);
        }
      }
    };
    this.__insertAdapterOfOneTapProfileActionEntity = new EntityInsertAdapter<OneTapProfileActionEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // Same nullif rule as the profile insert: an action built with id 0 gets its id from the
        // table.
        return "INSERT OR ABORT INTO `onetap_profile_actions` (`id`,`profileId`,`toggleType`,`targetState`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapProfileActionEntity entity) {
        statement.bindLong(1, entity.id);
        // The owning profile's id is bound as is; this adapter does not check that such a profile
        // exists.
        statement.bindLong(2, entity.profileId);
        if (entity.toggleType == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.toggleType);
        }
        statement.bindLong(4, entity.targetState);
        statement.bindLong(5, entity.sortOrder);
      }
    };
    this.__deleteAdapterOfOneTapProfileEntity = new EntityDeleteOrUpdateAdapter<OneTapProfileEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // Only the primary key selects the row, so a stale entity whose other fields differ from
        // the stored row still deletes it.
        return "DELETE FROM `onetap_profiles` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapProfileEntity entity) {
        // A profile whose id matches no row deletes nothing, and no error is raised for that.
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfOneTapProfileEntity = new EntityDeleteOrUpdateAdapter<OneTapProfileEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // SET id = ? and WHERE id = ? both take the entity's own id, so an update never moves a
        // row to another key; OR ABORT fails the statement on a constraint conflict.
        return "UPDATE OR ABORT `onetap_profiles` SET `id` = ?,`name` = ?,`iconResName` = ?,`isPreset` = ?,`sortOrder` = ?,`createdAt` = ?,`lastActivatedAt` = ?,`activateCount` = ?,`isEnabled` = ?,`systemCode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final OneTapProfileEntity entity) {
        // Positions 1 to 10 mirror the insert adapter's binding; position 11 repeats the id for
        // the WHERE clause.
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.iconResName == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.iconResName);
        }
        final int _tmp = entity.isPreset ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.sortOrder);
        statement.bindLong(6, entity.createdAt);
        statement.bindLong(7, entity.lastActivatedAt);
        statement.bindLong(8, entity.activateCount);
        final int _tmp_1 = entity.isEnabled ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.systemCode == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.systemCode);
        }
        // Without this eleventh binding the WHERE parameter would stay unbound and so match no
        // row.
        statement.bindLong(11, entity.id);
      }
    };
  }

  // Returns the rowid of the inserted row, which is the new key when the entity's id was 0 and
  // nullif let the table pick one. Runs in a write transaction.
  @Override
  public long insertProfile(final OneTapProfileEntity profile) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfOneTapProfileEntity.insertAndReturnId(_connection, profile);
    });
  }

  // Inserts one action inside a write transaction; a conflict surfaces as an exception from this
  // call.
  @Override
  public void insertAction(final OneTapProfileActionEntity action) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfOneTapProfileActionEntity.insert(_connection, action);
      return null;
    });
  }

  // All elements are inserted inside the single write transaction opened by performBlocking, so
  // the batch is committed together rather than once per row.
  @Override
  public void insertActions(final List<OneTapProfileActionEntity> actions) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfOneTapProfileActionEntity.insert(_connection, actions);
      return null;
    });
  }

  // Removes only the profile row; action rows that point at it by profileId are not touched here,
  // and deleteActionsForProfile removes them by that id.
  @Override
  public void deleteProfile(final OneTapProfileEntity profile) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfOneTapProfileEntity.handle(_connection, profile);
      return null;
    });
  }

  // Overwrites every column of the matching row from the entity, so fields the caller leaves at
  // defaults are written as those defaults.
  @Override
  public void updateProfile(final OneTapProfileEntity profile) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfOneTapProfileEntity.handle(_connection, profile);
      return null;
    });
  }

  // Removes every action whose profileId equals the argument; an id with no actions simply changes
  // nothing.
  @Override
  public void deleteActionsForProfile(final long profileId) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM onetap_profile_actions WHERE profileId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, profileId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int deletePresetAction(final long profileId, final String toggleType) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM onetap_profile_actions WHERE profileId = ? AND toggleType = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, profileId);
        _argIndex = 2;
        if (toggleType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, toggleType);
        }
        _stmt.step();
        // Read straight after step() on the same connection and inside the same transaction, so
        // the count refers to this DELETE and not to an earlier statement.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void onProfileActivated(final long profileId, final long now) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE onetap_profiles SET activateCount = activateCount + 1, lastActivatedAt = ? WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, profileId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<OneTapProfileWithActions>> getAllProfilesWithActions() {
    return __db.getInvalidationTracker().createLiveData(new String[] {"onetap_profile_actions",
        "onetap_profiles"}, true, (_connection) -> {
      // Profiles come back by sortOrder and then by name, for example sortOrder 1 "Work",
      // sortOrder 1 "Home", sortOrder 0 "Night" come out as Night, Home, Work.
      final String _sql = "SELECT * FROM onetap_profiles ORDER BY sortOrder ASC, name ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        // Maps each profile id to its action list; filling it with empty lists before the fetch
        // means a profile with no actions gets an empty list rather than null.
        final LongSparseArray<ArrayList<OneTapProfileActionEntity>> _collectionActions = new LongSparseArray<ArrayList<OneTapProfileActionEntity>>();
        // First pass reads only the id of each row to build the key set for the batched action
        // query.
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            // The containsKey check keeps the list already created if an id shows up twice, so the
            // fetch never sees a replaced list.
            if (!_collectionActions.containsKey(_tmpKey)) {
              _collectionActions.put(_tmpKey, new ArrayList<OneTapProfileActionEntity>());
            }
          }
        }
        // Rewinds the same prepared statement so the second loop re-reads the rows from the start
        // without preparing the query again.
        _stmt.reset();
        // One IN query, or several if there are many ids, fills every list in the map before any
        // result object is built.
        __fetchRelationshiponetapProfileActionsAscomTordaroSmartQuickSettingsMysettingsOneTapProfileActionEntity(_connection, _collectionActions);
        final List<OneTapProfileWithActions> _result = new ArrayList<OneTapProfileWithActions>();
        while (_stmt.step()) {
          final OneTapProfileWithActions _item;
          final OneTapProfileEntity _tmpProfile;
          // A row maps to a null profile only when every column is NULL; any single non-null
          // column makes a full entity.
          if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfIconResName) && _stmt.isNull(_columnIndexOfIsPreset) && _stmt.isNull(_columnIndexOfSortOrder) && _stmt.isNull(_columnIndexOfCreatedAt) && _stmt.isNull(_columnIndexOfLastActivatedAt) && _stmt.isNull(_columnIndexOfActivateCount) && _stmt.isNull(_columnIndexOfIsEnabled) && _stmt.isNull(_columnIndexOfSystemCode)) {
            _tmpProfile = null;
          } else {
            _tmpProfile = new OneTapProfileEntity();
            _tmpProfile.id = _stmt.getLong(_columnIndexOfId);
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpProfile.name = null;
            } else {
              _tmpProfile.name = _stmt.getText(_columnIndexOfName);
            }
            if (_stmt.isNull(_columnIndexOfIconResName)) {
              _tmpProfile.iconResName = null;
            } else {
              _tmpProfile.iconResName = _stmt.getText(_columnIndexOfIconResName);
            }
            final int _tmp;
            // Stored 1 becomes true and 0 becomes false; any other non-zero integer also reads as
            // true.
            _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
            _tmpProfile.isPreset = _tmp != 0;
            _tmpProfile.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
            _tmpProfile.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
            _tmpProfile.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
            _tmpProfile.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
            _tmpProfile.isEnabled = _tmp_1 != 0;
            if (_stmt.isNull(_columnIndexOfSystemCode)) {
              _tmpProfile.systemCode = null;
            } else {
              _tmpProfile.systemCode = _stmt.getText(_columnIndexOfSystemCode);
            }
          }
          final ArrayList<OneTapProfileActionEntity> _tmpActionsCollection;
          final Long _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_columnIndexOfId);
          }
          // Every non-null id was given a list in the first pass, so this lookup finds the filled
          // list built for that id.
          if (_tmpKey_1 != null) {
            _tmpActionsCollection = _collectionActions.get(_tmpKey_1);
          } else {
            // A null id has no key in the map, so such a row gets a fresh empty list.
            _tmpActionsCollection = new ArrayList<OneTapProfileActionEntity>();
          }
          _item = new OneTapProfileWithActions();
          _item.profile = _tmpProfile;
          _item.actions = _tmpActionsCollection;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<OneTapProfileWithActions> getAllProfilesWithActionsSync() {
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final String _sql = "SELECT * FROM onetap_profiles ORDER BY sortOrder ASC, name ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        final LongSparseArray<ArrayList<OneTapProfileActionEntity>> _collectionActions = new LongSparseArray<ArrayList<OneTapProfileActionEntity>>();
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionActions.containsKey(_tmpKey)) {
              _collectionActions.put(_tmpKey, new ArrayList<OneTapProfileActionEntity>());
            }
          }
        }
        _stmt.reset();
        __fetchRelationshiponetapProfileActionsAscomTordaroSmartQuickSettingsMysettingsOneTapProfileActionEntity(_connection, _collectionActions);
        final List<OneTapProfileWithActions> _result = new ArrayList<OneTapProfileWithActions>();
        while (_stmt.step()) {
          final OneTapProfileWithActions _item;
          final OneTapProfileEntity _tmpProfile;
          if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfIconResName) && _stmt.isNull(_columnIndexOfIsPreset) && _stmt.isNull(_columnIndexOfSortOrder) && _stmt.isNull(_columnIndexOfCreatedAt) && _stmt.isNull(_columnIndexOfLastActivatedAt) && _stmt.isNull(_columnIndexOfActivateCount) && _stmt.isNull(_columnIndexOfIsEnabled) && _stmt.isNull(_columnIndexOfSystemCode)) {
            _tmpProfile = null;
          } else {
            _tmpProfile = new OneTapProfileEntity();
            _tmpProfile.id = _stmt.getLong(_columnIndexOfId);
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpProfile.name = null;
            } else {
              _tmpProfile.name = _stmt.getText(_columnIndexOfName);
            }
            if (_stmt.isNull(_columnIndexOfIconResName)) {
              _tmpProfile.iconResName = null;
            } else {
              _tmpProfile.iconResName = _stmt.getText(_columnIndexOfIconResName);
            }
            final int _tmp;
            _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
            _tmpProfile.isPreset = _tmp != 0;
            _tmpProfile.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
            _tmpProfile.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
            _tmpProfile.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
            _tmpProfile.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
            _tmpProfile.isEnabled = _tmp_1 != 0;
            if (_stmt.isNull(_columnIndexOfSystemCode)) {
              _tmpProfile.systemCode = null;
            } else {
              _tmpProfile.systemCode = _stmt.getText(_columnIndexOfSystemCode);
            }
          }
          final ArrayList<OneTapProfileActionEntity> _tmpActionsCollection;
          final Long _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            _tmpActionsCollection = _collectionActions.get(_tmpKey_1);
          } else {
            _tmpActionsCollection = new ArrayList<OneTapProfileActionEntity>();
          }
          _item = new OneTapProfileWithActions();
          _item.profile = _tmpProfile;
          _item.actions = _tmpActionsCollection;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OneTapProfileWithActions getProfileWithActions(final long profileId) {
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final String _sql = "SELECT * FROM onetap_profiles WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, profileId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        final LongSparseArray<ArrayList<OneTapProfileActionEntity>> _collectionActions = new LongSparseArray<ArrayList<OneTapProfileActionEntity>>();
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionActions.containsKey(_tmpKey)) {
              _collectionActions.put(_tmpKey, new ArrayList<OneTapProfileActionEntity>());
            }
          }
        }
        _stmt.reset();
        __fetchRelationshiponetapProfileActionsAscomTordaroSmartQuickSettingsMysettingsOneTapProfileActionEntity(_connection, _collectionActions);
        final OneTapProfileWithActions _result;
        // A single step instead of a loop: if the query matched several rows, the ones after the
        // first are ignored.
        if (_stmt.step()) {
          final OneTapProfileEntity _tmpProfile;
          if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfIconResName) && _stmt.isNull(_columnIndexOfIsPreset) && _stmt.isNull(_columnIndexOfSortOrder) && _stmt.isNull(_columnIndexOfCreatedAt) && _stmt.isNull(_columnIndexOfLastActivatedAt) && _stmt.isNull(_columnIndexOfActivateCount) && _stmt.isNull(_columnIndexOfIsEnabled) && _stmt.isNull(_columnIndexOfSystemCode)) {
            _tmpProfile = null;
          } else {
            _tmpProfile = new OneTapProfileEntity();
            _tmpProfile.id = _stmt.getLong(_columnIndexOfId);
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpProfile.name = null;
            } else {
              _tmpProfile.name = _stmt.getText(_columnIndexOfName);
            }
            if (_stmt.isNull(_columnIndexOfIconResName)) {
              _tmpProfile.iconResName = null;
            } else {
              _tmpProfile.iconResName = _stmt.getText(_columnIndexOfIconResName);
            }
            final int _tmp;
            _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
            _tmpProfile.isPreset = _tmp != 0;
            _tmpProfile.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
            _tmpProfile.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
            _tmpProfile.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
            _tmpProfile.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
            _tmpProfile.isEnabled = _tmp_1 != 0;
            if (_stmt.isNull(_columnIndexOfSystemCode)) {
              _tmpProfile.systemCode = null;
            } else {
              _tmpProfile.systemCode = _stmt.getText(_columnIndexOfSystemCode);
            }
          }
          final ArrayList<OneTapProfileActionEntity> _tmpActionsCollection;
          final Long _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            _tmpActionsCollection = _collectionActions.get(_tmpKey_1);
          } else {
            _tmpActionsCollection = new ArrayList<OneTapProfileActionEntity>();
          }
          _result = new OneTapProfileWithActions();
          _result.profile = _tmpProfile;
          _result.actions = _tmpActionsCollection;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OneTapProfileEntity getLastActivatedProfile() {
    // Read-only and with no transaction, since the method runs a single SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM onetap_profiles WHERE lastActivatedAt > 0 ORDER BY lastActivatedAt DESC LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        final OneTapProfileEntity _result;
        if (_stmt.step()) {
          // The row is copied into a plain entity field by field; no actions are loaded for it.
          _result = new OneTapProfileEntity();
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfIconResName)) {
            _result.iconResName = null;
          } else {
            _result.iconResName = _stmt.getText(_columnIndexOfIconResName);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
          _result.isPreset = _tmp != 0;
          _result.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
          _result.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _result.isEnabled = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfSystemCode)) {
            _result.systemCode = null;
          } else {
            _result.systemCode = _stmt.getText(_columnIndexOfSystemCode);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OneTapProfileEntity getPresetBySystemCode(final String systemCode) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM onetap_profiles WHERE systemCode = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemCode);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        final OneTapProfileEntity _result;
        if (_stmt.step()) {
          _result = new OneTapProfileEntity();
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfIconResName)) {
            _result.iconResName = null;
          } else {
            _result.iconResName = _stmt.getText(_columnIndexOfIconResName);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
          _result.isPreset = _tmp != 0;
          _result.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
          _result.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _result.isEnabled = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfSystemCode)) {
            _result.systemCode = null;
          } else {
            _result.systemCode = _stmt.getText(_columnIndexOfSystemCode);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<String> getExistingSystemCodes() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT systemCode FROM onetap_profiles WHERE systemCode IS NOT NULL";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public OneTapProfileEntity getPresetByName(final String presetName) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM onetap_profiles WHERE name = ? AND isPreset = 1 LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (presetName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, presetName);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIconResName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResName");
        final int _columnIndexOfIsPreset = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPreset");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLastActivatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastActivatedAt");
        final int _columnIndexOfActivateCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activateCount");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEnabled");
        final int _columnIndexOfSystemCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemCode");
        final OneTapProfileEntity _result;
        if (_stmt.step()) {
          _result = new OneTapProfileEntity();
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfIconResName)) {
            _result.iconResName = null;
          } else {
            _result.iconResName = _stmt.getText(_columnIndexOfIconResName);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPreset));
          _result.isPreset = _tmp != 0;
          _result.sortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.lastActivatedAt = _stmt.getLong(_columnIndexOfLastActivatedAt);
          _result.activateCount = (int) (_stmt.getLong(_columnIndexOfActivateCount));
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _result.isEnabled = _tmp_1 != 0;
          if (_stmt.isNull(_columnIndexOfSystemCode)) {
            _result.systemCode = null;
          } else {
            _result.systemCode = _stmt.getText(_columnIndexOfSystemCode);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getPresetCount() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM onetap_profiles WHERE isPreset = 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updatePresetActionState(final String presetName, final String toggleType,
      final int newState) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE onetap_profile_actions SET targetState = ? WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = ? AND isPreset = 1) AND toggleType = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newState);
        _argIndex = 2;
        if (presetName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, presetName);
        }
        _argIndex = 3;
        if (toggleType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, toggleType);
        }
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getPresetActionCount(final String presetName, final String toggleType) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM onetap_profile_actions WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = ? AND isPreset = 1) AND toggleType = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (presetName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, presetName);
        }
        _argIndex = 2;
        if (toggleType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, toggleType);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getPresetActionTotalCount(final String presetName) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM onetap_profile_actions WHERE profileId = (SELECT id FROM onetap_profiles WHERE name = ? AND isPreset = 1)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (presetName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, presetName);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int deleteDuplicatePresets() {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM onetap_profiles WHERE isPreset = 1 AND id NOT IN (SELECT MIN(id) FROM onetap_profiles WHERE isPreset = 1 GROUP BY name)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updatePresetIcon(final String presetName, final String iconResName) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE onetap_profiles SET iconResName = ? WHERE name = ? AND isPreset = 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (iconResName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, iconResName);
        }
        _argIndex = 2;
        if (presetName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, presetName);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Fills the lists already stored in the map with the action rows whose profileId is one of the
  // map's keys. It changes the map's lists in place and returns nothing, so the callers read the
  // result from the map they passed in.
  private void __fetchRelationshiponetapProfileActionsAscomTordaroSmartQuickSettingsMysettingsOneTapProfileActionEntity(
      @NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<ArrayList<OneTapProfileActionEntity>> _map) {
    // No keys means no query, which avoids building an empty IN () clause.
    if (_map.isEmpty()) {
      return;
    }
    // Above Room's bind-parameter limit the map is handed to RelationUtil, which calls back into
    // this method with smaller maps so each query stays under the limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshiponetapProfileActionsAscomTordaroSmartQuickSettingsMysettingsOneTapProfileActionEntity(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `id`,`profileId`,`toggleType`,`targetState`,`sortOrder` FROM `onetap_profile_actions` WHERE `profileId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per key, so three profile ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Keys are bound in the map's own index order, starting at parameter 1 to match the
    // placeholders.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "profileId");
      // If the profileId column cannot be found, no row can be matched to a list, so the method
      // returns and leaves every list empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the explicit column order in the SELECT above, so changing that
      // column list means changing these indexes too.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfProfileId = 1;
      final int _cursorIndexOfToggleType = 2;
      final int _cursorIndexOfTargetState = 3;
      final int _cursorIndexOfSortOrder = 4;
      while (_stmt.step()) {
        final long _tmpKey;
        _tmpKey = _stmt.getLong(_itemKeyIndex);
        // Rows are appended in the order the query returns them; there is no ORDER BY, so the
        // lists are not sorted by the action sortOrder field.
        final ArrayList<OneTapProfileActionEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final OneTapProfileActionEntity _item_1;
          _item_1 = new OneTapProfileActionEntity();
          _item_1.id = _stmt.getLong(_cursorIndexOfId);
          _item_1.profileId = _stmt.getLong(_cursorIndexOfProfileId);
          if (_stmt.isNull(_cursorIndexOfToggleType)) {
            _item_1.toggleType = null;
          } else {
            _item_1.toggleType = _stmt.getText(_cursorIndexOfToggleType);
          }
          _item_1.targetState = (int) (_stmt.getLong(_cursorIndexOfTargetState));
          _item_1.sortOrder = (int) (_stmt.getLong(_cursorIndexOfSortOrder));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
