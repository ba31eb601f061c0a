/*
 * Looks up IR codes in the IR_KEY_LIST SQLite table and sends them to a device through the
 * TLVCommand singleton. Construction runs init, which loads every key id and code for one main id
 * into mKeyMap, and the key-id sendCommand reads only that map. The AC overload instead queries
 * the table on each press, steps the power, mode, fan or temperature state held in a
 * caller-supplied map, and returns that map so the caller can pass it back on the next press.
 * getPositionAndKeyId reads the layout rows for a main id into ControllWapper objects, and each
 * method opens and closes its own database handle.
 */
package com.eltera.buzzi.irhandler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltera.buzzi.addir.AddIRDBHelper;
import com.eltera.buzzi.addir.Cell;
import com.eltera.buzzi.addir.ControllWapper;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;

import java.util.ArrayList;
import java.util.HashMap;

public class IREvent implements IIREvent {
    
    private final static String TAG = "IREvent";
    private Context mContext;
    private String mMainId;
    /**
     * Maps a key id, held as decimal text, to an IR code. init only adds entries and never clears
     * the map, so a second init with another main id merges that id's rows in, and a repeated key
     * id keeps the last code read.
     */
    private HashMap<String, String> mKeyMap = new HashMap<String, String>();
    /**
     * The singleton is fetched once per instance, and every send in this class goes through it.
     */
    private TLVCommand mTLVCommand = TLVCommand.getInstance();

    public IREvent(Context context, String MainId) {
        mContext = context;
        // A Handler built with no arguments needs a Looper on the calling thread, so this
        // constructor must run on such a thread, for example the main thread.
        new CallBackHandler();
        mMainId = MainId;
        // Loading here means mKeyMap is already filled when the constructor returns.
        init(mMainId);
    }
    
    // Sends the stored IR code for a key id
    @Override
    public boolean sendCommand(String _deviceId, int _irEvent, String _type) {

        // Returns true only when a non-empty code was found and handed to sendkeyCode, and it says
        // nothing about whether the device received it.
        boolean ac_ir = false;

        // mKeyMap keys are the _KeyId column read as text, so the int becomes its decimal string,
        // e.g. 12 becomes "12".
        String key = String.valueOf(_irEvent);
        String data = mKeyMap.get(key);

        Log.d(TAG, "keyCode:" + _irEvent + "irData:" + data);

        if(data != null && data.length() > 0) {
            mTLVCommand.sendkeyCode(_deviceId, data, _type);
            ac_ir = true;
        }
        return ac_ir;
    }
    
