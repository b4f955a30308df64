/*
 * Shows all pending medication reminders in one dialog and acts on the user's answer. The reminder
 * bundles come from the notifications kept by ListeNotificationSingleton, or from the launching
 * intent when that list is empty. Each bundle gives the medicine, schedule and profile ids, which
 * are read through the repositories. onNewIntent dismisses the dialog and rebuilds it, so mAlert
 * must already exist by then. Both buttons clear each reminder's list entry and system
 * notification before finishing. The confidentiality setting hides medicine names in the message
 * and is passed on to the next alarm.
 */
package com.meltevik.medirappel.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Affiche les rappels en attente (ceux de ListeNotificationSingleton, ou celui que nomme
 * l'intent). "J'ai pris" les efface et programme l'alarme suivante ; "Plus tard" renvoie la même
 * alarme à MyReceiver dans dix minutes, sans enchaîner la suivante.
 */
public class RappelActivity extends Activity {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. It is added to the current time for
	 * the snooze alarm.
	 */
	private static final long DELAI_PLUS_TARD = 10 * 60 * 1000;

	/**
	 * The dialog currently shown. onNewIntent dismisses it before building a new one.
	 */
	private AlertDialog mAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is added to the window, so it runs
		// before the dialog is built.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showRappels();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// After setIntent, getIntent returns the new intent, which showRappels falls back on when
		// the list is empty.
		setIntent(intent);
		// Un nouveau rappel arrivé pendant l'affichage : la liste est montrée à nouveau
		mAlert.dismiss();
		showRappels();
	}

	private void showRappels() {
		final List<Bundle> rappels = new ArrayList<Bundle>();
		// Each notification's extras bundle is used as is. cancelNotification later matches list
		// entries by this same reference.
		for (Notification notif : ListeNotificationSingleton.getInstance().getNotifications()) {
			rappels.add(notif.extras);
		}
		// The intent's extras are used only when no notification is listed.
		if (rappels.isEmpty() && getIntent().getExtras() != null) {
			rappels.add(getIntent().getExtras());
		}

		boolean confi = false;
		try {
			// Only the stored string "1" turns confidential mode on. A different value or a read
			// error leaves it off.
			confi = "1".equals(Utils.load("CONFIDENTIEL", this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder message = new StringBuilder();
		for (Bundle rappel : rappels) {
			// A key missing from the bundle reads as 0. An id with no matching row yields a new
			// empty bean from the repository, not null.
			MedicamentBean med = new MedicamentRepository(this).getById(rappel.getInt("objectNotif"));
			HoraireBean horaire = new HoraireRepository(this).getById(rappel.getInt("NOTIFICATION_PROFIL_HOR"));
			message.append("Rappel pour ").append(new ProfilRepository(this).getById(rappel.getInt("profil")).getPrenom());
			if (!confi) {
				message.append(" : ").append(med.getNom());
			}
			// In the hour label the colon is replaced by h, so 08:30 would show as 08h30. Each
			// block ends with a blank line, which trim removes after the last one.
			message.append("\n").append(Utils.floatToNiceString(horaire.getPosologie())).append(" ")
					.append(horaire.getUniteLabel()).append(" à ")
					.append(DateUtil.getHourLabel(horaire.getHeure()).replace(":", "h")).append("\n\n");
		}

		// Copied to a final local so the button listeners can capture it.
		final boolean confidentiel = confi;
		mAlert = new AlertDialog.Builder(this).setTitle("Medi'Rappel").setMessage(message.toString().trim())
				.setPositiveButton("J'ai pris", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each reminder's medicine is read again and passed to AlarmUtil.addAlarm,
						// together with the confidentiality flag.
						for (Bundle rappel : rappels) {
							cancelNotification(rappel);
							AlarmUtil.addAlarm(RappelActivity.this,
									new MedicamentRepository(RappelActivity.this).getById(rappel.getInt("objectNotif")),
									confidentiel, null);
						}
						finish();
					}
				}).setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						for (Bundle rappel : rappels) {
							cancelNotification(rappel);
							// Une autre action que l'alarme de la prise suivante, pour ne pas la remplacer
							Intent i = new Intent(RappelActivity.this, MyReceiver.class).setAction("PLUS_TARD");
							// The whole reminder bundle travels in the intent, so MyReceiver gets
							// the same ids and tag back.
							i.putExtras(rappel);
							i.putExtra("NOTIFICATION_CONFIDENTIAL", confidentiel);
							i.putExtra("NOTIFICATION_FROM_RAPPEL", false);
							// The reminder's tag is the request code. Reminders with different
							// tags get separate pending intents, while an existing one with the
							// same tag and action is updated through FLAG_UPDATE_CURRENT.
							PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(),
									rappel.getInt("tag"), i, PendingIntent.FLAG_UPDATE_CURRENT);
							// RTC_WAKEUP fires at wall-clock time and wakes the device if it is
							// asleep.
							alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAI_PLUS_TARD, pending);
						}
						finish();
					}
				}).setCancelable(false).create();
		mAlert.show();
	}

	/**
	 * Retire le rappel de la liste et sa notification.
	 */
	private void cancelNotification(Bundle rappel) {
		List<Notification> notifications = ListeNotificationSingleton.getInstance().getNotifications();
		// The loop walks backwards, so removing index i does not shift the entries still to be
		// checked. The == test compares references, so a bundle taken from the intent matches no
		// entry.
		for (int i = notifications.size() - 1; i >= 0; i--) {
			if (notifications.get(i).extras == rappel) {
				ListeNotificationSingleton.getInstance().remove(i);
			}
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(rappel.getInt("tag"));
	}
}
