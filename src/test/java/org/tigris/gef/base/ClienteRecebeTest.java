package org.tigris.gef.base;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigPointer;

public class ClienteRecebeTest {

	Aplicacao app = new Aplicacao("eu", "x", 0);
	Editor ed = app.ed;

	static ArrayList msg(Object... itens) {
		return new ArrayList(Arrays.asList(itens));
	}

	static String id(Fig f) {
		return String.valueOf(f.getGlobalID());
	}

	MouseEvent mouse(int tipo, int x, int y) {
		return new MouseEvent(ed, tipo, 0, 0, x, y, 1, false);
	}

	KeyEvent tecla(int tipo, int codigo, char c) {
		return new KeyEvent(new Canvas(), tipo, 0, 0, codigo, c);
	}

	//as mensagens passam pela serialização como viriam do servidor
	void recebe(ArrayList... msgs) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(b);
		for (ArrayList m : msgs)
			os.writeObject(m);
		os.writeObject(msg("ERRO", "ERRO"));
		os.close();
		new ClienteRecebe(null, new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()))).run();
	}

	@Test
	public void eventosDoOutroMovemEApagamAFigura() throws Exception {
		Fig no = new Fig(10, 10, 40, 20);
		ed.add(no);
		recebe(msg(mouse(MouseEvent.MOUSE_PRESSED, 20, 15), "mousePressed"),
				msg(mouse(MouseEvent.MOUSE_DRAGGED, 30, 25), "mouseDragged"),
				msg(msg(mouse(MouseEvent.MOUSE_RELEASED, 40, 35)), "mouseReleased"),
				msg(tecla(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED), "keyPressed"));
		assertEquals(new Point(31, 30), no.getBounds().getLocation());
		recebe(msg(tecla(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE), "keyTyped"));
		assertFalse(Collections.list(ed.figs()).contains(no));
	}

	@Test
	public void telepointerDoUsuario1EhFpAEOsOutrosFpB() throws Exception {
		recebe(msg(new Point(5, 6), "mouseMovedPointer", Color.green, "1", "ana"),
				msg(new Point(7, 8), "mouseMovedPointer", Color.orange, "2", "ze"));
		Field nome = FigPointer.class.getDeclaredField("nome");
		nome.setAccessible(true);
		assertEquals(Arrays.asList(ed.fpA, ed.fpB), Collections.list(ed.figs()));
		assertEquals(Color.green, ed.fpA.getFillColor());
		assertEquals("ana", nome.get(ed.fpA));
		assertEquals(new Point(5, 6), ed.fpA.getBounds().getLocation());
		assertEquals(Color.orange, ed.fpB.getFillColor());
		assertEquals("ze", nome.get(ed.fpB));
	}

	@Test
	public void notificacaoDeLockPintaAsFigurasEListaOsOutros() throws Exception {
		Fig livre = new Fig(0, 0, 10, 10), presa = new Fig(20, 0, 10, 10), verde = new Fig(40, 0, 10, 10);
		FigEdge arestaPresa = new FigEdge(new Point(0, 0), new Point(20, 20));
		FigEdge arestaLivre = new FigEdge(new Point(0, 20), new Point(20, 0));
		verde.setFillColor(Color.green);
		presa.setFillColor(Color.red); //lock antigo que continua
		livre.setFillColor(Color.red); //lock já liberado
		arestaLivre.setLineColor(Color.red);
		for (Fig f : new Fig[] {livre, presa, verde, arestaPresa, arestaLivre})
			ed.add(f);
		ArrayList locks = msg(new String[] {"ze", id(presa)}, new String[] {"ze", id(arestaPresa)},
				new String[] {"eu", id(verde)});
		ArrayList nomes = msg(id(presa), "Classe1");
		recebe(msg(locks, "PROT_notify_lock", nomes));
		assertEquals(Color.white, livre.getFillColor());
		assertEquals(Color.red, presa.getFillColor());
		assertEquals(Color.green, verde.getFillColor());
		assertEquals(Color.red, arestaPresa.getLineColor());
		assertEquals(Color.black, arestaLivre.getLineColor());
		assertEquals(2, app.cliente.janelaLocks.getRowCount());
		assertEquals("ze", app.cliente.janelaLocks.getValueAt(0, 0));
		assertEquals("Fig[20, 0, 10, 10]", app.cliente.janelaLocks.getValueAt(0, 1));
		assertEquals(nomes, app.nomes);
	}

	@Test
	public void erroDesconecta() throws Exception {
		app.cliente.connected = true;
		recebe();
		assertFalse(app.cliente.connected);
	}
}
