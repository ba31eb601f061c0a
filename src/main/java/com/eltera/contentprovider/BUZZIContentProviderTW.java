/*
 * Serves a prebuilt SQLite database of IR remote-control data to other components through a
 * content provider. When the provider is created, the helper copies the database file from the
 * app's assets into the databases directory if it is not already there, so that SQLiteOpenHelper
 * opens that copy. Each incoming URI is mapped by the static UriMatcher to an integer code. query
 * turns that code into a single table or a two-table join through SQLiteQueryBuilder. insert,
 * update and delete accept only the version and brand-id paths and write to the table named by the
 * URI's last segment. Writes notify observers of the URI, and query cursors watch that same URI,
 * so open cursors learn of changes made through this provider.
 */
package com.eltera.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BUZZIContentProviderTW extends ContentProvider {

    /**
     * Instance field taken from the runtime class, so log lines carry the subclass name if this
     * provider is subclassed.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Every public URI and every matcher entry below is built on this authority, and the content
     * resolver sends a URI here only when its authority matches the one this provider is
     * registered under.
     */
    private static final String AUTHORITY = "com.eltera.buzziTW";
    /**
     * Passed to UriMatcher as the code for its root node. 0 is not one of the Code values, so a
     * URI that matches the root falls into the default branches and is rejected.
     */
    private static final int URI_ROOT = 0x00;

    public static final Uri URI_VERSION = Uri.parse("content://" + AUTHORITY + "/" + DbTable.VERSION);
    public static final Uri URI_BRAND_ID = Uri.parse("content://" + AUTHORITY + "/" + DbTable.BRAND_ID);
    public static final Uri URI_BRAND_ID_AC = Uri.parse("content://" + AUTHORITY + "/" + DbTable.BRAND_ID_AC);
    public static final Uri URI_DEVICE_ID = Uri.parse("content://" + AUTHORITY + "/" + DbTable.DEVICE_ID);
    public static final Uri URI_IR_DATA = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_DATA);
    public static final Uri URI_IR_DATA_AC = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_DATA_AC);
    /**
     * The path here is a join name rather than a table name. query resolves it into an inner join
     * of the brand-major and brand tables.
     */
    public static final Uri URI_MAJOR_BRAND_LIST = Uri.parse("content://" + AUTHORITY + "/" + DbTable.MAJOR_JOIN_ID);
    public static final Uri URI_CODE_KEY_LIST = Uri.parse("content://" + AUTHORITY + "/" + DbTable.CODE_JOIN_IR);
    public static final Uri URI_IR_KEY_LIST = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_JOIN_KEY);
    public static final Uri URI_IR_KEY_LIST_AC = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_JOIN_KEY_AC);
    public static final Uri URI_CODE_LIST = Uri.parse("content://" + AUTHORITY + "/" + DbTable.CODE_LIST);
    public static final Uri URI_CODE_LIST_AC = Uri.parse("content://" + AUTHORITY + "/" + DbTable.CODE_LIST_AC);

    /**
     * Holds the path segments. Plain names are real table names, while the *_join_* names are
     * virtual and are expanded into join clauses in query. KEY_LIST, KEY_LIST_AC and BRAND_MAJOR
     * are not registered as paths and appear only inside those joins.
     */
    private class DbTable {
        public static final String VERSION = "tbVersion";
        public static final String BRAND_ID = "tbBrandId";
        public static final String BRAND_ID_AC = "tbBrandId_AC";
        public static final String DEVICE_ID = "tbDeviceId";
        public static final String IR_DATA = "tbIrData_AV";
        public static final String IR_DATA_AC = "tbIrData_AC";
        public static final String KEY_LIST = "tbKeylist_AV";
        public static final String KEY_LIST_AC = "tbKeylist_AC";
        public static final String BRAND_MAJOR = "tbBrandMajor";
        public static final String MAJOR_JOIN_ID = "tbBrandMajor_join_tbBrandId";
        public static final String CODE_JOIN_IR = "tbCodeList_AV_join_tbIrData_AV";
        public static final String IR_JOIN_KEY = "tbIrData_AV_join_tbKeylist_AV";
        public static final String IR_JOIN_KEY_AC = "tbIrData_AC_join_tbKeylist_AC";
        public static final String CODE_LIST = "tbCodeList_AV";
        public static final String CODE_LIST_AC = "tbCodeList_AC";
    }

    /**
     * Public column names that callers use in projections, selections and sort orders. The two AC
     * key-label names differ from the AV ones only by their capital first letter.
     */
    public class TableField {
        public static final String VERSION = "ver";
        public static final String BRAND_NAME = "brandName";
        public static final String RANK = "rank";
        public static final String COMMENT = "Comment";
        public static final String IS_SRCH = "isSrch";
        public static final String BRAND_ID = "brandId";
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_NAME = "deviceName15";
        public static final String IR_DATA = "irData";
        public static final String KEY_ID = "keyId";
        public static final String KEY_LABEL_12 = "keyLabel12";
        public static final String KEY_LABEL_7 = "keyLabel7";
        public static final String KEY_LABEL_12_AC = "KeyLabel12";
        public static final String KEY_LABEL_7_AC = "KeyLabel7";
        public static final String CODE_NUM = "codeNum";
        public static final String IS_ORIGIN = "isOrigin";
        public static final String ST_POWER = "stPower";
        public static final String ST_FAN = "stFan";
        public static final String ST_MODE = "stMode";
        public static final String ST_TEMP = "stTemp";
        public static final String ST_SWING = "stSwing";
    }

    /**
     * Matcher result codes. All are nonzero, so none collides with URI_ROOT, and every switch in
     * this provider dispatches on them.
     */
    private class Code {
        public static final int VERSION = 0x01;
        public static final int BRAND_ID = 0x02;
        public static final int DEVICE_ID = 0x03;
        public static final int IR_DATA = 0x04;
        public static final int MAJOR_JOIN_ID = 0x05;
        public static final int CODE_JOIN_IR = 0x06;
        public static final int IR_JOIN_KEY = 0x07;
        public static final int CODE_LIST = 0x08;
        public static final int CODE_LIST_AC = 0x09;
        public static final int IR_DATA_AC = 0x0A;
        public static final int BRAND_ID_AC = 0x0B;
        public static final int IR_JOIN_KEY_AC = 0x0C;
    }

    /**
     * Set in onCreate. delete, insert, query and update all dereference it, so they depend on
     * onCreate having run first.
     */
    private SmartPlugDbHelper mSmartPlugDbHelper;
    /**
     * Shared by all instances and filled once in the static block below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(URI_ROOT);

    static {
        // Each entry matches one exact single-segment path, with no wildcard or id pattern. A URI
        // returned by insert carries an extra id segment, so it matches none of these and every
        // method rejects it.
        sUriMatcher.addURI(AUTHORITY, DbTable.VERSION, Code.VERSION);  //1
        sUriMatcher.addURI(AUTHORITY, DbTable.BRAND_ID, Code.BRAND_ID);//2
        sUriMatcher.addURI(AUTHORITY, DbTable.DEVICE_ID, Code.DEVICE_ID);//3
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_DATA, Code.IR_DATA);//4
        sUriMatcher.addURI(AUTHORITY, DbTable.MAJOR_JOIN_ID, Code.MAJOR_JOIN_ID);//5
        sUriMatcher.addURI(AUTHORITY, DbTable.CODE_JOIN_IR, Code.CODE_JOIN_IR);//6
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_JOIN_KEY, Code.IR_JOIN_KEY);//7
        sUriMatcher.addURI(AUTHORITY, DbTable.CODE_LIST, Code.CODE_LIST);//8
        sUriMatcher.addURI(AUTHORITY, DbTable.CODE_LIST_AC, Code.CODE_LIST_AC);//9
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_DATA_AC, Code.IR_DATA_AC);//10
        sUriMatcher.addURI(AUTHORITY, DbTable.BRAND_ID_AC, Code.BRAND_ID_AC);//11
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_JOIN_KEY_AC, Code.IR_JOIN_KEY_AC);//12
    }

    /**
     * Non-static inner class that wraps the database file copied from assets. It depends on that
     * copy being in place before the database is first opened.
     */
    @SuppressWarnings("Catch should not catch non recoverable exceptions")
    private class SmartPlugDbHelper extends SQLiteOpenHelper {
        private static final String TAG = "SmartPlugDbHelperTW";
        /**
         * Serves both as the asset name read by copyDatabase and as the database file name given
         * to SQLiteOpenHelper, so the two must stay identical.
         */
        private static final String DB_FILE = "v14.3.007_Gemtek_AV_AC_ASIA.db";
        /**
         * Compared with the version stored in the opened file. If the copied file stores 0, the
         * helper runs the empty onCreate and then records 1. A stored value that is lower but
         * nonzero goes through onUpgrade.
         */
        private static final int DB_VERSION = 1;

        /**
         * The super call only records the name and version, because SQLiteOpenHelper opens the
         * database lazily. checkDatabase therefore copies the asset before any open. If an open
         * came first, it would create an empty file, exists() would then return true, and the copy
         * would be skipped.
         */
        public SmartPlugDbHelper(Context context) {
            super(context, DB_FILE, null, DB_VERSION);
            checkDatabase(context);
        }

        /**
         * Checks only whether the file exists, not what it contains, so a file already present
         * from an earlier install is kept as it is. If the copy fails, the partial file is deleted
         * so the next start retries. The RuntimeException then escapes the constructor and
         * provider onCreate.
         */
        private void checkDatabase(Context context) {
            File dbFile = context.getDatabasePath(DB_FILE);
            if (!dbFile.exists()) {
                try {
                    copyDatabase(context, dbFile);
                } catch (IOException e) {
                    dbFile.delete();
                    throw new RuntimeException("Error creating source database", e);
                }
            }
        }

        private void copyDatabase(Context context, File dbFile) throws IOException {
            Log.d(TAG, "copyDatabase()");
            // mkdir creates only the last directory level, so this relies on the parent of the
            // databases directory already existing.
            File databaseDir = new File(dbFile.getParent());
            if (!databaseDir.exists()) {
                databaseDir.mkdir();
            }
            // The nested try/finally blocks close the output stream and then the input stream,
            // even if a read or write throws.
            InputStream is = context.getAssets().open(DB_FILE);
            try {
                OutputStream os = new FileOutputStream(dbFile);
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream. For
                    // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }

        /**
         * Left empty because the schema and rows come from the copied file, so there is nothing to
         * create here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Every oldVersion falls through to default and calls the empty onCreate, so an upgrade
         * leaves all tables unchanged. The helper then records newVersion in the file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade, oldVersion=" + oldVersion + ", newVersion : " + newVersion);
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                default:
                    onCreate(db);
                    break;
            }
        }
    }

    /**
     * Runs when the system creates the provider, and building the helper here triggers the asset
     * copy at that point. Returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate()");
        mSmartPlugDbHelper = new SmartPlugDbHelper(getContext());
        return true;
    }

    /**
     * Deletes rows from the Content Provider.
     *
     * @param uri           The Uri identifying the data to delete.
     * @param selection     The SQL WHERE clause to apply to the deletion.
     * @param selectionArgs Values to replace any ? parameters in the selection statement.
     * @return The number of rows deleted.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Only the version and brand-id codes are writable. Every other registered code, and the
        // no-match result, reach the default branch and throw IllegalArgumentException.
        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        switch (uriType) {
            case Code.VERSION:
            case Code.BRAND_ID:
                // For these two codes the last segment equals the DbTable name, so it names the
                // table directly. A null selection deletes every row of that table, and the count
                // of deleted rows is returned.
                String tb_name = uri.getLastPathSegment();
                rowsDeleted = sqlDB.delete(
                        tb_name,
                        selection,
                        selectionArgs
                );
                // The context can be null before onCreate, so the null checks guard the
                // notification.
                if (getContext() != null
                        && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsDeleted;
    }

    /**
     * Get MIME type of a specific URI
     *
     * @param uri Uri
     * @return MIME type (String)
     */
    @SuppressWarnings("Fall-Through")
    @Override
    public String getType(@NonNull Uri uri) {

        // Every matched case overwrites this empty string, and an unmatched URI throws, so the
        // empty value is never returned. VERSION, IR_DATA and IR_DATA_AC are reported as item
        // types and the rest as dir types, for example
        // "vnd.android.cursor.dir/com.eltera.buzziTW.tbBrandId".
        String msg_type = "";
        switch (sUriMatcher.match(uri)) {
            case Code.VERSION:
                msg_type = "vnd.android.cursor.item/" + AUTHORITY + "." + DbTable.VERSION;
                break;
            case Code.BRAND_ID:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.BRAND_ID;
                break;
            case Code.DEVICE_ID:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.DEVICE_ID;
                break;
            case Code.IR_DATA:
                msg_type = "vnd.android.cursor.item/" + AUTHORITY + "." + DbTable.IR_DATA;
                break;
            case Code.MAJOR_JOIN_ID:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.MAJOR_JOIN_ID;
                break;
            case Code.CODE_JOIN_IR:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.CODE_JOIN_IR;
                break;
            case Code.IR_JOIN_KEY:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.IR_JOIN_KEY;
                break;
            case Code.CODE_LIST:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.CODE_LIST;
                break;
            case Code.CODE_LIST_AC:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.CODE_LIST_AC;
                break;
            case Code.IR_DATA_AC:
                msg_type = "vnd.android.cursor.item/" + AUTHORITY + "." + DbTable.IR_DATA_AC;
                break;
            case Code.BRAND_ID_AC:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.BRAND_ID_AC;
                break;
            case Code.IR_JOIN_KEY_AC:
                msg_type = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.IR_JOIN_KEY_AC;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return msg_type;
    }

    /**
     * Insert data into ContentProvider
     *
     * @param uri            uri
     * @param contentValues Content Values
     * @return uri
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // Logs the full ContentValues, so every inserted value appears in the log.
        Log.d(TAG, "insert(" + uri + ", " + contentValues + ")");
        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();
        long id;
        Uri newUri = null;

        switch (uriType) {
            case Code.VERSION:
            case Code.BRAND_ID:
                String tb_name = uri.getLastPathSegment();
                // SQLiteDatabase.insert returns the new row id, or -1 on failure. The change
                // notification below fires before that id is checked, so observers are notified
                // even when the insert failed.
                id = sqlDB.insert(tb_name,
                        null,
                        contentValues);

                if (getContext() != null
                        && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                if (id > 0) {
                    newUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return newUri;
    }

    /**
     * Query in ContentProvider.
     *
     * @param uri           The URI to query.
     * @param projection    The list of columns to put into the cursor. If null all columns are
     *                      included.
     * @param selection     A selection criteria to apply when filtering rows. If null then all
     *                      rows are included.
     * @param selectionArgs You may include ?s in selection,
     *                      which will be replaced by the values from selectionArgs,
     *                      in order that they appear in the selection.
     *                      The values will be bound as Strings.
     * @param sortOrder     How the rows in the cursor should be sorted.
     *                      If null then the provider is free to define the sort order.
     * @return a cursor.
     */
    @SuppressWarnings("Fall-Through")
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // Arrays are logged element by element, and a null projection or selectionArgs is printed
        // as "null".
        Log.d(TAG, "query("
                + uri + ", "
                + (projection != null ? Arrays.toString(projection) : projection) + ","
                + selection + ","
                + (selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs) + ", "
                + sortOrder + ")");

        String tables;

        /*
         * The SQLiteQueryBuilder provides indirection between contentProvider.query() call
         * and the underlying SQLite query.
         */
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Maps each code to a FROM clause. The join cases alias their tables as A and B, so
        // callers must qualify any column present on both sides, for example "A.brandId", in
        // projection, selection and sortOrder.
        switch (sUriMatcher.match(uri)) {
            case Code.VERSION:
                queryBuilder.setTables(DbTable.VERSION);
                break;
            // The inner join with the AV code list keeps only brands that have at least one code.
            // DISTINCT then collapses duplicates across the selected columns, so a brand with
            // three codes gives one row when only brand columns are projected.
            case Code.BRAND_ID:
                tables = String.format("%s A INNER JOIN %s B ON A.%s=B.%s",
                        DbTable.BRAND_ID,
                        DbTable.CODE_LIST,
                        TableField.BRAND_ID,
                        TableField.BRAND_ID);
                queryBuilder.setTables(tables);
                queryBuilder.setDistinct(true); // Distinct set to true
                break;
            // Has the same shape as the case above with the AC code list on the right. The left
            // side is the same brand table, DbTable.BRAND_ID.
            case Code.BRAND_ID_AC:
                tables = String.format("%s A INNER JOIN %s B ON A.%s=B.%s",
                        DbTable.BRAND_ID,
                        DbTable.CODE_LIST_AC,
                        TableField.BRAND_ID,
                        TableField.BRAND_ID);
                queryBuilder.setTables(tables);
                queryBuilder.setDistinct(true); // Distinct set to true
                break;
            case Code.DEVICE_ID:
                queryBuilder.setTables(DbTable.DEVICE_ID);
                break;
            case Code.IR_DATA:
                queryBuilder.setTables(DbTable.IR_DATA);
                break;
            case Code.IR_DATA_AC:
                queryBuilder.setTables(DbTable.IR_DATA_AC);
                break;
            // An inner join without DISTINCT, so each brand-major row that has a matching brand
            // row appears once for every match.
            case Code.MAJOR_JOIN_ID:
                tables = String.format("%s A INNER JOIN %s B ON A.%s=B.%s",
                        DbTable.BRAND_MAJOR,
                        DbTable.BRAND_ID,
                        TableField.BRAND_ID,
                        TableField.BRAND_ID);
                queryBuilder.setTables(tables);
                break;
            // A LEFT JOIN keeps every code-list row, and the B columns are null where no IR data
            // shares its codeNum.
            case Code.CODE_JOIN_IR:
                tables = String.format("%s A LEFT JOIN %s B ON A.%s=B.%s",
                        DbTable.CODE_LIST,
                        DbTable.IR_DATA,
                        TableField.CODE_NUM,
                        TableField.CODE_NUM);
                queryBuilder.setTables(tables);
                break;
            // Keeps every IR-data row, and the key-list columns are null where no key shares its
            // keyId.
            case Code.IR_JOIN_KEY:
                tables = String.format("%s A LEFT JOIN %s B ON A.%s=B.%s",
                        DbTable.IR_DATA,
                        DbTable.KEY_LIST,
                        TableField.KEY_ID,
                        TableField.KEY_ID);
                queryBuilder.setTables(tables);
                break;
            case Code.IR_JOIN_KEY_AC:
                tables = String.format("%s A LEFT JOIN %s B ON A.%s=B.%s",
                        DbTable.IR_DATA_AC,
                        DbTable.KEY_LIST_AC,
                        TableField.KEY_ID,
                        TableField.KEY_ID);
                queryBuilder.setTables(tables);
                break;
            case Code.CODE_LIST:
                queryBuilder.setTables(DbTable.CODE_LIST);
                break;
            case Code.CODE_LIST_AC:
                queryBuilder.setTables(DbTable.CODE_LIST_AC);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The first call opens the copied file, applying the version logic above. Later calls
        // reuse the connection the helper keeps open.
        SQLiteDatabase db = mSmartPlugDbHelper.getWritableDatabase();
        // groupBy and having are null. A null sortOrder leaves row order to SQLite, and
        // selectionArgs are bound as strings.
        Cursor cursor = queryBuilder.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Registers the cursor to watch this URI. Writes through this provider notify the same
        // URI, so a cursor from URI_BRAND_ID hears about brand-table changes made by insert,
        // update or delete.
        if (getContext() != null
                && getContext().getContentResolver() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Update records in the database via Content Provider
     *
     * @param uri           The Uri identifying the data to update.
     * @param values        The new values.
     * @param selection     The SQL WHERE clause to apply to the update.
     * @param selectionArgs Values to replace any ? parameters in the selection statement.
     * @return The number of rows updated.
     */
    @Override
    public int update(@NonNull Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        Log.d(TAG, "update("
                + uri + ", "
                + values + ","
                + selection + ","
                + (selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs)
                + ")");
        // Accepts the same two codes as delete and insert, and the order of the case labels does
        // not matter. Any other URI throws.
        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriType) {
            case Code.BRAND_ID:
            case Code.VERSION:
                // The last segment doubles as the table name, as in delete. A null selection
                // updates every row, and the count of changed rows is returned.
                String tb_name = uri.getLastPathSegment();
                rowsUpdated = sqlDB.update(
                        tb_name,
                        values,
                        selection,
                        selectionArgs
                );

                // The notification is sent even when no rows changed.
                if (getContext() != null
                        && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsUpdated;
    }

}
