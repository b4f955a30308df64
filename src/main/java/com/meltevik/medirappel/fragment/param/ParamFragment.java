/*
 * Builds a settings screen with two switches and a clickable terms text. On view creation it
 * inflates the layout, looks up the widgets, sets up the host MainActivity's action bar, restores
 * both switch states and only then attaches listeners. The alert switch is stored in the default
 * SharedPreferences under "key_alert". The confidential switch is stored through Utils under
 * "CONFIDENTIEL" as "1" or "0". Tapping the terms text opens a dialog that the user closes with
 * its accept view.
 */
package com.meltevik.medirappel.fragment.param;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.Utils;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Switch;

public class ParamFragment extends BaseFragment {

    private View view;
    private TextView mCgu;
    private Switch mAlert;
    private Switch mConf;
    /**
     * Keeps the terms text from opening a second dialog while one is showing; only the accept
     * click sets it back to false.
     */
    private boolean mCGUShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_parametre, container, false);
        initView();
        // Restoring states before initListner runs means the setChecked calls cannot fire the
        // listeners and write the values back.
        initContent();
        initListner();
        return view;
    }

    private void initView() {
        mCgu = (TextView) view.findViewById(R.id.param_cgu);
        mAlert = (Switch) view.findViewById(R.id.toggleButton2);
        mConf = (Switch) view.findViewById(R.id.toggleButton1);
    }

    private void initContent() {
        ((MainActivity) getActivity()).setActionBarDelVisibility(false);
        ((MainActivity) getActivity()).setTitleText(
                getActivity().getResources().getString(R.string.menu_param));
        ((MainActivity) getActivity()).setActionBarTitleVisibility(true);
        ((MainActivity) getActivity()).setActionBarBackVisibility(false);
        ((MainActivity) getActivity()).setVisibilityButtonDel(false);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Defaults to true when the key has never been written, so alerts start enabled on first
        // run.
        mAlert.setChecked(sharedPref.getBoolean("key_alert", true));

        try {
            // Only the exact string "1" checks the switch; any other value leaves it in its
            // inflated state, as does a load error, which is only printed.
            if (Utils.load("CONFIDENTIEL", getActivity()).equals("1")) {
                mConf.setChecked(true);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initListner() {

        mAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("key_alert", isChecked);
                // commit writes synchronously and returns whether it succeeded, but that result is
                // ignored here.
                editor.commit();
            }

        });

        mConf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        // Writes the same "1"/"0" encoding that initContent reads back.
                        Utils.save("1", "CONFIDENTIEL", getActivity());
                    } else {
                        Utils.save("0", "CONFIDENTIEL", getActivity());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });

        mCgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mCGUShowing) {
                    mCGUShowing = true;
                    View content = View.inflate(getActivity(),
                            R.layout.alertdialog_cgu, null);
                    // Not cancelable, so back presses do not dismiss it; the accept view is the
                    // only shown way to close it and reset mCGUShowing.
                    final AlertDialog dialog = new AlertDialog.Builder(
                            getActivity()).setView(content).setCancelable(false)
                            .create();
                    TextView accepte = (TextView) content
                            .findViewById(R.id.cgu_accepte);
                    accepte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mCGUShowing = false;
                        }
                    });
                    dialog.show();
                }

            }
        });
    }
}
