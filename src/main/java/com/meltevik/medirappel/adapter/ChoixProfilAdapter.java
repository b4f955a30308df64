/*
 * Adapts a list of profiles into rows for choosing one, followed by an add-profile row and a
 * trailing hidden row. Each profile row shows the first name and either the stored photo or a
 * default pictogram picked from the profile's sex and default-picture index. Tapping a profile
 * either opens the treatment follow-up for it or starts adding a medication for it, depending on
 * the flag given at construction. Tapping the add row opens profile creation. Rows are recycled,
 * so every bind resets visibilities and click listeners, and screen changes go through the context
 * cast to MainActivity.
 */
package com.meltevik.medirappel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.medicament.MedicamentAjoutFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.fragment.profil.SuivieTraitementFragment;
import com.meltevik.medirappel.utils.QuickAlert;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.RoundedImageView;

import java.util.List;

public class ChoixProfilAdapter extends BaseAdapter {

    private Context mContext;
    private int positionChoose = -1;

    private TextView mLastText;
    private ImageView mLastImage;
    private List<ProfilBean> mProfils;
    /**
     * Set at construction: true routes profile taps to treatment follow-up, false to the
     * new-medication form.
     */
    private boolean mFromSuivi;

    private Boolean alreadyPick;

    public ChoixProfilAdapter(Context context, List<ProfilBean> profils, boolean fromSuivie) {
        mContext = context;
        mProfils = profils;
        mFromSuivi = fromSuivie;
    }

    @Override
    public int getCount() {
        // There are two more rows than profiles. Position size() is the add-profile row, and
        // position size()+1 is drawn the same way but hidden by getView. Example: 3 profiles give
        // 5 rows, where row 3 shows the add entry and row 4 is invisible.
        return mProfils.size() + 2;
    }

