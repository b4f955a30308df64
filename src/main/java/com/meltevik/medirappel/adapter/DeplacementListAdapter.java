/*
 * Feeds a list view with trip rows (DeplacementBean), each showing a title and a "du … au …" date
 * range. Each row also lists the first names of its linked profiles, looked up one by one in
 * ProfilRepository by id. setCheckVisibility swaps arrows for checkboxes. Checked positions are
 * kept in indexToDel for getIndexToDel. MainActivity's delete button is enabled on any check and
 * disabled when no position remains checked. getCount adds one blank row past the data; getItem
 * returns null for it and getView hides it.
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
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.CheckBox;

public class DeplacementListAdapter extends BaseAdapter {

	private List<DeplacementBean> mDeplacements;
	private Context mContext;
	private boolean isCheckVisible = false;
	
	/**
	 * Scratch fields overwritten on each getView call, holding the last trip drawn and the last
	 * profile looked up.
	 */
	private DeplacementBean mDeplacement;
	private ProfilBean mProfil;

	private List<ProfilBean> mProfils;
	private ArrayList<Integer> indexToDel = new ArrayList<Integer>();

	public DeplacementListAdapter(Context context, List<DeplacementBean> deplacement) {
		super();
		this.mContext = context;
		this.mDeplacements = deplacement;
		//Charger la liste des profils
		mProfils = (new ProfilRepository(mContext)).getAll();
	}

	@Override
	public int getCount() {
		// One extra row beyond the trips, e.g. 2 trips give 3 rows with position 2 blank.
		return mDeplacements.size() + 1;
	}

	@Override
	public DeplacementBean getItem(int position) {
		DeplacementBean result = null;
		try {
			// Out-of-range positions throw here and are swallowed, giving null.
			result = mDeplacements.get(position);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View convert = LayoutInflater.from(mContext).inflate(R.layout.item_list_deplacement, null);

		Holder holder = new Holder();
		holder.title = (TextView) convert.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
		holder.temps = (TextView) convert.findViewById(R.id.helveticaNeueLTStdLightTextview1);
		holder.profil = (TextView) convert.findViewById(R.id.helveticaNeueLTStdLightTextview2);
		holder.arrow = (ImageView) convert.findViewById(R.id.imageView1);
		holder.check = (CheckBox) convert.findViewById(R.id.checkBox1);
		convert.setTag(holder);
		mDeplacement = getItem(position);
		

		if (mDeplacement != null) {

			if (isCheckVisible) {
				holder.check.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.INVISIBLE);
				// Reapplies the saved selection before the listener is attached, so restoring it
				// does not add the position to indexToDel again.
				holder.check.setChecked(indexToDel.contains(position));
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
						indexToDel.add(position);
						finalConvert.setBackgroundColor(Color.parseColor("#EDEDED"));
						((MainActivity) mContext).setActivateButtonDel(true);
					} else {
						indexToDel.remove(Integer.valueOf(position));
						finalConvert.setBackgroundColor(Color.WHITE);
						
						// The delete button is disabled only once no checked position is left.
						if (indexToDel.size() <= 0)
							((MainActivity) mContext).setActivateButtonDel(false);
					}
				}
			});

			holder.title.setText(mDeplacement.getTitre());
			holder.temps.setText("du " + DateUtil.getDate(mDeplacement.getDateDebut()) + " au " + DateUtil.getDate(mDeplacement.getDateFin()));
			String profils = "";
			
			ArrayList<Integer> idProfilsSpinner = mDeplacement.getIdsProfils();
			ProfilRepository repo = new ProfilRepository(mContext);
			for (int  i = 0; i < idProfilsSpinner.size(); i++) {
						// One database lookup per linked profile id on each draw; each id must
						// resolve to a profile, since the result is dereferenced right away.
						mProfil = repo.getById(idProfilsSpinner.get(i));
						Log.e("DEV", ""+mProfil.getId());
					// Each name gets a leading ", " and the first two characters are cut below,
					// e.g. Anne and Paul give ", Anne, Paul" then "Anne, Paul"; a trip with no ids
					// leaves the text empty.
					profils += ", " + mProfil.getPrenom();
			}
			if (profils.length() > 0) {
				profils = profils.substring(2);
			}
			holder.profil.setText(profils);

			convert.setVisibility(View.VISIBLE);
		} else {
			convert.setVisibility(View.INVISIBLE);
		}

		return convert;
	}

	class Holder {

		TextView title;
		TextView temps;
		TextView profil;
		CheckBox check;
		ImageView arrow;
	}

	public void setCheckVisibility(boolean visibility) {
		isCheckVisible = visibility;
		// Redraws all rows so checkboxes and arrows swap, keeping indexToDel unchanged.
		notifyDataSetChanged();
	}

	public ArrayList<Integer> getIndexToDel() {
		return indexToDel;

	}
}
