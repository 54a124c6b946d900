/*
 * Opens a mail chooser with a prefilled challenge message, or shows an alert when offline or when
 * no app can handle the send. mErrorDialog records which alert is showing so that onYesPressed
 * broadcasts a failed status only for the no-mail case. A started chooser broadcasts a composed
 * status.
 */
package com.solmezo.wctt;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;

public class SendingMail implements GameAlertDialogs.AlertDialogAction {
    private Context context;

    public SendingMail(Context context) {
        this.context = context;
    }

    enum TDialog {
        NONE,
        NOCONNECTION,
        NOEMAILACCOUNT,
    }

    private TDialog mErrorDialog = TDialog.NONE;

    /**
     * getActiveNetworkInfo returns null when there is no active network; the resulting
     * NullPointerException is caught and read as offline.
     */
    private boolean connectedToInternet () {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret = false;
        try {
            ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (NullPointerException e) {
            ret = false;
        }
         return ret;
    }

    public void launchMailApp() {
  		String kGameName = context.getResources().getString(R.string.GameNameAndroidKey);
		String kDeviceType = context.getResources().getString(R.string.DeviceAndroidKey);
		String kDeviceOSType = context.getResources().getString(R.string.DeviceOSKey);
		String kGameNameNoTrade = context.getResources().getString(R.string.GameNameAndroidNoTradeKey);
		String kAltDevice = context.getResources().getString(R.string.DeviceTabletKey);
		String kAltDeviceOS = context.getResources().getString(R.string.AltDeviceOSKey);
		String kAltName = context.getResources().getString(R.string.GameNameTabletKey);
		
    	// Reset on each launch so that a press on an earlier alert is not misread.
    	mErrorDialog = TDialog.NONE;
    	if(!connectedToInternet())
    	{
    		mErrorDialog = TDialog.NOCONNECTION;
    		GameAlertDialogs alert = new GameAlertDialogs(context, this);    	
        	alert.createOKDialog(context.getResources().getString(R.string.NotConnectedAlertMessageKey));
    	}
    	else {
    		Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("application/octet-stream");
            
            // Placeholders in the subject resource are replaced with the game and device strings.
            String subjectCopy = context.getResources().getString(R.string.ChallengeAFriendSubjectKey).replace("**GAMENAME**", kGameName).replace("**DEVICE**", kDeviceType).replace("**DEVICEOS**", kDeviceOSType);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectCopy);
            
            // the string resource names the asset file holding the mail body
            int emailBodyID = context.getResources().getIdentifier("challengeAFriendBodyKeyXML", "string", "com.solmezo.wctt");
			String fileName = context.getResources().getString(emailBodyID);
			// The asset text gets the same placeholder replacements plus the alternate-device
			// ones, then is parsed as HTML into styled text.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Utils.ReadFromAssetFile(context, fileName).replace("**DEVICE**", kDeviceType).replace("**GAMENAME**", kGameName).replace("**GAMENAMENOTRADE**", kGameNameNoTrade).replace("**ALTDEVICE**",
					kAltDevice).replace("**ALTNAME**", kAltName).replace("**ALTDEVICEOS**", kAltDeviceOS).replace("**DEVICEOS**", kDeviceOSType)));
            try {
                context.startActivity(Intent.createChooser(i, "Send mail..."));
                // Broadcast as soon as the chooser starts, before the user picks an app or sends
                // anything.
                trackMail();
            }
            catch (ActivityNotFoundException ex) {
            	// No app accepts the send intent, so the no-mail alert is shown and marked so that
            	// its OK press reports the failure.
            	mErrorDialog = TDialog.NOEMAILACCOUNT;    		
        		GameAlertDialogs alert = new GameAlertDialogs(context, this);    	
            	alert.createOKDialog(context.getResources().getString(R.string.NoEmailAlertMessageKey));
            }

        }
    }
    
    private void trackMail() {
        Intent intent = new Intent("android.intent.action.FLURRYTRACKMAIL");
        intent.putExtra("status", "composed");
        context.sendBroadcast(intent);
	}
    private void trackMailFailed() {
        Intent intent = new Intent("android.intent.action.FLURRYTRACKMAIL");
        intent.putExtra("status", "failed");
        context.sendBroadcast(intent);
	}

	@Override
	public void onYesPressed(Dialog dialog) {
		// Only the no-mail alert reports failure; a press on the offline alert does nothing.
		if (mErrorDialog == TDialog.NOEMAILACCOUNT) {
			trackMailFailed();
		}
		
	}

	@Override
	public void onNoPressed(Dialog dialog) {
	}
    
   
}
