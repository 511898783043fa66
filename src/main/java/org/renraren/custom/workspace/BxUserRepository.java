/*
 * Holds a workspace's users by id and renders them as a map of each id to that user's own toArray
 * form.
 */
package org.renraren.custom.workspace;

import java.util.HashMap;

import org.renraren.custom.user.BxUser;
import org.red5.server.adapter.ApplicationAdapter;

public class BxUserRepository extends BxRepository {
	///// BxRepository Abstract implementation /////
	public BxUserRepository() {
		repository = new HashMap<String, Object>();
	}

	public HashMap toArray() {
		HashMap<String, Object> aResults = new HashMap<String, Object>();
		for (String sUserId : repository.keySet()) {
			// This works only while every stored value is a BxUser, because get casts each one.
			aResults.put(sUserId, get(sUserId).toArray());
		}
		return aResults;
	}

	/**
	 * Narrows the return type so callers get a BxUser without casting, and a value of another type
	 * stored through put fails here.
	 */
	@Override
	public BxUser get(String sId) {
		return (BxUser)repository.get(sId);
	}

	protected void serializeObject(ApplicationAdapter oApplication, String sDstFileName) {}
}
