/*
 * Drives the board application through Host as its clients would. JUnit makes a new instance for
 * each test, so each test gets a fresh application and scope. Ann (user 1) and Bob (user 2) are
 * connected on localhost before each test. The workspaces' client messages reach the recording
 * invoke and are checked in aMessages. Board state is read back as a late joiner receives it.
 */
package org.renraren.server.webapp.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.red5.server.api.Red5;
import org.red5.server.api.scope.IScope;
import org.red5.server.net.rtmp.codec.RTMP;
import org.renraren.server.Host;

class ApplicationTest {
	// a connection that keeps the messages its client gets
	static class Connection extends Host.Connection {
		ArrayList<String> aMessages = new ArrayList<String>();

		Connection(String sId) {
			super(sId);
		}

		@Override
		public void invoke(String sMethod, Object[] aParams) {
			// Each message is stored as the method name, a space, then deepToString of the
			// parameters, giving strings such as onObjectAdd [boardId, line].
			aMessages.add(sMethod + " " + Arrays.deepToString(aParams));
		}
	}

	private Application oApplication = new Application();
	private IScope oScope = Host.start(oApplication);
	private Connection oAnn = new Connection("1");
	private Connection oBob = new Connection("2");

	private boolean connect(Connection oConnection, Object... aParams) {
		return Host.connect(oScope, oConnection, aParams);
	}

	@BeforeEach
	void connectAnnAndBob() {
		// Connect takes the domain, the user id and the name, then an optional mode word; free is
		// accepted, while paid is refused below.
		assertTrue(connect(oAnn, "localhost", "1", "Ann"));
		assertTrue(connect(oBob, "localhost", "2", "Bob", "free"));
	}

	// Ann's board, which Ann and Bob have joined
	private String joinedBoard() {
		// The board has an empty password. Ann is joined explicitly, because creating a board
		// leaves its in list empty.
		String sId = oApplication.createBoard("localhost", "1", "Plan", BxBoard.TYPE_EDIT, "", "");
		oApplication.joinBoard("localhost", sId, "1");
		oApplication.joinBoard("localhost", sId, "2");
		return sId;
	}

	// what a user who joins the board now gets: its background colour and its objects
	private Object[] newcomersView(String sId) {
		// Cy, user 3, joins last, so the result is the stored board: the background first, then
		// the objects map.
		assertTrue(connect(new Connection("3"), "localhost", "3", "Cy"));
		return oApplication.joinBoard("localhost", sId, "3");
	}

	@Test
	void connectTellsTheOthersAndGetUsersListsEveryone() {
		// Ann connected first, so her only message is Bob's entry, sent with the event name and
		// his name.
		assertEquals(Arrays.asList("onSendMessage [onUserEnter, Bob]"), oAnn.aMessages);
		HashMap aUsers = oApplication.getUsers("localhost");
		assertEquals("Bob", ((HashMap)aUsers.get("2")).get("description"));
		assertEquals(2, aUsers.size());
	}

	@Test
	void connectRefusesUnknownDomainPaidAndASecondOpenConnection() {
		// These are refused in turn: a domain not listed, an empty domain, the paid mode, and user
		// 1 again while Ann's connection is still open.
		assertFalse(connect(new Connection("3"), "example.com", "3", "Cy"));
		assertFalse(connect(new Connection("3"), "", "3", "Cy"));
		assertFalse(connect(new Connection("3"), "localhost", "3", "Cy", "paid"));
		assertFalse(connect(new Connection("4"), "localhost", "1", "Ann again"));

		// a lost connection's user is dropped on the next connect
		oAnn.setStateCode(RTMP.STATE_DISCONNECTED);
		assertTrue(connect(new Connection("4"), "localhost", "1", "Ann again"));
		assertTrue(oBob.aMessages.contains("onSendMessage [onUserExit, 1]"));
	}

