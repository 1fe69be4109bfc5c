/*
 * Shows the side menu as a list whose rows are the strings of the menu_array resource. Once the
 * activity exists, a background task fills a SlidingMenuArrayAdapter. Its main-thread result step
 * then adds a footer row and installs the adapter. onResume redraws the rows so the selected row's
 * highlight stays current.
 */
package org.evrivex.dgems;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.evrivex.dgems.adapters.SlidingMenuArrayAdapter;
import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.util.Util;

public class SlidingMenuLeftListFragment extends ListFragment {
	DBManager dbManager = DBManager.getInstance();
	Util mUtil = Util.getInstance();

	DGemsActivity activity;
	SlidingMenuArrayAdapter slidingMenuArrayAdapter;

	public SlidingMenuLeftListFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taken here, on the main thread: a task that ends after the fragment is detached still has it.
		activity = (DGemsActivity) getActivity();
		new InitTask().execute();
	}

	public class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			initAdapter();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The fragment lost its list (detached or recreated) before the task ended.
			if (getView() == null) {
				return;
			}

			// The footer goes in before setListAdapter, because older list views reject
			// addFooterView once an adapter is set.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.menu_footer, null, false);
			getListView().addFooterView(footerView);
			
			setListAdapter(slidingMenuArrayAdapter);
		}
	}

	/**
	 * Runs on the worker thread and builds the adapter from the resource strings in their order;
	 * it touches no view and leaves that to onPostExecute.
	 */
	private void initAdapter() {
		slidingMenuArrayAdapter = new SlidingMenuArrayAdapter(activity);
		String[] mStrings= activity.getResources().getStringArray(R.array.menu_array);
		for (String item : mStrings) {
			slidingMenuArrayAdapter.add(item);
		}
	}

	/**
	 * Returns null until the first task has created the adapter.
	 */
	public SlidingMenuArrayAdapter getSlidingMenuAdapter() {
		return slidingMenuArrayAdapter;
	}

	@Override
	public void onResume() {
		if (slidingMenuArrayAdapter != null) {
			slidingMenuArrayAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
