/*
 * Stand-in for HoloEverywhere's Spinner (no registry serves the library): the platform's Spinner,
 * which hands itself to HoloEverywhere item listeners.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Platform Spinner that wraps HoloEverywhere item listeners, passing this Spinner as the parent of
 * each selection callback.
 */
public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(Spinner.this, view, position, id);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                listener.onNothingSelected(Spinner.this);
            }
        });
    }
}
