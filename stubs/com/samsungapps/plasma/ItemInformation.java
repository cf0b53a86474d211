package com.samsungapps.plasma;

/** Stand-in for the Samsung Apps in-app library's item information (Samsung Apps can't be had here). */
public class ItemInformation {
}
