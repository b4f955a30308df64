package com.meltevik.medirappel;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.AlerteRenouvFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

public class HomeTest extends AppTest {

	@Test
	public void withoutProfileHomeInvitesToAddOne() throws Exception {
		start();
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof ProfilAjoutFragment);
	}

	@Test
	public void homeShowsTheWeekOfDosesAndTheEndOfABox() throws Exception {
		ProfilBean lea = profil("Léa");
		MedicamentBean med = medicament(lea, "Levothyrox");
		med.setNbMed(2f);
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		start();
		List<String> page = texts(view(R.id.pager_photo_detail));
		System.out.println(page);
		assertTrue(page.contains("Léa"));
		assertTrue(page.contains("Aujourd'hui"));
		assertTrue(page.contains("Levothyrox"));
		assertTrue(page.contains("Votre boîte de Levothyrox se termine dans 2 jours"));

		click(R.id.rappel);
		assertTrue(screen() instanceof AlerteRenouvFragment);
		assertTrue(texts(view(R.id.listView1)).contains("Levothyrox"));
	}
}
