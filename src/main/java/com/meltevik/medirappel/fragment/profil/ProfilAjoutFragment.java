/*
 * Shows the form that creates a new profile or edits a stored one, chosen by the profile id passed
 * in the arguments, and writes the result back through the profile repository. onCreateView loads
 * or creates the bean first, then wires the views, fills them from the bean and attaches the
 * listeners, in that order, because each step uses what the one before it set up. Weight, height,
 * birth date, sex and photo are held in fields and view tags while the user edits. Only the
 * validate button copies them into the bean, saves it and leaves the screen.
 */
package com.meltevik.medirappel.fragment.profil;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.C;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.adapter.CustomArrayAdapter;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.fragment.BaseFragment;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.PhotoTaker;
import com.meltevik.medirappel.utils.Utils;
import com.meltevik.medirappel.widjets.RoundedImageView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;

/**
 * Keeps the edit state in fields shared by the dialog callbacks, so a value picked in one dialog
 * is what validation later saves.
 */
public class ProfilAjoutFragment extends BaseFragment {
    private TextView mDate;
    private RelativeLayout mDateLayout;
    private EditText mNom;
    private RoundedImageView mPic;
    private TextView mTitleNee;
    private TextView mTitleAjoutPhoto;
    private RelativeLayout mPoidLayout;
    private RelativeLayout mTailleLayout;
    private TextView mFemme;
    private TextView mHomme;
    private Spinner mGroupeSang;
    private TextView mTaille;
    private TextView mPoids; 

    private RelativeLayout mPhoto;
    private RelativeLayout mValider;

    private View view;
    private ProfilBean mModifProfil;

    private Bundle bundle;
    private PhotoTaker mPhotoTaker;

    /**
     * A year of -1 means no birth date has been loaded or picked; validation then stores the fixed
     * placeholder date instead. Month is zero-based, matching Calendar and the indexes of
     * monthNames.
     */
    private int year = -1, month, day;
    private String[] monthNames = {"Janvier", "Février",
            "Mars", "Avril", "Mai", "Juin", "Juillet", "Août",
            "Septembre", "Octobre", "Novembre", "Decembre"};

    /**
     * Gives the anonymous listeners a name for the fragment, where a bare this would mean the
     * listener itself.
     */
    final ProfilAjoutFragment that = this;

    /**
     * Set when a new photo has been taken, so validation keeps that photo instead of assigning a
     * default picture.
     */
    private boolean haveChangePic = false;
	/**
	 * Height in centimetres and weight in kilograms, with -1 meaning not set, so validation leaves
	 * the bean's own value in place.
	 */
	private int taille = -1;
	private int poids = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must exist before the action bar calls and the init methods below, because
        // initView looks up every widget inside this layout.
        view = inflater.inflate(R.layout.fragment_ajout_profil, container, false);

        this.bundle = this.getArguments();
        //Affichage de l'actionbar
        ((MainActivity) getActivity()).setActionBarDelVisibility(false);
        ((MainActivity) getActivity()).setActionBarTitleVisibility(true);
        ((MainActivity) getActivity()).setActionBarBackVisibility(true);
        ((MainActivity) getActivity()).setVisibilityButtonDel(false);
        ((MainActivity) getActivity()).setTitleText(getActivity().getResources().getString(R.string.profil_creation_title));

        if (this.bundle != null) {
            // A "choixProfil" argument holds the id of the profile to edit. Its stored height and
            // weight are copied to the fields so the pickers and validation start from them.
            if (this.bundle.containsKey("choixProfil")) {
                this.mModifProfil = new ProfilRepository(this.getActivity()).getById(
                        this.bundle.getInt("choixProfil"));
                this.taille = this.mModifProfil.getTaille();
                this.poids = this.mModifProfil.getPoids();
            }
            if (this.mModifProfil != null) {
                ((MainActivity) getActivity()).setTitleText(this.mModifProfil.getPrenom());
            }
        }

        // From here on mModifProfil is never null, so the later code can call it without checks;
        // with no argument, or no match for the id, the form starts from an empty bean.
        if (this.mModifProfil == null) {
            this.mModifProfil = new ProfilBean();
        }

