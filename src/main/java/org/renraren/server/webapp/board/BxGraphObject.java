/*
 * One item on a board: its id, its owning user, a visibility flag and the opaque description the
 * client sent.
 */
package org.renraren.server.webapp.board;

import java.util.HashMap;

public class BxGraphObject {
	private String sId;
	private String sOwnerId;
	private Boolean bVisible;
	private Object oDescription;

	public BxGraphObject(String sId, String sOwnerId, Object oDescription) {
		this.sId = sId;
		this.sOwnerId = sOwnerId;
		// Objects start visible; undo and redo in Application only flip this flag.
		this.bVisible = true;
		this.oDescription = oDescription;
	}

	public String getId() { return sId; }
	public String getOwnerId() { return sOwnerId; }
	
	public void setDescription(Object oDescription) { this.oDescription = oDescription; }
	public Object getDescription() { return oDescription; }

	public void setVisible(Boolean bVisible) { this.bVisible = bVisible; }
	public Boolean isVisible() { return bVisible; }
	
	/**
	 * The map leaves out id and owner; only visibility and description are sent.
	 */
	public HashMap<String, Object> getFullInfo() {
		HashMap<String, Object> aResult = new HashMap<String, Object>();
		
		aResult.put("visible", bVisible);
		aResult.put("description", oDescription);
		
		return aResult;
	}
}
