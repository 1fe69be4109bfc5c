/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
