package org.renraren.server.net.rtmp;

import java.util.Arrays;
import java.util.HashMap;

import org.renraren.server.api.IClient;
import org.renraren.server.api.IConnection;

/**
 * Stand-in for the media server that loads the applications: one client's connection, open until
 * closed. A message that the application sends to the client is printed.
 */
public class RTMPConnection implements IConnection {
	private String sClientId;
	private boolean bConnected = true;
	private IClient oClient = new IClient() {
		private HashMap<String, Object> aAttributes = new HashMap<String, Object>();

		public Object getAttribute(String sName) {
			return aAttributes.get(sName);
		}

		public void setAttribute(String sName, Object oValue) {
			aAttributes.put(sName, oValue);
		}
	};

	public RTMPConnection(String sClientId) {
		this.sClientId = sClientId;
	}

	public IClient getClient() {
		return oClient;
	}

	public boolean isConnected() {
		return bConnected;
	}

	public void close() {
		bConnected = false;
	}

	public void invoke(String sMethod, Object[] aParams) {
		System.out.println("message to " + sClientId + ": " + sMethod + " " + Arrays.deepToString(aParams));
	}
}
