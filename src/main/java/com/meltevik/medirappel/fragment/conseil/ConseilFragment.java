/*
 * Lists the advice topics and opens the matching detail page when a row is tapped. onCreateView
 * inflates the list layout and then runs initView, initContent and initListner in turn. initView
 * finds the ListView, initContent sets the action bar for a top-level screen and binds the titles
 * through ConseilListAdapter, and initListner adds the click handler. A tapped position becomes
 * the "type" argument of a new ConseilDetailFragment passed to MainActivity.changeFragment, so the
 * order of the titles here must match the cases there.
 */
package com.meltevik.medirappel.fragment.conseil;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ConseilListAdapter;
import com.meltevik.medirappel.fragment.BaseFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class ConseilFragment extends BaseFragment {
	
	private View view;
	private ListView mListView;
	/**
	 * Kept as a field so it lasts across repeated onCreateView calls on the same instance.
	 */
	private ArrayList<String> mListItem = new ArrayList<String>();
	private ConseilListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_conseil, container, false);
		
		initView();
		initContent();
		initListner();
		
		return view;
	}
	
	private void initView() 
	{		
		mListView = (ListView) view.findViewById(R.id.conseil_listView);		
	}

	private void initContent()
	{
		((MainActivity) getActivity()).setActionBarDelVisibility(false);
		((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.menu_conseils));
		((MainActivity) getActivity()).setActionBarTitleVisibility(true);
		((MainActivity) getActivity()).setActionBarBackVisibility(false);
		((MainActivity) getActivity()).setVisibilityButtonDel(false);
		// The empty check stops the eleven titles being added again when onCreateView runs a
		// second time on this instance, which would otherwise give 22 rows.
		if(mListItem.size() == 0){
					
			mListItem.add(getActivity().getString(R.string.conseil_list_automedication));
			mListItem.add(getActivity().getString(R.string.conseil_list_conduite));
			// Index 2 is the conservation topic, the one the detail page inflates with its own
			// layout.
			mListItem.add(getActivity().getString(R.string.conseil_list_conservation));
			mListItem.add(getActivity().getString(R.string.conseil_list_destruction));
			mListItem.add(getActivity().getString(R.string.conseil_list_armoire));
			mListItem.add(getActivity().getString(R.string.conseil_list_peremption));
			mListItem.add(getActivity().getString(R.string.conseil_list_photosensibilisation));
			mListItem.add(getActivity().getString(R.string.conseil_list_prendre));
			mListItem.add(getActivity().getString(R.string.conseil_list_ranger));
			mListItem.add(getActivity().getString(R.string.conseil_list_transport));
			mListItem.add(getActivity().getString(R.string.conseil_list_tri));
		}
		
		mAdapter = new ConseilListAdapter(getActivity(), mListItem);
		mListView.setAdapter(mAdapter);
	}
	
	private void initListner()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Bundle bundle = new Bundle();
				// Each position from 0 to 10 is stored unchanged as the type; for example, tapping
				// the fifth row (position 4) opens type 4. A position outside that range leaves
				// the bundle empty, which the detail page reads as 0.
				switch (position) {
				case 0:
					bundle.putInt("type", 0);
					break;
				case 1:
					bundle.putInt("type", 1);
					break;
				case 2:
					bundle.putInt("type", 2);
					break;
				case 3:
					bundle.putInt("type", 3);
					break;
				case 4:
					bundle.putInt("type", 4);
					break;
				case 5:
					bundle.putInt("type", 5);
					break;
				case 6:
					bundle.putInt("type", 6);
					break;
				case 7:
					bundle.putInt("type", 7);
					break;
				case 8:
					bundle.putInt("type", 8);
					break;
				case 9:
					bundle.putInt("type", 9);
					break;
				case 10:
					bundle.putInt("type", 10);
					break;
					
				}

				// A new detail fragment is made for each tap, and its arguments are set before the
				// swap because it reads them in onCreateView.
				ConseilDetailFragment fragment = new ConseilDetailFragment();
				fragment.setArguments(bundle);
				((MainActivity) getActivity()).changeFragment(fragment);
			
			}
		});
	}
	
}
