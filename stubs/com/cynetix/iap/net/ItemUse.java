package com.cynetix.iap.net;

/** Stand-in for the T store IAP library's item use answer. */
public class ItemUse {
}
