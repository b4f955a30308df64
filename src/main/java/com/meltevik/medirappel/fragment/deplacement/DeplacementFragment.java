/*
 * Shows the stored trips in a list, or an empty-state bubble when there are none, and lets the
 * user add, open or delete trips. The trips are read once from the repository in onCreateView and
 * kept in mDeplacements, whose positions the adapter and click handlers index into. Deletion is a
 * mode switched on and off through the activity's action bar buttons: entering it swaps each row's
 * image for a checkbox, and confirming deletes the checked trips and reloads the list.
 */
package com.meltevik.medirappel.fragment.deplacement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.DeplacementListAdapter;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class DeplacementFragment extends BaseFragment {

	private View view;
	private ListView mListView;
	private DeplacementListAdapter mAdapter;
	private RelativeLayout mBulle;
	private RelativeLayout mAjout;

	/**
	 * Trips in list order; item clicks and deletion use positions into it, so it must match the
	 * adapter's data.
	 */
	private List<DeplacementBean> mDeplacements;

	public DeplacementFragment() {

	}

	private ArrayList<String> mListItem = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_deplacement, container, false);
		DeplacementRepository mole = new DeplacementRepository(getActivity());
		mDeplacements = mole.getAll();
		
		initView();
		initContent();
		initListner();

		return view;
	}

	private void initView() {
		mListView = (ListView) view.findViewById(R.id.listView1);
		mBulle = (RelativeLayout) view.findViewById(R.id.bulle);
		mAjout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
	}

	private void initContent() {
		// With no trips the delete button is hidden from the action bar; otherwise it is shown.
		if(mDeplacements==null || mDeplacements.size()<=0)
		{
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.menu_deplacement));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(false);
		} else
		{
			((MainActivity) getActivity()).setActionBarDelVisibility(true);
			((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.menu_deplacement));
			((MainActivity) getActivity()).setActionBarTitleVisibility(true);
			((MainActivity) getActivity()).setActionBarBackVisibility(false);
		}
		((MainActivity) getActivity()).setVisibilityButtonDel(false);
		
		
		
		// Either the list or the empty-state bubble is made visible here, and the other one is
		// hidden.
		if(mDeplacements!=null && mDeplacements.size()>0 ) {
			mBulle.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			mAdapter = new DeplacementListAdapter(getActivity(),mDeplacements);

			mListView.setAdapter(mAdapter);

		}
		else
		{
			mBulle.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void initListner() {

		mAjout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				

				// Adding a trip starts with choosing profiles, not with the trip form.
				ChoixProfilDeplacement ajoutFrg = new ChoixProfilDeplacement();
				((MainActivity) getActivity()).changeFragment(ajoutFrg);
			}
		});

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.header_delete)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).setVisibilityButtonDel(true);
				((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(false);
				((MainActivity) getActivity()).setActionBarDelVisibility(false);
				((MainActivity) getActivity()).setActivateButtonDel(false);

				// The adapter is told about the mode, and the loop changes the row views currently
				// attached to the ListView, since getChildCount counts only those.
				mAdapter.setCheckVisibility(true);

				for(int i = 0;i<mListView.getChildCount();i++) {
					View item = mListView.getChildAt(i);
					item.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
					item.findViewById(R.id.checkBox1).setVisibility(View.VISIBLE);
				}


			}
		});

		((MainActivity) getActivity()).mActionBar.findViewById(R.id.actionbar_cancel_del)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).setVisibilityButtonDel(false);
				((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
				((MainActivity) getActivity()).setActionBarDelVisibility(true);
				((MainActivity) getActivity()).setActivateButtonDel(false);

				mAdapter.setCheckVisibility(false);

				for(int i = 0;i< mListView.getChildCount();i++) {
					View item = mListView.getChildAt(i);

					item.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
					CheckBox check = (CheckBox) item.findViewById(R.id.checkBox1);
					item.findViewById(R.id.checkBox1).setVisibility(View.INVISIBLE);
					// Leaving the mode also unchecks every visible box.
					if(check.isChecked())
					{
						check.setChecked(false);
					}
				}


			}
		});


		((MainActivity) getActivity()).mActionBar.findViewById(R.id.actionbar_confirm_del)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> indexToDel = mAdapter.getIndexToDel();
				// With nothing checked, the click does nothing and the mode stays on.
				if(indexToDel.size()>0) {
					mAdapter.setCheckVisibility(false);
					DeplacementRepository mDeplacementRepo =new DeplacementRepository(getActivity());
					// The indexes refer to mDeplacements as it was before deletion. The list is
					// replaced only after the loop, so each index still points to the intended
					// trip; e.g. checked indexes 0 and 2 delete the first and third trips.
					for(Integer integer:indexToDel) {
						mDeplacementRepo.delete(mDeplacements.get(integer));
					}
					// Reload and rebuild the adapter so positions match the remaining trips.
					mDeplacements = mDeplacementRepo.getAll();
					mAdapter = new DeplacementListAdapter(getActivity(),mDeplacements);
					mListView.setAdapter(mAdapter);


					((MainActivity) getActivity()).setVisibilityButtonDel(false);
					((MainActivity) getActivity()).setOnlyActionBarTitleVisibility(true);
					((MainActivity) getActivity()).setActionBarDelVisibility(true);
					((MainActivity) getActivity()).setActivateButtonDel(false);
					// After deleting the last trip, show the empty-state bubble and hide the
					// delete button.
					if(mDeplacements.size()<=0) {
						
						mBulle.setVisibility(View.VISIBLE);
						((MainActivity) getActivity()).setActionBarDelVisibility(false);
					} 
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				// The clicked position maps straight into mDeplacements to get the trip id passed
				// under the "deplacement" key.
				bundle.putInt("deplacement", mDeplacements.get(position).getId());

					DeplacementDetailFragment frg = new DeplacementDetailFragment();
					frg.setArguments(bundle);
					((MainActivity) getActivity()).changeFragment(frg);
				
				
				// The information dialog is shown right after asking the activity to switch to the
				// detail fragment, with a single button that only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.deplacement_popup));
				builder.setCancelable(false)
				.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				
				
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

	}

}
