/*
 * Static helpers that run ContentResolver queries against content provider URIs and map cursor
 * rows into IRDevice, IRBrand, IRKey and IRCodeNum lists or single strings. Six of the methods
 * take a deviceVer argument: "device_ver_tw" routes the query to the TW provider's URIs, and any
 * other value goes to the default provider. Inside the TW branches, a deviceId of "0" often
 * switches to the URIs whose names end in _AC. getIRData_AC works with ACStateToKeyId: it turns
 * the current state string into a number, then steps through the following states until a row
 * matches, and writes the new state and irData back into the caller's map. List methods return an
 * empty list when no rows match, and null when an id argument is null or a query throws.
 */
package com.eltera.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.eltera.contentprovider.BUZZIContentProvider;
import com.eltera.contentprovider.BUZZIContentProviderTW;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class has no fields, and every method opens and closes its own cursor, so the methods can be
 * called independently and in any order.
 */
public class DatabaseUtils
{
	/**
	 * Reads the "ver" column from the version URI. Each loop pass overwrites version, so the last
	 * row wins. Returns null when the cursor is null, has no rows, or the query throws.
	 */
	public static String getVersion(final Context context)
	{
		String version = null;
		Cursor cursor = null;

		try
		{
			final String[] projection = { "ver" };

			cursor = context.getContentResolver().query(
					BUZZIContentProvider.URI_VERSION, projection, null, null,
					null);

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					version = cursor.getString(cursor
							.getColumnIndex(projection[0]));
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The cursor is closed in finally so it is released whether the loop completed or
			// threw. Every query method below repeats this pattern.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return version;
	}

	/**
	 * The TW device URI is used only when deviceVer equals "device_ver_tw"; any other value uses
	 * the default one. Both branches read deviceId, deviceName15 and Comment from each row. A null
	 * deviceVer throws inside the try block, so the method returns null instead of propagating the
	 * exception.
	 */
	public static ArrayList<IRDevice> getAllDevicesList(
			final Context context, String deviceVer)
	{
		ArrayList<IRDevice> deviceList = new ArrayList<IRDevice>();
		Cursor cursor = null;

		try
		{
			if(deviceVer.equals("device_ver_tw"))
			{	
				cursor = context.getContentResolver().query(
						BUZZIContentProviderTW.URI_DEVICE_ID, null, null, null, null);

				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRDevice device = new IRDevice();
						device.setId(cursor.getString(cursor
								.getColumnIndex("deviceId")));
						device.setName(cursor.getString(cursor
								.getColumnIndex("deviceName15")));
						device.setComment(cursor.getString(cursor
								.getColumnIndex("Comment")));
						cursor.getString(cursor
								.getColumnIndex("deviceId"));
						cursor.getString(cursor
								.getColumnIndex("deviceName15"));
						cursor.getString(cursor
								.getColumnIndex("Comment"));
						deviceList.add(device);
					}
				}									
			}
			else
			{			
				cursor = context.getContentResolver().query(
						BUZZIContentProvider.URI_DEVICE_ID, null, null, null, null);
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRDevice device = new IRDevice();
						device.setId(cursor.getString(cursor
								.getColumnIndex("deviceId")));
						device.setName(cursor.getString(cursor
								.getColumnIndex("deviceName15")));
						device.setComment(cursor.getString(cursor
								.getColumnIndex("Comment")));
	
						deviceList.add(device);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			// Returning null on failure and an empty list on zero rows lets callers tell an error
			// apart from no data. The other list methods follow the same convention.
			deviceList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return deviceList;
	}

	/**
	 * Uses only the default provider, with no selection and rows sorted by the rank column. Each
	 * row becomes an IRBrand holding brandId and brandName.
	 */
	public static ArrayList<IRBrand> getMajorBrandList(final Context context)
	{
		ArrayList<IRBrand> brandList = new ArrayList<IRBrand>();
		Cursor cursor = null;

		try
		{
			final String sortOrder = "rank";

			cursor = context.getContentResolver().query(
					BUZZIContentProvider.URI_MAJOR_BRAND_LIST, null, null,
					null, sortOrder);

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					final IRBrand brand = new IRBrand();
					brand.setId(cursor.getString(cursor
							.getColumnIndex("brandId")));
					brand.setName(cursor.getString(cursor
							.getColumnIndex("brandName")));
					brandList.add(brand);
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			brandList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return brandList;
	}

	/**
	 * For TW, the ranked brands for the device are filtered through a per-device exclusion list,
	 * and brands fetched one by one by name are then appended. For any other deviceVer, the ranked
	 * list is returned unfiltered from the default provider.
	 */
	public static ArrayList<IRBrand> getMajorBrandListWithDeviceId(
			final Context context, final String deviceId, String deviceVer)
	{
		ArrayList<IRBrand> brandList = new ArrayList<IRBrand>();
		Cursor cursor = null;

		try
		{	
			if(deviceVer.equals("device_ver_tw"))
			{
				// The deviceId is bound as a selection argument to the "deviceId=?" placeholder
				// rather than placed into the SQL text.
				String selection = String.format("%s=?",
						"deviceId");
				String[] selectionArgs =
				{ deviceId };
				String sortOrder = "rank";
			
				cursor = context.getContentResolver().query(
						BUZZIContentProviderTW.URI_MAJOR_BRAND_LIST, null,
						selection, selectionArgs, sortOrder);
				             
				Log.d("DatabaseUtils", BUZZIContentProviderTW.URI_MAJOR_BRAND_LIST + " " + selection + " " + deviceId + " " + sortOrder);
				
				// Entries 0 to 2 are excluded when deviceId is "0", and entries 3 to 6 when it is
				// "1"; no brand is excluded for other ids. Example: for deviceId "1", a row named
				// "HISENSE" (entry 5) hits continue and is never added.
				final String[] brand_remove = {"KELON", "CHIGO", "GALANZ", "HITACHI", "CHANG HONG", "HISENSE", "HAIER"};

				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						// When deviceId is "0" or "1", a null brandName makes equals throw. The
						// catch block then turns the whole result into null.
						String brandName = cursor.getString(cursor.
								getColumnIndex("brandName"));
						
						if (deviceId.equals("0"))
						{
							if (brandName.equals(brand_remove[0]) || brandName.equals(brand_remove[1]) || brandName.equals(brand_remove[2]))
								continue;
						}
						else if (deviceId.equals("1"))
						{
							if (brandName.equals(brand_remove[3]) || brandName.equals(brand_remove[4]) 
									|| brandName.equals(brand_remove[5]) || brandName.equals(brand_remove[6]))
								continue;	
						}	
						
						final IRBrand brand = new IRBrand();
						brand.setId(cursor.getString(cursor
								.getColumnIndex("brandId")));
						brand.setName(cursor.getString(cursor
								.getColumnIndex("brandName")));
						
						brandList.add(brand);
					}
				}
				
				// Append extra brands looked up by name; only the last matching row is used
				if (deviceId.equals("0"))
				{					
					// For "0", the seven names are looked up through the _AC brand URI; for "1",
					// the two names go through the plain brand URI. Appended brands follow the
					// ranked rows in array order. They are not checked against brands already in
					// the list, so a name present in both places appears twice.
					String selection_brand_id = String.format("%s=?", "brandName");
					final String[] brandName = {"TECO", "SANYO", "SAMPO", "TATUNG", "KOLIN", "HERAN", "MAXE"};
	
					for(int i=0; i<brandName.length; i++)
					{
						String[] selectionArgs_brand_id = { brandName[i] };
						// The previous cursor is closed before the variable is reassigned. Finally
						// only sees the last cursor, so earlier ones are released here.
						if (cursor != null)
						{
							cursor.close();
						}
						cursor = context.getContentResolver().query(
								BUZZIContentProviderTW.URI_BRAND_ID_AC, null, selection_brand_id, selectionArgs_brand_id,
								null);
						            
			            if (cursor != null)
			            {
			                while (cursor.moveToNext())
			                {   
			                	// Jumping to the last row makes the next moveToNext return false,
			                	// so the body runs at most once per name. A name with no matching
			                	// rows adds nothing.
			                	cursor.moveToLast();
			                	
			                   	final IRBrand brand = new IRBrand();
			        			
			         		   	brand.setId(cursor.getString(cursor
			        						.getColumnIndex("brandId")));
			        			brand.setName(cursor.getString(cursor
			        						.getColumnIndex("brandName")));
			        			brandList.add(brand);
			                }
			            }
					}
				}
				else if (deviceId.equals("1"))
				{				
					String selection_brand_id = String.format("%s=?", "brandName");
					final String[] brandName = {"SANYO", "KOLIN"};
	
					for(int i=0; i<brandName.length; i++)
					{
						String[] selectionArgs_brand_id = { brandName[i] };
						if (cursor != null)
						{
							cursor.close();
						}
						cursor = context.getContentResolver().query(
								BUZZIContentProviderTW.URI_BRAND_ID, null, selection_brand_id, selectionArgs_brand_id,
								null);
						            
			            if (cursor != null)
			            {
			                while (cursor.moveToNext())
			                {   
			                	cursor.moveToLast();
			                	
			                   	final IRBrand brand = new IRBrand();
			        			
			         		   	brand.setId(cursor.getString(cursor
			        						.getColumnIndex("brandId")));
			        			brand.setName(cursor.getString(cursor
			        						.getColumnIndex("brandName")));
			        			brandList.add(brand);
			                }
			            }
					}
				}
			}
			else
			{		
				String selection = String.format("%s=?",
						"deviceId");
				String[] selectionArgs =
				{ deviceId };
				String sortOrder = "rank";
				
				cursor = context.getContentResolver().query(
						BUZZIContentProvider.URI_MAJOR_BRAND_LIST, null,
						selection, selectionArgs, sortOrder);
				
				Log.d("DatabaseUtils", BUZZIContentProvider.URI_MAJOR_BRAND_LIST + " " + selection + " " + deviceId + " " + sortOrder);
				            
	            if (cursor != null)
	            {
	                while (cursor.moveToNext())
	                {   
	                	final IRBrand brand = new IRBrand();
	        			brand.setId(cursor.getString(cursor
	        					.getColumnIndex("brandId")));
	        			brand.setName(cursor.getString(cursor
	        					.getColumnIndex("brandName")));
	        			
	        			brandList.add(brand);
	                }
	            }
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			brandList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return brandList;
	}

	/**
	 * Both branches request "A.brandId" and "A.brandName" sorted by brandName and differ only in
	 * the provider URI. The rows are then read back through the unprefixed names "brandId" and
	 * "brandName".
	 */
	public static ArrayList<IRBrand> getAllBrandList(
			final Context context, String deviceVer)
	{
		ArrayList<IRBrand> brandList = new ArrayList<IRBrand>();
		Cursor cursor = null;
 
		try
		{	
			if(deviceVer.equals("device_ver_tw"))
			{
				String sortOrder = "brandName";
				
				String[] projection = {"A.brandId", "A.brandName"};
	
				cursor = context.getContentResolver().query(
						BUZZIContentProviderTW.URI_BRAND_ID, projection, null,
						null, sortOrder);
				
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRBrand brand = new IRBrand();
						brand.setId(cursor.getString(cursor
								.getColumnIndex("brandId")));
						brand.setName(cursor.getString(cursor
								.getColumnIndex("brandName")));
		
						brandList.add(brand);
					}
				}
			}	
			else
			{
				String sortOrder = "brandName";
			
				String[] projection = {"A.brandId", "A.brandName"};
	
				cursor = context.getContentResolver().query(
						BUZZIContentProvider.URI_BRAND_ID, projection, null,
						null, sortOrder);
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRBrand brand = new IRBrand();
						brand.setId(cursor.getString(cursor
								.getColumnIndex("brandId")));
						brand.setName(cursor.getString(cursor
								.getColumnIndex("brandName")));
		
						brandList.add(brand);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			brandList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return brandList;
	}

	/**
	 * Returns null before any query when keyId or brandId is null. Queries only the default
	 * provider, sorted by rank, and fills codeNum, irData and keyId for each key.
	 */
	public static ArrayList<IRKey> getIRKey(final Context context,
			final String keyId, final String brandId,
			final boolean isQuickSearch)
	{
		ArrayList<IRKey> keyList = null;
		if (keyId == null || brandId == null)
		{
			return keyList;
		}

		keyList = new ArrayList<IRKey>();
		Cursor cursor = null;

		try
		{
			String showField = null;
			// The flag column decides which rows count: quick search requires isSrch=1, otherwise
			// isOrigin=1. Example: keyId "5", brandId "12" with quick search gives the selection
			// "keyId=? AND brandId=? AND isSrch=1" with args {"5","12"}. The column name is
			// formatted into the SQL directly because it is one of two literals, never caller
			// input.
			if (isQuickSearch)
			{
				showField = "isSrch";
			}
			else
			{
				showField = "isOrigin";
			}

			String selection = String.format(
					"%s=? AND %s=? AND %s=1",
					"keyId",
					"brandId", showField);
			String[] selectionArgs =
			{ keyId, brandId };
			String sortOrder = "rank";

			cursor = context.getContentResolver().query(
					BUZZIContentProvider.URI_CODE_KEY_LIST, null, selection,
					selectionArgs, sortOrder);

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					final IRKey key = new IRKey();
					key.setCodeNum(cursor.getString(cursor
							.getColumnIndex("codeNum")));
					key.setIrData(cursor.getString(cursor
							.getColumnIndex("irData")));
					key.setId(cursor.getString(cursor
							.getColumnIndex("keyId")));
					keyList.add(key);
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			keyList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return keyList;
	}

	/**
	 * Returns null when deviceId or brandId is null. Under TW, deviceId "0" reads the _AC code
	 * list and other ids read the plain one; the default provider has a single URI. No sort order
	 * is given, so codes come back in provider order, and each IRCodeNum holds only codeNum.
	 */
	public static ArrayList<IRCodeNum> getCodeNum(final Context context,
			final String deviceId, final String brandId, String deviceVer)
	{
		ArrayList<IRCodeNum> codeList = null;
		if (deviceId == null || brandId == null)
		{
			return codeList;
		}

		codeList = new ArrayList<IRCodeNum>();
		Cursor cursor = null;
		
		try
		{
			if(deviceVer.equals("device_ver_tw"))
			{
				String selection = String.format("%s=? AND %s=?",
						"deviceId",
						"brandId");
				String[] selectionArgs =
				{ deviceId, brandId };
				
				if (deviceId.equals("0"))
				{
					cursor = context.getContentResolver().query(
							BUZZIContentProviderTW.URI_CODE_LIST_AC, null, selection,
							selectionArgs, null);
				}
				else
				{
					cursor = context.getContentResolver().query(
							BUZZIContentProviderTW.URI_CODE_LIST, null, selection,
							selectionArgs, null);
				}
						
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRCodeNum code = new IRCodeNum();
						code.setCodeNum(cursor.getString(cursor
								.getColumnIndex("codeNum")));
						codeList.add(code);
					}
				}
			}
			else
			{
				String selection = String.format("%s=? AND %s=?",
						"deviceId",
						"brandId");
				String[] selectionArgs =
				{ deviceId, brandId };
	
				cursor = context.getContentResolver().query(
						BUZZIContentProvider.URI_CODE_LIST, null, selection,
						selectionArgs, null);
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRCodeNum code = new IRCodeNum();
						code.setCodeNum(cursor.getString(cursor
								.getColumnIndex("codeNum")));
						codeList.add(code);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			codeList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return codeList;
	}

	/**
	 * Looks up the irData for a keyId and codeNum pair, and the last matching row wins. Unlike the
	 * list methods, it gives null both for no rows and for an exception. deviceId is consulted
	 * only under TW, where "0" selects the _AC URI. A null deviceId there throws, is caught, and
	 * the method returns null.
	 */
	public static String getIRData(final Context context, final String keyId,
			final String codeNum, final String deviceId, String deviceVer)
	{
		String irData = null;
		Cursor cursor = null;
		
		try
		{
			if(deviceVer.equals("device_ver_tw"))
			{
				final String[] projection =
					{ "irData" };

				String selection = String.format("%s=? AND %s=?",
						"keyId",
						"codeNum");
				String[] selectionArgs =
				{ keyId, codeNum };
				
				if (deviceId.equals("0"))
				{
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_DATA_AC, projection, selection,
									selectionArgs, null);
				}
				else
				{
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_DATA, projection, selection,
									selectionArgs, null);
				}
						
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						irData = cursor.getString(cursor
								.getColumnIndex(projection[0]));
					}
				}
			}
			else
			{
				final String[] projection =
					{ "irData" };
	
				String selection = String.format("%s=? AND %s=?",
						"keyId",
						"codeNum");
				String[] selectionArgs =
				{ keyId, codeNum };
				
				cursor = context.getContentResolver()
						.query(BUZZIContentProvider.URI_IR_DATA, projection, selection,
								selectionArgs, null);
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						irData = cursor.getString(cursor
								.getColumnIndex(projection[0]));
					}
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return irData;
	}

