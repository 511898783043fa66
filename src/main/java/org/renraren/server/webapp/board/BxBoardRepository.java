/*
 * Board registry for one domain, keyed by board id.
 */
package org.renraren.server.webapp.board;

import java.util.HashMap;

import org.renraren.custom.workspace.BxRepository;
import org.red5.server.adapter.ApplicationAdapter;

public class BxBoardRepository extends BxRepository {
	///// BxRepository Abstract implementation /////
	public BxBoardRepository() {
		repository = new HashMap();
	}

	/**
	 * Builds a new map from board id to each board's getFullInfo map, so callers may add keys to
	 * the result without touching the boards.
	 */
	public HashMap toArray() {
		HashMap<String, Object> aResults = new HashMap<String, Object>();
		for (String sBoardId : repository.keySet()) {
			aResults.put(sBoardId, get(sBoardId).getFullInfo());
		}
		return aResults;
	}

	@Override
	public BxBoard get(String sKey) {
		return (BxBoard)repository.get(sKey);
	}

	public void serializeObject(ApplicationAdapter oApplication, String sDstFileName) {}
}
