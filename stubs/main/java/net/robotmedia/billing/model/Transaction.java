// Stand-in for the outside billing library, not rebuilt.
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState { PURCHASED, CANCELLED }
}
