/*
 * Static helpers that turn dates into text and back with SimpleDateFormat in the default locale
 * and time zone, choosing a pattern with resource-supplied year, month and day words when Language
 * reports traditional or simplified Chinese. A screen check tells tablets from other devices.
 */
package com.quaratra.etv.include;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.quaratra.etv.Global;
import com.quaratra.etv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {
	
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss"; on text that does not parse it prints the stack trace and
	 * returns null, so callers must handle null.
	 */
	public static Date fromatDateTimeWithString(String Value){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date date=null;
		try {
			date = sdf.parse(Value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return date;
		
		
	}
	
	public static String fromatDateToString(Date Value){
		SimpleDateFormat sdf;
		String s;
		
		
		// Depends on Language.init having run, both for the language and for the context behind
		// Language.getString.
		if(Language.getLang()==Global.LANG_ZHT ||Language.getLang()==Global.LANG_ZHS )
		{
			String year =Language.getString(R.string.tt_year);
			String month =Language.getString(R.string.tt_month);
			String day =Language.getString(R.string.tt_day);
			
			// The resource words are spliced into the pattern unquoted, so they stay literal only
			// while they contain no ASCII letters, which SimpleDateFormat would read as pattern
			// letters.
			sdf = new SimpleDateFormat("yyyy"+year+"MM"+month+"dd"+day);
			s= sdf.format(Value);
			
			
		}else{
			sdf = new SimpleDateFormat("MMM dd, yyyy");
			s= sdf.format(Value);
			
		}
		
		return s;	
	}
	
	
	public static String fromatDateTimeToString(Date Value){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
		return sdf.format(Value);
		
		
	}
	
	public static String fromatMonthToString(Date Value){
		SimpleDateFormat sdf;
		String s;
		
		
		if(Language.getLang()==Global.LANG_ZHT ||Language.getLang()==Global.LANG_ZHS )
		{
			String year =Language.getString(R.string.tt_year);
			String month =Language.getString(R.string.tt_month);
			
			
			sdf = new SimpleDateFormat("yyyy"+year+"MM"+month);
			s= sdf.format(Value);
			
			
		}else{
			sdf = new SimpleDateFormat("MMM, yyyy");
			s= sdf.format(Value);
			
		}
		

		return s;	
	}
	
	
	
	public static String fromatUpdatetimeToString(Date Value){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
		return sdf.format(Value);
		
		
	}
	
	public static String fromatUpdatetimeToString(long Value){
		
		// DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
		return sdf.format(Value);
		
		
	}

	// A tablet is a large-or-bigger screen with one of the listed densities.
	public static boolean isTablet(Context activityContext) {
		
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		
		if (xlarge){
			DisplayMetrics metrics = new DisplayMetrics();
			// The context must be an Activity, or this cast fails; the size test above uses ">=",
			// so extra-large screens pass as well as large ones.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int density = metrics.densityDpi;

				// DENSITY_DEFAULT equals DENSITY_MEDIUM; any density outside this list, such as
				// DENSITY_LOW or DENSITY_XXHIGH, returns false even on a large screen.
				if (density==DisplayMetrics.DENSITY_DEFAULT ||density==DisplayMetrics.DENSITY_HIGH  || density==DisplayMetrics.DENSITY_MEDIUM || density==DisplayMetrics.DENSITY_TV|| density==DisplayMetrics.DENSITY_XHIGH){
				return true;
			}
			else 
				return false;

		} 
		return false;
	}
	
	
}
