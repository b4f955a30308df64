/*
 * Base class for Robolectric tests that drive MainActivity as a user would. A test calls start,
 * which stores the terms setting and builds the activity. The helpers then act on views by id, run
 * the main looper after each tap so that posted fragment changes take effect, and read the latest
 * dialog or the texts shown. The static helpers save a profile, or a daily medicament with one
 * dose time, straight into the database, so tests call them before start for the screens to show
 * that data.
 */
package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does: MainActivity and its screens, one tap at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set by start; every view helper reads it, so none of them works before start has run.
	 */
	protected MainActivity activity;

	/** Background tasks run at once, so that none outlives its test. */
	@Before
	public void runTasksAtOnce() {
		// Runs each background task at once on the calling thread, so the work a screen starts is
		// done by the time the helper that triggered it returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
	}

	/** Opens MainActivity on home, the terms being already accepted. */
	protected MainActivity start() throws Exception {
		// Stored before the activity is built so that the launch already sees it.
		Utils.save("", "firstLoadCGU", RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Runs the posted work, the fragment commits delayed by 200 ms included. */
	protected static void idle() {
		// Moves the main looper's clock forward by one second and runs what falls due, which
		// covers a 200 ms delay; work posted with a delay longer than one second would stay
		// pending.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	protected <T> T screen() {
		// The cast is unchecked, so a wrong expected type fails only where the caller uses the
		// result.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/**
	 * Sets the text directly, with no key events or focus change and no idle afterwards.
	 */
	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected Dialog dialog() {
		// The most recently created dialog, which may already have been dismissed.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the positive button of the latest dialog. */
	protected void accept() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Every text shown under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden or gone view adds nothing, and neither do its children, even visible ones.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped, so positions in the result count only non-empty texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first, in child order, so a label's text comes right before the texts of the
			// views laid out after it; DeplacementTest reads a dose count this way, just after its
			// medicament name.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static ProfilBean profil(String prenom) {
		ProfilBean profil = new ProfilBean();
		profil.setPrenom(prenom);
		profil.setSexe(ProfilBean.SEXE_FEMININ);
		// The tests read getId from the returned bean after this save to link medicaments and
		// trips.
		new ProfilRepository(RuntimeEnvironment.getApplication()).save(profil);
		return profil;
	}

	/** A daily medicament of the profile, taken one hour from now. */
	protected static MedicamentBean medicament(ProfilBean profil, String nom) {
		MedicamentBean med = new MedicamentBean();
		med.setNom(nom);
		med.setpId(profil.getId());
		med.setForme(0);
		med.setFrequenceType(MedicamentBean.FREQUENCE_TYPE_JOURNALIER);
		med.setMomentPrise(0);
		med.setAlerte(1);
		med.setNombreParBoite(20);
		med.setNbMed(20f);
		// Saved before the dose time, whose setMid uses the id read after this save.
		new MedicamentRepository(RuntimeEnvironment.getApplication()).save(med);
		HoraireBean horaire = new HoraireBean();
		horaire.setMid((long) med.getId());
		Calendar heure = Calendar.getInstance();
		// One hour after the current clock, so when the test runs near 23:30 the dose time falls
		// on the next day.
		heure.add(Calendar.HOUR_OF_DAY, 1);
		horaire.setHeure(heure);
		horaire.setUniteLabel("comprimés");
		new HoraireRepository(RuntimeEnvironment.getApplication()).save(horaire);
		return med;
	}
}
