/*
 * Lets the user pick a medication form from a string-array list, storing the choice under
 * "formeChoisit" and highlighting the previous pick. onCreateView reads optional schedule ids from
 * the arguments, then initView, initContent and initListner set up the list, the action bar and
 * click handling, in that order. Picking a form that differs from the stored one deletes each
 * schedule whose id was passed in, then the screen pops off the back stack.
 */
package com.meltevik.medirappel.fragment.medicament;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ChoixFormeAdapter;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;

public class ChoixFormeFragment extends BaseFragment {

	private ListView mListView;

	private ChoixFormeAdapter mAdapter;

	private HoraireRepository mHoraireRepo;

	private RelativeLayout mValider;

	/**
	 * Index of the previously stored form, or -1 when none is stored; compared on click to detect
	 * a change.
	 */
	private int lastPosition;

	private Bundle bundle;

	/**
	 * Schedule ids as strings, set only when the arguments carry them; while null, changing the
	 * form deletes nothing.
	 */
	private String[] lstIdHoraires;

	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_choix_forme, container, false);
		
		bundle = getArguments();
		if (bundle != null && bundle.containsKey("lstIdHoraire")) {
			lstIdHoraires = bundle.getStringArray("lstIdHoraire");
		}
		initView();
		initContent();
		initListner();
		return view;
	}

	private void initView() {
		mListView = (ListView) view.findViewById(R.id.list);
		mValider = (RelativeLayout) view.findViewById(R.id.valider);
		// A GONE view measures 0 high, so the listener below applies no padding while the button
		// stays hidden.
		mValider.setVisibility(View.GONE);
		// Once the validate button is laid out, pad the list's last item by its height
		mValider.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int height = mValider.getHeight();
						// if the height is found, apply it to the adapter
						if (height > 1) {
							// Pads by the button height plus 40, e.g. a 120-pixel button gives
							// 160; the listener is then removed so this runs once.
							mAdapter.setLastPadding( height + 40);
							// removeOnGlobalLayoutListener exists only from API 16; older versions
							// need the deprecated removeGlobalOnLayoutListener.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								mValider.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								mValider.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						}
					}
				});
	}

	private void initContent() {

		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.forme_title));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);

		// The clicked list position indexes this array and is the value stored as the chosen form.
		String[] formes = getActivity().getResources().getStringArray(R.array.medic_array);
		lastPosition = -1;
		try {
			// check if the value has already stored
			if (Utils.load("formeChoisit", getActivity()) != null) {
				// Cast to Integer to match the position saved by the click handler.
				lastPosition = (Integer) Utils.load("formeChoisit", getActivity());
			} else {
				lastPosition = -1;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mAdapter = new ChoixFormeAdapter(getActivity(), formes, lastPosition);
		mListView.setAdapter(mAdapter);

	}

	private void initListner() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View listItemView,
					int position, long id) {
				try {
					// The new position is stored before any deletion, and on IOException the
					// screen still pops.
					Utils.save(position, "formeChoisit", getActivity());
					// check if the position of the form is changed then delete all the previous
					// schedules
					if (lastPosition != position && lstIdHoraires != null) {
						// Created only here, when schedules actually need deleting.
						mHoraireRepo = new HoraireRepository(getActivity());
						for (String idHoraire : lstIdHoraires) {
							HoraireBean horaire = (HoraireBean) mHoraireRepo
									.getById(Long.parseLong(idHoraire));
							mHoraireRepo.delete(horaire);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
			}
		});
	}
}
