/*
 * Shows one stored profile with its picture and its treatments, and lets the user open, add, edit
 * or delete them. onCreateView only inflates the layout and reads the profile id from the
 * arguments. Each onResume then binds the views, loads the profile and its MedicamentBean list
 * from the repositories, and attaches the listeners, so every return to the screen rebuilds the
 * list from storage. The treatment list is counted into a summary line and reordered by end date
 * before it reaches MyProfilListAdapter. The list, profile and adapter fields are shared between
 * that build step and the click handlers, which move on through MainActivity.changeFragment or
 * delete through MedicamentRepository and AlarmUtil.
 */
package com.meltevik.medirappel.fragment.profil;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.MyProfilListAdapter;
import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentAjoutFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentRecapFragment;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class MyProfilFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView; initView looks up every child through it, so it must be
	 * set before onResume runs.
	 */
	private View						view;

	/**
	 * Profile id taken from the "choixProfil" argument; used to load both the profile and its
	 * treatments.
	 */
	private int							mProfilId;
	/**
	 * Kept arguments bundle; the edit-profile click forwards its "position" value.
	 */
	private Bundle						bundle;
	private ProfilBean					mProfil;
	/**
	 * Treatments of the profile in display order once initContent has run; the click and delete
	 * handlers index it by list position, so it must stay in step with the adapter's rows.
	 */
	private List<MedicamentBean>		mTraitements;
	private MyProfilListAdapter			mAdapter;
	/**
	 * A field, not a local: each open-ended treatment in initContent moves it one more day
	 * forward, across calls too, which gives every such treatment its own key.
	 */
	private Calendar					calFinIndeter	= Calendar.getInstance();

	private TextView					mNbMedic, mModif;
	/**
	 * Confirmation text built by the delete handler and shown in its dialog.
	 */
	private String						mess;
	private RoundedImageView			mPic;
	private RelativeLayout				mModifProfil, mAddMedic, mBulle;
	private ListView					mListView;
	View								mSeparation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_profil, container, false);

		bundle = getArguments();
		// getArguments() must be non-null here; a missing "choixProfil" key yields 0.
		mProfilId = bundle.getInt("choixProfil");

		return view;
	}

	@Override
	public void onResume() {
		// Views, content and listeners are set up on every resume rather than once, so the screen
		// is rebuilt from storage each time; initView must come first because initContent uses the
		// views it finds.
		super.onResume();
		initView();
		initContent();
		initListner();
	}

	private void initView() {
		mPic = (RoundedImageView) view.findViewById(R.id.pic);

		mListView = (ListView) view.findViewById(R.id.list);
		mNbMedic = (TextView) view.findViewById(R.id.medic);
		mModifProfil = (RelativeLayout) view.findViewById(R.id.modif_profil);
		mAddMedic = (RelativeLayout) view.findViewById(R.id.profil_bouton_add_medoc);
		mSeparation = (View) view.findViewById(R.id.separation);
		mBulle = (RelativeLayout) view.findViewById(R.id.bulle);

		mModif = (TextView) view.findViewById(R.id.modif);

		try {
			// Writes an empty string under "horaire" through Utils on every resume; an IOException
			// is only printed.
			Utils.save("", "horaire", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Gives the last list row a bottom padding of the add button's height plus 40, so a
		// 120-pixel button gives 160. The callback runs on a layout pass after onResume has
		// returned, by which time initContent has set mAdapter.
		mAddMedic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int height = mAddMedic.getHeight();
				// A height of 0 or 1 means the button is not laid out yet; the listener stays
				// registered until a real height arrives, then removes itself so the padding is
				// applied once.
				if (height > 1) {
					mAdapter.setLastPadding(height + 40);

					// The older removal method is used below Jelly Bean, where the newer one does
					// not exist.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mAddMedic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else
					{
						mAddMedic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

	}

	private void initContent() {
		ProfilRepository profilRepo = new ProfilRepository(getActivity());
		mProfil = profilRepo.getById(mProfilId);

		((MainActivity) getActivity()).setActionBarDelVisibility(true);
		((MainActivity) getActivity()).setTitleText(mProfil.getPrenom());
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);

		((MainActivity) getActivity()).setVisibilityButtonDel(false);

		((MainActivity) getActivity()).setActionBarDelVisibility(false);

		// A stored photo takes precedence; otherwise a default picture is chosen by sex and index.
		Bitmap b = mProfil.getPhoto();

		if (b != null) {
			mPic.setImageBitmap(b);
		} else {
			boolean isFemme = false;
			if (mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)) {
				isFemme = true;
			}
			Integer currentPic = mProfil.getProfilDefaultPicture();

			// Brings the index into 0..6 by subtracting 7 while it is at least 7, as a modulo
			// would: 15 becomes 8, then 1.
			if (currentPic >= 7) {
				for (int i = currentPic; i >= 7; i -= 7) {
					currentPic = currentPic - 7;
				}
			}

			// Updates the in-memory bean only; nothing here saves it.
			mProfil.setProfilDefaultPicture(currentPic);

			// Index 0 maps to the _8 drawables, and indices 1 to 6 to the drawables with the
			// matching number.
			switch (currentPic) {
			case 0:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_8));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_8));
				}
				break;
			case 1:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_1));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_1));
				}
				break;
			case 2:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_2));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_2));
				}
				break;
			case 3:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_3));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_3));
				}
				break;
			case 4:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_4));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_4));
				}
				break;
			case 5:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_5));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_5));
				}
				break;
			case 6:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_6));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_6));
				}
				break;
			case 7:
				if (isFemme) {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_7));
				} else {
					mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_7));
				}
				break;

			}
		}

		// LISTVIEW
		MedicamentRepository medicRepos = new MedicamentRepository(getActivity());
		// All treatments of this profile; an empty list hides the count and the separator and
		// shows the bubble instead.
		mTraitements = medicRepos.getAllByPid(mProfilId);

		if (mTraitements.size() > 0) {
			mModif.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mBulle.setVisibility(View.INVISIBLE);

			((MainActivity) getActivity()).setActionBarDelVisibility(true);

			mSeparation.setVisibility(View.VISIBLE);

			// Counts treatments that have started but not finished as current and those not yet
			// started as upcoming; finished ones count in neither.
			int nbMedicNow = 0, nbMedicNext = 0;
			MedicamentBean obj;
			Calendar now = Calendar.getInstance();
			for (int i = 0; i < mTraitements.size(); i++) {
				obj = mTraitements.get(i);
				Calendar debMedic = obj.getDateDebut();
				if (debMedic.after(now)) {
					nbMedicNext++;
				} else {
					Calendar finMedic = (Calendar) debMedic.clone();

					// A negative duration means open-ended and counts as current. Otherwise the
					// end is the start plus that many days, and an end anywhere on today's date
					// still counts, so a 10-day treatment that began 10 days ago is current.
					if (obj.getDuree() >= 0) {
						finMedic.add(Calendar.DAY_OF_YEAR, obj.getDuree());
						if (finMedic.after(now)
								|| (finMedic.get(Calendar.DATE) == now.get(Calendar.DATE)
										&& finMedic.get(Calendar.MONTH) == now.get(Calendar.MONTH) && finMedic
										.get(Calendar.YEAR) == now.get(Calendar.YEAR))) {
							nbMedicNow++;
						}
					} else
						nbMedicNow++;

				}
			}

			// Example: 2 current and 1 upcoming give "2 médicaments en cours et 1 à venir"; if
			// every treatment has finished, the text stays empty.
			String text = "";
			if (nbMedicNow > 0) {
				text = new StringBuilder().append(nbMedicNow).append(" médicament").append((nbMedicNow > 1) ? "s" : "")
						.append(" en cours").toString();
			}
			if ((nbMedicNow > 0) && (nbMedicNext > 0)) {
				text = new StringBuilder().append(text).append(" et ").toString();
			}
			if (nbMedicNext > 0) {
				text = new StringBuilder().append(text).append(nbMedicNext).append(" à venir").toString();
			}
			mNbMedic.setText(text);
		} else {
			mNbMedic.setVisibility(View.GONE);
			mSeparation.setVisibility(View.INVISIBLE);
			mBulle.setVisibility(View.VISIBLE);
		}

		// Sorts treatments by end time through the TreeMap's ascending keys: finished ones are
		// keyed at the earliest representable year, running ones at their end in milliseconds, and
		// open-ended ones near the latest year.
		Map<Long, MedicamentBean> map = new TreeMap<Long, MedicamentBean>();

		for (MedicamentBean medicamentBean : mTraitements) {
			// Any negative duration is normalised to -1, which marks the treatment as open-ended.
			int duree = -1;
			if (medicamentBean.getDuree() >= 0)
				duree = medicamentBean.getDuree();

			Calendar fin = null;
			Calendar now = Calendar.getInstance();

			if (duree != -1) {
				fin = (Calendar) medicamentBean.getDateDebut().clone();
				fin.add(Calendar.DAY_OF_MONTH, duree);
			}

			if ((fin != null) && (fin.after(now))) {
				long t = fin.getTimeInMillis();
				// A key already taken is bumped by one millisecond until it is free, so two
				// treatments ending at the same moment are both kept.
				while (map.containsKey(t)) {
					t++;
				}
				map.put(t, medicamentBean);
			} else if ((fin != null) && fin.before(now)) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, cal.getGreatestMinimum(Calendar.YEAR));
				long t = cal.getTimeInMillis();
				while (map.containsKey(t)) {
					t++;
				}
				map.put(t, medicamentBean);
			} else {
				calFinIndeter.set(Calendar.YEAR, calFinIndeter.getLeastMaximum(Calendar.YEAR));
				calFinIndeter.add(Calendar.DAY_OF_MONTH, 1);

				long t = calFinIndeter.getTimeInMillis();
				while (map.containsKey(t)) {
					t++;
				}
				map.put(t, medicamentBean);
			}
		}
		// Reversing the ascending order puts open-ended treatments first, then running ones with
		// the latest end first, then finished ones.
		List<MedicamentBean> newTraitements = new ArrayList<MedicamentBean>();

		// Refilled in place, so the same list object now holds the new order.
		mTraitements.clear();
		for (Long current : map.keySet()) {
			newTraitements.add(map.get(current));
		}
		for (int i = newTraitements.size() - 1; i >= 0; i--) {
			mTraitements.add(newTraitements.get(i));
		}

		// A new adapter is made on every resume; the layout listener and the delete handlers use
		// this instance.
		mAdapter = new MyProfilListAdapter(getActivity(), mTraitements);
		mListView.setAdapter(mAdapter);
	}

	private void initListner() {

		// Opens the recap of the tapped treatment, passing its id, its list position and the
		// profile id.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putInt("medicTraitement", mTraitements.get(position).getId());
				bundle.putInt("position", position);
				bundle.putInt("choixProfil", mProfil.getId());
				MedicamentRecapFragment frg = new MedicamentRecapFragment();
				frg.setArguments(bundle);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});

		// Opens the profile form for this profile, forwarding the "position" received in this
		// fragment's arguments.
		mModifProfil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfilAjoutFragment frg = new ProfilAjoutFragment();
				Bundle mBundle = new Bundle();
				mBundle.putInt("choixProfil", mProfil.getId());
				mBundle.putInt("position", bundle.getInt("position"));
				frg.setArguments(mBundle);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});

		mAddMedic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("choixProfil", mProfil.getId());
				// Here "position" carries the profile id rather than the forwarded argument.
				bundle.putInt("position", mProfilId);
				bundle.putBoolean("new_medic", true);
				// Clears the static edit state held in Utils before the add form opens.
				Utils.mEditedHoraires = null;
				Utils.mEditedTraitement = null;

				MedicamentAjoutFragment frg = new MedicamentAjoutFragment();
				frg.setArguments(bundle);
				((MainActivity) getActivity()).changeFragment(frg);
			}

		});

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.header_delete).setOnClickListener(
				new View.OnClickListener() {
					// Enters selection mode: the action bar switches to its delete controls, and
					// each row shows a checkbox instead of its icon.
					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).setVisibilityButtonDel(true);
						((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(false);

						((MainActivity) getActivity()).setActionBarDelVisibility(false);
						mAdapter.setCheckVisibility(true);

						// Only rows currently on screen are children of the ListView, so this loop
						// touches just those; the adapter flag above is set separately.
						for (int i = 0; i < mListView.getChildCount(); i++) {

							View item = mListView.getChildAt(i);
							item.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
							item.findViewById(R.id.checkBox1).setVisibility(View.VISIBLE);

						}

					}
				});

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.actionbar_cancel_del).setOnClickListener(
				new View.OnClickListener() {
					// Leaves selection mode, restoring the icons and unticking every visible
					// checkbox.
					@Override
					public void onClick(View v) {

						((MainActivity) getActivity()).setVisibilityButtonDel(false);
						((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
						((MainActivity) getActivity()).setActionBarDelVisibility(true);
						((MainActivity) getActivity()).setActivateButtonDel(false);

						mAdapter.setCheckVisibility(false);

						for (int i = 0; i < mListView.getChildCount(); i++) {

							View item = mListView.getChildAt(i);
							item.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
							CheckBox check = (CheckBox) item.findViewById(R.id.checkBox1);
							check.setVisibility(View.INVISIBLE);
							if (check.isChecked()) {
								check.setChecked(false);
							}

						}
					}
				});

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.actionbar_confirm_del).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						// Positions in mTraitements of the ticked rows; with none ticked, the
						// button does nothing.
						final ArrayList<Integer> indexToDel = (ArrayList<Integer>) mAdapter.getIndexToDel();
						if (indexToDel.size() > 0) {

							mess = "";
							String messWarning = "\nAttention : ";
							ArrayList<String> medicPasFini = new ArrayList<String>();
							Boolean multi = false;
							// Example: ticking rows 0 and 2, named A and C, gives "Vous allez
							// supprimer les médicaments A, C suivis par" followed by the profile's
							// first name.
							if (indexToDel.size() > 1)
								mess = "Vous allez supprimer les médicaments ";
							else
								mess = "Vous allez supprimer le médicament ";

							for (int i = 0; i < mTraitements.size(); i++) {
								if (indexToDel.contains(i)) {
									mess = new StringBuilder().append(mess).append(mTraitements.get(i).getNom())
											.toString();
									// A comma follows every ticked name but the last
									if (i != Collections.max(indexToDel))
										mess = new StringBuilder().append(mess).append(", ").toString();
								}

								// Collects the names of the ticked treatments that are not
								// finished: started later than now, open-ended, or with an end
								// after now or today.
								if (!indexToDel.contains(i))
									continue;
								Calendar now = Calendar.getInstance();
								MedicamentBean obj = mTraitements.get(i);
								Calendar debMedic = obj.getDateDebut();
								if (debMedic.after(now)) {
									multi = true;
									medicPasFini.add(mTraitements.get(i).getNom());
								} else {
									// The duration is added as days; an end on today's date counts
									// as unfinished, the same test initContent uses for its count.
									Calendar finMedic = (Calendar) debMedic.clone();

									if (obj.getDuree() >= 0) {
										finMedic.add(Calendar.DATE, obj.getDuree());
										if (finMedic.after(now)
												|| (finMedic.get(Calendar.DATE) == now.get(Calendar.DATE)
														&& finMedic.get(Calendar.MONTH) == now.get(Calendar.MONTH) && finMedic
														.get(Calendar.YEAR) == now.get(Calendar.YEAR))) {
											multi = true;
											medicPasFini.add(mTraitements.get(i).getNom());
										}
									} else {
										multi = true;
										medicPasFini.add(mTraitements.get(i).getNom());
									}

								}
							}

							ArrayList<String> medicAlert = new ArrayList<String>();
							int j = 0;
							for (j = 0; j < medicPasFini.size(); j++) {
								medicAlert.add(medicPasFini.get(j));
							}

							// Two names give "\nAttention : les traitements A, B ne sont pas
							// terminés." and one name gives the singular form; with no names,
							// multi stays false and the warning is not used.
							if (medicAlert.size() > 1) {
								messWarning = new StringBuilder().append(messWarning).append("les traitements ")
										.toString();
								for (j = 0; j < medicAlert.size(); j++) {
									messWarning = new StringBuilder().append(messWarning).append(medicAlert.get(j))
											.toString();
									if (j != medicAlert.size() - 1)
										messWarning = new StringBuilder().append(messWarning).append(", ")
												.toString();
								}
								messWarning = new StringBuilder().append(messWarning).append(" ne sont pas terminés.")
										.toString();

							} else if (medicAlert.size() == 1) {
								messWarning = new StringBuilder().append(messWarning).append("le traitement ")
										.append(medicAlert.get(0)).append(" n'est pas terminé.").toString();
							}

							ArrayList<String> nomMedic = new ArrayList<String>();
							ArrayList<String> nomProfil = new ArrayList<String>();
							if (indexToDel.size() > 1) {

								mess = new StringBuilder().append(mess).append(" suivis par ")
										.append(mProfil.getPrenom()).toString();

							} else {
								mess = new StringBuilder().append(mess).append(" suivi par ")
										.append(mProfil.getPrenom()).toString();
							}

							// The warning already starts with a newline, so a blank line separates
							// it from the first sentence.
							if (multi)
								mess = new StringBuilder().append(mess).append("\n").append(messWarning).toString();

							// The dialog cannot be dismissed without choosing a button; "Annuler"
							// does nothing.
							builder.setCancelable(false).setPositiveButton("Supprimer le médicament", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											MedicamentRepository medRepo = new MedicamentRepository(getActivity());
											// Indices stay valid through this loop because only
											// the stored entries are deleted, not the list itself;
											// the alarm is removed first for any treatment whose
											// alerte is 1.
											for (Integer integer : indexToDel) {
												if (mTraitements.get(integer).getAlerte() == 1)
													AlarmUtil.removeAlarm(getActivity(), mTraitements.get(integer));
												medRepo.delete(mTraitements.get(integer));
												((MainActivity) getActivity()).setVisibilityButtonDel(false);
												((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
												((MainActivity) getActivity()).setActionBarDelVisibility(true);
												((MainActivity) getActivity()).setActivateButtonDel(false);

											}
											// Calls onResume to rebuild the views, the list and
											// the listeners from storage after the deletions.
											onResume();
										}
									}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});

							builder.setMessage(mess);
							AlertDialog alert = builder.create();
							alert.show();

						}

					}
				});

	}
}
