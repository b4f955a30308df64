/*
 * Builds and posts a medication notification when an alarm broadcast arrives. It is either a
 * renewal reminder that opens MainActivity on that medication, or a contraception alert that opens
 * RappelActivityContraception. The medication is loaded by the id in the intent extras, and the
 * notification's title and text come straight from those extras.
 */
package com.meltevik.medirappel.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;

import java.util.Calendar;

/**
 * Broadcast receiver showing the renewal (or contraception) notification for a
 * medication
 * 
 */
public class AlarmBroadcastReceiverRenewal extends BroadcastReceiver {

	// intent extra keys
	public static final String ARGUMENT_MED_ID = "notif_med";
	public static final String ARGUMENT_NOTIF_TITLE = "notif_title";
	public static final String ARGUMENT_NOTIF_CONTENT = "notif_content";
	/**
	 * When true, the renewal check is bypassed and tapping the notification opens the
	 * contraception screen.
	 */
	public static final String ARGUMENT_IS_SHOW_CONTRACEPTION_ALERT = "notif_show_alert";

	private NotificationManager mManager;
	private boolean showAlertParams;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras: getExtras() returns null otherwise and this line throws. A
		// missing id reads as 0.
		int medID = intent.getExtras().getInt(ARGUMENT_MED_ID);
		MedicamentRepository medRepo = new MedicamentRepository(context);
		MedicamentBean med = medRepo.getById(medID);
		boolean mShowContraceptionAlert = intent.getExtras().getBoolean(ARGUMENT_IS_SHOW_CONTRACEPTION_ALERT);
		Log.d("RECEIVER CONTRACEPTION ALERT","============>"+mShowContraceptionAlert+" / "+(med != null ? med.getAlerte() : null));
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The key_alert preference defaults to true, so alerts stay on until the user turns them
		// off.
		boolean showAlertParams   = sharedPref.getBoolean("key_alert", true);
		// A notification is posted only when the medication exists, alerts are enabled, renewal is
		// due or the contraception flag is set, and getNombreParBoite() is not below 0.
		if (med != null && ((NotificationCreator.checkIfRenewelIsNecessary(context, med) && showAlertParams) || 
							(mShowContraceptionAlert && showAlertParams) )
			&& med.getNombreParBoite() > -1) {
			
			TaskStackBuilder stackBuilder;
			if(!mShowContraceptionAlert){
				Intent intentTarget = new Intent(context, MainActivity.class);
				// launch_renouv asks MainActivity for the renewal screen, with the medication id
				// passed as a string under med_id. addParentStack places MainActivity's declared
				// parents behind it for back navigation.
				intentTarget.putExtra("launch_renouv", true);
				intentTarget.putExtra("med_id", String.valueOf(medID));
				// Envoi de la notification
				stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(intentTarget);
			} else {
				Intent intentTarget = new Intent(context, RappelActivityContraception.class);
				
				// Envoi de la notification
				stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(intentTarget);
			}
			// The med id is the request code, so each medication's notification keeps its own extras.
			PendingIntent pendingNotificationIntent = stackBuilder.getPendingIntent(medID, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
												.setSmallIcon(R.drawable.ic_launcher)
												.setContentTitle(intent.getExtras().getString(ARGUMENT_NOTIF_TITLE))
												.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
												.setContentIntent(pendingNotificationIntent)
												.setContentText((intent.getExtras().getString(ARGUMENT_NOTIF_CONTENT)));
			 // Tapping the notification also removes it.
			 mBuilder.setAutoCancel(true); 
			 Notification notif = mBuilder.build();
			 
			 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 // notification id: last 6 digits of the current time followed by the medication id
			 String millis = String.valueOf(Calendar.getInstance().getTimeInMillis());
			 millis = millis.substring(millis.length()-6);
			 // E.g. a time ending in 123456 and medID 42 give id 12345642. A number past int range
			 // keeps its low 32 bits.
			 int id = (int) Long.parseLong(millis+String.valueOf(medID));

			 // Each post gets a time-derived id, so a new notification is shown beside earlier
			 // ones instead of replacing them, unless two ids coincide.
			 mNotificationManager.notify(id, notif);
		
		}	
	
	}
}
