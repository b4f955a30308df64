package com.meltevik.medirappel.bdd.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objet stocké dans une table. Son id vaut -1 tant qu'il n'est pas enregistré.
 */
public abstract class BaseBean implements Serializable {

	private TableAttribut<Integer> id = new TableAttribut<Integer>("id", -1);

	public int getId() {
		return id.getValue();
	}

	public void setId(int id) {
		this.id.setValue(id);
	}

	/**
	 * Ajoute à la liste les colonnes propres au bean, dans l'ordre de la table.
	 */
	public abstract List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list);

	/**
	 * @return toutes les colonnes, l'id en premier
	 */
	public List<TableAttribut<?>> getAttributs() {
		List<TableAttribut<?>> list = new ArrayList<TableAttribut<?>>();
		list.add(id);
		return getAttributs(list);
	}
}
