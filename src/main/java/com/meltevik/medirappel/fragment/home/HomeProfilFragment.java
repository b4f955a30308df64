/*
 * Shows one profile as a page of a ViewPager: its name and picture, then a seven-day agenda of
 * intake rows built from the profile's treatments and their intake times, plus a reminder banner
 * when a treatment's projected stock runs out within that week. onResume binds the views, empties
 * the agenda and starts AgendaAsyncTask, whose onPostExecute calls initViewContent on the main
 * thread. initViewContent walks day by day from today's midnight and decides, per treatment and
 * frequency type, whether the treatment falls on that day. It then hands the day to affichageMedic
 * or affichageMedicToutLes, which fill a TreeMap with rows sorted by time of day. Much state
 * passes through fields rather than parameters: the current treatment, the current intake time,
 * the running stock and the day cursor now, so the calls depend on this order.
 */
package com.meltevik.medirappel.fragment.home;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;
import com.meltevik.medirappel.fragment.AlerteRenouvFragment;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentRecapFragment;
import com.meltevik.medirappel.fragment.profil.MyProfilFragment;
import com.meltevik.medirappel.fragment.profil.SuivieTraitementFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ViewPager;

/**
 * Pages get their profile, first/last flags, position and pager either from the five-argument
 * constructor or from a Bundle through newInstance. The no-argument form relies on onCreate and
 * onResume to fill in the profile.
 */
public class HomeProfilFragment extends BaseFragment {
	MainActivity							mListenerActivity;
	HomeFragment							mListenerfragment;
	private TextView						mNom;
	private ImageView						mLeftArrow;
	private ImageView						mRightArrow;
	private LinearLayout					mLayout;
	private RoundedImageView						mPic;
	private TextView						mMedicName;
	private TextView						mMedicPatho;
	private TextView						mNbMedic;
	private TextView						mMedicHeure;
	private TextView						mHeaderText;
	private ImageView						mMedicImage;
	/**
	 * Moved by the arrow buttons; onAttach replaces whatever the constructor stored with the pager
	 * found in the activity.
	 */
	private ViewPager						pager;
	private View							view;
	/**
	 * Treatments of the profile, loaded in initViewContent; the index into this list is what the
	 * rows' click handlers use to reopen a treatment.
	 */
	private List<MedicamentBean>			mTraitements;
	private List<HoraireBean>				mHoraires;
	/**
	 * Treatment being processed; affichageMedic and the stock logic read it instead of receiving
	 * it as a parameter. It persists between days, so onResume resets it to null before a rebuild.
	 */
	private MedicamentBean					mTraitement;
	/**
	 * Last intake time handled by affichageMedic; initViewContent later reads its unit label for
	 * the reminder text.
	 */
	private HoraireBean						mHoraire;
	private TextView						progress;

	private RelativeLayout					mProfilLayout;
	private ProfilBean						mProfil;

	/**
	 * Copy of the key_alert preference; when false the reminder banner stays hidden whatever the
	 * stock.
	 */
	private boolean							notifVisible				= false;
	private RelativeLayout					mRapel;
	private TextView						mRappelMedic;
	private TextView						mRappelMedLeft;
	private TextView						mRappelNbRappel;
	private RelativeLayout					mAutreRappel;
	private RelativeLayout					mBulle;
	private Boolean							firstFrag;
	private Boolean							lastFrag;
	/**
	 * Days until the treatment's stock first reaches zero, or -1 while not yet found;
	 * affichageMedic fills it once, and the reminder check needs it to be set.
	 */
	private int								mNbJoursLeftBeforeEndMedoc;
	/**
	 * Running stock for the current treatment: it starts from getNbMed, and each built intake row
	 * subtracts its dose and writes the result back on the bean, so later days start from the
	 * reduced count.
	 */
	private Float	  						mNbMedocLeft;
	private int								mPosition;
	private ImageView						mPicto;
	/**
	 * Rows of the day being built, keyed by the milliseconds of the intake time on a fixed date,
	 * so TreeMap iteration returns them in time order; emptied after each day.
	 */
	private Map<Long, View>			map;

	public HomeProfilFragment() {

	}

	/**
	 * f and l hide the left and right arrows on the first and last page.
	 */
	public HomeProfilFragment(ProfilBean p, boolean f, boolean l, int position, ViewPager vp) {
		super();
		this.firstFrag = f;
		this.mProfil = p;
		this.lastFrag = l;
		this.mPosition = position;
		this.pager = vp;
		map = new TreeMap<Long, View>();
	}

	public void setListenerFragment(HomeFragment l) {
		this.mListenerfragment = l;
	}

