/*
 * Stand-in for HoloEverywhere's AdapterView (no registry serves the library): the type that its
 * widgets' item listeners receive; the HoloEverywhere Spinner is one.
 */
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
