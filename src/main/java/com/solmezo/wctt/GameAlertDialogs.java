/*
 * Lets callers answer alerts through one AlertDialogAction. Both create methods share a single
 * click listener that sends the positive button to onYesPressed and any other button to
 * onNoPressed. The last dialog shown is kept in dialog so that dismiss can close it.
 */
package com.solmezo.wctt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alerts whose OK button calls onYesPressed and whose Cancel button calls onNoPressed.
 */
public class GameAlertDialogs {

	public interface AlertDialogAction {
		void onYesPressed(Dialog dialog);
		void onNoPressed(Dialog dialog);
	}

	private final Context context;
	private final AlertDialogAction action;
	private AlertDialog dialog;

	private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface d, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				action.onYesPressed((Dialog) d);
			} else {
				action.onNoPressed((Dialog) d);
			}
		}
	};

	public GameAlertDialogs(Context context, AlertDialogAction action) {
		this.context = context;
		this.action = action;
	}

	/**
	 * This dialog has no negative button, so its button can only trigger onYesPressed.
	 */
	public void createOKDialog(String message) {
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.MenuOkButton, listener).show();
	}

	/**
	 * okLabel replaces the default OK text; Cancel comes from the platform strings.
	 */
	public void createOKCancelDialog(String message, String okLabel) {
		dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okLabel, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}

	/**
	 * Closes only the most recent dialog. A create method must have run first, since dialog starts
	 * out null.
	 */
	public void dismiss() {
		dialog.dismiss();
	}
}
