/*
 * Picks the lowercased label for a dose of a given medication form. Some forms map to one fixed
 * string, and some to an entry chosen by unite from a form-specific array. Any other form gets its
 * own name from medics_array_type.
 */
package com.meltevik.medirappel.utils;

import android.content.Context;
import android.content.res.Resources;

import com.meltevik.medirappel.R;

public class StringUtils {


	public static String getPrisePluriel(Context c, int medicForme, int unite) {
		String s = "";
		Resources res = c.getResources();
		
		try {
			// Negative unite is clamped to 0. medicForme 5 with unite 2 gives the third entry of
			// prise_solutions.
			if(unite<=0) unite = 0;
			// medicForme is the index of the form in R.array.medics_array_type
			switch (medicForme) {
	
			case 4:
				s = res.getString(R.string.prise_pastilles).toLowerCase();
				break;
			case 5:
				s = res.getStringArray(R.array.prise_solutions)[unite].toLowerCase();
				break;
			case 3:
				s = res.getStringArray(R.array.prise_granules)[unite].toLowerCase();
				break;
			case 11:
				s = res.getString(R.string.prise_collyres).toLowerCase();
				break;
			case 9:
				s = res.getString(R.string.prise_pommades).toLowerCase();
				break;
			case 10:
				s = res.getStringArray(R.array.prise_injections)[unite].toLowerCase();
				break;
			case 16:
				s = res.getString(R.string.prise_bains).toLowerCase();
				break;
			case 18:
				s = res.getString(R.string.prise_verniss).toLowerCase();
				break;
			default:
				s = res.getStringArray(R.array.medics_array_type)[medicForme].toLowerCase();
				break;
			}	
		} catch (Exception e) {}

		return s;
	}
}
