/*
 * Exposes a prebuilt SQLite database, copied from the app's assets on first use, through content
 * URIs that each have one path segment. The static UriMatcher turns the path into a Code. query()
 * turns that code into a single table or a two-table join. insert(), update() and delete() accept
 * only the version and brand paths and use the path itself as the table name. Writes notify their
 * URI and query cursors watch theirs, so open cursors on the same URI are told to reload. Any
 * other path, the bare authority included, ends in IllegalArgumentException.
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

public class BUZZIContentProvider extends ContentProvider {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate(); every other method opens the database through it on each call and
     * assumes it is set.
     */
    private SmartPlugDbHelper mSmartPlugDbHelper;

    private static final String AUTHORITY = "com.eltera.buzzi";
    private static final int URI_ROOT = 0;

    /**
     * Each URI is the content scheme, AUTHORITY and one DbTable name as its only path segment. The
     * _join_ ones, such as tbBrandMajor_join_tbBrandId, name no real table and are resolved only
     * by query().
     */
    public static final Uri URI_VERSION
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.VERSION);

    public static final Uri URI_BRAND_ID
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.BRAND_ID);

    public static final Uri URI_DEVICE_ID
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.DEVICE_ID);

    public static final Uri URI_IR_DATA
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_DATA);

    public static final Uri URI_MAJOR_BRAND_LIST
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.MAJOR_JOIN_ID);

    public static final Uri URI_CODE_KEY_LIST
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.CODE_JOIN_IR);

    public static final Uri URI_IR_KEY_LIST
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.IR_JOIN_KEY);

    public static final Uri URI_CODE_LIST
            = Uri.parse("content://" + AUTHORITY + "/" + DbTable.CODE_LIST);

    /**
     * Path segments for the URIs and table names for the joins. The _join_ values are only URI
     * keys; query() maps each one to a join of two of the other tables.
     */
    private class DbTable {
        public static final String VERSION = "tbVersion";
        public static final String BRAND_ID = "tbBrandId";
        public static final String DEVICE_ID = "tbDeviceId";
        public static final String IR_DATA = "tbIrData_AV";
        public static final String BRAND_MAJOR = "tbBrandMajor";
        public static final String MAJOR_JOIN_ID = BRAND_MAJOR + "_join_" + BRAND_ID;
        public static final String CODE_JOIN_IR = "tbCodeList_AV_join_" + IR_DATA;
        public static final String KEY_LIST = "tbKeylist_AV";
        public static final String IR_JOIN_KEY = IR_DATA + "_join_" + KEY_LIST;
        public static final String CODE_LIST = "tbCodeList_AV";
    }

    /**
     * Column names shared by the tables, public so callers can build projections, selections and
     * sort orders. In join queries, a column present on both sides, such as brandId, must carry
     * the A. or B. prefix, or SQLite rejects it as ambiguous.
     */
    public class TableField {
        public static final String VERSION = "ver";
        public static final String DEVICE_ID = "deviceId";
        public static final String RANK = "rank";
        public static final String DEVICE_NAME = "deviceName15";
        public static final String BRAND_ID = "brandId";
        public static final String CODE_NUM = "codeNum";
        public static final String IS_SRCH = "isSrch";
        public static final String BRAND_NAME = "brandName";
        public static final String IS_ORIGIN = "isOrigin";
        public static final String KEY_ID = "keyId";
        public static final String IR_DATA = "irData";
        public static final String KEY_LABEL_7 = "keyLabel7";
        public static final String KEY_LABEL_12 = "keyLabel12";
        public static final String COMMENT = "Comment";
    }


    private static final UriMatcher sUriMatcher;
    static {
        // The code passed here is the one the bare authority URI matches. It is 0, which equals no
        // Code, so that URI falls to the default branch everywhere. Paths that were not added
        // return UriMatcher.NO_MATCH (-1) and do the same.
        sUriMatcher = new UriMatcher(URI_ROOT);
        sUriMatcher.addURI(AUTHORITY, DbTable.VERSION, Code.VERSION);
        sUriMatcher.addURI(AUTHORITY, DbTable.BRAND_ID, Code.BRAND_ID);
        sUriMatcher.addURI(AUTHORITY, DbTable.DEVICE_ID, Code.DEVICE_ID);
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_DATA, Code.IR_DATA);
        sUriMatcher.addURI(AUTHORITY, DbTable.MAJOR_JOIN_ID, Code.MAJOR_JOIN_ID);
        sUriMatcher.addURI(AUTHORITY, DbTable.CODE_JOIN_IR, Code.CODE_JOIN_IR);
        sUriMatcher.addURI(AUTHORITY, DbTable.IR_JOIN_KEY, Code.IR_JOIN_KEY);
        sUriMatcher.addURI(AUTHORITY, DbTable.CODE_LIST, Code.CODE_LIST);
    }

    private class Code {
        public static final int VERSION = 1;
        public static final int BRAND_ID = 2;
        public static final int DEVICE_ID = 3;
        public static final int IR_DATA = 4;
        public static final int MAJOR_JOIN_ID = 5;
        public static final int CODE_JOIN_IR = 6;
        public static final int IR_JOIN_KEY = 7;
        public static final int CODE_LIST = 8;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int uriType = sUriMatcher.match(uri);
        String uriString;
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();
        switch (uriType) {
            case Code.VERSION:
            case Code.BRAND_ID:
                // The last path segment becomes the table name, so tbVersion or tbBrandId; a null
                // selection deletes every row of that table.
                uriString = uri.getLastPathSegment();
                rowsDeleted = sqlDB.delete(uriString, selection, selectionArgs);
                if (getContext() != null && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String uriType;

        // Decide the query type by match the URI result
        switch (sUriMatcher.match(uri)) {
            case Code.VERSION:
                // VERSION and IR_DATA are typed as single items, and every other path as a
                // directory of rows.
                uriType = "vnd.android.cursor.item/" + AUTHORITY + "." + DbTable.VERSION;
                break;
            case Code.BRAND_ID:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.BRAND_ID;
                break;
            case Code.DEVICE_ID:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.DEVICE_ID;
                break;
            case Code.IR_DATA:
                uriType = "vnd.android.cursor.item/" + AUTHORITY + "." + DbTable.IR_DATA;
                break;
            case Code.MAJOR_JOIN_ID:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.MAJOR_JOIN_ID;
                break;
            case Code.CODE_JOIN_IR:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.CODE_JOIN_IR;
                break;
            case Code.IR_JOIN_KEY:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.IR_JOIN_KEY;
                break;
            case Code.CODE_LIST:
                uriType = "vnd.android.cursor.dir/" + AUTHORITY + "." + DbTable.CODE_LIST;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uriType;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Log.d(TAG, "insert(" + uri + ", " + values + ")");
        long rowId;
        String uriString;
        Uri retval = null;
        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();
        switch (uriType) {
            case Code.VERSION:
            case Code.BRAND_ID:
                uriString = uri.getLastPathSegment();
                // Writes go to the plain table named by the path: a brand insert lands in
                // tbBrandId alone, while a query on the same URI reads it joined to the code list.
                // SQLiteDatabase.insert returns -1 on failure, which leaves retval null; otherwise
                // the row id is appended as a further segment, e.g. tbBrandId/12.
                rowId = sqlDB.insert(uriString, null, values);
                if (getContext() != null && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                if (rowId > 0) {
                    retval = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return retval;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate()");
        // Building the helper copies the asset database if none exists yet, so this can throw a
        // RuntimeException when the copy fails; the database itself is opened on the first query
        // or write.
        mSmartPlugDbHelper = new SmartPlugDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "query("
                + uri + ", "
                + (projection != null ? Arrays.toString(projection) : projection) + ","
                + selection + ","
                + (selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs) + ", "
                + sortOrder + ")");

        String uriString;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Decide the query type by match the URI result
        switch (sUriMatcher.match(uri)) {
            case Code.VERSION:
                uriString = DbTable.VERSION;
                queryBuilder.setTables(uriString);
                break;
            case Code.BRAND_ID:
                // The inner join keeps only brands that have at least one code-list row.
                // setDistinct collapses the repeats a brand gets from several codes, as long as
                // the projection has no per-code columns: a brand with three codes yields one row
                // for projection A.brandId.
                uriString = String.format("%s A INNER JOIN %s B ON A.%s=B.%s",
                        DbTable.BRAND_ID, DbTable.CODE_LIST,
                        TableField.BRAND_ID, TableField.BRAND_ID);
                queryBuilder.setTables(uriString);
                queryBuilder.setDistinct(true);
                break;
            case Code.DEVICE_ID:
                uriString = DbTable.DEVICE_ID;
                queryBuilder.setTables(uriString);
                break;
            case Code.IR_DATA:
                uriString = DbTable.IR_DATA;
                queryBuilder.setTables(uriString);
                break;
            case Code.MAJOR_JOIN_ID:
                uriString = String.format("%s A INNER JOIN %s B ON A.%s=B.%s",
                        DbTable.BRAND_MAJOR, DbTable.BRAND_ID,
                        TableField.BRAND_ID, TableField.BRAND_ID);
                queryBuilder.setTables(uriString);
                break;
            case Code.CODE_JOIN_IR:
                // The left join keeps every code-list row; codes without IR data get nulls in the
                // B columns.
                uriString = String.format("%s A LEFT JOIN %s B ON A.%s=B.%s",
                        DbTable.CODE_LIST, DbTable.IR_DATA,
                        TableField.CODE_NUM, TableField.CODE_NUM);
                queryBuilder.setTables(uriString);
                break;
            case Code.IR_JOIN_KEY:
                // The left join keeps each IR data row, with null key-list columns where its keyId
                // has no match.
                uriString = String.format("%s A LEFT JOIN %s B ON A.%s=B.%s",
                        DbTable.IR_DATA, DbTable.KEY_LIST,
                        TableField.KEY_ID, TableField.KEY_ID);
                queryBuilder.setTables(uriString);
                break;
            case Code.CODE_LIST:
                uriString = DbTable.CODE_LIST;
                queryBuilder.setTables(uriString);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mSmartPlugDbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        if (getContext() != null && getContext().getContentResolver() != null) {
            // Ties the cursor to the request URI, so the notifyChange calls from insert, update
            // and delete on that same URI mark it for reload. A write to the brand URI does not
            // reach a cursor opened on a join URI, since they are sibling paths.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        Log.d(TAG, "update("
                + uri + ", "
                + values + ","
                + selection + ","
                + (selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs) + ")");

        int rowsUpdated = 0;
        int uriType = sUriMatcher.match(uri);
        String uriString;
        SQLiteDatabase sqlDB = mSmartPlugDbHelper.getWritableDatabase();

        switch (uriType) {
            case Code.VERSION:
            case Code.BRAND_ID:
                uriString = uri.getLastPathSegment();
                // Returns the number of rows changed; a null selection updates every row in the
                // table.
                rowsUpdated = sqlDB.update(uriString, values, selection, selectionArgs);
                if (getContext() != null && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsUpdated;
    }

    /*
   * Helper class that actually creates and manages the provider's underlying database.
   */
    private class SmartPlugDbHelper extends SQLiteOpenHelper {

        private final static String TAG = "SmartPlugDbHelper";

        // The appropriate format is <db-name>.db
        private static final String DB_FILE = "v14.3.007_Gemtek_AV.db";
        /**
         * SQLiteOpenHelper compares this with the file's stored user_version. A file reporting 0
         * gets onCreate() and is then stamped 1, and a lower version gets onUpgrade(). Neither
         * changes any table.
         */
        private static final int DB_VERSION = 1;

        public SmartPlugDbHelper(Context context) {
            super(context, DB_FILE, null, DB_VERSION);
            // Runs before anything opens the file, since SQLiteOpenHelper opens it only on the
            // first get...Database() call. Opening first would create an empty database at this
            // path, and the copy would then be skipped.
            checkDatabase(context);
        }

        private void checkDatabase(Context context) {
            final File dbFile = context.getDatabasePath(DB_FILE);
            // The copy happens only when the file is absent, so a changed asset under the same
            // file name never replaces a copy already installed.
            if (!dbFile.exists()) {
                try {
                    copyDatabase(context, dbFile);
                } catch (IOException e) {
                    // Deletes the partial file so the next start finds it missing and copies
                    // again, rather than opening a truncated database.
                    dbFile.delete();
                    throw new RuntimeException("Error creating source database", e);
                }
            }
        }

        private void copyDatabase(Context context, File dbFile) throws IOException {

            Log.d(TAG, "copyDatabase()");

            // Check the folder does not exist.
            File databaseDir = new File(dbFile.getParent());
            // mkdir() makes only the last folder level. If it cannot, the FileOutputStream below
            // throws FileNotFoundException, an IOException that checkDatabase handles.
            if (!databaseDir.exists()) {
                // Make the missing folder for the database file.
                databaseDir.mkdir();
            }

            final InputStream is = context.getAssets().open(DB_FILE);
            try {
                // The nested try/finally blocks close the output and then the input, even when a
                // read or write throws.
                final OutputStream os = new FileOutputStream(dbFile);
                try {
                    final byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at the end of the asset, which ends the loop; each pass
                    // copies up to 1024 bytes.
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
         * Left empty because the tables come from the copied file; SQLiteOpenHelper still calls it
         * when the file reports version 0.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            /**
             * No need to create tables
             */
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade, oldVersion=" + oldVersion + ", newVersion : " + newVersion);
            // Every old version takes the default branch, which calls the empty onCreate(), so an
            // upgrade only raises the stored version number.
            switch (oldVersion) {
                default:
                    onCreate(db);
            }
        }
    }
}
