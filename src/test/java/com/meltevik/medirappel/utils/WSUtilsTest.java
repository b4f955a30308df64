package com.meltevik.medirappel.utils;

import android.content.Context;
import android.util.Base64;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WSUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Receives one request on the log service's address and returns its decoded log. */
	private JSONObject recoit(ServerSocket serveur) throws Exception {
		// accept gives up after 10 seconds with a SocketTimeoutException, so a request that never
		// comes fails the test instead of hanging it.
		serveur.setSoTimeout(10000);
		Socket client = serveur.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		int longueur = 0;
		String ligne;
		// Headers end at the first empty line. Only Content-Length is kept.
		while (!(ligne = in.readLine()).isEmpty()) {
			if (ligne.toLowerCase().startsWith("content-length:")) {
				// 15 is the length of "content-length:".
				longueur = Integer.parseInt(ligne.substring(15).trim());
			}
		}
		char[] corps = new char[longueur];
		in.read(corps);
		OutputStream out = client.getOutputStream();
		// A minimal 200 reply lets the sending side finish its request.
		out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
		client.close();
		String data = URLDecoder.decode(new String(corps).substring("data=".length()), "UTF-8");
		return new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void logsReachTheLogServiceWithoutNamesInConfidentialMode() throws Exception {
		MedicamentBean med = new MedicamentBean();
		med.setNom("Doliprane");
		// Backlog 1 is enough because the two log calls are received one after the other. The try
		// block closes the server at the end.
		try (ServerSocket serveur = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1"))) {
			new WSUtils().WSLogNotif(med, context, false, 1234L);
			JSONObject log = recoit(serveur);
			assertEquals("notification", log.getString("type"));
			assertEquals("Doliprane", log.getString("medicament"));
			assertEquals(1234L, log.getLong("when"));

			new WSUtils().WSLogNotifReceived(med, context, true, 1234L);
			log = recoit(serveur);
			assertEquals("notification_recue", log.getString("type"));
			assertEquals("", log.getString("medicament"));
		}
	}
}
