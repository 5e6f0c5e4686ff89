package org.tigris.gef.base;

import java.awt.Color;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.tigris.gef.presentation.Fig;

/**
 * Sends this editor's events to the collaboration server from its own thread. The login goes
 * first, then objAenviar is drained every 50 ms. The lock lists hold String[2] entries of {user
 * login, figure global id}.
 */
public class ClienteConectaGEF extends Thread {

	private String serverName;
	private int serverPort;
	private String lo;
	private String pass;
	/**
	 * Stays null until ClienteRecebe stores the literal "1" (granted) or "0" (denied). WaitLock
	 * compares it by reference, so only those literals match.
	 */
	public volatile String lockOK=null;
	
	private Socket socket; //socket para comunicação com servidor
	private ObjectOutputStream os; // stream de saida de dados para enviar ao servidor
	private ObjectInputStream is;  // stream de entrada para receber objetos do servidor
	public volatile boolean connected; // connectado ou não

	private ClienteRecebe cr;
	
	public Vector objAenviar; //fila de objetos a enviar ao servidor
	
	private Color cor_telepointer;
	private String id_telepointer;
	
	private int tipo_lock=1;
	private int nivel_lock=3;

	public ArrayList lock_Local = new ArrayList(); //locks do usuário local
	public ArrayList lock_Geral = new ArrayList(); //locks recebidos do servidor
	
	public JLabel nome_lock;
	public JTextArea texto_lock;

	public DefaultTableModel janelaLocks;

	public objectNames canal_nomes;

	public Vector objFila = new Vector();
	
	 public boolean EventosArgo = false;
	 
	public void setaCorTelepointer(Color c) {
		cor_telepointer=c;
	}
	public Color getCorTelepointer() {
		return cor_telepointer;
	}
	
	public void setaIdTelepointer(String c) {
		id_telepointer=c;
	}
	public String getIdTelepointer() {
		return id_telepointer;
	}
	
	public String getLogin() {
		return lo;
	}
	
	public void setaTipoLock(int n) {
		tipo_lock=n;
	}
	public int getTipoLock() {
		return tipo_lock;
	}

	public void setaNivelLock(int n) {
		nivel_lock=n;
	}
	public int getNivelLock() {
		return nivel_lock;
	}

	
	public void setaNomeLocal() {
		nome_lock.setText("Locks - Usuário atual:" +lo);
	}

	public void AdicionaLockLocal(String f) {
		setaNomeLocal();
		String x[]=new String[2];
		x[0]=lo;
		x[1]=f;
		lock_Local.add(x);
		AtualizaJanelaLocal();
	}
	
	/**
	 * The window is rebuilt after every id, not once at the end.
	 */
	public void AdicionaLockLocal(ArrayList l) {
		setaNomeLocal();
		for(int i=0; i < (l.size()); i++) {
			String x[]=new String[2];
			x[0]=lo;
			x[1]=(String)l.get(i);
			lock_Local.add(x);
			AtualizaJanelaLocal();
		}
	}

	/**
	 * Only the first entry with this id is removed.
	 */
	public void RemoveLockLocal(String f) {
		setaNomeLocal();
		for(int i=0; i < (lock_Local.size()); i++) {
			String x[]=(String [])lock_Local.get(i);
			if(x[1].equals(f)) {
				lock_Local.remove(x);
				AtualizaJanelaLocal();
				return;
			}
		}
	}
	
	/**
	 * Replaces the whole local list with the ids in l, all owned by lo.
	 */
	public void RemoveLockLocal(ArrayList l) {
		setaNomeLocal();
		lock_Local.clear();
		for(int i=0; i < (l.size()); i++) {
			String x[]=new String[2];
			x[0]=lo;
			x[1]=(String)l.get(i);
			lock_Local.add(x);
			AtualizaJanelaLocal();
		}
	}

	public boolean ExisteLockLocal(String f) {
		for(int i=0; i < (lock_Local.size()); i++) {
			String y[]=(String [])lock_Local.get(i);
			if(y[1].equals(f))
				return true;
		}
		return false;
	}
	
	/**
	 * True only when an entry for f belongs to a user other than lo.
	 */
	public boolean ExisteLockLocalUser(String f) {
 		for(int i=0; i < (lock_Local.size()); i++) {
			String y[]=(String [])lock_Local.get(i);
			if(y[1].equals(f))
				if(!y[0].equals(lo))
					return true;
		}
		return false;
	}
	
	public void RemoveTodosLockLocal() {
		setaNomeLocal();
		lock_Local.clear();
		AtualizaJanelaLocal();
	}
	
