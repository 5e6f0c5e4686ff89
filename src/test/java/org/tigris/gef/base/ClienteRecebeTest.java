/*
 * Runs ClienteRecebe.run on the test thread over an in-memory stream of server-shaped messages.
 * Each test checks what a received message does to the editor of an unstarted client. Messages are
 * {payload, event name, ...} lists written with ObjectOutputStream. They cover a relayed press and
 * delete, a telepointer move, a message carrying a class outside the message types, and a lock
 * notification.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

//o que o servidor manda, sem servidor; o caminho completo está em ServidorColabTest
public class ClienteRecebeTest {

	Aplicacao app = new Aplicacao("eu", "x", 0);
	Editor ed = app.ed;

	static ArrayList msg(Object... itens) {
		return new ArrayList(Arrays.asList(itens));
	}

	static String[] lock(String login, Fig f) {
		return new String[] {login, String.valueOf(f.getGlobalID())};
	}

	//as mensagens passam pela serialização como viriam do servidor
	void recebe(ArrayList... msgs) throws Exception {
		// After the messages under test, every stream ends with the {"ERRO", "ERRO"} message the
		// server sends on a wrong password.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(b);
		for (ArrayList m : msgs)
			os.writeObject(m);
		os.writeObject(msg("ERRO", "ERRO"));
		os.close();
		new ClienteRecebe(null, new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()))).run();
	}

	@Test
	public void deleteApagaAFiguraSelecionada() throws Exception {
		Fig no = new Fig(10, 10, 40, 20);
		ed.add(no);
		// The point (20, 15) falls inside no's bounds (10..50, 10..30), so the press selects it
		// and the typed delete removes it.
		recebe(msg(new MouseEvent(ed, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 15, 1, false), "mousePressed"),
				msg(new KeyEvent(new Canvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE), "keyTyped"));
		assertFalse(Collections.list(ed.figs()).contains(no));
	}

	@Test
	public void telepointerDoUsuario1EhFpA() throws Exception {
		// Id "1" goes to fpA, which then becomes the editor's only figure, filled with the colour
		// from the message.
		recebe(msg(new Point(5, 6), "mouseMovedPointer", Color.green, "1", "ana"));
		assertEquals(Arrays.asList(ed.fpA), Collections.list(ed.figs()));
		assertEquals(Color.green, ed.fpA.getFillColor());
	}

	//uma classe que não é das mensagens não é lida: a recepção para ali
	@Test
	public void classeForaDasMensagensNaoEhLida() throws Exception {
		recebe(msg(new Point(5, 6), "mouseMovedPointer", Color.green, "1", "ana", new Date()));
		assertFalse(Collections.list(ed.figs()).contains(ed.fpA));
	}

	@Test
	public void notificacaoDeLockPintaAsFiguras() throws Exception {
		Fig livre = new Fig(0, 0, 10, 10), presa = new Fig(20, 0, 10, 10), verde = new Fig(40, 0, 10, 10);
		FigEdge arestaPresa = new FigEdge(new Point(0, 0), new Point(20, 20));
		FigEdge arestaLivre = new FigEdge(new Point(0, 20), new Point(20, 0));
		verde.setFillColor(Color.green);
		livre.setFillColor(Color.red); //lock já liberado
		arestaLivre.setLineColor(Color.red);
		for (Fig f : new Fig[] {livre, presa, verde, arestaPresa, arestaLivre})
			ed.add(f);
		// Rows are {login, id}. Figures locked by another login turn red (the fill for boxes, the
		// line for edges). The own lock keeps its green, and unlisted red figures go back to a
		// white fill or a black line.
		recebe(msg(msg(lock("ze", presa), lock("ze", arestaPresa), lock("eu", verde)), "PROT_notify_lock"));
		assertEquals(Color.white, livre.getFillColor());
		assertEquals(Color.red, presa.getFillColor());
		assertEquals(Color.green, verde.getFillColor());
		assertEquals(Color.red, arestaPresa.getLineColor());
		assertEquals(Color.black, arestaLivre.getLineColor());
	}
}
