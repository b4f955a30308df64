package com.meltevik.medirappel.bdd.profil.deplacement;

import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.TableAttribut;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeplacementBean extends BaseBean {

	/**
	 * Ids stored as one string, each preceded by ';', e.g. [3, 5] is stored as ";3;5"; an empty
	 * list gives "".
	 */
	private TableAttribut<String> profils = new TableAttribut<String>("profils", "");
	private ArrayList<Integer> profilsArray = null;
	private TableAttribut<String> titre = new TableAttribut<String>("titre", "");
	private TableAttribut<Calendar> dateDebut = new TableAttribut<Calendar>("dateDebut", Calendar.getInstance());

	private TableAttribut<Calendar> dateFin = new TableAttribut<Calendar>("dateFin", Calendar.getInstance());

	/**
	 * @return the profils
	 */
	public ArrayList<Integer> getIdsProfils() {

		// Parsed only on the first call; afterwards the cached list is returned, which setProfils
		// may replace.
		if (profilsArray == null) {
			profilsArray = new ArrayList<Integer>();
			String[] profilsTab = profils.getValue().split(";");
			for (String string : profilsTab) {
				// Skips the empty piece the leading ';' produces; non-numeric pieces are dropped
				// by the catch.
				if (string != null && !string.equals("")) {
					try {
						profilsArray.add(Integer.valueOf(string));
					} catch (Exception e) {}
				}
			}
		}
		return profilsArray;
	}

	/**
	 * @param profilsIds
	 *            the profil to add
	 */
	public void addProfils(Integer profilsIds) {

		// Charge les profils déjà enregistrés
		if (profilsArray == null) {
			getIdsProfils();
		}

		// Évite les doublons
		if (!profilsArray.contains(profilsIds)) {
			profilsArray.add(profilsIds);
		}

		// On transmet la ligne supplémentaire
		setProfils(profilsArray);
	}

	/**
	 * @param profilsIds
	 *            the profils to set
	 */
	public void setProfils(ArrayList<Integer> profilsIds) {

		// Keeps the caller's list itself, so later changes to it reach getIdsProfils but not the
		// stored string until the next setProfils call. profilsIds must not be null.
		profilsArray = profilsIds;

		// String qui contient la liste des id
		String profilString = "";

		// Pour chaque id on ajoute
		for (Integer id : profilsArray) {
			profilString = new StringBuilder(profilString).append(";").append(id).toString();
		}

		// On attribut cette liste d'id au champ
		this.profils.setValue(profilString);
	}

	/**
	 * @return the titre
	 */
	public String getTitre() {
		return titre.getValue();
	}

	/**
	 * @param titre
	 *            the titre to set
	 */
	public void setTitre(String titre) {
		this.titre.setValue(titre);
	}

	/**
	 * @return the dateDebut
	 */
	public Calendar getDateDebut() {
		return dateDebut.getValue();
	}

	/**
	 * @param dateDebut
	 *            the dateDebut to set
	 */
	public void setDateDebut(Calendar dateDebut) {
		this.dateDebut.setValue(dateDebut);
	}

	/**
	 * @return the dateFin
	 */
	public Calendar getDateFin() {
		return dateFin.getValue();
	}

	/**
	 * @param dateFin
	 *            the dateFin to set
	 */
	public void setDateFin(Calendar dateFin) {
		this.dateFin.setValue(dateFin);
	}

	@Override
	public List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list) {
		list.add(profils);
		list.add(titre);
		list.add(dateDebut);
		list.add(dateFin);
		return list;
	}

}
