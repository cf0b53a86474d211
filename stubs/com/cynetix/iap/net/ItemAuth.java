package com.cynetix.iap.net;

/** Stand-in for the T store IAP library's item in a whole query. */
public class ItemAuth {
}
