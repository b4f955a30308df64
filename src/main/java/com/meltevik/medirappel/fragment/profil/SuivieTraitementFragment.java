/*
 * Lets the user pick a start date and a period for a treatment report, then opens
 * SuivieTraitementWebviewFragment to print or share it. onCreateView finds the widgets, sets
 * today's date on the first creation only, and fills the period spinner. onViewCreated then wires
 * the date dialog and the two buttons and displays the date. The day, month and year fields hold
 * the chosen date across re-creations of this instance's view and are read by setDateText and the
 * button listener. Month is zero-based as in Calendar, matching the monthNames index.
 */
package com.meltevik.medirappel.fragment.profil;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.CustomArrayAdapter;
import com.meltevik.medirappel.fragment.BaseFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.Spinner;

public class SuivieTraitementFragment extends BaseFragment {

	/**
	 * The arguments bundle is passed on to the report fragment, so an entry stored under this key
	 * travels with it.
	 */
	public static final String ARGUMENT_PROFIL_ID = "argument_profil_id";

	private RelativeLayout mButtonPrint;
	private RelativeLayout mButtonShare;
	private RelativeLayout mDateDeb;
	private TextView mDateDebutText;
	private TextView mFreqText;

	private int day;
	private int month;
	private int year;
	
	/**
	 * Indexed by Calendar's zero-based month, 0 for January through 11 for December.
	 */
	private String[] monthNames = {"Janvier","Février","Mars","Avril","Mai","Juin","Juillet","Août","Septembre","Octobre","Novembre","Decembre"};

	private int mFreqPosition;

	private View view;

	private Spinner mSpinnerJour;

	/**
	 * Fields outlive a re-created view, so this flag keeps a date already chosen from being reset
	 * to today.
	 */
	private boolean mFirstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_suivi_traitement, container, false);
		mDateDeb = (RelativeLayout) view.findViewById(R.id.date_debut);
		mButtonPrint = (RelativeLayout) view.findViewById(R.id.suivi_print);
		mButtonShare = (RelativeLayout) view.findViewById(R.id.suivi_share);
		mDateDebutText = (TextView) view.findViewById(R.id.date_debut_text);

		if(mFirstTime) {
			mFirstTime = false;
			day  = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			month = Calendar.getInstance().get(Calendar.MONTH);
			year = Calendar.getInstance().get(Calendar.YEAR);
		}

		// Liste le type de frequence
		mSpinnerJour = (Spinner)view.findViewById(R.id.frequence_spinner);
		String[] types = getResources().getStringArray(R.array.array_suivie);
		CustomArrayAdapter<String> adapter = new CustomArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		adapter.setTypeFace("fonts/HelveticaLTStd-Light.otf");
		mSpinnerJour.setAdapter(adapter);
		// Reset on every view creation, so the setSelection call in onViewCreated always picks the
		// first period.
		mFreqPosition = 0;
		mSpinnerJour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mFreqPosition = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Android's printing framework starts with KitKat (API 19), so the print button is hidden
		// on older systems.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			mButtonPrint.setVisibility(View.GONE);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((MainActivity)getActivity()).setActionBarBackVisibility(true);
		// Listener select date debut
		mDateDeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater li = getLayoutInflater();
				final View dialoglayout = li.inflate(R.layout.date_picker, null);

				final NumberPicker nbPickerJour = (NumberPicker)dialoglayout.findViewById(R.id.number_picker_jour);
				final NumberPicker nbPickerMois = (NumberPicker)dialoglayout.findViewById(R.id.number_picker_mois);
				final NumberPicker nbPickerAnnee = (NumberPicker)dialoglayout.findViewById(R.id.number_picker_annee);

				Calendar.getInstance();

				nbPickerMois.setMinValue(0);
				nbPickerMois.setMaxValue(11); // (nbre mois - 1)
				nbPickerMois.setValue(month);
				nbPickerMois.setDisplayedValues(monthNames);

				nbPickerAnnee.setMinValue(1800);
				nbPickerAnnee.setMaxValue(3000);
				nbPickerAnnee.setValue(year);

				// The day picker allows up to the last day of the month shown.
				nbPickerJour.setMinValue(1);

				// The maximum follows the real month length: month 1 (February) of 2024 gives 29,
				// of 2023 gives 28.
				nbPickerJour.setMaxValue(new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH));				
				nbPickerJour.setValue(day);


				// Shared by the month and year pickers, so changing either one recomputes the day
				// range; switching from January to April lowers the maximum from 31 to 30.
				final NumberPicker.OnValueChangeListener joursDuMois = new NumberPicker.OnValueChangeListener() {            
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal){
						Calendar mycal = new GregorianCalendar(nbPickerAnnee.getValue(), nbPickerMois.getValue(), 1);
						nbPickerJour.setMaxValue(mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
				};
				nbPickerMois.setOnValueChangedListener(joursDuMois);
				nbPickerAnnee.setOnValueChangedListener(joursDuMois);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				// The picked values are copied into the fields only when OK is pressed.
				builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						year = nbPickerAnnee.getValue();
						month = nbPickerMois.getValue();
						day = nbPickerJour.getValue();

						setDateText();												
					}
				});

				builder.setView(dialoglayout);

				AlertDialog alert = builder.create();
				alert.show();					
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuivieTraitementWebviewFragment frg = new SuivieTraitementWebviewFragment();

				// This fragment's own bundle is reused, so the caller must have set arguments; the
				// entries added here also stay in this fragment's bundle.
				Bundle args = getArguments();
				args.putString("argument_periode", mSpinnerJour.getSelectedItem().toString());

				// getInstance keeps the current time of day; only the year, month and day are
				// overwritten.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR,year);
				calendar.set(Calendar.MONTH,month);
				calendar.set(Calendar.DAY_OF_MONTH,day);

				args.putSerializable("argument_date_begin",calendar);
				// One listener serves both buttons, and this flag is true only when the print
				// button was the one clicked.
				args.putSerializable("argument_source_must_print",(v.getId() == mButtonPrint.getId()));

				frg.setArguments(args);
				((MainActivity)getActivity()).changeFragment(frg);	
			}
		};

		mButtonPrint.setOnClickListener(listener);
		mButtonShare.setOnClickListener(listener);

		mSpinnerJour.setSelection(mFreqPosition);		
		setDateText();
	}

	private void setDateText() {
		// Builds text such as "5 Mars 2024 " for month 2, with a trailing space.
		String dateText =  day+" "+monthNames[month]+" "+year+" ";	
		mDateDebutText.setText(dateText);
	}

}
