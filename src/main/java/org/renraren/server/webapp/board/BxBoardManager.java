/*
 * Per-domain workspace holding the connected users, the domain's boards keyed by board id, and a
 * mediator that records which user is in which board. Its removeUser also closes a live connection
 * and tells the remaining clients.
 */
package org.renraren.server.webapp.board;

import java.util.Vector;

import org.renraren.custom.user.BxUser;
import org.renraren.custom.workspace.BxMediator;
import org.renraren.custom.workspace.BxUserRepository;
import org.renraren.custom.workspace.BxWorkspace;

public class BxBoardManager extends BxWorkspace {
	private BxMediator bxMediator;

	public BxBoardManager() {
		bxMediator = new BxMediator();
		bxUserRepository = new BxUserRepository();
		bxObjectRepository = new BxBoardRepository();
	}

	public void addActivity(String sUserId, String sBoardId) {
		bxMediator.add(sUserId, sBoardId);
	}

	public BxMediator getMediator() {
		return bxMediator;
	}

	@Override
	public void removeUser(String sUserId) {
		BxUser bxUser = getUser(sUserId);
		// A still-open connection is closed, so the client leaves the server along with its
		// record.
		if (bxUser != null && bxUser.getConnection() != null && bxUser.getConnection().isConnected()) {
			// clean disconnect from the red5 server
			bxUser.getConnection().close();
		}

		// remove from activities
		bxMediator.removeUser(sUserId);
		// remove from repository
		bxUserRepository.remove(sUserId);
		// A user with the id 0 is removed without an onUserExit broadcast.
		if (! sUserId.equals("0")) sendMessage("onSendMessage", new Object[]{"onUserExit", sUserId});
	}

	/**
	 * Ids are collected into a separate array so that the caller can remove those users without
	 * changing the key set being iterated.
	 */
	public Object[] getDisconnectedUsers() {
		Vector<String> oVector = new Vector<String>();
		
		for (String sUserId : bxUserRepository.getKeys()) {
			BxUser bxUser = getUser(sUserId);
			if (bxUser.getConnection() == null || ! bxUser.getConnection().isConnected()) {
				oVector.add(sUserId);
			}
		}
		
		return oVector.toArray();
	}

	@Override
	public BxBoardRepository getObjectRepository() {
		return (BxBoardRepository)bxObjectRepository;
	}

	public void addObject(Object oObject) {
		BxBoard bxBoard = (BxBoard)oObject;
		bxObjectRepository.put(bxBoard.getId(), bxBoard);
	}

	public void removeObject(String sDataId) {
		bxObjectRepository.remove(sDataId);
	}

	@Override
	public BxBoard getObject(String sDataId) {
		return (BxBoard)bxObjectRepository.get(sDataId);
	}

}
