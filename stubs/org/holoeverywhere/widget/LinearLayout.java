/*
 * Stand-in for HoloEverywhere's LinearLayout (no registry serves the library): the platform's LinearLayout.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
