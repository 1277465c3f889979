/*
 * Stand-in for FirebaseUI's IdpResponse (not served): the outcome SignInStandInActivity hands back.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

	static final String EXTRA_ERROR = "com.firebase.ui.auth.error";

	private final Exception error;

	private IdpResponse(Exception error) {
		this.error = error;
	}

	public static IdpResponse fromResultIntent(Intent data) {
		if (data == null) {
			return null;
		}
		String message = data.getStringExtra(EXTRA_ERROR);
		// Errors come back as a plain Exception, not FirebaseUiException.
		return new IdpResponse(message == null ? null : new Exception(message));
	}

	public Exception getError() {
		return error;
	}
}
