/*
 * Holds static settings read elsewhere in the app: feed endpoints, the news base URL, counts and
 * language codes.
 */
package com.quaratra.etv;

public class Global {
	/* XML Configuration */
	public static String XML_HANDLER = "https://resources.hkedcity.net/APIs/etv_app/handler.php";
    public static String XML_NEWSLIST = "http://etv.edb.gov.hk/news_xml_list.aspx";
    public static String XML_TIMETABLELIST = "http://etv.edb.gov.hk/timetable_xml_list.aspx";
    /* Data Configuration */
    public static int NEWSMONTHCOUNT = 10;
    public static String NEWSURLBASE = "http://etv.edb.gov.hk";
    public static String MD5_KEY = "YOUR_MD5_KEY";
    /* Language */
    public static int LANG_EN = 0;
    /**
     * MainActivity.updateLocale maps 1 to zh-TW and 2 to zh-CN; any other value, including 0,
     * yields English.
     */
    public static int LANG_ZHT = 1;
    public static int LANG_ZHS = 2;
    /* Date */
    public static int YEAR_BEGIN = 2006;
    public static int VIDEOS_NUMBER = 20;
}
