/*
 * Shows a read-only summary of one medication treatment for a profile, then lets the user delete
 * it, go back to the edit form, or confirm and save it. onCreateView loads the treatment and its
 * dose times, either from the database or from the in-progress edit held in Utils, and then calls
 * initView, initContent and initListner in that order. The screen has two modes chosen by the
 * presence of the "fromEdit" argument. With "fromEdit", the validate button is shown, and it saves
 * the treatment, rewrites its dose times and rebuilds its alarms. onBackPressed also uses
 * "fromEdit" to pick between returning to the edit form and returning to the profile.
 */
package com.meltevik.medirappel.fragment.medicament;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.ConfirmDeleteFragment;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.utils.WSUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

/**
 * Every field is filled during onCreateView. The click listeners and onBackPressed read them
 * later.
 */
public class MedicamentRecapFragment extends BaseFragment {

	private View view;
	private Bundle bundle;
	private MedicamentBean mTraitement;
	/**
	 * In the edit case, this is the same list object as Utils.mEditedHoraires, so the sort and the
	 * duplicate removal in uploadHoraire change that shared list too.
	 */
	private List<HoraireBean> mHoraires;
	private ProfilBean mProfil;
	private MedicamentRepository mMedRepo;
	private ProfilRepository mProfilRepo;
	private String[] mListeForme;
	private String[] mListeFormePlur;
	private Boolean mTrtContinue;

