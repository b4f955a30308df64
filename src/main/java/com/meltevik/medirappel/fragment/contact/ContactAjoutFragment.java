/*
 * Shows a form to create a contact, or to edit the contact whose id is under "contact" when the
 * arguments carry a "modif" key. onCreateView loads or creates the ContactBean, then initView
 * binds the widgets, initContent fills them and resolves the icon, and initListner wires the
 * picker and submit buttons. The chosen icon travels through the value Utils stores under
 * "currentIcon": ContactAjoutIcone writes the picked index there, this form reads it back when its
 * view is rebuilt, and onStop and onDestroy reset it to -1, meaning no icon. On submit, required
 * fields and email format are checked before the bean is saved and the back stack popped.
 */
package com.meltevik.medirappel.fragment.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.contact.ContactBean;
import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;

public class ContactAjoutFragment extends BaseFragment {

	private View view;

	private EditText mNomEditText;
	private EditText mSpeEditText;
	private EditText mTelEditText;
	private EditText mAdrsEditText;
	private EditText mVilleEditText;
	private EditText mCpEditText;
	private EditText mEmailEditText;

	private TextView mIcone;

	private ImageView mIconImageView;

	private RelativeLayout mIconLayout;
	private RelativeLayout mValider;

	private Bundle bundle;

	/**
	 * True only in edit mode; initContent uses it to decide whether fields are prefilled and how
	 * the icon is resolved.
	 */
	private boolean fromDetail = false;

	/**
	 * Bean the form writes into on submit: the contact loaded in edit mode, or a new ContactBean
	 * otherwise.
	 */
	private ContactBean mContactDetail;
	private ContactRepository mContactRepo;

