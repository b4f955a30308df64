/*
 * Holds one dose time of a medicament as table attributes: the owning medicament id, the time of
 * day, the amount, a unit code with a free label, and whether the user entered it. The values live
 * in TableAttribut wrappers that getAttributs hands to the base layer, while the heure-set flag is
 * a plain field kept outside that list. setHeure strips the date, so compareTo can order beans by
 * time of day.
 */
package com.meltevik.medirappel.bdd.profil.medicament.horaire;

import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.TableAttribut;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class HoraireBean extends BaseBean implements Serializable, Comparable<HoraireBean> {

	/**
	 * Unit codes stored in unite; the default of 0 given to unite equals UNITE_ALONE.
	 */
	public static final int UNITE_ALONE = 0;

	public static final int UNITE_DOSE = 1;

	/**
	 * -1 is the default, and it is the value the repository's "mid = -1" queries return alongside
	 * rows of a real mid.
	 */
	private TableAttribut<Long> mid = new TableAttribut<Long>("mid", -1L);

	private TableAttribut<Calendar> heure = new TableAttribut<Calendar>("heure", Calendar.getInstance());

	// Exemple: le nombre de compresser, le nombre de ml etc....
	private TableAttribut<Float> posologie = new TableAttribut<Float>("posologie", 1.0f);

	// Peut être soit dose soit seul
	private TableAttribut<Integer> unite = new TableAttribut<Integer>("unite", 0);

	private TableAttribut<String> uniteLabel = new TableAttribut<String>("uniteLabel", "");

	/**
	 * The repository filters on isSetByUser = "1" for visible horaires and "0" for invisible ones,
	 * and it deletes the invisible ones as generated horaires.
	 */
	private TableAttribut<Boolean> isSetByUser = new TableAttribut<Boolean>("isSetByUser", new Boolean(true));
	
	private boolean mHeureIsSet;

	public Long getMid() {
		return mid.getValue();
	}

	public void setMid(Long mid) {
		this.mid.setValue(mid);
	}

	public Calendar getHeure() {
		return heure.getValue();
	}

	/**
	 * Mutates the passed Calendar in place by overwriting year, month, day, second and
	 * millisecond, so two stored values differ only by hour and minute; it also raises the
	 * heure-set flag.
	 */
	public void setHeure(Calendar heure) {
		heure.set(Calendar.YEAR, 1970);
		heure.set(Calendar.MONTH, 0);
		heure.set(Calendar.DAY_OF_MONTH, 0);
		heure.set(Calendar.SECOND, 0);
		heure.set(Calendar.MILLISECOND, 0);
		this.heure.setValue(heure);
		mHeureIsSet = true;
	}

	public Float getPosologie() {
		return posologie.getValue();
	}

	public void setPosologie(Float posologie) {
		this.posologie.setValue(posologie);
	}

	public Integer getUnite() {
		return unite.getValue();
	}

	public void setUnite(Integer unite) {
		this.unite.setValue(unite);
	}

	public String getUniteLabel() {
		return uniteLabel.getValue();
	}

	public void setUniteLabel(String unite) {
		this.uniteLabel.setValue(unite);
	}

	public Boolean isSetByUser() {
		return isSetByUser.getValue();
	}

	public void setIsSetByUser(Boolean isSetByUser) {
		this.isSetByUser.setValue(isSetByUser);
	}

	@Override
	public List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list) {
		list.add(mid);
		list.add(heure);
		list.add(posologie);
		list.add(unite);
		list.add(uniteLabel);
		list.add(isSetByUser);
		return list;
	}

	public boolean isHeureSetted() {
		return mHeureIsSet;
	}

	public void setHeureIsSetted(boolean heureIsSet) {
		mHeureIsSet = heureIsSet;
	}
	
	/**
	 * Returns 1, -1 or 0 by instant, so it orders by time of day only when both heures went
	 * through setHeure; the default from Calendar.getInstance keeps the current date.
	 */
	@Override
	public int compareTo(HoraireBean another) {
		return heure.getValue().after(another.getHeure()) ? 1 : heure.getValue().before(another.getHeure()) ? -1 : 0;
	}
}