	/**
	 * Handles the three state-cycling keys "1", "4" and "8" against the TW _AC IR data URI. It
	 * converts the current state in ACState to a number, queries the next state, and on no match
	 * advances again until a row is found or the whole cycle has been tried. The caller's map is
	 * mutated in place and returned; any other keyId only logs.
	 */
	public static HashMap<String, String> getIRData_AC(final Context context,
			final String keyId, final String codeNum, HashMap<String, String> ACState)
	{
		String irData = null;
		Cursor cursor = null;
		
		// These defaults fill every state column that is not being cycled. For example, a Mode
		// press always queries power ON, temperature 25 and swing ON, whatever ACState currently
		// holds for those.
		String defPowerState = "ON";
		String defModeState = "COOL";
		String defTempState = "25";
		String defFanState = "FAN AUTO";
		String defSwingState = "ON";
		
		try
		{
			final String[] projection =
				{ "irData" };

			String selection = "";
			String[] selectionArgs = null;
			
			if (keyId.equals("1"))	// Power Key
			{				
				String power_IDvalue = ACState.get(com.eltera.buzzi.irhandler.IRKey.STPOWER);
				// The power cycle has two states. "ON" maps to 1, so OFF is queried first; if no
				// row matches, new_keyid becomes 2 and ON with the defaults is queried. Two passes
				// cover both states.
				int new_keyid = ACStateToKeyId(power_IDvalue);
				
				selection = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codeNum",
						"stPower",
						"stMode",
						"stTemp",
						"stSwing");
				
				int loop = 0;
								
				while (irData == null && loop < 2)
				{
					switch (new_keyid)
					{
						case 1:	
							// On to Off
							selectionArgs = new String[] {codeNum, "OFF", defModeState, defTempState, defSwingState};
							// The new state is written before its query runs. If no pass finds a
							// row, ACState holds the last state tried while IRDATA keeps its
							// earlier value.
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STPOWER, "OFF");
							break;
					
						case 2:
							// Off to On with default state
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STPOWER, defPowerState);
							break;
						
						default:
							Log.e("DatabaseUtils", "getIRData_AC Power button ERROR!!");
							break;					
					}
					
					if (cursor != null)
					{
						cursor.close();
					}
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_DATA_AC, projection, selection,
									selectionArgs, null);
					
