/*
 * Robolectric tests of the profiles. One test creates a profile through the form and its picker
 * dialogs, then edits it from its page, then deletes two profiles in delete mode, checking the
 * repository at each step. Galerie is a content provider registered under the media authority; it
 * answers every query with one DATA row holding the path of its static image, or with no row. The
 * photo test writes a JPEG there, answers the gallery pick with a media URI and checks that the
 * saved profile has a photo. HomeTest also uses Galerie, and sets image itself before use.
 */
package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.fragment.profil.ProfilFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfilTest extends AppTest {

	private List<ProfilBean> profils() {
		// The profiles are read again from the repository on each call, so every check sees the
		// latest writes.
		return new ProfilRepository(RuntimeEnvironment.getApplication()).getAll();
	}

	private void pick(int id, int value) {
		((NumberPicker) dialog().findViewById(id)).setValue(value);
	}

	@Test
	public void addEditAndDeleteProfiles() throws Exception {
		start();
		activity.changeProfil(null);
		idle();
		assertTrue(screen() instanceof ProfilFragment);
		// With no profile stored, the profile screen shows the first-add button.
		click(R.id.profil_first_ajout);
		assertTrue(screen() instanceof ProfilAjoutFragment);

		// the first name is required
		click(R.id.ajout_contact_valider);
		assertEquals("Veuillez remplir le champ prénom", ShadowToast.getTextOfLatestToast());
		// A refused save writes no row.
		assertTrue(profils().isEmpty());

		type(R.id.ajout_profil_nom, "Paul");
		click(R.id.ajout_profil_homme);
		((Spinner) view(R.id.profil_creation_sang)).setSelection(1);
		click(R.id.profil_creation_date_layout);
		// The month value 4 is Calendar's zero-based month, stored as such and shown later as
		// "mai".
		pick(R.id.number_picker_annee, 2023);
		pick(R.id.number_picker_mois, 4);
		pick(R.id.number_picker_jour, 12);
		accept();
		click(R.id.ajout_profil_taille_layout);
		// 175 cm shows on the page as "1 m 75".
		pick(R.id.number_picker, 175);
		accept();
		click(R.id.ajout_profil_poids_layout);
		pick(R.id.number_picker, 70);
		accept();
		click(R.id.ajout_contact_valider);
		assertTrue(screen() instanceof ProfilFragment);
		ProfilBean paul = profils().get(0);
		assertEquals("Paul", paul.getPrenom());
		assertEquals(Integer.valueOf(ProfilBean.SEXE_MASCULIN), paul.getSexe());
		// Selection 1 of the blood-group spinner is stored as A+ and shown as "A+".
		assertEquals(Integer.valueOf(ProfilBean.GROUPE_SANGUIN_AP), paul.getGroupeSanguin());
		assertEquals(new GregorianCalendar(2023, 4, 12), paul.getAnniversaire());
		assertEquals(Integer.valueOf(175), paul.getTaille());
		assertEquals(Integer.valueOf(70), paul.getPoids());

		// edit from the profile's page
		ListView list = (ListView) view(R.id.profil_choice);
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(screen() instanceof MyProfilFragment);
		click(R.id.modif_profil);
		List<String> fiche = texts(view(R.id.content));
		// The joined list is passed as the message, so a failure shows what the page held.
		assertTrue(fiche.toString(), fiche.containsAll(java.util.Arrays.asList("Paul", "Né le", "12 mai 2023", "A+", "1 m 75", "70 kg")));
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
		// Both rows are ticked, so both profiles are deleted.
		for (int i = 0; i < 2; i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox_profil)).setChecked(true);
		}
		click(R.id.actionbar_confirm_del);
		accept();
		assertTrue(profils().isEmpty());
		// With no profile left, the first-add button shows again.
		assertTrue(view(R.id.profil_first_ajout).isShown());
	}

	/** The gallery: one picture, whose file the media store gives as its DATA column. */
	public static class Galerie extends ContentProvider {
		/** The gallery's one picture; with none, every query finds no row. */
		static File image;
		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() { return true; }
		/**
		 * The URI, projection, selection and sort order are all ignored: whatever is asked, the
		 * cursor has the DATA column only.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if (image != null) {
				cursor.addRow(new Object[] { image.getAbsolutePath() });
			}
			return cursor;
		}
		/**
		 * The provider is read-only: insert gives null, and delete and update affect 0 rows.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
		Robolectric.setupContentProvider(Galerie.class, MediaStore.AUTHORITY);
		// image is static and shared with HomeTest, so this test sets its own file before anything
		// reads it.
		Galerie.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vacances.jpg");
		try (FileOutputStream out = new FileOutputStream(Galerie.image)) {
			// A 120 by 90 bitmap compressed as JPEG at quality 90 gives a real image file at that
			// path.
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		start();
		activity.changeProfil(null);
		idle();
		click(R.id.profil_first_ajout);
		type(R.id.ajout_profil_nom, "Léa");
		click(R.id.ajout_profil_photo);
		((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
		idle();
		// Item 1 of the photo-source dialog starts an ACTION_PICK for a result.
		Intent galerie = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galerie.getAction());
		// Any media URI works in the result, because Galerie answers every query with the same
		// file.
		shadowOf(activity).receiveResult(galerie, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
		click(R.id.ajout_contact_valider);
		assertNotNull(profils().get(0).getPhoto());
	}
}
