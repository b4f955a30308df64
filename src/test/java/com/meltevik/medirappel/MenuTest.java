/*
 * Robolectric tests of the navigation. One test opens and closes the side drawer from the header,
 * then clicks each of its entries and checks which root screen opens and that the back stack holds
 * one entry. The other test recreates the activity and checks that the home pages and an opened
 * screen survive, with back still returning home. slide() advances the main looper so that each
 * drawer animation finishes before the state is read.
 */
package com.meltevik.medirappel;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.meltevik.medirappel.fragment.conseil.ConseilFragment;
import com.meltevik.medirappel.fragment.contact.ContactFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementFragment;
import com.meltevik.medirappel.fragment.home.HomeFragment;
import com.meltevik.medirappel.fragment.param.ParamFragment;
import com.meltevik.medirappel.fragment.profil.ChoixProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilFragment;

import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class MenuTest extends AppTest {

	/** Lets the drawer's slide run to its end, frame by frame. */
	private static void slide(DrawerLayout drawer) {
		// The loop makes 40 steps of 20 ms, giving 800 ms of looper time; in each step,
		// computeScroll advances the drawer's slide by one frame.
		for (int i = 0; i < 40; i++) {
			drawer.computeScroll();
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void headerOpensTheDrawerWhoseEntriesOpenRootScreens() throws Exception {
		start();
		DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
		click(R.id.header_menu);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// The same header button closes the drawer it opened.
		click(R.id.header_menu);
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		// The drawer's second child holds the entries, eight in this order; two of them open the
		// profile chooser.
		ViewGroup menu = (ViewGroup) drawer.getChildAt(1);
		Class<?>[] screens = { HomeFragment.class, ChoixProfilFragment.class, ChoixProfilFragment.class, ProfilFragment.class,
				DeplacementFragment.class, ContactFragment.class, ConseilFragment.class, ParamFragment.class };
		assertEquals(screens.length, menu.getChildCount());
		// The entries are walked from last to first, and the drawer is reopened from the header
		// before each click.
		for (int i = screens.length - 1; i >= 0; i--) {
			click(R.id.header_menu);
			View entry = menu.getChildAt(i);
			entry.performClick();
			slide(drawer);
			assertEquals(screens[i], screen().getClass());
			// The back stack holds one entry after each click, so a root entry replaces the
			// previous screen rather than stacking on it.
			assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
			assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		}
	}

	@Test
	public void aRecreatedActivityKeepsItsScreenAndItsProfilePages() throws Exception {
		medicament(profil("Léa"), "Doliprane");
		// The firstLoadCGU preference is written before setup, so the first launch already reads
		// it.
		Utils.save("", "firstLoadCGU", RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		// After recreate() the activity is read again from the controller, since the earlier
		// instance has been destroyed.
		controller.recreate();
		activity = controller.get();
		idle();
		assertTrue(texts(view(R.id.content)).containsAll(Arrays.asList("Léa", "Doliprane")));

		activity.changeContact(null);
		idle();
		controller.recreate();
		activity = controller.get();
		idle();
		// The contact screen is restored after recreation, and back still returns home, so the
		// back stack was kept too.
		assertEquals(ContactFragment.class, screen().getClass());
		activity.onBackPressed();
		idle();
		assertEquals(HomeFragment.class, screen().getClass());
	}
}
