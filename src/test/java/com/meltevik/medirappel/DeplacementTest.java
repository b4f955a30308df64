package com.meltevik.medirappel;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.deplacement.DeplacementAjoutFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementDetailFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeplacementTest extends AppTest {

	private List<DeplacementBean> deplacements() {
		return new DeplacementRepository(RuntimeEnvironment.getApplication()).getAll();
	}

	/** Picks a date, days from today, in the trip's date dialog. */
	private void date(int id, int jours) {
		click(id);
		Calendar date = Calendar.getInstance();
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
		Calendar debut = Calendar.getInstance();
		debut.add(Calendar.DATE, 2);
		med.setDateDebut(debut);
		med.setDuree(2);
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		start();
		activity.changeDeplacement(null);
		idle();
		click(R.id.relativeLayout1);
		click(R.id.choix_profil_valider);
		assertEquals("Veuillez choisir un profil", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) view(R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		click(R.id.choix_profil_valider);
		assertTrue(screen() instanceof DeplacementAjoutFragment);

		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner un intitulé de séjour.", ShadowToast.getTextOfLatestToast());
		type(R.id.editText1, "Lyon");
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner une date de début.", ShadowToast.getTextOfLatestToast());
		date(R.id.date_debut, 7);
		date(R.id.date_fin, 1);
		click(R.id.ajout_contact_valider);
		assertEquals("La date de fin doit être postérieure à la date de début.", ShadowToast.getTextOfLatestToast());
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
		dialog().dismiss();
		List<String> detail = texts(view(R.id.layout));
		System.out.println(detail);
		assertTrue(detail.contains("Léa"));
		assertTrue(detail.contains("Levothyrox"));
		click(R.id.ajout_contact_modifier);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals("Médi'Rappel - Lyon", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String texte = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(texte, texte.contains("Léa") && texte.contains("Levothyrox"));

		// edit it: the trip's profiles become exactly those chosen
		click(R.id.ajout_contact_valider);
		list = (ListView) view(R.id.list);
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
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
}
