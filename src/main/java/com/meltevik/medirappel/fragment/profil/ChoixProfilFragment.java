/*
 * Shows the stored profiles for the user to choose from. Before building the view it reads an
 * optional flag from the arguments and resets several values kept through Utils. It then loads
 * every profile from ProfilRepository. The list and the flag are passed to ChoixProfilAdapter, and
 * the flag also picks the action bar title. The validate button is hidden, and initListner
 * registers nothing.
 */
package com.meltevik.medirappel.fragment.profil;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ChoixProfilAdapter;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class ChoixProfilFragment extends BaseFragment {

    private View view;
    private RelativeLayout mValider;
    private ListView mListView;
    private ChoixProfilAdapter mAdatper;
    private List<ProfilBean> mProfils;
    /**
     * Read as a boolean; with no arguments or no such key, mFromSuivi stays false.
     */
    public static final String ARGUMENT_FROM_SUIVI = "argument_from_suivi";
    private boolean mFromSuivi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_choix_profil, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFromSuivi = bundle.getBoolean(ARGUMENT_FROM_SUIVI);
        }
        // Runs on every view creation, so coming back to this screen clears both picture keys and
        // "horaire" and sets "formeChoisit" to -2 again. Because all four saves share one try, a
        // failure skips the ones after it.
        try {
            Utils.save("", "CURRENT_LAST_PIC_GALL", getActivity());
            Utils.save("", "CURRENT_LAST_PIC_PHOTO", getActivity());

            Utils.save("", "horaire", getActivity());
            Utils.save(-2, "formeChoisit",
                    getActivity());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ProfilRepository profilRepository = new ProfilRepository(getActivity());
        // Must be loaded before initView, which hands this list to the adapter constructor.
        mProfils = profilRepository.getAll();
        initView();
        initContent();
        initListner();
        return view;
    }

    private void initView() {
        mValider = (RelativeLayout) view
                .findViewById(R.id.choix_profil_valider);
        mListView = (ListView) view.findViewById(R.id.list);
        mAdatper = new ChoixProfilAdapter(getActivity(), mProfils, mFromSuivi);
        mListView.setAdapter(mAdatper);
    }

    private void initContent() {
        ((MainActivity) getActivity()).setActionBarDelVisibility(false);
        ((MainActivity) getActivity()).setActionBarTitleVisibility(true);
        ((MainActivity) getActivity()).setVisibilityButtonDel(false);
        // For example, true gives the menu_suivi title and false gives medic_title.
        if (mFromSuivi) {
            ((MainActivity) getActivity()).setTitleText(getActivity()
                    .getResources().getString(R.string.menu_suivi));
        } else {
            ((MainActivity) getActivity()).setTitleText(getActivity()
                    .getResources().getString(R.string.medic_title));
        }

        mValider.setVisibility(View.GONE);
    }

    private void initListner() {

    }
}
