// Stand-in for the GEF collaboration server, which can't be had here: not the real server.
// java stubs/ServidorColab.java PORTA LOGIN:SENHA ...  (porta 0: uma livre; a primeira linha impressa dá a porta)
// Autentica, concede e libera locks, notifica os locks e repassa os demais eventos aos outros clientes.
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServidorColab extends Thread {

	static Map senhas = new HashMap(); //login -> senha
	static ArrayList clientes = new ArrayList(); //conexões autenticadas
	static Map locks = new LinkedHashMap(); //id da figura -> conexão dona

	Socket socket;
	ObjectOutputStream os;
	String login;

	ServidorColab(Socket s) {
		socket = s;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] par = args[i].split(":", 2);
			senhas.put(par[0], par[1]);
		}
		System.out.println("ServidorColab na porta " + ss.getLocalPort());
		while (true)
			new ServidorColab(ss.accept()).start();
	}

	static ArrayList lista(Object... itens) {
		return new ArrayList(Arrays.asList(itens));
	}

	synchronized void envia(Object o) {
		try {
			os.writeObject(o);
			os.flush();
		} catch (IOException e) {
		}
	}

	//envia a todos os outros clientes
	static void outros(ServidorColab de, Object o) {
		for (Iterator i = clientes.iterator(); i.hasNext();) {
			ServidorColab c = (ServidorColab) i.next();
			if (c != de)
				c.envia(o);
		}
	}

	//todos os locks como {login, id}, com os nomes de um clear
	static void notifica(ServidorColab de, Object nomes) {
		ArrayList l = new ArrayList();
		for (Iterator i = locks.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			l.add(new String[] {((ServidorColab) e.getValue()).login, (String) e.getKey()});
		}
		ArrayList m = lista(l, "PROT_notify_lock");
		if (nomes != null)
			m.add(nomes);
		outros(de, m);
	}

	public void run() {
		try {
			os = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream is = new ObjectInputStream(socket.getInputStream());
			//só as classes das mensagens dos clientes
			is.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.util.EventObject;java.lang.*;java.awt.*;java.awt.event.*;!*"));
			ArrayList par = (ArrayList) ((ArrayList) is.readObject()).get(0);
			if (!par.get(1).equals(senhas.get(par.get(0)))) {
				envia(lista("ERRO", "ERRO"));
				return;
			}
			login = (String) par.get(0);
			synchronized (clientes) {
				clientes.add(this);
			}
			while (true)
				trata((ArrayList) is.readObject());
		} catch (Exception e) {
		} finally {
			synchronized (clientes) {
				clientes.remove(this);
				if (locks.values().removeAll(Collections.singleton(this)))
					notifica(this, null);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	void trata(ArrayList m) {
		Object id = m.get(0);
		String evento = (String) m.get(1);
		synchronized (clientes) {
			if (evento.equals("PROT_lock_request")) {
				Object dono = locks.get(id);
				if (dono != null && dono != this) {
					envia(lista(id, "PROT_lock_deny"));
					return;
				}
				locks.put(id, this);
				envia(lista(id, "PROT_lock_granted"));
				if (dono == null)
					notifica(this, null);
			} else if (evento.equals("PROT_lock_release")) {
				if (locks.remove(id, this))
					notifica(this, null);
			} else if (evento.equals("PROT_lock_clear")) {
				locks.values().removeAll(Collections.singleton(this));
				notifica(this, id);
			} else
				outros(this, m);
		}
	}
}