    @Override
    public ProfilBean getItem(int position) {
        ProfilBean bean;

        // Out-of-range positions, including the two extra rows, make the list throw. They come
        // back as null after the stack trace is printed.
        try {
            bean = mProfils.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;

        }
        return bean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // The layout is inflated and its views looked up only for a new row; recycled rows get the
        // same Holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_profil_add, null);
            holder = new Holder();
            holder.nom = (TextView) convertView.findViewById(R.id.nom);
            holder.picture = (RoundedImageView) convertView.findViewById(R.id.image);
            holder.pic = (ImageView) convertView.findViewById(R.id.image2);
            holder.selected = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.add = (TextView) convertView.findViewById(R.id.ajout);

            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // The selection mark is hidden on every bind so that a recycled row never shows it.
        holder.selected.setVisibility(View.GONE);

        // For positions past the last profile, get throws IndexOutOfBoundsException and control
        // jumps to the catch block, which draws the add row. Any other exception thrown while
        // binding a profile row ends up there too.
        try {

            if (mProfils.get(position) != null) {

                // Every visibility is set explicitly because the recycled view may last have been
                // an add row, which uses the opposite layout.
                holder.add.setVisibility(View.INVISIBLE);
                holder.pic.setVisibility(View.INVISIBLE);
                holder.picture.setVisibility(View.VISIBLE);
                holder.nom.setVisibility(View.VISIBLE);
                holder.nom.setTextColor(mContext.getResources().getColor(R.color.grayDark));
                holder.nom.setTag(false);
                holder.picture.setVisibility(View.VISIBLE);

                ProfilBean mProfil = getItem(position);
                if (holder != null)
                    holder.nom.setText(mProfil.getPrenom());
                Bitmap b = mProfil.getPhoto();
                if (b != null) {
                    holder.picture.setImageBitmap(b);
                } else {
                    // With no photo, a pictogram is used instead: the female set when the sex
                    // equals SEXE_FEMININ, otherwise the male set.
                    boolean isFemme = false;
                    if(mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ))
                        isFemme = true;

                    Integer currentPic = mProfil.getProfilDefaultPicture();

                    // Bring the default picture index back below 7
                    if(currentPic >= 7) {
                        // Subtracting 7 until the value drops below 7 acts as a modulo for
                        // non-negative values. Example: 15 becomes 8, then 1, which selects the _1
                        // pictograms.
                        for(int i = currentPic; i >= 7; i = i -7) {
                            currentPic = currentPic - 7;
                        }

                    }

                    // The reduced index is written back to the bean, so later reads of it see the
                    // value used for this picture.
                    mProfil.setProfilDefaultPicture(currentPic);

                    // Index 0 maps to the _8 pictograms and 1 to 6 map to the same-numbered ones;
                    // after the reduction above, the index is at most 6. A negative index matches
                    // no case and leaves whatever image the recycled view held.
                    switch (currentPic) {
                        case 0:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_8));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_8));
                            }
                            break;
                        case 1:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_1));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_1));
                            }
                            break;
                        case 2:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_2));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_2));
                            }
                            break;
                        case 3:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_3));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_3));
                            }
                            break;
                        case 4:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_4));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_4));
                            }
                            break;
                        case 5:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_5));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_5));
                            }
                            break;
                        case 6:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_6));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_6));
                            }

                            break;
                        case 7:
                            if(isFemme) {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_femme_7));
                            } else {
                                holder.picture.setImageDrawable(mContext
                                        .getResources().getDrawable(R.drawable.picto_profils_homme_7));
                            }

                            break;
                    }
                }

                // The listener is replaced on every bind. It reads mProfils at tap time, using the
                // captured position.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Follow-up mode loads the profile's medications first. A null or empty
                        // result shows a neutral alert instead of opening the follow-up screen.
                        if (mFromSuivi) {
                            int profilId = mProfils.get(position).getId();
                            List<MedicamentBean> meds = new MedicamentRepository(
                                    mContext).getAllByPid(profilId);

                            if (meds == null || meds.size() == 0) {
                                new QuickAlert(mContext)
                                        .createNeutralMessage(
                                                "Attention !",
                                                "Le profil sélectionné ne contient aucun traitement");
                            } else {
                                SuivieTraitementFragment frg = new SuivieTraitementFragment();
                                Bundle args = new Bundle();
                                // The follow-up screen receives only the profile id, under
                                // argument_profil_id.
                                args.putInt("argument_profil_id", mProfils
                                        .get(position).getId());
                                frg.setArguments(args);
                                ((MainActivity) mContext).changeFragment(frg);
                            }
                        } else {
                            // Medication mode passes the profile id, its row position and
                            // new_medic=true to the add form.
                            Bundle bundle = new Bundle();
                            bundle.putInt("choixProfil", mProfils.get(position)
                                    .getId());
                            bundle.putInt("position", position);
                            bundle.putBoolean("new_medic", true);

                            // Resets the static edited schedule and treatment held in Utils to
                            // null before the form is opened for a new medication.
                            Utils.mEditedHoraires = null;
                            Utils.mEditedTraitement = null;

                            MedicamentAjoutFragment frg = new MedicamentAjoutFragment();
                            frg.setArguments(bundle);
                            ((MainActivity) mContext).changeFragment(frg);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // This draws the add-profile row: the orange profile icon and the add label take the
            // place of the picture and the name, the reverse of the profile branch.
            holder.pic.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.INVISIBLE);
            holder.add.setVisibility(View.VISIBLE);
            holder.nom.setVisibility(View.INVISIBLE);
            holder.pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profil_orange));

            holder.add.setText(mContext.getResources().getString(R.string.acc_ajout_profil));
            holder.add.setTextColor(mContext.getResources().getColor(R.color.orange));

            // Tapping the add row opens the profile creation fragment with no arguments.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProfilAjoutFragment frg = new ProfilAjoutFragment();
                    ((MainActivity) mContext).changeFragment(frg);
                }
            });
        }

        // Only the final row, at position size()+1, is hidden. Visibility is restored in the else
        // branch because a recycled view may have been the hidden one.
        if (position >= getCount() - 1) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Puts a row back in its unselected look: dark gray name, tag false, and the selection mark
     * removed from the layout. This matches what getView sets for profile rows.
     */
    private void resetItem(TextView text, ImageView img) {

        text.setTextColor(mContext.getResources().getColor(R.color.grayDark));
        text.setTag(false);
        img.setVisibility(View.GONE);
    }

    /**
     * picture holds the rounded profile image, pic the add-row icon, selected the selection mark
     * and add the add-profile label.
     */
    class Holder {
        TextView nom;
        ImageView pic, picture, selected;
        public TextView add;

    }

    public int getPosition() {
        return positionChoose;
    }

}
