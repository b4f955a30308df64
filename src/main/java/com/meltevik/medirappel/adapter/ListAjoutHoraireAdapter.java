/*
 * Backs the list of dose schedules being added or edited, one row per HoraireBean. Each change the
 * user makes is written straight into that bean, so getAllItems returns the edited state. The
 * constructor seeds the list with the given schedule, and addNewHoraire appends a blank one and
 * refreshes the list. In each row, the time opens a 24-hour TimePickerDialog and the dose field
 * parses its text on every change. For forms listed in FORMES_A_DOSE, tapping the unit label
 * switches between the two units, and the label is rebuilt through StringUtils.getPrisePluriel.
 */
package com.meltevik.medirappel.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.StringUtils;
import com.meltevik.medirappel.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Une ligne par horaire de prise : l'heure, choisie dans un sélecteur, et la dose, dont l'unité
 * dépend de la forme du médicament.
 */
public class ListAjoutHoraireAdapter extends BaseAdapter {

	/**
	 * Formes dont la dose se compte soit seule, soit en doses (index des tableaux prise_*).
	 */
	private static final int[] FORMES_A_DOSE = { 3, 5, 10 };

	private Context mContext;
	/**
	 * Form index. It is compared against FORMES_A_DOSE and passed to getPrisePluriel to build
	 * every unit label.
	 */
	private int mForme;
	/**
	 * This list is returned as is by getAllItems, so callers see the live beans that the rows
	 * edit.
	 */
	private ArrayList<HoraireBean> mHoraires = new ArrayList<HoraireBean>();

	/**
	 * En modification, seul l'horaire donné est affiché ; sinon d'autres peuvent être ajoutés.
	 */
	public ListAjoutHoraireAdapter(Context context, int forme, HoraireBean horaire, boolean editMode) {
		mContext = context;
		mForme = forme;
		mHoraires.add(horaire);
		// In edit mode the bean's existing label is left unchanged. Otherwise the label is built
		// from the form and the bean's current unit.
		if (!editMode) {
			horaire.setUniteLabel(StringUtils.getPrisePluriel(context, forme, horaire.getUnite()));
		}
	}

	/**
	 * Appends a blank schedule whose label matches the current form, then notifies the list so it
	 * grows by one row.
	 */
	public void addNewHoraire() {
		HoraireBean horaire = new HoraireBean();
		horaire.setUniteLabel(StringUtils.getPrisePluriel(mContext, mForme, horaire.getUnite()));
		mHoraires.add(horaire);
		notifyDataSetChanged();
	}

	public ArrayList<HoraireBean> getAllItems() {
		return mHoraires;
	}

	@Override
	public int getCount() {
		return mHoraires.size();
	}

	@Override
	public HoraireBean getItem(int position) {
		return mHoraires.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Une ligne neuve à chaque appel, pour ne pas garder l'écouteur d'une autre ligne
		final View view = LayoutInflater.from(mContext).inflate(R.layout.item_ajout_horaire, null);
		final HoraireBean horaire = getItem(position);
		final TextView heure = (TextView) view.findViewById(R.id.item_horaire_heure);
		final TextView unite = (TextView) view.findViewById(R.id.item_horaire_unite);
		EditText posologie = (EditText) view.findViewById(R.id.item_horaire_posologie);

		// Rows are numbered from 1 in the hint, so position 0 shows "Horaire 1".
		heure.setHint("Horaire " + (position + 1));
		// The text stays empty, showing the hint, until a time has been set on the bean.
		if (horaire.isHeureSetted()) {
			heure.setText(DateUtil.getHourLabel(horaire.getHeure()));
		}
		heure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the bean's current time, in 24-hour mode because the last
				// argument is true.
				Calendar cal = horaire.getHeure();
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
						// Only the hour and minute are set. The date, seconds and milliseconds
						// stay those of the moment the time is picked.
						Calendar choix = Calendar.getInstance();
						choix.set(Calendar.HOUR_OF_DAY, hourOfDay);
						choix.set(Calendar.MINUTE, minute);
						horaire.setHeure(choix);
						heure.setText(DateUtil.getHourLabel(horaire.getHeure()));
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});

		// The text is set before the watcher is added, so filling the field does not write back
		// into the bean.
		posologie.setText(Utils.floatToNiceString(horaire.getPosologie()));
		posologie.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is not a number, such as an empty field while the user is typing,
				// leaves the previous dose in the bean.
				if (Utils.isNumber(s.toString())) {
					horaire.setPosologie(Float.parseFloat(s.toString()));
				}
			}
		});

		unite.setText(horaire.getUniteLabel());
		// Only forms in FORMES_A_DOSE get a click handler. Because each row is freshly inflated,
		// the label of any other form does not react to taps.
		for (int forme : FORMES_A_DOSE) {
			if (forme == mForme) {
				// Un appui passe de l'unité seule aux doses, et inversement
				unite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any unit other than UNITE_ALONE becomes UNITE_ALONE, and UNITE_ALONE
						// becomes UNITE_DOSE. The label is then rebuilt and shown.
						horaire.setUnite(horaire.getUnite() == HoraireBean.UNITE_ALONE ? HoraireBean.UNITE_DOSE
								: HoraireBean.UNITE_ALONE);
						horaire.setUniteLabel(StringUtils.getPrisePluriel(mContext, mForme, horaire.getUnite()));
						unite.setText(horaire.getUniteLabel());
					}
				});
			}
		}
		return view;
	}
}