        // Order matters: initContent reads the views found by initView, and the listeners read the
        // state that initContent sets.
        initView();
        initContent();
        initListner();
        return view;
    }

    /**
     *  Init the view elements
     */
    private void initView() {
        this.mDate = (TextView) this.view.findViewById(R.id.profil_creation_date);
        this.mGroupeSang = (Spinner) this.view.findViewById(R.id.profil_creation_sang);
        this.mPhoto = (RelativeLayout) this.view.findViewById(R.id.ajout_profil_photo);
        this.mHomme = (TextView) this.view.findViewById(R.id.ajout_profil_homme);
        this.mFemme = (TextView) this.view.findViewById(R.id.ajout_profil_femme);
        this.mValider = (RelativeLayout) this.view.findViewById(R.id.ajout_contact_valider);
        this.mNom = (EditText) this.view.findViewById(R.id.ajout_profil_nom);
        this.mPoids = (TextView) this.view.findViewById(R.id.ajout_profil_poids);
        this.mTaille = (TextView) this.view.findViewById(R.id.ajout_profil_taille);
        this.mPic = (RoundedImageView) this.view.findViewById(R.id.ajout_profil_pic);
        this.mTailleLayout = (RelativeLayout) this.view.findViewById(R.id.ajout_profil_taille_layout);
        this.mPoidLayout = (RelativeLayout) this.view.findViewById(R.id.ajout_profil_poids_layout);
        this.mDateLayout = (RelativeLayout) this.view.findViewById(R.id.profil_creation_date_layout);
        this.mTitleNee = (TextView) this.view.findViewById(R.id.helveticaNeueLTStdLightTextview3);
        this.mTitleAjoutPhoto = (TextView) this.view.findViewById(R.id.helveticaNeueLTStdRomanTextview6);
    }

    /**
     *  Fill the view elements
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private void initContent() {
        this.mDate.setText("");
        // The tags hold the sex choice as Booleans read by the buttons and by validation; female
        // starts selected.
        this.mHomme.setTag(false);
        this.mFemme.setTag(true);
        this.mTitleNee.setText(getResources().getString(R.string.profil_creation_nee));

        // Spinner row n of this array is saved as n - 1 on validation, so row 0 is stored as -1, a
        // group that the load code below does not select.
        String[] types = getResources().getStringArray(R.array.profil_creation_sang);
        CustomArrayAdapter<String> adapter =
                new CustomArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        adapter.setTypeFace("fonts/HelveticaLTStd-Light.otf");
        this.mGroupeSang.setAdapter(adapter);
        this.mNom.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf"));
        if (this.mModifProfil != null) {
            // An id above zero marks a profile that is already stored; otherwise the form stays
            // empty apart from the photo prompt.
            if (this.mModifProfil.getId() > 0) {
                Bitmap b = this.mModifProfil.getPhoto();
                if (b != null) {
                    mTitleAjoutPhoto.setText("Changer la photo");
                    this.mPic.setImageBitmap(b);
                } else {
                    // The default picture is a sequence number from the counter set on validation,
                    // so it can go beyond the number of drawings available. For example, 9 becomes
                    // 2 after one pass of the loop below, and the drawing with index 2 for the
                    // profile's sex is shown.
                    int currentPic = this.mModifProfil.getProfilDefaultPicture();
                    final boolean isFemme = this.mModifProfil.getSexe().equals(ProfilBean.SEXE_FEMININ);
                    // Wrap the default picture index into the 0..6 range
                    if(currentPic >= 7){
                        while( currentPic >= 7 ){
                            currentPic = currentPic - 7;
                        }
                    }
                    // Writes the wrapped index back to the bean, so it is what gets stored if the
                    // user validates this profile.
                    this.mModifProfil.setProfilDefaultPicture(currentPic);
                    switch (currentPic) {
                        case 0:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_8));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_8));
                            }
                            break;
                        case 1:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_1));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_1));
                            }
                            break;
                        case 2:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_2));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_2));
                            }
                            break;
                        case 3:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_3));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_3));
                            }
                            break;
                        case 4:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_4));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_4));
                            }
                            break;
                        case 5:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_5));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_5));
                            }
                            break;
                        case 6:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_6));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_6));
                            }
                            break;
                        case 7:
                            if (isFemme) {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_femme_7));
                            } else {
                                this.mPic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_profils_homme_7));
                            }
                            break;
                    }
                }
                this.mNom.setText(this.mModifProfil.getPrenom());
                // The sex comparison runs inside a try so that a failure here only prints the
                // stack trace and leaves the female default shown.
                try {
                    if (this.mModifProfil.getSexe().equals(ProfilBean.SEXE_FEMININ)) {
                        this.mFemme.setTag(true);
                        this.mHomme.setTag(false);
                        this.mFemme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_women_on));
                        this.mHomme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_man_off));
                        this.mTitleNee.setText(getResources().getString(R.string.profil_creation_nee));
                    } else {
                        this.mFemme.setTag(false);
                        this.mHomme.setTag(true);
                        this.mFemme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_women_off));
                        this.mHomme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_man_on));
                        this.mTitleNee.setText(getResources().getString(R.string.profil_creation_ne));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored date equal to the placeholder that validation writes when no date was
                // picked means no birthday, so the field stays blank and year stays -1. The two
                // values must stay the same for this test to work.
                if (this.mModifProfil.getId() > 0 && !this.mModifProfil.getAnniversaire().equals(new GregorianCalendar(1970, 1, 1))) {
                    this.mDate.setText(DateUtil.getDateLittleMonth(this.mModifProfil.getAnniversaire()));
                    year = this.mModifProfil.getAnniversaire().get(Calendar.YEAR);
                    day = this.mModifProfil.getAnniversaire().get(Calendar.DAY_OF_MONTH);
                    month = this.mModifProfil.getAnniversaire().get(Calendar.MONTH);
                }
                // Reverses the save rule of row minus one: these rows match the saved value only
                // while each constant equals its row minus one.
                if (this.mModifProfil.getGroupeSanguin() >= 0) {
                    if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_AP)) {
                        mGroupeSang.setSelection(1);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_AM)) {
                        mGroupeSang.setSelection(2);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_BP)) {
                        mGroupeSang.setSelection(3);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_BM)) {
                        mGroupeSang.setSelection(4);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_ABP)) {
                        mGroupeSang.setSelection(5);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_ABM)) {
                        mGroupeSang.setSelection(6);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_OP)) {
                        mGroupeSang.setSelection(7);
                    } else if (this.mModifProfil.getGroupeSanguin().equals(ProfilBean.GROUPE_SANGUIN_OM)) {
                        mGroupeSang.setSelection(8);
                    }
                }
                // A height or weight of zero or less counts as unknown and leaves the field empty;
                // the weight label is built from the copied field rather than read again from the
                // bean.
                if (this.mModifProfil.getTaille() > 0) {
                    this.mTaille.setText(computeTaille(this.mModifProfil.getTaille()));
                }
                if (this.mModifProfil.getPoids() > 0) {
                    this.mPoids.setText(this.poids + " kg");
                }

            }else{
            	// A new profile shows the add-photo prompt instead of the change-photo text used
            	// when a stored photo exists.
            	mTitleAjoutPhoto.setText(getResources().getString(R.string.profil_creation_photo));
            }
        }

        // PhotoTaker is given this fragment so it can start the photo request; its result comes
        // back through onActivityResult below.
        this.mPhotoTaker = new PhotoTaker(getActivity(), this, new PhotoTaker.OnImageSaved() {
            @Override
            public void imageSaved(File result) {
                String mCurrentPic = result.getAbsolutePath();
                Uri selectedImage = Uri.parse(mCurrentPic);
                // Only a non-null bitmap replaces the picture; then the bean holds the new photo
                // and the flag stops validation from assigning a default picture.
                Bitmap bitmap = C.Shrink(selectedImage.getPath(), 60, 60);
                if (bitmap != null) {
                    mPic.setImageBitmap(bitmap);
                    haveChangePic = true;
                    mModifProfil.setPhoto(bitmap);
                }
            }

            @Override
            public void imageNotSaved() {
            }
        });
    }

    /**
     * Used both when loading a stored height and when the height picker is accepted, so both show
     * the same format.
     */
    private String computeTaille(int cm) {
        // Below 100 the value stays in centimetres. From 100 up it is split into metres and the
        // rest on two digits, so 175 gives "1 m 75", 105 gives "1 m 05" and 50 gives "50 cm".
        return cm < 100 ? cm + " cm" : (cm / 100) + " m " + (cm % 100 < 10 ? "0" : "") + (cm % 100);
    }

    /**
     * Init the listener of event
     */
    private void initListner(){

        // Each tap builds a new dialog from the shared picker layout, so nothing carries over
        // between openings except the poids field.
        this.mPoidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater adbInflater = that.getLayoutInflater();
                View dialoglayout = adbInflater.inflate(R.layout.number_picker_dialog_profil, null);
                final NumberPicker nbPicker = (NumberPicker) dialoglayout.findViewById(R.id.number_picker);
                TextView mText = (TextView) dialoglayout.findViewById(R.id.number_picker_text);
                // Weight is limited to 3 to 200 kg; without a stored weight the picker starts at
                // 60. It starts from the field only when the stored profile already had a weight.
                nbPicker.setMinValue(3);
                nbPicker.setMaxValue(200);
                if (mModifProfil.getId() > 0 && mModifProfil.getPoids() > 0) {
                    nbPicker.setValue(poids);
                } else {
                    nbPicker.setValue(60);
                }
                mText.setText("kg");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false)
                        .setPositiveButton("Accepter", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Only Accept changes the field and label. Cancel, an empty
                            	// handler, keeps the earlier value, and the dialog cannot be
                            	// dismissed any other way.
                            	poids = nbPicker.getValue();
                            	mPoids.setText(poids + " kg");
                            }
                        })
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.setView(dialoglayout);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // Same pattern as the weight dialog, working on the taille field and shown through
        // computeTaille.
        this.mTailleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater adbInflater = that.getLayoutInflater();
                View dialoglayout = adbInflater.inflate(R.layout.number_picker_dialog_profil, null);
                final NumberPicker nbPicker = (NumberPicker) dialoglayout.findViewById(R.id.number_picker);
                TextView mText = (TextView) dialoglayout.findViewById(R.id.number_picker_text);
                // Height is limited to 50 to 220 cm, starting at 160 when no stored height exists,
                // so a height picked here always shows either in centimetres or as metres.
                nbPicker.setMinValue(50);
                nbPicker.setMaxValue(220);
                if (mModifProfil.getId() > 0 && mModifProfil.getTaille() > 0) {
                    nbPicker.setValue(taille);
                } else {
                    nbPicker.setValue(160);
                }
                mText.setText("cm");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false)
                        .setPositiveButton("Accepter", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Accepting 175 stores 175 in taille and shows "1 m 75"; the bean
                            	// changes only on validation.
                            	taille = nbPicker.getValue(); 
                                mTaille.setText(computeTaille(taille));
                            }
                        })
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.setView(dialoglayout);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The two sex buttons act as a pair of radio buttons. Tapping the selected one does
        // nothing; tapping the other swaps both backgrounds, both tags and the birth-date label
        // wording.
        this.mFemme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to Boolean, so it must be set before any tap, which initContent
                // does.
                if (!(Boolean) mFemme.getTag()) {
                    mFemme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_women_on));
                    mHomme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_man_off));
                    mFemme.setTag(true);
                    mHomme.setTag(false);
                    mTitleNee.setText(getResources().getString(R.string.profil_creation_nee));
                }
            }
        });

        this.mHomme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(Boolean) mHomme.getTag()) {
                    mHomme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_man_on));
                    mFemme.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_women_off));
                    mTitleNee.setText(getResources().getString(R.string.profil_creation_ne));
                    mHomme.setTag(true);
                    mFemme.setTag(false);
                }
            }
        });


        // Starts the photo flow; the picture arrives later in the imageSaved callback set up in
        // initContent.
        this.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPhotoTaker.openAddPhoto();
            }
        });

        // Validation is the only place the bean is changed from the form and saved; without a name
        // it shows a toast and stays on the screen.
        this.mValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNullOrEmpty(that.mNom)) {
                	
                    mModifProfil.setPrenom(that.mNom.getText().toString());

                    // Female is stored as 1 and male as 0, the same coding the loading code tests
                    // with getSexe().equals(SEXE_FEMININ).
                    if ((Boolean) that.mFemme.getTag()) {
                        mModifProfil.setSexe(ProfilBean.SEXE_FEMININ);
                    } else {
                        mModifProfil.setSexe(ProfilBean.SEXE_MASCULIN);
                    }
                    // With no picked or loaded date, the placeholder date is stored, which the
                    // load code reads back as no birthday.
                    if (year != -1) {
                        mModifProfil.setAnniversaire(new GregorianCalendar(year, month, day));
                    } else {
                        mModifProfil.setAnniversaire(new GregorianCalendar(1970, 1, 1));
                    }
                    // Spinner row 0 gives -1 and row 3 gives 2, following the row-minus-one rule
                    // used when loading.
                    mModifProfil.setGroupeSanguin(that.mGroupeSang.getSelectedItemPosition() - 1);

                    // A -1 field means the pickers were never accepted and no value was loaded, so
                    // the bean keeps whatever it had.
                    if (taille != -1) {
                    	 mModifProfil.setTaille(taille);
					}
                    if (poids != -1) {
                        mModifProfil.setPoids(poids);
					}
                    
                    // Without a new photo, a stored profile keeps its picture index. A new profile
                    // takes the next value of a saved counter, so successive new profiles get 0,
                    // 1, 2 and so on, wrapped when displayed.
                    if(!haveChangePic){
                        try{
                            if(mModifProfil.getId() <= 0){
                                int currentPic = 0;
                                // The counter is read only when a value was saved before; a first
                                // run starts at 0, and a stored -1 is also treated as 0.
                                if(Utils.load("currentLAstPic", getActivity()) != null){
                                    currentPic = (Integer) Utils.load("currentLAstPic", getActivity());
                                }
                                if(currentPic == -1){
                                    currentPic = 0;
                                }
                                mModifProfil.setProfilDefaultPicture(currentPic);
                                // The counter advances before the repository save. An exception
                                // anywhere in this block is only printed, and the profile is saved
                                // anyway.
                                Utils.save(currentPic + 1, "currentLAstPic", getActivity());
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
						// Clears the flag so a later validation on the same screen does not keep
						// treating the photo as new.
						haveChangePic = false;
					}
                    	

                    // After saving, the screen is removed from the back stack so the user returns
                    // to the previous fragment.
                    new ProfilRepository(getActivity()).save(mModifProfil);
                    ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();

                } else {
                    Toast.makeText(getActivity(), "Veuillez remplir le champ prénom", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opening the date dialog resets year, month and day to today, so the pickers always start
        // at the current date rather than a stored birthday.
        this.mDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater adbInflater = that.getLayoutInflater();
                View dialoglayout = adbInflater.inflate(R.layout.date_picker, null);

                final NumberPicker nbPickerJour = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_jour);
                final NumberPicker nbPickerMois = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_mois);
                final NumberPicker nbPickerAnnee = (NumberPicker) dialoglayout.findViewById(R.id.number_picker_annee);

                Calendar c = Calendar.getInstance();

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                nbPickerMois.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // Month values 0 to 11 match Calendar months and index monthNames, which replaces
                // the numbers with month names on screen.
                nbPickerMois.setMinValue(0);
                nbPickerMois.setMaxValue(11);
                nbPickerMois.setValue(month);
                nbPickerMois.setDisplayedValues(monthNames);

                nbPickerAnnee.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // Years run from 1900 to the current year, so no future year can be picked.
                nbPickerAnnee.setMinValue(1900);
                nbPickerAnnee.setMaxValue(year);
                nbPickerAnnee.setValue(year);

                nbPickerJour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                nbPickerJour.setMinValue(1);
                // The first day limit comes from the current month; the listener below keeps it in
                // step with later month and year changes.
                nbPickerJour.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                nbPickerJour.setValue(day);

                // A month or year change recomputes the last day of the month. For example,
                // February gives 29 days with 2000 selected and 28 with 2001.
                final NumberPicker.OnValueChangeListener joursDuMois = new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Uses the first day of the chosen month and year to find its length, so
                        // the day picked in the day picker plays no part in the result.
                        Calendar mycal = new GregorianCalendar(nbPickerAnnee.getValue(), nbPickerMois.getValue(), 1);
                        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
                        nbPickerJour.setMaxValue(daysInMonth);
                    }
                };
                nbPickerMois.setOnValueChangedListener(joursDuMois);
                nbPickerAnnee.setOnValueChangedListener(joursDuMois);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog has only an OK button and cannot be cancelled, so closing it always
                // stores the picked date.
                builder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Shows the date as day, month name and year with a trailing
                                // space, for example 3 Mars 1985, then keeps the three values for
                                // validation.
                                mDate.setText(nbPickerJour.getValue() + " " + monthNames[nbPickerMois.getValue()] + " " + nbPickerAnnee.getValue() + " ");
                                day = nbPickerJour.getValue();
                                month = nbPickerMois.getValue();
                                year = nbPickerAnnee.getValue();

                            }
                        });
                builder.setView(dialoglayout);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    /**
     * Sets the date fields and the date label to today, for example a month value of 0 shows
     * Janvier.
     */
    public void setCurrentDateOnView() {

        // set current date into textview
        Calendar c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        this.mDate.setText(day + " "
                + monthNames[month] + " " + year + " ");

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mDate.setText(dayOfMonth + " "
                        + monthNames[monthOfYear] + " " + year + " ");
            }
        };
    }

    /**
     * Passes photo results on to PhotoTaker, which in turn calls the imageSaved or imageNotSaved
     * callback set up in initContent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoTaker.onActivityResult(requestCode, resultCode, data);
    }
}