	/**
	 * Icon index saved with the contact: 0 to 6 select a pictogram in setImage, in the order of
	 * ContactAjoutIcone's list, and -1 means none.
	 */
	private int mIconeImageInt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ajout_contact, container, false);
		bundle = this.getArguments();
		mContactRepo = new ContactRepository(getActivity());

		// Only the presence of "modif" is tested, not its value; Bundle.getInt yields 0 if
		// "contact" is absent.
		if ((bundle != null) && (bundle.containsKey("modif"))) {
			fromDetail = true;
			mContactDetail = mContactRepo.getById(bundle.getInt("contact"));
		}
		// Falls back to an empty bean when nothing was loaded, so the setters in valideContact
		// never work on null; fromDetail stays true in that case, so the form is prefilled from
		// the empty bean.
		if (mContactDetail == null) {
			mContactDetail = new ContactBean();
		}

		// initView must run first, because initContent and initListner use the widget fields it
		// sets.
		initView();
		initContent();
		initListner();
		return view;
	}

	private void initView() {
		mNomEditText = (EditText) view.findViewById(R.id.ajout_contact_nom);
		mSpeEditText = (EditText) view.findViewById(R.id.ajout_contact_spec);
		mTelEditText = (EditText) view.findViewById(R.id.ajout_contact_tel);
		mEmailEditText = (EditText) view.findViewById(R.id.ajout_contact_email);
		mAdrsEditText = (EditText) view.findViewById(R.id.ajout_contact_adrs);
		mCpEditText = (EditText) view.findViewById(R.id.ajout_contact_cp);
		mVilleEditText = (EditText) view.findViewById(R.id.ajout_contact_ville);
		mIcone = (TextView) view.findViewById(R.id.ajout_contact_icone);
		mIconImageView = (ImageView) view.findViewById(R.id.ajout_contact_icone_image);
		mIconLayout = (RelativeLayout) view.findViewById(R.id.ajout_contact_icon_layout);
		mValider = (RelativeLayout) view.findViewById(R.id.ajout_contact_valider);

	}

	private void initContent() {
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.contact_ajout_title));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setVisibilityButtonDel(false);

		mNomEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
		mSpeEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
		mTelEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));

		mEmailEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
		mAdrsEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
		mCpEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
		mVilleEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));

		mIcone.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));

		// Edit mode prefills every text field from the loaded bean.
		if (fromDetail) {
			mNomEditText.setText(mContactDetail.getNom());
			mSpeEditText.setText(mContactDetail.getSpecialite());
			mTelEditText.setText(mContactDetail.getTelephone());
			mEmailEditText.setText(mContactDetail.getEmail());
			mAdrsEditText.setText(mContactDetail.getAdresse());
			mCpEditText.setText(mContactDetail.getCodePostal());
			mVilleEditText.setText(mContactDetail.getVille());

			// Starts at -1 so that a failure while evaluating the checks below leaves no icon
			// selected. When no pick is pending (stored value null or -1), the contact's own icon
			// is shown. A pending pick from ContactAjoutIcone overrides it; for example, 3 shows
			// the laboratoire pictogram.
			mIconeImageInt = -1;
			try {
				if (((!mContactDetail.getIcone().equals("-1")) && (Utils.load("currentIcon", getActivity()) == null))
						|| ((int) Utils.load("currentIcon", getActivity()) == -1)) {
					mIconeImageInt = mContactDetail.getIcone();
					mIconImageView.setVisibility(View.VISIBLE);
					setImage(mContactDetail.getIcone());
				} else if ((Utils.load("currentIcon", getActivity()) != null)
						&& ((int) Utils.load("currentIcon", getActivity())) != -1) {
					mIconeImageInt = (int) Utils.load("currentIcon", getActivity());
					setImage(mIconeImageInt);
				} else {
					mIconImageView.setVisibility(View.INVISIBLE);
					mIconeImageInt = -1;
				}
			} catch (Exception e) {
				// Any exception, including one from Utils.load, is only logged, and the form stays
				// usable.
				e.printStackTrace();
			}

		} else {
			// Add mode uses a pending pick if one is stored, so returning from the picker shows
			// the chosen icon; null means nothing has been picked yet.
			try {
				if (Utils.load("currentIcon", getActivity()) != null) {
					mIconeImageInt = (int) Utils.load("currentIcon", getActivity());
				} else {
					mIconeImageInt = -1;
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// -1 hides the image with GONE, so it takes no room in the layout.
			if (mIconeImageInt != -1) {
				mIconImageView.setVisibility(View.VISIBLE);
				setImage(mIconeImageInt);
			} else {
				mIconImageView.setVisibility(View.GONE);
			}
		}

	}

	private void initListner() {
		mIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard of the focused view before switching to the picker; the
				// picker opens only when some view currently has focus.
				InputMethodManager imm = (InputMethodManager) ContactAjoutFragment.this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					ContactAjoutIcone iconeFrg = new ContactAjoutIcone();
					((MainActivity) getActivity()).changeFragment(iconeFrg);
				}

			}
		});

		mValider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nom, spécialité and téléphone are required. The toast names only the first
				// missing one in that order; for example, an empty nom and an empty téléphone
				// report just the nom.
				if (Utils.isNullOrEmpty(mNomEditText) || Utils.isNullOrEmpty(mSpeEditText) || Utils.isNullOrEmpty(mTelEditText)) {
					if (Utils.isNullOrEmpty(mNomEditText)) {
						Toast.makeText(ContactAjoutFragment.this.getActivity(), "Veuillez renseigner un nom", Toast.LENGTH_SHORT).show();
					} else if (Utils.isNullOrEmpty(mSpeEditText)) {
						Toast.makeText(ContactAjoutFragment.this.getActivity(), "Veuillez renseigner la spécialité",
								Toast.LENGTH_SHORT).show();
					} else if (Utils.isNullOrEmpty(mTelEditText)) {
						Toast.makeText(ContactAjoutFragment.this.getActivity(), "Veuillez renseigner un numéro de téléphone",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Email is optional: an empty field skips the check, and any other text must
					// match Patterns.EMAIL_ADDRESS.
					if (!mEmailEditText.getText().toString().equals("")) {
						if (isValidEmail(mEmailEditText.getText())) {
							valideContact();
						} else {
							Toast.makeText(ContactAjoutFragment.this.getActivity(), "Veuillez renseigner un email valide",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Pas besoin de vérifier le champ email
						valideContact();
					}
				}
			}
		});
	}

	/**
	 * Ajout du contact en base
	 */
	private void valideContact() {

		// Copies every field, including the icon index resolved in initContent, into the bean. In
		// edit mode this is the bean returned by getById; otherwise it is a fresh one.
		mContactDetail.setNom(mNomEditText.getText().toString());
		mContactDetail.setSpecialite(mSpeEditText.getText().toString());
		mContactDetail.setTelephone(mTelEditText.getText().toString());
		mContactDetail.setIcone(mIconeImageInt);
		mContactDetail.setEmail(mEmailEditText.getText().toString());
		mContactDetail.setAdresse(mAdrsEditText.getText().toString());
		mContactDetail.setCodePostal(mCpEditText.getText().toString());
		mContactDetail.setVille(mVilleEditText.getText().toString());

		mContactRepo.save(mContactDetail);

		Toast.makeText(getActivity(), "Votre contact a été ajouté", Toast.LENGTH_SHORT).show();

		// Once the save call has returned, popping the back stack goes back to the screen that
		// opened the form.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onStop() {
		try {
			// Resets the shared "currentIcon" value to -1, so a pick is not carried into a later
			// form; onDestroy does the same.
			Utils.save(-1, "currentIcon", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		try {
			Utils.save(-1, "currentIcon", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void setImage(int imageInt) {
		// Indices follow the order of ContactAjoutIcone's list, so position 2 there gives the
		// hôpital pictogram here; any other value, including -1, hides the image.
		switch (imageInt) {

		case 0:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_medecin));
			break;
		case 1:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_dentiste));
			break;
		case 2:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_hopital));
			break;
		case 3:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_laboratoire));
			break;
		case 4:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_pediatre));
			break;
		case 5:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_pharmacien));
			break;
		case 6:
			mIconImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_contactssante_maisonmedicale));
			break;
		default:
			mIconImageView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation first, since nothing typed has been saved.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener on "Non" just dismisses the dialog and keeps the form.
		builder.setNegativeButton("Non", null);
		// On "Oui", MainActivity's current fragment is cleared before the back stack is popped,
		// which discards the form.
		builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity) getActivity()).setCurrentFragment(null);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		builder.setTitle("Attention !");
		builder.setMessage("Êtes-vous sûr(e) de vouloir quitter sans enregistrer ?");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param target
	 * @return boolean true for valid false for invalid
	 */
	public static final boolean isValidEmail(CharSequence target) {
		// TextUtils.isEmpty is true for null and for zero length, so both return false before the
		// pattern is applied.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
