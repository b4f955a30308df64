/*
 * Lists contact categories from the given strings, pairing each row's text with a fixed pictogram
 * chosen by the row's position. Row views are recycled through a holder stored in the view tag.
 * Because the icon depends only on position, the strings must be given in the same order as the
 * seven cases of the switch.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;

import java.util.ArrayList;

public class ConseilAjoutIconeAdapter extends BaseAdapter {

	private ArrayList<String> mItems;

	private Context mContext;

	public ConseilAjoutIconeAdapter(Context context, ArrayList<String> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder;
		// A view is inflated and its children looked up only when there is none to reuse.
		// Otherwise the Holder saved in the tag gives them back.
		if (convertView == null) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.item_list_icone, null);
			holder = new Holder();
            holder.title = (TextView) rowView.findViewById(R.id.item_icone_title);
            holder.image = (ImageView) rowView.findViewById(R.id.item_icone_image);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}

        // The text comes from the list, while the icon below is picked by position alone.
        holder.title.setText(mItems.get(position));

        // Positions 0 to 6 each get their own pictogram. Any later position matches no case, so
        // its image is the layout default or whatever a recycled row last showed.
        switch (position) {
        case 0:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_medecin));
            break;
        case 1:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_dentiste));
            break;
        case 2:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_hopital));
            break;
        case 3:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_laboratoire));
            break;
        case 4:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_pediatre));
            break;
        case 5:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_pharmacien));
            break;
        case 6:
            holder.image
                    .setImageDrawable(mContext
                            .getResources()
                            .getDrawable(
                                    R.drawable.picto_contactssante_maisonmedicale));
            break;
        }

		return rowView;
	}

	class Holder {
        TextView title;
		ImageView image;
	}

}
