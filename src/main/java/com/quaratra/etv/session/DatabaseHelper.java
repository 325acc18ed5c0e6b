/*
 * Creates the app's SQLite schema the first time the database is opened: the News, Timetable,
 * Curriculum and Video tables, whose columns match the fields of the session classes of the same
 * names. SQLiteOpenHelper calls onCreate only when no database exists yet, so the four CREATE
 * statements run once per database file. The caller supplies the database name, cursor factory and
 * version.
 */
package com.quaratra.etv.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SqlLite的工具类 繼承自SQLiteOpenHelper
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private String sCreateNewsTb = "CREATE TABLE News (nid INTEGER PRIMARY KEY, title varchar(255), page TEXT,lang int(0),datetime datetime) ";
	private String sCreateTimetableTb = "CREATE TABLE Timetable (tid INTEGER PRIMARY KEY, date datetime, starttime datetime, time varchar(255), form_en varchar(255), form_zhs varchar(255), form_zht varchar(255), channel_en varchar(255), channel_zhs varchar(255), channel_zht varchar(255), subject_en varchar(255), subject_zhs varchar(255), subject_zht varchar(255), name_en varchar(255), name_zhs varchar(255), name_zht varchar(255));";
	private String sCreateCurriculumTb = "CREATE TABLE Curriculum (cid INTEGER PRIMARY KEY,kla_id int,kla_title varchar(255),kla_etitle varchar(255),level_id int,level_title varchar(255),level_etitle varchar(255),subject_id int,subject_title varchar(255),subject_etitle varchar(255));";
	/**
	 * is_like defaults to 'N', so a row inserted without it still satisfies NOT NULL; vid and lid
	 * are declared LONG to hold the long fields of Video.
	 */
	private String sCreateVideoTb = "CREATE TABLE Video(vid LONG PRIMARY KEY,cid int,lid long,title varchar(255), etitle varchar(255), desc TEXT, edesc TEXT, imageurl varchar(255), videourl_hi varchar(255), videourl_low varchar(255), status varchar(10), updatetime datetime, is_like char(1) NOT NULL default 'N', is_unique char(1));";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// 必须通过super调用父类当中的构造函数
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Plain CREATE TABLE statements without IF NOT EXISTS, run in this order; SQLiteOpenHelper
		// reaches here only for a brand-new database.
		db.execSQL(sCreateNewsTb);
		db.execSQL(sCreateTimetableTb);
		db.execSQL(sCreateCurriculumTb);
		db.execSQL(sCreateVideoTb);
	}

	/**
	 * Empty body: a higher version passed to the constructor leaves existing tables and data as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
