/*
 * A Robolectric test of the treatment report. It stores a profile without treatment and one with a
 * medicine whose note has quotes and whose time is 7:05. Through the report screen, the test
 * checks that the first profile is refused and that the date picker lands on a day that exists.
 * Then it shares the report and reads back the JSON that the page's fillTable script receives.
 * Last, it calls the HtmlViewer bridge as the page would, and checks the file attached to the
 * email with its script removed.
 */
package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.profil.ChoixProfilFragment;
import com.meltevik.medirappel.fragment.profil.SuivieTraitementFragment;
import com.meltevik.medirappel.fragment.profil.SuivieTraitementWebviewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SuiviTest extends AppTest {

	@Test
	public void reportOfAProfileWithTreatmentsIsFilledAndShared() throws Exception {
		profil("Léa");
		ProfilBean paul = profil("Paul");
		MedicamentBean med = medicament(paul, "Levothyrox");
		// The quotes in the note test how the JSON is escaped inside the JavaScript string
		// literal.
		med.setNote("Ne pas dépasser la \"dose max\"");
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		HoraireRepository horaires = new HoraireRepository(RuntimeEnvironment.getApplication());
		HoraireBean horaire = horaires.getAllByMid(med.getId()).get(0);
		// Only the time of day matters here; the report shows it as "7:05", with no leading zero
		// on the hour.
		horaire.setHeure(new GregorianCalendar(2026, 0, 1, 7, 5));
		horaires.save(horaire);
		start();
		activity.changeSuivi(null);
		idle();
		ListView list = (ListView) view(R.id.list);

		// a profile without treatment is refused
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Le profil sélectionné ne contient aucun traitement"));
		assertTrue(screen() instanceof ChoixProfilFragment);

		list.getAdapter().getView(1, null, list).performClick();
		idle();
		assertTrue(screen() instanceof SuivieTraitementFragment);
		// the start picked is a date that exists: 29 February moved to 2023 becomes the 28th
		String aujourdhui = ((TextView) view(R.id.date_debut_text)).getText().toString();
		click(R.id.date_debut);
		Dialog picker = dialog();
		NumberPicker annee = (NumberPicker) picker.findViewById(R.id.number_picker_annee);
		NumberPicker mois = (NumberPicker) picker.findViewById(R.id.number_picker_mois);
		NumberPicker jour = (NumberPicker) picker.findViewById(R.id.number_picker_jour);
		// Month value 1 is February in Calendar's zero-based months.
		annee.setValue(2024);
		mois.setValue(1);
		// NumberPicker.setValue does not notify the listener, so the change is sent by hand for
		// the day range to update.
		shadowOf(mois).getOnValueChangeListener().onValueChange(mois, 0, 1);
		jour.setValue(29);
		annee.setValue(2023);
		// Changing the year sends the listener the old and new values, and the day is then clamped
		// to the 28th.
		shadowOf(annee).getOnValueChangeListener().onValueChange(annee, 2024, 2023);
		accept();
		// The expected label ends with a space.
		assertEquals("28 Février 2023 ", ((TextView) view(R.id.date_debut_text)).getText().toString());
		// back to today
		click(R.id.date_debut);
		Calendar today = Calendar.getInstance();
		picker = dialog();
		((NumberPicker) picker.findViewById(R.id.number_picker_annee)).setValue(today.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.number_picker_mois)).setValue(today.get(Calendar.MONTH));
		((NumberPicker) picker.findViewById(R.id.number_picker_jour)).setValue(today.get(Calendar.DATE));
		accept();
		assertEquals(aujourdhui, ((TextView) view(R.id.date_debut_text)).getText().toString());
		((Spinner) view(R.id.frequence_spinner)).setSelection(1);
		click(R.id.suivi_share);
		assertTrue(screen() instanceof SuivieTraitementWebviewFragment);

		WebView page = (WebView) view(R.id.webviewSuivietraitement);
		ShadowWebView shadow = shadowOf(page);
		// The report page is a bundled asset.
		assertEquals("file:///android_asset/traitements.htm", shadow.getLastLoadedUrl());
		// Calling onPageFinished makes the fragment load the fillTable script URL, which becomes
		// the last loaded URL.
		shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
		String script = shadow.getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:fillTable('"));
		// the JavaScript string literal, read as the page reads it
		String literal = script.substring("javascript:fillTable('".length(), script.length() - 3);
		// Each backslash and the character after it become that character alone, so an escaped
		// quote gives a quote again, as the page's parser reads it.
		JSONObject json = new JSONObject(literal.replaceAll("\\\\(.)", "$1"));
		assertEquals("Paul", json.getJSONObject("profil").getString("nom"));
		// Spinner selection 1 is the weekly period, reported as "Hebdomadaire".
		assertEquals("Hebdomadaire", json.getJSONObject("profil").getString("periode"));
		assertEquals("Levothyrox", json.getJSONArray("medicaments").getJSONObject(0).getString("nom"));
		assertEquals("Ne pas dépasser la \"dose max\"", json.getJSONArray("medicaments").getJSONObject(0).getString("notes"));
		assertEquals("7:05", json.getJSONArray("horaires").getJSONObject(0).getString("heure"));
		assertTrue(json.getJSONArray("horaires").length() >= 6);
		// The dose text combines the count and the unit of the default shape.
		assertEquals("1 comprimés", json.getJSONArray("horaires").getJSONObject(0).getString("posologie_unites"));

		// the page's script hands its HTML back to be sent by email
		Object bridge = shadow.getJavascriptInterface("HtmlViewer");
		// showHTML is looked up on the bridge object's own class and made accessible before it is
		// invoked.
		Method showHTML = bridge.getClass().getDeclaredMethod("showHTML", String.class);
		showHTML.setAccessible(true);
		// The HTML passed in contains a script element, which must not reach the attachment.
		showHTML.invoke(bridge, "<html><body><b>Paul</b><script>fillTable()</script></body></html>");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File report = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attached file holds the HTML with the script element removed, read as UTF-8.
		assertEquals("<html><body><b>Paul</b></body></html>", new String(Files.readAllBytes(report.toPath()), "UTF-8"));

	}
}
