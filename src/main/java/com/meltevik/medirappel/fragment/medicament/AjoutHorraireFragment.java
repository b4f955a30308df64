/*
 * Screen for adding or editing a medication's reminder times, shown as a list of time rows with a
 * footer holding an add-row button and a validate button. onCreateView resolves the medication and
 * an optional existing time from the arguments; initView then builds the list, and initListner
 * wires the action-bar delete, add-row and validate clicks. On validate, every row is checked
 * before any is saved, then each is saved, linked to the medication, and the screen pops off the
 * back stack. Passing a "horaire" id puts the screen in edit mode, which hides the add-row button.
 */
package com.meltevik.medirappel.fragment.medicament;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ListAjoutHoraireAdapter;
import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.ConfirmDeleteFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.Utils;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class AjoutHorraireFragment extends BaseFragment {

	private HoraireRepository mHoraireRepo;

	private ListAjoutHoraireAdapter mAdapter;

	private ListView mListView;

	private RelativeLayout mValider;

	private RelativeLayout mLayoutAjoutHoraire;

	private MedicamentBean mMedicament;

	private HoraireBean mHoraire;

	private Bundle bundle;

	private View mMainView;

	/**
	 * True only when an existing time id was passed in; set once in onCreateView and handed to the
	 * adapter.
	 */
	private boolean mInEditMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_ajout_horaire, container, false);
		
		bundle = getArguments();

		mHoraireRepo = new HoraireRepository(getActivity());

		int forme = -1;
		mHoraire = null;
		
		if (bundle != null) {
			// -1 takes the medication held in Utils.mEditedTraitement; any other value is read by
			// id, and an absent key gives 0 because getInt defaults to 0.
			if (bundle.getInt("medicTraitement") == -1) {
				mMedicament = Utils.mEditedTraitement;
			} else {
				mMedicament = new MedicamentRepository(getActivity()).getById(bundle
						.getInt("medicTraitement"));
			}
			// forme stays -1 only when there are no arguments; a Bundle without the key yields 0.
			forme = bundle.getInt("medicForme");
			if (bundle.containsKey("horaire")) {
				mHoraire = mHoraireRepo.getById(bundle.getInt("horaire"));
				// Marks the loaded time as set so validation does not reject it as undefined.
				mHoraire.setHeureIsSetted(true);
				((MainActivity) getActivity()).setActionBarDelVisibility(true);
				((MainActivity) getActivity()).setVisibilityButtonDel(false);

				mInEditMode = true;
			} else {
				((MainActivity) getActivity()).setActionBarDelVisibility(false);
			}

		}
		// Fallback beans keep later code free of null checks; on save, rows are linked only if
		// this bean's id is non-negative.
		if (mMedicament == null) {
			mMedicament = new MedicamentBean();
		}

		if (mHoraire == null) {
			mHoraire = new HoraireBean();
		}

		initView(forme, mHoraire);
		initListner();
		return mMainView;
	}

	private void initView(int forme, HoraireBean horaire) {

		((MainActivity) getActivity())
				.setTitleText(getActivity().getResources().getString(
						R.string.horaire_title));

		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);

		// The footer buttons live in the ListView footer rather than in mMainView, so they are
		// looked up in footerView.
		View footerView = getLayoutInflater().inflate(
				R.layout.footer_ajout_horaire);
		mValider = (RelativeLayout) footerView
				.findViewById(R.id.ajout_contact_valider);
		mLayoutAjoutHoraire = (RelativeLayout) footerView
				.findViewById(R.id.ajout_horaire);

		mListView = (ListView) mMainView.findViewById(R.id.listviewAjoutHoraire);
		// Add a footer to the ListView
		mListView.addFooterView(footerView);
		// Then add the Adapter to the ListView
		mAdapter = new ListAjoutHoraireAdapter(getActivity(), forme, horaire, mInEditMode);
		mListView.setAdapter(mAdapter);

		if (mInEditMode) {
			// In edit mode a single existing time is shown, so the add-row button is hidden.
			mLayoutAjoutHoraire.setVisibility(View.GONE);
		}
	}

	private void initListner() {

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.header_delete)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// open the delete confirmation for this schedule
						Intent bundle = new Intent();
						// The Intent serves only as an extras holder; its Bundle becomes the
						// confirmation fragment's arguments.
						bundle.putExtra("argument_horaire", mHoraire);
						bundle.putExtra("argument_traitement", mMedicament);

						ConfirmDeleteFragment frg = new ConfirmDeleteFragment();
						frg.setArguments(bundle.getExtras());
						((MainActivity) getActivity()).changeFragment(frg);

					}
				});
		mLayoutAjoutHoraire.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAdapter.addNewHoraire();
			}
		});

		mValider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ArrayList<HoraireBean> horraires = mAdapter
						.getAllItems();
				String horaire1, horaire2;
				ArrayList<String> checkHours = new ArrayList<String>();

				// First pass: returns on the first problem found, so nothing is saved unless every
				// row passes.
				for (int i = 0; i < horraires.size(); i++) {
					HoraireBean horraire = (HoraireBean) horraires.get(i);
					horaire1 = DateUtil
							.getHourLabel(horraire.getHeure())
							.toString();
					// Duplicates are matched on the formatted hour label. Because the loop stops
					// at the first duplicate, checkHours holds one label per earlier row in row
					// order, so y+1 is that row's number. For example, rows 10:00, 08:00, 08:00
					// report rows 2 and 3.
					if (checkHours.contains(horaire1)) {
						for (int y = 0; y < checkHours.size(); y++) {
							horaire2 = checkHours.get(y);
							if (horaire2.equals(horaire1)) {
								Toast.makeText(
										getActivity(),
										"Veuillez saisir un horaire différent pour l'horaire "
												+ (y + 1) + " ou l'horaire "
												+ (i + 1), Toast.LENGTH_LONG)
										.show();
								return;
							}
						}
					} else {
						checkHours.add(horaire1);
					}
					// check if all hours are setted and make sure that there is no duplicated hour
					if (!horraire.isHeureSetted()) {
						Toast.makeText(getActivity(),
								"Veuillez définir la valeur de l'horaire " + (i + 1), Toast.LENGTH_SHORT).show();
						return;
					} else if (mHoraireRepo.hasAlreadyHoraire(mMedicament.getId(), horraire.getHeure())
							&& horraire.getId() <= 0) {
						Toast.makeText(
								getActivity(),
								"Vous avez déjà saisi l'horaire " + (i + 1)
										+ " pour ce médicament.",
								Toast.LENGTH_SHORT).show();
						return;
					}

				}
				// save the horraires
				for (int i = 0; i < horraires.size(); i++) {
					HoraireBean horraire = (HoraireBean) horraires.get(i);
					horraire.setIsSetByUser(true);
					// Rows are linked to the medication only when its id is non-negative.
					if(mMedicament.getId() >=0 ){
						horraire.setMid(Long.valueOf(mMedicament.getId()));
					}
					mHoraireRepo.save(horraire);
					
					// Rows that have a positive id after saving have their alarm removed through
					// AlarmUtil.
					if(horraire.getId() > 0){
						AlarmUtil.removeAlarmByHoraire(getActivity(), mMedicament, horraire);
					}
				}

				((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
			}
		});
	}

}
