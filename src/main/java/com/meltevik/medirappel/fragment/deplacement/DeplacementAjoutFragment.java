/*
 * Lets the user create or edit a trip, made of a title plus a start and end date, linked to the
 * profiles passed in a ';'-separated argument. onCreateView loads the trip from the repository by
 * the id in the arguments, or starts a blank bean. It then finds the views, fills them and
 * attaches listeners, in that order. Two date dialogs write the chosen day into the calendar
 * fields and into their text views. The validate button checks those texts, the title and the date
 * order, copies everything into the bean, saves it and returns to the trip list.
 */
package com.meltevik.medirappel.fragment.deplacement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;

public class DeplacementAjoutFragment extends BaseFragment {
	private View view;
	private RelativeLayout mDateDEb;
	private RelativeLayout mDateFin;
	private TextView mDateDebText;
	private TextView mDateFinText;
	/**
	 * Start and end of the trip. Both begin as the current moment, so they always hold a date;
	 * only a non-empty text view shows that a date was actually picked.
	 */
	private Calendar mCalDeb;
	private Calendar mCalFin;
	private RelativeLayout mValider;


	private EditText mTitle;

	private DeplacementRepository mDeplacemntRepo;
	private DeplacementBean mDeplacement;

	private Bundle bundle;
	/**
	 * Profile ids from the "choixProfil" argument, split on ';'. They are parsed to integers only
	 * when saving.
	 */
	private String[] ids;
	private ArrayList<Integer> mIdProfils;