					if (cursor != null)
					{
						// Each matching row overwrites both irData and IRDATA, so the last row
						// wins. A non-null irData ends the outer while loop.
						while (cursor.moveToNext())
						{
							irData = cursor.getString(cursor.getColumnIndex(projection[0]));
							
							ACState.put(com.eltera.buzzi.irhandler.IRKey.IRDATA, irData);
						}
					}
					
					loop++;
					new_keyid++;
					
					// Wrapping back to 1 keeps the counter within the two cases. An unrecognised
					// starting state (0) only logs in default on the first pass, and the second
					// pass tries case 1.
					if (new_keyid > 2)
						new_keyid = 1;				
				}
			}
			else if (keyId.equals("4"))	// Mode Key
			{
				String Mode_IDvalue = ACState.get(com.eltera.buzzi.irhandler.IRKey.STMODE);
				// The mode cycle runs COOL, DRY, FAN, HEAT, AUTO and back to COOL, numbered 4, 5,
				// 6, 7, 3. Example: a current "FAN" gives 6, so HEAT is queried first. If that is
				// absent, 7 tries AUTO, then 8 wraps to 3 for COOL, for at most five passes.
				int new_keyid = ACStateToKeyId(Mode_IDvalue);
				
				selection = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codeNum",
						"stPower",
						"stMode",
						"stTemp",
						"stSwing");
				
				int loop = 0;

				while (irData == null && loop < 5)
				{
					switch (new_keyid)
					{
						case 4:					
							// next is Dry
							selectionArgs = new String[] {codeNum, defPowerState, "DRY", defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STMODE, "DRY");
							break;
						
						case 5:
							// next is Fan
							selectionArgs = new String[] {codeNum, defPowerState, "FAN", defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STMODE, "FAN");
							break;
							
						case 6:
							// next is Heat
							selectionArgs = new String[] {codeNum, defPowerState, "HEAT", defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STMODE, "HEAT");	
							break;
							
						case 7:
							// next is Auto
							selectionArgs = new String[] {codeNum, defPowerState, "AUTO", defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STMODE, "AUTO");						
							break;
							
						case 3:
							// next is Cool
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STMODE, defModeState);
							break;
							
						default:
							Log.e("DatabaseUtils", "getIRData_AC Mode button ERROR!!");
							break;					
					}
					
					if (cursor != null)
					{
						cursor.close();
					}
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_DATA_AC, projection, selection,
									selectionArgs, null);
					
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							irData = cursor.getString(cursor
									.getColumnIndex(projection[0]));
							
							ACState.put(com.eltera.buzzi.irhandler.IRKey.IRDATA, irData);
						}
					}
					
					loop++;
					new_keyid++;
					
					// Wrapping 8 back to 3 closes the cycle, so five passes starting from any
					// valid mode visit each mode once.
					if (new_keyid > 7)
						new_keyid = 3;				
				}				
			}
			else if (keyId.equals("8"))	// Fan key
			{
				String Fan_IDvalue = ACState.get(com.eltera.buzzi.irhandler.IRKey.STFAN);
				// The fan cycle runs FAN AUTO (8), FAN LOW, FAN MID, FAN HI and back to FAN AUTO,
				// with up to four passes and a wrap from 12 to 8. This query adds stFan to the
				// selection and fixes the mode at COOL. Example: "FAN HI" maps to 11, so FAN AUTO
				// is tried first.
				int new_keyid = ACStateToKeyId(Fan_IDvalue);
								
				selection = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codeNum",
						"stPower",
						"stMode",
						"stTemp",
						"stFan",
						"stSwing");
								
				int loop = 0;
				
				while (irData == null && loop < 4)
				{
					switch (new_keyid)
					{
						case 8:
							// next is Low
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, "FAN LOW", defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STFAN, "FAN LOW");
							break;
					
						case 9:
							// next is Mid
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, "FAN MID", defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STFAN, "FAN MID");
							break;
							
						case 10:
							// next is Hi
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, "FAN HI", defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STFAN, "FAN HI");
							break;
							
						case 11:
							// next is Auto
							selectionArgs = new String[] {codeNum, defPowerState, defModeState, defTempState, defFanState, defSwingState};
							ACState.put(com.eltera.buzzi.irhandler.IRKey.STFAN, defFanState);
							break;
							
						default:
							Log.e("DatabaseUtils", "getIRData_AC Fan button ERROR!!");
							break;
					}
					
					if (cursor != null)
					{
						cursor.close();
					}
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_DATA_AC, projection, selection,
									selectionArgs, null);
		
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							irData = cursor.getString(cursor
									.getColumnIndex(projection[0]));
							
							ACState.put(com.eltera.buzzi.irhandler.IRKey.IRDATA, irData);
						}
					}
					
					loop++;
					new_keyid++;
					
					if (new_keyid > 11)
						new_keyid = 8;					
				}
			}
			else
			{
				Log.e("DatabaseUtils", "getIRData_AC ERROR!!");
			}
		}		
		catch (final Exception ex)
		{
			// The map is still returned after an exception, holding any state written before the
			// failure.
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return ACState;
	}

	/**
	 * Maps each state string to the numbers the switch cases above use: 1 and 2 for power, 3 to 7
	 * for mode, 8 to 11 for fan. Any unlisted string gives 0, which lands in the default cases.
	 * "FAN" (6) and "FAN AUTO" (8) are separate entries. A null argument throws
	 * NullPointerException from equals.
	 */
	public static int ACStateToKeyId(String IDvalue)
	{	
		int keyid = 0;
		
		if (IDvalue.equals("ON"))
			keyid = 1;
		else if (IDvalue.equals("OFF"))
			keyid = 2;
		else if (IDvalue.equals("AUTO"))
			keyid = 3;
		else if (IDvalue.equals("COOL"))
			keyid = 4;
		else if (IDvalue.equals("DRY"))
			keyid = 5;
		else if (IDvalue.equals("FAN"))
			keyid = 6;
		else if (IDvalue.equals("HEAT"))
			keyid = 7;
		else if (IDvalue.equals("FAN AUTO"))
			keyid = 8;
		else if (IDvalue.equals("FAN LOW"))
			keyid = 9;
		else if (IDvalue.equals("FAN MID"))
			keyid = 10;
		else if (IDvalue.equals("FAN HI"))
			keyid = 11;
		else 
			keyid = 0;

		return keyid;
	}

	/**
	 * Returns null for a null codeNum; otherwise keys are sorted by keyId. Under TW, deviceId "0"
	 * reads the _AC key list, and a null deviceId there throws and is caught, giving null.
	 */
	public static ArrayList<IRKey> getAvailableKeys(final Context context,
			final String codeNum, String deviceId, String deviceVer)
	{
		ArrayList<IRKey> keyList = null;
		if (codeNum == null)
		{
			return keyList;
		}

		keyList = new ArrayList<IRKey>();
		Cursor cursor = null;

		try
		{
			
			if(deviceVer.equals("device_ver_tw"))
			{
				String selection = String.format("%s=?",
						"codeNum");
				String[] selectionArgs =
				{ codeNum };
				String sortOrder = "keyId";
			
				if (deviceId.equals("0"))
				{
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_KEY_LIST_AC, null,
									selection, selectionArgs, sortOrder);
				}
				else
				{
					cursor = context.getContentResolver()
							.query(BUZZIContentProviderTW.URI_IR_KEY_LIST, null,
									selection, selectionArgs, sortOrder);
				}

				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRKey key = new IRKey();
						key.setCodeNum(cursor.getString(cursor
								.getColumnIndex("codeNum")));
						key.setId(cursor.getString(cursor
								.getColumnIndex("keyId")));
						
						if (deviceId.equals("0"))
						{
							// Only the _AC branch reads stPower, stMode, stTemp, stFan and
							// stSwing, so keys from other URIs carry labels and irData but no
							// state. This branch also spells the label columns "KeyLabel7" and
							// "KeyLabel12" with a capital K.
							key.setLabel7(cursor.getString(cursor
									.getColumnIndex("KeyLabel7")));
							key.setLabel12(cursor.getString(cursor
									.getColumnIndex("KeyLabel12")));
							key.setStPower(cursor.getString(cursor
									.getColumnIndex("stPower")));
							key.setStMode(cursor.getString(cursor
									.getColumnIndex("stMode")));
							key.setStTemp(cursor.getString(cursor
									.getColumnIndex("stTemp")));
							key.setStFan(cursor.getString(cursor
									.getColumnIndex("stFan")));
							key.setStSwing(cursor.getString(cursor
									.getColumnIndex("stSwing")));
						}
						else 
						{
							key.setLabel7(cursor.getString(cursor
									.getColumnIndex("keyLabel7")));
							key.setLabel12(cursor.getString(cursor
									.getColumnIndex("keyLabel12")));
						}
						
						key.setIrData(cursor.getString(cursor
								.getColumnIndex("irData")));
	
						keyList.add(key);
					}
				}
			}
			else
			{
				// The default provider has one key list URI, so deviceId is ignored here and each
				// key gets codeNum, keyId, both labels and irData.
				final String selection = String.format("%s=?",
						"codeNum");
				final String[] selectionArgs =
				{ codeNum };
				final String sortOrder = "keyId";
	
				cursor = context.getContentResolver().query(
						BUZZIContentProvider.URI_IR_KEY_LIST, null, selection,
						selectionArgs, sortOrder);
	
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						final IRKey key = new IRKey();
						key.setCodeNum(cursor.getString(cursor
								.getColumnIndex("codeNum")));
						key.setId(cursor.getString(cursor
								.getColumnIndex("keyId")));
						key.setLabel7(cursor.getString(cursor
								.getColumnIndex("keyLabel7")));
						key.setLabel12(cursor.getString(cursor
								.getColumnIndex("keyLabel12")));
						key.setIrData(cursor.getString(cursor
								.getColumnIndex("irData")));
	
						keyList.add(key);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			keyList = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return keyList;
	}
}
