package net.robotmedia.billing.model;

/**
 * Stand-in for the billing library's transaction: its purchase states, in the order of Google's.
 */
public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
