/*
 * Serializable record of one Timetable row. Each display field comes in _en, _zhs and _zht
 * variants, and TimetableListAdapter picks one set according to the current language.
 */
package com.quaratra.etv.session;

import java.io.Serializable;

public class Timetable implements Serializable {
	public int tid;
	public String date;
	public String starttime;
	public String time;
	public String form_en;
	public String form_zhs;
	public String form_zht;
	public String channel_en;
	public String channel_zhs;
	public String channel_zht;
	public String subject_en;
	public String subject_zhs;
	public String subject_zht;
	public String name_en;
	public String name_zhs;
	public String name_zht;
}
