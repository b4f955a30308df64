/*
 * Checks the advice list and the settings screen through the AppTest helpers. One test opens each
 * of the 11 advice topics and expects a page whose first text is the topic title and whose second
 * text is longer than 20 characters. The other test flips the two switches, checks what each one
 * stored, reopens the settings to see both switches restored, then opens the terms dialog and
 * accepts it.
 */
package com.meltevik.medirappel;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Switch;

import com.meltevik.medirappel.fragment.conseil.ConseilDetailFragment;
import com.meltevik.medirappel.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

public class ConseilParamTest extends AppTest {

	@Test
	public void elevenAdviceTopicsEachOpenTheirPage() throws Exception {
		start();
		activity.changeConseil(null);
		idle();
		ListView list = (ListView) view(R.id.conseil_listView);
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < 11; i++) {
			String titre = (String) list.getAdapter().getItem(i);
			// The clicked view is null, and the position and id are both i, so the adapter item at
			// i is the title the page should show.
			list.performItemClick(null, i, i);
			idle();
			assertTrue(screen() instanceof ConseilDetailFragment);
			List<String> page = texts(view(R.id.content));
			assertEquals(titre, page.get(0));
			assertTrue(page.get(1).length() > 20);
			// Back returns to the list, and the ListView is fetched again each round rather than
			// reused across the navigation.
			activity.onBackPressed();
			idle();
			list = (ListView) view(R.id.conseil_listView);
		}
	}

	@Test
	public void settingsSwitchConfidentialModeAndRenewalAlerts() throws Exception {
		start();
		activity.changeParam(null);
		idle();
		((Switch) view(R.id.toggleButton1)).setChecked(true);
		// Checking the switch stores "1" under CONFIDENTIEL at once, the same key that WSUtils
		// reads for confidential mode.
		assertEquals("1", Utils.load("CONFIDENTIEL", RuntimeEnvironment.getApplication()));
		((Switch) view(R.id.toggleButton2)).setChecked(false);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("key_alert", true));

		// Opened again so the switch states below must come from what was stored, not from the
		// screen left on.
		activity.changeParam(null);
		idle();
		assertTrue(((Switch) view(R.id.toggleButton1)).isChecked());
		assertFalse(((Switch) view(R.id.toggleButton2)).isChecked());
		click(R.id.param_cgu);
		AlertDialog cgu = (AlertDialog) dialog();
		assertTrue(cgu.isShowing());
		// Accepting goes through a view inside the dialog rather than a dialog button, and the
		// dialog is closed with no idle.
		cgu.findViewById(R.id.cgu_accepte).performClick();
		assertFalse(cgu.isShowing());
	}
}
