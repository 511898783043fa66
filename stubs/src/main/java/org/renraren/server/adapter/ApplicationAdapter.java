package org.renraren.server.adapter;

import java.util.logging.Logger;

import org.renraren.server.api.IClient;
import org.renraren.server.api.IConnection;
import org.renraren.server.api.IScope;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Stand-in for the media server that loads the applications: the base class of an application,
 * with the host's plain defaults (accept, do nothing).
 */
public class ApplicationAdapter {
	protected Logger log = Logger.getLogger(getClass().getName());

	public boolean appStart(IScope oApp) {
		return true;
	}

	public boolean connect(IConnection oConnection, IScope oScope, Object[] aParams) {
		return true;
	}

	public boolean join(IClient oClient, IScope oScope) {
		return true;
	}

	public void appDisconnect(IConnection oConnection) {}

	public void leave(IClient oClient, IScope oScope) {}

	// a path under the working folder
	public Resource getResource(String sPath) {
		return new FileSystemResource(sPath);
	}
}
