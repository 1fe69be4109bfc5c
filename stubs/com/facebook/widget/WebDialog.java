/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: the feed dialog shows
 * the post that it was given, with Share and Cancel, and posts it nowhere.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		super(context);
		StringBuilder post = new StringBuilder();
		for (String key : new String[] { "name", "caption", "description", "link", "message" }) {
			post.append(params.getString(key)).append("\n\n");
		}
		setMessage(post.toString().trim());
		setButton(BUTTON_POSITIVE, "Share", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// The SDK returns the id that Facebook gives the post; this stub returns a random
				// UUID.
				values.putString("post_id", UUID.randomUUID().toString());
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Cancelled"));
			}
		});
	}

	public static class FeedDialogBuilder {

		private final Context mContext;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		/**
		 * The session is ignored here, while the SDK's builder posts with that session.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			mContext = context;
			mParams = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParams, mListener);
		}
	}
}
