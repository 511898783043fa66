/*
 * Red5 application that hosts shared boards of graphic objects for each community domain, and
 * exposes methods that clients call to manage boards and their objects. Each community id maps,
 * through BxDomainManager, to a BxBoardManager. That manager holds the connected users, the
 * boards, and a mediator recording which user is in which board; each BxBoard in turn holds its
 * members and its BxGraphObject items. connect must run first for a domain, because it creates the
 * manager and the user record that every other method looks up, and leave tears both down. Changes
 * reach clients through sendMessage with event names such as onBoardCreate or onObjectAdd.
 */
package org.renraren.server.webapp.board;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.renraren.custom.services.BxBmsService;
import org.renraren.custom.services.BxClientService;
import org.renraren.custom.services.BxDomainService;
import org.renraren.custom.services.BxRequestService;
import org.renraren.custom.user.BxUser;
import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.Red5;
import org.red5.server.api.scope.IScope;
import org.red5.server.net.rtmp.RTMPConnection;

public class Application extends ApplicationAdapter {
	/**
	 * When true, each operation prints a trace line to standard output.
	 */
	private static boolean bPrintLog = true;
	/**
	 * Cached copy of the global bFreeOnly setting; empty means not fetched yet, so connect keeps
	 * asking BxRequestService for it while it stays empty.
	 */
	private static String bFreeOnly = "";
	
	/**
	 * Maps community ids to their board managers, shared by every call on this application
	 * instance.
	 */
	private BxDomainManager bxDomainManager;

	public Application() {
		// logging
		if (bPrintLog) System.out.println("\n\n[RAY notification - Board.init] Board application was started");
		
		// create domain manager
		bxDomainManager = new BxDomainManager();
	}
	
