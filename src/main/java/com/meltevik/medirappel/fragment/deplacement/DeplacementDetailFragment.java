/*
 * Builds the packing list for one trip: for each profile attached to the trip, it shows how much
 * of each treatment must be brought for the days the trip and the treatment overlap, and lets the
 * user reopen the profile choice or send the list by email. onCreateView loads the trip from the
 * "deplacement" argument, then initView binds the layout, initContent fills it and initListner
 * wires the two buttons. initContent walks profiles and treatments, calls putView to inflate a
 * row, then one of the check methods picks the dose count by frequency type and writes it into the
 * row that putView has just added. putView, the check methods and getMediamentLabel share state
 * through fields such as mTraitement, mNbMedic, haveAddView and mFormesMed, so their call order
 * matters. The share handler later reads the texts back out of mLayout's children.
 */
package com.meltevik.medirappel.fragment.deplacement;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.StringUtils;
import com.meltevik.medirappel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.holoeverywhere.LayoutInflater;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class DeplacementDetailFragment extends BaseFragment {

	/**
	 * Profile ids attached to the trip; each is compared with every stored profile's id to decide
	 * which profiles get a block.
	 */
	private List<Integer> mIds;

	/**
	 * Header of the profile block being built; its layout text is kept and the first name is
	 * appended to it.
	 */
	private TextView mHeaderText;
	private TextView mNomMedic;
	private TextView mPathoMedic;
	/**
	 * Count field of the row most recently added by putView; the check methods' labels are written
	 * here, so it has to be reassigned by putView before each setText.
	 */
	private TextView mNbMedic;
	private ImageView mImageMedic;

	/**
	 * Holds profile headers and medicine rows in display order; the share code walks these
	 * children and tells headers from rows by whether they contain R.id.title.
	 */
	private LinearLayout mLayout;
	/**
	 * Bound to the view with id ajout_contact_valider; its click opens the profile choice for this
	 * trip.
	 */
	private RelativeLayout mModifier;
	/**
	 * Bound to the view with id ajout_contact_modifier; its click sends the list by email.
	 */
	private RelativeLayout mPartager;

	private View view;

	private List<MedicamentBean> mTraitements;
	private List<ProfilBean> mProfils;
	/**
	 * Treatment being processed in the inner loop of initContent; read by putView, by checkTousles
	 * for its sub-type and interval, and by getMediamentLabel through the label calls.
	 */
	private MedicamentBean mTraitement;
	/**
	 * Profile of the current outer-loop pass; also used for the "no medicine" text.
	 */
	private ProfilBean mProfil;
	private DeplacementBean mDeplacement;
	private MedicamentRepository mMedRepo;
	private ProfilRepository mProfilRepo;
	private DeplacementRepository mDeplacementRepo;
	private List<HoraireBean> mHoraires;
	private Bundle bundle;
	private HoraireRepository mHoraireRepo;
	/**
	 * Every treatment that received a row, in the order the rows were added.
	 */
	private List<MedicamentBean> mTraitementsToTake = new ArrayList<MedicamentBean>();
	/**
	 * Start of the counting window for the current treatment; the check methods advance it day by
	 * day in place.
	 */
	private Calendar calDeb;
	/**
	 * End of the counting window, pushed to 23:59:59.999 so the last day is counted whole.
	 */
	private Calendar calFin;
	/**
	 * Set by putView when a row is added and reset after each profile block; still false after a
	 * block means that profile had no row.
	 */
	private Boolean haveAddView = false;
	/**
	 * Form code of each row in the order putView added them; getHTMLShare reads it by row
	 * position.
	 */
	private ArrayList<Integer> mFormesMed;

	/**
	 * Set when a non-contraceptive treatment's trip spans six or more calendar months.
	 */
	private boolean show6MonthAlert;
	/**
	 * Set when an oral contraceptive's trip spans three or more calendar months; it takes priority
	 * over the six-month alert.
	 */
	private boolean show3MonthAlert;

	/**
	 * Creates the screen: builds the repositories, loads the trip and every profile, fills the
	 * list, then shows at most one duration alert.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container here; the returned view is attached by the framework.
		view = inflater.inflate(R.layout.fragment_deplacement_details,
				container, false);
		// The trip id is read under the key "deplacement"; without arguments mDeplacement stays
		// null.
		bundle = getArguments();

		mDeplacementRepo = new DeplacementRepository(getActivity());
		mMedRepo = new MedicamentRepository(getActivity());
		mProfilRepo = new ProfilRepository(getActivity());
		mDeplacementRepo = new DeplacementRepository(getActivity());

		mFormesMed = new ArrayList<Integer>();

		mHoraireRepo = new HoraireRepository(getActivity());

		if (bundle != null) {
			mDeplacement = mDeplacementRepo.getById(bundle
					.getInt("deplacement"));
		}
		// All profiles are loaded; initContent keeps only those whose id is in the trip.
		mProfils = mProfilRepo.getAll();

		// Order matters: initContent adds to mLayout, which initView binds, and initListner uses
		// the buttons bound by initView.
		initView();

		initContent();

		initListner();

		// The alert flags are only known once initContent has visited every treatment, so this
		// check must follow it.
		if (show3MonthAlert) {
			showMessage("Votre déplacement dépasse 3 mois, veillez à prendre autant de plaquettes que de mois de déplacements plus une plaquette de secours.\nSachez que la durée maximale autorisée pour délivrer un médicament en une seule fois est de 3 mois. Demandez conseil à votre pharmacien.");
		} else if(show6MonthAlert){
			showMessage("Sachez que la durée maximale autorisée pour délivrer un médicament en une seule fois est de 6 mois. Demandez conseil à votre pharmacien.");
		}

		return view;
	}

	/**
	 * Shows a plain dialog; the "Ok" button has no listener and only closes it.
	 */
	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setNeutralButton("Ok", null);
		AlertDialog alert = builder.create();

		alert.show();
	}

	private void initView() {
		mLayout = (LinearLayout) view.findViewById(R.id.layout);
		mModifier = (RelativeLayout) view.findViewById(R.id.ajout_contact_valider);
		mPartager = (RelativeLayout) view.findViewById(R.id.ajout_contact_modifier);
	}

	/**
	 * Fills mLayout with one header per matched profile followed by a row per treatment that
	 * overlaps the trip, or a "no medicine" text when none does.
	 */
	private void initContent() {
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity())
				.setTitleText(mDeplacement.getTitre());
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setVisibilityButtonDel(false);

		// Each profile is compared with every id; an id listed twice would add that profile's
		// block twice.
		mIds = mDeplacement.getIdsProfils();

		for (int i = 0; i < mProfils.size(); i++) {

			mProfil = mProfils.get(i);

			for (int j = 0; j < mIds.size(); j++) {
				// Any exception in one profile/id pair is printed and the loop goes on, keeping
				// whatever views were already added.
				try {
				if (mProfil.getId() == mIds.get(j).intValue()) {
					// Inflated without a parent; it is added to mLayout just below.
					View view2 = getLayoutInflater().inflate(
							R.layout.item_list_deplacement_detail, null);
					mHeaderText = (TextView) view2.findViewById(R.id.title);
					mHeaderText.setText(mHeaderText.getText() + mProfil.getPrenom());

					view2.setPadding(0, 25, 0, 16);
					mLayout.addView(view2);

					// Treatments are fetched per profile id, so each block only lists that
					// profile's treatments.
					mTraitements = mMedRepo.getAllByPid(mProfil.getId());

					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd MMM yyyy", Locale.FRENCH);
					// The check methods mutate calDeb in place; cloning keeps the trip's own dates
					// intact.
					Calendar calDebDeplacement = (Calendar) mDeplacement.getDateDebut().clone();

					Calendar calFinDeplacement = (Calendar) mDeplacement.getDateFin().clone();

					for (int k = 0; k < mTraitements.size(); k++) {

						mTraitement = mTraitements.get(k);

						// getDiffMonth counts calendar months without looking at days, so a trip
						// from 28 January to 2 April already counts as 3.
						if(mTraitement.getIsOralContraception() && getDiffMonth(mDeplacement.getDateDebut(), mDeplacement.getDateFin()) >= 3){
							show3MonthAlert = true;
						}
						if(!mTraitement.getIsOralContraception() && getDiffMonth(mDeplacement.getDateDebut(), mDeplacement.getDateFin()) >= 6){
							show6MonthAlert = true;
						}
						mHoraires = mHoraireRepo.getAllByMid(mTraitement.getId());

						// The treatment's end is its start plus getDuree() days; a negative
						// duration leaves dureeMedic null and the treatment is treated as
						// open-ended.
						final Calendar calDebTraitement = (Calendar) mTraitement.getDateDebut().clone();
						final Calendar calFinTraitement = (Calendar) calDebTraitement.clone();

						Integer dureeMedic = null;
						if (mTraitement.getDuree() >= 0) {
							dureeMedic = mTraitement.getDuree();
							calFinTraitement.add(Calendar.DATE, dureeMedic);
						}

						if (dureeMedic != null) {


							// Treatment lies inside the trip (trip starts before it and ends after
							// it): the window runs from the day after the treatment start to the
							// treatment end. Example: treatment from the 10th for 5 days ends on
							// the 15th; with a trip from the 1st to the 20th, calDeb is the 11th
							// and calFin the 15th at 23:59:59.999.
							if (calFinDeplacement.after(calFinTraitement) && calDebDeplacement.before(calDebTraitement)) {

								// The last treatment of the profile gets a 60-pixel bottom padding
								// instead of 16, to space the next block.
								if (k == mTraitements.size() - 1){
									putView(true);
								}else{
									putView(false);
								}
								calDeb = (Calendar) calDebTraitement.clone();
								calFin = (Calendar) calFinTraitement.clone();
								calFin.set(Calendar.HOUR_OF_DAY, 23);
								calFin.set(Calendar.MINUTE, 59);
								calFin.set(Calendar.SECOND, 59);
								calFin.set(Calendar.MILLISECOND, 999);
								// The window starts one day after the treatment start in this case
								// only.
								calDeb.add(Calendar.DATE,1);

								// Dispatch by frequency type; any other type leaves the row's
								// count text as the layout gives it.
								if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
									mNbMedic.setText(checkJournalier(calDeb, calFin,
											mHoraires));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
									mNbMedic.setText(checkHebdomadair(calDeb, calFin,
											mHoraires, mTraitement));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
									mNbMedic.setText(checkMensuelle(calDeb, calFin,
											mHoraires, calDebTraitement, mTraitement
											.getFrequenceTypeMensuelleJour()));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
									mNbMedic.setText(checkTousles(calDeb, calFin,
											mHoraires, calDebTraitement));
								}

							} else if (calFinDeplacement.after(calFinTraitement) && calDebDeplacement.before(calFinTraitement)) {
								if (k == mTraitements.size() - 1){
									putView(true);
								}else{
									putView(false);
								}
								calDeb = (Calendar) calDebDeplacement.clone();
								calFin = (Calendar) calFinTraitement.clone();
								calFin.set(Calendar.HOUR_OF_DAY, 23);
								calFin.set(Calendar.MINUTE, 59);
								calFin.set(Calendar.SECOND, 59);
								calFin.set(Calendar.MILLISECOND, 999);
								if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
									mNbMedic.setText(checkJournalier(calDeb, calFin,
											mHoraires));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
									mNbMedic.setText(checkHebdomadair(calDeb, calFin,
											mHoraires, mTraitement));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
									mNbMedic.setText(checkMensuelle(calDeb, calFin,
											mHoraires, calDebTraitement, mTraitement.getFrequenceTypeMensuelleJour()));
								}else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
									mNbMedic.setText(checkTousles(calDeb, calFin,
											mHoraires, calDebTraitement));
								}

							}else if (calFinDeplacement.before(calFinTraitement) && calFinDeplacement.after(calDebTraitement)) {
								if (k == mTraitements.size() - 1){
									putView(true);
								}else{
									putView(false);
								}
								if (calDebTraitement.after(calDebDeplacement)) {
									calDeb = (Calendar) calDebTraitement.clone();
									calFin = (Calendar) calFinDeplacement.clone();
								} else {
									calDeb = (Calendar) calDebDeplacement.clone();
									calFin = (Calendar) calFinDeplacement.clone();
								}
								calFin.set(Calendar.HOUR_OF_DAY, 23);
								calFin.set(Calendar.MINUTE, 59);
								calFin.set(Calendar.SECOND, 59);
								calFin.set(Calendar.MILLISECOND, 999);
								if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
									mNbMedic.setText(checkJournalier(calDeb, calFin,
											mHoraires));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
									mNbMedic.setText(checkHebdomadair(calDeb, calFin,
											mHoraires, mTraitement));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
									mNbMedic.setText(checkMensuelle(calDeb, calFin,
											mHoraires, calDebTraitement, mTraitement.getFrequenceTypeMensuelleJour()));
								}else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
									mNbMedic.setText(checkTousles(calDeb, calFin,
											mHoraires, calDebTraitement));
								}
							}else if (calFinDeplacement.before(calFinTraitement) && calDebDeplacement.after(calDebTraitement)) {
								if (k == mTraitements.size() - 1){
									putView(true);
								}else{
									putView(false);
								}
								calDeb = (Calendar) calDebDeplacement.clone();
								calFin = (Calendar) calFinDeplacement.clone();
								calFin.set(Calendar.HOUR_OF_DAY, 23);
								calFin.set(Calendar.MINUTE, 59);
								calFin.set(Calendar.SECOND, 59);
								calFin.set(Calendar.MILLISECOND, 999);
								if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
									mNbMedic.setText(checkJournalier(calDeb, calFin,
											mHoraires));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
									mNbMedic.setText(checkHebdomadair(calDeb, calFin,
											mHoraires, mTraitement));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
									mNbMedic.setText(checkMensuelle(calDeb, calFin,
											mHoraires, calDebTraitement, mTraitement.getFrequenceTypeMensuelleJour()));
								} else if (mTraitement
										.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
									mNbMedic.setText(checkTousles(calDeb, calFin,
											mHoraires, calDebTraitement));
								}
							}
						} else {
							// Open-ended treatment: counted when the trip ends after the treatment
							// start or on the same calendar day, with the window from the later of
							// the two starts to the trip end.
							if (calFinDeplacement.after(calDebTraitement) || (calDebTraitement.get(Calendar.DAY_OF_MONTH)== calFinDeplacement.get(Calendar.DAY_OF_MONTH) && calDebTraitement.get(Calendar.MONTH)== calFinDeplacement.get(Calendar.MONTH) && calDebTraitement.get(Calendar.YEAR)== calFinDeplacement.get(Calendar.YEAR))) {
								if (k == mTraitements.size() - 1){
									putView(true);
								}else{
									putView(false);
								}
								if (calDebTraitement.after(calDebDeplacement)) {
									calDeb = (Calendar) calDebTraitement.clone();
									calFin = (Calendar) calFinDeplacement.clone();
								} else {
									calDeb = (Calendar) calDebDeplacement.clone();
									calFin = (Calendar) calFinDeplacement.clone();
								}
								calFin.set(Calendar.HOUR_OF_DAY, 23);
								calFin.set(Calendar.MINUTE, 59);
								calFin.set(Calendar.SECOND, 59);
								calFin.set(Calendar.MILLISECOND, 999);
								if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER) {
									mNbMedic.setText(checkJournalier(calDeb, calFin,
											mHoraires));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {
									mNbMedic.setText(checkHebdomadair(calDeb,
											calFin, mHoraires, mTraitement));
								} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
									mNbMedic.setText(checkMensuelle(calDeb,
											calFin, mHoraires, calDebTraitement,
											mTraitement
													.getFrequenceTypeMensuelleJour()));
								} else if (mTraitement
										.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
									mNbMedic.setText(checkTousles(calDeb,
											calFin, mHoraires, calDebTraitement));
								}
							}
						}
					}

					// No row was added for this profile, so a centred text says so, with the first
					// name when one is set; otherwise the flag is reset for the next profile.
					if (!haveAddView) {
						TextView txt = new TextView(getActivity());
						if (mProfil != null && !mProfil.getPrenom().equals("")) {
							txt.setText(getString(R.string.deplacement_pas_medic) + " " + mProfil.getPrenom());
						} else {
							txt.setText(getString(R.string.deplacement_pas_medic_generique));
						}
						txt.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						txt.setGravity(Gravity.CENTER);
						mLayout.addView(txt);
					} else {
						haveAddView = false;
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wires the edit button to the profile choice screen and the share button to an email built
	 * from the displayed rows.
	 */
	private void initListner() {

		mModifier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ChoixProfilDeplacement frg = new ChoixProfilDeplacement();
				Bundle bundle = new Bundle();
				// The trip id is passed under the key "deplacements", which the target fragment
				// reads.
				bundle.putInt("deplacements", mDeplacement.getId());
				frg.setArguments(bundle);

				((MainActivity) getActivity()).changeFragment(frg);

			}
		});

		mPartager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The body is written as HTML and turned into styled text by Html.fromHtml before
                // sending.
                String msg = "<p>Bonjour, <br/> <br/>Voici la liste des médicaments à emporter concernant le déplacement ";

				msg += "\"<b>"+ mDeplacement.getTitre() +"\"</b>";

				msg += " du "+DateUtil.getDate(mDeplacement.getDateDebut()) +
				" au " +DateUtil.getDate(mDeplacement.getDateFin()) + ".";

				msg += "<br/><br/>Avant toute chose et afin de respecter au mieux la posologie de ces traitements n'oubliez pas de <b>" +
                        "demander la ou les ordonnances correspondantes</b> à la personne qui vous a transmis cette liste.<br/><br/></p>";


				// Walks mLayout from child 1, so child 0 is not included; headers become
				// underlined bold names and rows become three indented lines.
				for (int i = 1; i < mLayout.getChildCount(); i++) {
					View contentView = mLayout.getChildAt(i);
					try {
						// Profile headers contain R.id.title while medicine rows do not, which is
						// how the two are told apart.
						if (contentView.findViewById(R.id.title) != null) {
							String nomProfil = ((TextView) contentView.findViewById(R.id.title)).getText().toString();
							// Capitalises the first character; an empty header text throws and
							// that child is skipped by the catch.
							nomProfil = nomProfil.substring(0, 1)
									.toUpperCase(Locale.getDefault())
									+ nomProfil.substring(1);
							msg += "<br/><b><u>" + nomProfil + "</u></b><br/>";
						} else {
							String medicNom = ((TextView) contentView
									.findViewById(R.id.helveticaNeueLTStdRomanTextview1))
									.getText().toString();
							String medicPatho = ((TextView) contentView
									.findViewById(R.id.helveticaNeueLTStdItaTextview1))
									.getText().toString();
							String medicNb = ((TextView) contentView
									.findViewById(R.id.helveticaNeueLTStdLightTextview1))
									.getText().toString();

							msg += "&nbsp;&nbsp;&nbsp;<b>" + medicNom + "</b><br/>";
							msg += "&nbsp;&nbsp;&nbsp;<i>" + medicPatho + "</i><br/>";
							msg += "&nbsp;&nbsp;&nbsp;" + medicNb + "<br/><br/>";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				// ACTION_SEND with type text/html lets any app handling that type receive the
				// subject and the formatted text.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Médi'Rappel - " + mDeplacement.getTitre());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(msg));

				startActivity(emailIntent);
			}
		});
	}

	/**
	 * Builds a full HTML email page from the same mLayout children: a banner, the trip title and
	 * dates, then one table per profile with an image, name and count per medicine.
	 */
	private String getHTMLShare() {
		StringBuilder body = new StringBuilder();
		body.append("<!doctype html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>medirappel</title></head><body style=\"width:100%; padding:0; margin:0\"><div style=\"padding:2%;\"><table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#fff\" align=\"center\" style=\"max-width:600px;\"><tr><td bgcolor=\"#e2007a\" style=\"padding:5px;\" align=\"left\"><font face=\"Arial, Helvetica, sans-serif\" color=\"#ffffff\" size=\"3\" style=\"font-size:25px;\">\t<img src=\"https://assets.example/app/medirappel/img/logo-white-small-medirappel.png\" alt=\"Medi'Rappel\" border=\"0\" style=\"display:block; width:340px; height:40px;\" /></font></td></tr><tr>");
		body.append("<td style=\"padding:20px 0;\" align=\"left\" valign=\"top\"><font face=\"Arial, Helvetica, sans-serif\" color=\"#4c4c4c\" size=\"2\" style=\"font-size:16px\";>Bonjour,<br /><br />Voici la liste des médicaments à emporter concernant le déplacement “<span id=\"nomListe\" style=\"font-weight:bold\">");
		body.append(mDeplacement.getTitre());
		body.append("</span>”, <span id=\"date\">");
		body.append("du "+DateUtil.getDate(mDeplacement.getDateDebut()) +
		" au " +DateUtil.getDate(mDeplacement.getDateFin()));
		body.append("</span>.<br /><br />Avant toute chose et afin de respecter au mieux la posologie de ces traitements n’oubliez pas de <strong>demander la ou les ordonnances correspondantes</strong> à la personne qui vous a transmis cette liste.                </font>                </td></tr>");

		int nbrProfil = 0;
		int nbrMed = 0;
		for (int i = 1; i < mLayout.getChildCount(); i++) {
			View contentView = mLayout.getChildAt(i);
			try {
				if (contentView.findViewById(R.id.title) != null) {
					String nomProfil = ((TextView) contentView.findViewById(R.id.title)).getText().toString();

					nomProfil = nomProfil.substring(0, 1).toUpperCase(Locale.getDefault()) + nomProfil.substring(1);

					// Removes the "Pour " prefix that the header text carries, keeping only the
					// name.
					nomProfil = nomProfil.replace("Pour ", "");

					nbrProfil++;
					// From the second profile on, the previous profile's nested tables are closed
					// before a new one opens.
					if (nbrProfil > 1) {
						body.append("</table></td></tr></table></td></tr>");
					}

					body.append("<tr><td><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:100%; margin-bottom:15px;\"><tr><td style=\"width:21%; padding:2%;\" align=\"center\" bgcolor=\"#f48400\"><img src=\"https://assets.example/app/medirappel/img/picto_profils_femme_1.png\" style=\"display:block; border-radius:50%;  width:70px; height:70px;\" /><br /><font face=\"Arial, Helvetica, sans-serif\" size=\"3\" color=\"#fff\" style=\"font-size:22px; font-weight:bold;\">"+nomProfil+"</font></td><td style=\"width:75%; margin-bottom:15px; padding:15px 0\" bgcolor=\"#ededed\"><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#ededed\" width=\"95%\">");

				} else {
					String medicNom = ((TextView) contentView
							.findViewById(R.id.helveticaNeueLTStdRomanTextview1))
							.getText().toString();
					String medicNb = ((TextView) contentView
							.findViewById(R.id.helveticaNeueLTStdLightTextview1))
							.getText().toString();
					int medForme = 0;
					// Form codes are read by the medicine's position across all profiles, matching
					// the order in which putView appended them.
					if(nbrMed <= mFormesMed.size()) {
						medForme = mFormesMed.get(nbrMed);
					}

					String formeURl = getPicForPartage(medForme);

					body.append("<tr><td style=\"width:20%; padding-bottom: 10px;\" align=\"center\" valign=\"middle\"><img src=\"");
					body.append(formeURl);
					body.append("\" width=\"50\" height=\"50\" alt=\"Medicament\" border=\"0\" style=\"display:block;\" /></td><td style=\"width:80%;padding-bottom: 10px;\" align=\"left\" valign=\"top\"><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#333333\" style=\"font-size:16px;\">");
					body.append(medicNom);
					body.append("<br /><font style=\"font-size:12px; font-style:italic\"></font><br /><font color=\"#797676\">");
					body.append(medicNb);
					body.append("</font></font></td></tr>");
					nbrMed++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (nbrProfil == 1) {
			body.append("</table></td></tr></table></td></tr>");
		}

		body.append("</table></div></body></html>");

		return body.toString();
	}

	/**
	 * Counts the doses of a daily treatment over the window. Days = whole days between the two
	 * dates plus one; for example calDeb on the 11th at 08:00 and calFin on the 15th at 23:59 give
	 * 4 whole days, so 5 days. Each day adds the posology of every schedule.
	 */
	private String checkJournalier(Calendar dateDeb, Calendar dateFinDeplmnt, List<HoraireBean> horraires) {

		 String nbJour = Integer
		 .toString((int) ((dateFinDeplmnt.getTimeInMillis() - dateDeb.getTimeInMillis()) / (1000 * 60 * 60 * 24)));
		 int intNbJours = Integer.parseInt(nbJour);
		 intNbJours++;
		HoraireBean horaire = null;
		float result = 0;

		// When today lies in the window or is its first day, today is counted apart: one full day
		// is dropped and only the schedules later than the current hour and minute are added.
		// Example: doses at 08:00 and 20:00 and a current time of 12:30 add only the 20:00 dose
		// for today.
		Calendar today = Calendar.getInstance();
		if ((today.after(dateDeb) && today.before(dateFinDeplmnt))
				|| (today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dateDeb
						.get(Calendar.YEAR))) {
			intNbJours--;

			for (int i = 0; i < horraires.size(); i++) {
				horaire = horraires.get(i);
				if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
						|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
						&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
					result += horaire.getPosologie();
				}
			}
		}

		for (int i = 0; i < intNbJours; i++) {

			for (int l = 0; l < horraires.size(); l++) {

				horaire = horraires.get(l);
				result += horaire.getPosologie();
			}
			// dateDeb is the caller's calDeb and is moved forward here, so it must not be reused
			// afterwards as the window start.
			dateDeb.add(Calendar.DAY_OF_MONTH, 1);
		}
		 // The label's unit comes from the last schedule visited.
		 return getMediamentLabel(result,horaire,mTraitement);
	}

	/**
	 * Counts the doses of a weekly treatment: for each day of the window it checks the weekday
	 * against the days enabled on the treatment and adds each schedule's posology on matching
	 * days. Example: a 7-day window from Monday with Monday and Thursday enabled and one dose of 1
	 * gives 2, when today is outside the window.
	 */
	private String checkHebdomadair(Calendar dateDeb, Calendar dateFinDeplmnt, List<HoraireBean> horraires,
			MedicamentBean traitement) {

		 String nbJour = Integer
		 .toString((int) ((dateFinDeplmnt.getTimeInMillis() - dateDeb.getTimeInMillis()) / (1000 * 60 * 60 * 24)));
		 int intNbJours = Integer.parseInt(nbJour);
		 intNbJours++;
		HoraireBean horaire = null;
		float result = 0;

		Calendar today = Calendar.getInstance();

		boolean lundi = false;
		boolean mardi = false;
		boolean mercredi = false;
		boolean jeudi = false;
		boolean vendredi = false;
		boolean samedi = false;
		boolean dimanche = false;
		// Days of the treatment are numbered 1 (Monday) to 7 (Sunday)
		if (traitement.hasFreqTypeJournalierJour(1)) {
			lundi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(2)) {
			mardi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(3)) {
			mercredi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(4)) {
			jeudi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(5)) {
			vendredi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(6)) {
			samedi = true;
		}
		if (traitement.hasFreqTypeJournalierJour(7)) {
			dimanche = true;
		}

		// Same day count as checkJournalier: whole days between the dates plus one.
		for (int i = 0; i < intNbJours; i++) {

			for (int i1 = 0; i1 < horraires.size(); i1++) {
				try {
					horaire = horraires.get(i1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The weekday only changes when dateDeb moves at the end of the outer loop, so
				// every schedule of a day sees the same value.
				int day = dateDeb.get(Calendar.DAY_OF_WEEK);
				switch (day) {

				case Calendar.SUNDAY:
					if (dimanche) {
						try {
							// On today's date only schedules later than the current hour and
							// minute are counted; any other enabled day counts every schedule in
							// full.
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;

				case Calendar.MONDAY:
					if (lundi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case Calendar.TUESDAY:
					if (mardi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case Calendar.WEDNESDAY:
					if (mercredi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;
				case Calendar.THURSDAY:
					if (jeudi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case Calendar.FRIDAY:
					if (vendredi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case Calendar.SATURDAY:
					if (samedi) {
						try {
							if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
									.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
									&& today.get(Calendar.DAY_OF_WEEK) == dateDeb.get(Calendar.DAY_OF_WEEK)) {
								if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
										.getHeure().get(Calendar.HOUR_OF_DAY)) == today
										.get(Calendar.HOUR_OF_DAY)
										&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
									result += horaire.getPosologie();
								}
							} else {
								result += horaire.getPosologie();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
			dateDeb.add(Calendar.DAY_OF_MONTH, 1);
		}
		 return getMediamentLabel(result,horaire,mTraitement);
	}

	/**
	 * Counts the doses of a monthly treatment taken on day jour of each month. Days.daysBetween
	 * gives whole days and the loop runs one extra pass, so both ends are included. Example: jour
	 * 15 and a window from 10 March to 20 April with one dose of 1 count 15 March and 15 April,
	 * giving 2 when neither is today.
	 */
	private String checkMensuelle(Calendar dateDeb, Calendar dateFinDeplmnt, List<HoraireBean> horraires, Calendar dateDebTrtmnt,
			int jour) {
		 HoraireBean horaire = null;
		 float result = 0;

		DateTime date = new DateTime(dateDeb);
		DateTime dateFin = new DateTime(dateFinDeplmnt);
		Days intNbJours = Days.daysBetween(date, dateFin);

		Calendar today = Calendar.getInstance();

		for (int i = 0; i <= intNbJours.getDays(); i++) {

			 for(int l = 0; l < horraires.size(); l++){
				 try {
					 horaire = horraires.get(l);
					 } catch (Exception e) {
						 e.printStackTrace();
							}

						// Day 31 stands for the last day of the month
						if (jour == 31) {
							// getActualMaximum gives the month's length, so the last day is
							// matched in 28-, 29-, 30- and 31-day months alike; this path adds the
							// dose without the today check.
							if (dateDeb.getActualMaximum(Calendar.DAY_OF_MONTH) == dateDeb.get(Calendar.DAY_OF_MONTH))
								try {
									result += horaire.getPosologie();
								} catch (Exception e) {
									e.printStackTrace();
								}
						} else {
							if (jour == dateDeb.get(Calendar.DAY_OF_MONTH)) {
								try {
									// When the matching day is today, only schedules later than
									// the current hour and minute are added.
									if ((today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today
											.get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR))
											&& today.get(Calendar.DAY_OF_MONTH) == dateDeb.get(Calendar.DAY_OF_MONTH)) {
										if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (horaire
												.getHeure().get(Calendar.HOUR_OF_DAY)) == today
												.get(Calendar.HOUR_OF_DAY)
												&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
											result += horaire.getPosologie();
										}
									} else {
										result += horaire.getPosologie();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					dateDeb.add(Calendar.DAY_OF_MONTH, 1);

		}

		// After the loop dateDeb sits one day past the last day counted; when that day of the
		// month equals jour, its doses are added too.
		if (dateDeb.get(Calendar.DAY_OF_MONTH) == jour) {

			 for(int l = 0; l < horraires.size(); l++){
				 try {
						horaire = horraires.get(l);
						} catch (Exception e) {
							e.printStackTrace();
							}
						if (jour == 31) {
							if (dateDeb.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) {
								if (jour == dateDeb.get(Calendar.DAY_OF_MONTH))
									try {
										result += horaire.getPosologie();
									} catch (Exception e) {
										e.printStackTrace();
									}
							} else if (30 == dateDeb.get(Calendar.DAY_OF_MONTH)) {
								try {
									result += horaire.getPosologie();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							if (jour == dateDeb.get(Calendar.DAY_OF_MONTH)) {
								try {
									result += horaire.getPosologie();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
		}

		 return getMediamentLabel(result,horaire,mTraitement);
	}

	/**
	 * Counts doses for the "every N" frequency, whose unit (hour, day, week, month or year) comes
	 * from mTraitement, over the window from dateDeb to dateFinDeplmnt. The label uses the last
	 * schedule visited.
	 */
	private String checkTousles(Calendar dateDeb, Calendar dateFinDeplmnt, List<HoraireBean> horraires,
			Calendar dateDebTrtmnt) {
		 HoraireBean horaire = null;
		 float result = 0;

		long diff = dateFinDeplmnt.getTime().getTime() - dateDeb.getTime().getTime();
		// Whole days between the two instants, truncated; intNbJours adds one to include both
		// ends.
		int nbJoursDiff = (int) (diff / (24 * 60 * 60 * 1000));

		String nbJour = Integer
				.toString((int) (diff / (24 * 60 * 60 * 1000)));
		int intNbJours = Integer.parseInt(nbJour);
		intNbJours++;

		int diffAnnees = dateFinDeplmnt.get(Calendar.YEAR)-dateDeb.get(Calendar.YEAR);
		// Whole weeks in the window, truncated; for example a 15-day span gives 2.
		int intNbSemaine = (int) (diff / (7 * 24 * 60 * 60 * 1000));
		int intNbAnnee = intNbJours / 365;
		long resultHours = TimeUnit.MILLISECONDS.toHours(diff);

		// When the treatment started earlier in the same month as the window, one week and one
		// year are taken off the counts.
		if(dateDebTrtmnt.get(Calendar.MONTH) == dateDeb.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) < dateDeb.get(Calendar.DAY_OF_MONTH)){
			intNbSemaine--;
			intNbAnnee = intNbAnnee - 1;
		}

		Calendar today = Calendar.getInstance();

		// Any exception inside stops the counting; the label is built from what was added so far.
		try {
			// Hour type: counted like a daily treatment, with today's remaining schedules and then
			// every schedule for each remaining full day.
			if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR) {
				if ((today.after(dateDeb) && today.before(dateFinDeplmnt))
						|| (today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dateDeb
								.get(Calendar.YEAR))) {
					intNbJours--;

					for (int i = 0; i < horraires.size(); i++) {
						horaire = horraires.get(i);
						if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
								|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
								&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
							result += horaire.getPosologie();
						}
					}
				}

				for (int i = 0; i <= intNbJours - 1; i++) {

					for (int l = 0; l < horraires.size(); l++) {

						try {
							horaire = horraires.get(l);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							result += horaire.getPosologie();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) {
				int intervalle = mTraitement.getFrequenceTypeTousLesNb();

				// Today, if within the window, is counted apart: one day is dropped from the count
				// and only schedules later than now are added.
				if ((today.after(dateDeb) && today.before(dateFinDeplmnt))
						|| (today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dateDeb
								.get(Calendar.YEAR))) {
					intNbJours--;

					for (int i = 0; i < horraires.size(); i++) {
						horaire = horraires.get(i);
						if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
								|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
								&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
							result += horaire.getPosologie();
						}
					}
				}

				for (int i = 0; i <= intNbJours - 1; i=i+intervalle) {

					for (int l = 0; l < horraires.size(); l++) {

						try {
							horaire = horraires.get(l);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							result += horaire.getPosologie();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dateDeb.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) {
				int intervalle = mTraitement.getFrequenceTypeTousLesNb();

				if ((today.after(dateDeb) && today.before(dateFinDeplmnt))
						|| (today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dateDeb
								.get(Calendar.YEAR))) {
					// Today in the window drops one week and adds only today's schedules later
					// than now.
					intNbSemaine--;


					for (int i = 0; i < horraires.size(); i++) {
						horaire = horraires.get(i);
						if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
								|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
								&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
							result += horaire.getPosologie();
						}
					}
				}

				for (int i = 0; i <= intNbSemaine; i=i+intervalle) {

					for (int i1 = 0; i1 < horraires.size(); i1++) {

						try {
							horaire = horraires.get(i1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						result += horaire.getPosologie();
					}

				}
			} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) {
				int intervalle = mTraitement.getFrequenceTypeTousLesNb();

				Calendar lazyDateDebTrt = (Calendar) dateDebTrtmnt.clone();

				// fin is the window start plus the day count, one day past the window's last day
				// when the count includes both ends.
				Calendar fin = (Calendar) dateDeb.clone();
				fin.add(Calendar.DATE, intNbJours);

				ArrayList<Calendar> mListOfMonth = new ArrayList<>();


				lazyDateDebTrt.add(Calendar.DAY_OF_MONTH, 1);
				if ((today.after(dateDeb) && today.before(dateFinDeplmnt))
						|| (today.get(Calendar.DAY_OF_YEAR) == dateDeb.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == dateDeb
								.get(Calendar.YEAR))) {

					// When this branch applies, the first monthly date moves one step further,
					// and today's times still ahead are counted.
					lazyDateDebTrt.add(Calendar.MONTH, intervalle);

					for (int l = 0; l < horraires.size(); l++) {

						horaire = horraires.get(l);
						if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
								|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
								&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
							result += horaire.getPosologie();
						}
					}
				}
				// Lists every occurrence before fin, including ones before the window, which
				// simply never match below.
				while (lazyDateDebTrt.before(fin)) {
					mListOfMonth.add((Calendar) lazyDateDebTrt.clone());
					lazyDateDebTrt.add(Calendar.MONTH, intervalle);
				}
				// An occurrence landing exactly on fin's calendar day is listed too.
				if (lazyDateDebTrt.get(Calendar.MONTH) == fin.get(Calendar.MONTH) && lazyDateDebTrt.get(Calendar.DAY_OF_MONTH) == fin.get(Calendar.DAY_OF_MONTH) && lazyDateDebTrt.get(Calendar.YEAR) == fin.get(Calendar.YEAR)) {
					mListOfMonth.add((Calendar) lazyDateDebTrt.clone());
				}
				// Matches each window day against the list by year, month and day of month.
				// Example: treatment started 4 January, interval 1, window 1 to 31 March: listed
				// dates are 5 January, 5 February and 5 March, and only 5 March matches.
				for (int i = 0; i <= intNbJours; i++) {

					for (int l = 0; l < horraires.size(); l++) {
						try {
							horaire = horraires.get(l);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (int z = 0; z < mListOfMonth.size(); z++) {
							if (mListOfMonth.get(z) != null) {
								if (mListOfMonth.get(z).get(Calendar.MONTH) == dateDeb.get(Calendar.MONTH)
										&& mListOfMonth.get(z).get(Calendar.DAY_OF_MONTH) == dateDeb.get(Calendar.DAY_OF_MONTH)
										&& mListOfMonth.get(z).get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR)) {
									result += horaire.getPosologie();
									// A matched entry is nulled, so each date adds a dose only
									// once, for the first schedule that reaches it.
									mListOfMonth.set(z, null);
								}
							}
						}
					}
					dateDeb.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) {
				int intervalle = mTraitement.getFrequenceTypeTousLesNb();

				Calendar lazyDateDebTrt = (Calendar) dateDebTrtmnt.clone();

				Calendar fin = (Calendar) dateDeb.clone();
				fin.add(Calendar.DATE, intNbJours);
				ArrayList<Calendar> mListOfYear = new ArrayList<Calendar>();

				// Yearly dates step N years from the treatment start. A date falling today, within
				// the window, adds only today's remaining times; the others are listed and matched
				// day by day against the window.
				for (int k = dateDebTrtmnt.get(Calendar.YEAR); k <= fin.get(Calendar.YEAR);) {

					if (DateUtil.isSameDay(today, lazyDateDebTrt) && ((today.after(dateDeb) && today.before(dateFinDeplmnt))
							|| DateUtil.isSameDay(today, dateDeb))) {

						for (int i = 0; i < horraires.size(); i++) {
							horaire = horraires.get(i);
							if (horaire.getHeure().get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY)
									|| (horaire.getHeure().get(Calendar.HOUR_OF_DAY)) == today.get(Calendar.HOUR_OF_DAY)
									&& horaire.getHeure().get(Calendar.MINUTE) > today.get(Calendar.MINUTE)) {
								result += horaire.getPosologie();
							}
						}

					} else {

						mListOfYear.add((Calendar) lazyDateDebTrt.clone());
					}

					lazyDateDebTrt.add(Calendar.YEAR, intervalle);
					k = k + intervalle;

				}

				// Each listed yearly date that falls on a window day adds the dose once and is
				// then nulled.
				for (int i = 0; i <= intNbJours; i++) {

					for (int l = 0; l < horraires.size(); l++) {

						try {
							horaire = horraires.get(l);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (int z = 0; z < mListOfYear.size(); z++) {
							if (mListOfYear.get(z) != null) {
								if (mListOfYear.get(z).get(Calendar.MONTH) == dateDeb.get(Calendar.MONTH)
										&& mListOfYear.get(z).get(Calendar.DAY_OF_MONTH) == dateDeb.get(Calendar.DAY_OF_MONTH)
										&& mListOfYear.get(z).get(Calendar.YEAR) == dateDeb.get(Calendar.YEAR)) {
									result += horaire.getPosologie();
									mListOfYear.set(z, null);
								}
							}
						}
					}
					dateDeb.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		} catch (Exception erreur) {
			erreur.printStackTrace();
		}

		 return getMediamentLabel(result,horaire,mTraitement);
	}

	/**
	 * Whole days between two instants, truncated toward zero, and logged.
	 */
	private int getDaysDiff(Calendar startCalendar, Calendar endCalendar) {
		int days = (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));
		Log.d("DAYS BETWEEN", "==========>" + days);
		return days;
	}

	/**
	 * Pills for a 21-in-28-days cycle: days / 28 times 21, truncated. Example: 56 days give 42 and
	 * 30 days give 22.
	 */
	private int getContraceptionMedicForDays(int days) {
		float nbrCycles = (float) days / 28f;
		int nbrMedics = (int) (nbrCycles * 21f);
		Log.d("NBR MEDICS BETWEEN", "==========>" + nbrMedics);
		return nbrMedics;

	}

	/**
	 * Turns a dose total into the row text. The nine forms listed below are not counted in units
	 * and get the form name followed by "en quantité suffisante."; other forms get the number,
	 * then the plural unit label when above 1 or the schedule's lower-case unit label otherwise,
	 * then a period.
	 */
	private String getMediamentLabel(float nbMedics,HoraireBean horaire,MedicamentBean mTraitement) {

		String result = Utils.floatToNiceString(nbMedics);

		int forme = mTraitement.getForme();
		// Forms that are not counted in units
		if(forme == 5 || forme == 7 || forme == 9 ||
		 forme == 10 || forme == 11 || forme == 12 ||
		 forme == 13 || forme == 16 || forme == 18){


			result = getStringNameFomNbForme(forme)+" en quantité suffisante.";

		}else {
			if(nbMedics >1)
				result +=" "+StringUtils.getPrisePluriel(getActivity(), mTraitement.getForme(), horaire.getUnite());
			else
			result +=" "+horaire.getUniteLabel().toLowerCase();

			Integer nbParBoite = mTraitement.getNombreParBoite();
			switch (nbParBoite) {
			case 0:
				break;
			default:
                break;
			}

			result += ".";
		}
		return result;
	}

	/**
	 * Inflates one medicine row for mTraitement, points the shared row fields at it, appends it to
	 * mLayout and records its form and treatment; callers write the count into mNbMedic right
	 * after.
	 */
	private void putView(Boolean last) {
		View content = getLayoutInflater().inflate(
				R.layout.item_list_medicament_deplacement, null);
		mNomMedic = (TextView) content
				.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
		mPathoMedic = (TextView) content
				.findViewById(R.id.helveticaNeueLTStdItaTextview1);
		mNbMedic = (TextView) content
				.findViewById(R.id.helveticaNeueLTStdLightTextview1);
		mImageMedic = (ImageView) content
				.findViewById(R.id.imageView1);

		try {
			mNomMedic.setText(mTraitement.getNom());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPathoMedic.setText(mTraitement.getPathologie());
		// Appended in row order so the form codes stay aligned with the rows for getHTMLShare.
		mFormesMed.add(mTraitement.getForme());

		// The photo is stored as a URI string; an empty string means no photo and the form's
		// drawable is used instead.
		if (!mTraitement.getPhoto().equals("")) {
			Uri selectedImage = null;

			try {
				selectedImage = Uri.parse(mTraitement.getPhoto());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Tried first with the URI's path at 60 by 60; when that gives null, the file path is
			// looked up in the media store's DATA column and tried again at 100 by 100.
			Bitmap bitmap = C.Shrink(selectedImage.getPath(), 60, 60, false);
			if (bitmap == null) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					// A picture deleted since gives no row
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						bitmap = C.Shrink(cursor.getString(columnIndex), 100, 100, false);
					}
					cursor.close();
				}
			}
			// With no bitmap, the row keeps the image from its layout.
			if (bitmap != null) {
				mImageMedic.setImageBitmap(bitmap);
			}
		} else {
			try {
				setImage(mTraitement.getForme(), mImageMedic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(last){
			content.setPadding(0, 0, 0, 60);
		}else{
			content.setPadding(0, 0, 0, 16);
		}
		mLayout.addView(content);
		mTraitementsToTake.add(mTraitement);
		// Tells initContent that this profile has at least one row.
		haveAddView = true;
	}

	/**
	 * Maps a form code from 0 to 18 to its drawable; any other code leaves the image unchanged.
	 */
	private void setImage(int position, ImageView image) {

		switch (position) {
		case 0:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.comprime_off));

			break;

		case 1:
			image.setImageDrawable(getActivity()
					.getResources().getDrawable(R.drawable.comprimeeffervescent_off));
			break;

		case 2:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.gelule_off));

			break;

		case 3:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.granules_off));

			break;

		case 4:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.pastille_off));
			break;

		case 5:
			image.setImageDrawable(getActivity()
					.getResources().getDrawable(R.drawable.solutionbuvable_off));

			break;

		case 6:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.ampoule_off));
			break;

		case 7:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.goutte_off));
			break;

		case 8:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.sachet_off));
			break;

		case 9:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.pommade_off));
			break;

		case 10:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.injection_off));
			break;

		case 11:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.collyre_off));
			break;

		case 12:
			image.setImageDrawable(getActivity()
					.getResources().getDrawable(R.drawable.inhalation_off));
			break;

		case 13:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.pulverisation_off));
			break;

		case 14:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.suppositoire_off));
			break;

		case 15:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.ovule_off));
			break;

		case 16:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.baindebouche_off));
			break;

		case 17:
			image.setImageDrawable(getActivity()
					.getResources().getDrawable(R.drawable.patch_off));
			break;

		case 18:
			image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.vernisaongle_off));
			break;

		}

	}

	/**
	 * Maps a form code from 0 to 18 to the image address used in the HTML email; any other code
	 * gives null.
	 */
	private String getPicForPartage(int position) {
		String url = null;

		switch (position) {
			case 0:
				url = "https://assets.example/app/medirappel/img/comprime.png";
	
				break;
	
			case 1:
				url = "https://assets.example/app/medirappel/img/comprimeEffervescent.png";
				break;
	
			case 2:
				url = "https://assets.example/app/medirappel/img/gelule.png";
	
				break;
	
			case 3:
				url = "https://assets.example/app/medirappel/img/granules.png";
	
				break;
	
			case 4:
				url = "https://assets.example/app/medirappel/img/pastille.png";
				break;
	
			case 5:
				url = "https://assets.example/app/medirappel/img/solutionBuvable.png";
	
				break;
	
			case 6:
				url = "https://assets.example/app/medirappel/img/ampoule.png";
				break;
	
			case 7:
				url = "https://assets.example/app/medirappel/img/goutte.png";
				break;
	
			case 8:
				url = "https://assets.example/app/medirappel/img/sachet.png";
				break;
	
			case 9:
				url = "https://assets.example/app/medirappel/img/pommade.png";
				break;
	
			case 10:
				url = "https://assets.example/app/medirappel/img/injection.png";
				break;
	
			case 11:
				url = "https://assets.example/app/medirappel/img/collyre.png";
				break;
	
			case 12:
				url = "https://assets.example/app/medirappel/img/inhalation.png";
				break;
	
			case 13:
				url = "https://assets.example/app/medirappel/img/pulverisation.png";
				break;
	
			case 14:
				url = "https://assets.example/app/medirappel/img/suppositoire.png";
				break;
	
			case 15:
				url = "https://assets.example/app/medirappel/img/ovule.png";
				break;
	
			case 16:
				url = "https://assets.example/app/medirappel/img/bainDeBouche.png";
				break;
	
			case 17:
				url = "https://assets.example/app/medirappel/img/patch.png";
				break;
	
			case 18:
				url = "https://assets.example/app/medirappel/img/vernisAOngle.png";
				break;
	
		}
	
		return url;
	}

	/**
	 * Returns the form name at the same index in R.array.medic_array, only for the nine codes that
	 * getMediamentLabel reports as "quantité suffisante"; any other code gives null.
	 */
	private String getStringNameFomNbForme(int position) {
		String formatedStringForme = null;
		String[] formes = getActivity().getResources().getStringArray(
				R.array.medic_array);

		switch (position) {
		case 5:
			formatedStringForme = formes[5];
			break;

		case 7:
			formatedStringForme = formes[7];
			break;

		case 9:
			formatedStringForme = formes[9];
			break;

		case 10:
			formatedStringForme = formes[10];
			break;

		case 11:
			formatedStringForme = formes[11];
			break;

		case 12:
			formatedStringForme = formes[12];
			break;

		case 13:
			formatedStringForme = formes[13];
			break;

		case 16:
			formatedStringForme = formes[16];
			break;

		case 18:
			formatedStringForme = formes[18];
			break;

		}

		return formatedStringForme;

	}

	/**
	 * Calendar-month difference that ignores the days: 31 January to 1 February gives 1, 1 to 31
	 * January gives 0, and an end before the start gives a negative value.
	 */
	private int getDiffMonth(Calendar startCalendar, Calendar endCalendar){

		int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		int diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);

		return diffMonth;
	}

}
