/*
 * Holds the date keys for one day, as passed to DBManager.getReflection.
 */
package org.evrivex.dgems.data;

public class WeekDate {
	public long nDate;
	public String networkDate;
	public String displayDate;
	public String weekDate;
}
