package com.cynetix.lguiab.vo;

/** Stand-in for the Oz store IAP library's product information. */
public class ProductItemInfo {
}
