/*
 * Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth, not served), with the members the reminder
 * screen calls. Phone sign-in is a sign-in service, which is not here: the intent it builds opens
 * SignInStandInActivity, which signs this device in under a local account.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AuthUI {

	private static final AuthUI instance = new AuthUI();

	public static AuthUI getInstance() {
		return instance;
	}

	public SignInIntentBuilder createSignInIntentBuilder() {
		return new SignInIntentBuilder();
	}

	public static class IdpConfig {

		public static class PhoneBuilder {
			public IdpConfig build() {
				return new IdpConfig();
			}
		}
	}

	public static class SignInIntentBuilder {

		public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
			return this;
		}

		public SignInIntentBuilder setLogo(int logo) {
			return this;
		}

		public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
			return this;
		}

		public Intent build() {
			Intent intent = new Intent();
			intent.setClassName("net.tapnail", SignInStandInActivity.class.getName());
			return intent;
		}
	}
}
