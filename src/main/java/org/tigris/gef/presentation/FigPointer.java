/*
 * Marks a point with a filled cross in its fill colour and a text label beneath it, and repaints
 * the whole current editor when a transform ends.
 */
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

import org.tigris.gef.base.Globals;

public class FigPointer extends Fig implements Serializable {

	String nome;

	public FigPointer(Color fColor, Point p) {
		super();

		setFillColor(fColor);
		setLocation(p);
		// Starts empty so paint can draw the label before setaNome is called.
		nome = "";

	}

	public void paint(Graphics g) {
		g.setColor(_fillColor);
		// cross centred on the pointer location, with the name drawn below it
		g.fillRect(_x - 10, _y - 2, 20, 4);
		g.fillRect(_x - 2, _y - 10, 4, 20);
		g.drawString(nome, _x + 4, _y + 22);
	}

	public void setaCor(Color fColor) {
		setFillColor(fColor);
	}

	public void setaNome(String n) {
		nome = n;
	}

	public void endTrans() {
		// Marks the entire current editor for repaint, not just this figure's area.
		Globals.curEditor().damageAll();
	}
}
