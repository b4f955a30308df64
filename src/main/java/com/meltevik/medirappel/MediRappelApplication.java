package com.meltevik.medirappel;

import android.app.Application;

/**
 * Sait si une activité de l'application est à l'écran, pour que les rappels s'y affichent au lieu
 * d'une notification.
 */
public class MediRappelApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
