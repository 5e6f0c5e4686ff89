// Exemplo: o papel da aplicação que usa a biblioteca (editor, tabela de locks, objectNames).
// mvn -B package; java -cp target/classes example/Exemplo.java 127.0.0.1 PORTA LOGIN SENHA ID_TELEPOINTER
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.tigris.gef.base.ClienteConectaGEF;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.objectNames;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * Editor's own ClienteConectaGEF object is reused at 30, so the lock calls below and the events
 * Editor sends go through the same client.
 */
public class Exemplo extends objectNames {

	Editor ed = new Editor();
	ClienteConectaGEF c = ed.clienteEnvia;
	JLabel aviso = new JLabel(" ");
	ArrayList ids = new ArrayList(); //linhas {id da figura, dono} do próximo clear

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new Exemplo(args));
	}

	/**
	 * args are host, port, login, password and telepointer id. The lock table, the label and
	 * canal_nomes are assigned before c.start() at 71. A telepointer id of "1" gets red and any
	 * other id gets blue.
	 */
	Exemplo(String[] args) {
		//o mesmo diagrama, na mesma ordem, em todos os clientes
		Fig a = new Fig(40, 40, 80, 40), b = new Fig(280, 180, 80, 40);
		Fig aresta = new FigEdge(new Point(120, 80), new Point(280, 180));
		a.setOwner("Classe1");
		b.setOwner("Classe2");
		aresta.setOwner("Associacao1");
		// Figures are painted in insertion order and hit() scans from the last one, so aresta lies
		// under both boxes. hit() tests bounding rectangles, so a click at (130, 170) selects
		// aresta, whose bounds are (120, 80, 160, 100), even though it is far from the drawn line.
		ed.add(aresta);
		ed.add(a);
		ed.add(b);
		c.janelaLocks = new DefaultTableModel(new Object[] {"usuário", "figura"}, 0);
		c.nome_lock = new JLabel("Locks");
		c.canal_nomes = this;
		c.setaIdTelepointer(args[4]);
		c.setaCorTelepointer(args[4].equals("1") ? Color.red : Color.blue);
		// This listener runs alongside the Editor's own listener, so each press is also sent to
		// the others and selects the topmost figure.
		ed.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				pede(ed.hit(me.getPoint()));
			}
		});
		JTable tabela = new JTable(c.janelaLocks);
		tabela.setPreferredScrollableViewportSize(new Dimension(400, 80));
		JPanel locks = new JPanel(new BorderLayout());
		locks.add(c.nome_lock, BorderLayout.NORTH);
		locks.add(new JScrollPane(tabela), BorderLayout.CENTER);
		locks.add(aviso, BorderLayout.SOUTH);
		JFrame janela = new JFrame(args[2]);
		janela.add(ed, BorderLayout.CENTER);
		janela.add(locks, BorderLayout.SOUTH);
		janela.setSize(420, 450);
		janela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		janela.setVisible(true);
		c.SetaConecta(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		c.start();
	}

	//pede o lock da figura; no espaço vazio larga todos
	void pede(Fig f) {
		// A click on empty space drops all local locks and sends the figure/owner rows last stored
		// by gravaIDs. It then returns green figures to a white fill or a black line. The colour
		// test uses ==, so only the Color.green constant set at 94 and 96 matches.
		if (f == null) {
			c.RemoveTodosLockLocal();
			c.EnviaEvento(ids, "PROT_lock_clear");
			for (Enumeration e = ed.figs(); e.hasMoreElements();) {
				Fig g = (Fig) e.nextElement();
				if (g.getFillColor() == Color.green)
					g.setFillColor(Color.white);
				if (g instanceof FigEdge && g.getLineColor() == Color.green)
					g.setLineColor(Color.black);
			}
		} else {
			String id = String.valueOf(f.getGlobalID());
			// lockOK is cleared before the request is sent. If WaitLock returns false, nothing is
			// marked and the return skips the repaint at 98.
			c.lockOK = null;
			c.EnviaEvento(id, "PROT_lock_request");
			if (!c.WaitLock())
				return;
			c.AdicionaLockLocal(id);
			if (f instanceof FigEdge)
				f.setLineColor(Color.green);
			else
				f.setFillColor(Color.green);
		}
		ed.damageAll();
	}

	/**
	 * Each row is {global id as a string, owner}. Every figure whose id matches gets that owner,
	 * and rows with no matching figure are ignored.
	 */
	public void setNames(ArrayList l) {
		for (int i = 0; i < l.size(); i++) {
			String[] linha = (String[]) l.get(i);
			for (Enumeration e = ed.figs(); e.hasMoreElements();) {
				Fig f = (Fig) e.nextElement();
				if (String.valueOf(f.getGlobalID()).equals(linha[0]))
					f.setOwner(linha[1]);
			}
		}
	}

	/**
	 * Rebuilds ids from every figure with a non-null owner, whether locked or not; each row holds
	 * the id string and getUID of the owner.
	 */
	public void gravaIDs() {
		ids = new ArrayList();
		for (Enumeration e = ed.figs(); e.hasMoreElements();) {
			Fig f = (Fig) e.nextElement();
			if (f.getOwner() != null)
				ids.add(new String[] {String.valueOf(f.getGlobalID()), getUID(f.getOwner())});
		}
	}

	public String getUID(Object owner) {
		return String.valueOf(owner);
	}

	public void EnviaAtraso() {
		c.EventosArgo = false; //o exemplo não guarda eventos seus
	}

	public void AvisaDeny(Color cor) {
		aviso.setForeground(cor);
		aviso.setText("lock negado");
	}
}
