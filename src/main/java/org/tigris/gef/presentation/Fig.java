/*
 * A rectangle figure with a position, a size, fill and line colours, a filled flag, a model owner
 * and a global id. The id comes from a static counter in creation order. paint fills the rectangle
 * when filled and then outlines it. endTrans repaints whichever editor Globals holds as current,
 * so one must have been set, as Editor's constructor does.
 */
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import org.tigris.gef.base.Globals;

public class Fig implements Serializable {

	private static int _proximoID = 1; //ids na ordem de criação: iguais em clientes que montam o mesmo diagrama

	protected int _x, _y, _w, _h;
	protected Color _fillColor = Color.white;
	protected Color _lineColor = Color.black;
	protected boolean _filled = true;
	protected Object _owner; //elemento do modelo
	/**
	 * Deserialization skips field initializers, so a received figure keeps the id it was sent with
	 * and takes none from this JVM's counter.
	 */
	private int _globalID = _proximoID++;

	public Fig() {
	}

	public Fig(int x, int y, int w, int h) {
		_x = x;
		_y = y;
		_w = w;
		_h = h;
	}

	public void setLocation(Point p) {
		_x = p.x;
		_y = p.y;
	}

	public Rectangle getBounds() {
		return new Rectangle(_x, _y, _w, _h);
	}

	public void setFillColor(Color c) {
		_fillColor = c;
	}

	public Color getFillColor() {
		return _fillColor;
	}

	public void setLineColor(Color c) {
		_lineColor = c;
	}

	public Color getLineColor() {
		return _lineColor;
	}

	public void setFilled(boolean f) {
		_filled = f;
	}

	public Object getOwner() {
		return _owner;
	}

	public void setOwner(Object o) {
		_owner = o;
	}

	public int getGlobalID() {
		return _globalID;
	}

	/**
	 * For Fig(1, 2, 3, 4) this gives "org.tigris.gef.presentation.Fig[1, 2, 3, 4]".
	 */
	public String classNameAndBounds() {
		return getClass().getName() + "[" + _x + ", " + _y + ", " + _w + ", " + _h + "]";
	}

	public void paint(Graphics g) {
		if (_filled) {
			g.setColor(_fillColor);
			g.fillRect(_x, _y, _w, _h);
		}
		g.setColor(_lineColor);
		g.drawRect(_x, _y, _w, _h);
	}

	//redesenha o editor atual
	public void endTrans() {
		Globals.curEditor().damageAll();
	}
}
