/*
 * Builds one page of a profile pager: the profile's name and picture, a seven-day agenda of that
 * profile's medicine doses, and a banner that warns when a box runs out within the week. Each
 * onResume rebinds the widgets, removes rows left by the last pass and starts AgendaAsyncTask,
 * whose background step reads the alert preference and sets two click listeners, and whose UI step
 * calls initViewContent. initViewContent walks seven days through the field now; for each day and
 * treatment it decides from the frequency type whether a dose is due, calling affichageMedic
 * directly or through affichageMedicToutLes. affichageMedic puts one row per schedule into the
 * sorted map and subtracts each dose from a stock kept on the treatment bean, so the countdown
 * carries across days. Fields such as now, mTraitement, mHoraire, map, the stock and the day
 * counter are shared by these methods, so each day's rows must be gathered before its header is
 * added and map emptied.
 */
package com.meltevik.medirappel.fragment.home;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ViewPager;

public class HomeProfilFragmentOLD extends BaseFragment {

    private LinearLayout mLayout;
    private RoundedImageView mPic;
    private RelativeLayout mProfilLayout;
    private RelativeLayout mBulle;
    private RelativeLayout mRapel;
    private TextView mNom;
    private TextView mMedicName;
    private TextView mMedicPatho;
    private TextView mNbMedic;
    private TextView mMedicHeure;
    private ImageView mMedicImage;
    private RelativeLayout mAutreRappel;
    private TextView mRappelMedLeft;
    private TextView mRappelMedic;
    private TextView mRappelNbRappel;
    private ImageView mPicto;
    private ImageView mLeftArrow, mRightArrow;
    private TextView mHeaderText;
    /**
     * Number of treatments counted on the banner's other-alerts line, beyond the one named in the
     * banner sentence; reset to 0 at the start of each initViewContent.
     */
    private int mNbRappel = 0;
    /**
     * haveToAddMedoc holds one treatment's run-out test and is cleared after that treatment;
     * notifVisible mirrors the key_alert preference and, when false, hides the banner once the
     * agenda is built.
     */
    private boolean haveMedic = false, haveToAddMedoc = false, notifVisible = false;
    /**
     * Running stock of the current treatment, read from its bean before each day's check and
     * lowered by every dose affichageMedic adds; it can fall below zero.
     */
    private Float mNbMedocLeft;
    /**
     * Days from today to the first dose the stock cannot cover, or -1 while not yet found for the
     * current treatment; set back to -1 only when the current treatment changes.
     */
    private int mNbJoursLeftBeforeEndMedoc;
    /**
     * Ids of treatments already accounted for on the banner; the banner click sends them as one
     * string with a ';' before each id.
     */
    private ArrayList<Integer> mFinTraitement = new ArrayList<>();
    /**
     * The day being built: today with hour and minute zeroed at the start of initViewContent, then
     * moved one day after each header, so every date test reads the day under construction.
     * Seconds and milliseconds keep the values of the moment it was created.
     */
    private Calendar now = Calendar.getInstance();

    /**
     * Last schedule handled by affichageMedic; the banner's unit label and getCalendarFromHoraire
     * read it after the rows are built.
     */
    private HoraireBean mHoraire;
    private List<HoraireBean> mHoraires;
    private MedicamentBean mTraitement;
    /**
     * Treatments of the profile, reloaded on each pass; a row's click looks up the treatment id by
     * its index in this list.
     */
    private List<MedicamentBean> mTraitements;
    private TextView progress;
    private View view;

    private Boolean firstFrag;
    private ProfilBean mProfil;
    private Boolean lastFrag;
    private int mPosition;
    private ViewPager pager;
    /**
     * Rows for the day being built, keyed by a time-of-day timestamp so the TreeMap returns them
     * in hour order; emptied after each day is laid out.
     */
    private Map<Long, View> map;

    /**
     * Keeps the profile, the first-page and last-page flags, the page position and the pager that
     * the arrow buttons move; map starts empty and is filled day by day.
     */
    public HomeProfilFragmentOLD(ProfilBean profil, boolean f, boolean l, int p, ViewPager pager) {
        this.firstFrag = f;
        this.mProfil = profil;
        this.lastFrag = l;
        this.mPosition = p;
        this.pager = pager;
        map = new TreeMap<Long, View>();
    }

