/*
 * Hosts every screen of the app as a support fragment in R.id.content, under a custom header bar
 * and a left navigation drawer. Screens change through changeFragment, which records the new
 * screen in mCurrentFragment, adds the transaction to the back stack and commits it from a posted
 * Runnable. Drawer entries go through changeFragmentFromXML, which first empties the back stack so
 * the chosen screen becomes its single entry. onBackPressed lets the current fragment react first,
 * then pops, returns home, or offers to quit when home is the only entry. Fragments call the
 * public setters to show or hide header buttons and to pick or take a photo.
 */
package com.meltevik.medirappel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.meltevik.medirappel.MediRappelApplication;
import com.meltevik.medirappel.R;
import com.meltevik.medirappel.fragment.AlerteRenouvFragment;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.fragment.conseil.ConseilFragment;
import com.meltevik.medirappel.fragment.contact.ContactAjoutFragment;
import com.meltevik.medirappel.fragment.contact.ContactFragment;
import com.meltevik.medirappel.fragment.deplacement.DeplacementFragment;
import com.meltevik.medirappel.fragment.home.HomeFragment;
import com.meltevik.medirappel.fragment.medicament.MedicamentAjoutFragment;
import com.meltevik.medirappel.fragment.param.ParamFragment;
import com.meltevik.medirappel.fragment.profil.ChoixProfilFragment;
import com.meltevik.medirappel.fragment.profil.ProfilFragment;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.HelveticaNeueLTStdLightTextview;
import com.flurry.android.FlurryAgent;
import com.swelen.ads.SwelenAdConversion;
import com.swelen.ads.SwelenAdConversionListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Implements SwelenAdConversionListener so the conversion tracker created in onCreate reports back
 * here; both callbacks only log.
 */
