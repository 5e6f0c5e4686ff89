package org.tigris.gef.base;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.tigris.gef.presentation.FigPointer;

//faz nos testes o papel da aplicação: cria o editor, a tabela de locks, o rótulo e o objectNames
class Aplicacao extends objectNames {

	Editor ed = new Editor();
	ClienteConectaGEF cliente = ed.clienteEnvia;
	ArrayList nomes; //último setNames
	Color negado; //cor do último AvisaDeny
	int atrasos; //chamadas de EnviaAtraso

	/**
	 * Unit tests pass port 0 and never call start. ServidorColabTest starts the client.
	 */
	Aplicacao(String login, String senha, int porta) {
		cliente.SetaConecta("127.0.0.1", porta, login, senha);
		cliente.janelaLocks = new DefaultTableModel(new Object[] {"usuário", "figura"}, 0);
		cliente.nome_lock = new JLabel();
		cliente.canal_nomes = this;
	}

	public void setNames(ArrayList l) {
		nomes = l;
	}

	public void gravaIDs() {
	}

	public String getUID(Object owner) {
		// Assumes String owners. Any other owner type throws ClassCastException.
		return (String) owner;
	}

	public void EnviaAtraso() {
		atrasos++;
	}

	public void AvisaDeny(Color c) {
		negado = c;
	}

	//nome mostrado no telepointer
	static String nome(FigPointer fp) throws Exception {
		// Reads FigPointer's private field "nome" by reflection. Renaming that field fails only at
		// run time.
		java.lang.reflect.Field f = FigPointer.class.getDeclaredField("nome");
		f.setAccessible(true);
		return (String) f.get(fp);
	}
}
