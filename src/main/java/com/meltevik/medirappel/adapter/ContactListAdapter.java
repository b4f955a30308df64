/*
 * Feeds a list view with contact rows built from a list of ContactBean, each row showing an icon
 * picked by an integer code, a name and a specialty. setCheckVisibility turns a selection mode on
 * or off. In that mode each row's arrow is swapped for a checkbox. Checked row positions are
 * collected in indexToDel, which getIndexToDel hands out. The hosting MainActivity's delete button
 * is enabled or disabled as that list becomes non-empty or empty. getCount reports one row past
 * the data; getItem returns null for it and getView draws it invisible.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.contact.ContactBean;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.CheckBox;

public class ContactListAdapter extends BaseAdapter {

	private List<ContactBean> mContacts;
	private Context mContext;
	private boolean isCheckVisible = false;
	/**
	 * Row positions, not contact ids, that are checked in selection mode, in the order the boxes
	 * were checked.
	 */
	private ArrayList<Integer>  indexToDel = new ArrayList<Integer>();
	private int mLastPading;
	
	public ContactListAdapter(Context context, List<ContactBean> medecins) {
		super();
		this.mContext = context;
		this.mContacts = medecins;
	}

	@Override
	public int getCount() {
		// One more than the number of contacts, e.g. 3 contacts give 4 rows, and position 3 has no
		// contact and is drawn invisible.
		return mContacts.size() + 1;
	}

	@Override
	public ContactBean getItem(int position) {
		ContactBean result = null;
		try {
			// An out-of-range position, such as the extra last row, throws here and is swallowed,
			// so the method returns null.
			result = mContacts.get(position);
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

		// A fresh row is inflated on every call and convertView is ignored, so each row starts
		// with a new checkbox that has no listener yet.
		final View convert = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact, null);

		Holder holder = new Holder();
		holder.icone = (ImageView) convert.findViewById(R.id.item_list_contact_image);
		holder.spe = (TextView) convert.findViewById(R.id.item_list_contact_type);
		holder.title = (TextView) convert.findViewById(R.id.item_list_contact_nom);
		holder.check = (CheckBox) convert.findViewById(R.id.item_list_contact_check);
		holder.arrow = (ImageView) convert.findViewById(R.id.item_list_contact_arrow);
		holder.front =  (RelativeLayout) convert.findViewById(R.id.front);
		convert.setTag(holder);

		ContactBean mContact = getItem(position);

		if (mContact != null) {
			
			if(isCheckVisible){
				holder.check.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.INVISIBLE);
				// Restores the saved check state so a redrawn row keeps its selection; this runs
				// before the listener below is attached, so the position is not added again.
				holder.check.setChecked(indexToDel.contains(position));
	 			if(holder.check.isChecked()){
	 				convert.setBackgroundColor(Color.parseColor("#EDEDED"));
	 			} else {
	 				convert.setBackgroundColor(Color.WHITE);
	 			}
			} else {
				holder.check.setVisibility(View.INVISIBLE);
				holder.arrow.setVisibility(View.VISIBLE);
			}
			final View finalConvert = convert;
			final RelativeLayout finalFront = holder.front;
			// The context given to the constructor must be a MainActivity, or the casts in this
			// listener throw when a box is toggled.
			holder.check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						indexToDel.add(position);
						finalConvert.setBackgroundColor(Color.parseColor("#EDEDED"));
						finalFront.setBackgroundColor(Color.parseColor("#EDEDED"));
						((MainActivity)mContext).setActivateButtonDel(true);
						
						
					} else {
						// Integer.valueOf makes this remove the value equal to position, not the
						// element at index position.
						indexToDel.remove(Integer.valueOf(position));
						finalConvert.setBackgroundColor(Color.WHITE);
						finalFront.setBackgroundColor(Color.WHITE);
						if(indexToDel.size() <= 0 ) ((MainActivity)mContext).setActivateButtonDel(false);
						
					} 
				}
			}); 
			holder.front =  finalFront;
 			if(holder.check.isChecked()){
 				holder.front.setBackgroundColor(Color.parseColor("#EDEDED"));
 			} else {
 				holder.front.setBackgroundColor(Color.WHITE);
 			}
 			try {
				// Code -1 hides the image, and codes 0 to 6 pick one of the drawables below. Any
				// other code leaves the image unchanged. A null code throws here and is caught
				// below, so the name and specialty are still set.
				if (mContact.getIcone().equals(-1)) {
					holder.icone.setVisibility(View.INVISIBLE);
				} else {
					holder.icone.setVisibility(View.VISIBLE);
					switch (mContact.getIcone()){
					case 0:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.picto_contactssante_medecin));
						break;
					case 1:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.picto_contactssante_dentiste));
						break;
					case 2:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.picto_contactssante_hopital));
						break;
					case 3:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
		                                R.drawable.picto_contactssante_laboratoire));
						break;
					case 4:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
		                                R.drawable.picto_contactssante_pediatre));
						break;
					case 5:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
		                                R.drawable.picto_contactssante_pharmacien));
						break;
					case 6:
						holder.icone.setImageDrawable(mContext.getResources().getDrawable(
		                                R.drawable.picto_contactssante_maisonmedicale));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.title.setText(mContact.getNom());
			holder.spe.setText(mContact.getSpecialite());
			

			
			convert.setVisibility(View.VISIBLE);
		} else {
			convert.setVisibility(View.INVISIBLE);
		}

		return convert;
	}

	class Holder {

		TextView title;
		TextView spe;
		ImageView icone;
		CheckBox check;
		ImageView arrow;
		RelativeLayout front;
	}
	
	/**
	 * Redraws every row so checkboxes and arrows swap; indexToDel is left as it is.
	 */
	public void setCheckVisibility(boolean visibility) {
		isCheckVisible = visibility;
		notifyDataSetChanged();
		
	}
	/**
	 * Returns the live list itself, so callers read and change the adapter's selection directly.
	 */
	public ArrayList<Integer> getIndexToDel(){
		return indexToDel;
		
	}
	public void setLastPadding(int padding) {
		mLastPading = padding;
		
	}
}
