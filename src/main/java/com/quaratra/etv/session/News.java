/*
 * Serializable record of one News table row, field for field.
 */
package com.quaratra.etv.session;

import java.io.Serializable;

public class News implements Serializable {
	public int nid;
	public String title;
	public String page;
	public int lang;
	public String datetime;
}
