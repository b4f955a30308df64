/*
 * Holds one medication record as a set of named attributes with initial values, plus a plain
 * duplicatedNbMed count. Each getter and setter goes through its attribute's getValue and
 * setValue. getAttributs appends the attributes, in a fixed order, to a list supplied by the
 * caller. The chosen day codes live in one semicolon-separated string that the day methods edit.
 * getDateEnd derives an end date from the start date and the duration, and getImageResource maps a
 * shape position to a drawable id.
 */
package com.meltevik.medirappel.bdd.profil.medicament;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.TableAttribut;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class MedicamentBean extends BaseBean implements Serializable {

    /**
     * Values for momentPrise, ranging from 0 to 4.
     */
    public static final int MOMENT_PRISE_SANS_IMPORTANCE = 0;
    public static final int MOMENT_PRISE_DEHORS_REPAS = 1;
    public static final int MOMENT_PRISE_AVANT_REPAS = 2;
    public static final int MOMENT_PRISE_PENDANT_REPAS = 3;
    public static final int MOMENT_PRISE_APRES_REPAS = 4;

    /**
     * The FREQUENCE_TYPE_TOUTLES_TYPE_ codes form a separate set from 0 to 4, with HOUR at 0 and
     * AN at 4, declared out of numeric order. Their values overlap those of the four main
     * frequency codes, so the two sets must not be mixed in one field.
     */
    public static final int FREQUENCE_TYPE_JOURNALIER = 0;
    public static final int FREQUENCE_TYPE_HEBDOMADAIRE = 1;
    public static final int FREQUENCE_TYPE_MENSUELLE = 2;
    public static final int FREQUENCE_TYPE_TOUTLES = 3;
    public static final int FREQUENCE_TYPE_TOUTLES_TYPE_JOUR = 1;
    public static final int FREQUENCE_TYPE_TOUTLES_TYPE_AN = 4;
	public static final int FREQUENCE_TYPE_TOUTLES_TYPE_SEMAINE = 2;
	public static final int FREQUENCE_TYPE_TOUTLES_TYPE_MOIS = 3;
    public static final int FREQUENCE_TYPE_TOUTLES_TYPE_HOUR = 0;

	/**
	 * Day codes from 1 to 7, starting with LUNDI; each is a single digit, which is what the
	 * semicolon string and its substring checks hold.
	 */
	public static final int JOURS_LUNDI = 1;
	public static final int JOURS_MARDI = 2;
	public static final int JOURS_MERCREDI = 3;
	public static final int JOURS_JEUDI = 4;
	public static final int JOURS_VENDREDI = 5;
	public static final int JOURS_SAMEDI = 6;
	public static final int JOURS_DIMANCHE = 7;

    /**
     * Each attribute is built from a key string and an initial value; most numeric ones start at
     * -1 and text ones at an empty string.
     */
    private TableAttribut<String> nom = new TableAttribut<String>("nom", "");
    private TableAttribut<String> pathologie = new TableAttribut<String>("pathologie", "");
    private TableAttribut<Integer> forme = new TableAttribut<Integer>("forme", -1);
    private TableAttribut<Integer> nombreParBoite = new TableAttribut<Integer>("nombreParBoite", -1);
    private TableAttribut<String> photo = new TableAttribut<String>("photo", "");
    private TableAttribut<Integer> frequenceType = new TableAttribut<Integer>("frequenceType", -1);
    private TableAttribut<Integer> frequenceTypeMensuelleJour = new TableAttribut<Integer>("frequenceTypeMensuelleJour", -1);
    private TableAttribut<String> frequenceTypeJournalierJours = new TableAttribut<String>("frequenceTypeJournalierJours", "");
    private TableAttribut<Integer> frequenceTypeTousLesNb = new TableAttribut<Integer>("frequenceTypeTousLesNb", -1);
    private TableAttribut<Integer> frequenceTypeTousLesType = new TableAttribut<Integer>("frequenceTypeTousLesType", -1);
    private TableAttribut<Integer> duree = new TableAttribut<Integer>("duree", -1);
    /**
     * Calendar.getInstance() gives the current date and time at construction, so a new bean starts
     * now unless setDateDebut replaces it.
     */
    private TableAttribut<Calendar> dateDebut = new TableAttribut<Calendar>("dateDebut", Calendar.getInstance());
    private TableAttribut<Integer> momentPrise = new TableAttribut<Integer>("momentPrise", -1);
    private TableAttribut<Integer> alerte = new TableAttribut<Integer>("alerte", -1);
    /**
     * Kept as a Float so that values such as 0.5 fit; its initial value is 0.
     */
    private TableAttribut<Float> nbMed = new TableAttribut<Float>("nbMed", 0f);
    private TableAttribut<String> note = new TableAttribut<String>("note", "");
    /**
     * getAllByPid in the repository filters rows on this pid column.
     */
    private TableAttribut<Integer> pid = new TableAttribut<Integer>("pid", 0);
    private TableAttribut<Boolean> isOralContraception = new TableAttribut<Boolean>("isOralContraception", false);
    /**
     * Plain int outside the attribute set: getAttributs does not add it, and it starts at 0.
     */
    private int duplicatedNbMed;



    public int getPid() {
        return pid.getValue();
    }

    public void setpId(int pid) {
        this.pid.setValue(pid);
    }

    public String getNom() {
        return nom.getValue();
    }

    public void setNom(String nom) {
        this.nom.setValue(nom);
    }

    public String getPathologie() {
        return pathologie.getValue();
    }

    public void setPathologie(String pathologie) {
        this.pathologie.setValue(pathologie);
    }

    public Integer getForme() {
        return forme.getValue();
    }

    public void setForme(Integer forme) {
        this.forme.setValue(forme);
    }

    public Float getNbMed() {
        return nbMed.getValue();
    }

    public void setNbMed(Float nbMed) {
        this.nbMed.setValue(nbMed);
    }

    public Integer getNombreParBoite() {
        return nombreParBoite.getValue();
    }

    public void setNombreParBoite(Integer nombreParBoite) {
        this.nombreParBoite.setValue(nombreParBoite);
    }

    public String getPhoto() {
        return photo.getValue();
    }

    public void setPhoto(String photo) {
        this.photo.setValue(photo);
    }

    public String getNote() {
        return note.getValue();
    }

    public void setNote(String note) {
        this.note.setValue(note);
    }

    public Integer getFrequenceType() {
        return frequenceType.getValue();
    }

    public void setFrequenceType(Integer frequenceType) {
        this.frequenceType.setValue(frequenceType);
    }

    public Integer getFrequenceTypeMensuelleJour() {
        return frequenceTypeMensuelleJour.getValue();
    }

    public void setFrequenceTypeMensuelleJour(Integer frequenceTypeMensuelleJour) {
        this.frequenceTypeMensuelleJour.setValue(frequenceTypeMensuelleJour);
    }

    // Les jours sont stockés sous forme de chaîne séparée par des ";"
    public void addJour(int jour) {
        // Appends a separator and then the day, so from an empty string addJour(1) then addJour(3)
        // give ";1;3". Adding the same day twice stores it twice.
        frequenceTypeJournalierJours.setValue(frequenceTypeJournalierJours.getValue() + ";" + jour);
    }

    public void removeJour(int jour){
        String jours = frequenceTypeJournalierJours.getValue();
        // Deletes every occurrence of the day's digit, then collapses the doubled separators left
        // behind: ";1;3" minus day 1 becomes ";;3" and then ";3".
        jours = jours.replace(String.valueOf(jour), "").replace(";;", ";");
        frequenceTypeJournalierJours.setValue(jours);
    }

    /**
     * Adds when active is true and removes otherwise; passing true for a day already present
     * appends a second copy.
     */
    public void setJour(int jour, boolean active){
        if(active) addJour(jour);
        else removeJour(jour);
    }

    public void clearJour(){
        // Resets to the empty string, the same state as a newly built bean.
        frequenceTypeJournalierJours.setValue("");
    }

    public boolean hasFreqTypeJournalierJour(int jour) {
        // Substring test on the stored string: with ";1;3", day 3 gives true and day 2 gives
        // false.
        return frequenceTypeJournalierJours.getValue().contains(String.valueOf(jour));
    }

    public Integer getFrequenceTypeTousLesNb() {
        return frequenceTypeTousLesNb.getValue();
    }

    public void setFrequenceTypeTousLesNb(Integer frequenceTypeTousLesNb) {
        this.frequenceTypeTousLesNb.setValue(frequenceTypeTousLesNb);
    }

    public Integer getFrequenceTypeTousLesType() {
        return frequenceTypeTousLesType.getValue();
    }

    public void setFrequenceTypeTousLesType(Integer frequenceTypeTousLesType) {
        this.frequenceTypeTousLesType.setValue(frequenceTypeTousLesType);
    }

    public Integer getDuree() {
        return duree.getValue();
    }

    public void setDuree(Integer duree) {
        this.duree.setValue(duree);
    }

    public Calendar getDateDebut() {
        return dateDebut.getValue();
    }

    public void setDateDebut(Calendar dateDebut) {
        this.dateDebut.setValue(dateDebut);
    }

    public Integer getMomentPrise() {
        return momentPrise.getValue();
    }

    public void setMomentPrise(Integer momentPrise) {
        this.momentPrise.setValue(momentPrise);
    }

    public Integer getAlerte() {
        return alerte.getValue();
    }

    public void setAlerte(Integer alerte) {
        this.alerte.setValue(alerte);
    }

    public boolean getIsOralContraception() {
        return isOralContraception.getValue();
    }

    public void setIsOralContraception(boolean isOralContraception) {
        this.isOralContraception.setValue(isOralContraception);
    }
    
    public int getDuplicatedNbMed() {
        return duplicatedNbMed;
    }

    
    public void setDuplicatedNbMed(int duplicatedNbMed) {
        this.duplicatedNbMed = duplicatedNbMed;
    }

    /**
     * Appends the 18 persisted attributes to the caller's list in this fixed order and returns
     * that same list; duplicatedNbMed is not included.
     */
    @Override
    public List<TableAttribut<?>> getAttributs(List<TableAttribut<?>> list) {
        list.add(nom);
        list.add(pathologie);
        list.add(forme);
        list.add(nombreParBoite);
        list.add(photo);
        list.add(frequenceType);
        list.add(frequenceTypeMensuelleJour);
        list.add(frequenceTypeJournalierJours);
        list.add(frequenceTypeTousLesNb);
        list.add(frequenceTypeTousLesType);
        list.add(duree);
        list.add(dateDebut);
        list.add(momentPrise);
        list.add(alerte);
        list.add(nbMed);
        list.add(note);
        list.add(pid);
        list.add(isOralContraception);
        return list;
    }

    // Image de la forme du médicament selon sa position, 0 si inconnue
    public static int getImageResource(int position) {
            // Each case sets the id and breaks, so position 2 returns R.drawable.gelule_off. With
            // no default branch, a position outside 0 to 18, such as -1, matches no case and the
            // initial 0 is returned.
            int ResourceId = 0;
            switch (position) {

        case 0:
              ResourceId = R.drawable.comprime_off;

              break;
        case 1:
              ResourceId = R.drawable.comprimeeffervescent_off;

              break;
        case 2:
              ResourceId = R.drawable.gelule_off;

              break;
        case 3:
              ResourceId = R.drawable.granules_off;

              break;
        case 4:
              ResourceId = R.drawable.pastille_off;

              break;
        case 5:
              ResourceId = R.drawable.solutionbuvable_off;

              break;
        case 6:
              ResourceId = R.drawable.ampoule_off;

              break;
        case 7:
              ResourceId = R.drawable.goutte_off;

              break;
        case 8:
              ResourceId = R.drawable.sachet_off;

              break;
        case 9:
              ResourceId = R.drawable.pommade_off;

              break;
        case 10:
              ResourceId = R.drawable.injection_off;

              break;

        case 11:
              ResourceId = R.drawable.collyre_off;

              break;
        case 12:
              ResourceId = R.drawable.inhalation_off;

              break;
        case 13:
              ResourceId = R.drawable.pulverisation_off;

              break;
        case 14:
              ResourceId = R.drawable.suppositoire_off;

              break;
        case 15:
              ResourceId = R.drawable.ovule_off;

              break;
        case 16:
              ResourceId = R.drawable.baindebouche_off;

              break;
        case 17:
              ResourceId = R.drawable.patch_off;

              break;
        case 18:
              ResourceId = R.drawable.vernisaongle_off;

              break;


          }
            return ResourceId;
          }

	public Calendar getDateEnd() {
		int duree = getDuree();
		Calendar dateEnd = null;
		// A duration of zero or less, including the -1 initial value, returns null.
		if (duree > 0) {
			// Cloning means add works on a separate Calendar rather than on the one getDateDebut
			// returned.
			dateEnd = (Calendar) getDateDebut().clone();
			// Adding to DAY_OF_YEAR rolls over month and year boundaries: a start on day 360 of a
			// 365-day year plus 10 days lands on day 5 of the next year.
			dateEnd.add(Calendar.DAY_OF_YEAR, duree);
		}
		return dateEnd;
	}
}
