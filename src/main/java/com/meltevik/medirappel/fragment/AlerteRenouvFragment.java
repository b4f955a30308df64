/*
 * Shows a list of medicaments whose ids arrive as one semicolon-separated argument, loading each
 * from MedicamentRepository before the adapter is built. When any loaded medicament has a count of
 * zero or less, the header text is rewritten in place. initView then sets up the action bar and
 * binds the list, together with the position argument, to AlerteRenouvAdapter.
 */
package com.meltevik.medirappel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.AlerteRenouvAdapter;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.widjets.HelveticaNeueLTStdLightTextview;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class AlerteRenouvFragment extends BaseFragment {

	private Context mContext;
	private Bundle bundle;
	private View view;

	private ProfilBean mProfil;

	private ListView mListView;
	private AlerteRenouvAdapter mAdapter;
	private ArrayList<MedicamentBean> mTraitements;
	private MedicamentRepository mMedRepo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_alerte_renouv, container, false);
		bundle = getArguments();
		mTraitements = new ArrayList<MedicamentBean>();
		mMedRepo = new MedicamentRepository(getActivity());

		
		if (bundle != null) {
			String s = bundle.getString("finMed");
			
			// Example: "3;7;x" leads to lookups for 3 and 7, while "x" makes Integer.valueOf throw
			// and is skipped by the empty catch, as is any failing lookup.
			String[] ids = s.split(";");
			for (String idMed : ids) {
				try {
					MedicamentBean med = mMedRepo.getById(Integer.valueOf(idMed));
					mTraitements.add(med);

				} catch (Exception e) {
				}
			}
		}

		if (mTraitements.size()>0) {
			boolean showEndMessage = false;
			for (int i = 0; i < mTraitements.size(); i++) {
				// A single medicament at zero or below is enough to switch the message.
				if (mTraitements.get(i).getNbMed() <= 0)
					showEndMessage = true;
			}

			if (showEndMessage) {
				HelveticaNeueLTStdLightTextview textView1 = (HelveticaNeueLTStdLightTextview) view.findViewById(R.id.helveticaNeueLTStdLightTextview1);
				// Rewrites the layout's own text by removing every "bientôt " and replacing every
				// "bien" with "pouvoir".
				String message = textView1.getText().toString().replace("bientôt ", "").replace("bien", "pouvoir");
				textView1.setText(message);
			}
		}

		// Runs after mTraitements is filled, because initView hands that list to the adapter.
		initView();
		initContent();
		initListner();
		return view;
	}

	private void initView() {

		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		((MainActivity) getActivity()).setTitleText(getResources().getString(R.string.parametre_toggle2));

		mListView = (ListView) view.findViewById(R.id.listView1);

		// The adapter receives the same list instance and the int stored under "position", which
		// Bundle.getInt returns as 0 when the key is absent.
		mAdapter = new AlerteRenouvAdapter(getActivity(), mTraitements, bundle.getInt("position"));
		mListView.setAdapter(mAdapter);
	}

	private void initContent() {

	}

	private void initListner() {

	}
}
