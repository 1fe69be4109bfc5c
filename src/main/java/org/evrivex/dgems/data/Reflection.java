/*
 * Holds one day's reflection, filled from the network or from a reflection row; status is checked
 * against NetTag.STATUS_OK before saving.
 */
package org.evrivex.dgems.data;

public class Reflection {
	public long nDate;
	public int status;
	public String error;
	public String networkDate;
	public String displayDate;
	public String weekDate;
	
	public String title;
	public String message;
	public String image;
	
	public String scripture;
	public String gospel_pointer_1;
	public String gospel_pointer_2;
	public String gospel_pointer_3;
	public String gospel_text;
}
