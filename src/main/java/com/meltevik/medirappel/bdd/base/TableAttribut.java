package com.meltevik.medirappel.bdd.base;

import java.io.Serializable;

/**
 * Une colonne d'une table : son nom et sa valeur. Le type de la colonne est celui de la valeur par
 * défaut (String, Integer, Long, Float, Boolean ou Calendar).
 */
public class TableAttribut<T> implements Serializable {

	private final String name;
	private final Class<?> type;
	private T value;

	public TableAttribut(String name, T defaultValue) {
		this.name = name;
		this.type = defaultValue.getClass();
		this.value = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
