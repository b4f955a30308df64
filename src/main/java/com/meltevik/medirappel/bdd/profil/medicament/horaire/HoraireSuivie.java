/*
 * Pairs an horaire with a concrete day: the constructor copies the given Calendar and puts the
 * horaire's hour and minute into the copy, and both compareTo methods order by that combined
 * instant.
 */
package com.meltevik.medirappel.bdd.profil.medicament.horaire;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class HoraireSuivie implements Serializable, Comparable<HoraireSuivie> {

	private HoraireBean mHoraireBean;
	private Calendar mDate;

	public HoraireSuivie(HoraireBean bean, java.util.Calendar date) {
		super();
		mHoraireBean = bean;

		// Cloned so the caller's Calendar is left unchanged.
		mDate = (Calendar) date.clone();
		// La date vient du paramètre, les heures et minutes
		// viennent du bean
		mDate.set(Calendar.HOUR_OF_DAY, mHoraireBean.getHeure().get(Calendar.HOUR_OF_DAY));
		mDate.set(Calendar.MINUTE, mHoraireBean.getHeure().get(Calendar.MINUTE));
		// Seconds are zeroed. Example: a bean at 08:30 yields the given day at 08:30:00, with
		// milliseconds kept from the clone.
		mDate.set(Calendar.SECOND, 0);
	}

	public HoraireBean getHoraireBean() {
		return mHoraireBean;
	}

	public void setHoraireBean(HoraireBean mHoraireBean) {
		this.mHoraireBean = mHoraireBean;
	}

	public Calendar getDate() {
		return mDate;
	}

	/**
	 * Stores the Calendar itself, without the clone or time adjustment the constructor applies.
	 */
	public void setDate(Calendar mDate) {
		this.mDate = mDate;
	}

	@Override
	public int compareTo(HoraireSuivie another) {
		return mDate.compareTo(another.getDate());
	}
	
	/**
	 * Wraps the Date in a Calendar of the default zone and locale before comparing.
	 */
	public int compareTo(Date another) {
		Calendar c = java.util.Calendar.getInstance();
		c.setTime(another);
		return mDate.compareTo(c);
	}
}
