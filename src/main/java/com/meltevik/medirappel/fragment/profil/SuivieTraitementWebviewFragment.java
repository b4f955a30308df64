/*
 * Builds a treatment-tracking report for one profile and period and shows it in a WebView, from
 * which it can be printed or shared by email. onCreateView enables JavaScript and registers the
 * bridge, onViewCreated installs the page client and loads a bundled HTML asset, and when that
 * page finishes loading constructJson gathers the profile, its medications and their upcoming dose
 * times and passes them to the page's fillTable. The action-bar button either prints the WebView
 * or asks the page to send its HTML back through the bridge, and saveHTML writes that HTML to the
 * cache and offers it to a mail app. mPrenom is only filled in by constructJson, so the shared
 * file name depends on the page having loaded first.
 */
package com.meltevik.medirappel.fragment.profil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireSuivie;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.ImageUtil;
import com.meltevik.medirappel.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuivieTraitementWebviewFragment extends BaseFragment {

	/**
	 * Argument keys: the profile id is read as an int, the period as one of the fixed French
	 * labels tested in constructJson, the start date as a serialized Calendar, and the print flag
	 * as a boolean.
	 */
	public static final String ARGUMENT_PROFIL_ID = "argument_profil_id";
	public static final String ARGUMENT_PERIODE = "argument_periode";
	public static final String ARGUMENT_DATE_BEGIN = "argument_date_begin";
	public static final String ARGUMENT_SOURCE_MUST_PRINT = "argument_source_must_print";
	private View view;
	private WebView mWebview;
	/**
	 * First name of the profile, set when constructJson runs and reused for the shared file's
	 * name.
	 */
	private String mPrenom;
	private boolean mSourceIsMustPrint;

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarPrintVisibility(true);
		// The icon and click action are set on every resume because onPause hides the button; the
		// flag chooses printing or sharing.
		ImageView imageHeader = (ImageView) (((MainActivity) getActivity()).mActionBar).findViewById(R.id.header_print);
		if (mSourceIsMustPrint)
			imageHeader.setImageResource(R.drawable.icone_white_print);
		else
			imageHeader.setImageResource(R.drawable.icone_white_share);
		imageHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSourceIsMustPrint)
					createWebPrintJob(mWebview);
				else {
					// Hands the rendered page to saveHTML through the HtmlViewer interface
					mWebview.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity) getActivity()).setActionBarPrintVisibility(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_suivi_traitement_webview, container, false);
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		mWebview = (WebView) view.findViewById(R.id.webviewSuivietraitement);
		mWebview.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match the window.HtmlViewer call used for sharing in onResume.
		mWebview.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "HtmlViewer");
		mSourceIsMustPrint = getArguments().getBoolean(ARGUMENT_SOURCE_MUST_PRINT);
		return view;
	}

	/**
	 * Returns an object with "profil", "medicaments" and "horaires" keys, in the shape read by
	 * fillTable. Dose times are generated day by day inside the period, sorted, and then filtered
	 * to those still ahead of the current time.
	 */
	private JSONObject constructJson() throws JSONException {
		final int pid = getArguments().getInt(ARGUMENT_PROFIL_ID);
		final String periode = getArguments().getString(ARGUMENT_PERIODE);
		final Calendar dateBegin = (Calendar) getArguments().getSerializable(ARGUMENT_DATE_BEGIN);
		// Any period label other than the three tested keeps the default of 7 days; for example
		// "Hebdomadaire" with a Monday start gives an end six days later, on Sunday at the same
		// time of day.
		int nbDays = 7;
		if (periode.equals("Quotidien"))
			nbDays = 0;
		else if (periode.equals("Hebdomadaire"))
			nbDays = 6;
		else if (periode.equals("Bimensuel"))
			nbDays = 14;
		// addDays works on a clone, so dateBegin stays unchanged and can still be compared with
		// below.
		final Calendar dateEnd = addDays(dateBegin, nbDays);
		final ArrayList<MedicamentBean> meds = (ArrayList<MedicamentBean>) new MedicamentRepository(getActivity()).getAllByPid(pid);
		final ArrayList<HoraireSuivie> horaires = new ArrayList<HoraireSuivie>();
		final ProfilBean profil = new ProfilRepository(getActivity()).getById(pid);

		final JSONObject objGlobal = new JSONObject();
		final JSONObject objProfil = new JSONObject();
		final JSONArray arrayMeds = new JSONArray();
		final JSONArray arrayHoraires = new JSONArray();
		mPrenom = profil.getPrenom();
		objProfil.put("nom", mPrenom);
		String photoBase64 = profil.getPhotoBase64();
		// A profile without a stored photo falls back to its default drawable, encoded in the same
		// Base64 form.
		if (photoBase64 == null || photoBase64.equals("")) {
			photoBase64 = ImageUtil.getBase64FromResource(getResources(), profil.getDefaultProfilResource());
		}
		objProfil.put("photo", photoBase64);
		objProfil.put("date_emission", DateUtil.getDate(dateBegin));
		objProfil.put("periode", periode);
		objGlobal.put("profil", objProfil);
		for (int i = 0; i < meds.size(); i++) {
			MedicamentBean med = meds.get(i);
			JSONObject objMed = new JSONObject();
			objMed.put("id", med.getId());
			// An empty photo path gives an empty string instead of reading a file.
			String strMedPhoto = med.getPhoto().equals("") ? "" : ImageUtil.getBase64FromPath(med.getPhoto());
			objMed.put("photo", strMedPhoto);
			objMed.put("nom", med.getNom());
			objMed.put("forme_pharmaceutique",	ImageUtil.getBase64FromResource(getResources(), MedicamentBean.getImageResource(med.getForme().intValue())));
			// The stored moment value is used directly as an index into the moment_prise string
			// array, so it has to lie inside that array.
			objMed.put("moment_prise",getResources().getStringArray(R.array.moment_prise)[med.getMomentPrise().intValue()]);
			objMed.put("notes", med.getNote());
			arrayMeds.put(objMed);
			
			final int stepDays = getStepDaysFromMed(med);
			// The start date is cloned so that stepping through the days does not move the
			// medication's own start date.
			Calendar calendarCurrent = (Calendar) med.getDateDebut().clone();

			final ArrayList<HoraireBean> horairesBeanOrder = (ArrayList<HoraireBean>) new HoraireRepository(getActivity()).getAllByMid(med.getId());
			// The walk starts at the medication's start date and advances by stepDays, so days
			// skipped before dateBegin keep the rhythm in step with the start. Example: start on
			// the 1st, every 3 days, period from the 5th: the 1st and 4th are skipped and the 7th
			// is the first day kept.
			while (calendarCurrent.before(dateEnd)) {
				if (calendarCurrent.before(dateBegin) && !DateUtil.isSameDay(calendarCurrent, dateBegin)) {
					calendarCurrent = addDays(calendarCurrent, stepDays);
					continue;
				}
				if (med.getDateDebut().after(calendarCurrent)) {
					calendarCurrent = addDays(calendarCurrent, stepDays);
					continue;
				}
				// Days on or after the medication's end date are excluded, the end day included,
				// and the walk stops there.
				if (med.getDateEnd() != null &&
					(med.getDateEnd().before(calendarCurrent) || DateUtil.isSameDay(calendarCurrent, med.getDateEnd())))
					break;
				// Each schedule time is added for the current day: type 1 only on the selected
				// weekdays, type 2 only when the day of the month matches, and every other type on
				// each day the walk visits.
				for (int j = 0; j < horairesBeanOrder.size(); j++) {
					if (med.getFrequenceType().intValue() == 1) {
						if (med.hasFreqTypeJournalierJour(DateUtil.getDayConstant(calendarCurrent)))
							horaires.add(new HoraireSuivie(horairesBeanOrder.get(j), calendarCurrent));
					}
					else if (med.getFrequenceType().intValue() == 2) {
						if(med.getFrequenceTypeMensuelleJour().intValue() == calendarCurrent.get(Calendar.DAY_OF_MONTH))
							horaires.add(new HoraireSuivie(horairesBeanOrder.get(j), calendarCurrent));
					}
					else {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
						String date = sdf.format(calendarCurrent.getTime());
						String date2 = sdf.format(horairesBeanOrder.get(j).getHeure().getTime());
						horaires.add(new HoraireSuivie(horairesBeanOrder.get(j), calendarCurrent));
					}
				}
				calendarCurrent = addDays(calendarCurrent, stepDays);
			}
		}
		// Sorting uses HoraireSuivie's own ordering.
		Collections.sort(horaires);
		
		// Only entries whose compareTo against the current moment is positive are kept, which
		// drops doses of the period that are already past.
		ArrayList<HoraireSuivie> horairesL = new ArrayList<HoraireSuivie>();
		for(HoraireSuivie hs : horaires) {
			if(hs.compareTo(new Date()) > 0)
				horairesL.add(hs);
		}
		horaires.clear();
		horaires.addAll(horairesL);
		
		for(int i=0; i<horaires.size(); i++){
			HoraireSuivie horaire = horaires.get(i);
			JSONObject objHoraire = new JSONObject();
			objHoraire.put("date", DateFormat.format("dd/MM/yyyy", horaire.getDate()).toString());
			// Minutes are zero-padded, hours are not: 08:05 is written as "8:05".
			objHoraire.put("heure", DateFormat.format("H:mm", horaire.getDate()).toString());
			objHoraire.put("medicament_id", horaire.getHoraireBean().getMid());
			String posologie = String.valueOf(horaire.getHoraireBean().getPosologie());
			// A trailing '0' in the text form removes everything from the decimal point onward, so
			// "2.0" becomes "2" while "2.5" stays as it is.
			if(posologie.charAt(posologie.length()-1) ==(new String("0").charAt(0)))
				posologie = posologie.substring(0, posologie.indexOf("."));
			objHoraire.put("posologie_unites", new StringBuilder().append(posologie).append(" ").append(horaire.getHoraireBean().getUniteLabel()).toString());
			arrayHoraires.put(objHoraire);
		}
		objGlobal.put("medicaments", arrayMeds);
		objGlobal.put("horaires", arrayHoraires);
		return objGlobal;
	}

	/**
	 * Types 0 to 2 step one day, with the weekday and month-day filters applied in constructJson.
	 * Type 3 multiplies its count by the unit: 1 for days, 7 for weeks, 31 for months and 365 for
	 * years, so every 2 weeks gives 14. Any other unit gives 1.
	 */
	private	int getStepDaysFromMed(MedicamentBean med) {
		int stepDays = 1;
		if(med.getFrequenceType().intValue() == 0 ||
		   med.getFrequenceType().intValue() == 1 ||
		   med.getFrequenceType().intValue() == 2)
			stepDays = 1;
		else if(med.getFrequenceType().intValue() == 3) {
			final int nbTousLes = med.getFrequenceTypeTousLesNb();
			if(med.getFrequenceTypeTousLesType().intValue() == 0)
				stepDays = 1;
			else if(med.getFrequenceTypeTousLesType().intValue() == 1)
				stepDays = nbTousLes;
			else if(med.getFrequenceTypeTousLesType().intValue() == 2)
				stepDays = nbTousLes * 7;
			else if(med.getFrequenceTypeTousLesType().intValue() == 3)
				stepDays = nbTousLes * 31;
			else if(med.getFrequenceTypeTousLesType().intValue() == 4)
				stepDays = nbTousLes * 365;
		}
		return stepDays;
	}
	
	/**
	 * Calendar.add carries over into the next month or year, and the clone leaves the input
	 * untouched.
	 */
	private Calendar addDays(Calendar input, int nbDays) {
		Calendar output = (Calendar) input.clone();
		output.add(Calendar.DAY_OF_YEAR, nbDays);
		return output;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The client has to be installed before loadUrl so that onPageFinished fires for the first
		// load.
		doWebViewPrint();
		// Samsung devices get a separate copy of the page; both are read by the same client.
		if (Build.MANUFACTURER.equals("samsung")) {
			mWebview.loadUrl("file:///android_asset/traitements-samsung.htm");
		} else {
			mWebview.loadUrl("file:///android_asset/traitements.htm");
		}
	}

	private void doWebViewPrint() {
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load navigated links itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The JSON is rebuilt on each finished page load, and the database reads run
				// inside this callback.
				try {
					final String json = constructJson().toString();
					// The JSON is injected only after the page has finished loading, because
					// fillTable is defined by that page. The two-character "\n" escapes are
					// turned into spaces, then backslashes and single quotes are escaped so that
					// the JavaScript string literal hands the JSON on unchanged.
					mWebview.loadUrl("javascript:fillTable('" + json.replace("\\n", " ").replace("\\", "\\\\").replace("'", "\\'") + "');");
					System.out.println(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called from the JavaScript bridge with the page's full HTML; the markup is adjusted, written
	 * to the cache directory and offered through a send chooser.
	 */
	private void saveHTML(String html) {
		try {
			// Close the void tags and drop the scripts before writing the file
			html = html.replace("charset=utf-8\">", "charset=utf-8\"/>");
			html = html.replace(";>", ";/>");
			html = html.replace(" ;=\"\">", "/>");
			html = html.replace("<br>", "<br></br>");
			html = html.replace("checkbox\">", "checkbox\"/>");
			// The HTML is cut at the first "<script>" tag; if the page has none, substring throws
			// and the catch below ends the share with only a printed message.
			html = html.substring(0, html.indexOf("<script>"));
			// The cut also removes the closing tags, so they are appended again here.
			html = html + "</body></html>";
			final File f = StorageUtils.getCacheDirectory(getActivity());
			if (!f.exists())
				f.mkdirs();
			// One file per first name: sharing the same profile again reuses it, and
			// FileOutputStream replaces the earlier content.
			File file = new File(f, "traitement_" + mPrenom + ".html");
			file.createNewFile();
			// getBytes uses the platform's default charset.
			byte[] data = html.getBytes();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}

			// The file is attached as a file Uri and the chooser lets the user pick the sending
			// app.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("vnd.android.cursor.dir/email");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suivi de traitement");
			startActivity(Intent.createChooser(emailIntent, "Envoyer un email..."));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void createWebPrintJob(WebView webView) {

		// Printing only exists from KitKat on; on earlier versions the click does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Get a PrintManager instance
			PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

			// The adapter prints what the WebView currently renders, so the report must already be
			// filled in by fillTable.
			PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

			// Create a print job with name and adapter instance
			String jobName = getString(R.string.app_name) + " Document";
			printManager.print(jobName, printAdapter,
					new PrintAttributes.Builder().build());
		}
	}

	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {
			saveHTML(html);
		}
	}

}
