/*
 * Serializable record of one Video table row; is_like holds a one-character flag that the table
 * stores with default 'N'.
 */
package com.quaratra.etv.session;

import java.io.Serializable;

public class Video implements Serializable {
	public long vid;
	public long lid;
	public int cid;
	public String title;
	public String etitle;
	public String desc;
	public String edesc;
	public String imageurl;
	public String videourl_hi;
	public String videourl_low;
	public String status;
	public String updatetime;
	public String is_like;
	public String is_unique;
}