    /**
     * Rebuilds the agenda every time the page resumes. initView runs first so the widget fields
     * point at the current view, and old rows are removed before the task adds new ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        initView();
        // Rows from a day the earlier pass did not finish laying out would otherwise join the
        // first new day.
        if (map != null)
            map.clear();
        // The first child of mLayout is kept and every child after it, the headers and rows of an
        // earlier pass, is removed so the week is not appended twice. onPostExecute relies on
        // this: at most one child afterwards means no day kept any rows.
        if(mLayout.getChildCount() > 1){
            mLayout.removeViews(1, mLayout.getChildCount()-1);
        }
        Log.i("debug", String.valueOf(mLayout.getChildCount()));

        // With no current treatment, the first comparison in initViewContent takes the first
        // treatment and resets the run-out day counter.
        this.mTraitement = null;
        AgendaAsyncTask task = new AgendaAsyncTask();
        task.execute();
    }

    /**
     * Hides the activity's print or share button while this page is not in front;
     * setUserVisibleHint turns it on again.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) this.getActivity()).setActionBarPrintVisibility(false);
    }

    /**
     * The inflated root is kept in view because initView looks up every widget from it, so
     * onResume depends on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_profile, container, false);

        return view;
    }

    /**
     * Binds the widget fields from the stored root view; the lookups repeat on each resume.
     */
    private void initView() {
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
     * When this page becomes the visible one, turns on the action bar button and points it at the
     * treatment follow-up screen for this profile. Below KitKat the button shows a share icon,
     * otherwise a print icon; both lead to the same click.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            ((MainActivity) this.getActivity()).setActionBarPrintVisibility(true);
            ImageView imageHeader = (ImageView) ((MainActivity) this.getActivity()).mActionBar
                    .findViewById(R.id.header_print);
            // gestion de l'affichage pour 4.3 ou inf
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                imageHeader.setImageResource(R.drawable.icone_white_share);
            }
            else{
                imageHeader.setImageResource(R.drawable.icone_white_print);
            }

