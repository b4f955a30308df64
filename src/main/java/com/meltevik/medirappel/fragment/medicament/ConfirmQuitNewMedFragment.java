/*
 * Asks for confirmation with two buttons: cancel acts like the back key, and confirm hands the
 * tapped view to MainActivity.changeAcc. Both handlers cast the host to MainActivity, so this
 * fragment must run inside one.
 */
package com.meltevik.medirappel.fragment.medicament;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.fragment.BaseFragment;

import org.holoeverywhere.LayoutInflater;

public class ConfirmQuitNewMedFragment extends BaseFragment {

	private View mMainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_confirm_quit_new_med,
				container, false);
		// Must follow the inflate, since initView looks up both buttons in mMainView.
		initView();
		return mMainView;
	}

	private void initView() {
		mMainView.findViewById(R.id.layoutConfirmQuitCancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((MainActivity) getActivity())
								.onBackPressed();
					}
				});

		mMainView.findViewById(R.id.layoutConfirmQuitOk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((MainActivity) getActivity())
								.changeAcc(arg0);
					}
				});
	}

}
