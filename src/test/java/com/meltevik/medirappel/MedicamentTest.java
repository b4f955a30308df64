/*
 * Robolectric tests of the medicine flows, driven through the activity's screens and checked
 * against the repositories and the AlarmManager shadow. openProfil reaches a profile's page,
 * openRecap opens the first medicine's recap from there, and addTime and setTime pass through the
 * dose-time screen and return to the form. The tests cover the form's validation order and a full
 * save, including the scheduled alarm. They also cover editing, an abandoned edit, deleting a time
 * and deleting a medicine, the days-left labels and the warning shown before bulk deletion, and
 * the confirmation asked before leaving a new medicine.
 */
package com.meltevik.medirappel;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.ListView;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.medicament.AjoutHorraireFragment;
import com.meltevik.medirappel.fragment.home.HomeFragment;
import com.meltevik.medirappel.fragment.medicament.ChoixFormeFragment;
import com.meltevik.medirappel.fragment.medicament.ConfirmQuitNewMedFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentAjoutFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentRecapFragment;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.utils.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MedicamentTest extends AppTest {

	/**
	 * The application context serves both the repositories and the alarm service lookup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The profile-choice list is reached through changeProfil(null), and its row 0 is clicked;
	 * each calling test stores a single profile, so that row is the one wanted.
	 */
	private void openProfil(ProfilBean profil) throws Exception {
		start();
		activity.changeProfil(null);
		// idle() follows each screen change, before the views of the new screen are looked up.
		idle();
		ListView list = (ListView) view(R.id.profil_choice);
		// The row view is built by the adapter and clicked directly.
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(screen() instanceof MyProfilFragment);
	}

	private void addTime(int hour, int minute) {
		// The time screen is opened from the form first, since setTime asserts that it is on that
		// screen.
		click(R.id.ajout_medic_ajout_horaire);
		setTime(hour, minute);
	}

	/** On the dose-time screen: sets the first time and saves. */
	private void setTime(int hour, int minute) {
		assertTrue(screen() instanceof AjoutHorraireFragment);
		ListView list = (ListView) view(R.id.listviewAjoutHoraire);
		// Clicking the first row's hour cell opens a TimePickerDialog; its time is set and
		// accepted, and then valider saves the times and returns to the form.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_horaire_heure).performClick();
		((TimePickerDialog) dialog()).updateTime(hour, minute);
		accept();
		click(R.id.ajout_contact_valider);
	}

	@Test
	public void addAMedicineFromAProfilePage() throws Exception {
		ProfilBean lea = profil("Léa");
		openProfil(lea);
		click(R.id.profil_bouton_add_medoc);
		assertTrue(screen() instanceof MedicamentAjoutFragment);

		// The checks follow the form's order: first the name, then the shape before the time
		// screen can open, then at least one time, and last the interval of "every...".
		click(R.id.ajout_medic_valider);
		assertEquals("Veuillez renseigner le nom du médicament", ShadowToast.getTextOfLatestToast());
		type(R.id.ajout_medic_nom, "Doliprane");
		click(R.id.ajout_medic_ajout_horaire);
		assertEquals("Veuillez choisir la forme du médicament", ShadowToast.getTextOfLatestToast());

		click(R.id.ajout_medic_forme);
		assertTrue(screen() instanceof ChoixFormeFragment);
		ListView formes = (ListView) view(R.id.list);
		// Position 2 is the shape that later shows as "Gélule" and is stored as forme 2.
		formes.performItemClick(null, 2, 2);
		idle();
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		assertEquals("Gélule", texts(view(R.id.ajout_medic_forme)).get(0));

		click(R.id.ajout_medic_valider);
		assertEquals("Veuillez ajouter au moins un horaire de prise", ShadowToast.getTextOfLatestToast());
		addTime(8, 30);
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		// The time row begins with the hour, formatted as "08h30", and the dose in the chosen
		// shape.
		assertTrue(texts(view(R.id.ajout_medic_horaires)).get(0).startsWith("08h30 : 1 gélules"));
		assertEquals("Doliprane", texts(view(R.id.ajout_medic_nom)).get(0));

		// "every..." needs its interval
		((android.widget.Spinner) view(R.id.ajout_medic_frequence)).setSelection(MedicamentBean.FREQUENCE_TYPE_TOUTLES);
		// With "every..." selected and no count typed, saving is refused.
		click(R.id.ajout_medic_valider);
		assertEquals("Veuillez préciser la fréquence", ShadowToast.getTextOfLatestToast());
		// A count of 2 with the day unit is what completes the frequency; it is stored as 2.
		type(R.id.ajout_medic_tous_les_nb, "2");
		((android.widget.Spinner) view(R.id.ajout_medic_tous_les_type)).setSelection(MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR);

		click(R.id.ajout_medic_valider);
		assertTrue(screen() instanceof MedicamentRecapFragment);
		// From the recap, this button brings the user back to the profile page.
		click(R.id.ajout_contact_modifier);
		assertTrue(screen() instanceof MyProfilFragment);

		List<MedicamentBean> meds = new MedicamentRepository(context).getAllByPid(lea.getId());
		assertEquals(1, meds.size());
		MedicamentBean med = meds.get(0);
		assertEquals("Doliprane", med.getNom());
		assertEquals(Integer.valueOf(2), med.getForme());
		assertEquals(Integer.valueOf(2), med.getFrequenceTypeTousLesNb());
		List<HoraireBean> horaires = new HoraireRepository(context).getAllByMid(med.getId());
		assertEquals(1, horaires.size());
		assertEquals("08:30", DateUtil.getHourLabel(horaires.get(0).getHeure()));
		// -1 is the id that getById gives for an absent medicine, as the delete test shows, and no
		// time belongs to it.
		assertTrue(new HoraireRepository(context).getAllByMid(-1).isEmpty());
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The next alarm's PendingIntent carries the medicine id as objectNotif; the default of 0
		// makes a missing extra fail the check.
		assertEquals(med.getId(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent()
				.getIntExtra("objectNotif", 0));

		// the stock was left blank: home tells of no empty box
		activity.changeAcc(null);
		idle();
		List<String> accueil = texts(view(R.id.pager_photo_detail));
		assertTrue(accueil.toString(), accueil.contains("Doliprane"));
		// The joined text must not contain "terminée" anywhere, since a blank stock gives no
		// end-of-box warning.
		assertFalse(accueil.toString(), accueil.toString().contains("terminée"));
	}

	/**
	 * The recap title is compared with the stored name, so it reflects any edits saved earlier.
	 */
	private void openRecap(MedicamentBean med) throws Exception {
		ListView list = (ListView) view(R.id.list);
		// Position 0 is the medicine, since each caller's profile holds only that one.
		list.performItemClick(null, 0, 0);
		idle();
		assertTrue(screen() instanceof MedicamentRecapFragment);
		assertEquals(new MedicamentRepository(context).getById(med.getId()).getNom(),
				texts(view(R.id.helveticaNeueLTStdTextView1)).get(0));
	}

	@Test
	public void editAMedicineAndItsTimesThenDeleteIt() throws Exception {
		ProfilBean lea = profil("Léa");
		// medicament() stores the medicine with a time, which the form lists as its first child.
		MedicamentBean med = medicament(lea, "Spasfon");
		openProfil(lea);
		openRecap(med);

		// edit the name and the one time
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		type(R.id.ajout_medic_nom, "Spasfon Lyoc");
		((android.view.ViewGroup) view(R.id.ajout_medic_horaires)).getChildAt(0).performClick();
		// Clicking the time row opens the time screen, which setTime needs.
		idle();
		setTime(21, 0);
		assertEquals("Spasfon Lyoc", texts(view(R.id.ajout_medic_nom)).get(0));
		click(R.id.ajout_medic_valider);
		click(R.id.ajout_contact_modifier);
		// The rename is checked after the recap's button, so the stored row holds the edited name.
		assertEquals("Spasfon Lyoc", new MedicamentRepository(context).getById(med.getId()).getNom());
		List<HoraireBean> horaires = new HoraireRepository(context).getAllByMid(med.getId());
		assertEquals(1, horaires.size());
		assertEquals("21:00", DateUtil.getHourLabel(horaires.get(0).getHeure()));

		// an abandoned edit does not come back; then delete the time, from the form
		openRecap(med);
		click(R.id.ajout_contact_valider);
		type(R.id.ajout_medic_nom, "Spasfon XX");
		click(R.id.ajout_medic_ajout_horaire);
		// Going back from the time screen returns to the form with the unsaved typed name still
		// there.
		activity.onBackPressed();
		idle();
		assertEquals("Spasfon XX", texts(view(R.id.ajout_medic_nom)).get(0));
		// A second back leaves the form for the recap without saving, so reopening the form shows
		// the stored name.
		activity.onBackPressed();
		idle();
		assertTrue(screen() instanceof MedicamentRecapFragment);
		click(R.id.ajout_contact_valider);
		assertEquals("Spasfon Lyoc", texts(view(R.id.ajout_medic_nom)).get(0));
		((android.view.ViewGroup) view(R.id.ajout_medic_horaires)).getChildAt(0).performClick();
		idle();
		// Deleting the time asks for confirmation; after OK, the form lists no times and the store
		// has none, with no save from the form.
		click(R.id.header_delete);
		click(R.id.layoutConfirmRemoveOk);
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		assertEquals(0, ((android.view.ViewGroup) view(R.id.ajout_medic_horaires)).getChildCount());
		assertTrue(new HoraireRepository(context).getAllByMid(med.getId()).isEmpty());

		// delete the medicine, from its recap
		activity.onBackPressed();
		idle();
		assertTrue(screen() instanceof MedicamentRecapFragment);
		click(R.id.header_delete);
		click(R.id.layoutConfirmRemoveOk);
		// After the medicine is deleted, getById returns a bean whose id is -1, not null.
		assertEquals(-1, new MedicamentRepository(context).getById(med.getId()).getId());
	}

	@Test
	public void profilePageShowsDaysLeftAndDeletesTreatments() throws Exception {
		ProfilBean lea = profil("Léa");
		MedicamentBean cure = medicament(lea, "Amoxicilline");
		// With the start that medicament() gives, a duration of 10 shows as "reste 10 jours".
		cure.setDuree(10);
		new MedicamentRepository(context).save(cure);
		// With no duration set, the row shows "Indeterminée".
		medicament(lea, "Levothyrox");
		// Started 3 days ago for 12 days, this treatment is still running; the next one, started
		// 20 days ago for 5 days, ended 15 days ago.
		traitement(lea, "Smecta", -3, 12);
		traitement(lea, "Spasfon", -20, 5);
		openProfil(lea);
		ListView list = (ListView) view(R.id.list);
		// row() finds each position by its text, so the checks do not rely on list order.
		assertTrue(texts(list.getAdapter().getView(row(list, "Amoxicilline"), null, list)).contains("reste 10 jours"));
		assertTrue(texts(list.getAdapter().getView(row(list, "Levothyrox"), null, list)).contains("Indeterminée"));

		// the warning names the ticked treatments that are not finished, and only those
		click(R.id.header_delete);
		// Only the two dated treatments are ticked; the unticked medicines must stay.
		for (String nom : new String[] { "Smecta", "Spasfon" }) {
			((android.widget.CheckBox) list.getAdapter().getView(row(list, nom), null, list).findViewById(R.id.checkBox1)).setChecked(true);
		}
		click(R.id.actionbar_confirm_del);
		// The dialog's texts are joined into one string so that substrings can be searched.
		String question = texts(dialog().getWindow().getDecorView()).toString();
		assertTrue(question, question.contains("le traitement Smecta n'est pas terminé"));
		assertFalse(question, question.contains("Amoxicilline"));
		accept();
		List<MedicamentBean> restants = new MedicamentRepository(context).getAllByPid(lea.getId());
		// Both ticked rows are gone, including the one still running; the adapter count matches
		// the two rows left in the store.
		assertEquals(2, restants.size());
		assertEquals(2, ((ListView) view(R.id.list)).getAdapter().getCount());
	}

	/** A treatment started some days from today, for a number of days. */
	private void traitement(ProfilBean profil, String nom, int debut, int duree) {
		MedicamentBean med = medicament(profil, nom);
		// The start is the current moment, not the start of the day, shifted by debut days.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, debut);
		med.setDateDebut(date);
		med.setDuree(duree);
		new MedicamentRepository(context).save(med);
	}

	private static int row(ListView list, String nom) {
		// The rows are scanned in order, and the first one whose texts include the name is
		// returned.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(nom)) {
				return i;
			}
		}
		// If no row matches, the test fails with the missing name as its message.
		throw new AssertionError(nom);
	}

	@Test
	public void leavingANewMedicineAsksFirst() throws Exception {
		profil("Léa");
		start();
		// The add entry first asks which profile to use, and row 0 is the only one.
		activity.changeAjout(null);
		idle();
		ListView profils = (ListView) view(R.id.list);
		profils.getAdapter().getView(0, null, profils).performClick();
		idle();
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		type(R.id.ajout_medic_nom, "Doliprane");

		activity.onBackPressed();
		idle();
		// Going back with a name typed opens a confirmation instead of leaving.
		assertTrue(screen() instanceof ConfirmQuitNewMedFragment);
		// Cancel returns to the form and keeps what was typed.
		click(R.id.layoutConfirmQuitCancel);
		assertTrue(screen() instanceof MedicamentAjoutFragment);
		assertEquals("Doliprane", texts(view(R.id.ajout_medic_nom)).get(0));

		activity.onBackPressed();
		idle();
		// OK leaves for the home screen and stores nothing.
		click(R.id.layoutConfirmQuitOk);
		assertTrue(screen() instanceof HomeFragment);
		assertTrue(new MedicamentRepository(context).getAll().isEmpty());
	}
}
