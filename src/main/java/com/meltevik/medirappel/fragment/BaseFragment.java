package com.meltevik.medirappel.fragment;

import org.holoeverywhere.app.Fragment;

/**
 * Une classe qui contient de quoi utiliser les évèenements chez tout les
 * framgent.
 * 
 */
public class BaseFragment extends Fragment{

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void onBackPressed() {
	};
}
