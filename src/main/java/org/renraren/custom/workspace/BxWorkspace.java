/*
 * Base for a shared workspace that keeps its users and objects in two repositories, which
 * subclasses create. It relays a named client method call to the workspace's connected users.
 */
package org.renraren.custom.workspace;

import org.renraren.custom.user.BxUser;

public abstract class BxWorkspace {
	protected BxUserRepository bxUserRepository;
	protected BxRepository bxObjectRepository;

	public BxUserRepository getUserRepository() {
		return bxUserRepository;
	}

	public BxRepository getObjectRepository() {
		return bxObjectRepository;
	}

	public Object getObject(String sId) {
		return bxObjectRepository.get(sId);
	}

	public void addUser(BxUser bxUser) {
		bxUserRepository.put(bxUser.getId(), bxUser);
	}

	public void removeUser(String sUserId) {
		bxUserRepository.remove(sUserId);
	}

	public BxUser getUser(String sUserId) {
		return bxUserRepository.get(sUserId);
	}

	public boolean isUser(String sUserId) {
		return bxUserRepository.exists(sUserId);
	}

	// to every connected user of this workspace
	public void sendMessage(String sMethod, Object[] aParams) {
		// No key equals null, so with false every connected user gets the call.
		sendMessage(sMethod, aParams, null, false);
	}

	// to every connected user of this workspace; to sUserId only where bToUser is true
	public void sendMessage(String sMethod, Object[] aParams, String sUserId, boolean bToUser) {
		for (String sId : bxUserRepository.getKeys()) {
			BxUser bxUser = getUser(sId);
			// When bToUser is true, every connected user gets the call, sUserId included. When it
			// is false, all except sUserId do. Disconnected users are skipped.
			if ((bToUser || ! sId.equals(sUserId)) && bxUser.isConnected()) {
				bxUser.getConnection().invoke(sMethod, aParams);
			}
		}
	}
}