	private TextView mNom, mPatho, mForme, mDuree, mInfo1, mInfo2, mDate;
	private ImageView mImage;
	private RelativeLayout mModifier, mValider;
	private LinearLayout mAlarmsLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_medicament_recap, container,
				false);

		this.bundle = getArguments();
		mMedRepo = new MedicamentRepository(getActivity());
		mProfilRepo = new ProfilRepository(getActivity());

		if (bundle != null) {
			bundle.getInt("medicTraitement");
			if (bundle.getInt("medicTraitement") != -1) {
				// A real id loads the saved treatment and its dose times from the repositories.
				// The id -1 means the treatment is being edited and not yet saved, so the edit
				// state held in Utils is used instead, sorted so that duplicate hours end up next
				// to each other.
				mTraitement = mMedRepo.getById(bundle.getInt("medicTraitement"));
				mHoraires = (new HoraireRepository(getActivity()))
						.getAllByMidOrTmp(mTraitement.getId());
			} else {
				mTraitement = Utils.mEditedTraitement;
				mHoraires = Utils.mEditedHoraires;
				Collections.sort(mHoraires);
			}
			mProfil = mProfilRepo.getById(bundle.getInt("choixProfil"));
		}
		// A treatment with id -1 is only accepted when the caller marked it as new. Otherwise the
		// screen backs out at once.
		if (mTraitement.getId() == -1
				&& !getArguments().getBoolean("new_medic", false)) {
			((MainActivity) getActivity()).onBackPressed();
		}

		initView();
		initContent();
		initListner();

		return view;
	}

	private void initView() {
		mNom = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdTextView1);
		mPatho = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdItaTextview1);
		mImage = (ImageView) view.findViewById(R.id.imageView1);
		mForme = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdLightTextview1);
		mDuree = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdLightTextview2);
		mDate = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdLightTextview3);
		mAlarmsLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		mInfo1 = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
		mInfo2 = (TextView) view
				.findViewById(R.id.helveticaNeueLTStdRomanTextview);
		// The field names and layout ids are crossed: mModifier is bound to ajout_contact_valider
		// and mValider to ajout_contact_modifier. The listeners in initListner follow the fields.
		mModifier = (RelativeLayout) view.findViewById(R.id.ajout_contact_valider);
		mValider = (RelativeLayout) view.findViewById(R.id.ajout_contact_modifier);
	}

	private void initContent() {
		// Without "fromEdit", the screen was opened on a saved treatment, so delete is offered and
		// validate is hidden. Coming from the edit form, validate is shown and delete is hidden.
		if (!bundle.containsKey("fromEdit")) {
			((MainActivity) getActivity()).setActionBarDelVisibility(true);
			mValider.setVisibility(View.GONE);
		} else {
			((MainActivity) getActivity()).setActionBarDelVisibility(false);
			mValider.setVisibility(View.VISIBLE);
		}

		mListeForme = getActivity().getResources().getStringArray(
				R.array.medic_array);
		mListeFormePlur = getActivity().getResources().getStringArray(
				R.array.medic_array_plur);
		
		try {
			((MainActivity)getActivity()).setTitleText(mTraitement.getNom());	
		} catch (Exception e) {
			e.printStackTrace();
		}

		((MainActivity)getActivity()).setActionBarTitleVisibility(true);
		((MainActivity)getActivity()).setActionBarBackVisibility(true);
		((MainActivity)getActivity()).setVisibilityButtonDel(false);

		try {
			mNom.setText(mTraitement.getNom());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPatho.setText(mTraitement.getPathologie());

		// An empty photo string falls back to the icon for the medication form. Otherwise the URI
		// path is first read as a file and shrunk to 60x60.
		if (!mTraitement.getPhoto().equals("")) {
			Uri selectedImage = null;
			try {
				selectedImage = Uri.parse(mTraitement.getPhoto());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = C.Shrink(selectedImage.getPath(), 60, 60, false);
			if (bitmap == null) {
				// When the path can't be decoded directly, the URI is resolved through the
				// MediaStore DATA column to a file path, and that file is shrunk instead. The
				// cursor is closed whether or not a row was found. If no bitmap results, the image
				// is cleared.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);

					bitmap = C.Shrink(filePath, 60, 60, false);
				}
				if (cursor != null)
					cursor.close();
			}
			if (bitmap != null) {
				mImage.setImageBitmap(bitmap);
			} else {
				mImage.setImageBitmap(null);
			}
		} else {
			try {
				mImage.setImageResource(MedicamentBean.getImageResource(mTraitement.getForme()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The form index selects a label from medic_array. An out-of-range index is caught and
			// leaves the text unchanged.
			mForme.setText((mListeForme)[mTraitement.getForme()]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// joursRestant uses -1 for finished and -2 for continuous. A non-negative value is the
		// number of days left.
		int joursRestant = 0;

		// -1 = terminé // -2 = en continu
		if (mTraitement.getDuree() >= 0) {
			Integer duree = mTraitement.getDuree();

			// The end date is the start date plus duree days, computed on a clone so the
			// treatment's start date is not changed.
			Calendar cal = (Calendar) mTraitement.getDateDebut().clone();
			cal.add(Calendar.DATE, duree);

			Calendar now = Calendar.getInstance();
			if (cal.before(now)) {
				joursRestant = -1;
			} else if (mTraitement.getDateDebut().after(now)) {
				joursRestant = mTraitement.getDuree();
			} else {
				// The whole days left are rounded down, then 1 is added so that the current day
				// counts. For example, a 5-day treatment started today at 08:00, viewed at 10:00,
				// gives (5 days − 2 h) / 1 day = 4, plus 1 = 5. Because this branch only runs when
				// the end is not before now, the result here is at least 1.
				long diffDays = ((cal.getTimeInMillis() - now
						.getTimeInMillis()) / 86400000L) + 1;
				joursRestant = (int) diffDays;
			}
		}
		else
			joursRestant = -2;

		// A value of 0 can only come from the branch above for a future start with duree 0, which
		// shows "Fin aujourd'hui". A negative duree always shows the continuous message.
		if (mTraitement.getDuree() < 0)
			mDuree.setText("Ce traitement est à prendre en continu.");
		else if (joursRestant == -1)
			mDuree.setText("Terminé");
		else if (joursRestant == 1)
			mDuree.setText("Il reste " + joursRestant + " jour de traitement :");
		else if (joursRestant > 1)
			mDuree.setText("Il reste " + joursRestant
					+ " jours de traitement :");
		else if (joursRestant == 0)
			mDuree.setText("Fin aujourd'hui");
		
		if(mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER){
			mDate.setVisibility(View.GONE);
		} else if(mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE){
			mDate.setVisibility(View.VISIBLE);
			
			// The weekly sentence appends each selected weekday, with 1 as Monday and 7 as Sunday,
			// in week order. For example, days 1 and 4 give "..., le lundi, le jeudi."
			String txt = "Ce traitement est à prendre toutes les semaines";
			if (mTraitement.hasFreqTypeJournalierJour(1))
				txt += ", le lundi";
			if (mTraitement.hasFreqTypeJournalierJour(2))
				txt += ", le mardi";
			if (mTraitement.hasFreqTypeJournalierJour(3))
				txt += ", le mercredi";
			if (mTraitement.hasFreqTypeJournalierJour(4))
				txt += ", le jeudi";
			if (mTraitement.hasFreqTypeJournalierJour(5))
				txt += ", le vendredi";
			if (mTraitement.hasFreqTypeJournalierJour(6))
				txt += ", le samedi";
			if (mTraitement.hasFreqTypeJournalierJour(7))
				txt += ", le dimanche";

			txt += ".";
			mDate.setText(txt);
			
		} else if(mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE){
			mDate.setVisibility(View.VISIBLE);
			try {
				// Day 1 takes the ordinal suffix "er" and every other day takes "ème". For
				// example, 3 gives "le 3ème jour de chaque mois."
				if(mTraitement.getFrequenceTypeMensuelleJour() != 1)
					mDate.setText("Ce traitement est à prendre le "+mTraitement.getFrequenceTypeMensuelleJour()+"ème jour de chaque mois.");
				else
					mDate.setText("Ce traitement est à prendre le "+mTraitement.getFrequenceTypeMensuelleJour()+"er jour de chaque mois.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES){
			mDate.setVisibility(View.VISIBLE);
			
			try {
				// For each unit, a count of 1 gives the "une fois par" wording and any other count
				// gives "tous/toutes les N" with the plural unit. For example, 6 hours gives
				// "toutes les 6 heures."
				if(mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR){
					if (mTraitement.getFrequenceTypeTousLesNb() == 1)
						mDate.setText("Ce traitement est à prendre une fois par heure.");
					else
						mDate.setText("Ce traitement est à prendre toutes les "+mTraitement.getFrequenceTypeTousLesNb()+" heures.");
				}
				else if(mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN){
					if (mTraitement.getFrequenceTypeTousLesNb() == 1)
						mDate.setText("Ce traitement est à prendre une fois par an.");
					else
						mDate.setText("Ce traitement est à prendre tous les "+mTraitement.getFrequenceTypeTousLesNb()+" ans.");
				}
				else if(mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR){
					if (mTraitement.getFrequenceTypeTousLesNb() == 1)
						mDate.setText("Ce traitement est à prendre une fois par jour.");
					else
						mDate.setText("Ce traitement est à prendre tous les "+mTraitement.getFrequenceTypeTousLesNb()+" jours.");
				}
				else if(mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS){
					if (mTraitement.getFrequenceTypeTousLesNb() == 1)
						mDate.setText("Ce traitement est à prendre une fois par mois.");
					else
						mDate.setText("Ce traitement est à prendre tous les "+mTraitement.getFrequenceTypeTousLesNb()+" mois.");
				}
				
				// The week unit is tested with its own if after the else-if chain, so it can set
				// the text again after one of the branches above.
				if(mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE){
					if (mTraitement.getFrequenceTypeTousLesNb() == 1)
						mDate.setText("Ce traitement est à prendre une fois par semaine.");
					else
						mDate.setText("Ce traitement est à prendre toutes les "+mTraitement.getFrequenceTypeTousLesNb()+" semaines.");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// moment_prise is indexed by the treatment's moment-of-intake value, and mListeFormePlur
		// by its form. An index out of range is caught and leaves mInfo1 as laid out.
		String[] typesMoment = getResources().getStringArray(
				R.array.moment_prise);

		try {
			if (mTraitement.getIsOralContraception()) {
				mInfo1.setVisibility(View.GONE);
			// Si ça correspond a sans importance
			} else if (mTraitement.getMomentPrise() == MedicamentBean.MOMENT_PRISE_SANS_IMPORTANCE) {
				mInfo1.setText("Le moment de la prise des "
						+ mListeFormePlur[mTraitement.getForme()]
						+ " est sans importance.");
			} else {
				mInfo1.setText("Les "
						+ mListeFormePlur[mTraitement.getForme()]
						+ " sont à prendre "
						+ typesMoment[mTraitement.getMomentPrise()]
								.toLowerCase() + ".");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The note line is shown only for a non-null, non-empty note and is hidden otherwise.
		if (mTraitement.getNote() != null && !mTraitement.getNote().equals("")) {
			mInfo2.setVisibility(View.VISIBLE);
			mInfo2.setText(mTraitement.getNote());
		} else {
			mInfo2.setVisibility(View.GONE);
		}

		uploadHoraire();
	}

	private void initListner() {
		((MainActivity)getActivity()).mActionBar.findViewById(R.id.header_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete screen receives the whole treatment, plus a flag that it should go
				// back once after deleting.
				Intent intent = new Intent();
				intent.putExtra("argument_traitement", mTraitement);
				intent.putExtra("argument_must_back_once", new Boolean(true));
				ConfirmDeleteFragment frg = new ConfirmDeleteFragment();
				frg.setArguments(intent.getExtras());
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});

		mModifier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The edit form is reopened with the same treatment, profile and "fromEdit"
				// arguments. For an unsaved treatment (id -1), "new_medic" is added so that this
				// screen will accept it again when it is reached back.
				Bundle b = new Bundle();
				b.putInt("medicTraitement", mTraitement.getId());
				b.putInt("choixProfil", mProfil.getId());
				b.putInt("fromEdit", mTraitement.getId());

				if (mTraitement.getId() == -1)
					b.putBoolean("new_medic", true);

				MedicamentAjoutFragment frg = new MedicamentAjoutFragment();
				frg.setArguments(b);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});

		mValider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The treatment is saved first. Then the generated dose times stored for this
				// treatment id are cleared, and each shown time is saved again under that id, so
				// the stored times match the list on screen.
				int savedId = (int) mMedRepo.save(mTraitement);
				HoraireRepository repo = new HoraireRepository(getActivity());
				
				repo.removeAllGeneratedHoraireByMedId(getActivity(), mTraitement, mTraitement.getId());
				
				for (HoraireBean h : mHoraires) {
					h.setMid(Long.valueOf(mTraitement.getId()));
					repo.save(h);
				}
				
				try {
					boolean confi = false;
					try {

						// A stored "CONFIDENTIEL" value equal to "1" makes the alarms
						// confidential. If the value is missing or unreadable, they stay
						// non-confidential.
						if (Utils.load("CONFIDENTIEL", getActivity()) != null)
							if (((String) Utils.load("CONFIDENTIEL", getActivity())).equals("1")) {
								confi = true;
							}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// The treatment's existing alarms are removed before new ones are added, so
					// saving an edit does not leave the old schedule running next to the new one.
					AlarmUtil.removeAlarm(getActivity(), mTraitement);
					AlarmUtil.addAlarm(getActivity(), mTraitement, confi, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				try {
					// The stored form and time selections of the edit flow are reset to -1 once
					// the treatment is saved.
					Utils.save(-1, "formeChoisit", getActivity());
					Utils.save(-1, "horaire", getActivity());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The saved configuration is then logged through WSUtils, and the user is sent to
				// the profile screen.
				WSUtils ws = new WSUtils();
				ws.WSLogConfiguration(getActivity(), mHoraires,
						mTraitement);

				Bundle b = new Bundle();
				b.putInt("choixProfil", mProfil.getId());
				MyProfilFragment frg = new MyProfilFragment();
				frg.setArguments(b);
				((MainActivity) getActivity()).setActionBarBackVisibility(false);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});
	}

	private void uploadHoraire() {
		// Rows from an earlier call are removed first, so calling this again does not repeat them.
		if (mAlarmsLayout.getChildCount() > 0) {
			mAlarmsLayout.removeAllViews();
		}
		if (mHoraires != null && mHoraires.size() > 0) {

			int i;
			String horaireTemp = "";

			// Walking backwards, each time is compared with the hour label of the entry that
			// follows it, and the current one is dropped when they match. After a removal, index i
			// holds the next entry, whose label is the same. This only catches duplicates that sit
			// next to each other in the list. For example, labels [08:00, 08:00, 12:00] become
			// [08:00, 12:00].
			for (i = mHoraires.size() - 1; i >= 0; i--) {
				if (DateUtil.getHourLabel(mHoraires.get(i).getHeure())
						.equals(horaireTemp)) {
					mHoraires.remove(i);
				}
				horaireTemp = DateUtil.getHourLabel(mHoraires.get(i).getHeure())
						.toString();
			}

			ArrayList<View> listSav = new ArrayList<View>();

			for (i = 0; i < mHoraires.size(); i++) {
				HoraireBean mHoraire = mHoraires.get(i);
				View mItemHoraire = getLayoutInflater().inflate(
						R.layout.item_horaire_recap, null);
				TextView heure = (TextView) mItemHoraire
						.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
				TextView text = (TextView) mItemHoraire
						.findViewById(R.id.helveticaNeueLTStdRomanTextview2);

				// The "HH:mm" label is parsed and moved onto today's date, so each time can be
				// compared with the current moment. If parsing fails, the current time is used.
				String sDate = DateUtil.getHourLabel(mHoraire.getHeure())
						.toString();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Date date = new Date();
				try {
					date = format.parse(sDate);
					System.out.println(date);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, date.getHours());
				cal.set(Calendar.MINUTE, date.getMinutes());
				date = cal.getTime();

				Date dateNow = new Date();

				// The hour is displayed with "h" instead of ":", as in "08h30". The dose is
				// formatted through Utils.floatToNiceString and followed by its unit label.
				heure.setText(DateUtil.getHourLabel(mHoraire.getHeure())
						.toString().replace(":", "h"));

				String unite = mHoraire.getUniteLabel();

				try {
					text.setText(Utils.floatToNiceString(mHoraire
							.getPosologie())
							+ " " + unite);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Upcoming times first, past ones after
				if (date.after(dateNow))
					mAlarmsLayout.addView(mItemHoraire);
				else
					listSav.add(mItemHoraire);
			}
			// Rows whose time has already passed today are added after the upcoming ones, each
			// group keeping list order. For example, at 10:00 the times 08:00, 12:00 and 20:00 are
			// shown as 12h00, 20h00, 08h00.
			for (i = 0; i < listSav.size(); i++) {
				View v = listSav.get(i);
				mAlarmsLayout.addView(v);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Coming from the edit form, back returns to it with the same arguments as the modify
		// button. Otherwise it returns to the profile screen and hides the action bar's back
		// button.
		if (bundle.containsKey("fromEdit")) {
			Bundle b = new Bundle();
			b.putInt("medicTraitement", mTraitement.getId());
			b.putInt("choixProfil", mProfil.getId());
			b.putInt("fromEdit", mTraitement.getId());

			if (mTraitement.getId() == -1)
				b.putBoolean("new_medic", true);

			MedicamentAjoutFragment frg = new MedicamentAjoutFragment();
			frg.setArguments(b);
			((MainActivity) getActivity()).changeFragment(frg);
		} else {
			Bundle b = new Bundle();
			b.putInt("choixProfil", mProfil.getId());
			MyProfilFragment frg = new MyProfilFragment();
			frg.setArguments(b);
			((MainActivity) getActivity()).setActionBarBackVisibility(false);
			((MainActivity) getActivity()).changeFragment(frg);
		}
	}
}