            // Passes only the profile id, under argument_profil_id, to SuivieTraitementFragment
            // and asks MainActivity to switch to it.
            imageHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SuivieTraitementFragment frg = new SuivieTraitementFragment();
                    Bundle args = new Bundle();
                    args.putInt("argument_profil_id", mProfil.getId());
                    frg.setArguments(args);
                    ((MainActivity) HomeProfilFragmentOLD.this.getActivity()).changeFragment(frg);
                }
            });
        }
    }

    /**
     * Builds the agenda in two steps: doInBackground runs off the UI thread and only reads the
     * alert preference and sets two listeners, while onPostExecute runs on the UI thread and does
     * the view building through initViewContent.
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
            // The progress view is shown before the background step and hidden in onPostExecute
            // just before the agenda is built.
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            progress.setVisibility(View.INVISIBLE);

            // initViewContent runs here on the UI thread, repository reads included.
            initViewContent(firstFrag, lastFrag, mProfil);


            // At most one child means no day header stayed in the list, so mBulle is shown and the
            // banner hidden.
            if (mLayout.getChildCount() <= 1) {
                mBulle.setVisibility(View.VISIBLE);
                mRapel.setVisibility(View.GONE);
            }
            // With alerts turned off in preferences the banner is hidden even when a treatment
            // made it visible.
            if (!notifVisible) {
                mRapel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads key_alert from the default shared preferences, true when unset; onPostExecute uses the
     * result.
     */
    private void initContent() {
        notifVisible = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("key_alert", true);

    }

    /**
     * Sets the click handlers for the profile header and the banner; both read their fields at
     * click time, so the banner sends mFinTraitement as it stands after initViewContent.
     */
    private void initListner() {

        // Opens the profile's own screen with its id under choixProfil and the pager position,
        // hiding the back button first.
        mProfilLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("choixProfil", mProfil.getId());
                bundle.putInt("position", mPosition);
                MyProfilFragment frg = new MyProfilFragment();
                frg.setArguments(bundle);
                ((MainActivity) getActivity()).setActionBarBackVisibility(false);
                ((MainActivity) getActivity()).changeFragment(frg);

            }
        });

        // Opens the renewal alert screen with the recorded treatment ids under finMed and the
        // pager position.
        mRapel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlerteRenouvFragment frg = new AlerteRenouvFragment();
                Bundle bundle = new Bundle();
                String ids = "";
                // Joins the ids with a ';' before each one: ids 3 and 7 give ";3;7", an empty list
                // gives an empty string.
                for (Integer id : mFinTraitement) {
                    ids = ids + ";" + id;
                }
                bundle.putString("finMed", ids);
                bundle.putInt("position", mPosition);
                frg.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(frg);

            }

        });

    }

    /**
     * Lays out the profile header and the seven-day agenda. For each day from today it makes a
     * header, asks every treatment whether it is due, lets affichageMedic fill map with that day's
     * rows, then adds the header and rows in hour order, or takes the header back out when no row
     * came. Along the way it follows each treatment's stock to set the banner.
     */
    public void initViewContent(boolean first, boolean last,
                                ProfilBean profil) {
        // Banner bookkeeping starts fresh on each pass.
        mFinTraitement.clear();
        mNbRappel = 0;
        now = Calendar.getInstance();

        // Only hour and minute are zeroed; the start and end tests below use after and before
        // against this value or compare calendar fields.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);

        // The first page has no left arrow and the last has no right arrow.
        if (first) {
            mLeftArrow.setVisibility(View.INVISIBLE);
        } else {
            mLeftArrow.setVisibility(View.VISIBLE);
        }

        if (last) {
            mRightArrow.setVisibility(View.INVISIBLE);
        } else {
            mRightArrow.setVisibility(View.VISIBLE);
        }

        // Each arrow moves the pager one page from its current item, not from mPosition.
        mLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pager.setCurrentItem(pager.getCurrentItem()-1);
            }
        });

        mRightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        });

        // A failure to show the first name is logged and the rest of the header still builds.
        try {
            mNom.setText(mProfil.getPrenom());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A stored photo goes into the round view and hides the picto; without one the round view
        // is hidden and a picto is chosen from the sex and the default picture number.
        Bitmap b = mProfil.getPhoto();

        // initialisation de l'image du profil

        if (b != null) {
            mPic.setImageBitmap(b);

            mPicto.setVisibility(View.INVISIBLE);

        } else {
            mPic.setVisibility(View.INVISIBLE);
            boolean isFemme = false;
            if (mProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)) {
                isFemme = true;
            }

            Integer currentPic = mProfil.getProfilDefaultPicture();

            // The default picture number is brought under 7 by repeated subtraction: 16 becomes 9,
            // then 2. Values already below 7, negatives included, are left as they are.
            if (currentPic >= 7) {
                while (currentPic >= 7) {
                    currentPic = currentPic - 7;
                }
            }

            // The reduced number is written back into the profile bean.
            mProfil.setProfilDefaultPicture(currentPic);

            // Value 0 shows the _8 picto and values 1 to 6 the picto of the same number, from the
            // female or male set; a value no case lists leaves the picto as the layout set it.
            switch (currentPic) {
                case 0:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_8));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_8));
                    }
                    break;

                case 1:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_1));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_1));
                    }
                    break;

                case 2:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_2));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_2));
                    }
                    break;

                case 3:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_3));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_3));
                    }
                    break;

                case 4:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_4));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_4));
                    }
                    break;

                case 5:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_5));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_5));
                    }
                    break;

                case 6:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_6));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_6));
                    }
                    break;

                case 7:
                    if (isFemme) {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_femme_7));
                    } else {
                        mPicto.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.picto_profils_homme_7));
                    }
                    break;
            }
        }

        // Loads every treatment of the profile; these beans are the objects whose stock
        // affichageMedic lowers during this pass.
        mTraitements = new MedicamentRepository(getActivity())
                .getAllByPid(mProfil.getId());

        // The rounded stock is copied once per pass; the banner text reads this copy, not the
        // running stock.
        for (int i = 0; i < mTraitements.size(); i++) {
            mTraitements.get(i).setDuplicatedNbMed(Math.round(mTraitements.get(i).getNbMed()));
        }

        // création des headers 1

        Calendar finSemaine = (Calendar) now.clone();

        finSemaine.add(Calendar.DATE, 7);

        // With no treatment no header is added, which leads onPostExecute to show mBulle.
        if (mTraitements != null && mTraitements.size() > 0) {

            // Seven headers, index 0 for today and 6 for six days later; now moves one day at the
            // end of each turn of this loop.
            for (int i = 0; i < 7; i++) {

                View header = getLayoutInflater().inflate(
                        R.layout.item_list_deplacement_detail, null);
                mHeaderText = (TextView) header.findViewById(R.id.title);

                // Today and tomorrow get fixed words; other days get the weekday name from now,
                // where DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, followed by the day
                // of month.
                if (i == 0) {
                    mHeaderText.setText(getString(R.string.aujourdhui));
                } else if (i == 1) {
                    mHeaderText.setText(getString(R.string.demain));
                } else {
                    switch (now.get(Calendar.DAY_OF_WEEK)) {

                        case 1:
                            mHeaderText.setText(getString(R.string.dimanche)
                                    + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 2:
                            mHeaderText.setText(getString(R.string.lundi) + " "
                                    + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 3:
                            mHeaderText.setText(getString(R.string.mardi) + " "
                                    + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 4:
                            mHeaderText.setText(getString(R.string.mercredi)
                                    + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 5:
                            mHeaderText.setText(getString(R.string.jeudi) + " "
                                    + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 6:
                            mHeaderText.setText(getString(R.string.vendredi)
                                    + " " + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        case 7:
                            mHeaderText.setText(getString(R.string.samedi) + " "
                                    + now.get(Calendar.DAY_OF_MONTH));
                            break;

                        default:
                            break;
                    }
                }

                // Each treatment is checked against the day in now; a due one adds its rows to map
                // through affichageMedic.
                for (int j = 0; j < mTraitements.size(); j++) {

                    // The run-out day counter belongs to one treatment, so it is reset only when
                    // the current treatment changes. With a single treatment the same bean stays
                    // current across days and the counter keeps its value; with several, moving
                    // from the last back to the first starts it over.
                    if (mTraitement == null || mTraitement.getId() != mTraitements.get(j).getId()) {
                        mTraitement = mTraitements.get(j);
                        mNbJoursLeftBeforeEndMedoc = -1;
                    }


                    // Copies keep the bean's start date intact when the end date is moved.
                    Calendar dateDebTrtmnt = (Calendar) mTraitement.getDateDebut()
                            .clone();
                    Calendar dateFinTrtmnt = (Calendar) dateDebTrtmnt.clone();


                    int dureeMedic = -1;

                    // Any negative duration leaves dureeMedic at -1, meaning no end. A duration of
                    // 3 from a start at midnight puts the end three days later at midnight: the
                    // second day after the start is before it and counts, the third day is after
                    // it and does not.
                    if (mTraitement.getDuree() >= 0) {
                        dureeMedic = mTraitement.getDuree();
                        dateFinTrtmnt.add(Calendar.DATE, dureeMedic);
                    }
                    // The stock starts from the bean, which still holds what earlier days
                    // subtracted, so the countdown runs across the whole week.
                    mNbMedocLeft = mTraitement.getNbMed();
                    // Daily treatments, and every-N-hours treatments, are due every day from the
                    // start day on; the hour sub-type is caught here, so affichageMedicToutLes
                    // never receives it from this method.
                    if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_JOURNALIER
                            || (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES && mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_HOUR)) {
                        // && binds tighter than ||, so this reads: now is after the start, or now
                        // falls on the start's day, month and year.
                        if (now.after(dateDebTrtmnt) || now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt.get(Calendar.DAY_OF_MONTH)
                                && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH) && now.get(Calendar.YEAR) == dateDebTrtmnt.get(Calendar.YEAR)) {
                            if (dureeMedic != -1) {
                                if (now.before(dateFinTrtmnt)) {
                                    affichageMedic(header, j);
                                }
                            } else if (dureeMedic == -1) {
                                affichageMedic(header, j);
                            }
                        }
                    }
                    else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_HEBDOMADAIRE) {// si freq
                        // journaliere
                        boolean lundi = false, mardi = false, mercredi = false, jeudi = false, vendredi = false, samedi = false, dimanche = false;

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

                        // Calendar.DAY_OF_WEEK counts from 1 = Sunday to 7 = Saturday, while the
                        // flags above are filled from 1 (lundi) to 7 (dimanche). Each case below
                        // pairs the two, so case 1 tests dimanche and case 2 tests lundi.
                        // Before its start day no case matches
                        int day = now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt) ? 0 : now.get(Calendar.DAY_OF_WEEK);
                        switch (day) {
                            case 1:
                                if (dimanche) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {
                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 2:
                                if (lundi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 3:
                                if (mardi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 4:
                                if (mercredi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 5:
                                if (jeudi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 6:
                                if (vendredi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            case 7:
                                if (samedi) {
                                    if (dureeMedic != -1) {
                                        if (now.before(dateFinTrtmnt)) {

                                            affichageMedic(header, j);
                                        }
                                    } else if (dureeMedic == -1) {
                                        affichageMedic(header, j);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                        // freq mensuelle
                    } else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_MENSUELLE) {
                        // Monthly treatments are due on the set day of month from the start day
                        // on; a month lacking that day, such as a 31 in a 30-day month, never
                        // matches.
                        if (mTraitement.getFrequenceTypeMensuelleJour() == now.get(Calendar.DAY_OF_MONTH)
                                && !(now.before(dateDebTrtmnt) && !DateUtil.isSameDay(now, dateDebTrtmnt))) {
                            if (dureeMedic != -1) {
                                if (now.before(dateFinTrtmnt)) {

                                    affichageMedic(header, j);
                                }
                            } else if (dureeMedic == -1) {
                                affichageMedic(header, j);
                            }
                        }
                        // freq tous les...
                    } else if (mTraitement.getFrequenceType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES) {
                        // For every-N treatments the end date is checked here and the rhythm
                        // inside affichageMedicToutLes.
                        if (dureeMedic != -1) {
                            if (now.before(dateFinTrtmnt)) {

                                affichageMedicToutLes(header, j, dateDebTrtmnt);
                            }
                        } else if (dureeMedic == -1) {
                            affichageMedicToutLes(header, j, dateDebTrtmnt);
                        }
                    }
                    // Days left in the treatment period, measured from the current time rather
                    // than the day being built: -1 once the period is over, the full duration
                    // before it starts, -2 when there is no end.
                    int joursRestant;
                    if (mTraitement.getDuree() >= 0) {
                        Integer duree = mTraitement.getDuree();
                        Calendar cal = (Calendar) mTraitement.getDateDebut().clone();
                        cal.add(Calendar.DAY_OF_MONTH, duree);
                        // This local now hides the field for the rest of the block, so the tests
                        // below use the current instant.
                        Calendar now = Calendar.getInstance();
                        if (cal.before(now)) {
                            joursRestant = -1;
                        } else if (mTraitement.getDateDebut().after(now)) {
                            joursRestant = mTraitement.getDuree();
                        } else {
                            // Whole days to the end plus one: an end 2.5 days away gives 2 + 1 =
                            // 3.
                            long diffDays = ((cal.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24) + 1);
                            joursRestant = (int) diffDays;
                        }
                    } else {
                        joursRestant = -2;
                    }


                    // The banner is wanted for this treatment when a run-out day was found, the
                    // stock is below zero but above -10000, and the period is not over.
                    if (mNbJoursLeftBeforeEndMedoc != -1 && mNbMedocLeft < 0.0
                            && mNbMedocLeft > -10000f && joursRestant != -1) {
                        haveToAddMedoc = true;
                    }

                    // The first qualifying treatment only makes the banner visible; a later one
                    // not yet listed raises the other-alerts count, picks the singular or plural
                    // label and is recorded in mFinTraitement.
                    if (haveToAddMedoc) {
                        if (mRapel.getVisibility() != View.VISIBLE)
                            mRapel.setVisibility(View.VISIBLE);
                        else if (!mFinTraitement.contains(mTraitement
                                .getId())) {

                            mAutreRappel.setVisibility(View.VISIBLE);
                            mNbRappel++;

                            mAutreRappel.setVisibility(View.VISIBLE);
                            if (mNbRappel == 1)
                                mRappelNbRappel.setText(mNbRappel
                                        + " "
                                        + getString(R.string.autre_alerte));
                            else
                                mRappelNbRappel.setText(mNbRappel
                                        + " "
                                        + getString(R.string.autres_alertes));

                            mFinTraitement.add(mTraitement.getId());

                        }
                    } else if (mFinTraitement.isEmpty())
                        // hidden only while no earlier treatment has shown it
                        mRapel.setVisibility(View.GONE);

                    // Cleared so the next treatment makes its own test.
                    haveToAddMedoc = false;

                    CharSequence medAlerte = mRappelMedic.getText();

                    // The banner sentence is written only while its text is empty, so the first
                    // treatment reaching this point with the banner visible supplies it and is
                    // then recorded, which keeps it from also being counted as an other alert.
                    if (mRapel.getVisibility() == View.VISIBLE
                            && (medAlerte == null || medAlerte.equals(""))
                            && !mFinTraitement
                            .contains(mTraitement.getId())) {
                        try {
                            String text = getString(R.string.votre_boite)
                                    + " "
                                    + mTraitement.getNom()
                                    + " "
                                    + getString(R.string.se_termine_dans)
                                    + " ";
                            // A day count of 0 gives today and 1 gives tomorrow, with " dans"
                            // taken out of the phrase; any other value is printed as a number of
                            // days.
                            if (mNbJoursLeftBeforeEndMedoc == 0)
                                text = text.replace(" dans", "")
                                        + "aujourd'hui";
                            else if (mNbJoursLeftBeforeEndMedoc == 1)
                                text = text.replace(" dans", "") + "demain";
                            else
                                text = text + mNbJoursLeftBeforeEndMedoc
                                        + " jours";

                            // The unit label comes from mHoraire, the schedule affichageMedic
                            // handled most recently.
                            String label = mHoraire.getUniteLabel();

                            // Matches the label to the rounded count: a label ending in "s" loses
                            // it for a count of 1 or less, and one without gains it above 1, so
                            // "doses" with 1 becomes "dose" and "dose" with 3 becomes "doses".
                            if (label.lastIndexOf("s") == label.length() - 1) {
                                if (mTraitement.getDuplicatedNbMed() <= 1)
                                    label = label.substring(0, label.length() - 1);
                            } else {
                                if (mTraitement.getDuplicatedNbMed() > 1)
                                    label = label + "s";
                            }
                            // A rounded count of zero or less is stored as zero and replaces the
                            // sentence with one saying the box is finished.
                            if (mTraitement.getDuplicatedNbMed() <= 0){
                                mTraitement.setDuplicatedNbMed(0);
                                text = "Votre boite de " + mTraitement.getNom() + " est terminée";
                            }

                            mRappelMedic.setText(text);

                            mRappelMedLeft.setText("Il vous reste " + mTraitement.getDuplicatedNbMed() + " "
                                    + label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Recording the id stops this treatment from writing the sentence again or
                        // being counted as an other alert on later days.
                        mFinTraitement.add(mTraitement.getId());
                    }
                }

                // Moves to the next day before this day's rows are placed; the rows are already
                // built, so only later days see the new date.
                now.add(Calendar.DATE, 1);

                // ajout du header 1 et des médicaments associés

                Boolean m = false;

                // The header goes in first and the day's rows follow in ascending key order, which
                // is hour order; a header with no rows is taken back out.
                mLayout.addView(header);

                for (Iterator<Long> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                    Long timestamp = iterator.next();
                    mLayout.addView(map.get(timestamp));
                    m = true;
                }

                if (!m)
                    mLayout.removeView(header);

                // map must be empty before the next day, or its rows would be added again under
                // the next header and would blank matching hours there.
                map.clear();

            }// for semaine
        }
    }

    /**
     * Decides whether an every-N-days, weeks, months or years treatment is due on the day in now,
     * calling affichageMedic when it is. In each of the four sub-types the start's own day is due;
     * other days are tested against the rhythm counted from the start's midnight.
     */
    private void affichageMedicToutLes(View header, int i,
                                       Calendar dateDebTrtmnt) {
        // nbTousLes must be at least 1. With 0, sub-types 1 and 2 divide by a zero period and
        // throw ArithmeticException, sub-type 3 too, and sub-type 4 can loop forever.
        int nbTousLes = mTraitement.getFrequenceTypeTousLesNb();
        // Doses fall on days, so the rhythm counts from the start day's midnight
        dateDebTrtmnt = DateUtil.startOfDay(dateDebTrtmnt);

        if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_JOUR) {

            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now
                    .get(Calendar.DAY_OF_MONTH)
                    && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, i);
            } else {
                // The period is N days in milliseconds, measured from the current instant to N
                // days later, so a daylight saving change inside that span makes it an hour longer
                // or shorter.
                Calendar a = Calendar.getInstance();
                a.add(Calendar.DATE, nbTousLes);

                long periode = a.getTimeInMillis()
                        - Calendar.getInstance().getTimeInMillis();
                long diff = now.getTimeInMillis()
                        - dateDebTrtmnt.getTimeInMillis();

                // Rounds the time since the start down to whole periods and adds them back to the
                // start, giving the latest due day up to now. With N = 2, two days after the start
                // gives one period and lands on that day, so it is due; three days after also
                // gives one period and lands a day earlier, so it is not.
                long lastDateLong = dateDebTrtmnt.getTimeInMillis()
                        + (diff / periode) * periode;
                Calendar lastPrise = Calendar.getInstance();
                lastPrise.setTimeInMillis(lastDateLong);

                if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                        && lastPrise.get(Calendar.DAY_OF_MONTH) == now
                        .get(Calendar.DAY_OF_MONTH)
                        && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    affichageMedic(header, i);
                }
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE) {

            // Same test as the day sub-type, with a period of N weeks.
            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now
                    .get(Calendar.DAY_OF_MONTH)
                    && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, i);
            } else {
                Calendar a = Calendar.getInstance();
                a.add(Calendar.DATE, nbTousLes * 7);

                long periode = a.getTimeInMillis()
                        - Calendar.getInstance().getTimeInMillis();
                long diff = now.getTimeInMillis()
                        - dateDebTrtmnt.getTimeInMillis();

                long lastDateLong = dateDebTrtmnt.getTimeInMillis()
                        + (diff / periode) * periode;
                Calendar lastPrise = Calendar.getInstance();
                lastPrise.setTimeInMillis(lastDateLong);

                if (lastPrise.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                        && lastPrise.get(Calendar.DAY_OF_MONTH) == now
                        .get(Calendar.DAY_OF_MONTH)
                        && lastPrise.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    affichageMedic(header, i);
                }
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_MOIS) {

            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now
                    .get(Calendar.DAY_OF_MONTH)
                    && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, i);
            } else {

                // Every N months from the start month, carried across years. Only a day whose day
                // of month equals the start date's can match here.
                int mois = (now.get(Calendar.YEAR) - dateDebTrtmnt.get(Calendar.YEAR)) * 12
                        + now.get(Calendar.MONTH) - dateDebTrtmnt.get(Calendar.MONTH);
                // A start in November with N = 2 and a day in the next January gives mois = 12 + 0
                // - 10 = 2, and 2 % 2 == 0, so that day is due when its day of month matches; a
                // start on the 31st never matches a shorter month.
                if (mois > 0 && mois % nbTousLes == 0
                        && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt
                        .get(Calendar.DAY_OF_MONTH))
                    affichageMedic(header, i);
            }
        } else if (mTraitement.getFrequenceTypeTousLesType() == MedicamentBean.FREQUENCE_TYPE_TOUTLES_TYPE_AN) {

            if (dateDebTrtmnt.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && dateDebTrtmnt.get(Calendar.DAY_OF_MONTH) == now
                    .get(Calendar.DAY_OF_MONTH)
                    && dateDebTrtmnt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                affichageMedic(header, i);

            } else {

                int yearDeb = dateDebTrtmnt.get(Calendar.YEAR);
                // Steps through the due years from the start year by N; a day is due when its year
                // is one of them and its month and day equal the start's. With N = 2 the
                // anniversaries two and four years after the start match and the one three years
                // after does not.
                for (int z = yearDeb; z <= now.get(Calendar.YEAR); z += nbTousLes) {
                    if (now.get(Calendar.YEAR) == z
                            && now.get(Calendar.MONTH) == dateDebTrtmnt.get(Calendar.MONTH)
                            && now.get(Calendar.DAY_OF_MONTH) == dateDebTrtmnt
                            .get(Calendar.DAY_OF_MONTH))
                        affichageMedic(header, i);
                }
            }
        }
    }

    /**
     * Builds one row per schedule of the current treatment for the day in now, stores each in map
     * under its time of day, and lowers the running stock by each dose. k is the treatment's index
     * in mTraitements, used by the row's click.
     */
    private void affichageMedic(View header, final int k) {
        // Schedules are read again each time the treatment is due, so once per due day.
        mHoraires = new HoraireRepository(getActivity()).getAllByMid(mTraitement
                .getId());

        for (int l = 0; l < mHoraires.size(); l++) {

            View medic = getLayoutInflater().inflate(R.layout.item_home, null);

            mMedicName = (TextView) medic
                    .findViewById(R.id.helveticaNeueLTStdRomanTextview1);
            mMedicPatho = (TextView) medic
                    .findViewById(R.id.helveticaNeueLTStdItaTextview1);
            mNbMedic = (TextView) medic
                    .findViewById(R.id.helveticaNeueLTStdLightTextview1);
            mMedicHeure = (TextView) medic
                    .findViewById(R.id.helveticaNeueLTStdLightTextview8);
            mMedicImage = (ImageView) medic.findViewById(R.id.imageView1);

            // mHoraire keeps pointing at the last schedule when the loop ends; the banner code
            // reads it later.
            mHoraire = mHoraires.get(l);
            // If a row already shown that day has the same hour, this row's hour is left blank.
            if (map.size() > 0) {

                // Rows from any treatment already in map for this day are compared; rows blanked
                // earlier hold spaces, so only rows that kept their hour can match.
                mMedicHeure.setText(DateUtil.getHourLabel(mHoraire.getHeure()));

                for (Iterator<Long> iterator = map.keySet().iterator(); iterator
                        .hasNext(); ) {
                    Long timestamp = iterator.next();
                    TextView medHeure = (TextView) map.get(timestamp)
                            .findViewById(R.id.helveticaNeueLTStdLightTextview8);
                    if (medHeure.getText().toString()
                            .equals(DateUtil.getHourLabel(mHoraire.getHeure()))) {
                        mMedicHeure.setText("         ");
                        break;
                    }
                }
            } else {
                mMedicHeure.setText(DateUtil.getHourLabel(mHoraire.getHeure()));
            }

            mMedicName.setText(mTraitement.getNom());
            mMedicPatho.setText(mTraitement.getPathologie());

            // A negative moment value leaves the dose text as the layout set it; 0 gives dose and
            // unit only, and other values add the moment name from the moment_prise array. An
            // index past the array's end throws and is caught, leaving the text unset.
            if (mTraitement.getMomentPrise() >= 0) {

                String[] typesMoment = getResources().getStringArray(
                        R.array.moment_prise);

                int typeMomentInt;
                try {
                    typeMomentInt = mTraitement.getMomentPrise();
                    if (typeMomentInt != 0) {
                        mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie())
                                + " " + mHoraire.getUniteLabel() + " "
                                + typesMoment[typeMomentInt].toLowerCase());
                    } else {
                        try {

                            mNbMedic.setText(Utils.floatToNiceString(mHoraire.getPosologie())
                                    + " " + mHoraire.getUniteLabel());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Bitmap bitmap;

            // A non-empty photo string is read as a URI; an empty one falls back to the form icon.
            if (!mTraitement.getPhoto().equals("")) {

                Uri selectedImage = null;
                try {
                    selectedImage = Uri.parse(mTraitement.getPhoto());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String filePath = null;
                // C.Shrink is first given the URI's path; when it returns null, the file path is
                // looked up through the MediaStore DATA column and C.Shrink is called again with
                // it, and the image stays as the layout set it if both calls give null.
                bitmap = C.Shrink(selectedImage.getPath(), 60, 60, false);


                if(bitmap == null){
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // A picture deleted since gives no row
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    if (cursor != null)
                        cursor.close();

                    bitmap = C.Shrink(filePath, 60, 60, false);
                }

                if(bitmap != null)
                    mMedicImage.setImageBitmap(bitmap);


            } else {
                // setImage picks an icon by form number; a failure is logged and the row keeps the
                // layout's image.
                try {
                    setImage(mTraitement.getForme(), mMedicImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final int finalK = k;

            // Opens the treatment summary with the id of the treatment at index k, the index
            // itself under position, and the profile id; the id is looked up in mTraitements at
            // click time.
            medic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    try {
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

            // Every key uses one fixed calendar day with the schedule's hour and minute, so rows
            // sort by time of day alone, whichever treatment they come from.
            Calendar cal = new GregorianCalendar(2014, 0, 1, mHoraire
                    .getHeure().get(Calendar.HOUR_OF_DAY), mHoraire.getHeure()
                    .get(Calendar.MINUTE));

            // clé unique par horaire pour trier les prises dans la journée
            long t = cal.getTimeInMillis();
            // An equal time takes the next free millisecond, so two doses at 08:00 become t and t
            // + 1 and both stay, in the order they were added.
            while (map.containsKey(t))
                t++;

            map.put(t, medic);

            // décompte des médicaments restants
            try {
                Calendar now = Calendar.getInstance();

                // The run-out day is recorded once per treatment, at the first dose built while
                // the stock is already at or below zero, as the days between the current time and
                // that dose on the day being built. With 2 left and one dose a day, today's and
                // tomorrow's doses bring it to 0 and the next day's dose records the count. A
                // stock at or below -100000 skips this.
                if (mNbJoursLeftBeforeEndMedoc == -1
                        && mNbMedocLeft <= 0.0
                        && mNbMedocLeft > -100000f) {
                    now = Calendar.getInstance();

                    mNbJoursLeftBeforeEndMedoc = DateUtil.daysBetween(
                            Calendar.getInstance(), getCalendarFromHoraire());
                }

                // The dose is subtracted after the check and written to the bean, which is where
                // the next day's check reads the stock from.
                mNbMedocLeft -= mHoraire.getPosologie();
                mTraitement.setNbMed(mNbMedocLeft);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the current date and time with the schedule's hour and minute, moved to the day
     * being built.
     */
    private Calendar getCalendarFromHoraire() {
        // Starts from the current instant, so seconds and milliseconds are those of the call.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, mHoraire.getHeure().get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, mHoraire.getHeure().get(
                Calendar.MINUTE));

        // Year is set before day of year, and since DAY_OF_YEAR is set last, Calendar resolves the
        // date from year and day of year rather than from the month and day left over from the
        // current date.
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));


        return cal;

    }

    /**
     * Maps a form number from 0 to 18 to its icon; any other number leaves the image as it was.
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
