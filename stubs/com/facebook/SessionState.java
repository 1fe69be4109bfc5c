/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
