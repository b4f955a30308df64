/*
 * Shows one stored contact, read by id from the "contact" argument, with buttons to dial it and to
 * edit it. onCreateView loads the bean, then initView binds the widgets, initContent fills them
 * and the title, and initListner wires the buttons. Editing hands the id to ContactAjoutFragment
 * together with a "modif" key, which switches that form into edit mode.
 */
package com.meltevik.medirappel.fragment.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.contact.ContactBean;
import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.fragment.BaseFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ContactDetailFragment extends BaseFragment {

	private View view;

	private TextView mNom, mSpe, mTel, mAdrs, mCp, mVille, mMail;
	private ImageView mIcon;

	private RelativeLayout mCall, mModifier;

	private Bundle bundle;
	private ContactBean mContact;
	private ContactRepository mContactRepo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
		bundle = this.getArguments();
		mContactRepo = new ContactRepository(getActivity());
		// Requires arguments with the contact id under "contact", and initContent reads the loaded
		// bean right away, so the id must match a stored contact.
		mContact = mContactRepo.getById(bundle.getInt("contact"));

		initView();
		initContent();
		initListner();

		return view;
	}

	private void initView() {
		mIcon = (ImageView) view.findViewById(R.id.contact_detail_icon);

		mNom = (TextView) view.findViewById(R.id.contact_detail_nom);
		mSpe = (TextView) view.findViewById(R.id.contact_detail_spe);
		mTel = (TextView) view.findViewById(R.id.contact_detail_tel);
		mAdrs = (TextView) view.findViewById(R.id.contact_detail_adrs);
		mCp = (TextView) view.findViewById(R.id.contact_detail_cp);
		mVille = (TextView) view.findViewById(R.id.contact_detail_ville);
		mMail = (TextView) view.findViewById(R.id.contact_detail_mail);

		mCall = (RelativeLayout) view.findViewById(R.id.contact_detail_call);
		mModifier = (RelativeLayout) view.findViewById(R.id.contact_detail_modifier);
	}

	private void initContent() {
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(mContact.getNom());
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setVisibilityButtonDel(false);

		mNom.setText(mContact.getNom());
		mSpe.setText(mContact.getSpecialite());
		mTel.setText(mContact.getTelephone());
		// Optional fields are shown only when non-null and non-empty. INVISIBLE keeps their space
		// in the layout, unlike the icon below, which uses GONE.
		if ((mContact.getAdresse() != null) && (!mContact.getAdresse().equals(""))) {
			mAdrs.setText(mContact.getAdresse());
			mAdrs.setVisibility(View.VISIBLE);
		} else {
			mAdrs.setVisibility(View.INVISIBLE);
		}

		if ((mContact.getCodePostal() != null) && (!mContact.getCodePostal().equals(""))) {
			mCp.setText(mContact.getCodePostal());
			mCp.setVisibility(View.VISIBLE);
		} else {
			mCp.setVisibility(View.INVISIBLE);
		}
		if ((mContact.getVille() != null) && (!mContact.getVille().equals(""))) {
			mVille.setText(mContact.getVille());
			mVille.setVisibility(View.VISIBLE);
		} else {
			mVille.setVisibility(View.INVISIBLE);
		}
		if ((mContact.getEmail() != null) && (!mContact.getEmail().equals(""))) {
			mMail.setText(mContact.getEmail());
			mMail.setVisibility(View.VISIBLE);
		} else {
			mMail.setVisibility(View.INVISIBLE);
		}

		// Icon indices 0 to 6 match the list order in ContactAjoutIcone and the cases in
		// ContactAjoutFragment.setImage; other values hide the icon.
		if ((!mContact.getIcone().equals("-1"))) {
			mIcon.setVisibility(View.VISIBLE);
			switch (mContact.getIcone()) {

			case 0:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_medecin));
				break;
			case 1:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_dentiste));
				break;
			case 2:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_hopital));
				break;
			case 3:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_laboratoire));
				break;
			case 4:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_pediatre));
				break;
			case 5:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_pharmacien));
				break;
			case 6:
				mIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_maisonmedicale));
				break;
			default:
				mIcon.setVisibility(View.GONE);
				break;
			}

		} else {
			mIcon.setVisibility(View.GONE);
		}
	}

	private void initListner() {
		mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so back and outside taps are ignored; only its two
				// buttons close it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false).setPositiveButton("Appeler", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// ACTION_DIAL opens the dialer with the number taken from the displayed
						// text, without placing the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + mTel.getText().toString()));
						getActivity().startActivity(intent);
					}
				}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
					// Empty handler: the button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				builder.setMessage("Appeler " + mNom.getText() + " ?");
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		mModifier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ContactAjoutFragment checks only that "modif" is present; "contact" carries the
				// id it reloads from the repository.
				Bundle bundle = new Bundle();
				bundle.putBoolean("modif", true);
				bundle.putInt("contact", mContact.getId());

				ContactAjoutFragment frg = new ContactAjoutFragment();
				frg.setArguments(bundle);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});
	}
}
