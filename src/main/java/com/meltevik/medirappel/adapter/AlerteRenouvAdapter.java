/*
 * Lists treatments that are up for renewal, one row per MedicamentBean, showing its name,
 * pathology, a sentence with the remaining quantity, and a picture. The picture comes from the
 * bean's photo URI when one is set. It is tried first through C.Shrink on the URI path, then
 * through the file path that MediaStore gives for that URI. Without a photo, a drawable is chosen
 * by the treatment's form index. Tapping a row opens a dialog prefilled with the box size;
 * confirming adds the entered amount to the stored count, saves the bean through
 * MedicamentRepository and removes it from the adapter's backing list in place. The context must
 * be a MainActivity, because the click handler casts it to one.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.HelveticaNeueLTStdItaTextview;

import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

public class AlerteRenouvAdapter extends BaseAdapter{
	/**
	 * Backing list passed in by the caller and kept by reference, so confirming a renewal shrinks
	 * the caller's list too and shifts later positions.
	 */
	private	List<MedicamentBean>	mTraitements;
	private Context mContext;
	/**
	 * Bean of the row most recently bound by getView; each bind overwrites it, so click handlers
	 * read their item by captured position from mTraitements instead.
	 */
	private	MedicamentBean mTraitement;
	/**
	 * Reference to the adapter for use inside the dialog's anonymous listener, where this names
	 * the listener rather than the adapter.
	 */
	private	AlerteRenouvAdapter that = this;
	
	public AlerteRenouvAdapter(Context context,List<MedicamentBean> traitements,int duree){
		mContext = context;
		mTraitements=traitements;
	}
	
	@Override
	public int getCount() {
		return mTraitements.size();
	}

	@Override
	public MedicamentBean getItem(int position) {
		return (MedicamentBean) mTraitements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after a removal the rows below it get new ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;
		
		// Child lookups run only when a row is inflated; recycled rows reuse the Holder stored in
		// the view's tag.
		if (convertView == null) {
 
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alerte_renouvellement, null);
			holder = new Holder();
			holder.ajoutMedic = (RelativeLayout) convertView.findViewById(R.id.relative);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.nom = (TextView) convertView.findViewById(R.id.helveticaNeueLTStdLightTextview1);
			holder.patho = (TextView) convertView.findViewById(R.id.helveticaNeueLTStdItaTextview1);
			holder.textViewCount =(HelveticaNeueLTStdItaTextview) convertView.findViewById(R.id.helveticaNeueLTStdItaTextviewCount);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}

		 
		mTraitement = getItem(position);
		
        //Pluriels des formes de médicament
        String[] mListeFormePlur	=	mContext.getResources().getStringArray(R.array.medic_array_plur);
        
		// Check borne nbMed
		float nbMed = mTraitement.getNbMed();
		// A negative count is shown as zero, and the float prints with a decimal part, so 3 shows
		// as 3.0 and -2 as 0.0.
		if(nbMed < 0 ){
			nbMed = 0;
		}
		 // The form index selects the plural label from medic_array_plur, so it must fall within
		 // that array's bounds.
		 holder.textViewCount.setText("Il vous reste "
				+ nbMed
				+ " "
				+ mListeFormePlur[mTraitement.getForme().intValue()].toLowerCase()
				+ " de "
				+ mTraitement.getNom()
				);
		
		
		
		if(mTraitement != null){
			holder.nom.setText(mTraitement.getNom());
			holder.patho.setText(mTraitement.getPathologie());
			
			//photos
			if(mTraitement.getPhoto() != null && !mTraitement.getPhoto().equals("")){
				Uri selectedImage = null;
				try{
					selectedImage = Uri.parse(mTraitement.getPhoto());
				}catch(Exception e){
					e.printStackTrace();
				}
		
	            // This first attempt works straight from the path part of the photo URI; a null
	            // bitmap sends control to the content-resolver lookup below, which resolves the
	            // URI to a file path.
	            Bitmap bm = C.Shrink(selectedImage.getPath(), 60, 60);
				
				if(bm == null){
					//column holding the file path of the image
	                String[] filePathColumn = {MediaStore.Images.Media.DATA};
	 
	                //get the cursor
	                Cursor cursor = mContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                // The query can return null, and an empty cursor means the image row is gone;
	                // both leave bm null, so the form picture is used instead.
	                if(cursor != null){
		                //move to the first row, if the image is still there
		                if(cursor.moveToFirst()){
			                //get the column index in MediaStore.Images.Media.DATA
			                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			 
			                //get the file path of the image
			                String imgDecodableString = cursor.getString(columnIndex);
			                 
			                bm = C.Shrink(imgDecodableString, 100, 100);
		                }
		                //close the cursor
		                cursor.close();
	                }
	                
				}
				if(bm != null){
					holder.image.setImageBitmap(bm);
				}else{
					// An image that cannot be read shows the form's picture, not a recycled row's
					setImage(mTraitement.getForme(), holder.image);
				}
			}
			else{
				//si pas de photos
				// Selon le type du traitement
				setImage(mTraitement.getForme(), holder.image);
			}
			
			// The listener is set again on every bind, so a recycled row always acts on the
			// position it currently shows.
			holder.ajoutMedic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					LayoutInflater inflater = ((MainActivity)mContext).getLayoutInflater(); 
					final View dialoglayout = inflater.inflate(R.layout.popup_ajout_medic, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// The item is read by the position captured at bind time, not from
					// mTraitement, which later binds overwrite.
					final MedicamentBean trtmnt = mTraitements.get(position);
					final EditText mNb = (EditText) dialoglayout.findViewById(R.id.editText1);
					// The amount field is prefilled with the number of units per box, taken as an
					// int.
					mNb.setText(""+Utils.floatToNiceString(trtmnt.getNombreParBoite().intValue()));
					
			        //Pluriels des formes de médicament
			        String[] mListeFormePlur	=	mContext.getResources().getStringArray(R.array.medic_array_plur);
					
			    	// With setCancelable(false), back presses and outside taps do not close the
			    	// dialog; only the two buttons do.
			    	builder.setMessage(mContext.getString(R.string.alerte_renouv_popup1)+" "
							+ mListeFormePlur[trtmnt.getForme().intValue()].toLowerCase()
									+" "+mContext.getString(R.string.alerte_renouv_popup2)+" "+trtmnt.getNom()+" ?")
								.setCancelable(false)
				    		    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
				    		        public void onClick(DialogInterface dialog, int id) {
				    		        	// Empty text adds nothing, but the bean is still saved and
				    		        	// removed; other text goes through Float.parseFloat, so
				    		        	// entering 30 raises a count of 2.0 to 32.0.
				    		        	if(!mNb.getText().toString().equals("")){
					    		        	trtmnt.setNbMed(trtmnt.getNbMed() + Float.parseFloat(mNb.getText().toString()));
				    		        	}
				    		        	(new MedicamentRepository(mContext)).save(trtmnt);
				    		        	// Removal is by object equality. With two rows left,
				    		        	// confirming one leaves a count of 1 and a refresh;
				    		        	// confirming the last hands control to
				    		        	// MainActivity.changeAcc(null) instead of refreshing.
				    		        	mTraitements.remove(getItem(position));
				    		        	if(that.getCount() == 0){
				    		        		((MainActivity) mContext).changeAcc(null);
				    		        	}else{
				    		        		that.notifyDataSetChanged();
				    		        	}
				    		        }
				    		    })
				    		    .setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
									// Cancel changes nothing: the count is not touched and nothing
									// is saved.
									@Override
									public void onClick(DialogInterface dialog,int id) {
				    		        }
				    		   });
				    	builder.setView(dialoglayout);
						AlertDialog alert = builder.create();
						alert.show(); 
				}
			});
		}

		return convertView;
	}

	/*
	 * Set l'image
	 * 
	 */
	private void setImage(int forme, ImageView image){
		
		// Indexes 0 to 18 each map to a form drawable; any other index leaves the ImageView as it
		// was, which on a recycled row is the previous row's picture.
		switch(forme){
			case 0:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comprime));
			break;
			case 1:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comprimeeffervescent));
				break;
			case 2:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gelule));
				break;
			case 3:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.granules));
				break;
			case 4:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pastille));
				break;
			case 5:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.solutionbuvable));
				break;
			case 6:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ampoule));
				break;
			case 7:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.goutte));
				break;
			case 8:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sachet));
				break;
			case 9:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pommade));
				break;
			case 10:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.injection));
				break;
			case 11:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collyre));
				break;
			case 12:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.inhalation));
				break;
			case 13:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pulverisation));
				break;
			case 14:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.suppositoire));
				break;
			case 15:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ovule));
				break;
			case 16:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.baindebouche));
				break;
			case 17:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.patch));
				break;
			case 18:
				image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vernisaongle));
				break;
		}
		
	}

	/**
	 * Cached child views of one row, kept in that row's tag.
	 */
	class Holder {
		RelativeLayout ajoutMedic;
		TextView nom;
		TextView patho;
		HelveticaNeueLTStdItaTextview textViewCount;
		ImageView image;
	}
}
