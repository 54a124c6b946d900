// Stand-in for the outside billing library, not rebuilt.
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode { RESULT_OK, RESULT_BILLING_UNAVAILABLE }
}
