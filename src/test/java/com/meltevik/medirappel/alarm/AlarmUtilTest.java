/*
 * Exercises AlarmUtil.addAlarm under Robolectric. Each test saves a medicament with one horaire
 * two hours from now through medicament(), sets frequency fields on the bean, calls addAlarm and
 * reads the alarm from the shadow AlarmManager. heureAlarme cuts the trigger time to whole minutes
 * so it can be compared with prise(n), whose seconds and milliseconds are zeroed. The cases cover
 * daily, weekly, monthly and every-N-days schedules, the alert switch and end date, and the
 * restart of an oral contraception pack.
 */
package com.meltevik.medirappel.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.meltevik.medirappel.bdd.DatabaseHandler;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A medicament taken at 2 hours from now, saved with its time. */
	private MedicamentBean medicament(int frequenceType) {
		// The medicament is saved first so that it has an id before the horaire's mid is set from
		// it. Setters the tests call later change only this bean, not the saved row.
		MedicamentBean med = new MedicamentBean();
		med.setNom("Doliprane");
		med.setAlerte(1);
		med.setFrequenceType(frequenceType);
		new MedicamentRepository(context).save(med);
		HoraireBean horaire = new HoraireBean();
		horaire.setMid((long) med.getId());
		horaire.setHeure(prise(0));
		new HoraireRepository(context).save(horaire);
		return med;
	}

	/** Today, plus some days, at the time of the dose. */
	private Calendar prise(int jours) {
		// The two hours are added before the days, so a call at 23:10 gives 01:10 tomorrow, and
		// then jours more days.
		Calendar prise = Calendar.getInstance();
		prise.add(Calendar.HOUR_OF_DAY, 2);
		// Seconds and milliseconds are zeroed to match the whole minutes that heureAlarme returns.
		prise.set(Calendar.SECOND, 0);
		prise.set(Calendar.MILLISECOND, 0);
		prise.add(Calendar.DATE, jours);
		return prise;
	}

	/** The next row of the table gets this id. */
	private void nextId(String table, int id) {
		SQLiteDatabase db = context.openOrCreateDatabase(DatabaseHandler.DATABASE_NAME, 0, null);
		// sqlite_sequence holds the last AUTOINCREMENT value, so storing id - 1 gives the next
		// insert that id, for example seq 2 for id 3. The table's row only exists once a row has
		// been inserted; before that the UPDATE changes nothing.
		db.execSQL("UPDATE sqlite_sequence SET seq = ? WHERE name = ?", new Object[] { id - 1, table });
		db.close();
	}

	private ShadowAlarmManager.ScheduledAlarm alarme() {
		// peek leaves the alarm scheduled and gives null when there is none, which the end-date
		// test relies on.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private long heureAlarme(MedicamentBean med) {
		assertTrue(AlarmUtil.addAlarm(context, med, false, null));
		ShadowAlarmManager.ScheduledAlarm alarme = alarme();
		// Integer division drops seconds and milliseconds: 125430 ms becomes 120000.
		return alarme.triggerAtTime / 60000 * 60000;
	}

	@Test
	public void dailyMedicamentRingsAtItsNextTime() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_JOURNALIER);
		assertEquals(prise(0).getTimeInMillis(), heureAlarme(med));
		Intent intent = shadowOf(alarme().operation).getSavedIntent();
		assertEquals(med.getId(), intent.getIntExtra("objectNotif", 0));
		// The alarm carries the medicament id as objectNotif and goes to MyReceiver.
		assertEquals(MyReceiver.class.getName(), intent.getComponent().getClassName());

		// medicament 1 at horaire 23 and medicament 12 at horaire 3 keep an alarm each
		nextId("medicament", 12);
		nextId("horaire", 3);
		MedicamentBean autre = medicament(MedicamentBean.FREQUENCE_TYPE_JOURNALIER);
		// Horaire 3 is taken by autre's own horaire, which medicament() saves, so the sequence is
		// moved again to 23 for med's second time.
		nextId("horaire", 23);
		HoraireBean horaire = new HoraireBean();
		horaire.setMid((long) med.getId());
		Calendar heure = prise(0);
		// The second dose is half an hour before the first, so it is the nearer time for med.
		heure.add(Calendar.MINUTE, -30);
		horaire.setHeure(heure);
		new HoraireRepository(context).save(horaire);
		assertTrue(AlarmUtil.addAlarm(context, med, false, null));
		assertTrue(AlarmUtil.addAlarm(context, autre, false, null));
		List<Integer> horaires = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			horaires.add(shadowOf(alarme.operation).getSavedIntent().getIntExtra("NOTIFICATION_PROFIL_HOR", 0));
		}
		// containsAll lets other scheduled alarms, such as the one set at the start, stay in the
		// list.
		assertTrue(horaires.containsAll(Arrays.asList(3, 23)));
	}

	@Test
	public void weeklyMedicamentRingsOnItsDay() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE);
		// The day constant comes from the same prise(3), so a call late in the evening that rolls
		// the dose into the next day still matches.
		med.addJour(DateUtil.getDayConstant(prise(3)));
		assertEquals(prise(3).getTimeInMillis(), heureAlarme(med));
	}

	@Test
	public void monthlyMedicamentRingsOnItsDayOfMonth() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_MENSUELLE);
		Calendar jour = prise(0);
		jour.add(Calendar.MONTH, 1);
		jour.set(Calendar.DATE, 1);
		med.setFrequenceTypeMensuelleJour(1);
		// On the 1st, the expected alarm is today's dose. Otherwise it is the 1st of next month,
		// for example the 15th of March gives the 1st of April.
		Calendar attendu = prise(0).get(Calendar.DATE) == 1 ? prise(0) : jour;
		assertEquals(attendu.getTimeInMillis(), heureAlarme(med));

		// the 31st falls on the last day of a shorter month
		med.setFrequenceTypeMensuelleJour(31);
		jour.setTimeInMillis(heureAlarme(med));
		// In a 30-day month, day 31 gives the 30th. In a 31-day month the 31st is itself the
		// maximum, so the assertion holds there too.
		assertEquals(jour.getActualMaximum(Calendar.DATE), jour.get(Calendar.DATE));
	}

	@Test
	public void everyFewDaysCountsFromTheStartDay() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_TOUTLES);
		med.setFrequenceTypeTousLesType(MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR);
		med.setFrequenceTypeTousLesNb(3);
		med.setDateDebut(prise(-1));
		// A start yesterday with a dose every 3 days gives doses at -1 and +2, so the next one is
		// prise(2).
		assertEquals(prise(2).getTimeInMillis(), heureAlarme(med));

		// a start in an earlier month keeps its rhythm
		med.setFrequenceTypeTousLesNb(11);
		med.setDateDebut(prise(-41));
		// 41 = 3 × 11 + 8, so doses fell at -41, -30, -19 and -8, and the next is at +3.
		assertEquals(prise(3).getTimeInMillis(), heureAlarme(med));
	}

	@Test
	public void noAlarmWithoutAlertOrAfterTheEnd() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_JOURNALIER);
		med.setAlerte(0);
		assertFalse(AlarmUtil.addAlarm(context, med, false, null));
		med.setAlerte(1);
		med.setDateDebut(prise(-10));
		med.setDuree(5);
		// A 5-day course that began 10 days ago ended 5 days ago, so nothing is scheduled, as the
		// null check below confirms.
		assertFalse(AlarmUtil.addAlarm(context, med, false, null));
		assertNull(alarme());
	}

	@Test
	public void theEndOfAPillPackStartsTheNextOne() {
		MedicamentBean med = medicament(MedicamentBean.FREQUENCE_TYPE_JOURNALIER);
		med.setIsOralContraception(true);
		// A start at midnight 21 days ago with a 21-day duration makes the pack end today.
		Calendar debut = prise(-21);
		debut.set(Calendar.HOUR_OF_DAY, 0);
		debut.set(Calendar.MINUTE, 0);
		med.setDateDebut(debut);
		med.setDuree(21);
		AlarmUtil.addAlarm(context, med, false, null);
		MedicamentBean suivante = new MedicamentRepository(context).getById(med.getId());
		// The row is read back, so addAlarm must save the new pack: it starts after a 7-day break,
		// with the count reset to 21.
		assertEquals(DateUtil.getDate(prise(7)), DateUtil.getDate(suivante.getDateDebut()));
		assertEquals(Float.valueOf(21f), suivante.getNbMed());
		// the next pack rings at the time of the dose
		assertEquals(prise(7).getTimeInMillis(), alarme().triggerAtTime / 60000 * 60000);
	}
}
