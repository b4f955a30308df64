/*
 * Edits a MedicamentBean held in the static Utils.mEditedTraitement, which outlives this fragment
 * while the form-choice and schedule screens replace it. onCreateView either starts a new edit or
 * resumes the current one, then loads the schedules, finds the views, fills them and wires the
 * listeners, in that order. Every navigation away goes through openFragment, which first copies
 * the fields back into the bean, so the form is rebuilt from that state on return. The chosen form
 * travels through Utils.save and Utils.load under "formeChoisit". Validation checks the fields,
 * then hands the bean and Utils.mEditedHoraires to the summary screen.
 */
package com.meltevik.medirappel.fragment.medicament;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.PhotoTaker;
import com.meltevik.medirappel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

/**
 * Formulaire d'ajout ou de modification d'un médicament. Le médicament en cours d'édition est
 * gardé dans Utils.mEditedTraitement, pour survivre aux écrans de choix de la forme et des
 * horaires ; la validation le passe, avec ses horaires, au récapitulatif qui l'enregistre.
 */
public class MedicamentAjoutFragment extends BaseFragment {

	/**
	 * Weekday labels, Monday first. Checkbox i stands for day i + 1 in hasFreqTypeJournalierJour
	 * and addJour.
	 */
	private static final int[] JOURS = { R.string.lundi, R.string.mardi, R.string.mercredi, R.string.jeudi,
			R.string.vendredi, R.string.samedi, R.string.dimanche };

	/** Stock non renseigné : l'accueil laisse de côté les valeurs à -100000 et en dessous. */
	private static final float STOCK_INCONNU = -100000f;

	private View view;
	private Bundle bundle;
	/**
	 * The same object as Utils.mEditedTraitement, so edits made here change the shared bean.
	 */
	private MedicamentBean mTraitement;
	/**
	 * Schedules shown as rows. At validation the list must not be empty, and it is then passed on
	 * to the summary.
	 */
	private List<HoraireBean> mHoraires;
	private PhotoTaker mPhotoTaker;

