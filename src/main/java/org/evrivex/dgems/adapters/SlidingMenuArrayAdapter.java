/*
 * Builds the side menu rows, one TextView per string, and records which row is selected. A tap on
 * a row's text stores its position and redraws the list so only that row shows as selected. It
 * then passes the position to the activity's switchPageMessage.
 */
package org.evrivex.dgems.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.evrivex.dgems.DGemsActivity;
import org.evrivex.dgems.R;
import org.evrivex.dgems.database.DBManager;

public class SlidingMenuArrayAdapter extends ArrayAdapter<String> implements View.OnClickListener {

	/*------------------------------------------------------------------*/
	// Variable Declarations
	/*------------------------------------------------------------------*/
	DBManager mDbManager  = DBManager.getInstance();

	public int mSelected;
	
	DGemsActivity mDGemsActivity;
	
	public SlidingMenuArrayAdapter(DGemsActivity activity_) {
		// A resource id of 0 is enough here because getView inflates menu_row itself.
		super(activity_, 0);
		mDGemsActivity = activity_;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			LayoutInflater inflator = LayoutInflater.from(getContext());
			convertview = inflator.inflate(R.layout.menu_row, null);
		}

		TextView title = (TextView) convertview.findViewById(R.id.tvMenuItem);
		String menuTitle = getItem(position);
		title.setText(menuTitle);

		title.setOnClickListener(this);
		// The tag and the selected state are reset on every call, because a recycled row may still
		// carry another position's values.
		title.setTag(Integer.valueOf(position));
		
		if (position==this.mSelected){
			title.setSelected(true);
		}else{
			title.setSelected(false);
		}
		return convertview;
	}
	
	@Override
	public void onClick(View view) {
		Integer pos = (Integer)view.getTag();
		// If the tag is null, unboxing throws and the catch keeps the old selection, which is then
		// passed to the activity.
		try {
			this.mSelected = pos;
		} catch(Exception e) {
			//Do nothing
		}
		this.notifyDataSetChanged();
		mDGemsActivity.switchPageMessage(mSelected);
	}
}
