/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: a session that opens
 * at once, with no login and no server.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (sActiveSession == null || sActiveSession.mState == SessionState.CLOSED) {
			sActiveSession = new Session();
		}
		sActiveSession.mState = SessionState.OPENED;
		callback.call(sActiveSession, SessionState.OPENED, null);
		return sActiveSession;
	}

	/**
	 * No login activity is started, so no result is for the session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		mState = SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		close();
	}
}
