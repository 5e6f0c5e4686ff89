package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;

public class FigEdge extends Fig {

	private boolean _desce; //a linha vai do canto superior esquerdo ao inferior direito

	/**
	 * The bounds are the box around both points. (120,80)->(280,180) gives (120,80,160,100), drawn
	 * descending.
	 */
	public FigEdge(Point a, Point b) {
		super(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
		_desce = (a.x < b.x) == (a.y < b.y);
	}

	public void paint(Graphics g) {
		g.setColor(_lineColor);
		if (_desce)
			g.drawLine(_x, _y, _x + _w, _y + _h);
		else
			g.drawLine(_x, _y + _h, _x + _w, _y);
	}
}
