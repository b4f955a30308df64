/*
 * Adapts a list of profiles for a list view, with one extra final row that invites the user to add
 * a profile. getView builds each profile row from its ProfilBean: the first name, then either the
 * stored photo or a default icon chosen by sex and a stored picture index, then a summary of the
 * profile's medications read through MedicamentRepository. In deletion mode, switched by
 * setCheckVisibility, each row shows a checkbox. Ticked rows are kept as positions in indexToDel,
 * which callers read through getIndexToDel. Row clicks and checkbox changes call back into the
 * hosting context, which must be a MainActivity.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.widjets.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.CheckBox;

public class ProfilListAdapter extends BaseAdapter{
	/**
	 * Overwritten by each getView call with the medications of the row being built; it holds no
	 * state between rows.
	 */
	private List<MedicamentBean> mTraitements;	
	private Context mContext;
	private List<ProfilBean> mProfils;
	private MedicamentRepository mMedRepo;
	/**
	 * Positions, not profile ids, of the rows ticked for deletion; the listener adds a position
	 * only if it is absent, so each appears at most once.
	 */
	private ArrayList<Integer> indexToDel = new ArrayList<Integer>();
	/**
	 * When true, profile rows show a checkbox in place of the arrow.
	 */
	private boolean isCkeckVisible = false;
	
	public ProfilListAdapter(Context context, List<ProfilBean> profils) {
		this.mContext = context;
		this.mProfils = profils;
		// Created once here and queried on every getView call for a profile row.
		this.mMedRepo = new MedicamentRepository(mContext);
	}
	
	/**
	 * View references for one row; a new Holder is filled for each row built and stored as that
	 * row's tag.
	 */
	class Holder {
		TextView nom;
		TextView traitement;
		CircleImageView picture;
		TextView addText;
		ImageView ic;
		ImageView iv;
		ImageView arrow;
		CheckBox check;
	}
	
	@Override
	public int getCount() {
		// one extra row for the "add profile" entry
		return mProfils.size() + 1;
	}

	@Override
	public ProfilBean getItem(final int position) {
		// Returns null instead of throwing when the position has no profile, as for the extra add
		// row at position size().
		ProfilBean bean = null;
		try {
			bean = mProfils.get(position);
		} 
		catch(Exception e){
		}
		return bean;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when profiles before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so every view starts from the layout's default state
		// and no listener carries over from another row.
		final View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_profil, null);
        final Holder holder = new Holder();
        holder.nom = (TextView)view.findViewById(R.id.item_list_profil_nom);
        holder.traitement = (TextView)view.findViewById(R.id.item_list_profil_traitement);
        holder.picture = (CircleImageView)view.findViewById(R.id.item_list_profil_pic);
        holder.addText = (TextView)view.findViewById(R.id.item_list_profil_nom_iv_add_text_add);
        holder.iv = (ImageView)view.findViewById(R.id.item_list_profil_nom_iv_add);
        holder.arrow = (ImageView)view.findViewById(R.id.arrow);
        holder.check = (CheckBox)view.findViewById(R.id.checkBox_profil);
        holder.ic = (ImageView) view.findViewById(R.id.item_list_profil_pic_ico);

        view.setTag(holder);
		
        // The add row is reached through the catch below: at position mProfils.size() the get call
        // throws IndexOutOfBoundsException. Any other exception thrown while building a profile
        // row also ends in the add-row layout.
        try {
        	if (mProfils.get(position) != null) {
        		holder.addText.setVisibility(View.INVISIBLE);
	        	holder.iv.setVisibility(View.INVISIBLE);
	        	holder.arrow.setVisibility(View.VISIBLE);
	        	holder.nom.setVisibility(View.VISIBLE);
	        	holder.nom.setTextColor(mContext.getResources().getColor(R.color.grayDark));
	        	holder.traitement.setVisibility(View.INVISIBLE);
	        	holder.picture.setVisibility(View.VISIBLE);
	            // In deletion mode the checkbox replaces the arrow and is restored from indexToDel
	            // before its listener is attached, so the restore fires no callback.
	            if(isCkeckVisible) {
	            	holder.check.setVisibility(View.VISIBLE);
	            	holder.arrow.setVisibility(View.INVISIBLE);
	            	holder.check.setChecked(indexToDel.contains(position));
	            	if(holder.check.isChecked()){
	            		view.setBackgroundColor(Color.parseColor("#EDEDED"));
	            	} else {
	            		view.setBackgroundColor(Color.WHITE);
	            	}
	            } else {
	            	holder.check.setVisibility(View.INVISIBLE);
	            	holder.arrow.setVisibility(View.VISIBLE);
	            }
	            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Ticking records the position once and enables the host's delete button;
						// unticking drops it and disables the button only when no position is
						// left.
						if(isChecked) {
							if(!indexToDel.contains(position)) {
								indexToDel.add(position);
							}
							view.setBackgroundColor(Color.parseColor("#EDEDED"));
							((MainActivity)mContext).setActivateButtonDel(true);
						} else {
							// The Integer cast selects remove(Object), so the matching position
							// value is removed rather than the element at that index.
							indexToDel.remove((Integer)position);
							view.setBackgroundColor(Color.WHITE);
							if(indexToDel.size()<=0)
								((MainActivity)mContext).setActivateButtonDel(false);
							}
					}
				});
	            if(holder.check.isChecked()){
            		view.setBackgroundColor(Color.parseColor("#EDEDED"));
            	} else {
            		view.setBackgroundColor(Color.WHITE);
            	}
	            // Outside deletion mode the checkbox was not restored above, so if the layout
	            // leaves it unticked this call changes its state and runs the listener, which
	            // enables the delete button again for a row still in indexToDel.
	            if(indexToDel.contains(position)){
	            	holder.check.setChecked(true);
	            }
                final ProfilBean mProfil = getItem(position);
                if (holder != null && mProfil != null) {
                	holder.nom.setText(mProfil.getPrenom());
                }
                
                /**
                 * get the photo
                 */
                Bitmap bmp = mProfil.getPhoto();
                // A stored photo takes precedence; otherwise the circular picture is hidden and a
                // default icon is chosen instead.
                if (bmp != null) {
                	holder.ic.setVisibility(View.INVISIBLE);
                	holder.picture.setVisibility(View.VISIBLE);
                	CircleImageView profilPic = (CircleImageView) view.findViewById(R.id.item_list_profil_pic);
                	profilPic.setImageBitmap(bmp);     
                }
                else if (mProfil != null) {
                	holder.ic.setVisibility(View.VISIBLE);
                	holder.picture.setVisibility(View.INVISIBLE);
                	boolean isFemme = false; 
                	if (mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)) 
                		isFemme = true;
                	
                	Integer currentPic = mProfil.getProfilDefaultPicture();
                	
                	// Each pass subtracts 7, leaving the remainder of division by 7 for a
                	// non-negative index: 16 becomes 9, then 2. A negative index matches no case
                	// and the icon keeps its layout image.
                	if (currentPic >= 7) {
                		for (int i = currentPic ; i >= 7  ; i -= 7 ) {
                			currentPic = currentPic - 7;
                		}
                	}
                	
                	// Index 0 maps to the drawable numbered 8, and 1 to 6 map to the drawable with
                	// the same number, taken from the female or male set.
                	switch (currentPic) {
                		case 0:
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_8));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_8));
                			}
                			break;
                		case 1:
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_1));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_1));
                			}
                			break;
                		case 2 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_2));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_2));
                			}
                			break;
                		case 3 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_3));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_3));
                			}
                			break;
                		case 4 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_4));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_4));
                			}
                			break;
                		case 5 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_5));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_5));
                			}
                			break;
                		case 6 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_6));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_6));
                			}
                			break;
                		case 7 :
                			if (isFemme) {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_femme_7));
                			}
                			else {
                				holder.ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picto_profils_homme_7));
                			}
                			break;
                	}
                } 
	            
	            // Loads this profile's medications by its id to build the summary line.
	            mTraitements = mMedRepo.getAllByPid(mProfil.getId());
	        	int nbMedicNow, nbMedicNext = 0;
	            nbMedicNow = 0;
	        	if (mTraitements.size() > 0){
	        		holder.traitement.setVisibility(View.VISIBLE);
	
		        		for (MedicamentBean bean : mTraitements) {
		        			// A medication whose start date is after now counts as upcoming; one
		        			// starting now or earlier counts as current.
		        			if(bean.getDateDebut().after(Calendar.getInstance())){
		        				nbMedicNext++;
		        			} else {
		        				nbMedicNow++;
		        			}
		        				
		        		}
	        		// E.g. 2 current and 1 upcoming give "2 médicaments en cours et 1 à venir"; 0
	        		// current and 3 upcoming give "3 à venir". The plural s is added only when
	        		// more than one medication is current.
	        		String text = "";
	        		if (nbMedicNow > 0) {
	        			text = nbMedicNow + " médicament" + ((nbMedicNow > 1) ? "s" : "") + " en cours";
	        		}
	        		if (nbMedicNow > 0 && nbMedicNext > 0) {
	        			text += " et ";
        			}
	        		if (nbMedicNext > 0) {
	        			text += nbMedicNext + " à venir";
        			}
	        		holder.traitement.setText(text);
	        	} else {
	        		// With no medication the summary line is removed from the layout rather than
	        		// left blank.
	        		holder.traitement.setVisibility(View.GONE);
	        		holder.addText.setVisibility(View.GONE);
	        		holder.nom.setText(mProfil.getPrenom());
	        	}
	        	// Au click sur le profil, on va afficher la page
	        	view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The profile id travels in the fragment's arguments under choixProfil.
						bundle.putInt("choixProfil", mProfil.getId());
						MyProfilFragment frg = new MyProfilFragment();
						frg.setArguments(bundle);
						((MainActivity)mContext).changeFragment(frg);
						((MainActivity) mContext).setActionBarBackVisibility(true);
					}
				});
        	}
        } catch (Exception e) {
        	// Affiche le + ajout profil
        	holder.addText.setVisibility(View.VISIBLE);
        	holder.iv.setVisibility(View.VISIBLE);
        	holder.arrow.setVisibility(View.INVISIBLE);
        	holder.nom.setVisibility(View.INVISIBLE);
        	holder.traitement.setVisibility(View.INVISIBLE);
        	holder.picture.setVisibility(View.INVISIBLE);
        	holder.ic.setVisibility(View.INVISIBLE);
        	holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profil_orange));
        	holder.nom.setText(mContext.getResources().getString(R.string.acc_ajout_profil));
        	holder.nom.setTextColor(mContext.getResources().getColor(R.color.orange));
        	holder.traitement.setVisibility(View.GONE);
        	// Tapping the add row opens ProfilAjoutFragment with no arguments.
        	view.setOnClickListener(new View.OnClickListener() {
	        	 @Override
	        	 public void onClick(View v) {
	        		ProfilAjoutFragment frg = new ProfilAjoutFragment();
	        		((MainActivity)mContext).changeFragment(frg);
	             }
            });
        }
        return view;
    }
	 public void setCheckVisibility(boolean visible) {
	        // notifyDataSetChanged makes every visible row rebuild with or without its checkbox;
	        // indexToDel is left as it is.
	        isCkeckVisible = visible;
	        notifyDataSetChanged();
	    }

	    public ArrayList<Integer> getIndexToDel() {
	        // Returns the adapter's own list, not a copy, so the caller's changes affect which
	        // rows getView shows as ticked.
	        return indexToDel;
	    }
}
