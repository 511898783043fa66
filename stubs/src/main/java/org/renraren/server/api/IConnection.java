package org.renraren.server.api;

/**
 * Stand-in for the media server that loads the applications: one client's connection.
 */
public interface IConnection {
	public IClient getClient();
	public boolean isConnected();
	public void close();
}
