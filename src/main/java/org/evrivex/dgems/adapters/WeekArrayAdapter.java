package org.evrivex.dgems.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.evrivex.dgems.DGemsActivity;
import org.evrivex.dgems.R;
import org.evrivex.dgems.data.WeekDate;

/**
 * Date menu adapter that keeps track of the picked day and passes clicks on to
 * DGemsActivity.runReflectionTask.
 */
public class WeekArrayAdapter extends ArrayAdapter<WeekDate> implements View.OnClickListener {

	/**
	 * Starts at 0, so the first entry, today, is highlighted.
	 */
	public int mSelected;
	
	DGemsActivity mDGemsActivity;
	
	public WeekArrayAdapter(DGemsActivity activity_) {
		// The resource id is 0 because getView inflates week_row itself.
		super(activity_, 0);
		mDGemsActivity = activity_;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			LayoutInflater inflator = LayoutInflater.from(getContext());
			convertview = inflator.inflate(R.layout.week_row, null);
		}

		TextView date = (TextView) convertview.findViewById(R.id.tvWeekDate);
		date.setText(getItem(position).weekDate);

		date.setOnClickListener(this);
		date.setTag(Integer.valueOf(position));
		// A recycled view may still carry the selected state.
		date.setSelected(position == this.mSelected);
		return convertview;
	}
	
	@Override
	public void onClick(View view) {
		this.mSelected = (Integer) view.getTag();
		// Redraw the rows to move the highlight before loading the day.
		this.notifyDataSetChanged();
		mDGemsActivity.runReflectionTask(getItem(mSelected));
	}
}
