/*
 * Stand-in for HoloEverywhere's AlertDialog (no registry serves the library): the platform's
 * AlertDialog, whose buttons are HoloEverywhere Buttons.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import org.holoeverywhere.widget.Button;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
        try {
            android.view.LayoutInflater.from(getContext()).setFactory2(new android.view.LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return onCreateView(name, context, attrs);
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return "Button".equals(name) ? new Button(context, attrs) : null;
                }
            });
        } catch (IllegalStateException e) {
            // l'inflater a déjà sa fabrique
        }
    }

    @Override
    public Button getButton(int whichButton) {
        return (Button) super.getButton(whichButton);
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private boolean mCancelable = true;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, text, listener);
        }

        /** BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3. */
        private Builder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[-which - 1] = text;
            mButtonListeners[-which - 1] = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            // Only the cancelable flag is set here, unlike the platform's AlertDialog.Builder,
            // whose create() also lets a cancelable dialog be closed by a touch outside it.
            dialog.setCancelable(mCancelable);
            for (int i = 0; i < mButtonTexts.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(-i - 1, mButtonTexts[i], mButtonListeners[i]);
                }
            }
            return dialog;
        }
    }
}
