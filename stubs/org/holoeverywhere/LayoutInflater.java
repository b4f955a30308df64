/*
 * Stand-in for HoloEverywhere's LayoutInflater (no registry serves the library): an Android
 * LayoutInflater that finds the platform's widgets by their short tag names, as the system one does.
 */
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context context) {
        super(original, context);
    }

    public static LayoutInflater from(Context context) {
        return new LayoutInflater(android.view.LayoutInflater.from(context), context);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // essaie le préfixe suivant
            }
        }
        return super.onCreateView(name, attrs);
    }
}
