/*
 * Stand-in for the Swelen ad SDK's conversion tracker: sends nothing, so its listener is never
 * called.
 */
package com.swelen.ads;

import android.content.Context;

public class SwelenAdConversion {

    public SwelenAdConversion(Context context, String appId, int mode) {
    }

    public void setListener(SwelenAdConversionListener listener) {
    }
}
