/*
 * Robolectric tests of the home screen. Each test stores profiles and medicines through the
 * repositories before start() shows the activity, so the assertions read the pager as first
 * displayed with that data. One test checks that the pager shows a profile's day, a medicine and
 * the warning that its box is ending, even though the medicine's photo URI finds no file, and that
 * the reminder button opens the renewal list. Another test stores weekly, yearly and five-monthly
 * rhythms whose starts are shifted from today, and counts how often each name appears.
 */
package com.meltevik.medirappel;

import android.provider.MediaStore;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.AlerteRenouvFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class HomeTest extends AppTest {

	@Test
	public void withoutProfileHomeInvitesToAddOne() throws Exception {
		// With no profile stored, the home screen's valid button leads to the profile-creation
		// form.
		start();
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof ProfilAjoutFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsTheWeekOfDosesAndTheEndOfABox() throws Exception {
		ProfilBean lea = profil("Léa");
		MedicamentBean med = medicament(lea, "Levothyrox");
		// A stock of 2 is what the expected warning below turns into "2 jours".
		med.setNbMed(2f);
		// its picture, in the gallery, was deleted since
		Robolectric.setupContentProvider(ProfilTest.Galerie.class, MediaStore.AUTHORITY);
		// With image null, the Galerie provider registered under the media authority answers every
		// query with an empty cursor, so the photo URI set below resolves to no file.
		ProfilTest.Galerie.image = null;
		med.setPhoto("content://media/external/images/media/7");
		// The medicine is saved after the photo is set, so the stored row carries the URI that has
		// no file.
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		start();
		// contains() on the returned list looks for an element equal to each expected string, not
		// for a substring.
		List<String> page = texts(view(R.id.pager_photo_detail));
		assertTrue(page.contains("Léa"));
		assertTrue(page.contains("Aujourd'hui"));
		assertTrue(page.contains("Levothyrox"));
		assertTrue(page.contains("Votre boîte de Levothyrox se termine dans 2 jours"));

		click(R.id.rappel);
		assertTrue(screen() instanceof AlerteRenouvFragment);
		assertTrue(texts(view(R.id.listView1)).contains("Levothyrox"));
	}

	/** A medicament of the profile at the rhythm given, from a start moved from today by the shift given. */
	private static void rythme(ProfilBean profil, String nom, int type, int tousLesType, int nombre, int champ, int decalage) {
		MedicamentBean med = medicament(profil, nom);
		// The start is the value DateUtil.startOfDay gives for now, moved by decalage units of the
		// Calendar field champ; for example, MONTH with -15 gives fifteen months back.
		Calendar debut = DateUtil.startOfDay(Calendar.getInstance());
		debut.add(champ, decalage);
		med.setDateDebut(debut);
		med.setFrequenceType(type);
		// Ticking all seven week days makes the weekly rhythm take a dose on every day of the
		// week.
		for (int jour = 1; jour <= 7; jour++) {
			med.addJour(jour);
		}
		// The weekly case passes 0 for both the interval unit and the count.
		med.setFrequenceTypeTousLesType(tousLesType);
		med.setFrequenceTypeTousLesNb(nombre);
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
	}

	@Test
	public void eachRhythmShowsItsDosesFromItsStart() throws Exception {
		ProfilBean lea = profil("Léa");
		// every day of the week from the day after tomorrow, every year from a year ago, every five
		// months from fifteen months ago
		rythme(lea, "Hebdo", MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE, 0, 0, Calendar.DATE, 2);
		rythme(lea, "Annuel", MedicamentBean.FREQUENCE_TYPE_TOUTLES, MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN, 1, Calendar.YEAR, -1);
		rythme(lea, "Cinq mois", MedicamentBean.FREQUENCE_TYPE_TOUTLES, MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS, 5, Calendar.MONTH, -15);
		// This repeats the five-monthly start, so that the expected count below can be derived
		// from it.
		Calendar debut = Calendar.getInstance();
		debut.add(Calendar.MONTH, -15);
		start();
		List<String> page = texts(view(R.id.pager_photo_detail));
		// The weekly medicine starts the day after tomorrow, so the expected 5 is the seven days
		// counted from today, less today and tomorrow.
		assertEquals(5, Collections.frequency(page, "Hebdo"));
		// One year after a start a year back falls on today, so the name appears once.
		assertEquals(1, Collections.frequency(page, "Annuel"));
		// Fifteen months is three five-month steps, so the test expects a dose today only if going
		// back 15 months kept the day of the month. Calendar clamps a 31st moved into a 30-day
		// month, and then the expected count is 0.
		assertEquals(debut.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE) ? 1 : 0, Collections.frequency(page, "Cinq mois"));
	}
}