	public void AtualizaJanelaLocal() {
		//primeiro retira qualquer lock existente do local
		Vector x = janelaLocks.getDataVector();
		int j=0;
		// removeRow shifts later rows up and x is the model's live vector, so the scan restarts at
		// 0 after each removal.
		while(j < (x.size())) {
			Vector w  = (Vector)x.elementAt(j);
			String p = (String) w.elementAt(0);
			if(p.equals(lo)) {
				janelaLocks.removeRow(j);
				j=0;
				continue;
			} 
			j++;
		}

		//agora coloca os que são do local na lista /// evita que gere repetição
		for(int i=0; i < (lock_Local.size()); i++) {
			String y[]=(String [])lock_Local.get(i);
			String n[] = new String[2];
			n[0]=y[0];
			n[1]=ObtemNomeAmigavel(y[1]); 
			// Rows are keyed by user and friendly name, so two figures with the same name show as
			// one row.
			if(!inseridoLista(n[0],n[1]))
				janelaLocks.addRow(n);
		}
		canal_nomes.gravaIDs(); //envia os nomes
	}
	
	public void AtualizaJanelaGeral() {
		//primeiro retira qualquer lock existente de outros usuários
		Vector x = janelaLocks.getDataVector();
		int j=0;
		while(j < (x.size())) {
			Vector w  = (Vector)x.elementAt(j);
			String p = (String) w.elementAt(0);
			if(!(p.equals(lo))) {
				janelaLocks.removeRow(j);
				j=0;
				continue;
			} 
			j++;
		}

		//agora coloca os dos outros usuários na lista /// evita que gere repetição
		for(int i=0; i < (lock_Geral.size()); i++) {
			String y[]=(String [])lock_Geral.get(i);
			String n[] = new String[2];
			n[0]=y[0];
			n[1]=ObtemNomeAmigavel(y[1]); 
			if(!inseridoLista(n[0],n[1]))
				if(!n[0].equals(lo))//apenas colocar os nomes que não sejam seus
					janelaLocks.addRow(n);
		}
		canal_nomes.gravaIDs(); //envia os nomes
	}

	/**
	 * Returns the text after the last '.' of classNameAndBounds(). Without a '.', lastIndexOf
	 * gives -1 and the whole text is kept. Empty when no figure has this global id.
	 */
	private String ObtemNomeAmigavel(String p) {
		String ret="";
		Enumeration figs = Globals.curEditor().figs();
		while (figs.hasMoreElements()) {
			Fig f = (Fig) (figs.nextElement());
			if(String.valueOf(f.getGlobalID()).equals(p)) {
				ret = f.classNameAndBounds();
				ret=ret.substring(ret.lastIndexOf(".")+1,ret.length());
				return ret;
			}
		}
		return ret;
	}
	
	/**
	 * Owners from the server are checked before local ones. tip comes back unchanged when
	 * disconnected or unlocked.
	 */
	public String ProcuraProprietario(String obj,String tip) {
		String r=tip;
		if(!connected) return r;
		
		for(int i=0; i < (lock_Geral.size()); i++) {
			String y[]=(String [])lock_Geral.get(i);
			if(y[1].equals(obj)) {
				r=r +"Proprietário do lock: "+y[0];
				return r;
			}
		}
		for(int i=0; i < (lock_Local.size()); i++) {
			String y[]=(String [])lock_Local.get(i);
			if(y[1].equals(obj)) {
				r=r +"Proprietário do lock: "+y[0];
				return r;
			}
		}
		return r;
	}
	
	public String ProcuraProprietarioID(String id) {
		if(!connected) return "";
		Enumeration figs = Globals.curEditor().figs();
		while (figs.hasMoreElements()) {
			Fig f = (Fig) (figs.nextElement());
			
			Object value = f.getOwner();
			if (value != null) {
				if(canal_nomes.getUID(value).equals(id)) 
					return ProcuraProprietario(String.valueOf(f.getGlobalID()),"");
			}
		}
		return "";
	}
	
	private boolean inseridoLista(String y, String z) {
		//verifica se o par usuário/nome já está na janela de locks
		Vector x = janelaLocks.getDataVector();
		for(int i=0; i < (x.size()); i++) {
			Vector w  = (Vector)x.elementAt(i);
			String p = (String) w.elementAt(0);
			String s = (String) w.elementAt(1);
			if(p.equals(y) && s.equals(z))
				return true;
		}
		return false;
	}
	
