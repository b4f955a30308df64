/*
 * Reads and deletes rows of the horaire table for a medicament id; each query opens the database,
 * converts the cursor through BaseRepository helpers, then closes it. The OrTmp queries also
 * return rows with mid -1. The isSetByUser column splits rows into visible ones and generated
 * ones, and removeAllGeneratedHoraireByMedId deletes the generated ones together with their
 * alarms. Change events go out to listeners held in a static list shared by every instance.
 */
package com.meltevik.medirappel.bdd.profil.medicament.horaire;

import android.content.Context;
import android.database.Cursor;

import com.meltevik.medirappel.alarm.AlarmUtil;
import com.meltevik.medirappel.bdd.base.BaseRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HoraireRepository extends BaseRepository<HoraireBean> {

	/**
	 * Static, so a listener registered on one instance is also told of changes made through any
	 * other instance, and it stays referenced until removeOnObjectChangedListener is called.
	 */
	private static List<OnObjectChangedListener<HoraireBean>> onObjectChangedListeners = new ArrayList<OnObjectChangedListener<HoraireBean>>();

	public HoraireRepository(Context context) {
		super(context, HoraireBean.class);
	}

	@Override
	public String getTableName() {
		return "horaire";
	}

	public List<HoraireBean> getAllByMid(long mid) {
		open();

		// Results are sorted by the heure column.
		Cursor c = db.query(getTableName(), getAllAttr(), "mid=?", new String[] { "" + mid }, null, null, "heure");

		List<HoraireBean> res = convertCursorToListObject(c);
		close();
		return res;
	}

	public boolean hasAlreadyHoraire(int idMedicament,
			Calendar heure) {
		this.open();
		// heure is matched as the string DateUtil.getIsoBDDFromDate builds, so only a stored value
		// in that exact format matches.
		Cursor c = this.db
				.query(this.getTableName(), this.getAllAttr(),
						"mid =? AND heure=?",
						new String[] { String.valueOf(idMedicament),  DateUtil.getIsoBDDFromDate(heure) }, null, null,
						"heure");
		HoraireBean horaire = this.convertCursorToOneObject(c);
		this.close();
		
		// A returned bean with an id above zero is taken as a found row.
		return horaire.getId() > 0;
	}
	
	
	
	public boolean hasSomeHoraire(int idMedicament) {
		this.open();
		Cursor c = this.db
				.query(this.getTableName(), this.getAllAttr(),
						"mid =?",
						new String[] { String.valueOf(idMedicament)  }, null, null,
						"heure");
		HoraireBean horaire = this.convertCursorToOneObject(c);
		this.close();
		
		// Same test as hasAlreadyHoraire but on any heure for that medicament, so a single row is
		// enough to return true.
		return horaire.getId() > 0;
	}

	public List<HoraireBean> getAllByMidOrTmp(long mid) {
		open();

		// Example: mid 5 returns the rows with mid 5 plus the rows with mid -1, in heure order.
		Cursor c = db.query(getTableName(), getAllAttr(), "mid=? OR mid = -1", new String[] { "" + mid }, null, null, "heure");

		List<HoraireBean> res = convertCursorToListObject(c);
		close();
		return res;
	}
	
	public List<HoraireBean> getVisiblesByMidOrTmp(long mid) {
		return getByMidOrTmpAndVisibility(mid, true);
	}
	
	public List<HoraireBean> getInVisiblesByMidOrTmp(long mid) {
		return getByMidOrTmpAndVisibility(mid, false);
	}

	private List<HoraireBean> getByMidOrTmpAndVisibility(long mid, boolean visibility) {
		open();

		// visibility true passes "1" and false passes "0" for the isSetByUser column.
		Cursor c = db.query(getTableName(), getAllAttr(), "(mid=? OR mid = -1) AND isSetByUser = ? ", new String[] { "" + mid, visibility ? "1" : "0" }, null, null, "heure");

		List<HoraireBean> res = convertCursorToListObject(c);
		close();
		return res;
	}
	
	public void removeAllGeneratedHoraireByMedId(Context context, MedicamentBean traitement, long mid) {
		
		// Also includes generated rows with mid -1, not only those belonging to mid.
		List<HoraireBean> listHoraire = getInVisiblesByMidOrTmp(mid);
		
		for (int i = 0; i < listHoraire.size(); i++) {
			// Each horaire is deleted and its alarm then removed using the given traitement; mid
			// only selects the rows.
			delete(listHoraire.get(i));
			AlarmUtil.removeAlarmByHoraire(context,traitement,  listHoraire.get(i));
		}
	}
	
	//Ca c'est pour avertir les listeners que l'objet a changé
	//Exemple quand on ajoute un mediabeannt ils s'actulise
	@Override
	protected void objectAdded(HoraireBean object) {
		for (OnObjectChangedListener<HoraireBean> listener : onObjectChangedListeners) {
			listener.onObjectAdded(object);
		}
	}

	@Override
	protected void objectUpdated(HoraireBean object) {
		for (OnObjectChangedListener<HoraireBean> listener : onObjectChangedListeners) {
			listener.onObjectUpdated(object);
		}
	}

	@Override
	protected void objectDeleted(HoraireBean object) {
		for (OnObjectChangedListener<HoraireBean> listener : onObjectChangedListeners) {
			listener.onObjectDeleted(object);
		}
	}

	@Override
	public void addOnObjectChangedListener(OnObjectChangedListener<HoraireBean> listener) {
		onObjectChangedListeners.add(listener);
	}

	@Override
	public void removeOnObjectChangedListener(OnObjectChangedListener<HoraireBean> listener) {
		onObjectChangedListeners.remove(listener);
	}
}