	public DeplacementAjoutFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ajout_deplacement,
				container, false);

		mCalDeb = Calendar.getInstance();
		mCalFin = Calendar.getInstance();

		// Arguments are optional; without them no trip is loaded and ids stays unset.
		bundle = getArguments();
		mDeplacemntRepo = new DeplacementRepository(getActivity());
		if (bundle != null) {
			ids = bundle.getString("choixProfil").split(";");

			mDeplacement = mDeplacemntRepo.getById(bundle.getInt("deplacements"));
		}
		// getById may return nothing for an unknown id, so fall back to a new trip that has not
		// been saved.
		if(mDeplacement == null)
		{
			mDeplacement = new DeplacementBean();
		}
		// Order matters: initContent and initListner use the views that initView looks up.
		initView();
		initContent();
		initListner();

		return view;
	}

	private void initView() {
		mValider = (RelativeLayout) view.findViewById(R.id.ajout_contact_valider);
		mTitle = (EditText) view.findViewById(R.id.editText1);
		mDateDEb = (RelativeLayout) view.findViewById(R.id.date_debut);
		mDateFin = (RelativeLayout) view.findViewById(R.id.date_fin);
		mDateDebText = (TextView) view.findViewById(R.id.date_debut_text);
		mDateFinText = (TextView) view.findViewById(R.id.date_fin_text);
	}

	/**
	 * Sets the action bar for this screen. For a stored trip it also shows the title and dates,
	 * and adopts the trip's calendars so the dialogs start from the saved values.
	 */
	private void initContent() {
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.deplacement_new));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);

		if(mDeplacement != null && mDateDEb.getId() > 0 )
		{
			mTitle.setText(mDeplacement.getTitre());

			// An existing trip: show its stored dates
			if(mDeplacement.getId() > 0)
			{
				// The fields now refer to the calendars returned by the bean, replacing the ones
				// set to the current time in onCreateView.
				mCalDeb = mDeplacement.getDateDebut();
				mCalFin = mDeplacement.getDateFin();
				mDateDebText.setText(DateUtil.getDate(mDeplacement.getDateDebut()));
				mDateFinText.setText(DateUtil.getDate(mDeplacement.getDateFin()));
			}
		}
	}

	private void initListner() {

		mValider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			


				// All three inputs must be filled before the dates are compared; otherwise the
				// final else branch reports the first missing one.
				if(!mDateDebText.getText().toString().equals("") && !mDateFinText.getText().toString().equals("") && 
						!mTitle.getText().toString().equals("")) {
					// The start date must be before the end date or on the same day
					if((DeplacementAjoutFragment.this.mCalDeb != null && DeplacementAjoutFragment.this.mCalDeb.before(mCalFin))
							|| (DeplacementAjoutFragment.this.mCalDeb != null && DeplacementAjoutFragment.this.mCalDeb.get(Calendar.DAY_OF_MONTH)==DeplacementAjoutFragment.this.mCalFin.get(Calendar.DAY_OF_MONTH)
								&& DeplacementAjoutFragment.this.mCalDeb.get(Calendar.MONTH)==DeplacementAjoutFragment.this.mCalFin.get(Calendar.MONTH) 
							&& DeplacementAjoutFragment.this.mCalDeb.get(Calendar.YEAR)==DeplacementAjoutFragment.this.mCalFin.get(Calendar.YEAR))) {

						// Only the fields the form edits are overwritten on the bean; for a loaded
						// trip the rest stays as read from the repository.
						mDeplacement.setTitre(mTitle.getText().toString());
						mDeplacement.setDateDebut(mCalDeb);
						mDeplacement.setDateFin(mCalFin);
						
						
						// The trip's profiles become exactly the chosen ones. Split keeps empty
						// pieces in the middle, e.g. "3;;7" gives {"3", "", "7"}. The empty one
						// fails Integer.valueOf and is skipped by the catch.
						mDeplacement.setProfils(new ArrayList<Integer>());
						for(String id:ids)
						{
							try{
								mDeplacement.addProfils(Integer.valueOf(id));
							}
							catch(Exception e){
								// Ignore ids that are not numbers
							}
						}

						mDeplacemntRepo.save(mDeplacement);

						((MainActivity)getActivity()).getSupportFragmentManager().
						popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						// Clearing the whole back stack first keeps this form out of the back
						// path; the new list fragment reads the trips again, including this one.
						DeplacementFragment frg = new  DeplacementFragment();
						((MainActivity) getActivity()).changeFragment(frg);
					}
					else {

						if(DeplacementAjoutFragment.this.mDateDebText.getText()!=null && DeplacementAjoutFragment.this.mDateDebText.getText().toString().equals("")) {
							Toast.makeText(getActivity(), "Veuillez renseigner une date de d\u00e9but.", Toast.LENGTH_SHORT).show();	
						}
						else if(DeplacementAjoutFragment.this.mDateFinText.getText()!=null && DeplacementAjoutFragment.this.mDateFinText.getText().toString().equals("")) {
							Toast.makeText(getActivity(), "Veuillez renseigner une date de fin.", Toast.LENGTH_SHORT).show();
						}
						else if(DeplacementAjoutFragment.this.mCalDeb.compareTo(DeplacementAjoutFragment.this.mCalFin) >= 0) {
							// Reached when the dates fail the check above, that is a start after
							// the end on a different day.
							Toast.makeText(getActivity(), "La date de fin doit \u00EAtre post\u00e9rieure \u00e0 la date de d\u00e9but.", Toast.LENGTH_SHORT).show();
						}
					}

				}
				else 
				{
					// Only the first missing field is reported, checked in the order title, start
					// date, end date.
					if(mTitle.getText().toString().equals(""))
					{
						Toast.makeText(getActivity(), "Veuillez renseigner un intitul\u00e9 de s\u00e9jour.", Toast.LENGTH_SHORT).show();
					}
					else if(mDateDebText.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "Veuillez renseigner une date de d\u00e9but.", Toast.LENGTH_SHORT).show();
					} 

					else if(mDateFinText.getText().toString().equals(""))
					{
						Toast.makeText(getActivity(), "Veuillez renseigner une date de fin.", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});


		// Opens a day/month/year picker seeded from mCalDeb. The dialog is not cancelable and has
		// only an OK button, so it closes only by writing the choice back.
		mDateDEb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.date_picker, null);
				final NumberPicker nbPickerJour = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_jour);
				final NumberPicker nbPickerMois = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_mois);
				final NumberPicker nbPickerAnnee = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_annee);

				Integer year = mCalDeb.get(Calendar.YEAR);
				Integer month = mCalDeb.get(Calendar.MONTH);
				Integer day = mCalDeb.get(Calendar.DAY_OF_MONTH);

				// Months run 0 to 11 to match Calendar.MONTH, and are shown with the names from
				// DateUtil.
				nbPickerMois.setMinValue(0);
				nbPickerMois.setMaxValue(11);
				nbPickerMois.setValue(month);
				nbPickerMois.setDisplayedValues(DateUtil.getMonthNames()); 

				// Years outside 1800 to 3000 cannot be picked.
				nbPickerAnnee.setMinValue(1800);
				nbPickerAnnee.setMaxValue(3000);
				nbPickerAnnee.setValue(year);

				nbPickerJour.setMinValue(1);
				// The first day range is the length of the month mCalDeb currently holds.
				nbPickerJour.setMaxValue(mCalDeb.getActualMaximum(Calendar.DAY_OF_MONTH));
				nbPickerJour.setValue(day);


				// Limit the day picker to the number of days in the chosen month
				final NumberPicker.OnValueChangeListener joursDuMois = new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {

						// Day 1 of the chosen month and year; its actual maximum is the month
						// length, e.g. month 0 gives 31 and month 1 in a non-leap year gives 28.
						Calendar mycal = new GregorianCalendar(nbPickerAnnee.getValue(), nbPickerMois.getValue(), 1);
						nbPickerJour.setMaxValue(mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
					}

				};
				// A change of month or of year can alter the month length (February in leap
				// years), so both pickers use the listener.
				nbPickerMois.setOnValueChangedListener(joursDuMois);
				nbPickerAnnee.setOnValueChangedListener(joursDuMois);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Calendar currentCal = Calendar.getInstance();
						mCalDeb.set(Calendar.YEAR, nbPickerAnnee.getValue());
						mCalDeb.set(Calendar.MONTH,nbPickerMois.getValue());
						mCalDeb.set(Calendar.DAY_OF_MONTH,nbPickerJour.getValue());
						// The start takes the current hour and minute; the end dialog sets only
						// the date, so the end keeps its earlier time of day. The same-day rule in
						// the validate button is what lets such a pair pass.
						mCalDeb.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY));
						mCalDeb.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE));


						// Filling this text is what lets the validate button accept the start
						// date.
						mDateDebText.setText(DateUtil.getDate(mCalDeb));


					}


				});
				builder.setView(dialoglayout);
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// Same dialog as for the start date, but bound to mCalFin and its text view.
		mDateFin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.date_picker, null);
				final NumberPicker nbPickerJour = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_jour);
				final NumberPicker nbPickerMois = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_mois);
				final NumberPicker nbPickerAnnee = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_annee);

				Integer year = mCalFin.get(Calendar.YEAR);
				Integer month = mCalFin.get(Calendar.MONTH);
				Integer day = mCalFin.get(Calendar.DAY_OF_MONTH);

				nbPickerMois.setMinValue(0);
				nbPickerMois.setMaxValue(11);
				nbPickerMois.setValue(month);
				nbPickerMois.setDisplayedValues(DateUtil.getMonthNames()); 

				nbPickerAnnee.setMinValue(1800);
				nbPickerAnnee.setMaxValue(3000);
				nbPickerAnnee.setValue(year);

				nbPickerJour.setMinValue(1);
				nbPickerJour.setMaxValue(mCalFin.getActualMaximum(Calendar.DAY_OF_MONTH));
				nbPickerJour.setValue(day);


				// Limit the day picker to the number of days in the chosen month
				final NumberPicker.OnValueChangeListener joursDuMois = new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {

						Calendar mycal = new GregorianCalendar(nbPickerAnnee.getValue(), nbPickerMois.getValue(), 1);
						nbPickerJour.setMaxValue(mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
					}

				};
				nbPickerMois.setOnValueChangedListener(joursDuMois);
				nbPickerAnnee.setOnValueChangedListener(joursDuMois);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mCalFin.set(Calendar.YEAR, nbPickerAnnee.getValue());
						mCalFin.set(Calendar.MONTH,nbPickerMois.getValue());
						mCalFin.set(Calendar.DAY_OF_MONTH,nbPickerJour.getValue());

						// Filling this text is what lets the validate button accept the end date.
						mDateFinText.setText(DateUtil.getDate(mCalFin));


					}


				});
				builder.setView(dialoglayout);
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

	}

}
