/*
 * Runs the reminder flow end to end. Alarms are set through AlarmUtil, BootReceiver or
 * NotificationCreator, and ring() hands the next alarm to its receiver by hand. The test then
 * checks posted notifications, started activities, dialogs and the next alarm. Whether the app is
 * hidden (activityPaused) or shown (start()) decides between a notification and an opened
 * RappelActivity. Helpers such as profil, medicament, start, dialog, texts and idle come from
 * AppTest.
 */
package com.meltevik.medirappel.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.meltevik.medirappel.AppTest;
import com.meltevik.medirappel.MediRappelApplication;
import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.DatabaseHandler;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.AlerteRenouvFragment;
import com.meltevik.medirappel.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RappelTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers the next scheduled alarm to its receiver, as the system does when it rings. */
	private Intent ring() {
		// Robolectric's getNextScheduledAlarm also removes the alarm, so each ring uses up one
		// alarm and later peeks see only alarms set afterwards.
		ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarme);
		Intent intent = shadowOf(alarme.operation).getSavedIntent();
		// Dose alarms target MyReceiver. Every other alarm is treated as a renewal alarm.
		if (intent.getComponent().getClassName().equals(MyReceiver.class.getName())) {
			new MyReceiver().onReceive(context, intent);
		} else {
			new AlarmBroadcastReceiverRenewal().onReceive(context, intent);
		}
		return intent;
	}

	private Intent target(Notification notification) {
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the activity opened on top. A single intent gives a one-element
		// array.
		return intents[intents.length - 1];
	}

	private MedicamentBean reminded() {
		MedicamentBean med = medicament(profil("Léa"), "Levothyrox");
		AlarmUtil.addAlarm(context, med, false, null);
		return med;
	}

	@Test
	public void aDueDoseWithTheAppHiddenIsNotifiedAndChainsTheNextOne() throws Exception {
		reminded();
		// With the app marked hidden, the ring posts a notification instead of opening the
		// reminder screen.
		MediRappelApplication.activityPaused();
		ring();
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Rappel pour Léa : Levothyrox", shadowOf(posted.get(0)).getContentText());
		assertEquals(RappelActivity.class.getName(), target(posted.get(0)).getComponent().getClassName());
		// The next dose's alarm is already set, without any acknowledgement.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

		// confidential mode leaves the medicine's name out
		Utils.save("1", "CONFIDENTIEL", context);
		ring();
		assertEquals("Rappel pour Léa", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		ListeNotificationSingleton.getInstance().clearList();
	}

	@Test
	public void aDueDoseWithTheAppShownOpensTheReminderWhichChainsOnAcknowledge() throws Exception {
		reminded();
		start();
		Intent alarme = ring();
		// With the app shown, nothing is posted and no next alarm is set until the user
		// acknowledges.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		Intent rappel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RappelActivity.class.getName(), rappel.getComponent().getClassName());

		// The activity is built from the exact intent that ring started, so it sees the same
		// extras.
		RappelActivity ecran = Robolectric.buildActivity(RappelActivity.class, rappel).setup().get();
		AlertDialog dialog = (AlertDialog) dialog();
		List<String> texte = texts(dialog.getWindow().getDecorView());
		// The message begins with the reminder text followed by the dose line; the time after "à"
		// is not checked.
		assertTrue(texte.toString(), texte.get(1).startsWith("Rappel pour Léa : Levothyrox\n1 comprimés à "));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ecran.isFinishing());
		assertTrue(ListeNotificationSingleton.getInstance().getNotifications().isEmpty());
		// After the positive button, the chained alarm is for the same medicament as the alarm
		// that rang.
		assertEquals(alarme.getIntExtra("objectNotif", 0),
				shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("objectNotif", 0));
	}

	@Test
	public void aReminderPutOffRingsAgainWithoutChaining() throws Exception {
		reminded();
		start();
		ring();
		Robolectric.buildActivity(RappelActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowAlarmManager.ScheduledAlarm plusTard = shadowOf(alarms).peekNextScheduledAlarm();
		// The default value of true makes a missing extra fail too, so the put-off alarm must mark
		// itself as not coming from a reminder.
		assertFalse(shadowOf(plusTard.operation).getSavedIntent().getBooleanExtra("NOTIFICATION_FROM_RAPPEL", true));
		// The delay is checked as more than 9 minutes from now.
		assertTrue(plusTard.triggerAtTime > System.currentTimeMillis() + 9 * 60 * 1000);

		MediRappelApplication.activityPaused();
		ring();
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Ringing the put-off alarm notifies but sets no further alarm.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		ListeNotificationSingleton.getInstance().clearList();
	}

	@Test
	public void aRebootSetsTheAlarmsAgain() {
		MedicamentBean med = medicament(profil("Léa"), "Levothyrox");
		// No alarm is set beforehand, so any alarm found after the boot intent was set by
		// BootReceiver.
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(med.getId(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent()
				.getIntExtra("objectNotif", 0));
	}

	@Test
	public void aBoxRunningOutIsNotifiedAndToppedUpOnTheRenewalScreen() throws Exception {
		MedicamentBean med = medicament(profil("Léa"), "Levothyrox");
		med.setNbMed(3f);
		new MedicamentRepository(context).save(med);
		// The renewal alarm goes to AlarmBroadcastReceiverRenewal when rung.
		NotificationCreator.createRenewalNotifiaction(context, med);
		ring();
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The count shows as a float, hence "3.0".
		assertEquals("Il vous reste 3.0 comprimés de Levothyrox", shadowOf(notification).getContentText());

		Intent intent = target(notification);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		// The notification's MainActivity intent opens the renewal screen directly.
		assertTrue(screen() instanceof AlerteRenouvFragment);
		ListView list = (ListView) view(R.id.listView1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.relative).performClick();
		AlertDialog ajout = (AlertDialog) dialog();
		ajout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog raises the count from 3 to 23, that is by 20.
		assertEquals(Float.valueOf(23f), new MedicamentRepository(context).getById(med.getId()).getNbMed());

		// a second box, of medicament 12345, is notified too and each notification opens its own
		SQLiteDatabase db = context.openOrCreateDatabase(DatabaseHandler.DATABASE_NAME, 0, null);
		// A sequence of 12344 gives Smecta the id 12345, which the loop below expects.
		db.execSQL("UPDATE sqlite_sequence SET seq = 12344 WHERE name = 'medicament'");
		db.close();
		MedicamentBean autre = medicament(profil("Paul"), "Smecta");
		autre.setNbMed(3f);
		new MedicamentRepository(context).save(autre);
		NotificationCreator.createRenewalNotifiaction(context, autre);
		ring();
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification posee : posted) {
			// med_id is a String extra, and each notification must carry the id of its own
			// medicament.
			int id = shadowOf(posee).getContentText().toString().endsWith("Smecta") ? 12345 : med.getId();
			assertEquals(String.valueOf(id), target(posee).getStringExtra("med_id"));
		}
	}

	@Test
	public void eachBoxRunningOutKeepsItsRenewalAlarm() {
		// medicament 1 warned tomorrow and medicament 2 warned today
		MedicamentBean tousLesHuitJours = medicament(profil("Léa"), "Smecta");
		tousLesHuitJours.setFrequenceType(MedicamentBean.FREQUENCE_TYPE_TOUTLES);
		tousLesHuitJours.setFrequenceTypeTousLesType(MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR);
		tousLesHuitJours.setFrequenceTypeTousLesNb(8);
		tousLesHuitJours.setNbMed(0.5f);
		new MedicamentRepository(context).save(tousLesHuitJours);
		MedicamentBean quotidien = medicament(profil("Paul"), "Levothyrox");
		quotidien.setNbMed(3f);
		new MedicamentRepository(context).save(quotidien);
		NotificationCreator.createRenewalNotifiaction(context, tousLesHuitJours);
		// Counting after the first call shows that the second adds an alarm instead of replacing
		// the first.
		int alarmes = shadowOf(alarms).getScheduledAlarms().size();
		NotificationCreator.createRenewalNotifiaction(context, quotidien);
		assertEquals(alarmes + 1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void theEndOfAPillPackWarns() {
		MedicamentBean pilule = medicament(profil("Léa"), "Pilule");
		pilule.setIsOralContraception(true);
		pilule.setDuree(21);
		pilule.setNbMed(1f);
		NotificationCreator.createRenewalNotifiaction(context, pilule);
		ring();
		Intent intent = target(shadowOf(notifications).getAllNotifications().get(0));
		// A contraception pack opens its own reminder screen, not MainActivity.
		assertEquals(RappelActivityContraception.class.getName(), intent.getComponent().getClassName());
		RappelActivityContraception ecran = Robolectric.buildActivity(RappelActivityContraception.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) dialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).get(0).startsWith("Votre plaquette de pilules contraceptives est terminée"));
		// The neutral button closes the screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(ecran.isFinishing());
	}
}
