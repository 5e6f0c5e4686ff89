package org.tigris.gef.base;

import java.awt.Color;
import java.util.ArrayList;

//implementada pela aplicação que usa o editor colaborativo
public abstract class objectNames {

	//recebe do servidor os nomes (uid) das figuras
	public abstract void setNames(ArrayList l);

	//guarda os ids das figuras com lock local
	public abstract void gravaIDs();

	/**
	 * Turns a figure's owner into the uid string sent to the server.
	 */
	public abstract String getUID(Object owner);

	//chamado antes de enviar os eventos em atraso
	public abstract void EnviaAtraso();

	//lock negado
	public abstract void AvisaDeny(Color c);
}
