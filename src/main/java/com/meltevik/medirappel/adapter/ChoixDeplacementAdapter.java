/*
 * Shows a selectable list of profiles, each with its first name and either its own photo or a
 * default pictogram picked by sex and a picture index, plus one trailing row past the last
 * profile. Selection is kept as list positions in positionChoose. The constructor seeds it with
 * the positions of profiles whose id appears in numChecked, each bind marks the rows it contains,
 * and a tap toggles a row and adds or removes its position. getPosition hands out that same list,
 * so callers see later taps. Rows that cannot be bound, including the trailing one, are made
 * invisible.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.widjets.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ChoixDeplacementAdapter extends BaseAdapter{

	private	Context mContext;
	private List<ProfilBean> mProfils;
	/**
	 * Profile ids to preselect; when null, nothing starts selected.
	 */
	List<Integer> mChekProfils;
	/**
	 * Positions currently selected, filled by the preselection and by clicks.
	 */
	private ArrayList<Integer> positionChoose = new ArrayList<Integer>();
	
	public ChoixDeplacementAdapter(Context c, List<ProfilBean> profils, ArrayList<Integer> numChecked){
		mContext = c;
		mProfils = profils;
		mChekProfils = numChecked;
		// The preselected profiles are chosen once; a bind then shows what positionChoose holds
		for(int i = 0 ; mChekProfils != null && i < mProfils.size() ; i++){
			if(mChekProfils.contains(mProfils.get(i).getId()))
				positionChoose.add(i);
		}
	}
	
	@Override
	public int getCount() {
		// One row more than there are profiles; for that extra position getItem returns null and
		// getView hides the row.
		return mProfils.size()+1;
	}

	@Override
	public ProfilBean getItem(int position) {
		ProfilBean res = null;
		// Any exception, such as an index past the end, yields null instead of propagating.
		try{
			res = mProfils.get(position);
		}catch(Exception e){
			
		}
		return res;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;
		
		// Child lookups run only for a newly inflated row; recycled rows reuse the tagged Holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_profil_add, null);
			holder = new Holder();
			holder.nom = (TextView) convertView.findViewById(R.id.nom);
			holder.add = (TextView) convertView.findViewById(R.id.ajout);
			holder.picture = (RoundedImageView) convertView.findViewById(R.id.image);
			holder.pic = (ImageView) convertView.findViewById(R.id.image2);
			holder.selected = (ImageView) convertView.findViewById(R.id.imageView1);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		
		// Clears state a recycled row may carry before this row's own state is applied.
		holder.selected.setVisibility(View.GONE);
		holder.add.setVisibility(View.INVISIBLE);
		
		// Profil existant
		try{
			// For the trailing row get throws and the catch below hides the view; a null entry is
			// hidden by the else branch.
			if(mProfils.get(position) != null){
				holder.pic.setVisibility(View.INVISIBLE);
				holder.picture.setVisibility(View.VISIBLE);
				holder.nom.setTextColor(mContext.getResources().getColor(R.color.grayDark));
				// The name view's tag holds the selected flag that the click handler toggles; it
				// starts false here and becomes true below for a selected position.
				holder.nom.setTag(false);
				holder.picture.setVisibility(View.VISIBLE);
				
				ProfilBean mProfil = getItem(position);
				
				// A selected row, preselected or clicked, is marked each time it is bound.
				if(positionChoose.contains(position)){
					holder.nom.setTextColor(mContext.getResources().getColor(R.color.orange));
					holder.nom.setTag(true);
					holder.selected.setVisibility(View.VISIBLE);
				}

				// Nom
				if(holder != null)
					holder.nom.setText(mProfil.getPrenom());

				// Image
				Bitmap b = mProfil.getPhoto();
				if(b != null){
					holder.picture.setImageBitmap(b);
				}else{
					
					boolean isFemme = false;
					if(mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)){
						isFemme = true;
					}
					
					Integer currentPic = mProfil.getProfilDefaultPicture();
					
					// Ramène l'index de l'image par défaut sous 7
					if(currentPic >= 7){
						// Each pass subtracts 7, so 16 becomes 9 and then 2; this leaves the
						// remainder modulo 7 for the switch.
						for(int i = currentPic; i >= 7; i -= 7){
							currentPic = currentPic - 7;
						}
					}
					// The reduced index is written back to the bean, so the profile keeps the
					// value in range after this bind.
					mProfil.setProfilDefaultPicture(currentPic);
					
					switch(currentPic){
						case 0:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_8));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_8));
							}
						break;
						case 1:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_1));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_1));
							}
						break;
						case 2:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_2));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_2));
							}
						break;
						case 3:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_3));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_3));
							}
						break;
						case 4:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_4));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_4));
							}
						break;
						case 5:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_5));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_5));
							}
						break;
						case 6:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_6));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_6));
							}
						break;
						case 7:
							if(isFemme){
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_7));
							}else{
								holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_7));
							}
						break;
					}
			}
				// Final copy so the anonymous listener can reach this row's views.
				final Holder clickHolder = holder;
				
				// Replaced on every bind, so it toggles the position this view currently shows,
				// not one from an earlier use of the view.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!((Boolean) clickHolder.nom.getTag())){
							clickHolder.nom.setTextColor(mContext.getResources().getColor(R.color.orange));
							clickHolder.nom.setTag(true);
							clickHolder.selected.setVisibility(View.VISIBLE);
							positionChoose.add(position);
						}else{
							clickHolder.nom.setTextColor(mContext.getResources().getColor(R.color.grayDark));
							clickHolder.nom.setTag(false);
							clickHolder.selected.setVisibility(View.INVISIBLE);
							// The Integer cast selects remove(Object), which deletes the stored
							// value; remove(int) would delete by index instead.
							positionChoose.remove((Integer)position);
						}
					}
				});
				// A recycled view may have been hidden as the trailing row, so a real profile row
				// is made visible again.
				convertView.setVisibility(View.VISIBLE);
			}else{
				convertView.setVisibility(View.INVISIBLE);
			}
	 	}catch(Exception e){
	 		convertView.setVisibility(View.INVISIBLE);
	 	}
		return convertView;
	}

	/**
	 * Returns the live selection list, not a copy; its positions follow the order of mProfils.
	 */
	public ArrayList<Integer> getPosition(){
		return positionChoose;
	}

	/**
	 * Cached child views of one row, kept in that row's tag.
	 */
	class Holder {
		TextView nom;
		TextView add;
		ImageView picture;
		ImageView pic;
		ImageView selected;
	}
}
