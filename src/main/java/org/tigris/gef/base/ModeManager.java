package org.tigris.gef.base;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class ModeManager {

	protected Editor _editor;

	public ModeManager(Editor e) {
		_editor = e;
	}

	//modo de seleção: cursor de mover sobre uma figura
	public void mouseMovedImpl(MouseEvent me) {
		// Called on every mouse move. hit() skips telepointers, so they never get the move cursor.
		if (_editor.hit(me.getPoint()) != null)
			_editor.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		else
			_editor.setCursor(Cursor.getDefaultCursor());
	}
}
