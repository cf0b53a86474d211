package com.cynetix.iap.net;

/** Stand-in for the T store IAP library's item query answer: how many of the item the user holds. */
public class ItemAuthInfo {
	public int pCount;
}
