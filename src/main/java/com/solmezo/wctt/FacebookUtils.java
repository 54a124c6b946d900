/*
 * Publishes a game post to the user's Facebook stream from the owning activity. postToFacebook
 * checks connectivity, then either posts at once through fbSuccess or starts fbLogin with
 * postDelay set, so the login callback resumes the post. Every login failure or cancel clears that
 * flag. Successful logins and posts are reported by broadcasting custom intent actions.
 */
package com.solmezo.wctt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils implements GameAlertDialogs.AlertDialogAction {
	
	private Facebook mFacebook;
	/**
	 * True only while a post waits on a login that postToFacebook started. Every exit path resets
	 * it, so a login started directly through fbLogin posts nothing.
	 */
	private boolean postDelay = false;
	private Activity owner;
	
	public FacebookUtils(Activity activity) {
		owner = activity;
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}
	
	public void postToFacebook() {
		if (!Utils.connectedToInternet(owner)) {
			// When offline, only an alert is shown, with this object as the button handler, whose
			// callbacks do nothing.
			GameAlertDialogs alert = new GameAlertDialogs(owner, this);    	
	    	alert.createOKDialog(owner.getResources().getString(R.string.NotConnectedAlertMessageKey));
		} else {
			postDelay = false;
			if (mFacebook.isSessionValid()) {
				fbSuccess();			
			} else {
				Log.d("Facebook", "NOT LOGGED IN\n");
				postDelay = true;
				fbLogin();
			} 
		}
	}
	
	public void fbSuccess() {
		Bundle params = new Bundle();

		String caption = owner.getResources().getString(R.string.FBCaptionKeyXML);
		// Placeholders in the caption resource are filled from string resources before posting.
		caption = caption.replace("**GAMENAME**", owner.getResources().getString(R.string.GameNameAndroidKey));
		caption = caption.replace("**DEVICE**", owner.getResources().getString(R.string.DeviceAndroidKey));
		caption = caption.replace("**DEVICEOS**", owner.getResources().getString(R.string.AltDeviceOSKey));
		String name = owner.getResources().getString(R.string.GameNameAndroidKey);  
		
		JSONObject imageShare = new JSONObject();
		JSONObject object = new JSONObject();
		JSONObject actionLinks = new JSONObject();
		JSONObject properties = new JSONObject();
		
		// A JSONException is swallowed, so the dialog still opens with whatever fields were set
		// before it.
		try {
			imageShare.put("type", "image");
			imageShare.put("src", "http://www.game-studio.example/images/iphone_icons/home_icon_ipping.gif");
			imageShare.put("href", "http://market.android.com/search?q=pname:com.solmezo.wctt");
			properties.put("text", owner.getResources().getString(R.string.FBActionKey));
			properties.put("href", "http://market.android.com/search?q=pname:com.solmezo.wctt");
			actionLinks.put("properties", properties);
				
			object.put("name", name);
			object.put("caption", caption);

			object.put("description", "");
			object.put("href", "http://market.android.com/search?q=pname:com.solmezo.wctt");
			object.put("media", new JSONArray().put(imageShare));
		} catch (JSONException e) {
		}

		params.putString("attachment", object.toString());
		params.putString("action_links", actionLinks.toString());
		// Cleared before the dialog opens so that a later login callback does not post a second
		// time.
		postDelay = false;
		mFacebook.dialog(owner, "stream.publish", params, new Facebook.DialogListener() {
			
			@Override
			public void onFacebookError(FacebookError e) {
				Log.e("Facebook", "onFacebookError= " + e.toString());
			}
			
			@Override
			public void onError(DialogError e) {
				Log.e("Facebook", "onError= " + e.toString());
			}

			@Override
			public void onComplete(Bundle values) {
				// Only a completed dialog is counted; errors are just logged and a cancel does
				// nothing.
				trackFBPost();
			}

			@Override
			public void onCancel() {
			}
			
		});
		
		
		
	}
	
	private void trackFBLogin() {
        Intent intent = new Intent("android.intent.action.FLURRYFBLOGIN");
        owner.sendBroadcast(intent);
	}
	
	private void trackFBPost() {
        Intent intent = new Intent("android.intent.action.FLURRYFBPOST");
        owner.sendBroadcast(intent);
	}
	
	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}
	public void fbLogin() {
		String[] permission = {"publish_stream"};
		mFacebook.authorize(owner, permission, -1,
            new Facebook.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                	trackFBLogin();	
                    
                    if (Constants.DEBUG) {
                        Log.d("facebook_logincomplete", values.toString());
                    }
                    
                    // Continues to the pending post only when postToFacebook started this login.
                    if (postDelay)
                    	fbSuccess();
                }

                @Override
                public void onFacebookError(FacebookError error) {
                    postDelay = false;
                    Log.d("Facebook", "fberror = " + error);
                }

                @Override
                public void onError(DialogError e) {
					postDelay = false;
					Log.d("Facebook", "error = " + e);
                }

				@Override
						public void onCancel() {
					postDelay = false;
				}
        });
	}
	
	public void authorizeCallback(int requestCode, int resultCode,
			Intent data) {
		// Forwards the hosting activity's result to the SDK so it can finish an authorization it
		// started.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
		
	}
	
	public void logout() throws MalformedURLException, IOException {
		String flag = mFacebook.logout(owner);
		// The SDK reports logout as a string; any value other than "true" is only logged, not
		// thrown.
		if (!flag.equals("true")) {
			Log.e("Facebook", "Logout failed");
		}
	}

	/**
	 * The alert buttons need no action here.
	 */
	@Override
	public void onYesPressed(Dialog dialog) {
	}

	@Override
	public void onNoPressed(Dialog dialog) {
	}
}
