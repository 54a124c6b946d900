// Stand-in for the outside billing library, not rebuilt: a purchase is always refused.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest.ResponseCode;
import net.robotmedia.billing.model.Transaction.PurchaseState;

/**
 * requestPurchase refuses every purchase at once as RESULT_BILLING_UNAVAILABLE, where the library
 * sends the request to the store.
 */
public abstract class AbstractBillingActivity extends Activity {

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, ResponseCode response);

	public abstract byte[] getObfuscationSalt();

	public abstract String getPublicKey();

	public void requestPurchase(String itemId) {
		onRequestPurchaseResponse(itemId, ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}
}
