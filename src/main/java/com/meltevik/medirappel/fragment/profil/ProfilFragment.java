/*
 * Shows the stored profiles, or an empty-state prompt when there are none, and handles deleting
 * several profiles at once from the activity's action bar. onCreateView loads the profiles,
 * initView finds the widgets, initContent chooses what is visible and binds the list adapter, and
 * initListner wires the add row and three action bar buttons. The delete button switches the
 * adapter into checkbox mode. Confirm gathers the adapter's selected indices and warns how many
 * treatments each profile has. Accepting removes alarms, schedules, treatments and then the
 * profile before reloading the list. The host must be MainActivity, since every handler casts
 * getActivity() and uses its mActionBar.
 */
package com.meltevik.medirappel.fragment.profil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ProfilListAdapter;
import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ProfilFragment extends BaseFragment {

	private RelativeLayout mProfilAdd;
	private RelativeLayout mBulle;
	private ListView mListView;

	View mSeparator;

	private View view;
	private List<ProfilBean> mProfils = null;

	private ProfilListAdapter mAdapter;
	private MedicamentRepository mMedicamentRepo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_profil, container, false);

		mMedicamentRepo = new MedicamentRepository(getActivity());
		// Loaded once here; the indices the adapter reports during deletion are positions in this
		// list.
		mProfils = new ProfilRepository(getActivity()).getAll();


		// Order matters: initContent and initListner use the widgets that initView looks up.
		initView();
		initContent();
		initListner();


		return view;
	}

	private void initView() {
		mListView = (ListView)view.findViewById(R.id.profil_choice);
		mBulle = (RelativeLayout)view.findViewById(R.id.profil_first_bulle);
		mProfilAdd = (RelativeLayout)view.findViewById(R.id.profil_first_ajout);

		mSeparator = view.findViewById(R.id.separator);

	}

	private void initContent() {

		// A null list and an empty list both take the empty-state branch, which shows the prompt
		// bubble and add row and hides the delete action.
		if(mProfils != null && mProfils.size() > 0) {
			((MainActivity) getActivity()).setActionBarDelVisibility(true);
			((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.profil_title));
			((MainActivity) getActivity()).setActionBarTitleVisibility(true);
			((MainActivity) getActivity()).setActionBarBackVisibility(false);
			mBulle.setVisibility(View.GONE);
			mProfilAdd.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			mSeparator.setVisibility(View.VISIBLE);

			// The adapter is given this same list, so positions it reports match mProfils.
			mAdapter = new ProfilListAdapter(getActivity(), mProfils);
			mListView.setAdapter(mAdapter);

		} 
		else {	
			((MainActivity) getActivity()).setActionBarDelVisibility(false);
			((MainActivity)getActivity()).setTitleText(getActivity().getResources().getString(R.string.profil_title));
			((MainActivity)getActivity()).setActionBarTitleVisibility(true);
			((MainActivity)getActivity()).setActionBarBackVisibility(false);
			
			mBulle.setVisibility(View.VISIBLE);
			mProfilAdd.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mSeparator.setVisibility(View.GONE);

		}
	}

	/**
	 * The three action bar buttons belong to the activity, so each new instance of this fragment
	 * replaces the click handlers set by earlier ones.
	 */
	private void initListner() {

		mProfilAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfilAjoutFragment frg = new ProfilAjoutFragment();
				((MainActivity) getActivity()).changeFragment(frg);

			}
		});

		((MainActivity)getActivity()).mActionBar.findViewById(R.id.header_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setVisibilityButtonDel(true);
				((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(false);
				((MainActivity)getActivity()).setActionBarDelVisibility(false);
				
				// The adapter flag covers rows built from now on, while the loop below updates row
				// views that already exist on screen.
				mAdapter.setCheckVisibility(true);

				for(int i = 0; i < mListView.getChildCount()-1; i++) {
					View item = mListView.getChildAt(i);

					item.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
					item.findViewById(R.id.checkBox_profil).setVisibility(View.VISIBLE);
				}

			}
		});

		((MainActivity)getActivity()).mActionBar.findViewById(R.id.actionbar_cancel_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setVisibilityButtonDel(false);
				((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
				((MainActivity)getActivity()).setActionBarDelVisibility(true);
				((MainActivity)getActivity()).setActivateButtonDel(false);
				
				mAdapter.setCheckVisibility(false);

				for(int i = 0; i < mListView.getChildCount()-1; i++) {
					View item = mListView.getChildAt(i);

					item.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

					CheckBox check = (CheckBox) item.findViewById(R.id.checkBox_profil);
					item.findViewById(R.id.checkBox_profil).setVisibility(View.INVISIBLE);			
					// Each on-screen checkbox is cleared as it is hidden.
					if(check.isChecked()) {
						check.setChecked(false);
					}

				}
			}
		});

		((MainActivity)getActivity()).mActionBar.findViewById(R.id.actionbar_confirm_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Integer> indexToDel = mAdapter.getIndexToDel();
				// With nothing selected the button does nothing and no dialog opens.
				if(indexToDel.size()>0){

					String message;

					// The header text depends on the count: three selected profiles use the plural
					// string, one uses the singular.
					if(indexToDel.size()>1) {
						message = getString(R.string.profils_supression);
					}
					else {
						message = getString(R.string.profil_supression);
					}

					// Declared final so the dialog callback deletes exactly the profiles chosen
					// now, even though mProfils is replaced afterwards.
					final ArrayList<ProfilBean> profilToDel = new ArrayList<ProfilBean>();
					for(int i = 0; i<indexToDel.size(); i++){
						ProfilBean profil = ((ProfilBean)mProfils.get(indexToDel.get(i)));
						profilToDel.add(profil);

						// A profile with 2 treatments appends "<prénom> a 2 traitements en cours."
						// to the message; a profile with none adds nothing.
						List<MedicamentBean> traitements = mMedicamentRepo.getAllByPid(profil.getId());

						if(traitements.size()>0 && traitements.size() == 1) {
							message += profil.getPrenom() + " a " + traitements.size()+" traitement en cours.\n";
						}
						else if (traitements.size()>0 && traitements.size() > 1){
							message += profil.getPrenom() + " a " + traitements.size()+" traitements en cours.\n";
						}

					}

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(message);
					// Not cancelable, so the dialog closes only through a button; "Annuler" leaves
					// delete mode and the ticked boxes as they are.
					builder.setCancelable(false)
							.setPositiveButton("Accepter", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mAdapter.setCheckVisibility(false);
									ProfilRepository mProfilRepo = new ProfilRepository(getActivity());
									MedicamentRepository mMedRepo = new MedicamentRepository(getActivity());
									HoraireRepository mHoraireRepo = new HoraireRepository(getActivity());

									for (ProfilBean profil : profilToDel) {

										// Children are removed before parents: the alarm for a
										// treatment whose alerte is 1, then each of its schedules,
										// then the treatment, and finally the profile.
										List<MedicamentBean> mTraitements = mMedRepo.getAllByPid(profil.getId());

										for(MedicamentBean med : mTraitements) {

											if(med.getAlerte().intValue() == 1) {
												AlarmUtil.removeAlarm(getActivity(), med);
											}

											List<HoraireBean> mHoraires = mHoraireRepo.getAllByMid(med.getId());

											for(HoraireBean horaire : mHoraires) {
												mHoraireRepo.delete(horaire);
											}

											mMedRepo.delete(med);
										}

										mProfilRepo.delete(profil);										
									}					

									// Actualise la liste des profils
									mProfils = new ProfilRepository(getActivity()).getAll();
									// A fresh adapter is built from the reloaded list, so its
									// positions and check state start over.
									mAdapter = new ProfilListAdapter(getActivity(), mProfils);
									mListView.setAdapter(mAdapter);

									((MainActivity)getActivity()).setVisibilityButtonDel(false);
									((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
									((MainActivity)getActivity()).setActionBarDelVisibility(true);

									// When every profile is gone the screen switches to the empty
									// state, much like initContent's else branch, but the list and
									// separator become INVISIBLE rather than GONE.
									if(mProfils.size() <= 0) {
										((MainActivity) getActivity()).setActionBarDelVisibility(false);
										mListView.setVisibility(View.INVISIBLE);
										mProfilAdd.setVisibility(View.VISIBLE);
										mSeparator.setVisibility(View.INVISIBLE);

										mBulle.setVisibility(View.VISIBLE);
									}

									((MainActivity)getActivity()).setVisibilityButtonDel(false);
									((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
									((MainActivity)getActivity()).setActionBarDelVisibility(mProfils.size() > 0);
									((MainActivity)getActivity()).setActivateButtonDel(false);
								}
							})
							.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { }
							});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});

	}

}
