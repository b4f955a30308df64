package com.meltevik.medirappel.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.utils.WSUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Classe statique permettant d'ajouter et/ou supprimer une alarme l'AlarmManager
 */
public class AlarmUtil {

    /**
     * Holds the time of the last scheduled alarm for each medicament. The key is the bean itself,
     * so a lookup only hits when the bean passed in matches by equals/hashCode. Each medicament
     * has one entry, so scheduling another horaire overwrites it.
     */
    private static HashMap<MedicamentBean,Long> mTimestamps;

    static {
        mTimestamps = new HashMap<>();
    }

    /**
     * Ajoute l'alarme de la prochaine prise du medicament
     * @param context Le contexte de l'application
     * @param med Le medicament
     * @param confidentiel Mode confidentiel
     * @param notifDate Date de prise imposee, ou null
     * @return true si une alarme a ete ajoutee
     */
    public static boolean addAlarm(Context context, MedicamentBean med, boolean confidentiel, Calendar notifDate){

        // Any exception from here on, including a null date or horaire from getNextDate, ends in a
        // false return.
        try {
            //Si le medicament n'est pas actif, on n'ajoute pas d'alarme
            if(med.getAlerte() == 0) return false;

            //Booleen d'alarme finie restant a faux si on ne passe pas par la
            boolean isAlarmAdded = false;

            Calendar dateFin = null;

            //Si le medicament n'est pas a duree permanente, on recupere la date de fin
            if(med.getDuree() >= 0){
                int duree = med.getDuree();
                // The end date is the start plus duree days: a start on the 1st with duree 21 ends
                // on the 22nd. A negative duree means permanent, and then there is no end date.
                dateFin = (Calendar) med.getDateDebut().clone();
                dateFin.add(Calendar.DATE, duree);
            }

            //Recuperation de la date et l'heure de la prise suivante
            Object[] objects = getNextDate(context, med);
            // Both entries are null when the medicament has no horaires or no matching frequency
            // type. Setting the seconds then throws, and the catch below returns false.
            Calendar datePriseCal = (Calendar)objects[0];
            //On met a 0 les secondes
            datePriseCal.set(Calendar.SECOND, 0);
            HoraireBean hor = (HoraireBean)objects[1];

            //Si la date passe en parametre n'est pas nulle, on applique cette date comme date de prise
            if(notifDate != null){
                // Only the date is replaced; the time still comes from the horaire of getNextDate.
                datePriseCal.set(notifDate.get(Calendar.YEAR), notifDate.get(Calendar.MONTH), notifDate.get(Calendar.DATE));
            }

            //Si le medicament est fini, on n'ajoute pas d'alarme
            if(dateFin != null && !datePriseCal.before(dateFin) && med.getDuree() >= 0) {

                //Si c'est une pilule, on creer les notifications pour la prochaine plaquette
                if(med.getIsOralContraception() && dateFin != null)
                {
                    // The next pack starts seven days after the end. An end on the 22nd gives a
                    // new start on the 29th, with 21 days and 21 units.
                    Calendar nextCa = (Calendar) dateFin.clone();
                    nextCa.add(Calendar.DAY_OF_YEAR, 7);
                    med.setDateDebut(nextCa);
                    med.setNbMed(21f);
                    med.setDuree(21);
                    new MedicamentRepository(context).save(med);
                    try {
                        boolean confi = false;
                        try {
                            if(Utils.load("CONFIDENTIEL", context) != null && ((String)Utils.load("CONFIDENTIEL", context)).equals("1"))
                                confi = true;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The confidential flag is read again from storage instead of taking the
                        // parameter. The new start lies before the new end date, so this call
                        // takes the scheduling branch and does not recurse again. Its result is
                        // returned.
                        isAlarmAdded = AlarmUtil.addAlarm(context, med, confi, med.getDateDebut());
                    }catch(Exception e){e.printStackTrace();}
                }
            }
            else{
                //On recupere l'alarm manager de l'application
                AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                //Creation d'un tag integer a base d'hashcode pour pouvoir gerer les alarmes plus simplement
                int tag = new StringBuilder().append(String.valueOf(med.getId())).append("-").append(String.valueOf(hor.getId())).toString().hashCode();
                long when = datePriseCal.getTime().getTime();
                mTimestamps.put(med, when);
                Intent i = new Intent(context, MyReceiver.class);
                i.putExtra("objectNotif", med.getId());
                i.putExtra("profil", med.getPid());
                i.putExtra("NOTIFICATION_CONFIDENTIAL", confidentiel);
                i.putExtra("NOTIFICATION_PROFIL_HOR", hor.getId());
                i.putExtra("when", when);
                i.putExtra("tag", tag);

                Log.d("ALARM ADD When", String.valueOf(when));

                //Creation de la pending intent qui va etre passee a l'alarme
                PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), tag, i, PendingIntent.FLAG_UPDATE_CURRENT);

                //Ajout de l'alarme exacte a partir de KITKAT
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, datePriseCal.getTimeInMillis(), pending);
                }
                else{
                    alarmManager.set(AlarmManager.RTC_WAKEUP, datePriseCal.getTimeInMillis(), pending);
                }