	@Test
	void createBoardTellsTheOthersAndGetBoardsShowsWhoIsIn() {
		String sId = oApplication.createBoard("localhost", "1", "Plan", BxBoard.TYPE_EDIT, "", "");
		// Only the others hear of the new board; Ann still has just Bob's entry.
		assertTrue(oBob.aMessages.get(0).startsWith("onBoardCreate"));
		assertEquals(1, oAnn.aMessages.size());
		assertEquals("", ((HashMap)oApplication.getBoards("localhost").get(sId)).get("in"));

		oApplication.joinBoard("localhost", sId, "2");
		HashMap aBoard = (HashMap)oApplication.getBoards("localhost").get(sId);
		// in lists the ids of the board's users and inTime their times; a user who just joined
		// shows 0.
		assertEquals("2", aBoard.get("in"));
		assertEquals("0", aBoard.get("inTime"));
		assertEquals("", oApplication.createBoard("localhost", "9", "Nobody's", BxBoard.TYPE_EDIT, "", ""));
	}

	@Test
	void checkBoardPassLetsTheCallerJoin() {
		// Password checks depend on whose call it is, so the calling connection is set before each
		// user's calls.
		Red5.setConnectionLocal(oAnn);
		String sId = oApplication.createBoard("localhost", "1", "Plan", BxBoard.TYPE_EDIT, "secret", "");
		assertNotNull(oApplication.joinBoard("localhost", sId, "1"));

		Red5.setConnectionLocal(oBob);
		// Bob is refused until he passes the right password, and a wrong one changes nothing.
		assertNull(oApplication.joinBoard("localhost", sId, "2"));
		assertFalse(oApplication.checkBoardPass("localhost", sId, "wrong"));
		assertNull(oApplication.joinBoard("localhost", sId, "2"));
		assertTrue(oApplication.checkBoardPass("localhost", sId, "secret"));
		assertNotNull(oApplication.joinBoard("localhost", sId, "2"));
		assertTrue(new BxBoard("1", "Open", BxBoard.TYPE_EDIT, "", "").checkSecurity("anything"));
	}

	@Test
	void joinBoardReturnsBackgroundAndObjectsOnce() {
		String sId = oApplication.createBoard("localhost", "1", "Plan", BxBoard.TYPE_EDIT, "", "");
		oApplication.addObject("localhost", sId, "1", "o1", "line");
		Object[] aBoard = oApplication.joinBoard("localhost", sId, "2");
		// A new board is white, and its objects map is keyed by position from Integer 0. A second
		// join by the same user returns null.
		assertEquals(0xFFFFFF, aBoard[0]);
		assertEquals("line", ((HashMap)((HashMap)aBoard[1]).get(0)).get("description"));
		assertNull(oApplication.joinBoard("localhost", sId, "2"));
	}

	@Test
	void addObjectAndUndo() {
		String sId = joinedBoard();
		oApplication.addObject("localhost", sId, "2", "o1", "line");
		oApplication.undo("localhost", sId, "2", "o1");
		assertTrue(oAnn.aMessages.contains("onObjectAdd [" + sId + ", line]"));
		assertTrue(oAnn.aMessages.contains("onObjectUndo [" + sId + ", o1]"));
		// Undo hides the object instead of deleting it, so a newcomer still receives it with
		// visible false.
		assertEquals("{0={visible=false, description=line}}", newcomersView(sId)[1].toString());
	}

	@Test
	void redo() {
		String sId = joinedBoard();
		oApplication.addObject("localhost", sId, "2", "o1", "line");
		oApplication.undo("localhost", sId, "2", "o1");
		oApplication.redo("localhost", sId, "2", "o1");
		assertTrue(oAnn.aMessages.contains("onObjectRedo [" + sId + ", o1]"));
		assertEquals("{0={visible=true, description=line}}", newcomersView(sId)[1].toString());
	}

	@Test
	void changeBoardBack() {
		String sId = joinedBoard();
		oApplication.changeBoardBack("localhost", sId, "2", 0xFF0000);
		assertTrue(oAnn.aMessages.contains("onBoardChangeBack [" + sId + ", " + 0xFF0000 + "]"));
		assertEquals(0xFF0000, newcomersView(sId)[0]);
	}

