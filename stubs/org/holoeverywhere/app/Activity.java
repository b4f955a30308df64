/*
 * Stand-in for HoloEverywhere's Activity (no registry serves the library): the support library's
 * FragmentActivity.
 */
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;

public class Activity extends FragmentActivity {
}
