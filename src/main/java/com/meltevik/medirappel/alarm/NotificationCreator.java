/*
 * Schedules renewal reminders for a medication as wake-up alarms that fire
 * AlarmBroadcastReceiverRenewal. createRenewalNotifiaction takes one of two paths. Oral
 * contraceptives with a set duration get two alarms once a single unit remains. Other medications
 * first go through checkIfRenewelIsNecessary, which sums the daily doses from HoraireRepository
 * and weighs the stock against what the frequency type will use; getNotifiactionAlarmDate then
 * picks when to warn. Every alarm is built by createNotifiaction, and the calendar helpers work on
 * clones, so the calendars passed in are left unchanged.
 */
package com.meltevik.medirappel.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationCreator {
	
	public static void createRenewalNotifiaction(Context context, MedicamentBean med) {
		// The contraceptive path needs both the flag and a duration other than -1, so a
		// contraceptive with duration -1 falls into the general path below.
		if(med.getIsOralContraception() && med.getDuree() != -1) {
			Log.d("RENEWAL NOTIFICATION", "=========> CREATION CONTRACEPTION");
			Log.d("CONTRACEPTION", "=========> TOTAL" + med.getNbMed());
			// Only a stock of exactly one unit schedules anything; any other count does nothing on
			// this path.
			if(med.getNbMed() == 1) {
				// The first alarm is now plus one day and one minute, and the second is four days
				// after it. Both are flagged as contraception, which shows a count of 0 and sets
				// notif_show_alert.
				Calendar calendarJ7 = addDays(Calendar.getInstance(), 1, false);
				calendarJ7 = addMinutes(calendarJ7, 1);
				Calendar calendarJ3 = addDays(calendarJ7, 4, false);
				
				Log.d("J-7", "========>" + calendarJ7.toString());
				Log.d("J-3", "========>" + calendarJ3.toString());
				
				
				createNotifiaction(context,med, calendarJ7, true);
				createNotifiaction(context,med, calendarJ3, true);
				Log.d("RENEWAL NOTIFICATION CONTRACEPTION", "=========> CREATED");
			}
		} else {
			Log.d("RENEWAL NOTIFICATION", "=========> CREATION");
			/* Check if necessary to notify */
			if(checkIfRenewelIsNecessary(context, med)) {
				Calendar calendarJ7 = null;
				Calendar calendarJ3	= null;
				
				/* Calculate calendar J - 7 */
				calendarJ7 = getNotifiactionAlarmDate(med);
				
				/* Calculate calendar J - 3, or notify in one minute if no date */
				if(calendarJ7 == null) {
					// A null date means no offset applies to this frequency, for example daily,
					// weekly, hourly or every seven days or fewer. A single alarm then goes off a
					// minute from now, and no second alarm is made.
					calendarJ7 = Calendar.getInstance();
					calendarJ7 = addMinutes(calendarJ7, 1);
				} else
					calendarJ3 = addDays(calendarJ7, 4, false);
				
				if(calendarJ7 != null) {
					createNotifiaction(context,med, calendarJ7,false);
					Log.d("RENEWAL NOTIFICATION J-7", DateFormat.format("yyyy-MM-dd HH:mm:ss", calendarJ7).toString());
				}
				
				// When a date was found, the second alarm is four days after the first; a first
				// alarm on the 10th gives a second on the 14th.
				if(calendarJ3 != null) {
					createNotifiaction(context,med, calendarJ3,false);
					Log.d("RENEWAL NOTIFICATION J-3", DateFormat.format("yyyy-MM-dd HH:mm:ss", calendarJ3).toString());
				}
			}
		}
	}
	/**
	 * Builds the extras that AlarmBroadcastReceiverRenewal reads and registers an RTC_WAKEUP
	 * alarm, which wakes the device, at the time in cal.
	 */
	private static void createNotifiaction(Context context, MedicamentBean med, Calendar cal, boolean isContraception) {
		Intent myIntent = new Intent(context, AlarmBroadcastReceiverRenewal.class);
		myIntent.putExtra("notif_title", "Alerte renouvellement");
		// Plural form names, indexed by the med's forme value to name the unit in the message.
		String[] mListeFormePlur = context.getResources().getStringArray(R.array.medic_array_plur);
		// Contraceptive alarms and negative stocks show 0. The float prints with a decimal, so a
		// stock of 3 reads 3.0.
		float nbMed = med.getNbMed();
		if(isContraception)
			nbMed = 0;
		if(nbMed < 0)
			nbMed = 0;
		boolean confi = false;
		// When the stored CONFIDENTIEL setting is "1", the message leaves out the med name. A
		// failed load is printed and treated as not confidential.
		try {
			if(Utils.load("CONFIDENTIEL", context) != null && ((String)Utils.load("CONFIDENTIEL", context)).equals("1"))
				confi = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(confi)
			myIntent.putExtra("notif_content", "Il vous reste " + nbMed + " " + mListeFormePlur[med.getForme()].toLowerCase());
		else
			myIntent.putExtra("notif_content", "Il vous reste " + nbMed + " " + mListeFormePlur[med.getForme()].toLowerCase() + " de " + med.getNom());
		myIntent.putExtra("notif_med", med.getId());
		
		myIntent.putExtra("notif_show_alert", isContraception);
		// The request code is the med id followed by the three digits of the day of year, so each
		// med and day gets its own PendingIntent. Scheduling the same med and day again reuses the
		// PendingIntent, and the earlier alarm is replaced.
		PendingIntent pendingIntent =PendingIntent.getBroadcast(context, med.getId() * 1000 + cal.get(Calendar.DAY_OF_YEAR), myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Weighs the stock from getNbMed against expected use. The end date is dateDebut plus duree
	 * days. The daily amount is the sum of posologie over every schedule of the med, and it is 0
	 * when there are none.
	 */
	public static boolean checkIfRenewelIsNecessary(Context context, MedicamentBean med) {
		
		Calendar dateEnd = addDays(med.getDateDebut(), med.getDuree(), false);
		ArrayList<HoraireBean> horaires = (ArrayList<HoraireBean>) new HoraireRepository(context).getAllByMid(med.getId());
		float nbMedByDay=0;
		for(int i=0;i<horaires.size();i++) {
			nbMedByDay+= horaires.get(i).getPosologie();
		}
		
		
		// Daily and hourly frequencies warn when the stock would run out within the coming week,
		// or before the end date if that comes sooner. Because the test is <=, an exact match also
		// warns.
		if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
			float nbMedByWeek = getNbMedByWeekDaily(nbMedByDay, dateEnd, med);
			/* Med -> Day */
			if(med.getNbMed() <= nbMedByWeek)
				return true;
		} else if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
			return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
		} else if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
			return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
		} else if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
			int nbTousLes = med.getFrequenceTypeTousLesNb();
			
			if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR) {
				float nbMedByWeek = getNbMedByWeekDaily(nbMedByDay, dateEnd, med);
				/* Med -> Day */
				if(med.getNbMed() <= nbMedByWeek)
					return true;
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) {
				/* Tous les x jours*/
				/* If tous les jours >= 7 => Day */
				/* If tous les jours < 7 => Med -> Day */
				if(nbTousLes >= 7) { /* Action Day */
					// Intervals of seven days or more, like the weekly, monthly and longer cases,
					// warn only when less than one day's dose remains.
					return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
				} else {
					float nbMedByWeek = getNbMedByWeek(nbMedByDay, nbTousLes, dateEnd, med);
					/* Med -> Day */
					if(med.getNbMed() <= nbMedByWeek)
						return true;
				}
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) {
				/* Tous les x semaines*/
				return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) {
				/* Tous les x mois*/
				return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) {
				/* Tous les x années*/
				return isNecessaryHigherWeek(dateEnd, med, nbMedByDay);
			}
		}
		
		// Reached for an unlisted frequency type or tous-les unit, and whenever the stock exceeds
		// the need worked out above.
		return false;
	}
	
	/**
	 * Renewal is due when the stock is below one day's total dose; with a stock of 1 and a daily
	 * dose of 2 the result is true.
	 */
	private static boolean isNecessaryHigherWeek(Calendar dateEnd, MedicamentBean med, float nbMedByDay) {
		Log.d("NB MEDICAMENTS", "==========>" + med.getNbMed());
		Log.d("NB BY DAY", "===========>" + nbMedByDay);
		// With an end date and a duration other than -1, the alert also needs that end date to be
		// after now. Otherwise the end date is ignored.
		if(dateEnd != null && med.getDuree() != -1) {
			if(dateEnd.after(Calendar.getInstance()) && med.getNbMed() < (nbMedByDay))
				return true;
		} else {
			if(med.getNbMed() < (nbMedByDay))
				return true;
		}
		return false;
	}
	/**
	 * Returns the amount used over the next seven days, or over the remaining days when the end is
	 * under a week away. At 2 a day with 3 days left this gives 6; with no end date it gives 14.
	 */
	private static float getNbMedByWeekDaily(float nbMedByDay, Calendar dateEnd, MedicamentBean med) {
		int nbDaysToFinish = -1;
		if(dateEnd != null && med.getDuree() != -1)
			nbDaysToFinish = DateUtil.daysBetween(Calendar.getInstance(), dateEnd);
		
		float nbMedByWeek;
		if(nbDaysToFinish == -1 || nbDaysToFinish >= 7) {
			/* Case day > 7 || null */
			nbMedByWeek = nbMedByDay * 7;
		} else
			nbMedByWeek = nbMedByDay * nbDaysToFinish;
		
		return nbMedByWeek;
	}
	
	/**
	 * Works like getNbMedByWeekDaily, but it splits the window into takes every step days by
	 * integer division, and each take uses one day's dose. With step 3, 1.5 a day and no end date
	 * there are 7 / 3 = 2 takes, so 3.0; with 5 days left and step 2 there are also 2 takes.
	 */
	private static float getNbMedByWeek(float nbMedByDay, int step, Calendar dateEnd, MedicamentBean med) {
		int nbDaysToFinish = -1;
		if(dateEnd != null && med.getDuree() != -1)
			nbDaysToFinish = DateUtil.daysBetween(Calendar.getInstance(), dateEnd);
		
		int nbTakeToFinish;
		
		if(nbDaysToFinish == -1 || nbDaysToFinish >= 7) {
			/* Case day > 7 || null */
			nbTakeToFinish = 7 / step;
		} else /* Case day < 7 */
			nbTakeToFinish = nbDaysToFinish / step;
		
		float nbMedByWeek = nbMedByDay * nbTakeToFinish;
		
		return nbMedByWeek;
	}
	
	/**
	 * Returns now plus one interval minus seven days, or null when no case applies. Months count
	 * as 31 days and years as 365. Every 10 days gives now + 3 days, every 2 weeks now + 7, every
	 * 2 months now + 55, and every 1 week now + 0; monthly is fixed at now + 24.
	 */
	private static Calendar getNotifiactionAlarmDate(MedicamentBean med) {
		Calendar notifCalendar = null; 
		int daysToAdd;
		if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
			daysToAdd = 24;
			notifCalendar = addDays(notifCalendar, daysToAdd, true);
		} else if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
			int nbTousLes = med.getFrequenceTypeTousLesNb();
			if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) {
				if(nbTousLes > 7) {
					daysToAdd = nbTousLes - 7;
					notifCalendar = addDays(notifCalendar, daysToAdd, true);
				}
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) {
				daysToAdd = nbTousLes * 7;
				daysToAdd = daysToAdd - 7;
				notifCalendar = addDays(notifCalendar, daysToAdd, true);
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) {
				daysToAdd = nbTousLes * 31;
				daysToAdd = daysToAdd - 7;
				notifCalendar = addDays(notifCalendar, daysToAdd, true);
			} else if(med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) {
				daysToAdd = nbTousLes * 365;
				daysToAdd = daysToAdd - 7;
				notifCalendar = addDays(notifCalendar, daysToAdd, true);
			}
		}
		
		
		
		return notifCalendar;
	}
	
	
	/**
	 * True when both calendars fall on the same year, month and day of month, whatever the time of
	 * day.
	 */
	private static boolean isSameDay(Calendar cal1, Calendar cal2) {
	    return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	                      cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Adds to a clone, so the caller's calendar is left unchanged, and starts from now only when
	 * initCalendar is set and input is null. Adding through DAY_OF_YEAR carries into the next
	 * year, so 30 December plus 4 days is 3 January.
	 */
	private static Calendar addDays(Calendar input, int nbDays, boolean initCalendar) {
		Calendar output;
		/* Init calendar */
		if(initCalendar && input == null)
			output = Calendar.getInstance();
		else
			output = input;
		
		output = (Calendar) output.clone();
		
		/* Add days */
		output.add(Calendar.DAY_OF_YEAR, nbDays);
		
		return output;
	}
	
	/**
	 * Uses the same clone-then-add approach as addDays, with minutes, so the input calendar is
	 * left unchanged.
	 */
	private static Calendar addMinutes(Calendar input, int nbMinutes) {
		Calendar output = input;

		output = (Calendar) output.clone();
		
		/* Add minutes */
		output.add(Calendar.MINUTE, nbMinutes);
		return output;
	}
}
