package com.meltevik.medirappel.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;

/**
 * 
 * Classe d'utilitaires pour contenir des méthodes transversales
 * 
 */
public class Utils {

    private static final String TAG = "Utils";

    public static MedicamentBean mEditedTraitement = null;

    public static List<HoraireBean> mEditedHoraires = null;

    /**
     * Persiste un objet dans les préférences.
     *
     * @param pObject
     * @param pKey
     * @param pContext
     * @return vrai si l'objet a été correctement sauvegardé dans les préférences
     * @throws IOException
     */
    public static boolean save(Object pObject, String pKey, Context pContext) throws IOException {
	// The object must be Serializable. The URL_SAFE flag here has to match the one load decodes
	// with. commit() writes synchronously, and its result is what this method returns.
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
	return prefs
		.edit()
		.putString(pKey, android.util.Base64.encodeToString(getBytes(pObject), android.util.Base64.URL_SAFE))
		.commit();
    }

    /**
     * Charger un objet depuis les préférences
     *
     * @param pKey
     * @param pContext
     * @return l'objet contenu dans les préférences
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object load(String pKey, Context pContext) throws IOException,
	    ClassNotFoundException {
	// Returns null when the key is absent, when it decodes to no bytes, or when decoding or
	// deserializing throws. The declared exceptions never escape from here.
	Object result = null;
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
	String prefsSavedData = prefs.getString(pKey, null);
	if (prefsSavedData != null) {
	    try {
		final byte[] bytes = android.util.Base64.decode(prefsSavedData, android.util.Base64.URL_SAFE);
		if (null != bytes && 0 != bytes.length) {
		    final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		    final ObjectInput oi = new ObjectInputStream(bis);
		    result = oi.readObject();
		    bis.close();
		    oi.close();
		    Log.i(TAG, "Chargement de " + pKey + " terminé !");
		    return result;
		}
	    } catch (Exception e) {
		Log.i(TAG, "Chargement de " + pKey + " echoué !");
		return null;
	    }
	}
	Log.i(TAG, "Chargement de " + pKey + " echoué !");
	return result;
    }

    /**
     * Méthode permettant de retourner un byte[] à partir d'un objet.
     *
     * @param pObject
     * @return byte[]
     * @throws IOException
     */
    public static byte[] getBytes(Object pObject) throws IOException {
	// Closing the ObjectOutputStream flushes its buffered block data, so toByteArray sees the full
	// stream.
	final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	final ObjectOutputStream oos = new ObjectOutputStream(bos);
	oos.writeObject(pObject);
	oos.flush();
	oos.close();
	bos.close();
	final byte[] result = bos.toByteArray();
	return result;
    }

    /**
     * permet de validé qu'un élément n'est pas null et n'est pas vide
     *
     * @param pValueString
     * @return true si l'élément est null ou est intilisé mais vide. Sinon, retourn false
     */
    public static boolean isNullOrEmpty(String pValueString) {
	// Whitespace-only counts as empty, so "  " gives true.
	return pValueString == null || pValueString.trim().equals("");
    }

    /**
     * Permet de validé qu'un {@link EditText} n'a pas de valeur définie
     * @param pEditText
     * @return vrai si l'élément est null ou est intilisé mais vide. Sinon, retourne faux.
     */
    public static boolean isNullOrEmpty(EditText pEditText) {
	// A null field counts as empty.
	return pEditText == null ? true : isNullOrEmpty(pEditText.getText().toString());
    }

    /**
     * permet de valider qu'une chaîne de caractère ressemble à un email
     *
     * @param pEmail
     * @return true si la chaîne est un email. Sinon, false
     */
    public static boolean isValidEmail(String pEmail) {
	final Pattern EMAIL_ADDRESS_PATTERN = Pattern
		.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
			+ "\\@"
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
			+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	return EMAIL_ADDRESS_PATTERN.matcher(pEmail).matches();

    }

    /**
     * Permet de valider une {@link EditText} ayant un chaîne de caractère ressemblant à un email
     * @param pEditText
     * @return vrai si l'élément est null ou est bien un email. Sinon, retourne faux.
     */
    public static boolean isValidEmail(EditText pEditText) {
	// A null field is accepted as valid.
	return pEditText == null ? true : isValidEmail(pEditText.getText().toString());
    }

    /**
     * permet de valider qu'une chaine est un nombre quelconque
     *
     * @param pValueString
     * @return true si la chaine est un nombre. Sinon, false
     */
    public static boolean isNumber(String pValueString) {
	// isFloat also accepts every integer string. Because of Float.parseFloat, it also accepts
	// "NaN", "1.5f" and values beyond the int range.
	return isInteger(pValueString) || isFloat(pValueString);
    }

