/*
 * Shows one profile's page inside a pager: the first name, a photo or default pictogram, and the
 * doses due over the next seven days, plus a renewal alert when a treatment's pill count drops
 * below zero during that week. onViewCreated binds the views, empties the row map and the agenda
 * layout, then starts AgendaAsyncTask, whose background step reads the alert preference, wires the
 * click listeners and calls initViewContent. That method walks seven days from today and decides,
 * for each treatment, whether its frequency puts a dose on that day; affichageMedic then inflates
 * one row per schedule into the shared map, ordered by time of day. Since the build runs off the
 * main thread, changes to attached views go through the OnUIThread helpers, and onPostExecute
 * shows the empty-state bubble when no day kept any rows.
 */
package com.meltevik.medirappel.fragment.home;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ViewPager;

/**
 * Built through its constructor with the profile, its place in the pager and the pager itself; the
 * activity it is attached to must be a MainActivity, since several methods cast mActivity to it.
 */
public class HomeProfilFragmentNEW extends BaseFragment {
    /**
     * Profile whose page this is; its id keys the treatment query and the fragments opened from
     * here, and initViewContent normalises its default picture index in place.
     */
    private ProfilBean mProfil;

    private Activity mActivity;

    private View view;

    /**
     * Treatments loaded for the profile on each build; row listeners read it by index when tapped,
     * not when they are created.
     */
    private List<MedicamentBean> mTraitements;
    /**
     * Treatment being handled; it survives from one treatment and day to the next, and
     * initViewContent compares its id with the next treatment's to decide when to reset
     * mNbJoursLeftBeforeEndMedoc.
     */
    private MedicamentBean mTraitement;
    private List<HoraireBean> mHoraires;
    /**
     * Schedule last handled by affichageMedic; initViewContent reads its unit label when it writes
     * the alert text.
     */
    private HoraireBean mHoraire;

    /**
     * Rows of the day being built, keyed by a time-of-day timestamp so the TreeMap yields them
     * from earliest to latest; affichageMedic fills it and initViewContent empties it after each
     * day.
     */
    private Map<Long, View> map;

    private TextView progress;

    /**
     * Running pill count of the current treatment: loaded from the bean for each treatment and
     * day, lowered by each shown dose's posology in affichageMedic and written back to the bean,
     * so the count carries from one day to the next within a build.
     */
    private Float mNbMedocLeft;
    /**
     * Days from today to the day on which the current treatment's count was first found at or
     * below zero before a dose; -1 means no such day has been found yet.
     */
    private int mNbJoursLeftBeforeEndMedoc;

    private TextView mHeaderText;
    private TextView mMedicName;
    private TextView mMedicPatho;
    private TextView mNbMedic;
    private TextView mMedicHeure;
    private ImageView mMedicImage;

    private TextView mNom;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    private LinearLayout mLayout;

    private RoundedImageView mPic;
    private RelativeLayout mProfilLayout;
    private RelativeLayout mBulle;
    private RelativeLayout mRapel;
    private TextView mRappelMedic;
    private TextView mRappelMedLeft;
    private RelativeLayout mAutreRappel;
    private TextView mRappelNbRappel;
    /**
     * Alerts counted so far in this build; the first one shows the main box, later ones feed the
     * other-alerts counter.
     */
    private int mNbRappel = 0;

    private boolean haveMedic = false;
    /**
     * Set when the current treatment needs an alert, then read and reset during that same
     * treatment's pass.
     */
    private boolean haveToAddMedoc = false;

    /**
     * Copy of the key_alert preference, true by default; false hides the alert box once loading
     * ends.
     */
    private boolean notifVisible = false;

    /**
     * Index of this page in the pager, passed on to the fragments opened from here.
     */
    private int mPosition;

    private ViewPager pager;

    private ImageView mPicto;

    /**
     * Ids of treatments already reported, either in the alert text or in the other-alerts counter,
     * so each treatment is reported once across the seven days; tapping the alert box sends them
     * on.
     */
    private ArrayList<Integer> mFinTraitement = new ArrayList<Integer>();

    /**
     * Day being built: initViewContent resets it to today with hour and minute at zero and moves
     * it forward one day after each day; the frequency checks and getCalendarFromHoraire read it.
     */
    private Calendar now = Calendar.getInstance();

    /**
     * Whether this is the first or last page, used to hide the left or right arrow.
     */
    private Boolean firstFrag;
    private Boolean lastFrag;

