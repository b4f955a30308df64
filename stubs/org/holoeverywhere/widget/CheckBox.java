/*
 * Stand-in for HoloEverywhere's CheckBox (no registry serves the library): the platform's CheckBox.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
