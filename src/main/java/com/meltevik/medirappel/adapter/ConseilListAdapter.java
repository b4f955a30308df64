package com.meltevik.medirappel.adapter;

import android.content.Context;

import java.util.List;

/**
 * Liste des titres des conseils, en Helvetica Light.
 */
public class ConseilListAdapter extends CustomArrayAdapter<String> {

	public ConseilListAdapter(Context context, List<String> titres) {
		super(context, android.R.layout.simple_list_item_1, titres);
		setTypeFace("fonts/HelveticaLTStd-Light.otf");
	}
}
