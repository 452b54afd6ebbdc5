/*
 * Holds the labels for the meter and kilometer distance units.
 */
package com.jalvovo.medicinebox.util;

public class ChString {

	public static final String Meter = "米";
	public static final String Kilometer = "公里";
	
}