    /**
     * Permet de valider qu'une chaîne contient un entier
     * @param pValueString
     * @return true si la chaine est un entier. Sinon, false
     */
    public static boolean isInteger(String pValueString) {
	boolean result = false;
	try {
	    // Any parse failure, including null input, yields false.
	    Integer.parseInt(pValueString);
	    result = true;
	} catch (Exception e) {
	}
	return result;
    }

    /**
     * Permet de valider qu'une chaîne contient un flottant
     * @param pValueString
     * @return true si la chaine est un flottant. Sinon, false.
     */
    public static boolean isFloat(String pValueString) {
	boolean result = false;
	try {
	    Float.parseFloat(pValueString);
	    result = true;
	} catch (Exception e) {
	}
	return result;
    }
    
    /**
     * Listener pour les boutons de l'{@link AlertDialog}.
     */
    private static DialogInterface.OnShowListener mOnDialogShowingListener = new DialogInterface.OnShowListener() {

	// Buttons can only be looked up once the dialog is shown, so styling happens here. All state
	// comes from the dialog argument, so the one static listener serves every dialog.
	@Override
	public void onShow(DialogInterface dialog) {
	    try {
		final AlertDialog ad = (AlertDialog) dialog;
		final int buttonValues[] = new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
	        
		for (int buttonValue : buttonValues) {
		    	Button b = ad.getButton(buttonValue);
		    	
		    	// A dialog returns null for any button it does not have, and that button is
		    	// skipped.
		    	if (b != null) {
		    	    b.setTextSize(ad.getContext().getResources().getDimension(R.dimen.dialog_button_texte_size));
		    	}
		}
	
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    };
    
    /**
     * Permet de styliser le bouton d'une {@link AlertDialog}
     * @param dialog
     */
    public static void styleDialogButton(AlertDialog dialog) {
	// This replaces any OnShowListener already set on the dialog.
	dialog.setOnShowListener(mOnDialogShowingListener);
    }

    /**
     * Permet de transofmer un {@link Float} en {@link String}
     * Si le flottant contient un nombre entier, la méthode retournera un entier (sans les décimals nulles)
     *
     * @param pValue
     * @return le float au format string
     */
    public static String floatToNiceString(Float pValue) {
	// A null Float gives "".
	return pValue == null ? "" : floatToNiceString(pValue.floatValue());
    }
    
    /**
     * Permet de transofmer un {@link Float} en {@link String}
     * Si le flottant contient un nombre entier, la méthode retournera un entier (sans les décimals nulles)
     *
     * @param pValue
     * @return le float au format string
     */
    public static String floatToNiceString(float pValue) {
	// 3.0f gives "3" and 2.5f gives "2.5". "%s" uses Float.toString, so the decimal separator is
	// '.' whatever the locale.
	return pValue == (int) pValue ? String.format("%d", (int) pValue) : String
		.format("%s", pValue);
    }

    /**
     * @param pContext
     * @param pContentUri
     * @return the real path from URL
     */
    public static String getRealPathFromURI(Context pContext, Uri pContentUri) {
	String result = null;
	Cursor cursor = null;
	try {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // A null cursor from the resolver gives a null result. The finally block closes any cursor
	    // that was opened.
	    cursor = pContext.getContentResolver().query(pContentUri, proj, null, null, null);
	    if (cursor == null) {
		return null;
	    }
	    int column_index = cursor
		    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    if (cursor.moveToFirst()) {
		result = cursor.getString(column_index);
	    }
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return result;
    }

    /**
     * Get phone UDID
     *
     * @return String
     */
    public static String getUniqueId(Context pContext) {
	String result = null;

	TelephonyManager tManager = (TelephonyManager) pContext
		.getSystemService(Context.TELEPHONY_SERVICE);

	// ANDROID_ID is used only when the telephony device id is null.
	if (tManager.getDeviceId() == null) {
	    result = Settings.Secure.getString(pContext.getContentResolver(),
		    Settings.Secure.ANDROID_ID);

	} else {
	    result = tManager.getDeviceId();

	    Log.i("[SDK APPS-PANEL] Device UID ", tManager.getDeviceId());
	}
	return result;
    }

    /**
     *
     * @param pStr
     * @return
     *         {@link Base64#encodeStrtoStr(String)}
     */
    public static String Base64EncodeString(String pStr) {
	// The unqualified Base64 here is this package's class, not the android.util.Base64 used by
	// save and load.
	return Base64.encodeStrtoStr(pStr);
    }

}
