/*
 * User record for the board application, adding the description the client passed to connect.
 */
package org.renraren.server.webapp.board;

import java.util.HashMap;

import org.renraren.custom.user.BxUser;
import org.red5.server.net.rtmp.RTMPConnection;

public class BxBoardUser extends BxUser {

	protected Object description;

	public BxBoardUser() {}
	public BxBoardUser(String sId) {
		super(sId);
	}
	public BxBoardUser(String sId, String sDomain, RTMPConnection oConnection) {
		super(sId, sDomain, oConnection);
	}

	public void setDescription(Object description) {
		this.description = description;
	}

	public Object getDescription() {
		return description;
	}

	/**
	 * Map form sent to clients: the description, and the activity duration as a string.
	 */
	public HashMap toArray() {
		HashMap aResults = new HashMap();
		aResults.put("description", description);
		aResults.put("duration", String.valueOf(getActivityDuration()));
		return aResults;
	}
}
