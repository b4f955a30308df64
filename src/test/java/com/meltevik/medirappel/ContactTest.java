/*
 * Takes one contact through its whole life on the contact screens: the emergency call, the
 * add-form checks in order, the icon choice in a sub-list, the call from the detail page, the edit
 * and the delete in selection mode. Each step checks both the screen shown and what
 * ContactRepository holds.
 */
package com.meltevik.medirappel;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meltevik.medirappel.bdd.contact.ContactBean;
import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.fragment.contact.ContactAjoutFragment;
import com.meltevik.medirappel.fragment.contact.ContactAjoutIcone;
import com.meltevik.medirappel.fragment.contact.ContactDetailFragment;
import com.meltevik.medirappel.fragment.contact.ContactFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends AppTest {

	/**
	 * Read again from the database on each call, so each assertion sees the latest saved state.
	 */
	private List<ContactBean> contacts() {
		return new ContactRepository(RuntimeEnvironment.getApplication()).getAll();
	}

	@Test
	public void addCallEditAndDeleteContacts() throws Exception {
		start();
		activity.changeContact(null);
		idle();
		click(R.id.contact_urgence);
		accept();
		// The 112 dial only starts after its confirmation dialog is accepted.
		assertEquals("tel:112", shadowOf(activity).getNextStartedActivity().getData().toString());

		click(R.id.contact_ajouter);
		assertTrue(screen() instanceof ContactAjoutFragment);
		// Each click reports only the first field that fails, so filling them in one by one shows
		// the name, specialty, phone and email messages in that order.
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner un nom", ShadowToast.getTextOfLatestToast());
		type(R.id.ajout_contact_nom, "Dr Martin");
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner la spécialité", ShadowToast.getTextOfLatestToast());
		type(R.id.ajout_contact_spec, "Généraliste");
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner un numéro de téléphone", ShadowToast.getTextOfLatestToast());
		type(R.id.ajout_contact_tel, "0102030405");
		// "martin@" has no domain part, so the form now fails only on the email check.
		type(R.id.ajout_contact_email, "martin@");
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez renseigner un email valide", ShadowToast.getTextOfLatestToast());
		type(R.id.ajout_contact_email, "martin@cabinet.fr");

		// the type icon, chosen in its list
		shadowOf(activity).setCurrentFocus(view(R.id.ajout_contact_nom));
		// The icon list replaces the form; choosing row 5 returns to the form with the typed
		// fields kept, and the saved icon is that position, 5.
		click(R.id.ajout_contact_icon_layout);
		assertTrue(screen() instanceof ContactAjoutIcone);
		((ListView) view(R.id.list_listview)).performItemClick(null, 5, 5);
		idle();
		assertTrue(screen() instanceof ContactAjoutFragment);
		click(R.id.ajout_contact_valider);
		assertEquals("Votre contact a été ajouté", ShadowToast.getTextOfLatestToast());
		assertTrue(screen() instanceof ContactFragment);
		// Only one contact exists, so get(0) is the one just added.
		ContactBean martin = contacts().get(0);
		assertEquals("Dr Martin", martin.getNom());
		assertEquals(Integer.valueOf(5), martin.getIcone());
		assertEquals("martin@cabinet.fr", martin.getEmail());

		// detail, call and edit
		((ListView) view(R.id.contact_list)).performItemClick(null, 0, 0);
		idle();
		assertTrue(screen() instanceof ContactDetailFragment);
		click(R.id.contact_detail_call);
		accept();
		// Accepting the call dialog starts ACTION_DIAL with the contact's number, which opens the
		// dialer rather than placing the call.
		Intent appel = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, appel.getAction());
		assertEquals("tel:0102030405", appel.getData().toString());
		// The edit form opens on the same contact, so saving changes its specialty and the count
		// stays at 1.
		click(R.id.contact_detail_modifier);
		type(R.id.ajout_contact_spec, "Pédiatre");
		click(R.id.ajout_contact_valider);
		assertEquals("Pédiatre", contacts().get(0).getSpecialite());
		assertEquals(1, contacts().size());

		// delete
		activity.changeContact(null);
		idle();
		// Delete mode adds a checkbox to each row; the first row is bound through getView, its box
		// is ticked, and confirm removes the ticked contact.
		click(R.id.header_delete);
		ListView list = (ListView) view(R.id.contact_list);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_list_contact_check)).setChecked(true);
		click(R.id.actionbar_confirm_del);
		assertTrue(contacts().isEmpty());
	}
}
