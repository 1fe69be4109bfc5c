package org.evrivex.dgems;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.evrivex.dgems.adapters.WeekArrayAdapter;
import org.evrivex.dgems.data.WeekDate;
import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.util.Util;

/**
 * Lists the last seven days, newest first. Pulling down rebuilds the whole list.
 */
public class DateRightListFragment extends ListFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	DBManager dbManager = DBManager.getInstance();
	Util mUtil = Util.getInstance();
	
	DGemsActivity activity;
	volatile WeekArrayAdapter weekArrayAdapter;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list,null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullRefreshListView = (PullToRefreshListView) getView()
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setShowIndicator(false);
		// Taken here, on the main thread: a task that ends after the fragment is detached still has it.
		activity = (DGemsActivity) getActivity();
		new InitTask().execute();
	}

	/**
	 * Builds the adapter on a background thread. Attaching it and ending the refresh indicator
	 * then happen on the main thread.
	 */
	public class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			initAdapter();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setListAdapter(weekArrayAdapter);
			// Also runs after the first load, when no pull is in progress.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Each pass takes a fresh Calendar, so i days are counted back from now rather than from the
	 * previous entry. With i=0 the row is today; with i=6 it is six days ago. The adapter is filled
	 * before it replaces the one that the main thread may be using.
	 */
	private void initAdapter() {
		WeekArrayAdapter adapter = new WeekArrayAdapter(activity);
		for(int i=0;i<7;i++){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -i);
		
			WeekDate weekDate = mUtil.getWeekDate(cal.getTime().getTime(), mUtil.getReflectionNetworkDate(cal),mUtil.getReflectionDisplayDate(cal),mUtil.getWeekDisplayDate(cal));
			adapter.add(weekDate);
		}
		weekArrayAdapter = adapter;
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new InitTask().execute();
	}

	public WeekArrayAdapter getWeekArrayAdapter() {
		return weekArrayAdapter;
	}
	
	@Override
	public void onResume() {
		// The adapter stays null until the first InitTask completes.
		if (weekArrayAdapter != null){
			weekArrayAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
