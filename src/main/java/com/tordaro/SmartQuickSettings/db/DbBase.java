/*
 * Holds the column and table names of the app's SQLite database and builds the CREATE TABLE
 * statement for each table from those same constants. A caller passes one of the five table-name
 * constants to getCreateTableQuery and gets back the SQL text, so a column renamed here changes
 * both the schema and every query that uses the constant. The database handle, name and version
 * are instance fields that the shown code never reads or sets.
 */
package com.tordaro.SmartQuickSettings.db;

import android.database.sqlite.SQLiteDatabase;

import com.tordaro.SmartQuickSettings.util.Logger;

public class DbBase {
    private static final String LOG_TAG1 = "DbBase";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Every table declares this column as its INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns
     * it on insert and callers never supply it.
     */
    public static final String _ID = "_id";
    public static final String EXE_COUNT = "EXE_COUNT";
    public static final String LANG_CODE = "LANG_CODE";
    public static final String WEEKDAY = "WEEKDAY";
    /**
     * The flag columns that appear in the DDL below (IS_USE, IS_PRELOAD, IS_RUN, IS_PROTECT) are
     * stored as TEXT; only IS_PROTECT has a declared default of 'N'.
     */
    public static final String IS_USE = "IS_USE";
    public static final String IS_PRELOAD = "IS_PRELOAD";
    public static final String IS_RUN = "IS_RUN";
    public static final String IS_PROTECT = "IS_PROTECT";

    /**
     * Date columns are declared INTEGER in every table, unlike RUN_DATETIME, which is TEXT.
     */
    public static final String REG_DATE = "REG_DATE";
    public static final String SET_DATE = "SET_DATE";
    public static final String PROTECT_DATE = "PROTECT_DATE";
    public static final String INSTALLED_DATE = "INSTALLED_DATE";
    public static final String USED_DATE = "USED_DATE";

    public static final String DATETIME = "DATETIME";
    public static final String TIME = "TIME";
    public static final String DURATION = "DURATION";

    public static final String SCHEDULE_CODE = "SCHEDULE_CODE";
    public static final String RUN_DATETIME = "RUN_DATETIME";
    public static final String RUN_WEEKDAY = "RUN_WEEKDAY";

    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String MAIN_ACTIVITY = "MAIN_ACTIVITY";
    public static final String APP_NAME = "APP_NAME";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_SOURCE_DIR = "APP_SOURCE_DIR";
    public static final String APP_DATA_DIR = "APP_DATA_DIR";
    public static final String APP_SIZE = "APP_SIZE";
    public static final String PERMISSIONS_NORMAL = "PERMISSIONS_NORMAL";
    public static final String PERMISSIONS_DANGEROUS = "PERMISSIONS_DANGEROUS";

    /**
     * Table names that getCreateTableQuery matches exactly; any other string gets no SQL.
     */
    public static final String TB_APP_LIST = "tb_app_list";
    public static final String TB_AUTO_SCHEDULE_LIST = "tb_auto_schedule_list";
    public static final String TB_MY_SCHEDULED_ITEM = "tb_my_scheduled_item";

    /**
     * Each temp table is built with the same columns and types as its tb_ counterpart.
     */
    public static final String TEMP_AUTO_SCHEDULE_LIST = "temp_auto_schedule_list";
    public static final String TEMP_MY_SCHEDULED_ITEM = "temp_my_scheduled_item";

    /**
     * Public and not set anywhere in this class, so it is null until other code assigns it.
     */
    public SQLiteDatabase mDb;

    public final String DATABASE_NAME = "SmartQuickSettings.db";
    /**
     * An instance field, not static, so reading it needs a DbBase object.
     */
    public final int DATABASE_VERSION = 9;

    /**
     * Returns the full CREATE TABLE statement for _table, ending in ");", ready to run as one
     * statement.
     */
    public static String getCreateTableQuery(String _table) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCreateTableQuery() _table : " + _table);

