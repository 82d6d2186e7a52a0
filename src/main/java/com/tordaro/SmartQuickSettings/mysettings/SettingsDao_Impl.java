/*
 * Stores and reads rows of the `settings` table as SettingEntity objects on top of a RoomDatabase,
 * implementing SettingsDao. Writes go through DBUtil.performBlocking inside a write transaction.
 * They use either two adapters built once in the constructor (bulk insert-or-replace and whole-row
 * update) or single UPDATE statements for flags and counters. Reads either return LiveData that
 * reruns its query whenever the `settings` table is invalidated, or run once and block, decoding
 * each row field by field into a fresh SettingEntity. Most reads drop rows whose failedCount has
 * reached 2, which ties them to the counter that onSettingFailed raises; the recommendation read
 * ranks rows by a score computed in SQL.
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

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDao_Impl implements SettingsDao {
  // The one database every method runs against. It supplies the connections passed to each
  // performBlocking block and the invalidation tracker that drives the LiveData reads, so a write
  // made here is what makes those LiveData queries rerun.
  private final RoomDatabase __db;

  // Used only by insertAll. Its SQL text and its bind method form one contract: placeholder n in
  // createQuery must receive column n in bind, so adding, removing or reordering a column means
  // changing both in step.
  private final EntityInsertAdapter<SettingEntity> __insertAdapterOfSettingEntity;

  // Used only by update. It rewrites all eighteen columns of the row whose id equals the entity's
  // id, so any field left at its default on the entity overwrites the stored value.
  private final EntityDeleteOrUpdateAdapter<SettingEntity> __updateAdapterOfSettingEntity;

  // Both adapters are created eagerly here and hold no per-call state, so one instance of each
  // serves every later insertAll and update call for the life of this object.
  @SuppressWarnings("this-escape")
  public SettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSettingEntity = new EntityInsertAdapter<SettingEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a clash with an existing key or unique constraint deletes the old row
        // and writes the new one instead of failing. nullif(?, 0) turns an id of 0 into NULL, so
        // an entity with id 0 is not written with 0 as its id, while an entity with id 42 is
        // written as 42 and replaces any row already holding 42, wiping that row's stored
        // counters.
        return "INSERT OR REPLACE INTO `settings` (`id`,`action`,`title`,`description`,`iconPackage`,`iconResource`,`isFavorite`,`isObsolete`,`lastScanned`,`memo`,`isInWidget`,`invokeCount`,`lastInvokedTime`,`failedCount`,`lastFailedTime`,`lastFailedReason`,`firstInvokedTime`,`isHiddenByUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final SettingEntity entity) {
        // Position 1 is the raw id, bound as a long even when it is 0; the nullif in the SQL, not
        // this code, decides what is stored.
        statement.bindLong(1, entity.id);
        // Each nullable text field gets an explicit bindNull, so a Java null becomes SQL NULL
        // rather than an error; the same pattern repeats below for title, description, the two
        // icon fields, memo and lastFailedReason.
        if (entity.action == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.action);
        }
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.title);
        }
        if (entity.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.description);
        }
        if (entity.iconPackage == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.iconPackage);
        }
        if (entity.iconResource == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.iconResource);
        }
        // Booleans are stored as the integers 1 and 0. The queries that test isFavorite = 1,
        // isObsolete = 0 and the like depend on this exact encoding, not merely on non-zero versus
        // zero.
        final int _tmp = entity.isFavorite ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isObsolete ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // lastScanned is written as a raw long; markObsolete later compares it against a cutoff,
        // so entities must carry it in the same unit as that cutoff.
        statement.bindLong(9, entity.lastScanned);
        if (entity.memo == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.memo);
        }
        final int _tmp_2 = entity.isInWidget ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        // Counters and timestamps are copied from the entity as they are, so inserting an entity
        // that holds older counts replaces whatever onSettingInvoked or onSettingFailed has since
        // accumulated in the stored row.
        statement.bindLong(12, entity.invokeCount);
        statement.bindLong(13, entity.lastInvokedTime);
        statement.bindLong(14, entity.failedCount);
        statement.bindLong(15, entity.lastFailedTime);
        if (entity.lastFailedReason == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.lastFailedReason);
        }
        statement.bindLong(17, entity.firstInvokedTime);
        final int _tmp_3 = entity.isHiddenByUser ? 1 : 0;
        // Position 18 is the last column; its index must stay equal to the number of columns
        // listed in the INSERT.
        statement.bindLong(18, _tmp_3);
      }
    };
    this.__updateAdapterOfSettingEntity = new EntityDeleteOrUpdateAdapter<SettingEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation roll back this statement and raise an error. The
        // id is set and also matched in WHERE with the same value, so the row keeps its id; an id
        // that matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `settings` SET `id` = ?,`action` = ?,`title` = ?,`description` = ?,`iconPackage` = ?,`iconResource` = ?,`isFavorite` = ?,`isObsolete` = ?,`lastScanned` = ?,`memo` = ?,`isInWidget` = ?,`invokeCount` = ?,`lastInvokedTime` = ?,`failedCount` = ?,`lastFailedTime` = ?,`lastFailedReason` = ?,`firstInvokedTime` = ?,`isHiddenByUser` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final SettingEntity entity) {
        // Positions 1 to 18 follow the same column order and the same null and 0/1 rules as the
        // insert adapter, so the two bind methods must be edited together.
        statement.bindLong(1, entity.id);
        if (entity.action == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.action);
        }
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.title);
        }
        if (entity.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.description);
        }
        if (entity.iconPackage == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.iconPackage);
        }
        if (entity.iconResource == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.iconResource);
        }
        final int _tmp = entity.isFavorite ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isObsolete ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        statement.bindLong(9, entity.lastScanned);
        if (entity.memo == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.memo);
        }
        final int _tmp_2 = entity.isInWidget ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        statement.bindLong(12, entity.invokeCount);
        statement.bindLong(13, entity.lastInvokedTime);
        statement.bindLong(14, entity.failedCount);
        statement.bindLong(15, entity.lastFailedTime);
        if (entity.lastFailedReason == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.lastFailedReason);
        }
        statement.bindLong(17, entity.firstInvokedTime);
        final int _tmp_3 = entity.isHiddenByUser ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        // Position 19 feeds the WHERE clause and reuses entity.id, so an update can only reach the
        // row whose id the entity already carries.
        statement.bindLong(19, entity.id);
      }
    };
  }

  // Returns an empty list because every column maps to a long, an int, a boolean stored as 0 or 1,
  // or text, none of which need a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<SettingEntity> settings) {
    // The flags mean not read-only and run in a transaction, so the whole list is inserted
    // atomically: if an error is thrown on the third of five rows, none of the five are committed.
    // An empty list runs an empty transaction and writes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSettingEntity.insert(_connection, settings);
      // The block must return a value for performBlocking; null is returned and discarded because
      // the method is void.
      return null;
    });
  }

  @Override
  public void update(final SettingEntity setting) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the UPDATE once for this entity inside the transaction; it never inserts, so
      // an entity whose id is absent leaves the table unchanged.
      __updateAdapterOfSettingEntity.handle(_connection, setting);
      return null;
    });
  }

  @Override
  public void updateFavorite(final long id, final boolean isFavorite) {
    // Targets one row by id; an unknown id updates zero rows and raises no error, so callers
    // cannot tell from this method whether the row existed.
    final String _sql = "UPDATE settings SET isFavorite = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Converts the flag to 1 or 0 to match the adapters' encoding, so getFavoriteSettings,
        // which tests isFavorite = 1, reflects the change on its next emission.
        final int _tmp = isFavorite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the UPDATE; the statement produces no rows, so the returned flag
        // is ignored.
        _stmt.step();
        return null;
      } finally {
        // Closing in finally releases the prepared statement even when binding or stepping throws,
        // before performBlocking ends the transaction.
        _stmt.close();
      }
    });
  }

  @Override
  public void updateInWidget(final long id, final boolean isInWidget) {
    // Same shape as updateFavorite but for isInWidget, the flag read by getWidgetSettings and
    // getWidgetSettingsList; an unknown id likewise updates nothing.
    final String _sql = "UPDATE settings SET isInWidget = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final int _tmp = isInWidget ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAllWidget() {
    // Only rows currently holding 1 are rewritten, so rows already at 0 are left untouched;
    // afterwards no row holds 1 and getWidgetSettings emits an empty list.
    final String _sql = "UPDATE settings SET isInWidget = 0 WHERE isInWidget = 1";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The statement has no parameters, so it is stepped straight after prepare.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAllFavorites() {
    // Unlike clearAllWidget there is no WHERE clause, so every row in the table is written,
    // including those already at 0.
    final String _sql = "UPDATE settings SET isFavorite = 0";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SettingEntity>> getFavoriteSettings() {
    // Favourites that are not obsolete and have failed fewer than twice. isHiddenByUser is not
    // tested here, unlike the widget and recommendation queries, so hidden favourites are still
    // returned. There is no ORDER BY, so list order is whatever SQLite yields and callers must not
    // rely on it.
    final String _sql = "SELECT * FROM settings WHERE isFavorite = 1 AND isObsolete = 0 AND failedCount < 2";
    // The array names the tables to watch; any write to `settings` invalidates this query and
    // reruns the callable, even a write to a non-favourite row. The false flag means the read is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"settings"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are resolved by name once before the loop, so the order of SELECT *
        // does not matter; a missing column throws here instead of silently reading the wrong
        // field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        // A query that matches no rows yields an empty list, never null.
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          // Flags come back as long, are narrowed to int, and any non-zero value maps to true, so
          // a stored 2 or -1 also reads as true.
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          // The (int) cast keeps only the low 32 bits, so a stored count above Integer.MAX_VALUE
          // would read back wrapped; the same holds for failedCount below.
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          // Each pass of the loop builds a separate SettingEntity, so entries in the list never
          // share state.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SettingEntity>> getWidgetSettings() {
    // Widget entries that are visible, not obsolete and have failed fewer than twice, sorted by
    // title with ASCII case ignored and id breaking ties. Example: "alarm" with id 9 and "Alarm"
    // with id 4 compare equal, so id 4 comes first. Rows with a NULL title sort before all others
    // under ascending order.
    final String _sql = "SELECT * FROM settings WHERE isInWidget = 1 AND isObsolete = 0 AND isHiddenByUser = 0 AND failedCount < 2 ORDER BY title COLLATE NOCASE ASC, id ASC";
    // Wired to the same invalidation as getFavoriteSettings, so a write anywhere in `settings`
    // reruns this query and pushes a new list even if no widget row changed.
    return __db.getInvalidationTracker().createLiveData(new String[] {"settings"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        // Rows are decoded with the same null and boolean rules as in getFavoriteSettings; only
        // the query and its ordering differ.
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SettingEntity>> getValidSettings() {
    // The only filter is failedCount < 2, so obsolete and hidden rows are included. Example: after
    // one failure the count is 1 and the row stays; a second failure makes it 2 and the row
    // disappears from the next emitted list.
    final String _sql = "SELECT * FROM settings WHERE failedCount < 2";
    // Like the other LiveData reads, this reruns after any write to `settings`, so observers see
    // the row drop out right after onSettingFailed commits.
    return __db.getInvalidationTracker().createLiveData(new String[] {"settings"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SettingEntity> getWidgetSettingsList() {
    // Rows that are in the widget or favourite, visible, not obsolete and failed fewer than twice.
    // Sorting puts widget rows first, then favourites within each group, then title ignoring case,
    // then id. Example: A widget only, B favourite only, C both: C and A come before B by
    // isInWidget, then C before A by isFavorite, giving C, A, B.
    final String _sql = "SELECT * FROM settings WHERE (isInWidget = 1 OR isFavorite = 1)   AND isObsolete = 0   AND isHiddenByUser = 0   AND failedCount < 2 ORDER BY isInWidget DESC, isFavorite DESC, title COLLATE NOCASE ASC, id ASC";
    // The flags mean read-only and no transaction. Unlike the LiveData reads this blocks the
    // calling thread and returns a one-time snapshot that does not update when the table changes.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        // The returned list is built fresh on each call, so later writes to the table do not
        // change it.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SettingEntity> getAllSettingsOnce() {
    // No filter: obsolete, hidden and failed rows are all returned, in whatever order SQLite
    // yields.
    final String _sql = "SELECT * FROM settings";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SettingEntity> getAllSettings() {
    // Same query, flags and row mapping as getAllSettingsOnce; each call blocks and returns its
    // own new list.
    final String _sql = "SELECT * FROM settings";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          _item.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _item.isInWidget = _tmp_2 != 0;
          _item.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _item.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _item.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _item.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _item.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SettingEntity getEntityById(final long id) {
    // Looks up a single row by id; the id is the only bound parameter.
    final String _sql = "SELECT * FROM settings WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfIconPackage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconPackage");
        final int _columnIndexOfIconResource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iconResource");
        final int _columnIndexOfIsFavorite = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFavorite");
        final int _columnIndexOfIsObsolete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isObsolete");
        final int _columnIndexOfLastScanned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastScanned");
        final int _columnIndexOfMemo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "memo");
        final int _columnIndexOfIsInWidget = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isInWidget");
        final int _columnIndexOfInvokeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "invokeCount");
        final int _columnIndexOfLastInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastInvokedTime");
        final int _columnIndexOfFailedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedCount");
        final int _columnIndexOfLastFailedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedTime");
        final int _columnIndexOfLastFailedReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFailedReason");
        final int _columnIndexOfFirstInvokedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firstInvokedTime");
        final int _columnIndexOfIsHiddenByUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isHiddenByUser");
        final SettingEntity _result;
        // Only the first step is taken: a match fills a new entity, no match leaves the result
        // null, so callers must handle null. Any further matching row would be ignored.
        if (_stmt.step()) {
          _result = new SettingEntity();
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfAction)) {
            _result.action = null;
          } else {
            _result.action = _stmt.getText(_columnIndexOfAction);
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _result.title = null;
          } else {
            _result.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _result.description = null;
          } else {
            _result.description = _stmt.getText(_columnIndexOfDescription);
          }
          if (_stmt.isNull(_columnIndexOfIconPackage)) {
            _result.iconPackage = null;
          } else {
            _result.iconPackage = _stmt.getText(_columnIndexOfIconPackage);
          }
          if (_stmt.isNull(_columnIndexOfIconResource)) {
            _result.iconResource = null;
          } else {
            _result.iconResource = _stmt.getText(_columnIndexOfIconResource);
          }
          final int _tmp = (int) (_stmt.getLong(_columnIndexOfIsFavorite));
          _result.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsObsolete));
          _result.isObsolete = _tmp_1 != 0;
          _result.lastScanned = _stmt.getLong(_columnIndexOfLastScanned);
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _result.memo = null;
          } else {
            _result.memo = _stmt.getText(_columnIndexOfMemo);
          }
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsInWidget));
          _result.isInWidget = _tmp_2 != 0;
          _result.invokeCount = (int) (_stmt.getLong(_columnIndexOfInvokeCount));
          _result.lastInvokedTime = _stmt.getLong(_columnIndexOfLastInvokedTime);
          _result.failedCount = (int) (_stmt.getLong(_columnIndexOfFailedCount));
          _result.lastFailedTime = _stmt.getLong(_columnIndexOfLastFailedTime);
          if (_stmt.isNull(_columnIndexOfLastFailedReason)) {
            _result.lastFailedReason = null;
          } else {
            _result.lastFailedReason = _stmt.getText(_columnIndexOfLastFailedReason);
          }
          _result.firstInvokedTime = _stmt.getLong(_columnIndexOfFirstInvokedTime);
          final int _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsHiddenByUser));
          _result.isHiddenByUser = _tmp_3 != 0;
        } else {
          // Returned when no row has this id, for example after the row has been replaced under a
          // different id.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SettingEntity> getAIRecommendedSettings(final long recentThreshold1,
      final long recentThreshold2, final long recentThreshold3, final long recentThreshold4,
      final int limit) {
    // Score = MIN(invokeCount, 50) + recency bonus + 10 if favourite − 3 × failedCount. CASE takes
    // the first true branch, so the four thresholds award 15, 10, 5 and 2 in that order. Example:
    // invokeCount 80, lastInvokedTime above threshold 1, favourite, failedCount 1 gives 50 + 15 +
    // 10 − 3 = 72. Obsolete, hidden and twice-failed rows are excluded before scoring, so the
    // penalty here is at most 3; equal scores come back in no defined order.
    final String _sql = "SELECT `id`, `action`, `title`, `description`, `iconPackage`, `iconResource`, `isFavorite`, `isObsolete`, `lastScanned`, `memo`, `isInWidget`, `invokeCount`, `lastInvokedTime`, `failedCount`, `lastFailedTime`, `lastFailedReason`, `firstInvokedTime`, `isHiddenByUser` FROM (SELECT *, (MIN(invokeCount, 50) + (CASE     WHEN lastInvokedTime > ? THEN 15     WHEN lastInvokedTime > ? THEN 10     WHEN lastInvokedTime > ? THEN 5     WHEN lastInvokedTime > ? THEN 2     ELSE 0 END) + (CASE WHEN isFavorite = 1 THEN 10 ELSE 0 END) - failedCount * 3 ) AS aiScore FROM settings WHERE isObsolete = 0 AND isHiddenByUser = 0 AND failedCount < 2 ORDER BY aiScore DESC LIMIT ?)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholders 1 to 4 feed the WHEN branches top to bottom, so recentThreshold1 earns the
        // 15 bonus; passing thresholds from newest to oldest makes the bonus fall as a setting's
        // last use grows older.
        _stmt.bindLong(_argIndex, recentThreshold1);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, recentThreshold2);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, recentThreshold3);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, recentThreshold4);
        _argIndex = 5;
        // The limit fills the fifth placeholder. A limit of 0 yields an empty list, and a negative
        // limit makes SQLite apply no upper bound.
        _stmt.bindLong(_argIndex, limit);
        final List<SettingEntity> _result = new ArrayList<SettingEntity>();
        while (_stmt.step()) {
          final SettingEntity _item;
          _item = new SettingEntity();
          // Columns are read by fixed position 0 to 17 rather than by name because the outer
          // SELECT lists them in that exact order and leaves out aiScore; reordering that list
          // requires changing these indices too.
          _item.id = _stmt.getLong(0);
          if (_stmt.isNull(1)) {
            _item.action = null;
          } else {
            _item.action = _stmt.getText(1);
          }
          if (_stmt.isNull(2)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(2);
          }
          if (_stmt.isNull(3)) {
            _item.description = null;
          } else {
            _item.description = _stmt.getText(3);
          }
          if (_stmt.isNull(4)) {
            _item.iconPackage = null;
          } else {
            _item.iconPackage = _stmt.getText(4);
          }
          if (_stmt.isNull(5)) {
            _item.iconResource = null;
          } else {
            _item.iconResource = _stmt.getText(5);
          }
          final int _tmp = (int) (_stmt.getLong(6));
          _item.isFavorite = _tmp != 0;
          final int _tmp_1 = (int) (_stmt.getLong(7));
          _item.isObsolete = _tmp_1 != 0;
          _item.lastScanned = _stmt.getLong(8);
          if (_stmt.isNull(9)) {
            _item.memo = null;
          } else {
            _item.memo = _stmt.getText(9);
          }
          final int _tmp_2 = (int) (_stmt.getLong(10));
          _item.isInWidget = _tmp_2 != 0;
          // Narrowed to int like the other counters; values above the int range would read back
          // wrapped.
          _item.invokeCount = (int) (_stmt.getLong(11));
          _item.lastInvokedTime = _stmt.getLong(12);
          _item.failedCount = (int) (_stmt.getLong(13));
          _item.lastFailedTime = _stmt.getLong(14);
          if (_stmt.isNull(15)) {
            _item.lastFailedReason = null;
          } else {
            _item.lastFailedReason = _stmt.getText(15);
          }
          _item.firstInvokedTime = _stmt.getLong(16);
          final int _tmp_3 = (int) (_stmt.getLong(17));
          _item.isHiddenByUser = _tmp_3 != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void unhideAllSettings() {
    // Clears the hidden flag only on rows that hold 1; afterwards those rows reappear in
    // getWidgetSettings, getWidgetSettingsList and the recommendation query, which all require
    // isHiddenByUser = 0.
    final String _sql = "UPDATE settings SET isHiddenByUser = 0 WHERE isHiddenByUser = 1";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateObsolete(final long id, final int isObsolete) {
    final String _sql = "UPDATE settings SET isObsolete = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int is bound as given, with no clamping to 0 or 1. The readers turn any non-zero
        // value into true, but the queries test isObsolete = 0, so a stored 2 counts as obsolete
        // both ways.
        _stmt.bindLong(_argIndex, isObsolete);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void markObsolete(final long olderThanMillis) {
    // Flags every row whose lastScanned is strictly below the cutoff: with a cutoff of 1000, a row
    // at 999 is marked and a row at 1000 is not. It never clears the flag on newer rows, so
    // reviving a row needs updateObsolete, update or insertAll.
    final String _sql = "UPDATE settings SET isObsolete = 1 WHERE lastScanned < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, olderThanMillis);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void onSettingInvoked(final long id, final long nowMillis) {
    // SQLite evaluates every SET expression against the row's old values, so the CASE sees
    // invokeCount before the increment. Example: a row with invokeCount 0 called at 5000 ends with
    // invokeCount 1 and both times 5000; a later call at 6000 gives count 2, last 6000, first
    // still 5000. A firstInvokedTime of 0 is also reset, even when the count is already above 0.
    final String _sql = "UPDATE settings SET invokeCount = invokeCount + 1, lastInvokedTime = ? , firstInvokedTime = CASE WHEN invokeCount=0 OR firstInvokedTime=0 THEN ? ELSE firstInvokedTime END WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // nowMillis fills two placeholders, one for lastInvokedTime and one inside the CASE, so it
        // is bound twice.
        _stmt.bindLong(_argIndex, nowMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, nowMillis);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void onSettingFailed(final long id, final long nowMillis, final String reason) {
    // Each failure raises failedCount by one. Once it reaches 2 the row drops out of every read
    // here that filters on failedCount < 2; nothing in this method lowers it again, though update
    // or insertAll rewrite it with the entity's value.
    final String _sql = "UPDATE settings SET failedCount = failedCount + 1, lastFailedTime = ?, lastFailedReason = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nowMillis);
        _argIndex = 2;
        // A null reason stores NULL and overwrites any earlier reason, so only the latest
        // failure's reason is kept.
        if (reason == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reason);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void transactionalInsertSettings(final List<SettingEntity> list) {
    // Opens a write transaction around the interface's default method, so the work it does runs
    // while that transaction is open on this connection.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The qualified super call runs the default body declared in SettingsDao rather than this
      // override, which avoids calling itself again.
      SettingsDao.super.transactionalInsertSettings(list);
      // performBlocking needs a result from the block; Unit.INSTANCE serves as that value and is
      // discarded because the method is void.
      return Unit.INSTANCE;
    });
  }
}
