/*
 * Builds a JSON usage log for three events (a saved treatment with its dose times, a scheduled
 * alarm and a received alarm) and posts it to the URL in R.string.ws_log_url from a new thread.
 * Each public method only picks the event type and one extra field. send fills in the common
 * fields on the caller's thread, and the thread then adds the device id and writes the form body.
 * The caller never learns the outcome, because JSON and network failures are only logged.
 */
package com.meltevik.medirappel.utils;

import android.content.Context;
import android.util.Log;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs d'utilisation envoyés au service de logs (adresse : R.string.ws_log_url). En mode
 * confidentiel, le nom du médicament n'est pas envoyé.
 */
public class WSUtils {

	private static final String TAG = "WSUtils";

	/**
	 * Log de l'enregistrement d'un traitement et de ses horaires.
	 */
	public void WSLogConfiguration(Context context, List<HoraireBean> horaires, MedicamentBean med) {
		// Stays false when the stored setting cannot be read, so a failed read sends the
		// medicament name.
		boolean confidentiel = false;
		try {
			confidentiel = "1".equals(Utils.load("CONFIDENTIEL", context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONArray heures = new JSONArray();
		for (HoraireBean horaire : horaires) {
			// Only the hour and minute of each dose time are sent, as "HH:mm".
			heures.put(DateUtil.getHourLabel(horaire.getHeure()));
		}
		send(context, "configuration", med, confidentiel, "horaires", heures);
	}

	/**
	 * Log d'une alarme programmée pour la date when.
	 */
	public void WSLogNotif(MedicamentBean med, Context context, boolean confidentiel, long when) {
		send(context, "notification", med, confidentiel, "when", when);
	}

	/**
	 * Log d'une alarme reçue.
	 */
	public void WSLogNotifReceived(MedicamentBean med, Context context, boolean confidentiel, long when) {
		send(context, "notification_recue", med, confidentiel, "when", when);
	}

	/**
	 * Envoie le log en tâche de fond ; un échec est seulement tracé.
	 */
	private void send(final Context context, String type, MedicamentBean med, boolean confidentiel, String key,
			Object value) {
		final JSONObject log = new JSONObject();
		try {
			log.put("type", type);
			log.put("date", System.currentTimeMillis());
			// In confidential mode the name is replaced by an empty string, while the form is
			// still sent.
			log.put("medicament", confidentiel ? "" : med.getNom());
			log.put("forme", med.getForme());
			log.put(key, value);
		} catch (JSONException e) {
			Log.w(TAG, e);
			// A log that cannot be built is dropped before any thread is started.
			return;
		}
		// Read here on the calling thread, so the thread only needs the final URL string.
		final String url = context.getString(R.string.ws_log_url);
		new Thread() {
			@Override
			public void run() {
				try {
					// The device id is added on the background thread, after the common fields set
					// above.
					log.put("device", Utils.getUniqueId(context));
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					// The body is one form field, data, holding the URL-encoded Base64 of the JSON
					// text that Utils.Base64EncodeString returns.
					out.write(("data=" + URLEncoder.encode(Utils.Base64EncodeString(log.toString()), "UTF-8")).getBytes("UTF-8"));
					out.close();
					// Reading the response code waits for the server's reply, which is only logged
					// and never checked.
					Log.i(TAG, "Log envoyé : " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "Log non envoyé : " + e);
				}
			}
		}.start();
	}
}
