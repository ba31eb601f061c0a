/*
 * Stores infrared remote definitions in a local SQLite database with two tables. IR_MAIN holds one
 * row per remote, keyed by an autoincrement _id and tagged with a device id. IR_KEY_LIST holds
 * that remote's keys, each pointing back through _MainId. A caller inserts a main row with
 * addIrMainTable, looks its _id up again with queryIdToAddMainId, and passes that id as MainId to
 * addIrKey. Reading, renaming, key wiping and full deletion all address rows by that same _id.
 */
package com.eltera.buzzi.addir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.eltera.cloud.Device;

import java.util.ArrayList;

public class AddIRDBHelper extends SQLiteOpenHelper {
	public static final String DBName = "IR_DB.db";
	private static final int DBVersion = 1;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Column names for both tables: _id is in each, the first group belongs to IR_MAIN and the
	 * rest to IR_KEY_LIST. Type and Brand map to the stored names _EquipmentName and
	 * _ManufacturerName, so queries must use the constants.
	 */
	public class TableField {
		public static final String Id = "_id";
		public static final String DeviceId = "_DeviceId";
		public static final String IrName = "_IrName";
		public static final String Type = "_EquipmentName";
		public static final String Brand = "_ManufacturerName";
		public static final String CodeNum = "_CodeNum";
		public static final String IsLearning = "_IsLearning";

		public static final String MainId = "_MainId";
		public static final String KeyId = "_KeyId";
		public static final String IrCode = "_IrCode";
		/**
		 * The st* columns exist in the key table, but addIrKey writes none of them, so rows it
		 * inserts leave them NULL.
		 */
		public static final String stPower = "_stPower";
		public static final String stMode = "_stMode";
		public static final String stTemp = "_stTemp";
		public static final String stFan = "_stFan";
		public static final String stSwing = "_stSwing";

		public static final String PositionX = "_PositionX";
		public static final String PositionY = "_PositionY";
		public static final String IrlearningPage = "_IrlearningPage";
	}

	public class DbTable {
		public static final String MainTable = "IR_MAIN";
		public static final String KeyListTable = "IR_KEY_LIST";
	}

	public AddIRDBHelper(Context ctx) {
		super(ctx, DBName, null, DBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DbTable.MainTable + "( "
				+ TableField.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TableField.DeviceId + " TEXT, " + TableField.IrName
				+ " TEXT, " + TableField.Type + " TEXT, " + TableField.Brand
				+ " TEXT, " + TableField.CodeNum + " TEXT, "
				+ TableField.IsLearning + " INTEGER );");
		// _MainId holds the _id of the owning IR_MAIN row. The FOREIGN KEY clause names no ON
		// DELETE action, so deleteData removes key rows itself.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DbTable.KeyListTable
				+ "("
				+ TableField.Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TableField.MainId
				+ " INTEGER, "
				+ TableField.KeyId
				+ " TEXT, "
				+ TableField.IrCode
				+ " TEXT, "
				+ TableField.stPower
				+ " TEXT, "
				+ TableField.stMode
				+ " TEXT, "
				+ TableField.stTemp
				+ " TEXT, "
				+ TableField.stFan
				+ " TEXT, "
				+ TableField.stSwing
				+ " TEXT, "
				+ TableField.PositionX
				+ " INTEGER, "
				+ TableField.PositionY
				+ " INTEGER, "
				+ TableField.IrlearningPage
				+ " INTEGER, "
				+ "FOREIGN KEY("
				+ TableField.MainId
				+ ") REFERENCES " + DbTable.MainTable + "(" + TableField.Id
				+ ")" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every old version, 1 included, just reruns onCreate. Because both statements use IF NOT
		// EXISTS, existing tables and rows stay as they are and only missing tables are created.
		switch (oldVersion) {
		case 1:
		default:
			onCreate(db);
			break;
		}
	}

