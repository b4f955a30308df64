/*
 * Covers trips: creating one through profile choice and form checks, reading its detail, sending
 * it by email, changing its profiles, deleting it, and counting only the doses that fall within
 * its dates. Data is saved straight through the repositories before start. The screens are then
 * driven with the AppTest helpers, and results are checked in DeplacementRepository or in the
 * texts shown.
 */
package com.meltevik.medirappel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.deplacement.DeplacementAjoutFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementDetailFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementFragment;
import com.meltevik.medirappel.utils.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeplacementTest extends AppTest {

	/**
	 * Read from the database on each call.
	 */
	private List<DeplacementBean> deplacements() {
		return new DeplacementRepository(RuntimeEnvironment.getApplication()).getAll();
	}

	/** Picks a date, days from today, in the trip's date dialog. */
	private void date(int id, int jours) {
		// Opens the field's date dialog and sets the year, month and day pickers; the month picker
		// is given the zero-based Calendar month, so March is 2.
		click(id);
		Calendar date = Calendar.getInstance();
		// Adding days rolls over into the next month and year, so 7 days after 28 December gives 4
		// January.
		date.add(Calendar.DATE, jours);
		Dialog dialog = dialog();
		((NumberPicker) dialog.findViewById(R.id.number_picker_annee)).setValue(date.get(Calendar.YEAR));
		((NumberPicker) dialog.findViewById(R.id.number_picker_mois)).setValue(date.get(Calendar.MONTH));
		((NumberPicker) dialog.findViewById(R.id.number_picker_jour)).setValue(date.get(Calendar.DAY_OF_MONTH));
		accept();
	}

	@Test
	public void planATripThenShareAndDeleteIt() throws Exception {
		ProfilBean lea = profil("Léa");
		ProfilBean hugo = profil("Hugo");
		MedicamentBean med = medicament(lea, "Levothyrox");
		// Léa's medicament starts in two days with a duration of 2, inside the trip from today to
		// seven days on that is created below.
		Calendar debut = Calendar.getInstance();
		debut.add(Calendar.DATE, 2);
		med.setDateDebut(debut);
		med.setDuree(2);
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		start();
		activity.changeDeplacement(null);
		idle();
		// Profile choice comes first; confirming with no profile chosen only shows a toast.
		click(R.id.relativeLayout1);
		click(R.id.choix_profil_valider);
		assertEquals("Veuillez choisir un profil", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) view(R.id.list);
		// Row 0 is bound and clicked; it is Léa, the first profile saved, as the profile check
		// after saving confirms.
		list.getAdapter().getView(0, null, list).performClick();
		click(R.id.choix_profil_valider);
		assertTrue(screen() instanceof DeplacementAjoutFragment);

		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner un intitulé de séjour.", ShadowToast.getTextOfLatestToast());
		type(R.id.editText1, "Lyon");
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner une date de début.", ShadowToast.getTextOfLatestToast());
		// An end 1 day from now against a start 7 days from now is refused.
		date(R.id.date_debut, 7);
		date(R.id.date_fin, 1);
		click(R.id.ajout_contact_valider);
		assertEquals("La date de fin doit être postérieure à la date de début.", ShadowToast.getTextOfLatestToast());
		// Today to seven days on passes, and the screen goes back to the trip list.
		date(R.id.date_debut, 0);
		date(R.id.date_fin, 7);
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof DeplacementFragment);
		assertEquals("Lyon", deplacements().get(0).getTitre());
		assertEquals(java.util.Arrays.asList(lea.getId()), deplacements().get(0).getIdsProfils());

		// its detail: the medicines of each profile and the doses to take along
		((ListView) view(R.id.listView1)).performItemClick(null, 0, 0);
		idle();
		assertTrue(screen() instanceof DeplacementDetailFragment);
		// Opening the detail shows a dialog, which is dismissed before the layout is read.
		dialog().dismiss();
		List<String> detail = texts(view(R.id.layout));
		assertTrue(detail.contains("Léa"));
		assertTrue(detail.contains("Levothyrox"));
		// This button starts the email: its subject is the app name plus the trip title, and its
		// text names each profile and its medicaments.
		click(R.id.ajout_contact_modifier);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals("Médi'Rappel - Lyon", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String texte = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(texte, texte.contains("Léa") && texte.contains("Levothyrox"));

		// edit it: the trip's profiles become exactly those chosen
		click(R.id.ajout_contact_valider);
		list = (ListView) view(R.id.list);
		list.getChildAt(0).performClick();
		// Each click toggles a row: Léa, already chosen, is dropped and Hugo is added, so the trip
		// keeps Hugo alone.
		list.getChildAt(1).performClick();
		// the rows bound again, as after a scroll, show what was chosen
		list.getAdapter().getView(0, list.getChildAt(0), list);
		list.getAdapter().getView(1, list.getChildAt(1), list);
		// The check mark image shows on Hugo's row only.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
		assertNotEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
		click(R.id.choix_profil_valider);
		click(R.id.ajout_contact_valider);
		assertEquals(java.util.Arrays.asList(hugo.getId()), deplacements().get(0).getIdsProfils());

		// delete
		activity.changeDeplacement(null);
		idle();
		click(R.id.header_delete);
		list = (ListView) view(R.id.listView1);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1)).setChecked(true);
		click(R.id.actionbar_confirm_del);
		assertTrue(deplacements().isEmpty());
	}

	/** A medicament taken every month or every year from its start, at the time given. */
	private void tousLes(ProfilBean profil, String nom, int type, Calendar debut, int heure, int minute) {
		// Turns medicament's daily bean into one taken every 1 month or every 1 year from debut,
		// and sets its single dose time to heure:minute.
		MedicamentBean med = medicament(profil, nom);
		med.setFrequenceType(MedicamentBean.FREQUENCE_TYPE_TOUTLES);
		med.setFrequenceTypeTousLesType(type);
		med.setFrequenceTypeTousLesNb(1);
		med.setDateDebut(debut);
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		HoraireRepository horaires = new HoraireRepository(RuntimeEnvironment.getApplication());
		// get(0) is the one dose time that medicament saved.
		HoraireBean horaire = horaires.getAllByMid(med.getId()).get(0);
		horaire.setHeure(new GregorianCalendar(2026, 0, 1, heure, minute));
		horaires.save(horaire);
	}

	@Test
	public void aTripCountsOnlyTheDosesThatFallWithinIt() throws Exception {
		// every month from 40 days ago, with a dose still ahead today; every year, eleven days
		// from now, at midnight
		ProfilBean lea = profil("Léa");
		// For example, on 15 June the start is 6 May, so the monthly doses fall on 6 May, 6 June
		// and 6 July at 23:59, none of them within a trip of 25 to 27 June.
		Calendar debut = DateUtil.startOfDay(Calendar.getInstance());
		debut.add(Calendar.DATE, -40);
		tousLes(lea, "Mensuel", MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS, debut, 23, 59);
		// For example, on 15 June the start is 26 June of last year, so this year's dose falls on
		// 26 June at 00:00, inside the trip of 25 to 27 June.
		Calendar anniversaire = DateUtil.startOfDay(Calendar.getInstance());
		anniversaire.add(Calendar.DATE, 11);
		anniversaire.add(Calendar.YEAR, -1);
		tousLes(lea, "Annuel", MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN, anniversaire, 0, 0);
		DeplacementBean lyon = new DeplacementBean();
		lyon.setTitre("Lyon");
		Calendar depart = DateUtil.startOfDay(Calendar.getInstance());
		depart.add(Calendar.DATE, 10);
		lyon.setDateDebut(depart);
		// Cloned so that moving the return date two days later does not move the departure too.
		Calendar retour = (Calendar) depart.clone();
		retour.add(Calendar.DATE, 2);
		lyon.setDateFin(retour);
		lyon.addProfils(lea.getId());
		new DeplacementRepository(RuntimeEnvironment.getApplication()).save(lyon);
		start();
		activity.changeDeplacement(null);
		idle();
		((ListView) view(R.id.listView1)).performItemClick(null, 0, 0);
		idle();
		// none of the monthly doses falls within the trip, the yearly one does
		List<String> detail = texts(view(R.id.layout));
		// The text right after each medicament name is its dose count for the trip, followed by
		// the unit label that medicament saved.
		assertEquals("0 comprimés.", detail.get(detail.indexOf("Mensuel") + 1));
		assertEquals("1 comprimés.", detail.get(detail.indexOf("Annuel") + 1));
	}
}
