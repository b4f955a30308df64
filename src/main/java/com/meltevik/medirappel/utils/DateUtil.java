package com.meltevik.medirappel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Méthodes de calcul et de mise en forme des dates.
 */
public class DateUtil {

	/**
	 * Format des dates en base : trié comme du texte, il l'est aussi dans le temps.
	 */
	private static final String ISO_BDD = "yyyy-MM-dd HH:mm:ss";

	private static final String[] MONTH_NAMES = { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
			"Août", "Septembre", "Octobre", "Novembre", "Décembre" };

	public static Calendar createCalendar() {
		return Calendar.getInstance();
	}

	public static String getIsoBDDFromDate(Calendar date) {
		return new SimpleDateFormat(ISO_BDD, Locale.US).format(date.getTime());
	}

	/**
	 * @return la date lue, ou null si le texte n'est pas au format de la base
	 */
	public static Calendar getDateFromIsoBDD(String text) {
		try {
			Calendar date = Calendar.getInstance();
			date.setTime(new SimpleDateFormat(ISO_BDD, Locale.US).parse(text));
			return date;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return l'heure au format "HH:mm"
	 */
	public static String getHourLabel(Calendar date) {
		return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date.getTime());
	}

	/**
	 * @return la date au format "jj/mm/aaaa"
	 */
	public static String getDate(Calendar date) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date.getTime());
	}

	/**
	 * @return la date avec le mois en abrégé, par exemple "3 févr. 2014"
	 */
	public static String getDateLittleMonth(Calendar date) {
		return new SimpleDateFormat("d MMM yyyy", Locale.FRANCE).format(date.getTime());
	}

	public static String[] getMonthNames() {
		return MONTH_NAMES.clone();
	}

	/**
	 * Nombre de jours entiers du premier jour au second, négatif si le second est avant.
	 */
	public static int daysBetween(Calendar start, Calendar end) {
		return (int) Math.round((startOfDay(end).getTimeInMillis() - startOfDay(start).getTimeInMillis())
				/ (24 * 60 * 60 * 1000d));
	}

	public static boolean isSameDay(Calendar first, Calendar second) {
		return first != null && second != null && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * @return le jour de la semaine, de MedicamentBean.JOURS_LUNDI (1) à JOURS_DIMANCHE (7)
	 */
	public static int getDayConstant(Calendar date) {
		return (date.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	public static Calendar startOfDay(Calendar date) {
		Calendar day = (Calendar) date.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