	/**
	 * Returns null when DeviceId is null or any exception is thrown while reading, and an empty
	 * list when the device has no rows. Each row becomes an RC-typed Device carrying the passed
	 * DeviceId and DeviceName plus the row's name, _id, type and learning flag. The flag is read
	 * as an int and turned back into a string, so 1 becomes "1".
	 */
	public ArrayList<Device> getAvailableIRRCList(String DeviceId,
			String DeviceName) {
		ArrayList<Device> IRRCList = null;
		Cursor cursor = null;
		Device mRC;
		if (DeviceId != null) {
			IRRCList = new ArrayList<Device>();
			try {
				String selection = String.format("%s=?", TableField.DeviceId);
				String[] selectionArgs = { DeviceId };
				SQLiteDatabase IRRCDatabase = getReadableDatabase();
				cursor = IRRCDatabase.query(DbTable.MainTable, null, selection,
						selectionArgs, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						mRC = new Device();
						mRC.setGid(DeviceId);
						mRC.setPin(DeviceName);
						mRC.setType(Device.DeviceType.RC);
						mRC.setName(cursor.getString(cursor
								.getColumnIndex(TableField.IrName)));
						mRC.setRCMainId(cursor.getString(cursor
								.getColumnIndex(TableField.Id)));
						mRC.setRCType(cursor.getString(cursor
								.getColumnIndex(TableField.Type)));
						mRC.setRCIsLearning(Integer.toString(cursor
								.getInt(cursor
										.getColumnIndex(TableField.IsLearning))));
						// Brand is read only for this log line and is not copied into the Device.
						Log.d(TAG,
								"deviceId:"
										+ DeviceId
										+ "name:"
										+ cursor.getString(cursor
												.getColumnIndex(TableField.Brand))
										+ " "
										+ cursor.getString(cursor
												.getColumnIndex(TableField.Type)));

						IRRCList.add(mRC);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				IRRCList = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return IRRCList;
	}

	/**
	 * Returns an empty string when no row has this _id; the cursor is closed on both paths.
	 */
	public String queryIrName(String MainTableId) {
		String IrName = "";
		SQLiteDatabase db = getWritableDatabase();
		String[] columns = { TableField.IrName };
		String selection = String.format("%s=?", TableField.Id);
		String[] selectionArgs = { MainTableId };

		Cursor cursor = db
				.query(DbTable.MainTable, columns, selection, selectionArgs,
						null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			IrName = cursor.getString(cursor.getColumnIndex(TableField.IrName));
			cursor.close();
		} else {
			Log.i(TAG, "queryIrName for nothing.");
			if (cursor != null) {
				cursor.close();
			}
		}
		return IrName;
	}

	/**
	 * Matches device, name and learning flag, all passed as text, so IsLearning should be the
	 * digits addIrMainTable stored, e.g. "1". When several rows match, moveToLast takes the last
	 * one the query returns. An empty string means no match.
	 */
	public String queryIdToAddMainId(String DeviceId, String IrName,
			String IsLearning) {
		String Id = "";
		SQLiteDatabase db = getWritableDatabase();
		String[] columns = { TableField.Id };
		String selection = String.format("%s=? AND %s=? AND %s=?",
				TableField.DeviceId, TableField.IrName, TableField.IsLearning);
		String[] selectionArgs = { DeviceId, IrName, IsLearning };
		Cursor cursor = db
				.query(DbTable.MainTable, columns, selection, selectionArgs,
						null, null, null);
		if (cursor != null && cursor.moveToLast()) {
			Id = cursor.getString(cursor.getColumnIndex(TableField.Id));
			cursor.close();
		} else {
			Log.i(TAG, "queryIdToAddMainId for nothing.");
			if (cursor != null) {
				cursor.close();
			}
		}
		return Id;
	}

	public void updateIrName(String NewName, String MainTableId) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "UPDATE " + DbTable.MainTable + " SET "
				+ TableField.IrName + "=? WHERE " + TableField.Id + "=?;";
		// Both values are bound as parameters, so quotes in a name cannot break the statement. A
		// SQLException is only logged, and the caller gets no signal.
		SQLiteStatement stmt = db.compileStatement(sql);
		stmt.bindString(1, NewName);
		stmt.bindString(2, String.valueOf(MainTableId));
		try {
			stmt.execute();
		} catch (SQLException e) {
			Log.d(TAG, "update IR Name failure");
		} finally {
			stmt.close();
		}
	}

	/**
	 * The new row's _id is not returned; queryIdToAddMainId recovers it. A null or non-numeric
	 * isLearning makes Integer.valueOf throw NumberFormatException before anything is inserted.
	 */
	public void addIrMainTable(String buzziName, String irName,
			String equipmentName, String manufacturerName, String CodeNum,
			String isLearning) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TableField.DeviceId, buzziName);
		values.put(TableField.IrName, irName);
		values.put(TableField.Type, equipmentName);
		values.put(TableField.Brand, manufacturerName);
		values.put(TableField.CodeNum, CodeNum);
		values.put(TableField.IsLearning, Integer.valueOf(isLearning));
		db.insert(DbTable.MainTable, null, values);
	}

	public void addIrKey(String MainId, String KeyId, String IrCode,
			int PositionX, int PositionY, int IrlearningPage) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TableField.MainId, MainId);
		values.put(TableField.KeyId, KeyId);
		values.put(TableField.IrCode, IrCode);
		values.put(TableField.PositionX, Integer.valueOf(PositionX));
		values.put(TableField.PositionY, Integer.valueOf(PositionY));
		values.put(TableField.IrlearningPage, Integer.valueOf(IrlearningPage));
		db.insert(DbTable.KeyListTable, null, values);
	}

	/**
	 * Removes every key of one remote but keeps its main row.
	 */
	public void deleteIrKey(String MainId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DbTable.KeyListTable, TableField.MainId + "=?",
				new String[] { String.valueOf(MainId) });
	}

	/**
	 * Deletes the main row, then all key rows whose _MainId equals the same id. The two deletes
	 * are not wrapped in a transaction.
	 */
	public void deleteData(String Id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DbTable.MainTable, TableField.Id + "=?",
				new String[] { String.valueOf(Id) });
		db.delete(DbTable.KeyListTable, TableField.MainId + "=?",
				new String[] { String.valueOf(Id) });
	}
}
