/*
 * Shows the stored contacts in a list, or a placeholder bubble when there are none, and sets up
 * the hosting MainActivity's action bar for a delete mode. Contacts are loaded once from
 * ContactRepository in onCreateView. mContacts is the list that row positions and deletion indices
 * point into, so the adapter must always be built from that same list. The action bar delete
 * button turns rows into checkboxes, cancel turns them back, and confirm deletes the checked
 * contacts, reloads the list and rebuilds the adapter. Tapping a row opens the detail fragment,
 * the emergency row offers to dial, and the add row opens the creation fragment.
 */
package com.meltevik.medirappel.fragment.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ContactListAdapter;
import com.meltevik.medirappel.bdd.contact.ContactBean;
import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ContactFragment extends BaseFragment {
	
	private View view;
	private RelativeLayout mUrgence, mAjout, mBulle;
	private ListView mListView;
	private List<ContactBean> mContacts;
	private ContactListAdapter mAdapter;
	private ArrayList<String> mListItem = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_contact, container, false);
		
		try {
			// Stores null under the "currentIcon" key; a failed write is only logged, so the view
			// is still built.
			Utils.save(null, "currentIcon", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Loaded before initView because initContent chooses between the list and the bubble from
		// this list.
		mContacts = new ContactRepository(getActivity()).getAll();
		initView();
		
		return view;
	}

	private void initView() {
		mUrgence = (RelativeLayout) view.findViewById(R.id.contact_urgence);
		mListView = (ListView) view.findViewById(R.id.contact_list);
		mBulle = (RelativeLayout) view.findViewById(R.id.contact_bulle);
		mAjout = (RelativeLayout)view.findViewById(R.id.contact_ajouter);
		
		// Views must be looked up first, since initContent and initListner use these fields
		// directly.
		initContent();
		initListner();
	}

	private void initContent() {
		// Both branches set the same title and hide the back button; only the action bar delete
		// button differs, shown only when there is at least one contact.
		if(mContacts != null && mContacts.size() > 0){
			((MainActivity)getActivity()).setActionBarDelVisibility(true);
			((MainActivity)getActivity()).setTitleText(getActivity().getResources().getString(R.string.menu_contact));
			((MainActivity)getActivity()).setActionBarTitleVisibility(true);
			((MainActivity)getActivity()).setActionBarBackVisibility(false);
		}else{
			((MainActivity)getActivity()).setActionBarDelVisibility(false);
			((MainActivity)getActivity()).setTitleText(getActivity().getResources().getString(R.string.menu_contact));
			((MainActivity)getActivity()).setActionBarTitleVisibility(true);
			((MainActivity)getActivity()).setActionBarBackVisibility(false);
		}
		
		((MainActivity)getActivity()).setVisibilityButtonDel(false);
		
		// With no contacts, mAdapter stays null and the list is hidden behind the bubble.
		if(mContacts != null && mContacts.size() > 0){
			mBulle.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter = new ContactListAdapter(getActivity(), mContacts);
			mListView.setAdapter(mAdapter);
		}else{
			mBulle.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		
	}

	private void initListner() {
		
        mUrgence.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	 // Not cancelable, so the dialog closes only through one of its two buttons;
            	 // Annuler does nothing but close it.
            	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false)
                       .setPositiveButton("Appeler", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	   // ACTION_DIAL opens the dialer with the number filled in rather
                        	   // than placing the call itself.
                        	   Intent i = new Intent(Intent.ACTION_DIAL);
                        	   i.setData(Uri.parse("tel:"+"112"));
                        	   getActivity().startActivity(i);
                           }
                       })
                       .setNegativeButton("Annuler", new DialogInterface.OnClickListener()
                       {
                           public void onClick(DialogInterface dialog, int id){
                        	   
                           }
                       });
                builder.setMessage("Appeler le 112 ?");
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
		
        mAjout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ContactAjoutFragment ajoutFrg = new ContactAjoutFragment();
				((MainActivity)getActivity()).changeFragment(ajoutFrg);
            }
        });
		
	 ((MainActivity)getActivity()).mActionBar.findViewById(R.id.header_delete).setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
        	 ((MainActivity)getActivity()).setActivateButtonDel(false);
        	 ((MainActivity)getActivity()).setVisibilityButtonDel(true);
        	 ((MainActivity)getActivity()).setOnlyActionBarTitleVisibility(false);
        	 ((MainActivity)getActivity()).setActionBarDelVisibility(false);
        	 // getChildCount counts only the rows currently laid out, so only those are switched
        	 // from arrow to checkbox here; the adapter's check flag is set as well.
        	 for(int i = 0;i<mListView.getChildCount(); i++){
        		 mAdapter.setCheckVisibility(true);
        		 View item = mListView.getChildAt(i);
        		 item.findViewById(R.id.item_list_contact_arrow).setVisibility(View.INVISIBLE);
        		 item.findViewById(R.id.item_list_contact_check).setVisibility(View.VISIBLE);
        	 }
         }
     });
	 
	 ((MainActivity)getActivity()).mActionBar.findViewById(R.id.actionbar_cancel_del).setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
        	 ((MainActivity)getActivity()).setVisibilityButtonDel(false);
        	 ((MainActivity)getActivity()).setOnlyActionBarTitleVisibility(true);
        	 ((MainActivity)getActivity()).setActionBarDelVisibility(true);
        	 ((MainActivity)getActivity()).setActivateButtonDel(true);
        	 // Reverses delete mode for the laid-out rows and unchecks their boxes, so no earlier
        	 // selection shows the next time delete mode is entered.
        	 for(int i = 0;i<mListView.getChildCount(); i++){
        		 mAdapter.setCheckVisibility(false);
        		 View item = mListView.getChildAt(i);
        		 item.findViewById(R.id.item_list_contact_arrow).setVisibility(View.VISIBLE);
        		 CheckBox check = (CheckBox) item.findViewById(R.id.item_list_contact_check);
        		 item.findViewById(R.id.item_list_contact_check).setVisibility(View.INVISIBLE);
        		 if(check.isChecked()){
        			 check.setChecked(false);
        		 }
        	 }
         }
     });
	 
	 ((MainActivity)getActivity()).mActionBar.findViewById(R.id.actionbar_confirm_del).setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
        	 // When no row is checked nothing happens and delete mode stays open.
        	 if(mAdapter.getIndexToDel().size() > 0){
	             ContactRepository mContactRepo = new ContactRepository(getActivity());
	             // Each index is a position in mContacts, and the list is not changed inside the
	             // loop, so the indices stay valid; for example, indices 0 and 2 delete the first
	             // and third contacts of the list shown.
	             for(int i : mAdapter.getIndexToDel()){
	            	 mContactRepo.delete(mContacts.get(i));
	             }
	             // The list is reloaded from the repository and a new adapter built, so positions
	             // match the shorter list and the old adapter with its checked indices is
	             // replaced.
	             mContacts = new ContactRepository(getActivity()).getAll();
	             mAdapter = new ContactListAdapter(getActivity(), mContacts);
	             mListView.setAdapter(mAdapter);
	             // With no contact left, the bubble replaces the list, as in initContent
	             if(mContacts.size() == 0){
	            	 mBulle.setVisibility(View.VISIBLE);
	            	 mListView.setVisibility(View.GONE);
	             }
	             ((MainActivity)getActivity()).setVisibilityButtonDel(false);
		       	 ((MainActivity)getActivity()).setOnlyActionBarTitleVisibility(true);
		       	 ((MainActivity)getActivity()).setActionBarDelVisibility(mContacts.size() > 0);
		       	 ((MainActivity)getActivity()).setActivateButtonDel(false);
        	}
        }
     });
	 
	 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
                 long id) {
        	 Bundle bundle = new Bundle();
             // position indexes mContacts, the list the adapter was built from; the detail
             // fragment receives that contact's id under the "contact" key.
             bundle.putInt("contact", mContacts.get(position).getId());
             ContactDetailFragment frg = new ContactDetailFragment();
             frg.setArguments(bundle);
             
             ((MainActivity)getActivity()).changeFragment(frg);
         }
     });
	}
}
