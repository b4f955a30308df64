package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.fragment.profil.ProfilFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

public class ProfilTest extends AppTest {

	private List<ProfilBean> profils() {
		return new ProfilRepository(RuntimeEnvironment.getApplication()).getAll();
	}

	@Test
	public void addEditAndDeleteProfiles() throws Exception {
		start();
		activity.changeProfil(null);
		idle();
		assertTrue(screen() instanceof ProfilFragment);
		click(R.id.profil_first_ajout);
		assertTrue(screen() instanceof ProfilAjoutFragment);

		// the first name is required
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez remplir le champ prénom", ShadowToast.getTextOfLatestToast());
		assertTrue(profils().isEmpty());

		type(R.id.ajout_profil_nom, "Paul");
		click(R.id.ajout_profil_homme);
		((Spinner) view(R.id.profil_creation_sang)).setSelection(1);
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof ProfilFragment);
		ProfilBean paul = profils().get(0);
		assertEquals("Paul", paul.getPrenom());
		assertEquals(Integer.valueOf(ProfilBean.SEXE_MASCULIN), paul.getSexe());
		assertEquals(Integer.valueOf(ProfilBean.GROUPE_SANGUIN_AP), paul.getGroupeSanguin());

		// edit from the profile's page
		ListView list = (ListView) view(R.id.profil_choice);
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(screen() instanceof MyProfilFragment);
		click(R.id.modif_profil);
		assertEquals("Paul", ((android.widget.EditText) view(R.id.ajout_profil_nom)).getText().toString());
		type(R.id.ajout_profil_nom, "Paulo");
		click(R.id.ajout_contact_valider);
		assertEquals("Paulo", profils().get(0).getPrenom());
		assertEquals(1, profils().size());

		// delete both profiles in the delete mode
		profil("Léa");
		activity.changeProfil(null);
		idle();
		click(R.id.header_delete);
		list = (ListView) view(R.id.profil_choice);
		for (int i = 0; i < 2; i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox_profil)).setChecked(true);
		}
		click(R.id.actionbar_confirm_del);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(profils().isEmpty());
		assertTrue(view(R.id.profil_first_ajout).isShown());
	}
}
