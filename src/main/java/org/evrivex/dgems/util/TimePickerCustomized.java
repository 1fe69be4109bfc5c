package org.evrivex.dgems.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The reminder's time picker on the settings page. The layout inflates it, and DGemsActivity uses
 * it only through TimePicker's own methods.
 */
public class TimePickerCustomized extends TimePicker {

	public TimePickerCustomized(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
