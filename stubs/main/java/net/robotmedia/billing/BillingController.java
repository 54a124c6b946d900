// Stand-in for the outside billing library, not rebuilt: nothing is ever paid.
package net.robotmedia.billing;

import android.content.Context;

public class BillingController {

	public static Boolean isPurchased(Context context, String itemId) {
		return false;
	}
}
