/*
 * Holds one contact change in static fields shared process-wide, not per instance.
 */
package com.renmefen.wyd.entity;

public class ContactUpdate {
	public static String action;
	public static String Link_ID;
	public static String User_Name;
	public static String Tel;
	public static byte[] User_Img;
	public static String Sort_key;
}