    /**
     * Keeps the arguments for later; the arrow listeners need the pager, and the map made here is
     * cleared each time the view is created.
     */
    public HomeProfilFragmentNEW(ProfilBean profil, boolean first, boolean last, int position, ViewPager pager) {
        super();
        this.firstFrag = first;
        this.mProfil = profil;
        this.lastFrag = last;
        this.mPosition = position;
        this.pager = pager;
        map = new TreeMap<Long, View>();
    }

    /**
     * Creates a separate fragment with the same profile, page flags, position and pager; the row
     * map is not shared, because the constructor makes a new one.
     */
    public BaseFragment newInstance() {
        HomeProfilFragmentNEW f = new HomeProfilFragmentNEW(mProfil, this.firstFrag, this.lastFrag, this.mPosition, this.pager);
        return f;
    }

    /**
     * The activity kept here serves resources, preferences, UI-thread posts and navigation, so
     * every one of those paths needs this call to have run first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the print action that setUserVisibleHint shows when this page becomes visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) mActivity).setActionBarPrintVisibility(false);
    }

    /**
     * Keeps the inflated root in the view field, where initView looks up every child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        // The map may still hold rows from an earlier build, which would otherwise show up under
        // the first day.
        if (map != null)
            map.clear();

        // Keeps only the layout's first child and drops the day headers and rows of an earlier
        // build, so they are not added twice; a layout with 1 + 12 children loses the 12.
        if (mLayout.getChildCount() > 1)
            mLayout.removeViews(1, mLayout.getChildCount() - 1);

        Log.i("debug", mLayout.getChildCount() + "");

        // With no current treatment, the first treatment read in the new build resets the
        // days-left value.
        mTraitement = null;
        // Loading runs in the background; the task's callbacks switch between the progress view
        // and the layout around it.
        AgendaAsyncTask task = new AgendaAsyncTask();
        task.execute();
    }

    /**
     * Init the view.
     */
    private void initView() {
        // Needs onCreateView to have set view, since every lookup goes through it.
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
     * Called when the pager shows or hides this page, and it uses mActivity, so it assumes
     * onAttach has already run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ((MainActivity) mActivity).setActionBarPrintVisibility(true);
            final ImageView imageHeader = (ImageView) ((MainActivity) mActivity).mActionBar.findViewById(R.id.header_print);
            // Below KitKat the action bar shows a share icon, from KitKat on a print icon; both
            // open the same screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                imageHeader.setImageResource(R.drawable.icone_white_share);
            } else {
                imageHeader.setImageResource(R.drawable.icone_white_print);
            }

