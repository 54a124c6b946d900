// Stand-in for the outside Facebook SDK, not rebuilt: sign-in and posts complete at once and are printed.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private boolean session = false;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return session;
	}

	/**
	 * Marks the session valid and calls onComplete at once with an empty Bundle. No sign-in dialog
	 * is shown, unlike the Facebook SDK.
	 */
	public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
		session = true;
		System.out.println("[facebook] login");
		listener.onComplete(new Bundle());
	}

	/** Prints the dialog's action and parameters as the post. */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		System.out.println("[facebook] " + action);
		for (String key : params.keySet())
			System.out.println("[facebook] " + key + "=" + params.getString(key));
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		session = false;
		System.out.println("[facebook] logout");
		return "true";
	}
}
