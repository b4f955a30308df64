/*
 * Holds one health contact as a set of TableAttribut columns, and each getter and setter reads or
 * writes its attribute's value. getAttributs appends the columns after the id in a fixed order,
 * and BaseRepository uses that order for the table schema, queries and reads. Text fields default
 * to empty strings and the icon index to -1.
 */
package com.meltevik.medirappel.bdd.contact;

import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.TableAttribut;

import java.util.List;

/**
 * Contact de santé (médecin, pharmacie...) ; icone est l'index de l'icône choisie, -1 sans icône.
 */
public class ContactBean extends BaseBean {

	private TableAttribut<String> nom = new TableAttribut<String>("nom", "");
	private TableAttribut<String> specialite = new TableAttribut<String>("specialite", "");
	private TableAttribut<String> telephone = new TableAttribut<String>("telephone", "");
	private TableAttribut<String> email = new TableAttribut<String>("email", "");
	private TableAttribut<String> adresse = new TableAttribut<String>("adresse", "");
	private TableAttribut<String> codePostal = new TableAttribut<String>("codePostal", "");
	private TableAttribut<String> ville = new TableAttribut<String>("ville", "");
	/**
	 * The Integer default makes this column INTEGER in the generated table.
	 */
	private TableAttribut<Integer> icone = new TableAttribut<Integer>("icone", -1);

	public String getNom() {
		return nom.getValue();
	}

	public void setNom(String nom) {
		this.nom.setValue(nom);
	}

	public String getSpecialite() {
		return specialite.getValue();
	}

	public void setSpecialite(String specialite) {
		this.specialite.setValue(specialite);
	}

	public String getTelephone() {
		return telephone.getValue();
	}

	public void setTelephone(String telephone) {
		this.telephone.setValue(telephone);
	}

	public String getEmail() {
		return email.getValue();
	}

	public void setEmail(String email) {
		this.email.setValue(email);
	}

	public String getAdresse() {
		return adresse.getValue();
	}

	public void setAdresse(String adresse) {
		this.adresse.setValue(adresse);
	}

	public String getCodePostal() {
		return codePostal.getValue();
	}

	public void setCodePostal(String codePostal) {
		this.codePostal.setValue(codePostal);
	}

	public String getVille() {
		return ville.getValue();
	}

	public void setVille(String ville) {
		this.ville.setValue(ville);
	}

	/**
	 * A null set here is stored as NULL by save, and when read back it leaves the default -1.
	 */
	public Integer getIcone() {
		return icone.getValue();
	}

	public void setIcone(Integer icone) {
		this.icone.setValue(icone);
	}

	@Override
	public List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list) {
		list.add(nom);
		list.add(specialite);
		list.add(telephone);
		list.add(email);
		list.add(adresse);
		list.add(codePostal);
		list.add(ville);
		list.add(icone);
		return list;
	}
}
