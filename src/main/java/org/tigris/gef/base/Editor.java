/*
 * A Swing panel that keeps an ordered Vector of figures and paints them first to last. One figure
 * at a time can be selected, dragged, nudged with the arrow keys or deleted. Each local mouse or
 * key handler first passes the event to clienteEnvia.EnviaEvento under an event name, then applies
 * it through the matching public *Impl method, which events from other users also drive. All Impl
 * methods share the selection state _selected and _last: a press sets both, a drag moves by the
 * difference from _last, and a release makes one last drag and clears _last.
 */
package org.tigris.gef.base;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigPointer;

public class Editor extends JPanel implements MouseListener, MouseMotionListener, KeyListener {

	/**
	 * These are the telepointers for the two users; a received pointer with id "1" lands on fpA,
	 * as ClienteRecebeTest checks.
	 */
	public FigPointer fpA = new FigPointer(Color.red, new Point());
	public FigPointer fpB = new FigPointer(Color.blue, new Point());
	public ClienteConectaGEF clienteEnvia = new ClienteConectaGEF();

	protected Vector _figs = new Vector();
	protected Fig _selected; //figura selecionada
	protected Point _last; //último ponto do movimento
	protected ModeManager _modeManager = new ModeManager(this);
	private static final Canvas _fonte = new Canvas(); //o KeyEvent serializa a fonte: vai uma cópia sem o editor

	public Editor() {
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		setToolTipText(""); //vazio e não null: assim o painel fica registrado para tooltips
		// The most recently built editor becomes the current one, which Fig.endTrans repaints.
		Globals.curEditor(this);
	}

	/**
	 * A figure that is already present is neither duplicated nor moved to the top.
	 */
	public void add(Fig f) {
		if (!_figs.contains(f))
			_figs.add(f);
		damageAll();
	}

	public Enumeration figs() {
		return _figs.elements();
	}

	public void damageAll() {
		repaint();
	}

	public ModeManager getModeManager() {
		return _modeManager;
	}

	//figura do topo no ponto, sem os telepointers
	public Fig hit(Point p) {
		// Scans from the end because later figures are painted over earlier ones. Containment uses
		// bounds, so a FigEdge is hit anywhere inside its rectangle.
		for (int i = _figs.size() - 1; i >= 0; i--) {
			Fig f = (Fig) _figs.get(i);
			if (!(f instanceof FigPointer) && f.getBounds().contains(p))
				return f;
		}
		return null;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (int i = 0; i < _figs.size(); i++)
			((Fig) _figs.get(i)).paint(g);
		if (_selected != null) {
			Rectangle r = _selected.getBounds();
			g.setColor(Color.blue);
			// The selection outline sits 3 pixels outside the bounds: a figure at (10, 10, 40, 20)
			// gets a rectangle at (7, 7, 46, 26).
			g.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
		}
	}

	private void moveSelecao(int dx, int dy) {
		if (_selected == null) return;
		Rectangle r = _selected.getBounds();
		_selected.setLocation(new Point(r.x + dx, r.y + dy));
		damageAll();
	}

	//eventos locais: enviados ao servidor e aplicados aqui
	public void mousePressed(MouseEvent me) {
		requestFocusInWindow();
		clienteEnvia.EnviaEvento(me, "mousePressed");
		mousePressedImpl(me);
	}

	public void mouseDragged(MouseEvent me) {
		clienteEnvia.EnviaEvento(me, "mouseDragged");
		mouseDraggedImpl(me);
	}

	public void mouseReleased(MouseEvent me) {
		ArrayList l = new ArrayList();
		l.add(me);
		// The release is sent and applied inside a one-element list; mouseReleasedImpl reads
		// element 0.
		clienteEnvia.EnviaEvento(l, "mouseReleased");
		mouseReleasedImpl(l);
	}

	public void mouseClicked(MouseEvent me) {
		clienteEnvia.EnviaEvento(me, "mouseClicked");
		mouseClickedImpl(me);
	}

	public void mouseEntered(MouseEvent me) {
		clienteEnvia.EnviaEvento(me, "mouseEntered");
		mouseEnteredImpl(me);
	}

	public void mouseExited(MouseEvent me) {
		clienteEnvia.EnviaEvento(me, "mouseExited");
		mouseExitedImpl(me);
	}

