/*
 * Home screen that reads every stored profile each time its view is created and picks one of two
 * layouts. With profiles, it shows them in a swipeable pager and offers an add-medication button;
 * with none, it shows only a button to create a profile. onCreateView loads the profiles, then
 * runs initView, initContent and initListner in that order, and each one branches on the same
 * non-empty test of mProfils. Until a marker is stored, a terms dialog that cannot be cancelled is
 * shown, and tapping its accept text stores the marker.
 */
package com.meltevik.medirappel.fragment.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.MyPagerAdapter;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.profil.ChoixProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilAjoutFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ViewPager;

public class HomeFragment extends BaseFragment {

	private View view;
	private ViewPager pager;

	private PagerAdapter mPagerAdapter;

	private RelativeLayout mAddContact;
	private RelativeLayout mAddMedic;

	/**
	 * Set in onCreateView; null or empty selects the no-profile layout and leaves pager and
	 * mAddMedic unset.
	 */
	private List<ProfilBean> mProfils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reloaded on every view creation, so coming back to this screen reflects profiles added
		// or removed meanwhile.
		mProfils = new ProfilRepository(getActivity()).getAll();
		if(mProfils != null && mProfils.size()>0){
			view = inflater.inflate(R.layout.fragment_home, container, false);
		}else{
			view = inflater.inflate(R.layout.layout_home_no_profil, container, false);
		}
		// These calls must follow the inflate: initView looks up views in view, and initContent
		// and initListner use the fields it sets.
		initView();
		initContent();
		initListner();
		try {
			// Only whether the key loads as non-null matters here; whatever value is saved, the
			// dialog is skipped.
			if (Utils.load("firstLoadCGU", getActivity()) == null) {
				View content = View.inflate(getActivity(),
						R.layout.alertdialog_cgu, null);

				// setCancelable(false) keeps back from dismissing the dialog, so only the accept
				// text closes it.
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).setView(content).setCancelable(false)
						.create();
				TextView accepte = (TextView) content
						.findViewById(R.id.cgu_accepte);
				accepte.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// A failed save is only printed, and the dialog is still dismissed.
							Utils.save("", "firstLoadCGU", getActivity());
						} catch (IOException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return view;
	}

	private void initView() {
		// Each layout holds only its own button, so only the matching field is looked up and the
		// other stays null.
		if(mProfils != null && mProfils.size()>0){
			pager = (ViewPager) view.findViewById(R.id.pager_photo_detail);
			mAddMedic = (RelativeLayout) view.findViewById(R.id.profil_bouton_add_medoc);
		}else{
			mAddContact = (RelativeLayout) view.findViewById(R.id.ajout_contact_valider);
		}
	}



	/**
	 * Returns the list loaded by the last onCreateView, or null before the first one.
	 */
	public List<ProfilBean> getProfiles() {
		return mProfils;
	}


	private void initContent() {
		// Hides the delete, title and back action-bar elements on the UI thread; the cast requires
		// the host to be a MainActivity.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((MainActivity) getActivity()).setActionBarDelVisibility(false);
				((MainActivity) getActivity()).setActionBarTitleVisibility(false);
				((MainActivity) getActivity()).setActionBarBackVisibility(false);
				((MainActivity) getActivity()).setVisibilityButtonDel(false);
				
			}
		});
		
		if(mProfils != null && mProfils.size()>0){
			// The child fragment manager is passed because the pager sits inside this fragment's
			// own view.
			mPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), null,
					mProfils, HomeFragment.this);

			pager.setAdapter(mPagerAdapter);
		}
		
	}

	private void initListner() {
		// mAddContact is non-null only when the no-profile layout was inflated, so this null check
		// stands in for the layout test.
		if(mAddContact != null){
			mAddContact.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProfilAjoutFragment frg = new ProfilAjoutFragment();
					((MainActivity) getActivity()).changeFragment(frg);
					
				}
			});
		}
		if(mProfils != null && mProfils.size()>0){
			mAddMedic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChoixProfilFragment contactFrg = new ChoixProfilFragment();
					((MainActivity) getActivity()).setActionBarBackVisibility(true);
					((MainActivity) getActivity()).changeFragment(contactFrg);
					
					
				}
			});
		}
	}

}
