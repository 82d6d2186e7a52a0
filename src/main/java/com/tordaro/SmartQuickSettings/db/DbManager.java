package com.tordaro.SmartQuickSettings.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.ArrayList;

/**
 * Keeps one shared SQLiteDatabase in mDb for all queries. Every public method fetches it through
 * getGoodReadDatabase or getGoodWriteDatabase, which may close and reopen it.
 */
public class DbManager extends DbBase {
    private static final String LOG_TAG1 = "DbManager";
    private static final String LOG_TAG2 = "QuickSettings";
    private final DataBaseManager dataBaseManager;
    private static DbManager baseManager = null;

    private final int MAXIMUMCOUNT = 20;
    /**
     * Shared by every call on this instance and reset to 0 on each return path, so a wait never
     * starts with a count left over from an earlier call.
     */
    private int sleepCount = 0;
    Context mContext;

    /**
     * @brief 생성자
     * @details 싱글톤 객체 조회를 위해 호출되는 생성자
     *
     * @param context context
     */
    public DbManager(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "DbManager(Context context)");
        // getInstance relies on this assignment: it discards the new object and returns
        // baseManager. Calling this public constructor directly replaces the shared instance.
        baseManager = this;
        dataBaseManager = new DataBaseManager(context);
        mContext = context;
    }

    /**
     * @brief 읽기용 SQLiteDatabase 조회.
     * @details 사용 중인 db는 최대 MAXIMUMCOUNT번 대기한 뒤 닫고 다시 연다
     *
     * @param tag 로그 출력용 tag
     * @return 읽기용 SQLiteDatabase 객체
     */
    private SQLiteDatabase getGoodReadDatabase(String tag) {
        // With no handle yet, one is opened at once with no waiting.
        if (mDb == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 2 : " + tag);
            sleepCount = 0;

            mDb = dataBaseManager.getReadableDatabase();
            return mDb;
        } else if (mDb.isOpen() && dataBaseManager.isInTransactionState()) {
            // Polls every 10 ms while the listener flag says a transaction is open. Once
            // sleepCount passes MAXIMUMCOUNT (21 sleeps, about 210 ms or more), the open
            // transaction is marked successful and ended, so its work is committed rather than
            // rolled back. Only then is the handle closed and reopened.
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        mDb.close();
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 4-1 : " + tag);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (dataBaseManager.isInTransactionState());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 4-2 : " + tag);
            mDb = dataBaseManager.getReadableDatabase();
            return mDb;
        } else if (mDb.isOpen() && mDb.isDbLockedByCurrentThread()) {
            // Polls while the current thread holds the connection lock, with the same limit. Past
            // it, mDb is closed without ending any transaction.
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        mDb.close();
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 5-1 : " + tag);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByCurrentThread());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 5-2 : " + tag);
            mDb = dataBaseManager.getReadableDatabase();
            return mDb;
        } else if (mDb.isOpen()) {
            // Reached when mDb is open and neither busy case holds. The loop ends only when mDb is
            // closed elsewhere or after more than MAXIMUMCOUNT sleeps, so an idle open handle
            // costs at least about 210 ms before it is returned, still open.
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 6-1 : " + tag);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isOpen());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 6-2 : " + tag);
            mDb = dataBaseManager.getReadableDatabase();
            return mDb;
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 7 : " + tag);
            sleepCount = 0;
            mDb = dataBaseManager.getReadableDatabase();
            return mDb;
        }
    }

    /**
     * @brief 쓰기용 SQLiteDatabase 조회.
     * @details 사용 중인 db는 최대 MAXIMUMCOUNT번 대기한 뒤 닫고 다시 연다
     *
     * @param tag 로그 출력용 tag
     * @return 쓰기용 SQLiteDatabase 객체
     */
    private SQLiteDatabase getGoodWriteDatabase(String tag) {
        if (mDb == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 2 : " + tag);
            sleepCount = 0;

            mDb = dataBaseManager.getWritableDatabase();
            return mDb;
        } else if (mDb.isOpen() && dataBaseManager.isInTransactionState()) {
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        mDb.close();
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 4-1 : " + tag);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (dataBaseManager.isInTransactionState());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 4-2 : " + tag);
            mDb = dataBaseManager.getWritableDatabase();
            return mDb;
        } else if (mDb.isOpen() && mDb.isDbLockedByCurrentThread()) {
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        mDb.close();
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 5-1 : " + tag);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByCurrentThread());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 5-2 : " + tag);
            mDb = dataBaseManager.getWritableDatabase();
            return mDb;
        } else if (mDb.isOpen()) {
            do {
                try {
                    Thread.sleep(10);
                    ++sleepCount;
                } catch (Exception e) {
                    // 인터럽트 시 카운트 없이 다시 대기
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 6-1 : " + tag);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isOpen());
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 6-2 : " + tag);
            mDb = dataBaseManager.getWritableDatabase();
            return mDb;
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 7 : " + tag);
            sleepCount = 0;

            mDb = dataBaseManager.getWritableDatabase();
            return mDb;
        }
    }

    /**
     * @brief DbManager 객체 조회
     * @details 싱글톤 객체를 리턴
     *
     * @param context context
     * @return DbManager 객체
     */
    public static synchronized DbManager getInstance(Context context) {
        // Synchronized, so concurrent first calls create one instance. The context of the first
        // call is kept for the helper and for the preference edits in onUpgrade.
        if (baseManager == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getInstance() 1");
            new DbManager(context);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "getInstance() 2");
        }
        return baseManager;
    }

    /**
     * @brief 테이블 전체 라인 삭제
     * @details 테이블 전체 라인을 delete
     *
     * @param tag 로그 출력용 tag
     * @param table 테이블명
     * @return boolean 처리 결과
     */
    public boolean deleteAll(String tag, String table) {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteAll() table : " + table);
        SQLiteDatabase db = getGoodWriteDatabase(tag + " > " + table);
        // Returns false when the table was already empty, since only a positive row count counts
        // as success.
        return db.delete(table, null, null) > 0;
    }

    /**
     * @brief 테이블 라인 삭제
     * @details 테이블에서 whereCause조건에 의한 라인 delete
     *
     * @param tag 로그 출력용 tag
     * @param table 테이블명
     * @return boolean 처리 결과
     */
    public boolean deleteRow(String tag, String table, String whereCause) {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteRow() table : " + table);
        SQLiteDatabase db = getGoodWriteDatabase(tag + " > " + table);
        // No selection arguments are passed, so any values in whereCause must be written inline.
        return db.delete(table, whereCause, null) > 0;
    }

    /**
     * @brief SELECT query 실행
     * @details SELECT돤련 query를 수행
     *
     * @param tag 로그 출력용 tag
     * @param parm_query query 문자열
     * @return Cursor 결과 cursor
     */
    public Cursor fetchRawQuery(String tag, String parm_query, String[] parm_args) {
        Logger.d(LOG_TAG1, LOG_TAG2, "fetchRawQuery() sql : " + parm_query);
        SQLiteDatabase db = getGoodReadDatabase(tag + " > " + parm_query);
        return db.rawQuery(parm_query, parm_args);
    }

    /**
     * @brief SELECT query 실행
     * @details SELECT query 수행을 위한 params 세팅
     *
     * @param tag 로그 출력용 tag
     * @param table 테이블 명
     * @param columns 항목명
     * @param selection 조건절
     * @param selectionArgs 조건절 파라미터
     * @param groupBy 그룹
     * @param having 그룹 조건
     * @param orderBy 정렬 조건
     * @return Cursor 결과 cursor
     */
    public Cursor fetchRowsFromParams(String tag, String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy) {
        Logger.d(LOG_TAG1, LOG_TAG2, "fetchRowsFromParams1() table : " + table);
        SQLiteDatabase db = getGoodReadDatabase(tag + " > " + table);
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * @brief SELECT Count query 실행
     * @details SELECT Count query 수행
     *
     * @param tag 로그 출력용 tag
     * @param query query 문자열
     * @return long 카운트 결과
     */
    public long getCountFromQueryString(String tag, String query) throws SQLException {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCountFromQueryString() sql : " + query);
        try {
            SQLiteDatabase db = getGoodReadDatabase(tag + " > " + query);
            // simpleQueryForLong reads the first column of the first row. Only a
            // NullPointerException is turned into -1; other failures reach the caller.
            return db.compileStatement(query).simpleQueryForLong();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * @brief INSERT query 실행
     * @details INSERT query 수행을 위한 params 세팅
     *
     * @param tag 로그 출력용 tag
     * @param table 테이블명
     * @param args insert할 ContentValues
     * @return long inster 결과
     */
    public long insertRowFromCV(String tag, String table, ContentValues args) {
        Logger.d(LOG_TAG1, LOG_TAG2, "insertRowFromCV() table : " + table);
        SQLiteDatabase db = getGoodWriteDatabase(tag + " > " + table);
        return db.insert(table, null, args);
    }

    /**
     * @brief INSERT 처리(트랜젹션 시작)
     * @details INSERT 처리(트랜젹션 시작)
     *
     * @param tag 로그 출력용 tag
     * @param parm_table 테이블명
     * @param parm_insertVal insert할 ContentValues List
     * @return long inster 결과
     */
    public ArrayList<Long> insertTA(String tag, String parm_table, ArrayList<ContentValues> parm_insertVal) {
        try {
            // The transaction is begun on the handle that getGoodWriteDatabase stores in mDb, and
            // the loop then uses mDb directly. An empty list still commits and returns an empty
            // list. Each element is the new row id, or -1 when that insert fails.
            getGoodWriteDatabase(tag + " > " + parm_table).beginTransaction();
            ArrayList<Long> rReturnValue = new ArrayList<>();
            for (int i = 0; i < parm_insertVal.size(); i++) {
                rReturnValue.add(mDb.insert(parm_table, null, parm_insertVal.get(i)));
            }
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            // The handle is closed after commit, so the next access takes the closed-handle branch
            // and opens a fresh one.
            mDb.close();
            return rReturnValue;
        } catch (Exception e) {
            // Any exception yields null instead of a partial list, so callers must check for null.
            if (mDb != null && mDb.isOpen() && mDb.inTransaction()) {
                mDb.endTransaction();
            }
            return null;
        }
    }

    /**
     * @brief query 실행
     * @details SQL execSQL 실행
     *
     * @param tag 로그 출력용 tag
     * @param query query문
     */
    public void runRawQuery(String tag, String query) {
        Logger.d(LOG_TAG1, LOG_TAG2, "runRawQuery() sql : " + query);
        SQLiteDatabase db = getGoodWriteDatabase(tag + " > " + query);
        db.execSQL(query);
    }

    /**
     * @brief UPDATE query 실행
     * @details UPDATE query 수행을 위한 params 세팅
     *
     * @param tag 로그 출력용 tag
     * @param table 테이블명
     * @param args update할 ContentValues
     * @param whereCase 조건절
     * @return long inster 결과
     */
    public long updateRowFromCV(String tag, String table, ContentValues args, String whereCase) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateRowFromCV() table : " + table);
        SQLiteDatabase db = getGoodWriteDatabase(tag + " > " + table);
        // Returns the number of rows changed; zero means nothing matched whereCase.
        return db.update(table, args, whereCase, null);
    }

    /**
     * @brief SQLiteOpenHelper, SQLiteTransactionListener 확장.
     */
    public class DataBaseManager extends SQLiteOpenHelper implements SQLiteTransactionListener {
        /**
         * Changed only by the transaction listener callbacks below. getGoodReadDatabase and
         * getGoodWriteDatabase poll it to wait for an open transaction.
         */
        private boolean inTransactionState = false;

        public DataBaseManager(Context context) {
            // Raising the version number above 9 makes SQLiteOpenHelper run onUpgrade on existing
            // installs. If the file name changes, a new, empty database is created instead.
            super(context, "SmartQuickSettings.db", null, 9);
        }

        public boolean isInTransactionState() {
            return inTransactionState;
        }

        public void setInTransactionState(boolean inTransactionState) {
            this.inTransactionState = inTransactionState;
        }

        /**
         * @brief 트랜젹션 시작 override callback
         * @details 트랜젹션 시작시 호출되는 콜백 함수
         *
         */
        public void onBegin() {
            setInTransactionState(true);
        }

        /**
         * @brief 트랜젹션 commit override callback
         * @details 트랜젹션 commit시 호출되는 콜백 함수
         *
         */
        public void onCommit() {
            setInTransactionState(false);
        }

        /**
         * @brief 테이블 생성
         * @details db 생성 최초 실행시 필요한 테이블 생성
         *
         * @param db SQLiteDatabase 객체
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate()");
            // Each statement has its own try block, so one failure does not stop later tables from
            // being created. Errors are logged instead of thrown, so the helper's create step
            // still finishes.
            try {
                db.execSQL(getCreateTableQuery("tb_app_list"));
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE tb_app_list completed");
                db.execSQL("CREATE INDEX TABLENAME1_INDEX_01 ON tb_app_list (PACKAGE_NAME);");
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE TABLENAME1_INDEX_01 completed");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try {
                db.execSQL(getCreateTableQuery("tb_auto_schedule_list"));
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE tb_auto_schedule_list completed");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try {
                db.execSQL(getCreateTableQuery("tb_my_scheduled_item"));
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE tb_my_scheduled_item completed");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            // On a first install temp_my_scheduled_item does not exist, so this copy fails and is
            // only logged. When called from onUpgrade, it restores the rows saved there.
            try {
                // 임시 테이블로 부터 저장된 데이터를 읽는다.
                db.execSQL("insert into tb_my_scheduled_item ( " +
                        "SCHEDULE_CODE,RUN_DATETIME,RUN_WEEKDAY,IS_RUN,SET_DATE" +
                        " ) " +
                        " select " +
                        "SCHEDULE_CODE,RUN_DATETIME,RUN_WEEKDAY,IS_RUN,SET_DATE" +
                        " from temp_my_scheduled_item;");
                Logger.d(LOG_TAG1, LOG_TAG2, "insert into tb_my_scheduled_item select from temp_my_scheduled_item");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        /**
         * @brief 트랜젹션 rollback override callback
         * @details 트랜젹션 rollback시 호출되는 콜백 함수
         *
         */
        @Override
        public void onRollback() {
            setInTransactionState(false);
        }

        /**
         * @brief 테이블 업그레이드
         * @details 이전 데이터는 남기고 테이블 업그레이드
         *
         * @param db SQLiteDatabase 객체
         * @param oldVersion 이전 db 버전
         * @param newVersion 신규 db 버전
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Order matters. Each old table is copied into its temp table before being dropped,
            // and onCreate runs last so it can rebuild the tables and read temp_my_scheduled_item
            // back. tb_app_list is dropped without a copy, and only scheduled items are restored;
            // temp_auto_schedule_list keeps its copy.
            Logger.d(LOG_TAG1, LOG_TAG2, "DatabaseHelper onUpgrade() Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS tb_app_list");
            Logger.d(LOG_TAG1, LOG_TAG2, "DROP TABLE IF EXISTS tb_app_list");

            // Dropped first because the insert-select below appends; rows from an earlier upgrade
            // would otherwise be copied twice.
            db.execSQL("DROP TABLE IF EXISTS temp_auto_schedule_list");
            Logger.d(LOG_TAG1, LOG_TAG2, "DROP TABLE IF EXISTS temp_auto_schedule_list");
            try {
                db.execSQL(getCreateTableQuery("temp_auto_schedule_list"));
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE temp_auto_schedule_list completed");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try {
                // 기존 테이블의 데이터를 임시 테이블에 저장한다.
                db.execSQL("insert into temp_auto_schedule_list ( " +
                        "SCHEDULE_CODE,REG_DATE,IS_USE" +
                        " ) " +
                        " select " +
                        "SCHEDULE_CODE,REG_DATE,IS_USE" +
                        " from tb_auto_schedule_list;");
                Logger.d(LOG_TAG1, LOG_TAG2, "insert into temp_auto_schedule_list select from tb_auto_schedule_list");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            db.execSQL("DROP TABLE IF EXISTS tb_auto_schedule_list");
            Logger.d(LOG_TAG1, LOG_TAG2, "DROP TABLE IF EXISTS tb_auto_schedule_list");

            try {
                // The load flags are set to false and the reload date to 0, so they read as not
                // yet done after tb_app_list and tb_auto_schedule_list are dropped.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putBoolean("PREFERENCE_AUTO_LIST_LOADED", false);
                editor.putBoolean("PREFERENCE_APP_LOADED", false);
                editor.putLong("PREFERENCE_APP_RELOAD_DATE", 0);
                editor.apply();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // Same drop-before-copy step as for the auto schedule temp table, so the copy holds
            // only the current rows.
            db.execSQL("DROP TABLE IF EXISTS temp_my_scheduled_item");
            Logger.d(LOG_TAG1, LOG_TAG2, "DROP TABLE IF EXISTS temp_my_scheduled_item");
            try {
                db.execSQL(getCreateTableQuery("temp_my_scheduled_item"));
                Logger.d(LOG_TAG1, LOG_TAG2, "CREATE temp_my_scheduled_item completed");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try {
                // 기존 테이블의 데이터를 임시 테이블에 저장한다.
                db.execSQL("insert into temp_my_scheduled_item ( " +
                        "SCHEDULE_CODE,RUN_DATETIME,RUN_WEEKDAY,IS_RUN,SET_DATE" +
                        " ) " +
                        " select " +
                        "SCHEDULE_CODE,RUN_DATETIME,RUN_WEEKDAY,IS_RUN,SET_DATE" +
                        " from tb_my_scheduled_item;");
                Logger.d(LOG_TAG1, LOG_TAG2, "insert into temp_my_scheduled_item select from tb_my_scheduled_item");
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            db.execSQL("DROP TABLE IF EXISTS tb_my_scheduled_item");
            Logger.d(LOG_TAG1, LOG_TAG2, "DROP TABLE IF EXISTS tb_my_scheduled_item");

            onCreate(db);
        }

    }

}
