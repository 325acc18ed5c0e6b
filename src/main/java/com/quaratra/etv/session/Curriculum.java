/*
 * Serializable record of one Curriculum table row, with an id, title and etitle for each of kla,
 * level and subject.
 */
package com.quaratra.etv.session;

import java.io.Serializable;

public class Curriculum implements Serializable {
	public int cid;
	public int kla_id;
	public int level_id;
	public int subject_id;
	public String kla_title;
	public String kla_etitle;
	public String level_title;
	public String level_etitle;
	public String subject_title;
	public String subject_etitle;
}
