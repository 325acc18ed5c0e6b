/*
 * Keeps a local SQLite cache of curriculum, video, news and timetable data downloaded as XML, and
 * answers the app's queries from that cache. createDB must run first, because every fetch and
 * query goes through the shared static mDbRW handle. Each fetch method sends form parameters
 * through XMLParser, walks the returned "item" elements and writes rows with INSERT OR REPLACE, so
 * a row whose key clashes with a stored one replaces it. Each query method maps cursor columns by
 * position, so it depends on the tables' column order. The remaining methods post click and like
 * counts tagged with the uuid from setUUID, read view statistics and build MD5-based keys.
 */
package com.quaratra.etv.session;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaratra.etv.Global;
import com.quaratra.etv.include.Formatter;
import com.quaratra.etv.include.Language;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataManager {
	
	/**
	 * Database file opened by createDB through DatabaseHelper, at schema version 1.
	 */
	private static final String DB_FILE = "Etv.db";
	private static final String TB_VIDEO = "Video";
	private static final String TB_CURRICULUM = "Curriculum";
	private static final String TB_TIMETABLE = "Timetable";
	private static final String TB_NEWS = "News";
	/**
	 * Device identifier sent as "udid" in click and like requests; it stays null until setUUID is
	 * called.
	 */
	private static String uuid;
	
	/**
	 * Shared writable handle for every read and write in this class; it is null until createDB
	 * runs, so any database method called earlier fails with a NullPointerException.
	 */
	private static SQLiteDatabase mDbRW;
	
	/**
	 * Opens the writable database through the helper and stores it for every other method; calling
	 * it again replaces the shared handle.
	 */
	public static void createDB(Context context) {
		DatabaseHelper DbHp = new DatabaseHelper(context, DB_FILE, null, 1);
		mDbRW = DbHp.getWritableDatabase();
	}
	
	//=======================================================================
	// Curriculum
	//=======================================================================	
	public static void fetchCurriculum() {
		// Downloads the whole curriculum list in one request and writes one row per item, keyed by
		// cid.
		String KEY_ITEM = "item";
		String KEY_CID = "cid";
		String KEY_KLA_ID = "kla_id";
		String KEY_KLA_TITLE = "kla_title";
		String KEY_KLA_ETITLE = "kla_etitle";
		String KEY_SUBJECT_ID = "subject_id";
		String KEY_SUBJECT_TITLE = "subject_title";
		String KEY_SUBJECT_ETITLE = "subject_etitle";
		String KEY_LEVEL_ID = "level_id";
		String KEY_LEVEL_TITLE = "level_title";
		String KEY_LEVEL_ETITLE = "level_etitle";
		
		// These ints are reused on each pass of the loop below; each pass overwrites all three
		// before they are read.
		int kla_idInt, subject_idInt, level_idInt; 
		
		// get XML from URL
		String URL = Global.XML_HANDLER;
		// The handler picks its response by "action"; "curriculum_list" asks for every curriculum
		// entry.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "curriculum_list"));
		
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, params);
		Document doc = parser.getDomElement(xml, true);
		
		// call items
		NodeList nl = doc.getElementsByTagName(KEY_ITEM); 
		for (int i=0; i<nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String cid = parser.getValue(e, KEY_CID); 
			String kla_id = parser.getValue(e, KEY_KLA_ID);
			String kla_title = parser.getValue(e, KEY_KLA_TITLE);
			String kla_etitle = parser.getValue(e, KEY_KLA_ETITLE);
			String subject_id = parser.getValue(e, KEY_SUBJECT_ID);
			String subject_title = parser.getValue(e, KEY_SUBJECT_TITLE);
			String subject_etitle = parser.getValue(e, KEY_SUBJECT_ETITLE);
			String level_id = parser.getValue(e, KEY_LEVEL_ID);
			String level_title = parser.getValue(e, KEY_LEVEL_TITLE);
			String level_etitle = parser.getValue(e, KEY_LEVEL_ETITLE);	
			
			// An empty id is stored as 0, which getCLByKla and getCLArrayByCid read as "no
			// subject" or "no level"; for example subject_id "" becomes 0 and the subject title is
			// later left out. A non-empty, non-numeric id throws NumberFormatException and stops
			// the loop.
			kla_idInt = kla_id.equals("") ? 0 : Integer.parseInt(kla_id);
			subject_idInt = subject_id.equals("") ? 0 : Integer.parseInt(subject_id);
			level_idInt = level_id.equals("") ? 0 : Integer.parseInt(level_id);
			
			// Ten positional values in table order: cid, kla id and titles, then level, then
			// subject. Level comes before subject here, and the reads below use the same
			// positions.
			String sql = "INSERT OR REPLACE INTO "+TB_CURRICULUM+" VALUES(?,?,?,?,?,?,?,?,?,?);";
					
			// Each id goes through parseInt and back to text, so "007" is stored as "7". An empty
			// cid has no fallback to 0 and throws NumberFormatException.
			mDbRW.execSQL(sql, new Object[] { String.valueOf(Integer.parseInt(cid)),
					String.valueOf(kla_idInt), kla_title, kla_etitle,
					String.valueOf(level_idInt), level_title, level_etitle,
					String.valueOf(subject_idInt), subject_title, subject_etitle });
		}
	}
	
	/**
	 * Returns curriculum rows for one KLA, narrowed by subject and then by level. A null or "0"
	 * subject selects the whole KLA and ignores any level. A subject with a null or "0" level
	 * selects that subject at every level. For example ("2", "5", "0") gives kla_id='2' and
	 * subject_id='5'. Each argument is parsed with Integer.parseInt before it goes into the SQL,
	 * so a non-numeric or null aKla, or a non-numeric subject or level, throws
	 * NumberFormatException.
	 */
	public static ArrayList<Curriculum> getCLByKla(String aKla, String aSubject, String aLevel) {		
		ArrayList<Curriculum> list = new ArrayList<Curriculum>();
		
		String sql;
		
		if (aSubject == null || Integer.parseInt(aSubject) == 0) {
			// without subject
			sql = "select * from "+TB_CURRICULUM+" where kla_id='"+Integer.parseInt(aKla)+"'";
		} else if (aLevel == null || Integer.parseInt(aLevel) == 0) {
			// with subject, without level
			sql = "select * from "+TB_CURRICULUM+" where kla_id='"+Integer.parseInt(aKla)
					+"' and subject_id='"+Integer.parseInt(aSubject)+"'";
		} else {
			// with subject, with level
			sql = "select * from "+TB_CURRICULUM+" where kla_id='"+Integer.parseInt(aKla)
					+"' and subject_id='"+Integer.parseInt(aSubject)+"' and level_id='"
					+Integer.parseInt(aLevel)+"'";
		}
		
		sql += " ;";
		
		Cursor c = mDbRW.rawQuery(sql, null);		
		try {
			// With no matching rows the loop is skipped and the empty list is returned.
			if (c != null && c.getCount() != 0) {
				while (c.moveToNext()) {
					Curriculum cl = new Curriculum();
					
					// Column positions follow the insert in fetchCurriculum, where level (4 to 6)
					// comes before subject (7 to 9).
					cl.cid = c.getInt(0);
					cl.kla_id = c.getInt(1);
					cl.kla_title = c.getString(2);
					cl.kla_etitle = c.getString(3);
					cl.level_id = c.getInt(4);
					cl.level_title = c.getString(5);
					cl.level_etitle = c.getString(6);
					cl.subject_id = c.getInt(7);
					cl.subject_title = c.getString(8);
					cl.subject_etitle = c.getString(9);
					
					list.add(cl);
				} //while
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a getter throws partway
			// through.
			if (c!=null) c.close();
		}
		
		return list;
	}
	
	/**
	 * Looks up one curriculum row by cid. When no row matches, it returns a new, unfilled
	 * Curriculum instead of null, and callers get that object's default field values. If several
	 * rows matched, the last one read would win.
	 */
	public static Curriculum getCLByCid(int aCid) {
		Curriculum cl = new Curriculum();
		String sql = "select * from "+TB_CURRICULUM+" where cid="+aCid;
		Cursor c = mDbRW.rawQuery(sql, null);
		
		try {
			if (c != null && c.getCount() != 0) {
				while (c.moveToNext()) {
					cl.cid = c.getInt(0);
					cl.kla_id = c.getInt(1);
					cl.kla_title = c.getString(2);
					cl.kla_etitle = c.getString(3);
					cl.level_id = c.getInt(4);
					cl.level_title = c.getString(5);
					cl.level_etitle = c.getString(6);
					cl.subject_id = c.getInt(7);
					cl.subject_title = c.getString(8);
					cl.subject_etitle = c.getString(9);					
				} //while
			}
		} finally {
			if (c!=null) c.close();
		}
		
		return cl;
	}	
	
	/**
	 * Returns three strings, [kla, subject, level], in the current app language. Traditional
	 * Chinese uses the stored titles, Simplified Chinese converts them with big5ToGb, and any
	 * other language uses the English etitle fields. A subject or level whose id is 0 stays "", so
	 * for a KLA-only row in Simplified Chinese the result is [converted KLA title, "", ""].
	 */
	public static ArrayList<String> getCLArrayByCid(int aCid) throws IOException {
		String klaStr, subjectStr, levelStr;
		klaStr = subjectStr = levelStr = "";
		
		Curriculum cl = getCLByCid(aCid);
		
		if (cl != null) {
			if (Language.getLang() == Global.LANG_ZHT) {			
				klaStr = cl.kla_title;
				if (cl.subject_id != 0) subjectStr = cl.subject_title;
				if (cl.level_id != 0) levelStr = cl.level_title;
			} else if (Language.getLang() == Global.LANG_ZHS) {
				klaStr = Language.big5ToGb(cl.kla_title);
				if (cl.subject_id != 0) subjectStr = Language.big5ToGb(cl.subject_title);
				if (cl.level_id != 0) levelStr = Language.big5ToGb(cl.level_title);				
			} else {
				klaStr = cl.kla_etitle;
				if (cl.subject_id != 0) subjectStr = cl.subject_etitle;
				if (cl.level_id != 0) levelStr = cl.level_etitle;				
			}
		}		
		
		// The order is fixed so callers can index it: 0 is kla, 1 is subject, 2 is level.
		ArrayList<String> list = new ArrayList<String>();
		list.add(klaStr);
		list.add(subjectStr);
		list.add(levelStr);
		
		return list;
	}
	
	//=======================================================================
	// Video
	//=======================================================================
	public static void fetchVideo() {
		// Downloads video items changed since the newest stored update time. Each item becomes one
		// row per curriculum id it belongs to.
		String KEY_ITEM = "item";
		String KEY_LID = "lid";
		String KEY_CIDS = "cid";
		String KEY_TITLE = "title";
		String KEY_ETITLE = "etitle";
		String KEY_DESC = "desc";
		String KEY_EDESC = "edesc";
		String KEY_IMAGEURL = "imageurl";
		String KEY_VIDEOURL_HI = "videourl_hi";
		String KEY_VIDEOURL_LOW = "videourl_low";
		String KEY_STATUS = "status";
		String KEY_UPDATETIME = "updatetime";
		
		// The newest update time among unique rows is sent as "Updatetime". An empty table gives
		// null, and January 1 of Global.YEAR_BEGIN is sent instead.
		String date = getLatestVideoDate();
		
		if (date == null || date.equals("")) {
			date = Global.YEAR_BEGIN + "-01-01 00:00:00";
		}	
		
		// get XML from URL
		String URL = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "video_list"));
		params.add(new BasicNameValuePair("Updatetime", date));
		
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, params);
		Document doc = parser.getDomElement(xml, true);
		
		// call items
		NodeList nl = doc.getElementsByTagName(KEY_ITEM); 
		for (int i=0; i<nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String lid = parser.getValue(e, KEY_LID);
			String cids = parser.getValue(e, KEY_CIDS);
			String title = parser.getValue(e, KEY_TITLE);
			String etitle = parser.getValue(e, KEY_ETITLE);
			String desc = parser.getValue(e, KEY_DESC);
			String edesc = parser.getValue(e, KEY_EDESC);
			String imageurl = parser.getValue(e, KEY_IMAGEURL);
			String videourl_hi = parser.getValue(e, KEY_VIDEOURL_HI);
			String videourl_low = parser.getValue(e, KEY_VIDEOURL_LOW);
			String status = parser.getValue(e, KEY_STATUS);
			String updatetime = parser.getValue(e, KEY_UPDATETIME);
			
			// Double quotes in the text fields become single quotes before storage; for example
			// Say "hi" is stored as Say 'hi'.
			title = title.replaceAll("\"", "'");
			etitle = etitle.replaceAll("\"", "'");
			desc = desc.replaceAll("\"", "'");
			edesc = edesc.replaceAll("\"", "'");
			
			// The cid field holds several ids separated by "|", so "12|34" yields two rows for the
			// same lesson. An empty cid field yields one empty id, and Long.parseLong("") throws
			// NumberFormatException.
			String[] cidArr = cids.split("\\|");
			int count = 0;
			for (String cid:cidArr) {
				// Only the first cid's row is marked is_unique 'Y'. The list queries filter on it,
				// so a lesson filed under several curricula appears once.
				String is_unique = "N";
				if (count == 0) is_unique = "Y";
				
				String sql = "INSERT OR REPLACE INTO "+TB_VIDEO+"(vid,cid,lid,title,etitle,desc,edesc,imageurl,videourl_hi,videourl_low,status,updatetime,is_unique) "
						+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
				
				// vid is the lid digits followed by the cid digits, parsed as a long; lid "5" with
				// cid "12" gives 512. is_like is not in the column list, so a row replaced here
				// takes that column's default value rather than keeping its earlier value.
				mDbRW.execSQL(sql, new Object[] { String.valueOf(Long.parseLong(lid+cid)),
						String.valueOf(Long.parseLong(cid)), String.valueOf(Integer.parseInt(lid)),
						title, etitle, desc, edesc, imageurl, videourl_hi, videourl_low,
						status, updatetime, is_unique });
				count++;
			}
		}
	}
	
	/**
	 * Returns up to videosNo unique videos, newest update time first. "limit 0,n" means skip 0
	 * rows and take n.
	 */
	public static ArrayList<Video> getLatestVideos(int videosNo) {		
		ArrayList<Video> list = new ArrayList<Video>();
		
		String sql = "select * from "+TB_VIDEO+" where is_unique='Y' order by updatetime desc limit 0,"+videosNo;
		Cursor c = mDbRW.rawQuery(sql, null);
	
		// An empty result closes the cursor at once and returns an empty list.
		if (c == null || c.getCount() == 0) {
			if (c!=null) c.close();
			return list;
		}
			
		while (c.moveToNext()) {
			Video v = new Video();
			
			// The reads use table positions, where is_like (12) comes before is_unique (13),
			// unlike the named column list in fetchVideo's insert.
			v.vid = c.getLong(0);
			v.cid = c.getInt(1);
			v.lid = c.getLong(2);
			v.title = c.getString(3);
			v.etitle = c.getString(4);
			v.desc = c.getString(5);
			v.edesc = c.getString(6);
			v.imageurl = c.getString(7);
			v.videourl_hi = c.getString(8);
			v.videourl_low = c.getString(9);
			v.status = c.getString(10);
			v.updatetime = c.getString(11);
			v.is_like = c.getString(12);
			v.is_unique = c.getString(13);

			list.add(v);
		}
		c.close();
		
		return list;
	}
	
	public static ArrayList<Video> getVideosByCid(ArrayList<Curriculum> aCatList) {
		ArrayList<Video> list = new ArrayList<Video>();
		
		// No curriculum, no video: an empty OR group would not parse.
		if (aCatList.size() == 0) return list;
		
		// For curricula with cids 3 and 7 the finished query is: where is_unique='Y' and (cid="3"
		// or cid="7") order by updatetime desc.
		String sql = "select * from "+TB_VIDEO+" where is_unique='Y' and (";
		
		// The cids are joined with OR in brackets, so is_unique holds for each of them.
		for (int i=0; i<aCatList.size(); i++) {
			Curriculum cl = aCatList.get(i);
			
			if (i == 0) {
				sql += "cid=\""+cl.cid+"\"";
			} else {
				sql += " or cid=\""+cl.cid+"\"";
			}
		}
		
		sql += ") order by updatetime desc";
		Cursor c = mDbRW.rawQuery(sql, null);
	
		if (c == null || c.getCount() == 0) {
			if (c!=null) c.close();
			return list;
		}
			
		while (c.moveToNext()) {
			Video v = new Video();
			
			v.vid = c.getLong(0);
			v.cid = c.getInt(1);
			v.lid = c.getLong(2);
			v.title = c.getString(3);
			v.etitle = c.getString(4);
			v.desc = c.getString(5);
			v.edesc = c.getString(6);
			v.imageurl = c.getString(7);
			v.videourl_hi = c.getString(8);
			v.videourl_low = c.getString(9);
			v.status = c.getString(10);
			v.updatetime = c.getString(11);
			v.is_like = c.getString(12);
			v.is_unique = c.getString(13);

			list.add(v);
		}
		c.close();
		
		return list;		
	}
	
	/**
	 * Returns unique videos whose Chinese or English title contains aTitle, newest first. A "%" or
	 * "_" typed by the user still acts as a LIKE wildcard, and SQLite's LIKE ignores case only for
	 * ASCII letters.
	 */
	public static ArrayList<Video> getVideosByTitle(String aTitle) {
		ArrayList<Video> list = new ArrayList<Video>();
		
		String sql = "select * from "+TB_VIDEO+" where is_unique='Y' and";
		sql += " (title like ? or etitle like ?)";
		
		sql += " order by updatetime desc";
		// search text is bound as an argument, not spliced into the SQL
		String pattern = "%"+aTitle+"%";
		Cursor c = mDbRW.rawQuery(sql, new String[] { pattern, pattern });
	
		if (c == null || c.getCount() == 0) {
			if (c!=null) c.close();
			return list;
		}
			
		while (c.moveToNext()) {
			Video v = new Video();
			
			v.vid = c.getLong(0);
			v.cid = c.getInt(1);
			v.lid = c.getLong(2);
			v.title = c.getString(3);
			v.etitle = c.getString(4);
			v.desc = c.getString(5);
			v.edesc = c.getString(6);
			v.imageurl = c.getString(7);
			v.videourl_hi = c.getString(8);
			v.videourl_low = c.getString(9);
			v.status = c.getString(10);
			v.updatetime = c.getString(11);
			v.is_like = c.getString(12);
			v.is_unique = c.getString(13);

			list.add(v);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Returns the update time of the newest unique video, or null when none is stored; fetchVideo
	 * uses the null case to pick its starting date.
	 */
	public static String getLatestVideoDate() {
		String updatetime = null;
		
		ArrayList<Video> vList = getLatestVideos(1);
		
		if (vList.size()>0) {
			Video v = vList.get(0);
			updatetime = v.updatetime;
		}
		
		return updatetime;
	}
	
	//=======================================================================
	// News
	//=======================================================================
	public static void fetchNews() {
		// Downloads the news list without parameters. For each item it then downloads the linked
		// page and stores that page's HTML, so one list fetch costs one extra request per item.
		String KEY_ITEM = "item";
		String KEY_NID = "nid";
		String KEY_TITLE = "title";
		String KEY_PAGE = "page";
		String KEY_LANG = "lang";
		String KEY_DATETIME = "datetime";
		
		// get XML from URL
		String URL = Global.XML_NEWSLIST;
		
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, null);
		Document doc = parser.getDomElement(xml, false);
		
		// call items
		NodeList nl = doc.getElementsByTagName(KEY_ITEM); 
		for (int i=0; i<nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String nid = parser.getValue(e, KEY_NID); 
			String title = parser.getValue(e, KEY_TITLE);
			String page = parser.getValue(e, KEY_PAGE);
			String lang = parser.getValue(e, KEY_LANG);
			String datetime = parser.getValue(e, KEY_DATETIME);
			// Only the downloaded HTML is stored, and the page address is not kept. getNews later
			// reads this HTML into News.page.
			String html = parser.getHtmlFromUrl(page);
			
			// values are bound so quotes in title or page content stay intact
			String sql = "INSERT OR REPLACE INTO "+TB_NEWS+" VALUES(?,?,?,?,?);";
			
			// Column order is nid, title, html, lang, datetime. getNews reads the rows back by
			// these positions.
			mDbRW.execSQL(sql, new Object[] { String.valueOf(Integer.parseInt(nid)), title, html,
					String.valueOf(Integer.parseInt(lang)), datetime });
		}
		
	}
	
	/**
	 * Returns the first moment of the month after (cMonth, cYear). December rolls over, so (12, y)
	 * builds "y+1-1-01 00:00:00". Months are not zero-padded and are parsed by Formatter.
	 */
	public static Date getNextMonth(int cMonth, int cYear) {
		int m,y;
		if (cMonth==12) {
			m = 1;
			y = cYear + 1;
		} else {
			m = cMonth + 1;
			y = cYear;
		}
		
		String dateString = y +"-"+m+"-01 00:00:00";
		Date date = Formatter.fromatDateTimeWithString(dateString);
		
		return date;
	}
	
	/**
	 * Builds a list of [month start Date, ArrayList<News>] pairs for language aLang. It walks back
	 * Global.NEWSMONTHCOUNT months from the current month and skips months with no news.
	 */
	public static ArrayList<Object> getNews(int aLang) {
		ArrayList<Object> news = new ArrayList<Object>();
		String cMonthStr,nMonthStr;
		
		Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");           
		// Year and month are taken from the current time in the device's default time zone.
		int y = Integer.parseInt(sdf.format(date));
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
		int m = Integer.parseInt(sdf1.format(date));
		
		// nMonth is the exclusive upper bound and cMonth the inclusive lower bound of the first
		// month queried.
		Date nMonth = getNextMonth(m,y);
		cMonthStr = y+"-"+m+"-01 00:00:00";
		Date cMonth = Formatter.fromatDateTimeWithString(cMonthStr);
		Date thisMonth = cMonth;
		
		for (int i=0; i<Global.NEWSMONTHCOUNT; i++) {
			ArrayList<Object> tmpList = new ArrayList<Object>();
			ArrayList<News> list = new ArrayList<News>();
			
			cMonthStr = Formatter.fromatDateTimeToString(cMonth);
			nMonthStr = Formatter.fromatDateTimeToString(nMonth);
			
			// The range is half-open, so a row stamped exactly at the next month's start belongs
			// to that next month.
			String sql = "select * from "+TB_NEWS+" where datetime>='"+cMonthStr+"' and datetime<'"+nMonthStr+"'";
			sql += " and lang='"+aLang+"' order by datetime desc";
			Cursor c = mDbRW.rawQuery(sql, null);
			
			if ((c != null) && (c.getCount() != 0)) {
				while (c.moveToNext()) {
					News n = new News();
					
					n.nid = c.getInt(0);
					n.title = c.getString(1);
					n.page = c.getString(2);
					n.lang = c.getInt(3);
					n.datetime = c.getString(4);

					list.add(n);
				}							
			}
			if (c!=null) c.close();
			
			// Only months that have news are added, so the result can skip gaps.
			if (list.size()>0) {
				tmpList.add(cMonth);
				tmpList.add(list);			
				news.add(tmpList);
			}
			
			// Steps back one month, and January wraps to December of the year before. Starting
			// from (1, y), the second pass covers December y-1 up to January y.
			if (m == 1) {
				y -= 1;
				m = 12;
			} else {
				m -=1;
			}
			
			// The month just queried becomes the upper bound of the next one, so consecutive
			// ranges neither overlap nor leave gaps.
			nMonth = cMonth;
			
			cMonth = Formatter.fromatDateTimeWithString(y+"-"+m+"-01 00:00:00");
		}
		
		/* force to show News layout */
		if (news.size() == 0) {
			ArrayList<Object> tmpList = new ArrayList<Object>();
			ArrayList<News> list = new ArrayList<News>();
			
			tmpList.add(thisMonth);
			tmpList.add(list);
			news.add(tmpList);
		}
		
		return news;
	}
	
	//=======================================================================
	// Timetable
	//=======================================================================
	public static void fetchTimetable() {
		// Downloads the broadcast timetable without parameters and writes one row per item, keyed
		// by tid.
		String KEY_ITEM = "item";
		String KEY_TID = "tid";
		String KEY_DATE = "date";
		String KEY_TIME = "time";
		String KEY_STARTTIME = "starttime";
		String KEY_CHANNEL_EN = "channel_en";
		String KEY_FORM_EN = "form_en";
		String KEY_SUBJECT_EN = "subject_en";
		String KEY_NAME_EN = "name_en";
		String KEY_CHANNEL_ZHT = "channel_zht";
		String KEY_FORM_ZHT = "form_zht";
		String KEY_SUBJECT_ZHT = "subject_zht";
		String KEY_NAME_ZHT = "name_zht";
		String KEY_CHANNEL_ZHS = "channel_zhs";
		String KEY_FORM_ZHS = "form_zhs";
		String KEY_SUBJECT_ZHS = "subject_zhs";
		String KEY_NAME_ZHS = "name_zhs";
		
		// get XML from URL
		String URL = Global.XML_TIMETABLELIST;
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, null);
		Document doc = parser.getDomElement(xml, false);
		
		// call items
		NodeList nl = doc.getElementsByTagName(KEY_ITEM); 
		for (int i=0; i<nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String tid = parser.getValue(e, KEY_TID); 
			String date = parser.getValue(e, KEY_DATE);
			String time = parser.getValue(e, KEY_TIME);
			String starttime = parser.getValue(e, KEY_STARTTIME);
			String channel_en = parser.getValue(e, KEY_CHANNEL_EN);
			String form_en = parser.getValue(e, KEY_FORM_EN);
			String subject_en = parser.getValue(e, KEY_SUBJECT_EN);
			String name_en = parser.getValue(e, KEY_NAME_EN);
			String channel_zht = parser.getValue(e, KEY_CHANNEL_ZHT);
			String form_zht = parser.getValue(e, KEY_FORM_ZHT);
			String subject_zht = parser.getValue(e, KEY_SUBJECT_ZHT);
			String name_zht = parser.getValue(e, KEY_NAME_ZHT);
			String channel_zhs = parser.getValue(e, KEY_CHANNEL_ZHS);
			String form_zhs = parser.getValue(e, KEY_FORM_ZHS);
			String subject_zhs = parser.getValue(e, KEY_SUBJECT_ZHS);
			String name_zhs = parser.getValue(e, KEY_NAME_ZHS);
			
			// Sixteen values in table order: tid, date, starttime, time, then form, channel,
			// subject and name, each in en, zhs, zht order. starttime comes before time here, the
			// reverse of the order they are read from the XML.
			String sql = "INSERT OR REPLACE INTO "+TB_TIMETABLE+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			
			mDbRW.execSQL(sql, new Object[] { String.valueOf(Integer.parseInt(tid)), date,
					starttime, time, form_en, form_zhs, form_zht,
					channel_en, channel_zhs, channel_zht,
					subject_en, subject_zhs, subject_zht,
					name_en, name_zhs, name_zht });
		}
	}
	
	/**
	 * Returns one day's timetable rows sorted by starttime. aDate must be in the same form as the
	 * stored date strings, which callers build with Formatter.fromatUpdatetimeToString. A date
	 * with no rows gives an empty list.
	 */
	public static ArrayList<Timetable> getTimetableByDate(String aDate) {
		
        ArrayList<Timetable> list = new ArrayList<Timetable>();
		
		String sql = "select * from "+TB_TIMETABLE+" where date=?";
		
		sql += " order by starttime";
		
		Cursor c = mDbRW.rawQuery(sql, new String[] { aDate });

		if ((c != null) && (c.getCount() != 0)) {
			while (c.moveToNext()) {
				Timetable t = new Timetable();
				
				// Positions follow the insert order in fetchTimetable.
				t.tid = c.getInt(0);
				t.date = c.getString(1);
				t.starttime = c.getString(2);
				t.time = c.getString(3);
				t.form_en = c.getString(4);
				t.form_zhs = c.getString(5);
				t.form_zht = c.getString(6);
				t.channel_en = c.getString(7);
				t.channel_zhs = c.getString(8);
				t.channel_zht = c.getString(9);
				t.subject_en = c.getString(10);
				t.subject_zhs = c.getString(11);
				t.subject_zht = c.getString(12);
				t.name_en = c.getString(13);
				t.name_zhs = c.getString(14);
				t.name_zht = c.getString(15);
				
				list.add(t);
			}
		}
		if (c!=null) c.close();
		
		return list;
	}
	
	/**
	 * Uses the current device time, formatted the same way getDaysTimetable formats its dates.
	 */
	public static ArrayList<Timetable> getTodayTimetable() {
		Date date = new Date();
		String today = Formatter.fromatUpdatetimeToString(date);
		
		return getTimetableByDate(today);
	}
	
	/**
	 * Returns seven [date string, timetable list] pairs, from three days before today to three
	 * days after, in that order.
	 */
	public static ArrayList<Object> getDaysTimetable() {
		ArrayList<Object> schedules = new ArrayList<Object>();
        final long MS_IN_DAY = 86400000;

        Date date = new Date();
		
        // Each step moves by exactly 86,400,000 ms (24 hours); i = -3 means the current time minus
        // 259,200,000 ms.
        for (int i=-3; i<4; i++) {
        	ArrayList<Object> tmpList = new ArrayList<Object>();
        	String theDate = Formatter.fromatUpdatetimeToString((date.getTime()+(MS_IN_DAY*i)));
        	tmpList.add(theDate);
        	tmpList.add(DataManager.getTimetableByDate(theDate));
        	schedules.add(tmpList);
        }
        
        return schedules;
	}	
	
	/**
	 * Asks the handler for its "timestamp" action and returns the timestamp text inside the first
	 * "response" element.
	 */
	public static String fetchtimestamp(){
		String KEY_RESPONSE = "response";
		String KEY_TIMESTAMP = "timestamp";
		String timestamp = null;
		
		// get XML from URL
		String URL = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "timestamp"));

		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, params);
		Document doc = parser.getDomElement(xml, true);
		
		Element e = (Element) doc.getElementsByTagName(KEY_RESPONSE).item(0);
		timestamp = parser.getValue(e, KEY_TIMESTAMP);
		
		return timestamp;
	}
	
	/**
	 * Reports one play of aVideo for duration aDuration, along with its curriculum ids. A null
	 * video sends nothing. If the video's cid has no stored curriculum row, the unfilled
	 * Curriculum's field values are sent.
	 */
	public static void setClickCount(Video aVideo, int aDuration){
		if(aVideo != null){
			String KEY_ITEM = "item";
			String KEY_STATUS = "status";
			Curriculum cl = DataManager.getCLByCid(aVideo.cid);
			
			// get XML from URL
			String URL = Global.XML_HANDLER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apps_id", "etv_app"));
			params.add(new BasicNameValuePair("action", "click_count"));
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("number", "1"));
			// Carries the uuid set through setUUID, so setUUID needs to be called before plays are
			// reported.
			params.add(new BasicNameValuePair("udid", uuid));
			params.add(new BasicNameValuePair("lid", ""+aVideo.lid));
			params.add(new BasicNameValuePair("playDuration", ""+aDuration));
			params.add(new BasicNameValuePair("kla_id", ""+cl.kla_id));
			params.add(new BasicNameValuePair("subject_id", ""+cl.subject_id));
			params.add(new BasicNameValuePair("level_id", ""+cl.level_id));
			
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(URL, params);
			Document doc = parser.getDomElement(xml, true);
			
			Element e = (Element) doc.getElementsByTagName(KEY_ITEM).item(0);
			parser.getValue(e, KEY_STATUS);
		}
	}
	
	/**
	 * Sends one like for lesson aLid; a lid of 0 or less sends nothing.
	 */
	public static void setLikeCount(long aLid){
		if(aLid > 0){
			String KEY_ITEM = "item";
			String KEY_STATUS = "status";
		
			// get XML from URL
			String URL = Global.XML_HANDLER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apps_id", "etv_app"));
			params.add(new BasicNameValuePair("action", "like_count"));
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("number", "1"));
			params.add(new BasicNameValuePair("udid", uuid));
			params.add(new BasicNameValuePair("lid", ""+aLid));
			
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(URL, params);
			Document doc = parser.getDomElement(xml, true);
			
			Element e = (Element) doc.getElementsByTagName(KEY_ITEM).item(0);
			parser.getValue(e, KEY_STATUS);
		}
	}
	
	/**
	 * Marks every stored row with this lid as liked. That covers each per-cid copy written by
	 * fetchVideo, so the flag is the same whichever row is shown.
	 */
	public static void setLikeInDb(long aLid){
		if(aLid > 0){
			String sql = "UPDATE "+TB_VIDEO+" set is_like='Y' where lid='"+aLid+"';";
			mDbRW.execSQL(sql);
		}
	}
		
	/**
	 * Acts only when the current flag is "N": it sends the like to the server and then sets the
	 * stored flag. Any other value does nothing, and a null flag throws NullPointerException.
	 */
	public static void setLike(long aLid, String like){
		if(like.equals("N")){
			setLikeCount(aLid);
			setLikeInDb(aLid);
		}
	}

	/**
	 * Returns [views, likes] for lesson aLid. Both values stay 0 when the download returns null,
	 * and non-numeric counts throw NumberFormatException.
	 */
	public static ArrayList<Integer> fetchStatisticByLid(long aLid){
		String KEY_ITEM = "item";
		String KEY_PAGEVIEW = "pageview";
		String KEY_LIKES = "likes";
		
		int viewsNum = 0, likesNum = 0;
		
		// get XML from URL
		String URL = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "views"));
		params.add(new BasicNameValuePair("lid", ""+aLid));
		
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL, params);
		Document doc = parser.getDomElement(xml, true);
		
		if(xml != null){
		
			Element e = (Element) doc.getElementsByTagName(KEY_ITEM).item(0);
			String pageview = parser.getValue(e, KEY_PAGEVIEW);
			String likes = parser.getValue(e, KEY_LIKES);
			
			viewsNum = Integer.parseInt(pageview);
			likesNum = Integer.parseInt(likes);
		}
			
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(viewsNum);
		list.add(likesNum);
		
		return list;
	}
	
	/**
	 * Stores the device id sent by setClickCount and setLikeCount.
	 */
	public static void setUUID(String aUUID) {
		uuid = aUUID;
	}
	
	/**
	 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits. If MD5 is
	 * unavailable the process exits.
	 */
	public static String getMD5FromString (String source) {
	    MessageDigest messageDigest = null;
	    try {
	        messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();
	        messageDigest.update(source.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        System.out.println("NoSuchAlgorithmException caught!");
	        System.exit(-1);
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    byte[] byteArray = messageDigest.digest();
	    StringBuffer md5StrBuff = new StringBuffer();
	    for (int i = 0; i < byteArray.length; i++) {
	        // toHexString drops the leading zero, so a byte 0x0a would give "a"; the padding makes
	        // it "0a" and keeps two digits per byte.
	        if (Integer.toHexString(0xFF & byteArray[i]).length() == 1){
	            md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
	        } else {
	            md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
	        }
	    }
	    return md5StrBuff.toString().toLowerCase();
	}
	
	/**
	 * Returns datetime followed by the 32-digit MD5 of datetime plus Global.MD5_KEY. The result is
	 * always 32 characters longer than datetime.
	 */
	public static String key(String datetime) {
		String md5 = getMD5FromString(datetime+Global.MD5_KEY);
		
		return datetime + md5;				
	}
	
	/**
	 * Returns true as soon as any single char needs more than one byte in UTF-8, that is, any char
	 * from U+0080 up. An empty string, or one that is pure ASCII, returns false.
	 */
	public static boolean checkContainMultibyte(String str){

        char[] c_array = str.toCharArray();
        
        boolean result = false;

        for (char c : c_array) {

            String s = Character.toString(c);

            try {

                byte[] c_byte_array = s.getBytes("UTF-8");

                if (c_byte_array.length > 1) {
                    return true;
                }

            } catch (UnsupportedEncodingException e) {

            	e.printStackTrace();
            }

        }

        return result;
    }


}
