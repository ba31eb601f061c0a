/*
 * Static date and timezone helpers: parsing separate date fields into Unix seconds, formatting the
 * device's UTC offset, looking that offset up in parallel resource arrays, converting 24-hour
 * times to 12-hour text and turning a seven-digit day mask into a label. The INDEX constants name
 * the four slots of the array getPhoneTimezone returns.
 */
package com.eltera.utils;

import android.content.Context;
import android.content.res.Resources;

import com.eltera.buzzi.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	
	public static final int INDEX_IDENTIFY = 0;
	public static final int INDEX_OFFSET = 1;
	public static final int INDEX_CITY_CODE = 2;
	public static final int INDEX_DAYLIGHT_SAVING = 3;
	
	/**
	 * Joins the fields as yyyy/MM/dd HH:mm:ss and parses them in timeZone, or in the default zone
	 * if timeZone is null; a parse failure returns 0.
	 */
	public static long stringDateToUnixTimestamp(String year, String month, String day, String hour, String min, String sec, TimeZone timeZone){
		long unixtime = 0l;
		String dateFormat = String.format("%s/%s/%s %s:%s:%s", year, month, day, hour, min, sec);
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		
		if(timeZone!=null)
			formatter.setTimeZone(timeZone);
		
		try {
			// Dividing by 1000 turns milliseconds into whole seconds.
			unixtime = formatter.parse(dateFormat).getTime()/1000;
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		//calculate timezone offset
		Calendar mCalendar = Calendar.getInstance();
		TimeZone mTimeZone = mCalendar.getTimeZone();
		long offset = mTimeZone.getRawOffset()/1000;
		
		return unixtime;
	}	
	
	
	
	public static String getCurrentTimezoneOffset() {

	    TimeZone tz = TimeZone.getDefault();
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    // getOffset includes daylight saving at the current instant.
	    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

	    // Only whole hours survive: +5:30 is 19800000 ms, 19800000/3600000 = 5, giving "+05";
	    // -3:30 gives -3, then "-03".
	    String offset = String.format("%02d", Math.abs(offsetInMillis / 3600000));
	    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

	    return offset;
	}
	
	
	public static String[] getPhoneTimezone(Context mContext){
		
		String[] result = new String[4];
		
		//calculate timezone

		Calendar mCalendar = Calendar.getInstance();
		TimeZone mTimeZone = mCalendar.getTimeZone();
		// Raw offset in seconds, without daylight saving.
		int mGMTOffset = mTimeZone.getRawOffset()/1000;
		
		// For -12600 s, hh = |-12600/3600| = 3 and mm = |-12600%3600/60| = 30, giving "-03:30"
		// below.
		int hh = Math.abs(mGMTOffset/3600); 
		int mm = Math.abs(mGMTOffset%3600/60);
		String strHH, strMM;
		
		// get +-hh:mm format
		if(mGMTOffset>=0){
			if(hh<10) strHH = "+0" + hh; else strHH = "+" + hh;
			if(mm<10) strMM = "0" + mm; else strMM = "" + mm; 
		}else{
			if(hh<10) strHH = "-0" + hh; else strHH = "-" + hh;
			if(mm<10) strMM = "0" + mm; else strMM = "" + mm;
		}
		String strTimezone = strHH+":"+strMM;
		
		// get timezone array
		Resources mRes = mContext.getResources();
		// The four arrays are read as parallel, entry i of each describing the same zone, so the
		// others must be at least as long as offsets.
		String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
		String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
		String[] cityCodes = mRes.getStringArray(R.array.all_list_city_code);
		String[] daylightSavings = mRes.getStringArray(R.array.all_list_daylight_saving);
		
		
		// The first matching offset wins; with no match every slot of the result stays null.
		for(int i=0;i<offsets.length;i++){
			if(strTimezone.equalsIgnoreCase(offsets[i])){
				result[INDEX_IDENTIFY] = identifys[i];
				result[INDEX_OFFSET] = offsets[i];
				result[INDEX_CITY_CODE] = cityCodes[i];
				result[INDEX_DAYLIGHT_SAVING] = daylightSavings[i];
				break;
			}
		}
		
		return result;
	}
	

	
	public static String hoursTo12hours(String time){
		SimpleDateFormat sdf24hr = new SimpleDateFormat("HH:mm", Locale.getDefault());
		SimpleDateFormat sdf12hr = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		
		Date date = null;
		try {
			date = sdf24hr.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse failure date is null and format throws; "13:05" becomes "01:05 PM" under an
		// English default locale.
		return sdf12hr.format(date);
	}
	
	
	
	
	public static String getWeekdayFormat(Context context, String days){
		String result = "";
		char[] daysChars = days.toCharArray();
		String[] weekIdentifier = context.getResources().getStringArray(R.array.weekday_identifier);
		
		// Position i of the mask selects weekIdentifier[i]; three masks map to fixed labels,
		// others list the chosen identifiers, e.g. "1010000" gives entries 0 and 2 each followed
		// by a space, and "0000000" gives an empty string.
		if(days.equals("1111100"))
			result = context.getString(R.string.schedule_weekdays);
		else if(days.equals("0000011"))
			result = context.getString(R.string.schedule_weekends);
		else if(days.equals("1111111"))
			result = context.getString(R.string.schedule_every_day);
		else
			for(int i=0; i<daysChars.length;i++)
				if(daysChars[i]=='1')
					result = result+weekIdentifier[i]+" ";
		
		return result;
	}
	
}
