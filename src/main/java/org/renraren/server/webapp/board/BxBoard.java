/*
 * Board model holding identity, author, title, type, password and background color, plus the
 * members and BxGraphObject items kept in BxWorkspace repositories. Application reads it through
 * getFullInfo for listings and through checkSecurity when a member joins.
 */
package org.renraren.server.webapp.board;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.renraren.custom.workspace.BxUserRepository;
import org.renraren.custom.workspace.BxWorkspace;

public class BxBoard extends BxWorkspace {

	public static final String TYPE_VIEW = "view";
	public static final String TYPE_EDIT = "edit";

	/**
	 * Shared by all boards: each new board takes the next integer, starting from the hash of the
	 * time the class was loaded. Example: with a seed of 1000, the first two boards get ids "1000"
	 * and "1001".
	 */
	private static final AtomicInteger oNextId = new AtomicInteger((new Date()).hashCode());

	private String sId = Integer.toString(oNextId.getAndIncrement());
	private String sAuthorId;
	private String sTitle;
	private String sType;
	private String sSecurity;
	private String sBackFile;

	private int iBgColor;

	public BxBoard() {
		sAuthorId = "";
		sTitle = "";
		sType = "";
		iBgColor = 0xFFFFFF;
		sSecurity = "";
		sBackFile = "";
		bxUserRepository = new BxUserRepository();
		bxObjectRepository = new BxGraphRepository();
	}
	
	public BxBoard(String sAuthorId, String sTitle, String sType, String sSecurity, String sBackFile) {
		this.sAuthorId = sAuthorId;
		this.sTitle = sTitle;
		this.sType = sType;
		this.iBgColor = 0xFFFFFF;
		this.sSecurity = sSecurity;
		this.sBackFile = sBackFile;
		bxUserRepository = new BxUserRepository();
		bxObjectRepository = new BxGraphRepository();
	}

	@Override
	public BxGraphRepository getObjectRepository() {
		return (BxGraphRepository)bxObjectRepository;
	}

	/**
	 * Objects are keyed by their own id, which is what undo, redo and removeObject look up.
	 */
	public void addObject(Object oObject) {
		BxGraphObject bxGraphObject = (BxGraphObject)oObject;
		bxObjectRepository.put(bxGraphObject.getId(), bxGraphObject);
	}

	public void removeObject(String sObjectId) {
		bxObjectRepository.remove(sObjectId);
	}

	@Override
	public BxGraphObject getObject(String sObjectId) {
		return (BxGraphObject)bxObjectRepository.get(sObjectId);
	}


	public void setId(String sId) {
		this.sId = sId;
	}

	public String getId() {
		return sId;
	}

	public void setAuthorId(String sAuthorId) {
		this.sAuthorId = sAuthorId;
	}

	public String getAuthorId() {
		return sAuthorId;
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public String getTitle() {
		return sTitle;
	}

	public void setType(String sType) {
		// Values other than view or edit are ignored, whereas the constructor stores its type
		// argument without this check.
		if (! sType.equals(TYPE_VIEW) && ! sType.equals(TYPE_EDIT)) return;
		this.sType = sType;
	}

	public String getType() {
		return sType;
	}

	public void setSecurity(String sSecurity) {
		this.sSecurity = sSecurity;
	}
	/**
	 * An empty stored password opens the board to any input, including null; otherwise the input
	 * must match exactly.
	 */
	public boolean checkSecurity(String strSecurity) {
		return sSecurity.equals("") || sSecurity.equals(strSecurity);
	}

	public void setBgColor(int iBgColor) {
		this.iBgColor = iBgColor;
	}

	public int getBgColor() {
		return iBgColor;
	}
	
	public HashMap<String, Object> getFullInfo() {
		HashMap<String, Object> aBoardInfo = new HashMap<String, Object>();
		aBoardInfo.put("id", sId);
		aBoardInfo.put("owner", sAuthorId);
		aBoardInfo.put("title", sTitle);
		aBoardInfo.put("type", sType);
		// Clients learn only whether a password is set, never the password itself.
		aBoardInfo.put("password", ! sSecurity.equals(""));
		aBoardInfo.put("backFile", sBackFile);
		return aBoardInfo;
	}
}
