package org.renraren.custom.services;

import org.renraren.server.Host;

public class BxClientService {
	// the domain of the client whose call is in progress, as its application stored it on connect
	public static String getDomain() {
		return (String)Host.getConnection().getClient().getAttribute("userDomain");
	}
}
