/*
 * Names board and object actions as shared string constants, so every user of the interface refers
 * to the same action names.
 */
package org.renraren.server.webapp.board;

public interface BxMessageService {
    public static final String ACTION_BOARD_ENTER = "onBoardEnter";
    public static final String ACTION_BOARD_EXIT = "onBoardExit";
    public static final String ACTION_BOARD_CREATE = "onBoardCreate";
    public static final String ACTION_BOARD_DELETE = "onBoardDelete";
    public static final String ACTION_BOARD_CHANGE_BACK = "onBoardChangeBack";
    public static final String ACTION_BOARD_CLEAR = "onBoardClear";
    /**
     * The constants from here down name actions on objects rather than on the board itself.
     */
    public static final String ACTION_OBJECT_ADD = "onObjectAdd";
    public static final String ACTION_OBJECT_UNDO = "onObjectUndo";
    public static final String ACTION_OBJECT_REDO = "onObjectRedo";
    public static final String ACTION_OBJECTS_REMOVE = "onObjectsRemove";
}
