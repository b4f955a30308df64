/*
 * Renders a list of labels in which each row gets a fixed icon chosen by its position, shown
 * either in its active variant or its _off variant, and keeps at most one row highlighted. getView
 * builds every row from scratch and highlights the row whose position equals mSelection,
 * remembering that row's icon, label and position. setSelection moves the highlight directly on
 * live views: it turns the remembered row back to its off icon and light text, turns the new row
 * on, and records the new row as the one to undo next time. Icons come from setImage, which maps
 * nineteen positions, 0 to 18.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;

public class ChoixFormeAdapter extends BaseAdapter {

	private int mLastPading;
	/**
	 * Index of the highlighted row. The initial -2 matches no position, so getView highlights
	 * nothing until setSelection is called.
	 */
	private int mSelection = -2;

	private Context mContext;
	/**
	 * Icon and label of the row currently highlighted, kept so setSelection can switch them back
	 * off without rebinding the list.
	 */
	private ImageView lastImage;
	private TextView lastTextView;
	/**
	 * Position of the highlighted row, which setImage needs to pick the off drawable for
	 * lastImage. It is seeded by the constructor and overwritten by getView and setSelection.
	 */
	private int lastPosition;

	private String[] mArray;

	public ChoixFormeAdapter(Context context, String[] array, int LastPos) {
		mContext = context;
		mArray = array;
		lastPosition = LastPos;
	}

	@Override
	public int getCount() {
		return mArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView. Every row therefore
		// starts from the layout defaults, and only the branch below decides its look.
		View rowView = LayoutInflater.from(mContext).inflate(
				R.layout.item_list_forme, null);
		final Holder holder = new Holder();
		holder.text = (TextView) rowView.findViewById(R.id.textView1);
		holder.image = (ImageView) rowView.findViewById(R.id.imageView1);
		rowView.setTag(holder);

		holder.text.setText(mArray[position]);
		// When this row is the selection, its views replace the remembered ones. A later
		// setSelection then turns off the row that is actually on screen rather than an older
		// view.
		if (mSelection == position) {
			setImage(position, holder.image, true);
			lastImage = holder.image;
			lastPosition = position;
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.grayDark));
			lastTextView = holder.text;

		} else {
			setImage(position, holder.image, false);
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.grayLight));
		}

		return rowView;
	}

	class Holder {
		TextView text;
		ImageView image;
		RelativeLayout transparent;
	}

	/**
	 * Maps a position to its drawable pair: the plain resource when isActivate is true, the _off
	 * resource otherwise. Example: position 2 gives gelule or gelule_off. A position outside 0 to
	 * 18 matches no case and leaves the image unchanged.
	 */
	private void setImage(int position, ImageView image, boolean isActivate) {
		switch (position) {
		case 0:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.comprime));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.comprime_off));
			break;

		case 1:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.comprimeeffervescent));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.comprimeeffervescent_off));
			break;
		case 2:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.gelule));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.gelule_off));
			break;
		case 3:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.granules));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.granules_off));
			break;
		case 4:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pastille));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pastille_off));
			break;
		case 5:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.solutionbuvable));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.solutionbuvable_off));
			break;
		case 6:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ampoule));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ampoule_off));
			break;
		case 7:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.goutte));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.goutte_off));
			break;
		case 8:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.sachet));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.sachet_off));
			break;
		case 9:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pommade));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pommade_off));
			break;
		case 10:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.injection));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.injection_off));
			break;
		case 11:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.collyre));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.collyre_off));
			break;
		case 12:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.inhalation));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.inhalation_off));
			break;
		case 13:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pulverisation));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.pulverisation_off));
			break;
		case 14:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.suppositoire));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.suppositoire_off));
			break;
		case 15:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ovule));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ovule_off));
			break;
		case 16:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.baindebouche));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.baindebouche_off));
			break;
		case 17:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.patch));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.patch_off));
			break;
		case 18:
			if (isActivate)
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.vernisaongle));
			else
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.vernisaongle_off));
			break;
		}
	}

	/**
	 * Returns the highlighted index, which is still -2 if no selection has been made.
	 */
	public int getPositionChoose() {
		return mSelection;
	}

	public void setLastPadding(int pos) {
		mLastPading = pos;
	}

	/**
	 * mSelection is updated first because the activation calls below read it. The first branch
	 * handles a switch between two distinct rows: the previous row goes to its off icon and light
	 * gray text, the new row to its active icon and dark gray text. Example: moving from 1 to 3
	 * sets comprimeeffervescent_off on the old icon and granules on the new one. The second branch
	 * covers the first pick, when nothing was remembered yet, and only activates the new row.
	 * Passing the same views again, or a null view, changes nothing visible.
	 */
	public void setSelection(int Selection, ImageView selectedImageView,
			TextView selectedTextView) {
		mSelection = Selection;
		if ((selectedImageView != null && lastImage != null)
				&& (selectedImageView != lastImage)
				&& (selectedTextView != null && lastTextView != null)
				&& (selectedTextView != lastTextView)) {
			setImage(lastPosition, lastImage, false);
			setImage(mSelection, selectedImageView, true);

			selectedTextView.setTextColor(mContext.getResources().getColor(
					R.color.grayDark));

			lastTextView.setTextColor(mContext.getResources().getColor(
					R.color.grayLight));
		} else if ((selectedImageView != null && lastImage == null)
				&& (selectedImageView != lastImage)
				&& (selectedTextView != null && lastTextView == null)
				&& (selectedTextView != lastTextView)) {

			setImage(mSelection, selectedImageView, true);
			selectedTextView.setTextColor(mContext.getResources().getColor(
					R.color.grayDark));
		}
		// The passed views and index always become the remembered ones, even when neither branch
		// ran, so the next call undoes this row.
		lastImage = selectedImageView;
		lastTextView = selectedTextView;
		lastPosition = Selection;
	}

}
