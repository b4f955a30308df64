/*
 * Confirms a deletion and then performs it: with an horaire argument it removes that one horaire,
 * otherwise it removes the whole medicament with its horaires and its alarm. onCreateView reads
 * the arguments, and initView sets the title and wires the cancel and ok buttons. The ok button
 * ends by going back one or two screens. The medicament argument is needed in both cases, because
 * each horaire removal also clears the medicament's generated horaires.
 */
package com.meltevik.medirappel.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.widjets.HelveticaNeueLTStdLightTextview;

import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class ConfirmDeleteFragment extends BaseFragment {

	public static final String ARGUMENT_HORAIRE = "argument_horaire";
	public static final String ARGUMENT_TRAITEMENT = "argument_traitement";
	/**
	 * Only the presence of this key counts: any value, even false, means a single back step.
	 */
	public static final String ARGUMENT_MUST_BACK_ONCE = "argument_must_back_once";

	private View mMainView;
	private HoraireBean mHoraire;
	private MedicamentBean mTraitement;
	private boolean mMustBackOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.fragment_confirm_remove, container, false);

		mHoraire = (HoraireBean) getArguments().get(ARGUMENT_HORAIRE);
		mTraitement = (MedicamentBean) getArguments().get(ARGUMENT_TRAITEMENT);
		mMustBackOnce = getArguments().get(ARGUMENT_MUST_BACK_ONCE) != null;

		initView();

		// No horaire means a whole medicament is being deleted, so the prompt text is replaced.
		if (mHoraire == null) {

			((HelveticaNeueLTStdLightTextview) mMainView.findViewById(R.id.textViewConfirmDelete)).setText("Voulez-vous supprimer ce médicament ?");
		}

		return mMainView;
	}

	private void initView() {

		if (mHoraire == null) {

			((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.medic_title));
		} else {

			((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.horaire_title));
		}
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setActionBarDelVisibility(false);

		mMainView.findViewById(R.id.layoutConfirmRemoveCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).onBackPressed();
			}
		});

		mMainView.findViewById(R.id.layoutConfirmRemoveOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHoraire == null) {
					MedicamentRepository medRepo = new MedicamentRepository(getActivity());
					// The medicament-level alarm is removed only when alerte equals 1.
					if (mTraitement.getAlerte().intValue() == 1)
						AlarmUtil.removeAlarm(getActivity(), mTraitement);					
					HoraireRepository horaireRepo = new HoraireRepository(getActivity());					
					// The medicament's horaires are removed before the medicament row itself is
					// deleted.
					List<HoraireBean> horaires = horaireRepo.getAllByMid(mTraitement.getId());
					for (HoraireBean horaire : horaires){	
						removeHoraire(horaire);
					}
					medRepo.delete(mTraitement);
				} else {
					removeHoraire(mHoraire);
				}
				((MainActivity) getActivity()).onBackPressed();
				// Without the flag, a second back step also leaves the screen that opened this
				// one.
				if (!mMustBackOnce)
					((MainActivity) getActivity()).onBackPressed();
			}
		});
	}
	
	/**
	 * Requires mTraitement to be non-null. It first deletes all generated horaires of that
	 * medicament, plus those with mid -1, together with their alarms, and then deletes the given
	 * horaire and its alarm.
	 */
	protected void removeHoraire(HoraireBean horaire){
		HoraireRepository horaireRepo = new HoraireRepository(getActivity());
		horaireRepo.removeAllGeneratedHoraireByMedId(getActivity(), mTraitement, mTraitement.getId());
		horaireRepo.delete(horaire);
		AlarmUtil.removeAlarmByHoraire(getActivity(), mTraitement, horaire);
	}
}
