/*
 * Holds a reminder setting; toString joins set, hour and minute with Const.PARAM_COLON, the form
 * DBManager parses.
 */
package org.evrivex.dgems.data;

import org.evrivex.dgems.util.Const;

public class DGNotification {
	public int set;
	public int hour;
	public int minute;

	@Override
	public String toString() {
		return set + Const.PARAM_COLON + hour + Const.PARAM_COLON + minute;
	}
}