	private ImageView mPic;
	private EditText mNom, mPatho, mJourMois, mTousLesNb, mDuree, mParBoite, mStock, mNote;
	private TextView mForme, mDate;
	private Spinner mFrequence, mTousLesType, mMoment;
	private LinearLayout mJours, mHorairesLayout;
	private CheckBox mAlerte, mContraception;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ajout_medicament, container, false);
		// Arguments are required, because they are read below without a null check.
		bundle = getArguments();
		((MainActivity) getActivity()).setCurrentFragment(this);

		// -1 when the argument is absent, which stands for a new medicine.
		int idTraitement = bundle.getInt("medicTraitement", -1);
		// mTraitement n'est renseigné qu'au retour des écrans de choix de la forme et des horaires
		if (Utils.mEditedTraitement == null || (idTraitement != -1 && mTraitement == null)) {
			// Nouvelle édition : le médicament enregistré, ou un nouveau sans horaire provisoire
			HoraireRepository horaireRepo = new HoraireRepository(getActivity());
			// With an id, the stored medicine is reloaded and any edit in progress is discarded.
			if (idTraitement != -1) {
				Utils.mEditedTraitement = new MedicamentRepository(getActivity()).getById(idTraitement);
			} else {
				Utils.mEditedTraitement = new MedicamentBean();
				// A new medicine starts with reminders on and its stock unknown.
				Utils.mEditedTraitement.setAlerte(1);
				Utils.mEditedTraitement.setNbMed(STOCK_INCONNU);
				// Le traitement commence à minuit : l'accueil compte les prises "tous les..." en
				// jours entiers depuis ce moment
				Calendar aujourdhui = Calendar.getInstance();
				Utils.mEditedTraitement.setDateDebut(new GregorianCalendar(aujourdhui.get(Calendar.YEAR),
						aujourdhui.get(Calendar.MONTH), aujourdhui.get(Calendar.DAY_OF_MONTH)));
				// Schedules stored under medicine id -1 belong to no saved medicine. They are
				// deleted so that a new medicine starts with none.
				for (HoraireBean horaire : horaireRepo.getAllByMid(-1)) {
					horaireRepo.delete(horaire);
				}
			}
			// Profile id from the arguments; a missing key reads as 0.
			Utils.mEditedTraitement.setpId(bundle.getInt("choixProfil"));
			// Stores the current form, so a later return reads this value back unless the choice
			// screen has changed it.
			saveChoix(Utils.mEditedTraitement.getForme());
		} else {
			// Retour de l'écran de choix de la forme
			try {
				// Utils.load returns an Object. Only a non-negative Integer replaces the form, so
				// a missing or invalid value keeps the current one.
				Object forme = Utils.load("formeChoisit", getActivity());
				if (forme instanceof Integer && (Integer) forme >= 0) {
					Utils.mEditedTraitement.setForme((Integer) forme);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mTraitement = Utils.mEditedTraitement;
		// Read from the database each time the view is created, for the medicine's id (-1 for a
		// new one).
		mHoraires = new HoraireRepository(getActivity()).getVisiblesByMidOrTmp(mTraitement.getId());

		// initContent needs the views found by initView, and initListner needs mPic and the other
		// fields to be set up first.
		initView();
		initContent();
		initListner();
		return view;
	}

	private void saveChoix(int forme) {
		try {
			Utils.save(forme, "formeChoisit", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		((MainActivity) getActivity()).setTitleText(getActivity().getString(R.string.medic_title));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setVisibilityButtonDel(false);

		mPic = (ImageView) view.findViewById(R.id.ajout_medic_pic);
		mNom = (EditText) view.findViewById(R.id.ajout_medic_nom);
		mPatho = (EditText) view.findViewById(R.id.ajout_medic_patho);
		mForme = (TextView) view.findViewById(R.id.ajout_medic_forme);
		mFrequence = (Spinner) view.findViewById(R.id.ajout_medic_frequence);
		mJours = (LinearLayout) view.findViewById(R.id.ajout_medic_jours);
		mJourMois = (EditText) view.findViewById(R.id.ajout_medic_jour_mois);
		mTousLesNb = (EditText) view.findViewById(R.id.ajout_medic_tous_les_nb);
		mTousLesType = (Spinner) view.findViewById(R.id.ajout_medic_tous_les_type);
		mDuree = (EditText) view.findViewById(R.id.ajout_medic_duree);
		mDate = (TextView) view.findViewById(R.id.ajout_medic_date);
		mMoment = (Spinner) view.findViewById(R.id.ajout_medic_moment);
		mHorairesLayout = (LinearLayout) view.findViewById(R.id.ajout_medic_horaires);
		mParBoite = (EditText) view.findViewById(R.id.ajout_medic_par_boite);
		mStock = (EditText) view.findViewById(R.id.ajout_medic_stock);
		mAlerte = (CheckBox) view.findViewById(R.id.ajout_medic_alerte);
		mContraception = (CheckBox) view.findViewById(R.id.ajout_medic_contraception);
		mNote = (EditText) view.findViewById(R.id.ajout_medic_note);

		mFrequence.setAdapter(newAdapter(R.array.frequence_type));
		mTousLesType.setAdapter(newAdapter(R.array.frequence_tous_les_type));
		mMoment.setAdapter(newAdapter(R.array.moment_prise));
		// Seven checkboxes are added in order, so child i of mJours is day i + 1 when saveForm
		// reads them back.
		for (int i = 0; i < JOURS.length; i++) {
			CheckBox jour = new CheckBox(getActivity());
			jour.setText(JOURS[i]);
			jour.setChecked(mTraitement.hasFreqTypeJournalierJour(i + 1));
			mJours.addView(jour);
		}
	}

	/**
	 * Spinner adapter over a string array resource. The selected position is the value stored in
	 * the bean.
	 */
	private ArrayAdapter<String> newAdapter(int array) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
				getResources().getStringArray(array));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Remplit le formulaire avec le médicament en cours d'édition.
	 */
	private void initContent() {
		mNom.setText(mTraitement.getNom());
		mPatho.setText(mTraitement.getPathologie());
		// A negative form means none has been chosen yet, so the label and image stay as they are
		// in the layout.
		if (mTraitement.getForme() >= 0) {
			mForme.setText(getResources().getStringArray(R.array.medic_array)[mTraitement.getForme()]);
			mPic.setImageResource(MedicamentBean.getImageResource(mTraitement.getForme()));
		}
		// A readable photo path replaces the form's image with a 60 x 60 thumbnail. A null or
		// unreadable path gives null and is skipped.
		Bitmap photo = C.Shrink(mTraitement.getPhoto(), 60, 60);
		if (photo != null) {
			mPic.setImageBitmap(photo);
		}
		// Negative stored values select the first item, so -1 selects position 0.
		mFrequence.setSelection(Math.max(mTraitement.getFrequenceType(), 0));
		setNumber(mJourMois, mTraitement.getFrequenceTypeMensuelleJour());
		setNumber(mTousLesNb, mTraitement.getFrequenceTypeTousLesNb());
		mTousLesType.setSelection(Math.max(mTraitement.getFrequenceTypeTousLesType(), 0));
		setNumber(mDuree, mTraitement.getDuree());
		mDate.setText(DateUtil.getDate(mTraitement.getDateDebut()));
		mMoment.setSelection(Math.max(mTraitement.getMomentPrise(), 0));
		setNumber(mParBoite, mTraitement.getNombreParBoite());
		// Values at or below STOCK_INCONNU leave the stock field empty.
		if (mTraitement.getNbMed() > STOCK_INCONNU) {
			mStock.setText(Utils.floatToNiceString(mTraitement.getNbMed()));
		}
		mAlerte.setChecked(mTraitement.getAlerte() == 1);
		mContraception.setChecked(mTraitement.getIsOralContraception());
		mNote.setText(mTraitement.getNote());

		// Each schedule row opens the schedule screen with that schedule's id. The form is saved
		// first, through openFragment.
		for (final HoraireBean horaire : mHoraires) {
			TextView ligne = (TextView) getLayoutInflater().inflate(R.layout.simple_spinner_dropdown_item);
			ligne.setText(DateUtil.getHourLabel(horaire.getHeure()).replace(":", "h") + " : "
					+ Utils.floatToNiceString(horaire.getPosologie()) + " " + horaire.getUniteLabel());
			ligne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = horairesArguments();
					b.putInt("horaire", horaire.getId());
					openFragment(new AjoutHorraireFragment(), b);
				}
			});
			mHorairesLayout.addView(ligne);
		}
	}

	/**
	 * Les nombres négatifs (non renseignés) laissent le champ vide.
	 */
	private void setNumber(EditText field, int value) {
		field.setText(value >= 0 ? String.valueOf(value) : "");
	}

	private int getNumber(EditText field) {
		// Text that is not an integer, including an empty field, gives -1, which setNumber shows
		// again as an empty field.
		return Utils.isInteger(field.getText().toString()) ? Integer.parseInt(field.getText().toString()) : -1;
	}

	/**
	 * Recopie le formulaire dans le médicament en cours d'édition.
	 */
	private void saveForm() {
		mTraitement.setNom(mNom.getText().toString().trim());
		mTraitement.setPathologie(mPatho.getText().toString().trim());
		mTraitement.setFrequenceType(mFrequence.getSelectedItemPosition());
		// Days are cleared and rebuilt from the checkboxes, so unchecked days are removed.
		mTraitement.clearJour();
		for (int i = 0; i < mJours.getChildCount(); i++) {
			if (((CheckBox) mJours.getChildAt(i)).isChecked()) {
				mTraitement.addJour(i + 1);
			}
		}
		mTraitement.setFrequenceTypeMensuelleJour(getNumber(mJourMois));
		mTraitement.setFrequenceTypeTousLesNb(getNumber(mTousLesNb));
		mTraitement.setFrequenceTypeTousLesType(mTousLesType.getSelectedItemPosition());
		mTraitement.setDuree(getNumber(mDuree));
		mTraitement.setMomentPrise(mMoment.getSelectedItemPosition());
		mTraitement.setNombreParBoite(getNumber(mParBoite));
		// An empty or non-numeric stock becomes STOCK_INCONNU, so the stock stays unknown instead
		// of becoming zero.
		mTraitement.setNbMed(Utils.isNumber(mStock.getText().toString()) ? Float.parseFloat(mStock.getText().toString()) : STOCK_INCONNU);
		mTraitement.setAlerte(mAlerte.isChecked() ? 1 : 0);
		mTraitement.setIsOralContraception(mContraception.isChecked());
		mTraitement.setNote(mNote.getText().toString());
	}

	private Bundle horairesArguments() {
		Bundle b = new Bundle();
		// Arguments shared by both ways into the schedule screen: adding a new schedule and
		// opening an existing row.
		b.putInt("medicTraitement", mTraitement.getId());
		b.putInt("medicForme", mTraitement.getForme());
		return b;
	}

	private void openFragment(BaseFragment frg, Bundle arguments) {
		// saveForm runs before the fragment is replaced, so the next screen and the return trip
		// see the current field values in the shared bean.
		saveForm();
		frg.setArguments(arguments);
		((MainActivity) getActivity()).changeFragment(frg);
	}

	private void initListner() {
		// A saved photo's absolute path goes into the bean, and its thumbnail replaces the image.
		// When no photo is saved, nothing changes.
		mPhotoTaker = new PhotoTaker(getActivity(), this, new PhotoTaker.OnImageSaved() {
			@Override
			public void imageSaved(File result) {
				mTraitement.setPhoto(result.getAbsolutePath());
				Bitmap bitmap = C.Shrink(result.getAbsolutePath(), 60, 60);
				if (bitmap != null) {
					mPic.setImageBitmap(bitmap);
				}
			}

			@Override
			public void imageNotSaved() {
			}
		});
		view.findViewById(R.id.ajout_medic_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoTaker.openAddPhoto();
			}
		});

		mFrequence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Only the inputs of the chosen frequency type are shown. The hidden ones keep
				// their values and are still copied back by saveForm.
				mJours.setVisibility(position == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE ? View.VISIBLE : View.GONE);
				mJourMois.setVisibility(position == MedicamentBean.FREQUENCE_TYPE_MENSUELLE ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.ajout_medic_tous_les).setVisibility(
						position == MedicamentBean.FREQUENCE_TYPE_TOUTLES ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mForme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changer de forme supprime les horaires, dont l'unité dépend de la forme
				String[] idHoraires = new String[mHoraires.size()];
				for (int i = 0; i < idHoraires.length; i++) {
					// The ids are sent as strings under lstIdHoraire to the form choice screen.
					idHoraires[i] = String.valueOf(mHoraires.get(i).getId());
				}
				Bundle b = new Bundle();
				b.putStringArray("lstIdHoraire", idHoraires);
				openFragment(new ChoixFormeFragment(), b);
			}
		});

		mDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar debut = mTraitement.getDateDebut();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// The new date is set at midnight, keeping the start-of-day rule used for
						// new medicines.
						Calendar date = new GregorianCalendar(year, month, day);
						mTraitement.setDateDebut(date);
						mDate.setText(DateUtil.getDate(date));
					}
				}, debut.get(Calendar.YEAR), debut.get(Calendar.MONTH), debut.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		view.findViewById(R.id.ajout_medic_ajout_horaire).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Schedules need a form first; without one, tapping only shows a message.
				if (mTraitement.getForme() < 0) {
					Toast.makeText(getActivity(), "Veuillez choisir la forme du médicament", Toast.LENGTH_SHORT).show();
				} else {
					openFragment(new AjoutHorraireFragment(), horairesArguments());
				}
			}
		});

		view.findViewById(R.id.ajout_medic_valider).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: name, then form, then
				// frequency, then at least one schedule. For the frequency, a monthly day must be
				// from 1 to 31, so 0 or 32 is refused, and an every-N count must be at least 1.
				saveForm();
				if (Utils.isNullOrEmpty(mTraitement.getNom())) {
					Toast.makeText(getActivity(), "Veuillez renseigner le nom du médicament", Toast.LENGTH_SHORT).show();
				} else if (mTraitement.getForme() < 0) {
					Toast.makeText(getActivity(), "Veuillez choisir la forme du médicament", Toast.LENGTH_SHORT).show();
				} else if ((mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE
						&& (mTraitement.getFrequenceTypeMensuelleJour() < 1 || mTraitement.getFrequenceTypeMensuelleJour() > 31))
						|| (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES
						&& mTraitement.getFrequenceTypeTousLesNb() < 1)) {
					// Sans jour ou sans intervalle, aucune date de prise ne peut être calculée
					Toast.makeText(getActivity(), "Veuillez préciser la fréquence", Toast.LENGTH_SHORT).show();
				} else if (mHoraires.isEmpty()) {
					Toast.makeText(getActivity(), "Veuillez ajouter au moins un horaire de prise", Toast.LENGTH_SHORT).show();
				} else {
					// The schedules reach the summary through the static Utils.mEditedHoraires,
					// not through the arguments.
					Utils.mEditedHoraires = mHoraires;
					Bundle b = new Bundle();
					b.putInt("medicTraitement", -1);
					b.putInt("choixProfil", mTraitement.getPid());
					// fromEdit carries the real id, -1 for a new medicine, and the same test sets
					// new_medic.
					b.putInt("fromEdit", mTraitement.getId());
					b.putBoolean("new_medic", mTraitement.getId() == -1);
					openFragment(new MedicamentRecapFragment(), b);
				}
			}
		});
	}

	/**
	 * Modifier un médicament enregistré : le formulaire est quitté sans question.
	 */
	public boolean isInEditMode() {
		// Reads new_medic from this fragment's own arguments. When the key is absent, the fragment
		// counts as being in edit mode.
		return !bundle.getBoolean("new_medic", false);
	}

	/**
	 * Quitter un nouveau médicament demande confirmation.
	 */
	@Override
	public void onBackPressed() {
		// In edit mode this method does nothing. For a new medicine, the form is copied into the
		// shared bean before the confirmation screen replaces this one.
		if (!isInEditMode()) {
			saveForm();
			((MainActivity) getActivity()).changeFragment(new ConfirmQuitNewMedFragment());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results are passed to mPhotoTaker, which exists only after initListner has run in
		// onCreateView.
		mPhotoTaker.onActivityResult(requestCode, resultCode, data);
	}
}