	/**
	 * Returns the user repository's map form for the domain, or null when no user has connected to
	 * that domain yet.
	 */
	public HashMap getUsers(String sDomain) {
		if (bxDomainManager.exists(sDomain)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sDomain);
			if (bPrintLog) System.out.println("[RAY notification - Board.getUsers] Requested users' list from " + sDomain + " domain." + bxBoardManager.getUserRepository().toArray());
			return bxBoardManager.getUserRepository().toArray();
		}
		return null;
	}
	
	/**
	 * Each board's entry is the fresh map built by getFullInfo, so adding the in and inTime keys
	 * here never changes the stored board.
	 */
	public HashMap getBoards(String sCommunityId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			HashMap<String, Object> aResults = bxBoardManager.getObjectRepository().toArray();
			
			// attach info about users in each board
			Iterator<String> iterator = aResults.keySet().iterator();  
			while (iterator.hasNext()) {
				String sBoardId = iterator.next();
				// The mediator answers with a pair: index 0 is sent as in and index 1 as inTime.
				String[] aUsersIn = bxBoardManager.getMediator().getUsersByObject(sBoardId);
				((HashMap)aResults.get(sBoardId)).put("in", aUsersIn[0]);
				((HashMap)aResults.get(sBoardId)).put("inTime", aUsersIn[1]);
			}
			
			if (bPrintLog) System.out.println("[RAY notification - Board.getBoards] Requested boards' list from " + sCommunityId + " domain. " + aResults);
			return aResults;
		}
		return null;
	}
	
	/**
	 * Returns the new board id, or an empty string when the domain is unknown or the author has
	 * not connected to it.
	 */
	public String createBoard(String sCommunityId, String sAuthorId, String sTitle, String sType, String sSecurity, String sBackFile) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			
			// check author
			if (! bxBoardManager.isUser(sAuthorId)) return "";
			
			// create board
			BxUser bxUser = bxBoardManager.getUser(sAuthorId);
			BxBoard bxBoard = new BxBoard(sAuthorId, sTitle, sType, sSecurity, sBackFile);
			String sBoardId = bxBoard.getId();
			// Records the board among the author's values, as joinBoard does for members; leave
			// later walks the user's data list as board ids.
			bxUser.addValue(sBoardId);
			bxBoardManager.addObject(bxBoard);
			// the author may join without checkBoardPass
			Red5.getConnectionLocal().getClient().setAttribute("boardPass" + sBoardId, sSecurity);
			
			// send message
			bxBoardManager.sendMessage("onBoardCreate", new Object[]{bxBoard.getFullInfo()}, sAuthorId, false);
			
			if (bPrintLog) System.out.println("\n[RAY notification - Board.createBoard] Author(" + sAuthorId + "), board("+sBoardId+") users in the board(" + bxBoard.getUserRepository().getSize() + ")");
			return sBoardId;
		}
		return "";
	}
	
	/**
	 * Broadcasts onBoardDelete before emptying the board, then drops it from the manager; an
	 * unknown domain or id is ignored.
	 */
	public void destroyBoard(String sCommunityId, String sId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			if (bxBoard != null) {
				// send message
				bxBoardManager.sendMessage("onBoardDelete", new Object[]{sId}, bxBoard.getAuthorId(), false);
				
				// remove all users & objects
				bxBoard.getUserRepository().removeAll();
				bxBoard.getObjectRepository().removeAll();
				bxBoardManager.removeObject(sId);
			
				if (bPrintLog) System.out.println("\n[RAY notification - Board.destroyBoard] Board("+sId+") destroyed.");
			}
		}
	}
	
	/**
	 * The password is stored on the calling client whether or not it matches, so a later joinBoard
	 * by that client is judged by the same value. Example: for a board secured with "abc", calling
	 * with "xyz" returns false and joinBoard then returns null; on a board whose security string
	 * is empty, any password passes.
	 */
	public boolean checkBoardPass(String sCommunityId, String sId, String sPassword) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			if (bxBoard != null) {
				// the caller's joinBoard is checked against the password given here
				Red5.getConnectionLocal().getClient().setAttribute("boardPass" + sId, sPassword);
				return bxBoard.checkSecurity(sPassword);
			}
		}
		return false;
	}
	
	/**
	 * Returns the board's background color and its objects' map on success. Returns null when the
	 * user or board is missing, the user is already a member or the stored password fails, and an
	 * empty array when the domain is unknown.
	 */
	public Object[] joinBoard(String sCommunityId, String sId, String sUserId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxUser bxUser = bxBoardManager.getUser(sUserId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			// Reading the boardPass attribute ties this join to an earlier checkBoardPass or
			// createBoard from the same client; with neither, the attribute is null and only open
			// boards accept it.
			if (bxUser != null && bxBoard != null && !bxBoard.isUser(sUserId) && bxBoard.checkSecurity((String)Red5.getConnectionLocal().getClient().getAttribute("boardPass" + sId))) {
				bxUser.addValue(sId);
				bxBoard.addUser(bxUser);
				// This mediator entry is what getBoards reports under in and inTime.
				bxBoardManager.getMediator().add(sUserId, sId);
				
				// send message about user enter
				bxBoardManager.sendMessage("onBoardEnter", new Object[]{sId, sUserId}, sUserId, false);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.joinBoard] User("+sUserId+") joined to board("+sId+"), users in the board(" + bxBoard.getUserRepository().getSize() + ")");
				return new Object[]{bxBoard.getBgColor(), bxBoard.getObjectRepository().toArray()};
			} else
				return null;
		}
		return new Object[0];
	}
	
	/**
	 * Objects that removeHidden takes out for this user are announced with the same
	 * onObjectsRemove event that removeObjects sends, but only when the returned id string is not
	 * empty.
	 */
	public void leaveBoard(String sCommunityId, String sId, String sUserId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			if (bxBoard != null && bxBoard.isUser(sUserId)) {
				// removing user's objects
				String sObjectIds = bxBoard.getObjectRepository().removeHidden(sUserId);
				
				// sending message about removing objects to users in the board
				if (! sObjectIds.equals("")) {
					bxBoard.sendMessage("onObjectsRemove", new Object[]{sId, sObjectIds}, sUserId, false);
				}
				
				// removing user from board
				bxBoard.removeUser(sUserId);
				bxBoardManager.getUser(sUserId).removeValue(sId);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.leaveBoard] User("+sUserId+") leaved the board("+sId+"), users in the board(" + bxBoard.getUserRepository().getSize() + ")");
				
				// send message about user exit
				bxBoardManager.sendMessage("onBoardExit", new Object[]{sId, sUserId});
				
				// The board is destroyed when its last member leaves, or when its author leaves
				// even if others remain.
				if (bxBoard.getUserRepository().getSize() == 0 || sUserId.equals(bxBoard.getAuthorId())) {
					destroyBoard(sCommunityId, sId);
				}
			}
		}
	}
	
	/**
	 * The color is stored on the board so that joinBoard can hand it to later members.
	 */
	public void changeBoardBack(String sCommunityId, String sId, String sAuthorId, int iColor) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			if (bxBoard != null) {
				bxBoard.setBgColor(iColor);

				// send message
				bxBoard.sendMessage("onBoardChangeBack", new Object[]{sId, iColor}, sAuthorId, false);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.changeBack] User("+sAuthorId+") changed background color for board("+sId+")");
			}
		}
	}
	
	/**
	 * Only objects are cleared and members stay; the broadcast goes out in the author's name, not
	 * the caller's.
	 */
	public void clearBoard(String sCommunityId, String sId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sId);
			
			if (bxBoard != null) {
				bxBoard.getObjectRepository().removeAll();
				
				String sAuthorId = bxBoard.getAuthorId();
				
				// send message
				bxBoard.sendMessage("onBoardClear", new Object[]{sId}, sAuthorId, false);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.clearBoard] User("+sAuthorId+") cleared board("+sId+").");
			}
		}
	}
	
	
	/**
	 * The object is kept under the client-supplied sObjectId, and the raw description is what the
	 * other members receive.
	 */
	public void addObject(String sCommunityId, String sBoardId, String sAuthorId, String sObjectId, Object oDescription) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sBoardId);
			
			if (bxBoard != null) {
				bxBoard.addObject(new BxGraphObject(sObjectId, sAuthorId, oDescription));

				// send message
				bxBoard.sendMessage("onObjectAdd", new Object[]{sBoardId, oDescription}, sAuthorId, false);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.addObject] User("+sAuthorId+") added object("+sObjectId+") to board("+sBoardId+").");
			}
		}
	}
	
	/**
	 * Undo only hides the object; it stays in the repository so redo can show it again. Unknown
	 * board or object ids are ignored.
	 */
	public void undo(String sCommunityId, String sBoardId, String sUserId, String sObjectId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sBoardId);
			
			if (bxBoard != null && bxBoard.getObject(sObjectId) != null) {
				bxBoard.getObject(sObjectId).setVisible(false);

				// send message
				bxBoard.sendMessage("onObjectUndo", new Object[]{sBoardId, sObjectId}, sUserId, false);

				if (bPrintLog) System.out.println("\n[RAY notification - Board.undo] User("+sUserId+") undo object("+sObjectId+") on board("+sBoardId+").");
			}
		}
	}
	
	public void redo(String sCommunityId, String sBoardId, String sUserId, String sObjectId) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sBoardId);
			
			if (bxBoard != null && bxBoard.getObject(sObjectId) != null) {
				bxBoard.getObject(sObjectId).setVisible(true);

				// send message
				bxBoard.sendMessage("onObjectRedo", new Object[]{sBoardId, sObjectId}, sUserId, false);

				if (bPrintLog) System.out.println("\n[RAY notification - Board.redo] User("+sUserId+") redo object("+sObjectId+") on board("+sBoardId+").");
			}
		}
	}
	
	/**
	 * sObjectIds is a comma-separated list: "a1,b2" removes a1 and b2, and the same unsplit string
	 * is broadcast.
	 */
	public void removeObjects(String sCommunityId, String sBoardId, String sUserId, String sObjectIds) {
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			BxBoard bxBoard = bxBoardManager.getObject(sBoardId);
			
			if (bxBoard != null) {
				String[] aIds = sObjectIds.split(",");
				for (String sObjectId : aIds) {
					bxBoard.removeObject(sObjectId);
				}
				
				// send message
				bxBoard.sendMessage("onObjectsRemove", new Object[]{sBoardId, sObjectIds}, sUserId, false);
				
				if (bPrintLog) System.out.println("\n[RAY notification - Board.removeObjects] User("+sUserId+") removed objects("+sObjectIds+") from board("+sBoardId+").");
			}
		}
	}
	
	

	///// internal functions /////
	public void onApplicationStart(String sRequestedDomain) {}
	/**
	 * Startup hook: calls the empty onApplicationStart with no domain and always reports success.
	 */
	public boolean appStart(IScope app) {
		onApplicationStart(null);
	    return true;
	}

	@Override
	public boolean connect(IConnection conn, IScope scope, Object[] params) {
		// Connect parameters are positional: community id, user id, user description and an
		// optional fourth client type.
		String sCommunityId = (String)params[0];
		String sId = (String)params[1];
		Object oDescription = params[2];
		// in "free only" mode paid connections are refused
		if (BxBmsService.isBMS(sCommunityId)) {
			if (bFreeOnly.equals(""))
				bFreeOnly = BxRequestService.getGlobalValue("bFreeOnly");

			if (bFreeOnly.equals("true")) {
				// With only three parameters the type defaults to admin, so the only client
				// refused here is one that declares itself paid.
				String sType = params.length == 4 ? (String)params[3] : "admin";
				if (sType.equals("paid")) {
					return false;
				}
			}
		}
		// A domain that BxDomainService rejects gets no board manager.
		if (! BxDomainService.checkDomain(sCommunityId)) return false;
		
		
		// check board domain
		BxBoardManager bxBoardManager;
		// The first accepted connection for a domain creates its board manager.
		if (! bxDomainManager.exists(sCommunityId)) {
			bxBoardManager = new BxBoardManager();
			bxDomainManager.put(sCommunityId, bxBoardManager);
		} else
			bxBoardManager = bxDomainManager.get(sCommunityId);

		
		// remove all disconnected users
		Object[] aUserIds = bxBoardManager.getDisconnectedUsers();
		// Stale users are purged first, so a user id held by a dropped connection can connect
		// again.
		for (Object oUserId : aUserIds) {
			bxBoardManager.removeUser((String)oUserId);
		}
		
		BxBoardUser bxUser = (BxBoardUser)bxBoardManager.getUser(sId);
		// After the purge, any existing record has a live connection, so this refuses a second
		// connection for the same user id while the first is open.
		if (bxUser != null && bxUser.getConnection() != null && bxUser.getConnection().isConnected() && bxUser.getConnection() != conn) {
			return false;
		}
		
		if (bxUser == null) {
			bxUser = new BxBoardUser(sId, sCommunityId, (RTMPConnection)conn);
			bxUser.setDescription(oDescription);
			bxBoardManager.addUser(bxUser);

			// onUserEnter is announced only when someone else is already in the domain.
			if (bxBoardManager.getUserRepository().getSize() > 1) {
				bxBoardManager.sendMessage("onSendMessage", new Object[]{"onUserEnter", oDescription}, sId, false);
			}
			if (bPrintLog) System.out.println("\n[RAY notification - Board.connect] User("+sId+") connected from: " + sCommunityId);
		}
		
		return super.connect(conn, scope, params);
	}
	
	@Override
	public boolean join(IClient oClient, IScope oScope) {
		// The connection counters are updated only after Red5 accepts the join.
		if (! super.join(oClient, oScope)) return false;
		
		// update connections info
		BxBmsService.updateConnections(BxClientService.getDomain());
		
		return true;
	}
	
	@Override
	public void appDisconnect(IConnection oConnection) {
		// update bandwidth info
		BxBmsService.updateBandwidth(BxClientService.getDomain());
		
		super.appDisconnect(oConnection);
	}
	
	@Override
	public void leave(IClient client, IScope scope) {
		// The user id comes from the client's userId attribute and the domain from
		// BxClientService, not from the connect parameters.
		String sUserId = (String)client.getAttribute("userId");
		String sCommunityId = BxClientService.getDomain();
		
		if (bxDomainManager.exists(sCommunityId)) {
			BxBoardManager bxBoardManager = bxDomainManager.get(sCommunityId);
			
			// if user does clean disconnect, then we leave all workspaces & remove him
			BxUser bxUser;
			// Cleanup runs only when the user record reports it is no longer connected; otherwise
			// the record is kept.
			if ((bxUser = bxBoardManager.getUser(sUserId)) != null && ! bxUser.isConnected()) {
				// leave all user's boards
				ArrayList aWorkspaceIds = (ArrayList)bxUser.getData().clone();
				for (Object oWorkspaceId: aWorkspaceIds) {
					leaveBoard(sCommunityId, (String)oWorkspaceId, sUserId);
				}
				
				// remove user
				bxBoardManager.removeUser(sUserId);
				// The domain's manager is dropped once its last user is gone; the next connect
				// recreates it.
				if (bxBoardManager.getUserRepository().getSize() <= 0) bxDomainManager.remove(sCommunityId);
				
				if (bPrintLog) System.out.println("\n\n[RAY notification - Board.leave] User("+sUserId+") disconnected from: " + sCommunityId);
			}
		}
		
		super.leave(client, scope);
	}
}
