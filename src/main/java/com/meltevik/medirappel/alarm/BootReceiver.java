package com.meltevik.medirappel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Receiver sur le demarrage.
 * Va recreer les alarmes des medicaments alertes
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Alarms do not survive a reboot. They are rebuilt here for every medicament with alerts,
     * using one confidential flag read once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean confi = false;
        try {
            if (Utils.load("CONFIDENTIEL", context) != null && ((String)Utils.load("CONFIDENTIEL", context)).equals("1"))
                confi = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //On recupere tous les medicament alertes
        List<MedicamentBean> meds = new MedicamentRepository(context).getAllAlerte();

        // Only the next dose is scheduled. Later ones chain from MyReceiver.
        for(MedicamentBean med : meds)
        {
            //Pour chacun, on ajoute les alarmes
            AlarmUtil.addAlarm(context, med, confi, null);
            //Et on ajouta les notifications de fin de medicament, pour prevenir s'il en reste plus
            NotificationCreator.createRenewalNotifiaction(context, med);
        }
    }
}
