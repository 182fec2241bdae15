package com.midevan.pinkpad.util;

public class JsonUtils {

	/**
	 * The body is empty, so the input is ignored.
	 */
	public static void restoreFromJson(String jsonString) {
	}
	
	/**
	 * Not implemented.
	 * 
	 * @return always null
	 */
	public static String fullJson() {
		return null;
	}
}
