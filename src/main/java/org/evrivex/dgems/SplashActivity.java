/*
 * Shows the splash layout while DBManager opens the database and loads settings on a background
 * task. It then starts DGemsActivity and closes itself, so the main screen opens only after that
 * setup has run.
 */
package org.evrivex.dgems;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import org.evrivex.dgems.database.DBManager;

public class SplashActivity extends Activity {
	
	/*------------------------------------------------------------------*/
	//Variable Declarations
	/*------------------------------------------------------------------*/
	DBManager	mDBManager		= DBManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window's features are fixed once its
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.splash);
	    
	    new InitTask().execute();
	}
	
	private class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mDBManager.init(SplashActivity.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Start the main activity.
			startActivity(new Intent(SplashActivity.this, DGemsActivity.class));
			// Back from the main activity leaves the app instead of returning to the splash.
			finish();
			super.onPostExecute(result);
		}
	}
}
