/*
 * Handles an alarm broadcast scheduled by AlarmUtil: it reloads the medication, logs the receipt,
 * and stops if the course has ended or the id is -1. Otherwise it builds a reminder notification,
 * stores it in ListeNotificationSingleton, and then either posts it and schedules the next dose
 * through AlarmUtil.addAlarm, or opens RappelActivity directly when an activity is visible. The
 * "tag" extra is the hash AlarmUtil used as the alarm's request code, and it is reused here as the
 * notification id.
 */
package com.meltevik.medirappel.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.meltevik.medirappel.MediRappelApplication;
import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.utils.WSUtils;

import java.util.Calendar;

/**
 * Receiver lie aux alarmes des medicaments.
 * Va emettre les notifications en base a l'heure
 */
public class MyReceiver extends BroadcastReceiver {

    private NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Identification des objets
        int idTag = intent.getIntExtra("tag", 0);
        // The scheduled time in milliseconds, used only for the receipt log, then reset to 0
        // before it is passed on.
        long when = intent.getLongExtra("when", 0);

        boolean confi = false;
        try {
            // A missing setting makes load return null, and the resulting NullPointerException is
            // caught, leaving confi false.
            confi = Utils.load("CONFIDENTIEL", context).equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //recuperation du medicament
        MedicamentBean med = new MedicamentRepository(context).getById(intent.getIntExtra("objectNotif", 0));

        //Creation du log de WS
        WSUtils log = new WSUtils();
        // The logged flag comes from the intent extra, defaulting to true, while the notification
        // text below follows the stored setting.
        log.WSLogNotifReceived(med, context, intent.getBooleanExtra("NOTIFICATION_CONFIDENTIAL", true), when);

        boolean isRappelValid = true;

        // Days left in the course; stays -1 for an open-ended course.
        int daysdiff = -1;

        // A negative duree marks a permanent course, which never expires here.
        if(med.getDuree().intValue() >= 0)
        {
            Integer duree = med.getDuree();
            Calendar dateFin = (Calendar) med.getDateDebut().clone();
            dateFin.add(Calendar.DATE, duree);
            // Get Current Date
            Calendar c = Calendar.getInstance();
            // The end date is start plus duree days, so a reminder arriving after it is dropped.
            if (dateFin.before(c))
                isRappelValid = false;

            // A course that has not started yet still has its full duration left.
            if (med.getDateDebut().after(c))
                daysdiff = med.getDuree();
            else
            {
                long diff = dateFin.getTimeInMillis()-c.getTimeInMillis();
                // Integer division plus one counts a partial day as whole: 36 hours left gives 1 +
                // 1 = 2.
                long diffDays = diff / (24 * 60 * 60 * 1000) + 1;
                daysdiff = (int)diffDays;
            }
        }

        if (med.getId() == -1 || !isRappelValid){
            return;
        }

        when = 0;

        //Recuperation des infos du profil
        ProfilBean mProfil = new ProfilRepository(context).getById(intent.getIntExtra("profil", 0));

        //Creation du contenu de la notification
        String mContentText;
        // Confidential mode shows only the profile's first name and leaves out the medication
        // name.
        if(confi) mContentText = "Rappel pour " + mProfil.getPrenom();
        else mContentText = "Rappel pour " + mProfil.getPrenom() + " : " + med.getNom();

        mManager=(NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Intent contenant la classe demarree au click sur la notification
        Intent resultIntent = new Intent(context.getApplicationContext(), RappelActivity.class);
        resultIntent.putExtra("objectNotif", intent.getIntExtra("objectNotif",0));
        resultIntent.putExtra("profil", intent.getIntExtra("profil",0));
        resultIntent.putExtra("NOTIFICATION_PROFIL_HOR", intent.getIntExtra("NOTIFICATION_PROFIL_HOR", 0));
        Log.e("MyReceiver", "mId : " + intent.getIntExtra("objectNotif", 0) + " pid : " + intent.getIntExtra("profil", 0) + " hid : " + intent.getIntExtra("NOTIFICATION_PROFIL_HOR", 0));
        resultIntent.putExtra("when", when);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(med.getAlerte() == 1){

            // The current time as request code gives each notification its own PendingIntent
            // instead of overwriting the extras of an earlier one.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity ( context.getApplicationContext(), (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT );

            NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Medi'Rappel")
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentIntent(pendingNotificationIntent)
                            .setDeleteIntent(pendingNotificationIntent)
                    .setContentText(mContentText)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH);

            Notification notif = b.build();

            //Enregistrement des infos de la notification
            notif.extras.putInt("objectNotif", intent.getIntExtra("objectNotif",0));
            notif.extras.putInt("profil", intent.getIntExtra("profil",0));
            notif.extras.putInt("NOTIFICATION_PROFIL_HOR", intent.getIntExtra("NOTIFICATION_PROFIL_HOR", 0));
            // The routing extras are copied into the notification so they travel with it inside
            // the singleton list.
            notif.extras.putInt("tag", idTag);

            int idMed = -300;
            // Falls back to -300 when the extra is missing, which matches no medication in the
            // check below.
            idMed = notif.extras.getInt("objectNotif", -300);

            MedicamentBean medic = new MedicamentRepository(context).getById(idMed);

            if (medic != null && medic.getId() == idMed){
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //On ajoute la notification
                ListeNotificationSingleton.getInstance().addNotification(notif);

                //Si l'application n'est pas visible, on affiche la notification et on programme la suivante
                if (MediRappelApplication.isActivityVisible() == false){
                    // Using the tag as the id makes a repeat alarm for the same medication and
                    // horaire replace the shown notification. NOTIFICATION_FROM_RAPPEL defaults to
                    // true and AlarmUtil never sets it, so these alarms always reschedule.
                    mNotificationManager.notify(idTag, notif);

                    //Si on doit ajouter une alarme
                    if(intent.getBooleanExtra("NOTIFICATION_FROM_RAPPEL", true))
                        AlarmUtil.addAlarm(context, med, confi, null);
                }
                else{
                    // setFlags drops CLEAR_TOP set earlier; NEW_TASK is required to start an
                    // activity from a receiver's context.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(resultIntent);
                }
            }
        }
    }
}
