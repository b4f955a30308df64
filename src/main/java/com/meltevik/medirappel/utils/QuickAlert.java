/*
 * Builds and shows an alert dialog in one call. createMessage sets the title and text when they
 * are non-null and adds one button per QuickAlertButton in the slot named by its type. It then
 * creates and shows the dialog and keeps it so that dismiss can close it later. Each button closes
 * the dialog before running its listener.
 */
package com.meltevik.medirappel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class QuickAlert extends AlertDialog.Builder {

    /**
     * Null until createMessage has run, so an earlier dismiss does nothing.
     */
    private AlertDialog mDialog;

    public QuickAlert(Context c) {
        super(c);
    }

    public void createNeutralMessage(String title, String text) {
        // Shows a single neutral "Ok" button with no listener.
        createMessage(title, text, new QuickAlertButton("Ok"));
    }

    public void createMessage(String title, String text, final QuickAlertButton... buttons) {
        if (title != null)
            setTitle(title);
        if (text != null)
            setMessage(text);

        // The builder has one slot per type, so a later button of the same type replaces an
        // earlier one. An empty array gives a dialog without buttons.
        for (int i = 0; i < buttons.length; i++) {
            final QuickAlertButton button = buttons[i];
            switch (button.getType()) {
                case NEUTRAL:
                    setNeutralButton(button.getName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (button.getOnQuickAlertButtonSelected() != null)
                                button.executeListener();
                        }
                    });
                    break;
                case NEGATIVE:
                    setNegativeButton(button.getName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (button.getOnQuickAlertButtonSelected() != null)
                                button.executeListener();
                        }
                    });
                    break;
                case POSITIVE:
                    setPositiveButton(button.getName(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (button.getOnQuickAlertButtonSelected() != null)
                                button.executeListener();
                        }
                    });
                    break;
            }
        }
        mDialog = create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.cancel();
    }
}
