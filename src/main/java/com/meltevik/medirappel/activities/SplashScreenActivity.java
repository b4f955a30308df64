/*
 * Shows the splash layout with the app's version name, then waits three seconds on a background
 * thread before opening MainActivity and finishing.
 */
package com.meltevik.medirappel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.meltevik.medirappel.R;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		PackageManager manager = this.getPackageManager();
		// If the package lookup fails, the label shows only "VERSION ".
		String version = "VERSION ";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version += info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(version);

		// Lancement thread de splashscreen
		Thread splashThread = new Thread() {

			@Override
			public void run() {

				// The wait runs off the UI thread, so the splash screen still draws and responds
				// during the three seconds.
				try {

					// Durée du splashScreen
					sleep(3000);

					// Intent pour aller vers l'activité principale, sauf si l'utilisateur est parti
					if (isFinishing())
						return;
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(i);
					finish();

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		splashThread.start();
	}
}