            // The header image belongs to the activity's action bar, so each page that becomes
            // visible binds the click again, to its own profile id.
            imageHeader.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SuivieTraitementFragment frg = new SuivieTraitementFragment();
                    Bundle args = new Bundle();
                    args.putInt("argument_profil_id", HomeProfilFragmentNEW.this.mProfil.getId());
                    frg.setArguments(args);
                    ((MainActivity) mActivity).changeFragment(frg);

                }
            });

        }
    }

    /**
     * Init the content.
     */
    private void initContent() {
        // Read on the background thread, but only onPostExecute uses the value.
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        notifVisible = mSharedPref.getBoolean("key_alert", true);
    }

    /**
     * Attaches the listeners for the profile header and the alert box; it is called from the
     * background task before initViewContent.
     */
    private void initListner() {
        // Opens the profile's details with its id and page position, hiding the back action first.
        mProfilLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("choixProfil", mProfil.getId());
                bundle.putInt("position", mPosition);
                MyProfilFragment frg = new MyProfilFragment();
                frg.setArguments(bundle);
                ((MainActivity) mActivity).setActionBarBackVisibility(false);
                ((MainActivity) mActivity).changeFragment(frg);
            }
        });

        // Opens the renewal screen for the treatments in mFinTraitement, whose content is read
        // when the box is tapped, not when the listener is set.
        mRapel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlerteRenouvFragment frg = new AlerteRenouvFragment();
                Bundle bundle = new Bundle();
                // Each id gets a leading semicolon, so ids 4 and 9 give ";4;9".
                String ids = "";
                for (Integer id : mFinTraitement) {
                    ids += ";" + id;
                }
                bundle.putString("finMed", ids);
                bundle.putInt("position", mPosition);
                frg.setArguments(bundle);
                ((MainActivity) mActivity).changeFragment(frg);
            }
        });
    }

    /**
     * Builds the whole page on the calling thread, which is the task's background thread, so
     * changes to attached views are posted through the helpers below. It resets the alert state,
     * draws the header, loads the treatments, then fills seven days, each with a header followed
     * by its rows in time order; a day with no rows takes its header away again.
     */
    public void initViewContent(boolean first, boolean last, ProfilBean profil) {

        // Alert state starts empty on each build, so the alerts reflect only this pass.
        this.mFinTraitement.clear();

        mNbRappel = 0;

        // Only hour and minute are zeroed; seconds and milliseconds keep the values of the current
        // time.
        now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);

        // The arrows are hidden on the first and last page; INVISIBLE keeps their space in the
        // layout.
        if (first)
            setVisibilityOnUIThread(mLeftArrow, View.INVISIBLE);
        else
            setVisibilityOnUIThread(mLeftArrow, View.VISIBLE);

        if (last)
            setVisibilityOnUIThread(mRightArrow, View.INVISIBLE);
        else
            setVisibilityOnUIThread(mRightArrow, View.VISIBLE);

        // Each listener moves the pager one page from whatever page is current at the moment of
        // the tap.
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

        // A failure while reading or posting the first name is printed, and the rest of the page
        // still loads.
        try {
            setTextOnUIThread(mNom, mProfil.getPrenom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored photo wins; without one the round image is hidden and a pictogram chosen by sex
        // and default picture index shows instead.
        Bitmap b = mProfil.getPhoto();
        if (b != null) {
            setImageBitmapOnUIThread(mPic, b);
            setVisibilityOnUIThread(mPicto, View.INVISIBLE);
        } else {
            setVisibilityOnUIThread(mPic, View.INVISIBLE);
            boolean isFemme = false;
            if (mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ))
                isFemme = true;

            // Reduces the index by repeated subtraction of 7, so 15 goes to 8 and then to 1;
            // values from 0 to 6 stay as they are, and the reduced value is stored back on the
            // profile.
            Integer currentPic = mProfil.getProfilDefaultPicture();
            if (currentPic >= 7) {
                for (int i = currentPic; i >= 7; i -= 7)
                    currentPic -= 7;
            }
            mProfil.setProfilDefaultPicture(currentPic);

            // Each case posts the woman's or man's pictogram for that index.
            switch (currentPic) {
                case 0:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_8));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_8));
                    }
                    break;
                case 1:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_1));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_1));
                    }
                    break;
                case 2:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_2));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_2));
                    }
                    break;
                case 3:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_3));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_3));
                    }
                    break;
                case 4:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_4));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_4));
                    }
                    break;
                case 5:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_5));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_5));
                    }
                    break;
                case 6:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_6));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_6));
                    }
                    break;
                case 7:
                    if (isFemme) {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_femme_7));
                    } else {
                        setImageDrawableOnUIThread(mPicto, mActivity.getResources().getDrawable(R.drawable.picto_profils_homme_7));
                    }
                    break;
            }
        }

        // Treatments are reloaded on each build, so counts lowered by an earlier build start over
        // from what the repository returns.
        mTraitements = new MedicamentRepository(mActivity).getAllByPid(mProfil.getId());

        // Copies each stored count, rounded to an int, into the duplicated count used by the alert
        // text, before any dose is subtracted; 2.5 becomes 3.
        for (int i = 0; i < mTraitements.size(); i++)
            mTraitements.get(i).setDuplicatedNbMed(Math.round(mTraitements.get(i).getNbMed()));

        // get date fin semaine
        Calendar finSemaine = (Calendar) now.clone();
        finSemaine.add(Calendar.DAY_OF_MONTH, 7);

        // With no treatments no day is built, and onPostExecute then shows the empty-state bubble.
        if (mTraitements != null && mTraitements.size() > 0) {

            // Seven passes, one per day from today; each pass ends by moving now forward a day.
            for (int i = 0; i < 7; i++) {

                // A fresh header per day, inflated with no parent; it reaches the layout only
                // through the UI-thread post made once the day's rows are known.
                final View header = getLayoutInflater().inflate(R.layout.item_list_deplacement_detail, null);
                mHeaderText = (TextView) header.findViewById(R.id.title);
                // Days 0 and 1 get the today and tomorrow labels; later days show the weekday name
                // and day of month taken from now, with Calendar numbering Sunday as 1.
                if (i == 0) {
                    setTextOnUIThread(mHeaderText, getString(R.string.aujourdhui));
                } else if (i == 1) {
                    setTextOnUIThread(mHeaderText, getString(R.string.demain));
                } else {
                    switch (now.get(Calendar.DAY_OF_WEEK)) {
                        case 1:
                            setTextOnUIThread(mHeaderText, getString(R.string.dimanche) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 2:
                            setTextOnUIThread(mHeaderText, getString(R.string.lundi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 3:
                            setTextOnUIThread(mHeaderText, getString(R.string.mardi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 4:
                            setTextOnUIThread(mHeaderText, getString(R.string.mercredi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 5:
                            setTextOnUIThread(mHeaderText, getString(R.string.jeudi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 6:
                            setTextOnUIThread(mHeaderText, getString(R.string.vendredi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;
                        case 7:
                            setTextOnUIThread(mHeaderText, getString(R.string.samedi) + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;

                    }
                }

                // Every treatment is checked against the day, and one treatment may add several
                // rows, one per schedule.
                for (int k = 0; k < mTraitements.size(); k++) {
                    // Comparing ids keeps the days-left value while the same treatment comes up
                    // again next, as happens when the profile has a single treatment and the loop
                    // moves on to the next day.
                    if (mTraitement == null || mTraitement.getId() != mTraitements.get(k).getId()) {
                        mTraitement = mTraitements.get(k);
                        mNbJoursLeftBeforeEndMedoc = -1;
                    }

                    // Working on clones keeps the treatment's own start date unchanged. A negative
                    // duration leaves dureeMedic at -1, meaning no end; otherwise the end is the
                    // start plus the duration in days, so a start on day 10 with 5 days ends on
                    // day 15, and a day shows only while now is before it.
                    Calendar dateDebTrtmnt = (Calendar) mTraitement.getDateDebut().clone();
                    Calendar dateFinTrtmnt = (Calendar) dateDebTrtmnt.clone();
                    int dureeMedic = -1;
                    if (mTraitement.getDuree() >= 0) {
                        dureeMedic = mTraitement.getDuree();
                        dateFinTrtmnt.add(Calendar.DAY_OF_MONTH, dureeMedic);
                    }
                    // Reloaded from the bean, which holds the count left after the previous day's
                    // doses.
                    mNbMedocLeft = mTraitement.getNbMed();
                    // Daily schedules and every-N-hours schedules show on each day from the start
                    // on; the start is also matched by calendar date, so a start later in the day
                    // still counts for that day.
                    if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER || (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES && mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR)) {
                        if (now.after(dateDebTrtmnt) || ((now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)
                                && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH) && now.get(Calendar.YEAR) == dateDebTrtmnt.get(Calendar.YEAR)))) {
                            if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                affichageMedic(header, k);
                            } else if (dureeMedic == -1)
                                affichageMedic(header, k);
                        }
                    } else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) { // Medoc
                        // Avec Hebdo
                        boolean lundi = false;
                        boolean mardi = false;
                        boolean mercredi = false;
                        boolean jeudi = false;
                        boolean vendredi = false;
                        boolean samedi = false;
                        boolean dimanche = false;

                        // The bean numbers weekdays from 1 to 7; the switch below checks day 1 on
                        // Calendar's Monday (2) and day 7 on Calendar's Sunday (1).
                        if (mTraitement.hasFreqTypeJournalierJour(1))
                            lundi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(2))
                            mardi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(3))
                            mercredi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(4))
                            jeudi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(5))
                            vendredi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(6))
                            samedi = true;
                        if (mTraitement.hasFreqTypeJournalierJour(7))
                            dimanche = true;

                        // Before its start day no case matches
                        switch (now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt) ? 0 : now.get(Calendar.DAY_OF_WEEK)) {
                            // Each case shows the rows when that weekday is selected and the day
                            // is before the end, or when there is no end.
                            case 1:
                                if (dimanche) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 2:
                                if (lundi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 3:
                                if (mardi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 4:
                                if (mercredi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 5:
                                if (jeudi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 6:
                                if (vendredi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                        affichageMedic(header, k);
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                            case 7:
                                if (samedi) {
                                    if (dureeMedic != -1 && now.before(dateFinTrtmnt))
                                        affichageMedic(header, k);
                                    else if (dureeMedic == -1) {
                                        affichageMedic(header, k);
                                    }
                                }
                                break;
                        }

                    } else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) { // Medoc
                        // Avec
                        // Mensuelle
                        if (mTraitement.getFrequenceTypeMensuelleJour() == now.get(Calendar.DAY_OF_MONTH)
                                && !(now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt))) {
                            // Reached only when the day of month equals the configured one and the
                            // day is not before the start day; a configured 31 never matches in a
                            // month of 30 days.
                            if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                                affichageMedic(header, k);
                            } else if (dureeMedic == -1) {
                                affichageMedic(header, k);
                            }
                        }
                    } else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) { // Medoc
                        // Other every-N schedules leave the rhythm to affichageMedicToutLes, still
                        // bounded by the end date; the start date passed in is a clone.
                        if (dureeMedic != -1 && now.before(dateFinTrtmnt)) {
                            affichageMedicToutLes(header, k, dateDebTrtmnt);
                        } else if (dureeMedic == -1) {
                            affichageMedicToutLes(header, k, dateDebTrtmnt);
                        }
                    }

                    // joursRestant is -1 when a set duration has already ended, the full duration
                    // when the treatment has not started, the days left plus one while it runs,
                    // and -2 with no duration; below, only whether it equals -1 matters.
                    int joursRestant;
                    // fin des médocs

                    // Check que la fin du traitement n'utilise pas le nb de
                    // médocs
                    // ou ne soit infinie
                    if (mTraitement.getDuree() >= 0) {
                        Integer dureeTmp = mTraitement.getDuree();
                        Calendar cal = (Calendar) mTraitement.getDateDebut().clone();
                        cal.add(Calendar.DAY_OF_MONTH, dureeTmp);
                        // This local now hides the field, so the remaining-days check uses the
                        // current moment rather than the day being built.
                        Calendar now = Calendar.getInstance();
                        if (cal.before(now))
                            joursRestant = -1;
                        else if (mTraitement.getDateDebut().after(now))
                            joursRestant = mTraitement.getDuree();
                        else {
                            // Whole days to the end, plus one: an end 7.5 days away gives 7 + 1 =
                            // 8.
                            int daysdiff = (int) (((cal.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24)) + 1);
                            joursRestant = daysdiff;
                        }
                    } else {
                        joursRestant = -2;
                    }
                    // An alert needs three things: a day already found with the count at or below
                    // zero before a dose, a count now below zero but above -10000, and a treatment
                    // that has not ended.
                    if (mNbJoursLeftBeforeEndMedoc != -1) {
                        if (mNbMedocLeft < 0 && mNbMedocLeft > -10000) {
                            if (joursRestant != -1)
                                haveToAddMedoc = true;
                        }
                    }


                    // showRapellBox lets the alert text below be written for this treatment.
                    boolean showRapellBox = false;
                    // The first alert of the build shows the main box without recording the id, so
                    // the text step below can still fill it for this treatment. Later alerts for
                    // treatments not yet reported show the other-alerts line with the count before
                    // this one, so the third alert reads 2 with the plural label, and record the
                    // id.
                    if (haveToAddMedoc) {
                        if (mNbRappel == 0) {
                            setVisibilityOnUIThread(mRapel, View.VISIBLE);
                            mNbRappel++;
                        } else if (!mFinTraitement.contains(mTraitement.getId())) {
                            setVisibilityOnUIThread(mAutreRappel, View.VISIBLE);
                            if (mNbRappel == 1) {
                                setTextOnUIThread(mRappelNbRappel, mNbRappel + " " + getString(R.string.autre_alerte));
                            } else {
                                setTextOnUIThread(mRappelNbRappel, mNbRappel + " " + getString(R.string.autres_alertes));
                            }

                            mFinTraitement.add(mTraitement.getId());
                            mNbRappel++;
                        }
                        showRapellBox = true;
                    }
                    // Reset so the next treatment starts without an alert.
                    haveToAddMedoc = false;

                    // Reads the alert text currently on the view; it is written only while empty,
                    // so the first treatment to fill it keeps it.
                    CharSequence medAlerte = mRappelMedic.getText();
                    if (showRapellBox && (medAlerte == null || medAlerte.equals("")))
                        if (!mFinTraitement.contains(mTraitement.getId())) {
                            try {
                                // Built from string resources and French literals: for 0 or 1 days
                                // the word dans is removed and aujourd'hui or demain is appended,
                                // while any other value appends the number, so 3 ends the text
                                // with 3 jours.
                                String text = getString(R.string.votre_boite) + " " + mTraitement.getNom() + " " + getString(R.string.se_termine_dans) + " ";
                                if (mNbJoursLeftBeforeEndMedoc == 0) {
                                    text = text.replace(" dans", "") + "aujourd'hui";
                                } else if (mNbJoursLeftBeforeEndMedoc == 1) {
                                    text = text.replace(" dans", "") + "demain";
                                } else {
                                    text += mNbJoursLeftBeforeEndMedoc + " jours";
                                }
                                // The unit comes from mHoraire, the schedule affichageMedic
                                // handled last, and is matched to the rounded count: a label
                                // ending in s loses it at a count of 1 or less, any other label
                                // gains one above 1, so gélules becomes gélule at a count of 1.
                                String label = mHoraire.getUniteLabel();
                                if (label.lastIndexOf("s") == label.length() - 1) {
                                    if (mTraitement.getDuplicatedNbMed() <= 1) {
                                        label = label.substring(0, label.length() - 1);
                                    }
                                } else {
                                    if (mTraitement.getDuplicatedNbMed() > 1) {
                                        label += "s";
                                    }
                                }

                                // A rounded count at or below zero is shown as zero, and the
                                // box-finished message replaces the text built above.
                                if (mTraitement.getDuplicatedNbMed() <= 0) {
                                    mTraitement.setDuplicatedNbMed(0);
                                    text = "Votre boite de " + mTraitement.getNom() + " est terminée";
                                }

                                // An exception while building the texts is printed and leaves the
                                // alert texts as they were, but the id is still recorded below.
                                setTextOnUIThread(mRappelMedic, text);
                                setTextOnUIThread(mRappelMedLeft, "Il vous reste " + mTraitement.getDuplicatedNbMed() + " " + label);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mFinTraitement.add(mTraitement.getId());
                        }

                }
                // Moves to the next day before the rows are posted; the day's rows already sit in
                // map, so this order does not affect them.
                now.add(Calendar.DAY_OF_MONTH, 1);
                Boolean hasMedicView = false;

                // The header is posted first, so it lands above the day's rows.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLayout.addView(header);
                    }
                });

                // The posts run later on the UI thread, while map.clear() below runs at once on
                // this thread, so the rows are read from a copy that keeps them.
                final TreeMap<Long, View> mapClone = new TreeMap<Long, View>(map);
                for (final Long timestamp : mapClone.keySet()) {

                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mLayout.addView(mapClone.get(timestamp));
                        }
                    });

                    hasMedicView = true;
                }


                // A day with no rows removes the header it just posted; both posts run in order,
                // so that header does not stay.
                if (!hasMedicView) {

                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mLayout.removeView(header);
                        }
                    });

                }
                map.clear();

            }
        }
    }

    /**
     * Posts the change to the UI thread; like the helpers below, when called off that thread it
     * returns before the change is applied, so a read right after may still see the old state.
     */
    private void setImageBitmapOnUIThread(final ImageView view, final Bitmap bitmap) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }

    private void setImageDrawableOnUIThread(final ImageView view, final Drawable drawable) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setImageDrawable(drawable);
            }
        });
    }

    private void setTextOnUIThread(final TextView view, final String text) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    private void setVisibilityOnUIThread(final View view, final int visibility) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * Sub-type 1 is days, 2 weeks, 3 months and 4 years. The start day itself always shows.
     * nbTousLes must be at least 1: zero makes the divisions throw and the year loop never end.
     */
    private void affichageMedicToutLes(View header, int k, Calendar dateDebTrtmnt) {
        // nbTousLes is the N of the treatment's every-N rule.
        int nbTousLes = mTraitement.getFrequenceTypeTousLesNb();
        // Doses fall on days, so the rhythm counts from the start day's midnight
        dateDebTrtmnt = DateUtil.startOfDay(dateDebTrtmnt);
        if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) { // Jours
            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, k);
            } else {
                // periode is the length of N days measured from the current moment; lastDateLong
                // adds to the start as many whole periods as fit before now, and the rows show
                // when that date falls on the day being built. With N = 3 and a start on day 1,
                // day 7 matches (6 days, 2 periods) and day 8 does not.
                Calendar nextDate = Calendar.getInstance();
                nextDate.add(Calendar.DAY_OF_MONTH, nbTousLes);
                long periode = nextDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                long diff = now.getTimeInMillis() - dateDebTrtmnt.getTimeInMillis();
                long lastDateLong = dateDebTrtmnt.getTimeInMillis() + (diff / periode) * periode;
                Calendar lastPrise = Calendar.getInstance();
                lastPrise.setTimeInMillis(lastDateLong);
                if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH) && lastPrise.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    affichageMedic(header, k);
                }
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) { // Semaine
            // Same method as for days with a period of N weeks; N = 2 from a start on day 1
            // matches days 15 and 29.
            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, k);
            } else {
                Calendar nextDate = Calendar.getInstance();
                nextDate.add(Calendar.DAY_OF_MONTH, nbTousLes * 7);
                long periode = nextDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                long diff = now.getTimeInMillis() - dateDebTrtmnt.getTimeInMillis();
                long lastDateLong = dateDebTrtmnt.getTimeInMillis() + (diff / periode) * periode;
                Calendar lastPrise = Calendar.getInstance();
                lastPrise.setTimeInMillis(lastDateLong);
                if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH) && lastPrise.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    affichageMedic(header, k);
                }
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) { // Mois
            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, k);
            } else {
                // Months from the start month, carried across years. For example, start March
                // 2025 with N = 5 gives August 2025, January 2026, June 2026... A day matches when
                // the day of month equals the start's.
                int mois = (now.get(Calendar.YEAR) - dateDebTrtmnt.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - dateDebTrtmnt.get(Calendar.MONTH);
                if (mois > 0 && mois % nbTousLes == 0 && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)) {
                    affichageMedic(header, k);
                }
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) { // Annuel
            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, k);
            } else {
                // Every N years from the start year, on the start's month and day.
                int yearDeb = dateDebTrtmnt.get(Calendar.YEAR);

                // The loop stops once z passes the current year; with N = 2 and start year Y,
                // years Y, Y + 2 and Y + 4 can match, Y + 1 never.
                for (int z = yearDeb; z <= now.get(Calendar.YEAR); z += nbTousLes) {

                    if (now.get(Calendar.YEAR) == z && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)) {
                        affichageMedic(header, k);
                    }
                }
            }
        }
    }

    /**
     * @param header
     */
    private void affichageMedic(View header, int k) {
        // k is the treatment's index in mTraitements. The schedules are read again on each call,
        // so a treatment shown on several days loads them once per day.
        mHoraires = new HoraireRepository(mActivity).getAllByMid(mTraitement.getId());
        // Each schedule yields one row, filled directly on this thread because it is attached to
        // no window until the posted addView.
        for (int l = 0; l < mHoraires.size(); l++) {
            View medic = getLayoutInflater().inflate(R.layout.item_home, null);
            mMedicName = (TextView) medic.findViewById(R.id.helveticaNeueLTStdRomanTextview1);
            mMedicPatho = (TextView) medic.findViewById(R.id.helveticaNeueLTStdItaTextview1);
            mNbMedic = (TextView) medic.findViewById(R.id.helveticaNeueLTStdLightTextview1);
            mMedicHeure = (TextView) medic.findViewById(R.id.helveticaNeueLTStdLightTextview8);
            mMedicImage = (ImageView) medic.findViewById(R.id.imageView1);

            // mHoraire keeps this schedule after the loop, for the alert text in initViewContent.
            mHoraire = mHoraires.get(l);

            // An hour already shown by another row of the day is blanked.
            if (map.size() > 0) {

                mMedicHeure.setText(DateUtil.getHourLabel(mHoraire.getHeure()));
                for (Long timestamp : map.keySet()) {
                    TextView medHeure = (TextView) map.get(timestamp).findViewById(R.id.helveticaNeueLTStdLightTextview8);
                    if (medHeure.getText().toString().equals(DateUtil.getHourLabel(mHoraire.getHeure()))) {
                        mMedicHeure.setText("         ");
                        break;
                    }
                }
            } else {
                mMedicHeure.setText(DateUtil.getHourLabel(mHoraire.getHeure()));
            }

            mMedicName.setText(mTraitement.getNom());
            mMedicPatho.setText(mTraitement.getPathologie());

            // get all moment prise
            if (!(mTraitement.getMomentPrise() < 0)) {
                // A negative moment leaves the dose text as the layout has it. Index 0 shows dose
                // and unit only; other indexes append the moment_prise entry at that index in
                // lower case, and an index past the array's end is caught by the outer catch,
                // leaving the text unset.
                String[] typesMoment = mActivity.getResources().getStringArray(R.array.moment_prise);

                try {
                    int typeMomentInt = mTraitement.getMomentPrise();
                    if (typeMomentInt != 0) {

                        mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie()) + " " + mHoraire.getUniteLabel() + " " + typesMoment[typeMomentInt].toLowerCase());
                    } else {
                        try {
                            mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie()) + " " + mHoraire.getUniteLabel());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // With a photo URI, C.Shrink is tried on its path with 60, 60 and false; a null result
            // falls back to the MediaStore DATA column for that URI and a second try with that
            // path, and a still-null result leaves the layout's image. Without a photo, the form
            // index picks a built-in drawable.
            if (!mTraitement.getPhoto().equals("")) {
                Uri selectedImage = null;
                try {
                    selectedImage = Uri.parse(mTraitement.getPhoto());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Bitmap bitmap = C.Shrink(selectedImage.getPath(), 60, 60, false);
                if (bitmap == null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row; a picture deleted since gives none
                    String filePath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    if (cursor != null)
                        cursor.close();
                    bitmap = C.Shrink(filePath, 60, 60, false);
                }
                // Set the Image in ImageView after decoding the String
                if (bitmap != null)
                    mMedicImage.setImageBitmap(bitmap);
            } else {

                try {
                    setImage(mTraitement.getForme(), mMedicImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // finalK is the treatment's index, captured for the listener; the id itself is looked
            // up when the row is tapped.
            final int finalK = k;

            medic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
                        // A failure to read the id is printed and the fragment opens without it.
                        bundle.putInt("medicTraitement", mTraitements.get(finalK).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bundle.putInt("position", finalK);
                    bundle.putInt("choixProfil", mProfil.getId());
                    MedicamentRecapFragment frg = new MedicamentRecapFragment();
                    frg.setArguments(bundle);

                    ((MainActivity) mActivity).changeFragment(frg);
                }
            });

            // Rows are keyed by the schedule's hour and minute on one fixed reference day, so the
            // map sorts them by time of day whatever date the schedule holds. Rows at the same
            // minute get keys one millisecond apart, so both are kept and the later one sorts
            // after.
            Calendar cal = new GregorianCalendar(2014, 0, 1, mHoraire.getHeure().get(Calendar.HOUR_OF_DAY), mHoraire.getHeure().get(Calendar.MINUTE));
            long t = cal.getTimeInMillis();
            while (map.containsKey(t) == true) {
                t++;
            }
            map.put(t, medic);

            try {
                Calendar now = Calendar.getInstance();
                // The day is recorded only the first time the count is found at or below zero (and
                // above -100000) before a dose, as the days between now and this dose's time on
                // the day being built.
                if (mNbJoursLeftBeforeEndMedoc == -1) {
                    if (mNbMedocLeft <= 0 && mNbMedocLeft > -100000)
                        mNbJoursLeftBeforeEndMedoc = DateUtil.daysBetween(Calendar.getInstance(), getCalendarFromHoraire());
                }

                // Each shown dose consumes its posology, and writing the result back to the bean
                // carries the count to the next day.
                mNbMedocLeft = mNbMedocLeft - mHoraire.getPosologie();
                mTraitement.setNbMed(mNbMedocLeft);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Today's calendar with the dose's hour and minute, moved to the day being built.
     */
    private Calendar getCalendarFromHoraire() {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, mHoraire.getHeure().get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, mHoraire.getHeure().get(Calendar.MINUTE));

        // Year and day of year both come from now, so the result lands on the built day even when
        // the week crosses a year end.
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
        return cal;
    }

    /**
     * Maps the treatment's form index 0 to 18 to its pictogram; any other index leaves the image
     * unchanged.
     */
    private void setImage(int position, ImageView image) {

        switch (position) {
            case 0:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.comprime_off));
                break;
            case 1:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.comprimeeffervescent_off));
                break;
            case 2:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gelule_off));
                break;
            case 3:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.granules_off));
                break;
            case 4:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pastille_off));
                break;
            case 5:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.solutionbuvable_off));
                break;
            case 6:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ampoule_off));
                break;
            case 7:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.goutte_off));
                break;
            case 8:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.sachet_off));
                break;
            case 9:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pommade_off));
                break;
            case 10:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.injection_off));
                break;
            case 11:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.collyre_off));
                break;
            case 12:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.inhalation_off));
                break;
            case 13:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pulverisation_off));
                break;
            case 14:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.suppositoire_off));
                break;
            case 15:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ovule_off));
                break;
            case 16:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.baindebouche_off));
                break;
            case 17:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.patch_off));
                break;
            case 18:
                image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.vernisaongle_off));
                break;
        }


    }

    /**
     * Runs the page build off the main thread: onPreExecute hides the agenda behind the progress
     * view, doInBackground builds it, and onPostExecute reveals it.
     */
    private class AgendaAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * All three steps run on the background thread; view changes inside initViewContent go
         * through UI-thread posts.
         */
        @Override
        protected Void doInBackground(Void... params) {
            initContent();
            initListner();
            initViewContent(firstFrag, lastFrag, mProfil);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the posts made during doInBackground, so the child count
            // reflects the finished agenda.
            super.onPostExecute(result);
            progress.setVisibility(View.INVISIBLE);
            mLayout.setVisibility(View.VISIBLE);
            // One child or fewer means no day kept a header, so the empty-state bubble shows and
            // the alert box is hidden.
            if (mLayout.getChildCount() <= 1) {
                mBulle.setVisibility(View.VISIBLE);
                mRapel.setVisibility(View.GONE);
            }

            // With the key_alert preference off, the alert box is hidden even when alerts were
            // found.
            if (!notifVisible)
                mRapel.setVisibility(View.GONE);
        }
    }

}
