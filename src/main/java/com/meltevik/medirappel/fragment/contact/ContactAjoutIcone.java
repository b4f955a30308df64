/*
 * Lists seven icon labels, and on a tap stores the tapped position through Utils under
 * "currentIcon" and pops the back stack. That returns to ContactAjoutFragment, which reads the
 * value when it rebuilds its view. The position is the icon index itself, so the label order here
 * must match cases 0 to 6 in ContactAjoutFragment.setImage and in ContactDetailFragment.
 */
package com.meltevik.medirappel.fragment.contact;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ConseilAjoutIconeAdapter;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class ContactAjoutIcone extends BaseFragment {

    private View view;

    private ListView mListView;
    private ConseilAjoutIconeAdapter mAdapter;

    private ArrayList<String> mListItem = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        initView();
        initContent();
        initListner();
        return view;
    }

    private void initView() {
        mListView = (ListView) view.findViewById(R.id.list_listview);
    }

    private void initContent() {
        ((MainActivity) getActivity()).setActionBarDelVisibility(false);
        ((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.contact_ajout_title));
        ((MainActivity) getActivity()).setActionBarTitleVisibility(true);

        // Adding in this order makes position 0 the médecin icon and position 6 the maison
        // médicale icon; reordering these lines changes which pictogram every index shows.
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_medecin));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_dentiste));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_hopital));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_laboratoire));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_pediatre));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_pharmacien));
        mListItem.add(getActivity().getResources().getString(R.string.contact_picto_maison));

        mAdapter = new ConseilAjoutIconeAdapter(getActivity(), mListItem);

        mListView.setAdapter(mAdapter);
    }

    private void initListner() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    // Saves the raw list position. A save failure is only logged, and the form
                    // then keeps whatever "currentIcon" held before.
                    Utils.save(position, "currentIcon", getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Popping returns to the form without passing a result object; the stored value is
                // the only channel back.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
