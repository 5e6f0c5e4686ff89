/*
 * Keeps one static editor reference, the current editor, for all code in the process.
 */
package org.tigris.gef.base;

public class Globals {

	protected static Editor _curEditor; //editor atual

	public static Editor curEditor() {
		return _curEditor;
	}

	public static void curEditor(Editor e) {
		_curEditor = e;
	}
}