	@Test
	void removeObjects() {
		String sId = joinedBoard();
		oApplication.addObject("localhost", sId, "2", "o1", "line");
		oApplication.addObject("localhost", sId, "2", "o2", "circle");
		oApplication.removeObjects("localhost", sId, "2", "o1,o2");
		assertTrue(oAnn.aMessages.contains("onObjectsRemove [" + sId + ", o1,o2]"));
		assertEquals("{}", newcomersView(sId)[1].toString());
	}

	@Test
	void clearBoard() {
		String sId = joinedBoard();
		oApplication.addObject("localhost", sId, "2", "o1", "line");
		oApplication.clearBoard("localhost", sId);
		assertTrue(oBob.aMessages.contains("onBoardClear [" + sId + "]"));
		assertEquals("{}", newcomersView(sId)[1].toString());
	}

	@Test
	void leaveBoardDropsHiddenObjectsAndTheAuthorsLeaveDestroysTheBoard() {
		String sId = joinedBoard();
		oApplication.addObject("localhost", sId, "2", "o1", "line");
		oApplication.undo("localhost", sId, "2", "o1");
		// Bob leaving removes his hidden objects and tells the others their ids. The board stays,
		// because Bob is not its author.
		oApplication.leaveBoard("localhost", sId, "2");
		assertTrue(oAnn.aMessages.contains("onObjectsRemove [" + sId + ", o1]"));
		assertTrue(oApplication.getBoards("localhost").containsKey(sId));

		oApplication.joinBoard("localhost", sId, "2");
		// When Ann, the author, leaves, the board is deleted and its members are told.
		oApplication.leaveBoard("localhost", sId, "1");
		assertTrue(oBob.aMessages.contains("onBoardDelete [" + sId + "]"));
		assertTrue(oApplication.getBoards("localhost").isEmpty());
	}

	@Test
	void destroyBoard() {
		String sId = joinedBoard();
		oApplication.destroyBoard("localhost", sId);
		assertTrue(oBob.aMessages.contains("onBoardDelete [" + sId + "]"));
		assertTrue(oApplication.getBoards("localhost").isEmpty());
	}

	@Test
	void disconnectLeavesTheBoardsAndTheLastUserTakesTheDomain() {
		String sId = oApplication.createBoard("localhost", "1", "Plan", BxBoard.TYPE_EDIT, "", "");
		oApplication.joinBoard("localhost", sId, "2");
		// Closing Bob's connection takes him out of the board and the user list, and Ann is told
		// of both. The board, whose only member was Bob, is gone.
		Host.disconnect(oBob);
		assertTrue(oAnn.aMessages.contains("onBoardExit [" + sId + ", 2]"));
		assertTrue(oAnn.aMessages.contains("onSendMessage [onUserExit, 2]"));
		assertTrue(oApplication.getBoards("localhost").isEmpty());

		Host.disconnect(oAnn);
		// Once the last user is gone, getUsers returns null rather than an empty map.
		assertNull(oApplication.getUsers("localhost"));
	}

	@Test
	void removeHiddenDropsOnlyTheOwnersHiddenObjects() {
		BxGraphRepository bxRepository = new BxGraphRepository();
		// Each row gives the object id, the owner id and whether the object is shown; only a and d
		// are hidden and owned by user 1.
		String[][] aObjects = {{"a", "1", "hidden"}, {"b", "1", "shown"}, {"c", "2", "hidden"}, {"d", "1", "hidden"}};
		for (String[] aObject : aObjects) {
			BxGraphObject bxObject = new BxGraphObject(aObject[0], aObject[1], "");
			bxObject.setVisible(aObject[2].equals("shown"));
			bxRepository.put(aObject[0], bxObject);
		}
		// The removed ids come back comma-joined in insertion order, and "" comes back once none
		// remain.
		assertEquals("a,d", bxRepository.removeHidden("1"));
		assertEquals(Arrays.asList("b", "c"), new ArrayList<String>(bxRepository.getKeys()));
		assertEquals("", bxRepository.removeHidden("1"));
	}
}
