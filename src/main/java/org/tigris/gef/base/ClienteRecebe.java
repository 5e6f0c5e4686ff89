package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigPointer;

/**
 * Reads server messages, lists shaped [payload, event name, ...], and replays them on the current
 * editor until the stream fails or "ERRO" arrives.
 */
public class ClienteRecebe extends Thread {

	private Socket socket; //socket para comunicação com servidor
	private ObjectInputStream is; //stream de entrada para receber os objetos do servidor

	private Editor e; //editor atual
	
	public ArrayList lock_Geral;

	/**
	 * Filter patterns are tried in order and the final !* rejects everything else, so a new
	 * message class must be listed. EventObject is needed as a superclass of the AWT events.
	 */
	public ClienteRecebe(Socket s, ObjectInputStream i) {
		socket = s;
		is = i;
		//só as classes das mensagens do servidor: listas, textos, cores, pontos e eventos do AWT
		is.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.util.EventObject;java.lang.*;java.awt.*;java.awt.event.*;!*"));
	}

	public void run() {
		try{
			boolean clientTalking=true;
			while (clientTalking) {
				Object clientObject = is.readObject();
				//a informação que entrou na stream é uma lista
				ArrayList list = (ArrayList) clientObject;
				//retira a informação e evento
				Object eventoGeral = list.get(0);
				String nomeEvento = (String) list.get(1);

				//pega o editor atual
				e=Globals.curEditor();


				//verifica se vai sair
				if(nomeEvento.equals("ERRO")) {
					// An ERRO message marks the sender disconnected and ends this thread.
					Globals.curEditor().clienteEnvia.connected=false;
					return;
				}

				//---------------------------------------
				//------- implementação dos TELEPOINTERS ---------
				
				if(nomeEvento.equals("mouseMovedPointer")) {
					FigPointer fp = e.fpA;
					// Telepointer message shape: [Point, name, Color, pointer id, label]. Any id
					// other than "1" drives fpB.
					String Id_tele = (String) list.get(3); //não recebe o id no objeto evento
					//apenas dois ponteiros são suportados: fpA (id "1") e fpB
					if(Id_tele.equals("1"))
						fp = e.fpA;
					else
						fp = e.fpB;
					fp.setaCor((Color)list.get(2));
					fp.setaNome((String)list.get(4));
					fp.setLocation((Point)eventoGeral);
					e.add(fp);
				}
				//---------------------------------------
				//----- fim implementação dos TELEPOINTERS -------
				//---------------------------------------
				if(nomeEvento.equals("mouseEntered")) {
					e.mouseEnteredImpl((MouseEvent) eventoGeral); 
				}
				if(nomeEvento.equals("mouseExited")) {
					e.mouseExitedImpl((MouseEvent) eventoGeral); 
				}
				
				if(nomeEvento.equals("mousePressed")) {
					e.mousePressedImpl((MouseEvent) eventoGeral); 
				}
				if(nomeEvento.equals("mouseReleased")) {
					e.mouseReleasedImpl((ArrayList) eventoGeral); 
				}
				
				
				if(nomeEvento.equals("mouseClicked")) {
					e.mouseClickedImpl((MouseEvent) eventoGeral); 
				}
				if(nomeEvento.equals("mouseDragged")) {
					e.mouseDraggedImpl((MouseEvent) eventoGeral); 
				}
			
				if(nomeEvento.equals("mouseMovedEditor")) {
					e.mouseMovedImpl((MouseEvent) eventoGeral); 
				}
				if(nomeEvento.equals("mouseMoved")) {
					e.getModeManager().mouseMovedImpl((MouseEvent) eventoGeral); 
				}
				if(nomeEvento.equals("keyTyped")) {
					e.keyTypedImpl((KeyEvent) eventoGeral); 
				}
				if(nomeEvento.equals("keyPressed")) {
					e.keyPressedImpl((KeyEvent) eventoGeral); 
				}
				if(nomeEvento.equals("keyReleased")) {
					e.keyReleasedImpl((KeyEvent) eventoGeral); 
				}
				
				
				//---------------------------------------
				//-------- implementação do LOCK --------
				if(nomeEvento.equals("PROT_lock_granted")) {
					// The literal must stay as is, because WaitLock compares lockOK with ==
					// against "0".
					Globals.curEditor().clienteEnvia.lockOK="1";
				}
				if(nomeEvento.equals("PROT_lock_deny")) {
					Globals.curEditor().clienteEnvia.lockOK="0";

					//lock negado: aparece na tela a mensagem de erro
					Globals.curEditor().clienteEnvia.canal_nomes.AvisaDeny(Globals.curEditor().clienteEnvia.getCorTelepointer());
				}
				if(nomeEvento.equals("PROT_notify_lock")) {
					ArrayList selecionados = (ArrayList)eventoGeral;
					// The server list replaces lock_Geral entirely. Its entries are String[2] of
					// {user, global id}.
					Globals.curEditor().clienteEnvia.lock_Geral=selecionados;
					Globals.curEditor().clienteEnvia.AtualizaJanelaGeral();
					//atualiza as cores das figuras do editor conforme os locks recebidos
					Enumeration figs = (e.figs()); 
					while (figs.hasMoreElements()) {
						Fig f = (Fig) (figs.nextElement());
						if(f instanceof FigPointer) continue;
						// == on Color matches only the Color.green constant itself, so an equal
						// colour made elsewhere isn't skipped.
						if(f.getFillColor()==Color.green) continue; //ignora quem estiver em Green
						if(f instanceof FigEdge)
							if(f.getLineColor()==Color.green)continue;
						
						
						// Red marks a figure with any entry in the list. Every other figure gets a
						// black line or white fill, wiping any earlier colour.
						if (existeLock(selecionados,String.valueOf(f.getGlobalID()))) {
							if(f instanceof FigEdge) {
								f.setLineColor(Color.red);
								f.endTrans();
							} else {
								f.setFillColor(Color.red);
								f.setFilled(true);
								f.endTrans();
							}
							continue;
						}
						//caso a figura esteja livre de lock
						if(f instanceof FigEdge) {
							f.setLineColor(Color.black);
							f.endTrans();
						} else {
							f.setFillColor(Color.white);
							f.setFilled(true);
							f.endTrans();
						}
					}
					
					//aqui que serão inseridos ou atualizados os novos valores vindos do uid
					if(list.size()>2) {
						ArrayList figsMudaNome = (ArrayList)list.get(2);
						Globals.curEditor().clienteEnvia.canal_nomes.setNames(figsMudaNome);
					}
					
				}
				//---------------------------------------
				//-------- fim implementação do LOCK ----
				//---------------------------------------
				
				
				if (clientObject==null) 
					clientTalking=false;
			}
		}catch (Exception i) {
			i.printStackTrace();
			// Any read or cast failure ends the thread and marks the client disconnected.
			Globals.curEditor().clienteEnvia.connected=false; //sem recepção não há conexão
		}
	}

	//método que verifica se já existe um lock ativo naquela figura	
	private boolean existeLock(ArrayList l,String f) {
		for(int i=0; i < (l.size()); i++) {
			// Entries are String[2], and the figure id sits at index 1.
			String x[]=(String [])l.get(i);
			if(x[1].equals(f))
				return true;
		}
		return false;
	}
	
	
	private void PintaFigura(Fig f,Color c) {
	}
}
