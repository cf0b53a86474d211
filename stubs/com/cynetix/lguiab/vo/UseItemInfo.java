package com.cynetix.lguiab.vo;

/** Stand-in for the Oz store IAP library's item use information. */
public class UseItemInfo {
}