	public void mouseMoved(MouseEvent me) {
		clienteEnvia.EnviaEvento(me, "mouseMovedEditor");
		clienteEnvia.EnviaEvento(me, "mouseMoved");
		// Only while connected, a telepointer message {point, "mouseMovedPointer", colour, id,
		// login} is queued directly on objAenviar; this is the layout ClienteRecebeTest replays.
		if (clienteEnvia.connected) {
			ArrayList l = new ArrayList();
			l.add(me.getPoint());
			l.add("mouseMovedPointer");
			l.add(clienteEnvia.getCorTelepointer());
			l.add(clienteEnvia.getIdTelepointer());
			l.add(clienteEnvia.getLogin());
			clienteEnvia.objAenviar.add(l);
		}
		mouseMovedImpl(me);
		_modeManager.mouseMovedImpl(me);
	}

	private KeyEvent copia(KeyEvent ke) {
		// Every field except the source is carried over, so a receiver still sees the key code,
		// the character and the modifiers.
		return new KeyEvent(_fonte, ke.getID(), ke.getWhen(), ke.getModifiers(), ke.getKeyCode(), ke.getKeyChar(), ke.getKeyLocation());
	}

	public void keyTyped(KeyEvent ke) {
		clienteEnvia.EnviaEvento(copia(ke), "keyTyped");
		keyTypedImpl(ke);
	}

	public void keyPressed(KeyEvent ke) {
		clienteEnvia.EnviaEvento(copia(ke), "keyPressed");
		keyPressedImpl(ke);
	}

	public void keyReleased(KeyEvent ke) {
		clienteEnvia.EnviaEvento(copia(ke), "keyReleased");
		keyReleasedImpl(ke);
	}

	//modo de seleção: o que vem do usuário local e dos outros
	public void mousePressedImpl(MouseEvent me) {
		// Pressing on empty space clears the selection, because hit returns null there.
		_selected = hit(me.getPoint());
		_last = me.getPoint();
		damageAll();
	}

	public void mouseDraggedImpl(MouseEvent me) {
		// A drag with no recorded press is ignored. Otherwise the figure moves by the delta since
		// the last point: a press at (20, 15) then a drag to (30, 25) moves a figure at (10, 10)
		// to (20, 20).
		if (_last == null) return;
		moveSelecao(me.getX() - _last.x, me.getY() - _last.y);
		_last = me.getPoint();
	}

	public void mouseReleasedImpl(ArrayList l) {
		// The release point is applied as a final drag before _last is cleared, so the figure ends
		// where the mouse was let go.
		mouseDraggedImpl((MouseEvent) l.get(0));
		_last = null;
	}

	public void mouseClickedImpl(MouseEvent me) {
		_selected = hit(me.getPoint());
		damageAll();
	}

	public void mouseEnteredImpl(MouseEvent me) {
		Globals.curEditor(this);
	}

	public void mouseExitedImpl(MouseEvent me) {
		setToolTipText("");
	}

	public void mouseMovedImpl(MouseEvent me) {
		Fig f = hit(me.getPoint());
		// The tooltip is empty over blank space; otherwise it shows what ProcuraProprietario
		// returns for the figure's id and description.
		setToolTipText(f == null ? "" : clienteEnvia.ProcuraProprietario(String.valueOf(f.getGlobalID()), f.classNameAndBounds() + " "));
	}

	public void keyTypedImpl(KeyEvent ke) {
		// Compares the typed character with the value of VK_DELETE; a figure is removed only when
		// one is selected.
		if (ke.getKeyChar() == KeyEvent.VK_DELETE && _selected != null) {
			_figs.remove(_selected);
			_selected = null;
			damageAll();
		}
	}

	public void keyPressedImpl(KeyEvent ke) {
		// Arrow keys move the selection one pixel; other keys do nothing here.
		switch (ke.getKeyCode()) {
		case KeyEvent.VK_LEFT: moveSelecao(-1, 0); break;
		case KeyEvent.VK_RIGHT: moveSelecao(1, 0); break;
		case KeyEvent.VK_UP: moveSelecao(0, -1); break;
		case KeyEvent.VK_DOWN: moveSelecao(0, 1); break;
		}
	}

	public void keyReleasedImpl(KeyEvent ke) {
		damageAll();
	}
}
