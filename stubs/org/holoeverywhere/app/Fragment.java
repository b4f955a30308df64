/*
 * Stand-in for HoloEverywhere's Fragment (no registry serves the library): the support library's
 * Fragment, whose view is created through a HoloEverywhere LayoutInflater and which is
 * attached to a HoloEverywhere Activity.
 */
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return onCreateView(getLayoutInflater(), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        onAttach((Activity) activity);
    }

    public void onAttach(Activity activity) {
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }
}