	/**
	 * Busy-waits in 25 ms steps until an answer arrives or the link drops. Only a denial returns
	 * false, so no connection or a drop counts as granted. A lockOK left from an earlier answer
	 * ends the wait at once.
	 */
	public boolean WaitLock() {
		if(!connected) {
			System.out.println("Tentando obter lock com cliente não conectado!!!!");	
			return true;
		}
		
		try {
			while(lockOK== null && connected) {
				// sleep is static, so it blocks the calling thread, not this one.
				sleep(25);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(lockOK == "0") {
			return false;
		}
		return true;
	}
	
	/**
	 * The shape [event, name] or [event, name, extra] matches what ClienteRecebe reads. The event
	 * is dropped silently while disconnected.
	 */
	public void EnviaEvento(Object me,String evento) {
		if(connected) {
			ArrayList list = new ArrayList();
			list.add(me);
			list.add(evento);
			objAenviar.add(list);
		}
	}
	
	public void EnviaEvento(Object me,String evento,Object terceiro) {
		if(connected) {
			ArrayList list = new ArrayList();
			list.add(me);
			list.add(evento);
			list.add(terceiro);
			objAenviar.add(list);
		}
	}
	
	/**
	 * Events pile up in objFila until a mouseReleased arrives. Then the whole burst is dropped if
	 * EventosArgo is false, or queued after a 350 ms pause.
	 */
	public void EnviaEventoAtraso(Object me,String evento) {
		if(connected) {
			ArrayList list = new ArrayList();
			list.add(me);
			list.add(evento);
			objFila.add(list);
			if(evento.indexOf("mouseReleased")>-1) {
				
				if(!EventosArgo) {
					objFila.clear();
					return;
				} 
				
				canal_nomes.EnviaAtraso();
				
				
				
				try {
					// Blocks the calling thread, not this one.
					sleep(350);
				}catch (Exception e) { e.printStackTrace();
				} 
				

				for(int i=0;i<objFila.size();i++)
					objAenviar.add(objFila.elementAt(i));
				objFila.clear();
			}
		}
	}
	

	public ClienteConectaGEF() 
	{
		connected = false;
		objAenviar =  new Vector();
	}
	
	public void SetaConecta(String s,int port,String login, String senha) {
		serverName = s;
		serverPort = port;
		lo=login;
		pass=senha;
	}

	
	protected void connect() {
		try {
			//se já tiver um socket aberto fecha-o
			if (socket != null) {
				try { os.close(); } catch (Exception ignored) {}
				try { is.close(); } catch (Exception ignored) {}
				try { socket.close(); } catch (Exception ignored) {}
			}
			InetAddress end = getHostAddress(serverName); //pega endereço atual do servidor
			socket = new Socket(end,serverPort); //conecta
			// The output stream is built first because the ObjectInputStream constructor waits for
			// the peer's stream header. Opening the input first on both ends would hang.
			os = new ObjectOutputStream(socket.getOutputStream()); //seta o objeto para enviar dados
			is = new ObjectInputStream(socket.getInputStream()); //seta o objeto para receber dados
			
			//fala para o editor poder receber do servidor
			connected = true;
			cr = new ClienteRecebe(socket, is);
			cr.start();	
		}catch (Exception e) {
			e.printStackTrace();
			// When the first connect fails, socket is still null and this close just throws into
			// the ignored catch.
			try { socket.close(); } catch (Exception ignored) {}
			connected = false;
		}
	}
	
	//loop não finito da comunicação cliente-servidor
	public void run() 
	{
		try {
			connect();
			if(!connected) return; //sem conexão não há o que enviar
			ArrayList list=new ArrayList();
			// Login message shape: [[login, password], "GEF"].
			list.add(lo);
			list.add(pass);
			ArrayList login=new ArrayList();
			login.add(list);
			login.add("GEF");
			envia(login); //direto: eventos já na fila não podem ir antes do login
			// Ends only through an exception. After envia disconnects, the loop keeps removing
			// queued objects, which envia then discards.
			while (true) {
				while(!objAenviar.isEmpty()) //retira cada um ao enviar: o que chegar no meio não se perde
					envia(objAenviar.remove(0));
				sleep(50);
			}
		}catch (Exception e) {
			e.printStackTrace();
			disconnect();
		}
	}

	
	/**
	 * Synchronized so a direct call and the run loop never interleave two objects on the stream.
	 */
	public synchronized void envia(Object data) {
		if (connected) {
			try {
				os.writeObject(data);
				os.flush(); //deve esvaziar o buffer de qualquer forma, para não se perder objetos
			} catch (Exception e) {
				e.printStackTrace();
				disconnect();
			}
		}
	}
	
	/**
	 * Waits 3 s on the calling thread before closing. If a close throws, connected stays true.
	 */
	public void disconnect() {
		try {
			sleep(3000);
			is.close();
			os.close();
			socket.close();
			connected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	//método que converte o endereço IP em texto (a.b.c.d) do servidor
	private InetAddress getHostAddress(String host) 
	throws UnknownHostException 
	{
		// Takes only a dotted IPv4 literal, with no DNS lookup. A hostname throws
		// NumberFormatException and fewer than four parts throws ArrayIndexOutOfBoundsException;
		// connect catches both.
		String[] oct = host.split("\\."); //separa os octetos da string
		byte[] val = new byte[4]; //cria um vetor de bytes com 4 posições
		//loop para colocar os valores separados por . da string em um byte
		for(int count = 0; count< 4; count++) {
			// Octets above 127 wrap to the same bit pattern, e.g. 200 becomes (byte)-56, which is
			// 0xC8.
			val[count]=(byte)Integer.parseInt(oct[count]);
		}
		InetAddress addr = InetAddress.getByAddress(host, val); //pega o endereço do host
		return addr;
	}
}
