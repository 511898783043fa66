package org.renraren.custom.user;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.red5.server.net.rtmp.RTMPConnection;

/**
 * Base for a user of a workspace. Subclasses supply toArray for the user lists sent to clients.
 */
public abstract class BxUser {
	protected String sId;
	protected RTMPConnection oConnection;

	// ids of the workspaces the user is in
	protected ArrayList<String> aData = new ArrayList<String>();

	private long iCreated = new Date().getTime();

	/**
	 * Without a connection, isConnected is always false.
	 */
	public BxUser() {
		this("");
	}

	public BxUser(String sId) {
		this.sId = sId;
	}

	/**
	 * oConnection must not be null. BxClientService.getDomain and leave() later read the two
	 * client attributes set here.
	 */
	public BxUser(String sId, String sDomain, RTMPConnection oConnection) {
		this(sId);
		this.oConnection = oConnection;

		// who and where the user is, for the calls that only know the client
		oConnection.getClient().setAttribute("userId", sId);
		oConnection.getClient().setAttribute("userDomain", sDomain);
	}

	public String getId() {
		return sId;
	}

	public RTMPConnection getConnection() {
		return oConnection;
	}

	public boolean isConnected() {
		return oConnection != null && oConnection.isConnected();
	}

	public void addValue(String sValue) {
		// Duplicates are kept, and removeValue drops only the first match.
		aData.add(sValue);
	}

	public void removeValue(String sValue) {
		aData.remove(sValue);
	}

	public ArrayList<String> getData() {
		return aData;
	}

	// seconds since the user was created
	public long getActivityDuration() {
		// Whole seconds, truncated, so 2999 ms gives 2.
		return (new Date().getTime() - iCreated) / 1000;
	}

	public abstract HashMap toArray();
}
