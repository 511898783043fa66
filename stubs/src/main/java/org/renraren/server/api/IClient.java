package org.renraren.server.api;

/**
 * Stand-in for the media server that loads the applications: the client behind a connection,
 * carrying the attributes that the applications store on it.
 */
public interface IClient {
	public Object getAttribute(String sName);
	public void setAttribute(String sName, Object oValue);
}
