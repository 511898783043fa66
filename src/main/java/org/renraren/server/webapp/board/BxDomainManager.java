/*
 * Maps community ids to their BxBoardManager; Application creates entries in connect and removes
 * them in leave.
 */
package org.renraren.server.webapp.board;

import java.util.HashMap;

import org.renraren.custom.workspace.BxRepository;
import org.red5.server.adapter.ApplicationAdapter;

public class BxDomainManager extends BxRepository {
	///// BxRepository Abstract implementation /////
	public BxDomainManager() {
		repository = new HashMap();
	}

	public HashMap toArray() {
		return null;
	}

	@Override
	public BxBoardManager get(String sId) {
		return (BxBoardManager)repository.get(sId);
	}

	protected void serializeObject(ApplicationAdapter oApplication, String sDstFileName) {}
}