        StringBuilder sb = new StringBuilder();
        sb.append("");

        // A switch on a String calls _table.hashCode(), so a null argument throws
        // NullPointerException here, after the log line has already run.
        switch (_table) {
            // Both schedule-list tables share this layout: an auto-increment key, a TEXT code, an
            // INTEGER registration date and a TEXT use flag.
            case TB_AUTO_SCHEDULE_LIST:
                sb
                        .append("CREATE TABLE ")
                        .append(TB_AUTO_SCHEDULE_LIST).append("(")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append(SCHEDULE_CODE).append(" TEXT, ")
                        .append(REG_DATE).append(" INTEGER, ")
                        .append(IS_USE).append(" TEXT ")
                        .append(");");
                break;
            case TEMP_AUTO_SCHEDULE_LIST:
                sb
                        .append("CREATE TABLE ")
                        .append(TEMP_AUTO_SCHEDULE_LIST).append("(")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append(SCHEDULE_CODE).append(" TEXT, ")
                        .append(REG_DATE).append(" INTEGER, ")
                        .append(IS_USE).append(" TEXT ")
                        .append(");");
                break;
            // The only table whose DDL sets a column default: a row inserted without IS_PROTECT
            // gets 'N'.
            case TB_APP_LIST:
                sb
                        .append("CREATE TABLE ")
                        .append(TB_APP_LIST).append("(")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                        .append(LANG_CODE).append(" TEXT, ")
                        .append(PACKAGE_NAME).append(" TEXT, ")
                        .append(MAIN_ACTIVITY).append(" TEXT, ")
                        .append(APP_NAME).append(" TEXT, ")
                        .append(APP_VERSION).append(" TEXT, ")
                        .append(APP_SOURCE_DIR).append(" TEXT, ")
                        .append(APP_DATA_DIR).append(" TEXT, ")
                        .append(APP_SIZE).append(" INTEGER, ")
                        .append(REG_DATE).append(" INTEGER, ")
                        .append(IS_PRELOAD).append(" TEXT, ")
                        .append(IS_PROTECT).append(" TEXT DEFAULT 'N', ")
                        .append(PROTECT_DATE).append(" INTEGER, ")
                        .append(INSTALLED_DATE).append(" INTEGER, ")
                        .append(PERMISSIONS_NORMAL).append(" TEXT, ")
                        .append(PERMISSIONS_DANGEROUS).append(" TEXT, ")
                        .append(USED_DATE).append(" INTEGER ")
                        .append(");");
                break;
            // Some separators here are "," without a trailing space; SQLite does not need
            // whitespace after a comma, so the statement still parses.
            case TB_MY_SCHEDULED_ITEM:
                sb
                        .append("CREATE TABLE ")
                        .append(TB_MY_SCHEDULED_ITEM).append("(")

                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append(SCHEDULE_CODE).append(" TEXT,")
                        .append(RUN_DATETIME).append(" TEXT,")
                        .append(RUN_WEEKDAY).append(" TEXT, ")
                        .append(IS_RUN).append(" TEXT, ")
                        .append(SET_DATE).append(" INTEGER ")
                        .append(");");
                break;
            // Must stay column-for-column equal to the TB_MY_SCHEDULED_ITEM case above if the two
            // tables are to keep the same layout.
            case TEMP_MY_SCHEDULED_ITEM:
                sb
                        .append("CREATE TABLE ")
                        .append(TEMP_MY_SCHEDULED_ITEM).append("(")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append(SCHEDULE_CODE).append(" TEXT,")
                        .append(RUN_DATETIME).append(" TEXT,")
                        .append(RUN_WEEKDAY).append(" TEXT, ")
                        .append(IS_RUN).append(" TEXT, ")
                        .append(SET_DATE).append(" INTEGER ")
                        .append(");");
                break;
            // An unknown name appends nothing, so the method returns a string with no SQL in it
            // rather than throwing.
            default:
                break;
        }

        return sb.toString();
    }

}
