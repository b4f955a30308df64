/*
 * Feeds a list view with treatment rows (MedicamentBean) showing the name, the pathology and a
 * remaining-days label. The label is worked out from the start date, the duration and the current
 * time. getCount matches the data size, with no extra blank row. setCheckVisibility swaps arrows
 * for checkboxes. Checked positions go to indexToDell, returned by getIndexToDel. MainActivity's
 * delete button is enabled on a check and disabled when the list empties. Finished treatments are
 * drawn in light grey.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.holoeverywhere.widget.CheckBox;

public class MyProfilListAdapter extends BaseAdapter {

	private List<MedicamentBean> mTraitements;
	private Context mContext;
	private boolean isCheckVisible = false;
	/**
	 * Checked row positions; the listener adds a position only if it is not already listed.
	 */
	private ArrayList<Integer> indexToDell = new ArrayList<Integer>();
	private Calendar now = Calendar.getInstance();
	private MedicamentBean mTraitement;
	private int mLastPading;

	
	public MyProfilListAdapter(Context context, List<MedicamentBean> array) {
		this.mContext = context;
		this.mTraitements = array;
	}

	@Override
	public int getCount() {
		return mTraitements.size();
	}

	@Override
	public MedicamentBean getItem(int position) {
		// getView reads mTraitements directly instead of going through this.
		return mTraitements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View convert = LayoutInflater.from(mContext).inflate(R.layout.item_list_medic, null);

		Holder holder = new Holder();
		holder.arrow = (ImageView) convert.findViewById(R.id.imageView1);
		holder.nom = (TextView) convert.findViewById(R.id.helveticaNeueLTStdRomanTextview2);
		holder.patho = (TextView) convert.findViewById(R.id.helveticaNeueLTStdRomanTextview14);
		holder.jours = (TextView) convert.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
		holder.check = (CheckBox) convert.findViewById(R.id.checkBox1);
		convert.setTag(holder);

		mTraitement = mTraitements.get(position);
		if (mTraitement != null) {
			if (isCheckVisible) {
				holder.check.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.INVISIBLE);
				// Restores the saved selection before the listener is attached, so this call does
				// not modify indexToDell.
				holder.check.setChecked(indexToDell.contains(position));
				
				if (holder.check.isChecked()) {
					convert.setBackgroundColor(Color.parseColor("#EDEDED"));
				} else {
					convert.setBackgroundColor(Color.WHITE);
				}
			} else {
				holder.check.setVisibility(View.INVISIBLE);
				holder.arrow.setVisibility(View.VISIBLE);
			}

			final View finalConvert = convert;
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!indexToDell.contains(position)){
							indexToDell.add(position);
							
						}
						finalConvert.setBackgroundColor(Color.parseColor("#EDEDED"));
						((MainActivity) mContext).setActivateButtonDel(true);

					} else {
						indexToDell.remove(Integer.valueOf(position));
						Log.e("IndexToDell", indexToDell.size()+"");
						finalConvert.setBackgroundColor(Color.WHITE);
						// Disables the delete button only when the last checked position has been
						// removed.
						if (indexToDell.size() == 0){
							((MainActivity) mContext).setActivateButtonDel(false);
						}

					}

				}
			});
			String nom = mTraitement.getNom();
			String patho = mTraitement.getPathologie();
			Calendar debut = mTraitement.getDateDebut();

			// jours drives the label: -2 for a negative duration, -1 once the end date has passed,
			// and otherwise the number of days shown.
			int jours = 0;
			if (mTraitement.getDuree() >= 0) {
				Integer nombreDeJours = mTraitement.getDuree();
				// Cloned so adding the duration does not move the bean's own start date.
				Calendar dateFin = (Calendar) mTraitement.getDateDebut().clone();
				dateFin.add(Calendar.DAY_OF_MONTH, nombreDeJours);

				now = Calendar.getInstance();

				// date de fin dépassée : traitement terminé
				if (dateFin.before(now)) {
					jours = -1;
				} else {
					// A start still in the future shows the full duration, e.g. duration 7
					// starting tomorrow shows "reste 7 jours".
					if (mTraitement.getDateDebut().after(now)) {
						// le traitement n'a pas encore commencé
						jours = mTraitement.getDuree();
					} else {
						// entre date debut et date de fin
						int r = (int) (((dateFin.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 60 / 60
								/ 24 + 1));

						// The remaining time is floored to whole days and then raised by one. For
						// example, start 1 March 00:00 with duration 10 ends 11 March 00:00. At 9
						// March 12:00 the gap is 1.5 days, giving 1 + 1 = 2. This branch never
						// yields less than 1.
						jours = r;
					}

				}
			} else
				jours = -2;

			holder.nom.setText(nom);
			holder.nom.setVisibility(View.VISIBLE);

			if (patho != null) {

				holder.patho.setVisibility(View.VISIBLE);
				holder.patho.setText(patho);
			} else {
				holder.patho.setVisibility(View.INVISIBLE);

			}
			// Every row starts in dark grey and only finished treatments are switched to light
			// grey below.
			holder.nom.setTextColor(mContext.getResources().getColor(R.color.grayDark));
			holder.jours.setTextColor(mContext.getResources().getColor(R.color.grayDark));
			holder.patho.setTextColor(mContext.getResources().getColor(R.color.grayDark));

			if (jours == -2) {
				holder.jours.setText("Indeterminée");

			} else {
				if (jours == -1) {
					holder.jours.setText("Terminé");
					holder.nom.setTextColor(mContext.getResources().getColor(R.color.grayLight));
					holder.jours.setTextColor(mContext.getResources().getColor(R.color.grayLight));
					holder.patho.setTextColor(mContext.getResources().getColor(R.color.grayLight));
				} else {
					if (jours == 1) {
						holder.jours.setText("reste " + jours + " jour");

					} else {

						if (jours > 1) {
							holder.jours.setText("reste " + jours + " jours");
						}

						else {

							// jours is 0 only when the start is still ahead and the duration is 0,
							// since the in-progress branch gives at least 1.
							if (jours == 0) {
								holder.jours.setText("Fin aujourd'hui");
							}
						}

					}
				}
			}
		}
		return convert;
	}

	class Holder {
		TextView nom;
		TextView jours;
		TextView patho;
		CheckBox check;
		ImageView arrow;
	}

	public void setCheckVisibility(boolean visibility) {
		isCheckVisible = visibility;
		notifyDataSetChanged();

	}

	/**
	 * Returns the live list itself, so callers read and change the adapter's selection directly.
	 */
	public ArrayList<Integer> getIndexToDel() {
		return indexToDell;

	}
	public void setLastPadding(int padding) {
		mLastPading = padding;
		
	}

}
