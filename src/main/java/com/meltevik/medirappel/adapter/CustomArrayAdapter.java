/*
 * Extends ArrayAdapter so that the standard text view (android.R.id.text1) of both the closed view
 * and the drop-down rows can use a font loaded from the app's assets. The asset path is given
 * through setTypeFace. Set it before rows are first drawn, because the font is applied only when a
 * view is newly created.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	public CustomArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public CustomArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public CustomArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public CustomArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public CustomArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	public CustomArrayAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	private String typeFace;

	public String getTypeFace() {
		return typeFace;
	}

	public void setTypeFace(String typeFace) {
		this.typeFace = typeFace;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a view built from scratch (convertView null) gets the font; a recycled view is
		// returned as the superclass leaves it, with whatever font it was given when first built.
		boolean needConfigureTypeface = convertView == null && typeFace != null; 
		
		View view = super.getView(position, convertView, parent);
		 if (needConfigureTypeface && typeFace != null){
			try{
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				// A new Typeface is created from the asset for each new view. A missing asset or a
				// layout without text1 throws; the exception is printed and the view keeps its
				// default font.
				text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeFace));
			}catch(Exception e){
				e.printStackTrace();
			}
	   }
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Same rule for the rows of the drop-down list.
		boolean needConfigureTypeface = convertView == null && typeFace != null; 
		
		View view = super.getDropDownView(position, convertView, parent);
		 if (needConfigureTypeface && typeFace != null){
			try{
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeFace));
			}catch(Exception e){
				e.printStackTrace();
			}
	   }
		return view;
	}
	

}
