package com.meltevik.medirappel.bdd.profil;

import android.graphics.Bitmap;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.TableAttribut;
import com.meltevik.medirappel.utils.DateUtil;
import com.meltevik.medirappel.utils.ImageUtil;

import java.util.Calendar;
import java.util.List;

/**
 * Stored profile data; every persisted field is a TableAttribut listed in getAttributs.
 */
public class ProfilBean extends BaseBean {
	public static final int GROUPE_SANGUIN_AP = 0;
	public static final int GROUPE_SANGUIN_AM = 1;
	public static final int GROUPE_SANGUIN_BP = 2;
	public static final int GROUPE_SANGUIN_BM = 3;
	public static final int GROUPE_SANGUIN_ABP = 4;
	public static final int GROUPE_SANGUIN_ABM = 5;
	public static final int GROUPE_SANGUIN_OP = 6;
	public static final int GROUPE_SANGUIN_OM = 7;

	public static final int SEXE_MASCULIN = 0;
	public static final int SEXE_FEMININ = 1;

	private TableAttribut<String> prenom = new TableAttribut<String>("prenom", "");
	/**
	 * -1 matches neither SEXE_ constant.
	 */
	private TableAttribut<Integer> sexe = new TableAttribut<Integer>("sexe", -1);
	private TableAttribut<Calendar> anniversaire = new TableAttribut<Calendar>("anniversaire", DateUtil.createCalendar());
	/**
	 * -1 lies outside the GROUPE_SANGUIN_ range 0 to 7.
	 */
	private TableAttribut<Integer> groupeSanguin = new TableAttribut<Integer>("groupeSanguin", -1);
	private TableAttribut<Integer> taille = new TableAttribut<Integer>("taille", 0);
	private TableAttribut<Integer> poids = new TableAttribut<Integer>("poids", 0);
	private TableAttribut<Integer> profilDefaultPicture = new TableAttribut<Integer>("profilDefaultPicture", -1);

	/**
	 * Holds the picture as Base64 text; setPhoto and getPhoto convert from and to Bitmap.
	 */
	private TableAttribut<String> photo = new TableAttribut<String>("photo", "");

	/**
	 * @return the prenom
	 */
	public String getPrenom() {
		return prenom.getValue();
	}

	/**
	 * @param prenom
	 *            the prenom to set
	 */
	public void setPrenom(String prenom) {
		this.prenom.setValue(prenom);
	}

	/**
	 * @return the id of the profil's picture
	 */
	public Integer getProfilDefaultPicture() {
		return profilDefaultPicture.getValue();
	}

	/**
	 * Set the id of the default picture for the profil
	 * 
	 * @param photo
	 *            the id to set
	 */
	public void setProfilDefaultPicture(Integer photo) {
		this.profilDefaultPicture.setValue(photo);
	}

	/**
	 * @param bmp
	 *            Photo to set
	 */
	public void setPhoto(Bitmap bmp) {
		this.photo.setValue(ImageUtil.getBase64FromBitmap(bmp, false));
	}

	/**
	 * @return Photo
	 */
	public Bitmap getPhoto() {
		// Decodes the stored Base64 text again on every call.
		return ImageUtil.getBitmapFromBase64(photo.getValue());
	}

	/**
	 * @return Photo B64
	 */
	public String getPhotoBase64() {
		return photo.getValue();
	}

	/**
	 * @return the sexe
	 */
	public Integer getSexe() {
		return sexe.getValue();
	}

	/**
	 * @param sexe
	 *            the sexe to set
	 */
	public void setSexe(Integer sexe) {
		this.sexe.setValue(sexe);
	}

	/**
	 * @return the anniversaire
	 */
	public Calendar getAnniversaire() {
		return anniversaire.getValue();
	}

	/**
	 * @param anniversaire
	 *            the anniversaire to set
	 */
	public void setAnniversaire(Calendar anniversaire) {
		this.anniversaire.setValue(anniversaire);
	}

	/**
	 * @return the groupeSanguin
	 */
	public Integer getGroupeSanguin() {
		return groupeSanguin.getValue();
	}

	/**
	 * @param groupeSanguin
	 *          the groupeSanguin to set
	 */
	public void setGroupeSanguin(Integer groupeSanguin) {
		this.groupeSanguin.setValue(groupeSanguin);
	}

	/**
	 * @return the taille
	 */
	public Integer getTaille() {
		return taille.getValue();
	}

	/**
	 * @param taille
	 *            the taille to set
	 */
	public void setTaille(Integer taille) {
		this.taille.setValue(taille);
	}

	/**
	 * @return the poids
	 */
	public Integer getPoids() {
		return poids.getValue();
	}

	/**
	 * @param poids
	 *            the poids to set
	 */
	public void setPoids(Integer poids) {
		this.poids.setValue(poids);
	}

	@Override
	public List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list) {
		list.add(prenom);
		list.add(sexe);
		list.add(anniversaire);
		list.add(groupeSanguin);
		list.add(taille);
		list.add(poids);
		list.add(profilDefaultPicture);
		list.add(photo);
		return list;
	}

	public int getDefaultProfilResource() {

		boolean isFemme = false;
		// The default -1 and SEXE_MASCULIN both pick the homme pictures.
		if (getSexe().equals(SEXE_FEMININ)) { // femme
			isFemme = true;
		}

		Integer currentPic = getProfilDefaultPicture();
		// recalcule des index de bitmaps
		if (currentPic >= 7) {
			for (int i = currentPic; i >= 7; i -= 7) {
				currentPic -= 7;
			}
		}

		// mise à jour de l'index
		setProfilDefaultPicture(currentPic);

		// traitement de l'index
		switch (currentPic) {
			case 1:
				return isFemme ? R.drawable.picto_profils_femme_1 : R.drawable.picto_profils_homme_1;
			case 2:
				return isFemme ? R.drawable.picto_profils_femme_2 : R.drawable.picto_profils_homme_2;
			case 3:
				return isFemme ? R.drawable.picto_profils_femme_3 : R.drawable.picto_profils_homme_3;
			case 4:
				return isFemme ? R.drawable.picto_profils_femme_4 : R.drawable.picto_profils_homme_4;
			case 5:
				return isFemme ? R.drawable.picto_profils_femme_5 : R.drawable.picto_profils_homme_5;
			case 6:
				return isFemme ? R.drawable.picto_profils_femme_6 : R.drawable.picto_profils_homme_6;
			case 7:
				return isFemme ? R.drawable.picto_profils_femme_7 : R.drawable.picto_profils_homme_7;
			// Reached for 0 and for negative indexes such as the default -1.
			default:
				return isFemme ? R.drawable.picto_profils_femme_8 : R.drawable.picto_profils_homme_8;
		}
	}
}
