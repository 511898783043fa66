package org.renraren.custom.workspace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Tracks which users are active in which object and since when, in milliseconds.
 */
public class BxMediator {
	// object id => (user id => time the user became active in it)
	private HashMap<String, LinkedHashMap<String, Long>> aActivities = new HashMap<String, LinkedHashMap<String, Long>>();

	public void add(String sUserId, String sObjectId) {
		// Adding the same user again resets the time, but keeps the user's place in the order.
		aActivities.computeIfAbsent(sObjectId, k -> new LinkedHashMap<String, Long>()).put(sUserId, new Date().getTime());
	}

	public void removeUser(String sUserId) {
		for (LinkedHashMap<String, Long> aUsers : aActivities.values()) {
			// Inner maps left empty are kept.
			aUsers.remove(sUserId);
		}
	}

	// the ids of the users in the object and the seconds each has been there, both comma-joined
	public String[] getUsersByObject(String sObjectId) {
		// An unknown object gives two empty strings. Ids and times come out in the same order, so
		// the nth entries belong together. For example, a user who joined 90500 ms ago reports
		// "90".
		LinkedHashMap<String, Long> aUsers = aActivities.getOrDefault(sObjectId, new LinkedHashMap<String, Long>());
		ArrayList<String> aTimes = new ArrayList<String>();
		for (Long iTime : aUsers.values()) {
			aTimes.add(String.valueOf((new Date().getTime() - iTime) / 1000));
		}
		return new String[]{String.join(",", aUsers.keySet()), String.join(",", aTimes)};
	}
}
