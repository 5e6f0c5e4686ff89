/*
 * Checks the client's local lock bookkeeping with no server, since the client is never started. A
 * row owned by another user is put in the table first. Locks are then added by single id and by
 * list, and removed one at a time and then all at once. The table, the label and ExisteLockLocal
 * are checked after each step.
 */
package org.tigris.gef.base;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;
import org.tigris.gef.presentation.Fig;

public class ClienteConectaGEFTest {

	@Test
	public void tabelaDeLocksLocal() {
		Aplicacao app = new Aplicacao("eu", "x", 0);
		ClienteConectaGEF c = app.cliente;
		DefaultTableModel t = c.janelaLocks;
		Fig a = new Fig(1, 2, 3, 4), b = new Fig(5, 6, 7, 8), d = new Fig(9, 9, 9, 9);
		app.ed.add(a);
		app.ed.add(b);
		app.ed.add(d);
		String ia = String.valueOf(a.getGlobalID()), ib = String.valueOf(b.getGlobalID()), id = String.valueOf(d.getGlobalID());
		t.addRow(new Object[] {"ze", "Fig[0, 0, 0, 0]"});

		c.AdicionaLockLocal(ia);
		c.AdicionaLockLocal(new ArrayList(Arrays.asList(ib, id)));
		assertTrue(c.nome_lock.getText().endsWith(":eu"));
		assertEquals(3, c.lock_Local.size());
		// The table holds one foreign row plus three local ones, and row 1 describes a.
		assertEquals(4, t.getRowCount());
		assertEquals("Fig[1, 2, 3, 4]", t.getValueAt(1, 1));
		assertTrue(c.ExisteLockLocal(ib));

		c.RemoveLockLocal(ib);
		assertFalse(c.ExisteLockLocal(ib));
		assertTrue(c.ExisteLockLocal(ia));
		assertEquals(3, t.getRowCount());

		c.RemoveTodosLockLocal();
		assertFalse(c.ExisteLockLocal(ia));
		assertEquals(1, t.getRowCount());
		assertEquals("ze", t.getValueAt(0, 0));
	}
}
