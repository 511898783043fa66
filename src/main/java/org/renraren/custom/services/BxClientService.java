package org.renraren.custom.services;

import org.red5.server.api.Red5;

public class BxClientService {
	// the domain of the client whose call is in progress, as its application stored it on connect
	public static String getDomain() {
		// Reads the connection bound to the current thread, so this works only while a client call
		// is being handled.
		return (String)Red5.getConnectionLocal().getClient().getAttribute("userDomain");
	}
}