	/**
	 * Builds a fresh page that carries this page's listener fragment; the bundle is expected to
	 * hold the keys f, l and position that onCreate reads.
	 */
	public BaseFragment newInstance(Bundle b) {
		HomeProfilFragment h = new HomeProfilFragment();
		h.setListenerFragment(mListenerfragment);
		h.setArguments(b);
		return h;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page restored by the system has no listener: the pager's parent gives the profile
		if (mProfil == null) {
			mListenerfragment = (HomeFragment) getParentFragment();
			mProfil = mListenerfragment.getProfiles().get(mPosition);
		}
		initView();

		// Rows left over from an earlier build must not reach the new agenda.
		if (map != null) {
			map.clear();
		}

		// Child 0 of the agenda layout is kept; every header and row that an earlier build added
		// after it is removed, so a rebuild does not duplicate days.
		if (mLayout.getChildCount() > 1) {
			mLayout.removeViews(1, mLayout.getChildCount() - 1);
		}

		Log.i("debug",mLayout.getChildCount()+"");

		// Makes initViewContent start a new treatment and reset the days-left counter instead of
		// carrying state over from the previous build.
		mTraitement = null;
		AgendaAsyncTask task = new AgendaAsyncTask();
		task.execute();

		// The pager's first page is made visible before it is attached: its header is set now
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	/**
	 * Hides the print action when the page goes away; setUserVisibleHint shows it again.
	 */
	public void onPause() {
		super.onPause();
		((MainActivity) getActivity()).setActionBarPrintVisibility(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created here too because the no-argument constructor, used by newInstance and by the
		// system, does not create it.
		map = new TreeMap<Long, View>();
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			firstFrag = getArguments().getBoolean("f");
			lastFrag = getArguments().getBoolean("l");
			mPosition = (getArguments().getInt("position"));
			// The profile is looked up by position only when the listener fragment is set and the
			// index is in range. Otherwise mProfil keeps whatever the constructor stored, possibly
			// null, and onResume looks it up in the parent fragment.
			if (mListenerfragment != null && mListenerfragment.getProfiles().size() > mPosition) {
				mProfil = mListenerfragment.getProfiles().get(mPosition);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListenerActivity = (MainActivity) activity;
		// The pager is looked up in the hosting activity, so an instance built without constructor
		// arguments still gets one for the arrows.
		pager = (ViewPager) mListenerActivity.findViewById(R.id.pager_photo_detail);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListenerActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_profile, container, false);
		return view;
	}

	/**
	 * Must run after onCreateView has stored view, since it reads every widget the agenda and the
	 * banner use. It also sets isToday so that the first day starts in today mode.
	 */
	private void initView() {
		isToday = true;
		progress = (TextView) view.findViewById(R.id.progressBar1);
		mNom = (TextView) view.findViewById(R.id.helveticaNeueLTStdTextView1);
		mLeftArrow = (ImageView) view.findViewById(R.id.imageView1);
		mRightArrow = (ImageView) view.findViewById(R.id.imageView2);
		mLayout = (LinearLayout) view.findViewById(R.id.layout);
		mPic = (RoundedImageView) view.findViewById(R.id.roundedImageView1);
		mProfilLayout = (RelativeLayout) view.findViewById(R.id.profile);
		mBulle = (RelativeLayout) view.findViewById(R.id.bulle);
		mRapel = (RelativeLayout) view.findViewById(R.id.rappel);
		mRappelMedic = (TextView) view.findViewById(R.id.helveticaNeueLTStdTextView2);
		mRappelMedLeft = (TextView) view.findViewById(R.id.textViewHomeProfilMedLeft);
		mAutreRappel = (RelativeLayout) view.findViewById(R.id.autre_rappel);
		mRappelNbRappel = (TextView) view.findViewById(R.id.helveticaNeueLTStdTextView4);
		mPicto = (ImageView) view.findViewById(R.id.imageview_for_pic);
	}

	/**
	 * Splits the rebuild in two. doInBackground runs on a worker thread and only reads the
	 * preference and sets click listeners. onPostExecute runs on the main thread and builds the
	 * views, including the database reads inside initViewContent.
	 */
	private class AgendaAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			initContent();
			initListner();
			return null;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.INVISIBLE);
			// Reset before the rebuild so that the count of other alerts starts at zero.
			mNbRappel = 0;

			initViewContent(firstFrag, lastFrag, mProfil);

			// If only the kept first child remains, no day had any row: the empty-state bubble is
			// shown and the banner hidden.
			if (mLayout.getChildCount() <= 1) {
				mBulle.setVisibility(View.VISIBLE);
				mRapel.setVisibility(View.GONE);
			}

			if (!notifVisible) {
				mRapel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager shows its first page before the page is attached, with no activity yet;
		// onResume then sets the header up.
		if (isVisibleToUser && getActivity() != null) {
			((MainActivity) getActivity()).setActionBarPrintVisibility(true);

			// The action bar icon is shared by all pages, so each page that becomes visible
			// rebinds the click to its own profile id.
			ImageView imageHeader = (ImageView) ((MainActivity) getActivity()).mActionBar.findViewById(R.id.header_print);
			// Below KitKat the share icon is shown and from KitKat on the print icon; both open
			// the same screen.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				imageHeader.setImageResource(R.drawable.icone_white_share);
			} else {
				imageHeader.setImageResource(R.drawable.icone_white_print);
			}

			imageHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					SuivieTraitementFragment frg = new SuivieTraitementFragment();
					Bundle args = new Bundle();
					args.putInt("argument_profil_id", mProfil.getId());
					frg.setArguments(args);
					((MainActivity) getActivity()).changeFragment(frg);
				}

			});
		}
	}

	private void initContent() {
		// Read on the worker thread; the default of true allows the reminder banner unless
		// key_alert was turned off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		notifVisible = prefs.getBoolean("key_alert", true);
	}

	private void initListner() {

		// Opens the profile editor for this profile, passing its id and the page position.
		mProfilLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("choixProfil", mProfil.getId());
				b.putInt("position", mPosition);
				MyProfilFragment frg = new MyProfilFragment();
				frg.setArguments(b);
				((MainActivity) getActivity()).setActionBarBackVisibility(false);
				((MainActivity) getActivity()).changeFragment(frg);
			}
		});

		// Ids collected in mFinTraitement are joined, each with a leading semicolon: ids 4 and 9
		// give the string ;4;9 under the key finMed.
		mRapel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlerteRenouvFragment frg = new AlerteRenouvFragment();
				Bundle b = new Bundle();
				String s = "";
				for (Integer i : mFinTraitement) {
					s += ";" + i;
				}

				b.putString("finMed", s);
				b.putInt("position", mPosition);
				frg.setArguments(b);

				((MainActivity) getActivity()).changeFragment(frg);
			}
		});
	}

	/**
	 * Number of treatments needing renewal beyond the one named in the banner; it chooses between
	 * the singular and plural label.
	 */
	private int					mNbRappel			= 0;
	private boolean				haveMedic			= false;
	private boolean				haveToAddMedoc		= false;
	/**
	 * Ids of treatments already counted in the banner, so a treatment that hits zero on several
	 * days is reported once.
	 */
	private ArrayList<Integer>	mFinTraitement		= new ArrayList<Integer>();
	/**
	 * Day cursor. initViewContent sets it to today's midnight hour and minute and advances it one
	 * day after each day is built. affichageMedic, affichageMedicToutLes and
	 * getCalendarFromHoraire all read it as the day under test.
	 */
	private Calendar			now					= Calendar.getInstance();
	/**
	 * True while the rows being built belong to today; affichageMedic then keeps only rows whose
	 * time is still ahead, and it clears the flag when it returns.
	 */
	private boolean				isToday				= false;
	/**
	 * Rebuilds the page from mProfil: arrows, name, picture, then up to seven day sections. Each
	 * section is a header followed by that day's rows in time order, and a section with no row is
	 * dropped. Every treatment goes through the stock and reminder checks each day, even when it
	 * has no intake that day.
	 */
	@SuppressWarnings("null")
	public void initViewContent(boolean first, boolean last, ProfilBean p) {

		mFinTraitement.clear();
		mNbRappel = 0;
		haveToAddMedoc = false;
		mRapel.setVisibility(View.GONE);
		mRappelMedic.setText("");
		// Hour and minute are zeroed but seconds and milliseconds keep their current value, so now
		// sits a few seconds after midnight.
		now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);

		if (first == true) {
			mLeftArrow.setVisibility(View.INVISIBLE);
		} else {
			mLeftArrow.setVisibility(View.VISIBLE);
		}
		if (last == true) {
			mRightArrow.setVisibility(View.INVISIBLE);
		} else {
			mRightArrow.setVisibility(View.VISIBLE);
		}

		// Each arrow moves the pager one page; the first and last pages have already hidden the
		// arrow that would leave the range.
		mLeftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		mRightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		try {
			mNom.setText(mProfil.getPrenom());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A stored photo wins; otherwise a default drawing is chosen from the profile's sex and
		// its default picture index.
		Bitmap b = mProfil.getPhoto();
		if (b != null) {
			mPic.setImageBitmap(b);
			mPicto.setVisibility(View.INVISIBLE);
		} else {
			mPic.setVisibility(View.INVISIBLE);
			boolean isFemme = false;
			if (mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)) {
				isFemme = true;
			}
			// The index is brought below 7 by repeated subtraction and saved back on the profile:
			// 9 becomes 2, and 15 becomes 8 and then 1.
			Integer currentPic = mProfil.getProfilDefaultPicture();
			if (currentPic >= 7) {
				for (int i = currentPic; i >= 7; i -= 7) {
					currentPic = currentPic - 7;
				}
			}
			mProfil.setProfilDefaultPicture(currentPic);
			switch (currentPic) {
				case 0:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_8));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_8));
						;
					}
					break;
				case 1:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_1));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_1));
						;
					}
					break;
				case 2:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_2));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_2));
						;
					}
					break;
				case 3:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_3));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_3));
						;
					}
					break;
				case 4:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_4));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_4));
						;
					}
					break;
				case 5:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_5));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_5));
						;
					}
					break;
				case 6:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_6));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_6));
						;
					}
					break;
				case 7:
					if (isFemme) {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_7));
						;
					} else {
						mPicto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_7));
						;
					}
					break;
			}
		}

		Log.e("TIME 1 : ", "time");

		mTraitements = new MedicamentRepository(getActivity()).getAllByPid(mProfil.getId());

		// Each treatment's duplicated count starts as its stock rounded to an integer; the
		// reminder shows this count and uses it to choose singular or plural.
		for (int i = 0; i < mTraitements.size(); i++) {
			mTraitements.get(i).setDuplicatedNbMed(Math.round(mTraitements.get(i).getNbMed()));
		}

		Log.e("TIME 2: ", "time");

		Calendar finSemaine = (Calendar) now.clone();
		finSemaine.add(Calendar.DAY_OF_MONTH, 7);
		if (mTraitements != null && mTraitements.size() > 0) {

			// Seven passes, one per day starting today. Each day's header is filled while the
			// treatment loop adds rows to the map, and the header is kept only if at least one row
			// was produced.
			for (int i = 0; i < 7; i++) {
				View header = getLayoutInflater().inflate(R.layout.item_list_deplacement_detail, null);
				mHeaderText = (TextView) header.findViewById(R.id.title);
				// Days 0 and 1 get fixed labels. Later days show the weekday name taken from now
				// followed by the day of month, so a Saturday the 14th shows samedi's text and 14.
				if (i == 0) {
					isToday = true;
					mHeaderText.setText(getString(R.string.aujourdhui));
				} else if (i == 1) {
					isToday = false;
					mHeaderText.setText(getString(R.string.demain));
				} else {
					isToday = false;
					switch (now.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:
							mHeaderText.setText(getString(R.string.dimanche) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.MONDAY:
							mHeaderText.setText(getString(R.string.lundi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.TUESDAY:
							mHeaderText.setText(getString(R.string.mardi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.WEDNESDAY:
							mHeaderText.setText(getString(R.string.mercredi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.THURSDAY:
							mHeaderText.setText(getString(R.string.jeudi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.FRIDAY:
							mHeaderText.setText(getString(R.string.vendredi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
						case Calendar.SATURDAY:
							mHeaderText.setText(getString(R.string.samedi) + " " + now.get(Calendar.DAY_OF_MONTH));
							break;
					}
				}

				Log.e("TIME 3: ", "time");

				for (int j = 0; j < mTraitements.size(); j++) {
					// The counter is reset only when the treatment differs from the one handled in
					// the previous iteration. With a single treatment it is never reset between
					// days, so its first computed value stays for the whole week.
					if (mTraitement == null || mTraitement.getId() != mTraitements.get(j).getId()) {
						mTraitement = mTraitements.get(j);

						mNbJoursLeftBeforeEndMedoc = -1;
					}

					// The end date is the start plus duree days. A negative duree leaves
					// dureeMedic at -1, meaning no end, and every branch then skips the end check.
					// Otherwise a day is shown while now, that day's midnight, is before the end
					// instant.
					Calendar dateDebTrtmnt = (Calendar) mTraitement.getDateDebut().clone();
					Calendar dateFinTrtmnt = (Calendar) dateDebTrtmnt.clone();

					int dureeMedic = -1;

					if (mTraitement.getDuree() >= 0) {
						dureeMedic = mTraitement.getDuree();
						dateFinTrtmnt.add(Calendar.DAY_OF_MONTH, dureeMedic);
					}
					Log.d("nb", mTraitement.getNbMed().toString());
					// Stock restarts from the bean each day, but affichageMedic wrote the reduced
					// count back on the previous day, so the week's consumption adds up.
					mNbMedocLeft = mTraitement.getNbMed();
					// On test dans un premier temps le type de la frèquence
					if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER
							|| (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES && mTraitement
									.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR)) {

						// Every-N-hours treatments take this path too, so they appear every day.
						// now sits at midnight while the start may carry a time, hence the
						// separate same-date test for the start day.
						if (now.after(dateDebTrtmnt) || now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH) && now.get(Calendar.YEAR) == dateDebTrtmnt.get(Calendar.YEAR)) {
							if (dureeMedic != -1) {
								if (now.before(dateFinTrtmnt)) {
									affichageMedic(header, j, i == 0);
								}
							} else if (dureeMedic == -1) {
								affichageMedic(header, j, i == 0);
							}
						}

					} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {

						// Flag 1 is tested under Calendar.MONDAY and flag 7 under Calendar.SUNDAY;
						// each flag is matched against its Calendar constant in the switch below.
						boolean lundi = false;
						boolean mardi = false;
						boolean mercredi = false;
						boolean jeudi = false;
						boolean vendredi = false;
						boolean samedi = false;
						boolean dimanche = false;
						if (mTraitement.hasFreqTypeJournalierJour(1)) {
							lundi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(2)) {
							mardi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(3)) {
							mercredi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(4)) {
							jeudi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(5)) {
							vendredi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(6)) {
							samedi = true;
						}
						if (mTraitement.hasFreqTypeJournalierJour(7)) {
							dimanche = true;
						}
						// Before its start day no case matches
						int day = now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt) ? 0 : now.get(Calendar.DAY_OF_WEEK);

						switch (day) {
							case Calendar.SUNDAY:
								if (dimanche) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.MONDAY:
								if (lundi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.TUESDAY:
								if (mardi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.WEDNESDAY:
								if (mercredi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.THURSDAY:
								if (jeudi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.FRIDAY:
								if (vendredi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;

							case Calendar.SATURDAY:
								if (samedi) {
									if (dureeMedic != -1) {
										if (now.before(dateFinTrtmnt)) {
											affichageMedic(header, j, i == 0);
										}
									} else if (dureeMedic == -1) {
										affichageMedic(header, j, i == 0);
									}
								}
								break;
						}

					} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
						// Shown only on the day of month stored in the treatment, from the start
						// day on. A stored 31 never matches in shorter months, because now's day
						// of month never reaches it.
						if (mTraitement.getFrequenceTypeMensuelleJour() == now.get(Calendar.DAY_OF_MONTH)
								&& !(now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt))) {
							if (dureeMedic != -1) {
								if (now.before(dateFinTrtmnt)) {
									affichageMedic(header, j, i == 0);
								}
							} else if (dureeMedic == -1) {
								affichageMedic(header, j, i == 0);
							}
						}
					} else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
						// Only the day, week, month and year kinds reach this branch; the hour
						// kind was already taken by the daily branch above.
						if (dureeMedic != -1) {
							if (now.before(dateFinTrtmnt)) {
								affichageMedicToutLes(header, j, dateDebTrtmnt, i == 0);
							}
						} else if (dureeMedic == -1) {
							affichageMedicToutLes(header, j, dateDebTrtmnt, i == 0);
						}
					}
					// joursRestant is -1 when the end is already past, -2 when there is no
					// duration, duree when the treatment has not started, and otherwise the whole
					// days to the end plus one. For example, an end 2.5 days ahead gives 2 + 1 =
					// 3. It only gates the reminder below.
					int joursRestant;
					if (mTraitement.getDuree() >= 0) {
						Integer duree = mTraitement.getDuree();

						Calendar cal = (Calendar) mTraitement.getDateDebut().clone();
						cal.add(Calendar.DAY_OF_MONTH, duree);
						Calendar now2 = Calendar.getInstance();
						if (cal.before(now2)) {
							joursRestant = -1;
						} else if (mTraitement.getDateDebut().after(now2)) {
							joursRestant = mTraitement.getDuree();
						} else {

							long diffDays = (cal.getTimeInMillis() - now2.getTimeInMillis()) / (24 * 60 * 60 * 1000) + 1;
							joursRestant = (int) diffDays;
						}
					} else {
						joursRestant = -2;
					}
				
					haveToAddMedoc = false;
					// On test selon le nb de medicament et la conso
					if (mNbJoursLeftBeforeEndMedoc != -1 && mNbMedocLeft < 0 && mNbMedocLeft > -10000) {
						if (joursRestant != -1) {
							haveToAddMedoc = true;
						}
					}
					if (haveToAddMedoc) {

						// The first due treatment only reveals the banner, and its text is filled
						// just below. Each later due treatment not yet listed adds one to the
						// other-alerts count instead, so three due treatments give one named in
						// the text and 2 shown with the plural label.
						if (mRapel.getVisibility() != View.VISIBLE) {
							mRapel.setVisibility(View.VISIBLE);
						} else {
							if (!mFinTraitement.contains(Integer.valueOf(mTraitement.getId()))) {
								mNbRappel++;
								mAutreRappel.setVisibility(View.VISIBLE);
								if (mNbRappel == 1) {
									mRappelNbRappel.setText(mNbRappel + " " + getString(R.string.autre_alerte));
								} else {
									mRappelNbRappel.setText(mNbRappel + " " + getString(R.string.autres_alertes));
								}
								mFinTraitement.add(Integer.valueOf(mTraitement.getId()));
							}
						}
					}

					CharSequence medAlerte = mRappelMedic.getText();
				

					// Runs at most once per build: the text must still be empty, and the treatment
					// is then added to mFinTraitement.
					if (mRapel.getVisibility() == View.VISIBLE && (medAlerte == null || medAlerte.equals("")) && !mFinTraitement.contains(Integer.valueOf(mTraitement.getId()))) {
						String text = getString(R.string.votre_boite) + " " + mTraitement.getNom() + " " + getString(R.string.se_termine_dans) + " ";
						// For 0 and 1, the word dans is removed from the phrase and today or
						// tomorrow is appended; any other count is appended as a number of days.
						if (mNbJoursLeftBeforeEndMedoc == 0) {
							text = text.replace(" dans", "") + "aujourd'hui";
						} else if (mNbJoursLeftBeforeEndMedoc == 1) {
							text = text.replace(" dans", "") + "demain";
						} else {
							text += mNbJoursLeftBeforeEndMedoc + " jours";
						}

						// The unit label comes from mHoraire, the intake row most recently built
						// by affichageMedic.
						String label = mHoraire.getUniteLabel();

						// The label follows the rounded stock: a label ending in s loses it for a
						// count of 1 or less, and one without gains it above 1.
						if (label.lastIndexOf("s") == label.length() - 1) {
							if (mTraitement.getDuplicatedNbMed() <= 1) {
								label = label.substring(0, label.length() - 1);
							}
						} else {
							if (mTraitement.getDuplicatedNbMed() > 1) {
								label += "s";
							}
						}

						// An exhausted stock replaces the whole message and shows 0 remaining
						// rather than a negative count.
						if (mTraitement.getDuplicatedNbMed() <= 0) {
							mTraitement.setDuplicatedNbMed(0);
							text = "Votre boite de " + mTraitement.getNom() + " est terminée";
						}

						mRappelMedic.setText(text);
						mRappelMedLeft.setText("Il vous reste " + mTraitement.getDuplicatedNbMed() + " " + label);

						mFinTraitement.add(Integer.valueOf(mTraitement.getId()));
					}
				}

				Log.e("TIME : ", "time");

				// The day cursor moves before the rows are attached; nothing below reads it for
				// this day.
				now.add(Calendar.DAY_OF_MONTH, 1);
				Boolean m = false;
				mLayout.addView(header);
				// TreeMap iteration gives ascending keys, so rows appear in time-of-day order
				// under their header.
				for (Long timestamp : map.keySet()) {
					mLayout.addView(map.get(timestamp));
					m = true;
				}
				Log.e("TIME : ", "time");
				
				
				// A day with no row leaves no header behind.
				if(!m) {
					mLayout.removeView(header);
				}
				
				map.clear();
			}
			
			
		}
	}

	/**
	 * Handles the "every N" frequencies: type 1 uses a period of N days, type 2 N times 7 days,
	 * type 3 counts months and type 4 steps years. The start day itself always matches. nbTousLes
	 * must be positive: zero makes the divisions throw, or the year loop never end.
	 */
	private void affichageMedicToutLes(View header, int i, Calendar dateDebTrtmnt, boolean today) {
		int nbTousLes = mTraitement.getFrequenceTypeTousLesNb();
		// Doses fall on days, so the rhythm counts from the start day's midnight
		dateDebTrtmnt = DateUtil.startOfDay(dateDebTrtmnt);
		// On test si le traitement s'affiche aujourd'hui

		if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) {

			if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				affichageMedic(header, i, today);
			} else {

				// Period length in milliseconds, found by adding N days to the current instant.
				Calendar a = Calendar.getInstance();
				a.add(Calendar.DAY_OF_MONTH, nbTousLes);
				long periode = a.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
				long diff = now.getTimeInMillis() - dateDebTrtmnt.getTimeInMillis();
				// Rounds now down to the last period boundary counted from the start. With start
				// day D and N = 3, day D+6 gives 6 / 3 = 2 periods, a boundary on D+6, and a
				// match. Day D+7 still gives 2, so the boundary stays on D+6 and there is no
				// match.
				long lastDateLong = dateDebTrtmnt.getTimeInMillis() + (diff / periode) * periode;

				Calendar lastPrise = Calendar.getInstance();
				lastPrise.setTimeInMillis(lastDateLong);

				if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH) && lastPrise.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					affichageMedic(header, i, today);
				}
			}
		} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) {
			if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				affichageMedic(header, i, today);
			} else {

				// Same rounding as the day kind with a period of N weeks, so a start on a Monday
				// with N = 2 matches every other Monday.
				Calendar a = Calendar.getInstance();
				a.add(Calendar.DAY_OF_MONTH, nbTousLes * 7);
				long periode = a.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
				long diff = now.getTimeInMillis() - dateDebTrtmnt.getTimeInMillis();
				long lastDateLong = dateDebTrtmnt.getTimeInMillis() + (diff / periode) * periode;

				Calendar lastPrise = Calendar.getInstance();
				lastPrise.setTimeInMillis(lastDateLong);

				if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH) && lastPrise.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					affichageMedic(header, i, today);
				}
			}

		} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) {
			if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				affichageMedic(header, i, today);
			} else {
				// Months from the start month, carried across years. For a start in March 2025 and
				// N = 5 the matching months are August 2025, January 2026, June 2026..., each on the
				// start's day of month.
				int mois = (now.get(Calendar.YEAR) - dateDebTrtmnt.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - dateDebTrtmnt.get(Calendar.MONTH);
				// mois > 0 keeps months before the start out, since a negative multiple of N would
				// pass the modulo test.
				if (mois > 0 && mois % nbTousLes == 0 && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)) {
					affichageMedic(header, i, today);
				}
			}

		} else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) {
			if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				affichageMedic(header, i, today);
			} else {

				int yearDeb = dateDebTrtmnt.get(Calendar.YEAR);
				// Steps from the start year by N up to now's year; a match needs now's year on one
				// of those steps plus the start's month and day. A start in year Y with N = 2
				// matches Y+2, Y+4 and so on.
				for (int z = yearDeb; z <= now.get(Calendar.YEAR); z += nbTousLes) {
					if (now.get(Calendar.YEAR) == z && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)) {
						affichageMedic(header, i, today);
					}
				}
			}
		}
	}

	/**
	 * Adds one row per intake time of mTraitement to map for the day in now. k is the treatment's
	 * index in mTraitements and is captured for the row's click. Each row built also lowers the
	 * running stock by its dose.
	 */
	private void affichageMedic(View header, int k, boolean today) {

		Calendar currentCalendar = Calendar.getInstance();

		// Intake times are read from the database again for every day and every matching
		// treatment.
		mHoraires = new HoraireRepository(getActivity()).getAllByMid(mTraitement.getId());
		
		for (int l = 0; l < mHoraires.size(); l++) {
			boolean entreEn = false;
			
			// for today, only the intakes not yet past are shown
			if(today) {
				// At 14:30, 15:00 passes on the hour, 14:45 passes on the minute, and 14:10 and
				// 09:00 are skipped.
				if(mHoraires.get(l).getHeure().get(Calendar.HOUR_OF_DAY) > currentCalendar.get(Calendar.HOUR_OF_DAY)) {
					entreEn = true;
				} else {
					if(mHoraires.get(l).getHeure().get(Calendar.HOUR_OF_DAY) == currentCalendar.get(Calendar.HOUR_OF_DAY)){
						if(mHoraires.get(l).getHeure().get(Calendar.MINUTE) >= currentCalendar.get(Calendar.MINUTE)) {
							entreEn = true;
						}
					}
				}
			} else {
				entreEn = true;
			}
			

			if(entreEn) {
				boolean isInMap = false;
				View medic = getLayoutInflater().inflate(R.layout.item_home, null);
				mMedicName = (TextView) medic.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
				mMedicPatho = (TextView) medic.findViewById(R.id.helveticaNeueLTStdItaTextview1);
				mNbMedic = (TextView) medic.findViewById(R.id.helveticaNeueLTStdLightTextview1);
				mMedicHeure = (TextView) medic.findViewById(R.id.helveticaNeueLTStdLightTextview8);
				mMedicImage = (ImageView) medic.findViewById(R.id.imageView1);


				mHoraire = mHoraires.get(l);
				mMedicHeure.setText(DateUtil.getHourLabel(mHoraire.getHeure()));

				mMedicName.setText(mTraitement.getNom());
				mMedicPatho.setText(mTraitement.getPathologie());

				// A negative moment leaves the dose text as the layout has it. 0 shows dose and
				// unit only, and any other value appends the matching lowercased entry of the
				// moment_prise array.
				if (mTraitement.getMomentPrise() >= 0) {
					String[] typesMoment = getResources().getStringArray(R.array.moment_prise);

					try {
						int typeMomentInt;
						typeMomentInt = mTraitement.getMomentPrise();
						if (typeMomentInt != 0) {
							mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie()) + " " + mHoraire.getUniteLabel() + " "
									+ typesMoment[typeMomentInt].toLowerCase());
						} else {
							try {
								mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie()) + " " + mHoraire.getUniteLabel());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final int finalK = k;
				// A stored photo URI is first shrunk to 60 by 60 from its path; if that gives
				// nothing, the URI's MediaStore DATA column is used as the file path.
				if (!mTraitement.getPhoto().equals("")) {
					Uri selectedImage = null;
					try {
						selectedImage = Uri.parse(mTraitement.getPhoto());
					} catch (Exception e) {
						e.printStackTrace();
					}

					Bitmap bitmap = C.Shrink(selectedImage.getPath(), 60, 60, false);

					if (bitmap == null) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

						if (cursor != null) {
							// A picture deleted since gives no row
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								bitmap = C.Shrink(cursor.getString(columnIndex), 60, 60, false);
							}
							cursor.close();
						}
					}
					if (bitmap != null)
						mMedicImage.setImageBitmap(bitmap);
					else {
						mMedicImage.setImageBitmap(null);
					}

				} else {
					try {
						// Without a photo, the icon is chosen from the form index.
						setImage(mTraitement.getForme(), mMedicImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				medic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						try {
							// The click looks the treatment up in mTraitements when it happens;
							// finalK is also passed as position.
							mTraitements.get(finalK).getId();
							bundle.putInt("medicTraitement", mTraitements.get(finalK).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putInt("position", finalK);
						bundle.putInt("choixProfil", mProfil.getId());
						MedicamentRecapFragment frg = new MedicamentRecapFragment();
						frg.setArguments(bundle);
						((MainActivity) getActivity()).changeFragment(frg);
					}
				});

			
				// The key is the intake time on one fixed date, so only hour and minute decide the
				// order: 08:00 sorts before 20:00 whichever treatment came first.
				Calendar cal = new GregorianCalendar(2014, 0, 1, mHoraire.getHeure().get(Calendar.HOUR_OF_DAY), mHoraire.getHeure().get(Calendar.MINUTE));

				long t = cal.getTimeInMillis();

				// entries at the same hour get distinct keys so none is overwritten
				while (map.containsKey(t)) {
					t += 1;
				}

				// The hour label is parsed back with HH:mm and placed on today's date so it can be
				// compared with the current instant; this check applies only while isToday is set.
				String sDate = DateUtil.getHourLabel(mHoraire.getHeure()).toString();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Date date = new Date();

				Date dateNow = new Date();
				try {
					date = format.parse(sDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Calendar dateCal = Calendar.getInstance();
				dateCal.setTime(date);

				Calendar calend = Calendar.getInstance();
				calend.set(Calendar.HOUR_OF_DAY, dateCal.get(Calendar.HOUR_OF_DAY));
				calend.set(Calendar.MINUTE, dateCal.get(Calendar.MINUTE));
				
				date = calend.getTime(); 

				if(isToday) {
					if(date.after(dateNow) && !isInMap) {
						map.put(t, medic);
					}
				} else {
					if(!isInMap) {
						map.put(t, medic);
					}
				}
				
				try {
					Calendar.getInstance();
					// The first time the running stock is at or below zero before an intake, the
					// days from the current instant to that intake on the day under test are
					// stored, and the value stays until initViewContent resets it to -1. With 2
					// units, a dose of 1 and one intake a day still ahead today, the stock reads
					// 2, 1, then 0, so the count is taken on the third day.
					if (mNbJoursLeftBeforeEndMedoc == -1 && mNbMedocLeft <= 0 && mNbMedocLeft > -100000) {
						mNbJoursLeftBeforeEndMedoc = DateUtil.daysBetween(Calendar.getInstance(), getCalendarFromHoraire());
					}


					// The reduced stock is written to the bean so that the next day in
					// initViewContent starts from it.
					mNbMedocLeft = mNbMedocLeft - mHoraire.getPosologie();
					mTraitement.setNbMed(mNbMedocLeft);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			
			isToday = false;
	}

	/**
	 * Gives the intake time on now's day, in now's year.
	 */
	private Calendar getCalendarFromHoraire() {
		Calendar mCal = Calendar.getInstance();
		mCal.set(Calendar.HOUR_OF_DAY, mHoraire.getHeure().get(Calendar.HOUR_OF_DAY));
		mCal.set(Calendar.MINUTE, mHoraire.getHeure().get(Calendar.MINUTE));
		mCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
		// The year is set before the day of year so the day lands in now's year; now has already
		// been advanced to the day under test.
		mCal.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
		return mCal;
	}

	/**
	 * Maps a form index from 0 to 18 to its off-state drawable; any other index leaves the image
	 * unchanged.
	 */
	private void setImage(int position, ImageView image) {
		switch (position) {
			case 0:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.comprime_off));
				break;
			case 1:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.comprimeeffervescent_off));
				break;
			case 2:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gelule_off));
				break;
			case 3:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.granules_off));
				break;
			case 4:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pastille_off));
				break;
			case 5:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.solutionbuvable_off));
				break;
			case 6:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ampoule_off));
				break;
			case 7:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.goutte_off));
				break;
			case 8:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sachet_off));
				break;
			case 9:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pommade_off));
				break;
			case 10:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.injection_off));
				break;
			case 11:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.collyre_off));
				break;
			case 12:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.inhalation_off));
				break;
			case 13:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pulverisation_off));
				break;
			case 14:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.suppositoire_off));
				break;
			case 15:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ovule_off));
				break;
			case 16:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.baindebouche_off));
				break;
			case 17:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.patch_off));
				break;
			case 18:
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vernisaongle_off));
				break;
		}
	}
}
