/*
 * Holds a static DEBUG flag; parsing the string "false" makes it false.
 */
package com.ralnerel.yearsold;

public class Config {
	public final static boolean DEBUG = Boolean.parseBoolean("false");
}
