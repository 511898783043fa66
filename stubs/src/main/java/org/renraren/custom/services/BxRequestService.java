package org.renraren.custom.services;

/**
 * Stand-in for the hosted billing service's global values, which can't be had here: it answers
 * unpaid, so the server runs in "free only" mode ("bFreeOnly" is "true"); any other name is "".
 */
public class BxRequestService {
	public static String getGlobalValue(String sName) {
		return sName.equals("bFreeOnly") ? "true" : "";
	}
}
