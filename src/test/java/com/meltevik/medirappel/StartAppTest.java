/*
 * A Robolectric test of the start-up: the splash screen shows its version, waits on its own thread
 * for at least 3 s, and then starts MainActivity. The main activity opens on the home screen with
 * the terms dialog, which closes when accepted and does not come back on a later start(). Pressing
 * back asks before quitting, and confirming finishes the activity.
 */
package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.activities.SplashScreenActivity;
import com.meltevik.medirappel.fragment.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the README's command runs it: the splash for 3 s, then home.
 */
public class StartAppTest extends AppTest {

	@Test
	public void splashOpensHomeThenTermsOnceAndBackAsksBeforeQuitting() throws Exception {
		long debut = System.currentTimeMillis();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals("VERSION 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
		// the splash's own thread waits its 3 s, then starts MainActivity and finishes
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			// The test polls every 100 ms, at most 100 times, so it waits up to 10 s for the
			// splash to finish.
			Thread.sleep(100);
		}
		// At least 3000 ms must have passed between building the splash and its finishing.
		assertTrue(System.currentTimeMillis() - debut >= 3000);
		// The posted UI tasks are run so that the startActivity call is recorded on the shadow.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		// MainActivity is built from the very intent the splash started.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		assertTrue(screen() instanceof HomeFragment);
		System.out.println("Accueil : " + texts(view(R.id.content)));

		// the terms, on the first launch only
		AlertDialog cgu = (AlertDialog) dialog();
		assertTrue(cgu.isShowing());
		System.out.println("Conditions : " + texts(cgu.getWindow().getDecorView()));
		// Accepting the terms closes the dialog.
		cgu.findViewById(R.id.cgu_accepte).performClick();
		assertFalse(cgu.isShowing());
		start();
		// After a new start(), dialog() still returns the accepted dialog, so no new terms dialog
		// was opened.
		assertSame(cgu, dialog());

		activity.onBackPressed();
		AlertDialog quitter = (AlertDialog) dialog();
		assertTrue(texts(quitter.getWindow().getDecorView()).contains("Voulez vous quitter l'application ?"));
		// The positive button of the quit dialog finishes the activity.
		quitter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
