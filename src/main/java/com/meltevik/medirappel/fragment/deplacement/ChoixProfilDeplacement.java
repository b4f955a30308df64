/*
 * Lets the user pick one or more profiles for a trip, either new or being edited, and passes the
 * choice on to DeplacementAjoutFragment. onCreateView loads the trip named by the "deplacements"
 * argument and falls back to an empty DeplacementBean. It then builds the list, whose adapter
 * starts from that trip's profile ids. The confirm button turns the adapter's chosen positions
 * into profile ids joined into one string, and forwards the trip id when the trip had profile ids.
 */
package com.meltevik.medirappel.fragment.deplacement;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.ChoixDeplacementAdapter;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Toast;

public class ChoixProfilDeplacement extends BaseFragment {

	private View view;
	private List<ProfilBean> mProfils;
	private ChoixDeplacementAdapter mAdatper;
	private ArrayList<Integer> mIds;
	private RelativeLayout mValider;
	private ListView mListView;
	private int position;
	private DeplacementBean mDeplacement;
	private DeplacementRepository mDeplacementRepo;
	private Bundle bundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_choix_profil, container, false);
		
		// on recupere le bundle
		bundle = getArguments();
		
		mDeplacementRepo = new DeplacementRepository(getActivity());
		// on recupere le deplacement si on edite
		if(bundle != null){
			mDeplacement = mDeplacementRepo.getById(bundle.getInt("deplacements"));
		}
		
		// Covers both a missing bundle and an id with no stored trip, so the rest of the code
		// always has a bean.
		if(mDeplacement == null){
			mDeplacement = new DeplacementBean();
		}
		
		try {
			// Resets these two saved values before the profile choice; a failed write is only
			// logged.
			Utils.save("", "horaire", getActivity());
			Utils.save(-2, "formeChoisit", getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mProfils = new ProfilRepository(getActivity()).getAll();
		
		initView();
		initContent();
		initListner();
		
		return view;
	}
	
	private void initView(){
		if(mDeplacement != null){
			// Profile ids already on the trip; the adapter receives them, which may be null for a
			// new bean, together with all profiles.
			mIds = mDeplacement.getIdsProfils();
		}
		
		mValider = (RelativeLayout) view.findViewById(R.id.choix_profil_valider);
		mListView = (ListView) view.findViewById(R.id.list);
		mAdatper = new ChoixDeplacementAdapter(getActivity(), mProfils, mIds);
		mListView.setAdapter(mAdatper);
	}
	
	private void initContent(){
		((MainActivity)getActivity()).setActionBarDelVisibility(false);
		((MainActivity)getActivity()).setActionBarBackVisibility(true);
		((MainActivity)getActivity()).setTitleText(getActivity().getResources().getString(R.string.deplacement_new));
		((MainActivity)getActivity()).setActionBarTitleVisibility(true);
		((MainActivity)getActivity()).setVisibilityButtonDel(false);
	}
	
	private void initListner(){
		mValider.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getPosition holds positions in mProfils, the list the adapter was built from.
				if(mAdatper.getPosition().size() != 0){
					Bundle bundle = new Bundle();
					String ids = "";
					
					// identifiants des profils choisis, chacun precede de ';'
					for(int position : mAdatper.getPosition()){
						// Example: positions 0 and 2 holding profile ids 5 and 9 give ";5;9", with
						// a leading separator.
						ids += ";"+mProfils.get(position).getId();
					}
					
					bundle.putString("choixProfil", ids);
					// A trip with no profile ids is forwarded without its id, so the next fragment
					// gets "deplacements" only in the other case.
					if(mIds != null){
						bundle.putInt("deplacements", mDeplacement.getId());
					}
					DeplacementAjoutFragment frg = new DeplacementAjoutFragment();
	                frg.setArguments(bundle);
					((MainActivity)getActivity()).changeFragment(frg);
				}else{
					// With nothing chosen, the user stays on this screen and only sees a toast.
					Toast.makeText(getActivity(), "Veuillez choisir un profil", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