    // For AC power, mode, fan speed and temperature buttons
    @Override
    public HashMap<String, String> sendCommand(String _deviceId, int _irEvent, String _type, HashMap<String, String> tempKeyMap) {

        // Stays null until some query pass matches a row. If none matches, nothing is sent, but
        // the map is still returned with any state the branch already wrote into it.
        String data = null;
        
        // power on default status
        String default_power = "ON";
        String default_mode = "COOL";
        // Every mode-button query also matches on this temperature, and a successful mode change
        // writes it back into the map, so switching mode resets the temperature to 25.
        String default_temp = "25";
        String default_fan = "FAN HI";
        String default_swing = "ON";
        
        // Snapshots of the incoming state taken before any branch edits the map. The mode, fan and
        // temperature queries match on these snapshots, so the fan query still uses the mode held
        // on entry. tempKeyMap itself must not be null, because these reads sit outside the try
        // block.
        String STPOWER = tempKeyMap.get(IRKey.STPOWER);
        String STMODE = tempKeyMap.get(IRKey.STMODE);
        String STTEMP = tempKeyMap.get(IRKey.STTEMP);
        String STFAN = tempKeyMap.get(IRKey.STFAN);
        String STSWING = tempKeyMap.get(IRKey.STSWING);
        Cursor ac_cursor = null;
        // A new helper and writable handle are opened on every call and closed in the finally
        // block below.
        AddIRDBHelper mDb = new AddIRDBHelper(mContext);
        SQLiteDatabase db = mDb.getWritableDatabase();
        try {
            // _IrCode is the code that gets sent, and the other columns are read back only by the
            // mode and temperature branches.
            String[] columns = {"_stTemp", "_stFan", "_stSwing", "_IrCode"};
            String condition = null;
            String[] arguments = null;

            // Power button
            if (_irEvent == IRKey.POWER) {
                // Queries the code for the opposite power state. From ON (id 1) it looks for the
                // OFF row, and from OFF (id 2) it looks for the row matching the full default
                // state and records those defaults. A null or unrecognised power entry makes the
                // lookup throw or fall to the default case.
                int nextPositionKeyID = ACStateToKeyId(tempKeyMap.get(IRKey.STPOWER));
                int exit = 0;
                do {
                    // Closes the previous pass's cursor before the variable is reassigned, so only
                    // the last cursor is left for the finally block.
                    if (ac_cursor != null) {
                        ac_cursor.close();
                    }
                    switch (nextPositionKeyID) {
                    case 1: // ON
                        condition = String.format("%s=? AND %s=?",
                                "_MainId",
                                "_stPower");
                        arguments = new String[] {
                                mMainId,
                                "OFF"
                        };
                        // The map is updated before the query runs, so it shows the requested
                        // state even when no row matches.
                        tempKeyMap.put(IRKey.STPOWER, "OFF");
                        break;
                    case 2: // OFF
                        condition = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                                "_MainId",
                                "_stPower",
                                "_stMode",
                                "_stTemp",
                                "_stFan",
                                "_stSwing");
                        arguments = new String[] {
                                mMainId,
                                default_power,
                                default_mode,
                                default_temp,
                                default_fan,
                                default_swing
                        };
                        tempKeyMap.put(IRKey.STPOWER, default_power);
                        tempKeyMap.put(IRKey.STMODE, default_mode);
                        tempKeyMap.put(IRKey.STTEMP, default_temp);
                        tempKeyMap.put(IRKey.STFAN, default_fan);
                        tempKeyMap.put(IRKey.STSWING, default_swing);
                        break;
                    default:
                        Log.e(TAG, "sendCommand_AC Power button ERROR!!");
                        break;
                    }
                    ac_cursor = db.query("IR_KEY_LIST",
                            columns, condition, arguments, null, null, null);
                    if (ac_cursor != null) {
                        // If several rows match, the code from the last one read wins.
                        while (ac_cursor.moveToNext()) {
                            data = ac_cursor.getString(ac_cursor
                                    .getColumnIndex("_IrCode"));
                        }
                    }
                    exit++;
                    // On a miss the id advances and wraps from 2 to 1, so the second pass tries
                    // the other state. For example, from ON with no OFF row, pass two queries the
                    // default ON row and the map ends holding the defaults.
                    nextPositionKeyID++;
                    if (nextPositionKeyID > 2) {
                        nextPositionKeyID = 1;
                    }
                } while (data == null && exit < 2);
            // Mode button
            } else if (_irEvent == IRKey.MODE) {
                // Each case queries the mode that follows the current one in the cycle AUTO, COOL,
                // DRY, FAN, HEAT and back to AUTO, using the current mode's id from 3 to 7. Power
                // is fixed to the entry snapshot and temperature to default_temp.
                int nextPositionKeyID = ACStateToKeyId(tempKeyMap.get(IRKey.STMODE));
                int exit = 0;
                // Only four columns are matched, so fan and swing are free and are taken from
                // whichever row matches.
                condition = String.format("%s=? AND %s=? AND %s=? AND %s=?",
                        "_MainId",
                        "_stPower",
                        "_stMode",
                        "_stTemp");
                do {
                    if (ac_cursor != null) {
                        ac_cursor.close();
                    }
                    switch (nextPositionKeyID) {
                    case 3: // AUTO
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                default_mode,
                                default_temp
                        };
                        // STMODE is rewritten on every pass, even on a miss. Starting at COOL with
                        // five misses, the map runs through DRY, FAN, HEAT and AUTO and ends back
                        // at COOL.
                        tempKeyMap.put(IRKey.STMODE, default_mode);
                        break;
                    case 4: // COOL
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                "DRY",
                                default_temp
                        };
                        tempKeyMap.put(IRKey.STMODE, "DRY");
                        break;
                    case 5: // DRY
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                "FAN",
                                default_temp
                        };
                        tempKeyMap.put(IRKey.STMODE, "FAN");
                        break;
                    case 6: // FAN
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                "HEAT",
                                default_temp
                        };
                        tempKeyMap.put(IRKey.STMODE, "HEAT");
                        break;
                    case 7: // HEAT
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                "AUTO",
                                default_temp
                        };
                        tempKeyMap.put(IRKey.STMODE, "AUTO");
                        break;
                    default:
                        Log.e(TAG, "sendCommand_AC Mode button ERROR!!");
                        break;
                    }
                    ac_cursor = db.query("IR_KEY_LIST",
                            columns, condition, arguments, null, null, null);
                    if (ac_cursor != null) {
                        while (ac_cursor.moveToNext()) {
                            data = ac_cursor.getString(ac_cursor
                                    .getColumnIndex("_IrCode"));
                            // On a hit the temperature resets to the default, and fan and swing
                            // are copied from the matched row.
                            tempKeyMap.put(IRKey.STTEMP, default_temp);
                            tempKeyMap.put(IRKey.STFAN, ac_cursor
                                    .getString(ac_cursor.getColumnIndex("_stFan")));
                            tempKeyMap.put(IRKey.STSWING, ac_cursor
                                    .getString(ac_cursor.getColumnIndex("_stSwing")));
                        }
                    }
                    exit++;
                    nextPositionKeyID++;
                    // The id wraps from 7 back to 3. With up to five passes, every mode is tried
                    // once before giving up, e.g. COOL with no DRY row tries FAN next.
                    if (nextPositionKeyID > 7) {
                        nextPositionKeyID = 3;
                    }
                } while (data == null && exit < 5);
            // Fan button
            } else if (_irEvent == IRKey.FAN) {
                // Cycles the fan speed AUTO, LOW, MID, HI and back to AUTO, using ids 8 to 11. All
                // other columns are fixed to the entry snapshots, so a row must match power, mode,
                // temperature and swing exactly.
                int nextPositionKeyID = ACStateToKeyId(tempKeyMap.get(IRKey.STFAN));
                int exit = 0;
                condition = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                        "_MainId",
                        "_stPower",
                        "_stMode",
                        "_stTemp",
                        "_stFan",
                        "_stSwing");
                do {
                    if (ac_cursor != null) {
                        ac_cursor.close();
                    }
                    switch (nextPositionKeyID) {
                    case 8: // FAN AUTO
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                STMODE,
                                STTEMP,
                                "FAN LOW",
                                STSWING
                        };
                        tempKeyMap.put(IRKey.STFAN, "FAN LOW");
                        break;
                    case 9: // FAN LOW
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                STMODE,
                                STTEMP,
                                "FAN MID",
                                STSWING
                        };
                        tempKeyMap.put(IRKey.STFAN, "FAN MID");
                        break;
                    case 10: // FAN MID
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                STMODE,
                                STTEMP,
                                "FAN HI",
                                STSWING
                        };
                        tempKeyMap.put(IRKey.STFAN, "FAN HI");
                        break;
                    case 11: // FAN HI
                        arguments = new String[] {
                                mMainId,
                                STPOWER,
                                STMODE,
                                STTEMP,
                                "FAN AUTO",
                                STSWING
                        };
                        tempKeyMap.put(IRKey.STFAN, "FAN AUTO");
                        break;
                    default:
                        Log.e(TAG, "sendCommand_AC Fan button ERROR!!");
                        break;
                    }
                    ac_cursor = db.query("IR_KEY_LIST",
                            columns, condition, arguments, null, null, null);
                    if (ac_cursor != null) {
                        while (ac_cursor.moveToNext()) {
                            data = ac_cursor.getString(ac_cursor
                                    .getColumnIndex("_IrCode"));
                        }
                    }
                    exit++;
                    nextPositionKeyID++;
                    // The id wraps from 11 back to 8, and up to four passes try each speed once.
                    // For example, from FAN HI a miss on FAN AUTO leads to the FAN LOW row.
                    if (nextPositionKeyID > 11) {
                        nextPositionKeyID = 8;
                    }
                } while (data == null && exit < 4);
            // Temperature up button
            } else if (_irEvent == IRKey.TEMP_UP) {
                // A null or non-numeric temperature throws here, and the catch below absorbs it.
                // The target is one degree higher but never above 31, e.g. 25 becomes 26 while 31
                // stays 31.
                int STTEMP_int = Integer.parseInt(STTEMP);
                if(STTEMP_int < 31) {
                    STTEMP_int++;
                }
                int exit = 0;
                condition = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                        "_MainId",
                        "_stPower",
                        "_stMode",
                        "_stTemp",
                        "_stFan",
                        "_stSwing");
                do {
                    if (ac_cursor != null) {
                        ac_cursor.close();
                    }
                    arguments = new String[] {
                            mMainId,
                            STPOWER,
                            STMODE,
                            "" + STTEMP_int,
                            STFAN,
                            STSWING
                    };
                    ac_cursor = db.query("IR_KEY_LIST",
                            columns, condition, arguments, null, null, null);
                    if (ac_cursor != null) {
                        while (ac_cursor.moveToNext()) {
                            data = ac_cursor.getString(ac_cursor
                                    .getColumnIndex("_IrCode"));
                            // The map's temperature changes only when a row matches, and then it
                            // takes that row's _stTemp.
                            tempKeyMap.put(IRKey.STTEMP, ac_cursor
                                    .getString(ac_cursor.getColumnIndex("_stTemp")));
                        }
                    }
                    exit++;
                    // On a miss the target steps down, giving up to five tries. From 25 it tries
                    // 26, 25, 24, 23 and 22, so the second try falls back to the current
                    // temperature.
                    STTEMP_int--;
                } while (data == null && exit < 5);
            // Temperature down button
            } else if (_irEvent == IRKey.TEMP_DOWN) {
                // The target is one degree lower but never below 16, e.g. 25 becomes 24 while 16
                // stays 16.
                int STTEMP_int = Integer.parseInt(STTEMP);
                if(STTEMP_int > 16) {
                    STTEMP_int--;
                }
                int exit = 0;
                condition = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                        "_MainId",
                        "_stPower",
                        "_stMode",
                        "_stTemp",
                        "_stFan",
                        "_stSwing");
                do {
                    if (ac_cursor != null) {
                        ac_cursor.close();
                    }
                    arguments = new String[] {
                            mMainId,
                            STPOWER,
                            STMODE,
                            "" + STTEMP_int,
                            STFAN,
                            STSWING
                    };
                    ac_cursor = db.query("IR_KEY_LIST",
                            columns, condition, arguments, null, null, null);
                    if (ac_cursor != null) {
                        while (ac_cursor.moveToNext()) {
                            data = ac_cursor.getString(ac_cursor
                                    .getColumnIndex("_IrCode"));
                            tempKeyMap.put(IRKey.STTEMP, ac_cursor
                                    .getString(ac_cursor.getColumnIndex("_stTemp")));
                        }
                    }
                    exit++;
                    // On a miss the target steps up, giving up to ten tries. From 25 it tries 24,
                    // then 25 through 33.
                    STTEMP_int++;
                } while (data == null && exit < 10);
            } else {
                Log.e(TAG, "sendCommand_AC ERROR!!");
            }
        } catch (Exception ex) {
            // Any failure, such as a parse error, a null state or a database error, is printed and
            // swallowed. A code found before the failure is still sent below.
            ex.printStackTrace();
        } finally {
            // Closes the cursor from the last pass and the handle opened for this call, whether
            // the branch finished or threw.
            if (ac_cursor != null) {
                ac_cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        Log.d(TAG, "mainID: " + mMainId + " keyCode:" + _irEvent + " irData:" + data);

        // A code is sent only when one was found and it is non-empty.
        if(data != null && data.length() > 0) {
        	mTLVCommand.sendkeyCode(_deviceId, data, _type);
        }
        Log.d(TAG, "sendCommand stPower= " + tempKeyMap.get(IRKey.STPOWER) + ", stMode= " +
                tempKeyMap.get(IRKey.STMODE) + ", stTemp= " + tempKeyMap.get(IRKey.STTEMP) + ", stFan= " +
                tempKeyMap.get(IRKey.STFAN) + ", stSwing= " + tempKeyMap.get(IRKey.STSWING));        
        // Returns the same map instance the caller passed in, now edited in place.
        return tempKeyMap;
    }

    // For global button to send IRCode directly
    @Override
    public boolean sendCommand(String _deviceId, String _keyCode, String _type) {

        // No lookup is made in mKeyMap or the database: the given code goes straight to
        // sendkeyCode, and the method returns true regardless.
        Log.d(TAG, "irCode:" + _keyCode);
        mTLVCommand.sendkeyCode(_deviceId, _keyCode, _type);
        return true;
    }

    @Override
    public void init(String MainId) {
        
        // Adds rows to mKeyMap without clearing it first.
        Cursor cursor = null;

        Log.d(TAG, "mainId:" + MainId);
		AddIRDBHelper mDb = new AddIRDBHelper(mContext);
        SQLiteDatabase db = mDb.getWritableDatabase();
        try {
            String[] columns = {
                    "_KeyId",
                    "_IrCode"
            };
            String condition = String.format("%s=?",
                    "_MainId");
            String[] arguments = {
                    MainId
            };
            cursor = db.query(
                    "IR_KEY_LIST",
                    columns,
                    condition,
                    arguments,
                    null, null, null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    // A later row with the same _KeyId overwrites the code from an earlier one.
                    mKeyMap.put(
                            cursor.getString(cursor.getColumnIndex("_KeyId")),
                            cursor.getString(cursor.getColumnIndex("_IrCode")));
                    Log.d(TAG, "SmalltableKeyId=" + cursor.getString(cursor
                            .getColumnIndex("_KeyId"))
                            + " & SmalltableIrCode=" + cursor.getString(cursor
                            .getColumnIndex("_IrCode")));
                }
            }
        } catch(Exception ex){
            // After a failure, rows that were already copied stay in mKeyMap.
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }

    }

    @Override
    public HashMap<String, String> getKeyMap() {
        // Returns the live map, so edits made by a caller change what the key-id sendCommand
        // sends.
        return mKeyMap;
    }

    public ArrayList<ControllWapper> getPositionAndKeyId(Context context, String MainId) {
		// Uses the context argument, not mContext.
		AddIRDBHelper mDb = new AddIRDBHelper(context);
        SQLiteDatabase db = mDb.getReadableDatabase();
        ArrayList<ControllWapper> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = {
                    "_KeyId",
                    "_IrCode",
                    "_PositionX",
                    "_PositionY",
                    "_IrlearningPage"
            };
            String condition = String.format("%s=?",
                    "_MainId");
            String[] arguments = {
                    MainId
            };
            cursor = db.query(
                    "IR_KEY_LIST",
                    columns,
                    condition,
                    arguments,
                    null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row becomes one ControllWapper holding the key id, the code, a grid
                    // cell with _PositionX as i and _PositionY as j, and the page.
                    ControllWapper cw = new ControllWapper();
                    cw.setKeyId(cursor.getInt(cursor.getColumnIndex("_KeyId")));
                    cw.setKeyCode(cursor.getString(cursor.getColumnIndex("_IrCode")));
                    Cell cell = new Cell();
                    cell.setI(cursor.getInt(cursor.getColumnIndex("_PositionX")));
                    cell.setJ(cursor.getInt(cursor.getColumnIndex("_PositionY")));
                    cw.setCell(cell);
                    cw.setPage(cursor.getInt(cursor.getColumnIndex("_IrlearningPage")));
                    result.add(cw);
                }
            } else {
                Log.i(TAG, "Search for nothing.");
            }
            // With no matching rows this returns an empty list. The finally block still runs after
            // this return and closes the cursor and handle before the list reaches the caller.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }
        // Reached only when the try block threw, so null means the read failed rather than that no
        // rows exist.
        return null;
    }

    // Maps an AC state string to its key id, 0 if unknown
    public static int ACStateToKeyId(String state) {
        // state must not be null, because equals is called on it. Matching is exact and
        // case-sensitive, e.g. "cool" gives 0. Ids 1 to 2 cover power, 3 to 7 modes and 8 to 11
        // fan speeds, matching the case labels in sendCommand.
        if (state.equals("ON")) {
            return 1;
        } else if (state.equals("OFF")) {
            return 2;
        } else if (state.equals("AUTO")) {
            return 3;
        } else if (state.equals("COOL")) {
            return 4;
        } else if (state.equals("DRY")) {
            return 5;
        } else if (state.equals("FAN")) {
            return 6;
        } else if (state.equals("HEAT")) {
            return 7;
        } else if (state.equals("FAN AUTO")) {
            return 8;
        } else if (state.equals("FAN LOW")) {
            return 9;
        } else if (state.equals("FAN MID")) {
            return 10;
        } else if (state.equals("FAN HI")) {
            return 11;
        }
        return 0;
    }

    // Handler which receives callback
    private static class CallBackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is compared with Define.CallbackState ordinals, so a sender must use those
            // ordinals. Other values are ignored, and both matches only log.
            if(msg.what == Define.CallbackState.IR_REMOTE_SUCCESS.ordinal()) {
                Log.d(TAG, "IR_REMOTE_SUCCESS");
            } else if(msg.what == Define.CallbackState.IR_REMOTE_FAILURE.ordinal()) {
                Log.d(TAG, "IR_REMOTE_FAILURE");
            }
        }
    }
}