                //Ajout des logs a la creation de la notification
                isAlarmAdded = true;
                WSUtils log = new WSUtils();
                log.WSLogNotif(med, context, confidentiel, datePriseCal.getTime().getTime());
            }

            return isAlarmAdded;

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Supprime l'alarme liee au medicament et a l'horaire passes en parametre
     * @param context Le contexte de l'application
     * @param med Le medicament
     * @param horaire L'horaire
     */
    public static void removeAlarmByHoraire(Context context, MedicamentBean med, HoraireBean horaire){

        // Every failure is swallowed, and the alarm is then left in place.
        try{
            //Enregistrement du parametre confidentialite
            boolean confi = false;
            try{
                if(Utils.load("CONFIDENTIEL", context) != null && ((String)Utils.load("CONFIDENTIEL", context)).equals("1"))
                    confi = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Tag par hashcode
            int tag = new StringBuilder().append(String.valueOf(med.getId())).append("-").append(String.valueOf(horaire.getId())).toString().hashCode();
            //Creation de l'intent
            Intent i = new Intent(context, MyReceiver.class);
            i.putExtra("objectNotif", med.getId());
            i.putExtra("profil", med.getPid());
            i.putExtra("NOTIFICATION_CONFIDENTIAL", confi);
            i.putExtra("NOTIFICATION_PROFIL_HOR", horaire.getId());

            Object[] objects = getNextDate(context, med);
            if(objects[0] != null)
                ((Calendar)objects[0]).set(Calendar.SECOND, 0);

            // If no time was recorded, for example after the process restarted and the static map
            // was emptied, 0 is sent. Extras play no part in matching, so the cancel works either
            // way.
            long when = 0;
            if(mTimestamps.get(med) != null){
                when = mTimestamps.get(med);
                // Each recorded time serves one removal only.
                mTimestamps.remove(med);
            }

            i.putExtra("when", when);
            i.putExtra("tag", tag);

            Log.d("ALARM REMOVE When", String.valueOf(when));
            Log.d("ALARM REMOVE Tag", String.valueOf(tag));
            Log.d("ALARM REMOVE When", String.valueOf(when));

            // This rebuilds a PendingIntent equal to the one scheduled, same target and same tag,
            // so cancel reaches that alarm.
            PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), tag, i, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Supprime les alarmes liees a l'ID du medicament passe en parametre
     * @param context Le contxte de l'application
     * @param med Le medicament
     */
    public static void removeAlarm(Context context, MedicamentBean med){

        // Only horaires still stored are reached, so this runs before the horaires are deleted.
        List<HoraireBean> horaires = new HoraireRepository(context).getAllByMid(med.getId());

        for(HoraireBean horaire : horaires){
            removeAlarmByHoraire(context, med, horaire);
        }

    }

    /**
     * Recupere la date suivante et l'horaire lie, en fonction de la date actuelle
     * @param med Le medicament a aller chercher
     * @param context Le contexte de l'application
     * @return Un tableau d'objet contenant la date sous la forme d'un calendrier, et l'horaire lie
     */
    private static Object[] getNextDate(Context context, MedicamentBean med){

        // Stays {null, null} when there are no horaires, the frequency type is unknown, or an
        // exception occurs.
        Object[] result = new Object[2];

        try {
            // On recupere la liste des horaires du medicament
            //Toutes les freq : 1er horaire
            //Tous les jours : correspondant au jour en cours
            //Toutes les semaines/mois... : s'il en manque, incremente la bonne date et renvoyer le premier horaire
            List<HoraireBean> horaires = new HoraireRepository(context).getAllByMid(med.getId());

            if (horaires != null && horaires.size() > 0) {
                Calendar dateDebMed = (Calendar) med.getDateDebut().clone();

                // Type 0, or type 3 with sub-type 0: every day, starting today.
                if (med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER
                        || (med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES && med.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR)) {
                    result = getNextDateEvery(Calendar.getInstance(), Calendar.getInstance().get(Calendar.DATE), 1, horaires, Calendar.DATE);

                }
                //Si c'est un type quotidien, on recupere tous les jours concernees
                else if(med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE){
                    Calendar myCal = Calendar.getInstance();
                    // DAY_OF_WEEK counts from Sunday = 1. This maps it to Monday = 1 through
                    // Sunday = 7 for hasFreqTypeJournalierJour.
                    SparseIntArray joursCorrespondance = new SparseIntArray();
                    joursCorrespondance.put(Calendar.MONDAY, 1);
                    joursCorrespondance.put(Calendar.TUESDAY, 2);
                    joursCorrespondance.put(Calendar.WEDNESDAY, 3);
                    joursCorrespondance.put(Calendar.THURSDAY, 4);
                    joursCorrespondance.put(Calendar.FRIDAY, 5);
                    joursCorrespondance.put(Calendar.SATURDAY, 6);
                    joursCorrespondance.put(Calendar.SUNDAY, 7);
                    // On parcourt la liste des jours et s'il en correspond un on le recupere
                    for(int g = 0; g < 7; g++){
                        if(med.hasFreqTypeJournalierJour(joursCorrespondance.get(myCal.get(Calendar.DAY_OF_WEEK)))){
                            // Boucle pour la recuperation du premier horaire qui n'est pas passe et
                            // tout ce qui va avec
                            for(int i = 0; i < horaires.size(); i++){
                                Calendar horCal = horaires.get(i).getHeure();
                                myCal.set(Calendar.HOUR_OF_DAY, horCal.get(Calendar.HOUR_OF_DAY));
                                myCal.set(Calendar.MINUTE, horCal.get(Calendar.MINUTE));
                                if(myCal.after(Calendar.getInstance())){
                                    // The same instance that is mutated in the loop is returned.
                                    result[0] = myCal;
                                    result[1] = horaires.get(i);
                                    return result;
                                }
                            }
                        }
                        // Aucun horaire trouve ce jour, on passe a la journee suivante
                        myCal.add(Calendar.DATE, 1);
                    }
                } else if (med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
                    // The chosen day of the current month, then month after month.
                    result = getNextDateEvery(Calendar.getInstance(), med.getFrequenceTypeMensuelleJour(), 1, horaires, Calendar.MONTH);
                } else if (med.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
                    // Anchored on the start date, stepping mIter units at a time from it. For
                    // example, every 3 days from the 10th gives the 13th, the 16th...
                    int mDay = dateDebMed.get(Calendar.DATE);
                    int mIter = med.getFrequenceTypeTousLesNb();
                    String mTypes = String.valueOf(med.getFrequenceTypeTousLesType());
                    // Matching is by digit containment, so the first branch whose digit appears
                    // wins.
                    if (mTypes.contains("1")) {
                        result = getNextDateEvery(dateDebMed, mDay, mIter, horaires, Calendar.DATE);
                    } else if (mTypes.contains("2")) {
                        result = getNextDateEvery(dateDebMed, mDay, mIter, horaires, Calendar.WEEK_OF_YEAR);
                    } else if (mTypes.contains("3")) {
                        result = getNextDateEvery(dateDebMed, mDay, mIter, horaires, Calendar.MONTH);
                    } else if (mTypes.contains("4")) {
                        result = getNextDateEvery(dateDebMed, mDay, mIter, horaires, Calendar.YEAR);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fonction detectant la prochaine date pour les frequences ajoutant une ligne au calendrier
     * @param debut La date dont part la recherche
     * @param mDay Le jour en int
     * @param mIter L'iteration n'entier
     * @param horaires La liste des horaires lies
     * @param TYPE Le type de frequence en Calendar.WEEK_OF_YEAR ou Calendar.DATE ou Calendar.MONTH etc
     * @return La prochaine date selon les parametres
     */
    private static Object[] getNextDateEvery(Calendar debut, int mDay, int mIter, List<HoraireBean> horaires, int TYPE) {
    	
    	Object[] result = new Object[2];
    	// Creation d'un nouveau calendrier de date qu'on va parcourir
        Calendar nextDateCal = (Calendar) debut.clone();
        
        // A day beyond the month's last day, such as 31 in a 30-day month, falls on that last
        // day. A past date is handled by the loop below.
        nextDateCal.set(Calendar.DATE, Math.min(mDay, nextDateCal.getActualMaximum(Calendar.DATE)));

        // This sorts the caller's list in place, so the earliest horaire of a day is picked first.
        Collections.sort(horaires);

        // Ends only once a future time is found. With an empty list, or mIter of 0 or less, it
        // never ends; callers only guarantee a non-empty list.
        while(true)
        {
        	for (int i = 0; i < horaires.size(); i++) {
		    	Calendar horCal = horaires.get(i).getHeure();
		    	nextDateCal.set(Calendar.HOUR_OF_DAY, horCal.get(Calendar.HOUR_OF_DAY));
		    	nextDateCal.set(Calendar.MINUTE, horCal.get(Calendar.MINUTE));
		    	if (nextDateCal.after(Calendar.getInstance())) {
                    result[0] = nextDateCal;
                    result[1] = horaires.get(i);
                    return result;
		    	}
		    }
		    // WEEK_OF_YEAR with mIter 2 moves 14 days. A month step goes back to mDay.
		    nextDateCal.add(TYPE, mIter);
		    if (TYPE == Calendar.MONTH)
		        nextDateCal.set(Calendar.DATE, Math.min(mDay, nextDateCal.getActualMaximum(Calendar.DATE)));
        }
    }
}
