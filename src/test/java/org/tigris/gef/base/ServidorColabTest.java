/*
 * Starts the server once per class as a separate JVM on a free port, with logins A:a and B:b. For
 * every test it connects two Aplicacao clients, b first and then a, so a's editor is the current
 * one. Both clients live in this JVM, so when the figure no is added to both editors, a change
 * applied by either client shows on the same object.
 */
package org.tigris.gef.base;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tigris.gef.presentation.Fig;

//o servidor substituto roda à parte, como no README; "a" é o editor atual, "b" o outro usuário
public class ServidorColabTest {

	static Process servidor;
	static int porta;
	Aplicacao b, a;
	Fig no = new Fig(10, 10, 40, 20);
	String id = String.valueOf(no.getGlobalID());

	@BeforeClass
	public static void sobe() throws Exception {
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServidorColab.java", "0", "A:a", "B:b")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The first line printed is "ServidorColab na porta N"; stripping the non-digits leaves N.
		porta = Integer.parseInt(new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine().replaceAll("\\D", ""));
	}

	@AfterClass
	public static void desce() {
		servidor.destroy();
	}

	static void espera(BooleanSupplier c) throws Exception {
		// Polls up to 200 times at 25 ms intervals, about 5 seconds, then asserts once more.
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++)
			Thread.sleep(25);
		assertTrue(c.getAsBoolean());
	}

	static MouseEvent mouse(Editor ed, int tipo, int x, int y) {
		return new MouseEvent(ed, tipo, 0, 0, x, y, 1, false);
	}

	Aplicacao inicia(String login, String senha) {
		Aplicacao app = new Aplicacao(login, senha, porta);
		app.cliente.start();
		return app;
	}

	//login certo: os dois conectados e o telepointer de b chega a a
	@Before
	public void conecta() throws Exception {
		b = inicia("B", "b");
		b.cliente.setaIdTelepointer("2");
		b.cliente.setaCorTelepointer(Color.magenta);
		a = inicia("A", "a");
		a.ed.add(no);
		// mouseMoved only queues a telepointer while the client is connected. So b keeps moving,
		// up to 100 tries 50 ms apart, until fpB appears in a's editor.
		for (int i = 0; i < 100 && !Collections.list(a.ed.figs()).contains(a.ed.fpB); i++) {
			b.ed.mouseMoved(mouse(b.ed, MouseEvent.MOUSE_MOVED, 60, 70));
			Thread.sleep(50);
		}
		assertTrue(Collections.list(a.ed.figs()).contains(a.ed.fpB));
	}

	@After
	public void desconecta() throws Exception {
		// b disconnects on its own thread while a disconnects here; join waits for both before the
		// next test.
		Thread t = new Thread(b.cliente::disconnect);
		t.start();
		a.cliente.disconnect();
		t.join();
	}

	@Test
	public void senhaErradaDesconecta() throws Exception {
		assertTrue(a.cliente.connected && b.cliente.connected);
		Aplicacao c = inicia("A", "errada");
		Thread.sleep(1000);
		assertFalse(c.cliente.connected);
	}

	@Test
	public void eventosDoEditorChegamAoOutro() throws Exception {
		assertEquals(Color.magenta, a.ed.fpB.getFillColor());
		assertEquals(new Point(60, 70), a.ed.fpB.getBounds().getLocation());
		assertEquals("B", Aplicacao.nome(a.ed.fpB));
		b.ed.add(new Fig(10, 10, 40, 20));
		b.ed.mousePressed(mouse(b.ed, MouseEvent.MOUSE_PRESSED, 20, 15));
		b.ed.mouseDragged(mouse(b.ed, MouseEvent.MOUSE_DRAGGED, 30, 25));
		b.ed.mouseReleased(mouse(b.ed, MouseEvent.MOUSE_RELEASED, 40, 35));
		b.ed.keyPressed(new KeyEvent(b.ed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		// In a's editor, no starts at (10, 10). The drag adds (10, 10), the release at (40, 35)
		// adds another (10, 10) and VK_RIGHT adds one pixel, giving (31, 30).
		espera(() -> no.getBounds().getLocation().equals(new Point(31, 30)));
	}

	@Test
	public void locks() throws Exception {
		Fig outra = new Fig(60, 10, 10, 10);
		no.setOwner("Classe1");
		b.ed.add(no);
		b.ed.add(outra);
		a.cliente.lockOK = null;
		a.cliente.EnviaEvento(id, "PROT_lock_request");
		assertTrue(a.cliente.WaitLock());
		// The notification reaches b, which paints no red because A holds the lock.
		espera(() -> no.getFillColor() == Color.red); //notificação recebida por b
		Globals.curEditor(b.ed);
		b.cliente.lockOK = null;
		b.cliente.EnviaEvento(id, "PROT_lock_request");
		assertFalse(b.cliente.WaitLock());
		// AvisaDeny receives magenta, the colour b set for its telepointer.
		assertEquals(Color.magenta, b.negado);
		a.cliente.EnviaEvento(String.valueOf(outra.getGlobalID()), "PROT_lock_request");
		espera(() -> b.cliente.janelaLocks.getRowCount() == 2);
		assertEquals("A", b.cliente.janelaLocks.getValueAt(0, 0));
		assertEquals("Proprietário do lock: A", b.cliente.ProcuraProprietario(id, ""));
		assertEquals("Proprietário do lock: A", b.cliente.ProcuraProprietarioID("Classe1"));
		a.cliente.EnviaEvento(id, "PROT_lock_release");
		espera(() -> no.getFillColor() == Color.white);
		ArrayList nomes = new ArrayList(Arrays.asList(id, "Classe2"));
		a.cliente.EnviaEvento(nomes, "PROT_lock_clear");
		// The clear carries {id, "Classe2"}. b's setNames gets that list, and outra, which A also
		// held, is released.
		espera(() -> nomes.equals(b.nomes));
		assertEquals(Color.white, outra.getFillColor());
	}

	@Test
	public void eventosEmAtraso() throws Exception {
		for (int x : new int[] {120, 25}) {
			// The first batch, at x = 120, is sent with EventosArgo false and must not move no.
			// The second batch presses at (20, 15) and drags to 25, moving no from x 10 to 15.
			// EnviaAtraso is called once in all.
			b.cliente.EventosArgo = x == 25; //a primeira leva é descartada
			b.cliente.EnviaEventoAtraso(mouse(b.ed, MouseEvent.MOUSE_PRESSED, 20, 15), "mousePressed");
			b.cliente.EnviaEventoAtraso(mouse(b.ed, MouseEvent.MOUSE_DRAGGED, x, 15), "mouseDragged");
			b.cliente.EnviaEventoAtraso(new ArrayList(Arrays.asList(mouse(b.ed, MouseEvent.MOUSE_RELEASED, x, 15))), "mouseReleased");
		}
		espera(() -> no.getBounds().x != 10);
		assertEquals(15, no.getBounds().x);
		assertEquals(1, b.atrasos);
	}

	@Test
	public void desconectarLiberaOsLocks() throws Exception {
		b.ed.add(no);
		a.cliente.lockOK = null;
		a.cliente.EnviaEvento(id, "PROT_lock_request");
		assertTrue(a.cliente.WaitLock());
		espera(() -> no.getFillColor() == Color.red);
		Globals.curEditor(b.ed);
		// Disconnecting makes the server release A's lock, and b's editor shows no in white again.
		a.cliente.disconnect();
		assertFalse(a.cliente.connected);
		espera(() -> no.getFillColor() == Color.white);
	}
}
