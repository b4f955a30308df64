/*
 * Activity that only shows a dialog telling the user their contraceptive pill pack is finished or
 * nearly so. The dialog cannot be cancelled, and its Ok button closes the activity.
 */
package com.meltevik.medirappel.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class RappelActivityContraception extends Activity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is shown.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		AlertDialog alert = new AlertDialog.Builder(this)
		.setMessage("Votre plaquette de pilules contraceptives est terminée ou va bientôt l’être, pensez à la renouveler pour bien poursuivre votre traitement.")
		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).create();


		alert.setCancelable(false);
		alert.show();

	}
}