public class MainActivity extends Activity implements
        SwelenAdConversionListener {

    /**
     * Set true after drawer navigation and reset to false by each changeFragment call.
     */
    private Boolean fromMenu = false;
    /**
     * True when the home screen is the single back stack entry; onBackPressed uses it to choose
     * between the quit dialog and returning home.
     */
    private Boolean homeIsRoot = true;

    /**
     * Every header setter looks up its views inside this layout, so it must be assigned in
     * onCreate before initView or any setter runs.
     */
    public RelativeLayout mActionBar;
    /**
     * Intent extra keys read in onCreate; when the boolean is true, initView opens the renewal
     * alert for the given medicine id instead of home.
     */
    public final static String ARGUMENT_LAUNCH_RENOUVELLEMENT = "launch_renouv";
    public final static String ARGUMENT_MED_RENOUV_ID = "med_id";

    /**
     * Path of the last temporary file made by createImageFile, with a "file:" prefix; null until a
     * camera capture is started, and returned by getPhotoPath.
     */
    private String mCurrentPhotoPath;
    /**
     * Screen that receives back presses first; set by changeFragment before its delayed commit and
     * by setCurrentFragment, while popping the back stack here leaves it unchanged.
     */
    private BaseFragment mCurrentFragment;

    private DrawerLayout mDrawerLayout;

    /**
     * Taken from the intent's "fragment" extra or from saved state, and written back in
     * onSaveInstanceState.
     */
    private String mFragment;

    /**
     * Bool pour savoir si on doit lancer l'alerte de renouvellement ou pas...
     */
    private boolean mLaunchRenouv = false;

    /**
     * Id du medoc à renouveler (si mLaunchRenouv == true)
     */
    private String mIdMed = "";

    @Override
    protected void onStart() {
        super.onStart();

        // Opens a Flurry session keyed by the same string resource used for init in onCreate;
        // onStop closes it with onEndSession.
        FlurryAgent.onStartSession(this, getString(R.string.flurry));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the application object the activity is in the foreground; paired with
        // activityPaused in onPause.
        MediRappelApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediRappelApplication.activityPaused();
    }

    @Override
    public void onAdConversion() {
        Log.d("DemoDebug", "Conversion done!");
    }

    @Override
    public void onAdConversionError(final int error) {
        Log.d("DemoDebug", "Conversion error : " + error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On initialise Swelen
        SwelenAdConversion conversion = new SwelenAdConversion(this,
                "SWELEN_APP_ID_PLACEHOLDER",
                0);
        // Registering this activity routes the tracker's outcome to onAdConversion or
        // onAdConversionError.
        conversion.setListener(this);

        // Tracking appsFlyer
        AppsFlyerLib.setAppsFlyerKey("APPSFLYER_KEY_PLACEHOLDER");
        AppsFlyerLib.sendTracking(getApplicationContext());

        // Analytics de Flurry
        FlurryAgent.init(getApplicationContext(), getString(R.string.flurry));

        // Récupération du fragment à afficher
        if (savedInstanceState != null) {
            // On recreation the value saved in onSaveInstanceState is used, which is an empty
            // string rather than null when nothing was set.
            mFragment = savedInstanceState.getString("fragment");
        } else {
            mFragment = getIntent().getStringExtra("fragment");
        }

        // Must run before initView, because initView and the header setters read views through
        // mActionBar.
        mActionBar = (RelativeLayout) findViewById(R.id.custom_actionbar);

        try {
            // Stores "0" under CONFIDENTIEL only when nothing is stored yet; load or save failures
            // are only printed, so the activity still starts.
            if (Utils.load("CONFIDENTIEL", this) == null) {
                try {
                    Utils.save("0", "CONFIDENTIEL", this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getBoolean gives false when the flag is absent, and getString gives null when the id key
        // is missing, replacing the "" default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mLaunchRenouv = extras.getBoolean(ARGUMENT_LAUNCH_RENOUVELLEMENT);
            mIdMed = extras.getString(ARGUMENT_MED_RENOUV_ID);
        }

        // Relies on mLaunchRenouv and mIdMed having been read just above to choose the first
        // screen.
        initView();
    }

    private void initView() {

        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        // The tag records whether the menu button opened the drawer. The click handler asks the
        // drawer itself, which may also have been closed by a swipe or by back.
        mActionBar.findViewById(R.id.header_menu).setTag(false);
        mActionBar.findViewById(R.id.header_menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Asks the drawer for its real state, so one tap closes it even if it was
                        // opened by a swipe.
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout.closeDrawers();
                            mActionBar.findViewById(R.id.header_menu).setTag(false);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                            mActionBar.findViewById(R.id.header_menu).setTag(true);
                        }
                    }
                }
        );

        // A screen restored by the system stays shown. Otherwise the renewal alert keeps the
        // existing back stack and gets the medicine id and position 0, or home is opened as the
        // root screen.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            mCurrentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            // A restored screen other than home makes a back press on the last entry return home
            // instead of offering to quit.
            homeIsRoot = mCurrentFragment instanceof HomeFragment;
        } else if (mLaunchRenouv) {
            AlerteRenouvFragment frg = new AlerteRenouvFragment();
            Bundle bundle = new Bundle();
            bundle.putString("finMed", mIdMed);
            bundle.putInt("position", 0);
            frg.setArguments(bundle);
            changeFragment(frg);
        } else {
            changeAcc(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null name is saved as "", so onCreate reads back an empty string after recreation.
        outState.putString("fragment", mFragment != null ? mFragment : "");
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses GONE, so a hidden delete button frees its space in the header.
     */
    public void setActionBarDelVisibility(Boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.header_delete)
                    .setVisibility(View.VISIBLE);
        } else {
            mActionBar.findViewById(R.id.header_delete).setVisibility(
                    View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the print button's space, so the header does not shift when it toggles.
     */
    public void setActionBarPrintVisibility(Boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.header_print).setVisibility(
                    View.VISIBLE);
        } else {
            mActionBar.findViewById(R.id.header_print).setVisibility(
                    View.INVISIBLE);
        }
    }

    /**
     * Logo and title are shown in turn: true shows the title and hides the logo, false does the
     * opposite.
     */
    public void setActionBarTitleVisibility(boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.header_logo).setVisibility(View.INVISIBLE);
            mActionBar.findViewById(R.id.header_title).setVisibility(View.VISIBLE);
        } else {
            mActionBar.findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
            mActionBar.findViewById(R.id.header_title).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the title, leaving the logo as it is.
     */
    public void setOnlyActionBarTitleVisibility(boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.header_title).setVisibility(View.VISIBLE);
        } else {
            mActionBar.findViewById(R.id.header_title).setVisibility(
                    View.INVISIBLE);
        }
    }

    public void setActionBarBackVisibility(Boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.header_back).setVisibility(
                    View.VISIBLE);
            // The listener is attached again each time the button is shown, and tapping it runs
            // the same path as the device back key; hiding it keeps the listener.
            mActionBar.findViewById(R.id.header_back).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onBackPressed();

                        }
                    });
        } else {
            mActionBar.findViewById(R.id.header_back).setVisibility(
                    View.INVISIBLE);
        }
    }

    // Remplace le fragment principal par fragment
    public void changeFragment(BaseFragment f) {
        // Keeps the current back stack and pushes f on top of it.
        changeFragment(f, true);
    }

    public void changeFragment(BaseFragment f, boolean needToKeepOld) {
        // Each new screen starts with the delete cancel and confirm buttons hidden.
        setVisibilityButtonDel(false);
        if (f != null) {

            fromMenu = false;

            long delayMillis = 0;
            // Set before the delayed commit, so a back press during the delay already goes to the
            // new fragment.
            mCurrentFragment = f;
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (!needToKeepOld) {
                // Clearing mode pops every back stack entry at once, then waits 200 ms before
                // committing f, which then becomes the only entry.
                delayMillis = 200;
                getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // The listed drawer-level screens replace the content without animation; any other
            // screen slides in from the right and slides back out on pop.
            if (f.getClass() != HomeFragment.class &&
                    f.getClass() != ChoixProfilFragment.class
                    && f.getClass() != ProfilFragment.class
                    && f.getClass() != DeplacementFragment.class
                    && f.getClass() != ContactFragment.class
                    && f.getClass() != ConseilFragment.class
                    && f.getClass() != ParamFragment.class) {

                ft.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right
                );
                ft.replace(R.id.content, f);
                ft.addToBackStack(null);
                // The commit is posted to the main thread, so even with a delay of 0 it runs after
                // the current call returns; commitAllowingStateLoss lets it go through after state
                // was saved.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ft.commitAllowingStateLoss();
                    }
                }, delayMillis);

            } else {
                ft.replace(R.id.content, f);
                ft.addToBackStack(null);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ft.commitAllowingStateLoss();
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * Behaves step for step like changeFragment(f, needToKeepOld).
     */
    public void changeFragment(BaseFragment f, boolean needToKeepOld,
                               String FragmentTag) {
        setVisibilityButtonDel(false);
        if (f != null) {

            fromMenu = false;

            long delayMillis = 0;
            mCurrentFragment = f;
            final FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            if (!needToKeepOld) {
                delayMillis = 200;
                getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            if (f.getClass() != HomeFragment.class
                    && f.getClass() != ChoixProfilFragment.class
                    && f.getClass() != ProfilFragment.class
                    && f.getClass() != DeplacementFragment.class
                    && f.getClass() != ContactFragment.class
                    && f.getClass() != ConseilFragment.class
                    && f.getClass() != ParamFragment.class) {

                ft.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);
                ft.replace(R.id.content, f);
                ft.addToBackStack(null);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ft.commitAllowingStateLoss();
                    }
                }, delayMillis);

            } else {
                ft.replace(R.id.content, f);
                ft.addToBackStack(null);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ft.commitAllowingStateLoss();
                    }
                }, delayMillis);
            }
        }
    }

    public void setTitleText(String s) {
        ((TextView) mActionBar.findViewById(R.id.header_title)).setText(s);
    }

    /**
     * GONE frees the space in the header, as for header_delete; the other buttons use INVISIBLE.
     */
    public void setVisibilityButtonDel(Boolean b) {
        if (b) {
            mActionBar.findViewById(R.id.actionbar_cancel_del)
                    .setVisibility(View.VISIBLE);
            mActionBar.findViewById(R.id.actionbar_confirm_del)
                    .setVisibility(View.VISIBLE);
        } else {
            mActionBar.findViewById(R.id.actionbar_cancel_del).setVisibility(
                    View.GONE);
            mActionBar.findViewById(R.id.actionbar_confirm_del).setVisibility(
                    View.GONE);
        }
    }

    /**
     * Gives the confirm button its enabled or disabled look through background and text color
     * only; whether it can be clicked is not changed here.
     */
    public void setActivateButtonDel(Boolean b) {
        if (b) {
            ((HelveticaNeueLTStdLightTextview) mActionBar
                    .findViewById(R.id.actionbar_confirm_del))
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_home));
            ((HelveticaNeueLTStdLightTextview) mActionBar
                    .findViewById(R.id.actionbar_confirm_del)).setTextColor(
                    getResources().getColor(R.color.white));
        } else {
            ((HelveticaNeueLTStdLightTextview) mActionBar
                    .findViewById(R.id.actionbar_confirm_del))
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_home_desactivate));
            ((HelveticaNeueLTStdLightTextview) mActionBar
                    .findViewById(R.id.actionbar_confirm_del)).setTextColor(
                    getResources().getColor(R.color.pin_opak));
        }
    }

    /**
     * Both buttons start an activity through frg, so the result goes to that fragment with request
     * code 111 for a gallery pick and 222 for a camera capture.
     */
    public void choosePic(boolean fromFragment, final Fragment frg) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);

        myAlertDialog.setPositiveButton("Choisir une photo",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Intent.ACTION_GET_CONTENT, null);
                        intent.setType("image/*");
                        // "return-data" asks the picker to put the image data in the result
                        // intent.
                        intent.putExtra("return-data", true);
                        frg.startActivityForResult(intent,
                                111);
                    }
                }
        );

        myAlertDialog.setNegativeButton("Prendre une photo",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Create the File where the photo should go
                        File photoFile = createImageFile();
                        // Continue only if the File was successfully created
                        if (photoFile != null && takePictureIntent
                                .resolveActivity(getPackageManager())
                                != null) {
                            // EXTRA_OUTPUT makes the camera write the full image to the temporary
                            // file, so the fragment reads it through getPhotoPath rather than from
                            // the result data.
                            takePictureIntent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            frg.startActivityForResult(
                                    takePictureIntent,
                                    222);
                        }
                    }
                }
        );

        AlertDialog alert = myAlertDialog.create();
        alert.show();
    }

    /**
     * Tries the public Pictures folder first and the external storage root if that fails; returns
     * null when both fail, and in that case leaves mCurrentPhotoPath at its previous value.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_", then the yyyyMMdd_HHmmss stamp, then "_"; createTempFile then
        // appends random digits and ".jpg", so two captures in the same second still get different
        // files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            storageDir = Environment.getExternalStorageDirectory();
            try {
                image = File.createTempFile(imageFileName, /* prefix */
                        ".jpg", /* suffix */
                        storageDir /* directory */
                );
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Save a file: path
        if (image != null) {
            // The "file:" prefix turns the absolute path into a file URI string.
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        }
        return image;
    }

    public String getPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * The View parameter fits the android:onClick handler signature and is not read; changeSuivi
     * and changeAjout open the same profile chooser, differing only in the argument_from_suivi
     * flag.
     */
    public void changeSuivi(View v) {
        ChoixProfilFragment choixProfilFragment = new ChoixProfilFragment();
        Bundle args = new Bundle();
        args.putBoolean("argument_from_suivi",
                true);
        choixProfilFragment.setArguments(args);
        changeFragmentFromXML(choixProfilFragment);
    }

    public void changeAjout(View v) {
        ChoixProfilFragment choixProfilFragment = new ChoixProfilFragment();
        Bundle args = new Bundle();
        args.putBoolean("argument_from_suivi",
                false);
        choixProfilFragment.setArguments(args);

        changeFragmentFromXML(choixProfilFragment);
    }

    public void changeConseil(View v) {
        changeFragmentFromXML(new ConseilFragment());
    }

    public void changeParam(View v) {
        changeFragmentFromXML(new ParamFragment());
    }

    public void changeContact(View v) {
        changeFragmentFromXML(new ContactFragment());
    }

    public void changeProfil(View v) {
        changeFragmentFromXML(new ProfilFragment());
    }

    /**
     * homeIsRoot must be set after changeFragmentFromXML, which clears it.
     */
    public void changeAcc(View v) {
        // Goes through the drawer path, so home becomes the single back stack entry once the
        // delayed commit runs.
        changeFragmentFromXML(new HomeFragment());
        homeIsRoot = true;
    }

    public void changeDeplacement(View v) {
        changeFragmentFromXML(new DeplacementFragment());
    }

    /**
     * Empties the back stack through changeFragment(fragment, false), closes the drawer, resets
     * the menu tag, and hides the back button both before and after the change.
     */
    private void changeFragmentFromXML(final BaseFragment fragment) {

        setActionBarBackVisibility(false);
        changeFragment(fragment, false);
        mDrawerLayout.closeDrawers();
        mActionBar.findViewById(R.id.header_menu).setTag(false);
        setActionBarBackVisibility(false);

        fromMenu = true;
        // changeAcc relies on this reset and sets homeIsRoot back to true after this call returns.
        homeIsRoot = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super lets the support fragment manager pass the results of
        // frg.startActivityForResult on to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Gestion du bouton retour du téléphone
    @Override
    public void onBackPressed() {

        if (mCurrentFragment != null) {

            if (mCurrentFragment instanceof MedicamentAjoutFragment) {

                // Outside edit mode the add-medicine screen handles back alone; in edit mode it is
                // told and back navigation below also runs.
                if (!((MedicamentAjoutFragment) mCurrentFragment).isInEditMode()) {

                    mCurrentFragment.onBackPressed();
                    return;
                }

            } else if (mCurrentFragment instanceof ContactAjoutFragment) {
                // The add-contact screen always handles back alone, with no navigation here.
                mCurrentFragment.onBackPressed();
                return;
            }

            mCurrentFragment.onBackPressed();
        }

        // One entry with home as root shows the quit dialog; one entry on another screen opens
        // home; more entries pop one. For example, home opened from the drawer and then a detail
        // screen gives two entries, so back pops to home.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1
                && homeIsRoot) {

            // Affiche dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Voulez vous quitter l'application ?");
            builder.setPositiveButton("Quitter",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }
            ).setNegativeButton("Annuler",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }
            );

            // Create the AlertDialog object and show it
            AlertDialog alert = builder.create();
            alert.show();
            // The back button stays hidden while the quit dialog is open.
            setActionBarBackVisibility(false);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            changeAcc(null);
        } else {
            getSupportFragmentManager().popBackStack();
        }


    }

    /**
     * Public setter for the screen that receives back presses; popping the back stack in
     * onBackPressed does not update it.
     */
    public void setCurrentFragment(BaseFragment f) {

        mCurrentFragment = f;
    }
}
