/*
 * Holds the app language, chosen once from the default locale at init, and two aligned character
 * tables for mapping traditional to simplified characters; init must run before getString or
 * big5ToGb.
 */
package com.quaratra.etv.include;

import android.content.Context;

import com.quaratra.etv.Global;

import java.util.Locale;

public class Language {
	
	private static String gb_string;
	private static String big5_string;
	private static int lang;
	private static Context context;
	
	public static void init(Context aContext,String aGb_string,String aBig5_string){
		
		context=aContext;
		String aLang = Locale.getDefault().getLanguage();
		String aCountry = Locale.getDefault().getCountry();
		
		// Chinese with country CN is simplified, Chinese with any other country or none is
		// traditional, and every other language is English.
		if (aLang.equals("zh"))
		{
			if (aCountry.equals("CN"))
			{
				lang=Global.LANG_ZHS;
			}
			else 
			{
				lang=Global.LANG_ZHT;
			}
		}
		else
		{
			lang=Global.LANG_EN;
		}
		
		gb_string=aGb_string;
		big5_string=aBig5_string;
				
	}
	
	
	public static int getLang(){
		
		return lang;
	}
	
	// Replaces each character found in big5_string with the character at the same position in gb_string.
	public static String big5ToGb(String aString){
	
		String returnStr="";
		
		for(int i=0;i< aString.length() ;i++){
			
			String t =aString.substring(i,i+1);
			// indexOf takes the first match, so gb_string must be at least as long as big5_string
			// and aligned with it; chars are compared singly, so a surrogate pair is looked up as
			// two halves.
			int location = big5_string.indexOf(t);
			
			if (location > -1) {

				String convertStr = gb_string.substring(location, location+1);
				returnStr=returnStr + convertStr;
				
			} else {
				returnStr=returnStr + t;
			}
		}
		
		return returnStr;
	}
	
	public static String getString(int aKey){
		
		return context.getString(aKey);
		
	}
	

	
		

}
