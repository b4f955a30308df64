/*
 * Reads and writes medication records in the medicament table through the base repository, and
 * relays add, update and delete events to listeners. The listener list is static, so listeners
 * registered through any instance hear changes made through every instance. Both queries open the
 * database, read the matching rows into beans, then close it.
 */
package com.meltevik.medirappel.bdd.profil.medicament;

import android.content.Context;
import android.database.Cursor;

import com.meltevik.medirappel.bdd.base.BaseRepository;

import java.util.ArrayList;
import java.util.List;

public class MedicamentRepository extends BaseRepository<MedicamentBean> {
	
    /**
     * Shared by all instances; adding a listener twice makes it notified twice, and remove drops
     * only the first equal entry.
     */
    private static List<OnObjectChangedListener<MedicamentBean>> onObjectChangedListeners = new ArrayList<OnObjectChangedListener<MedicamentBean>>();
	
	public MedicamentRepository(Context context) {
		super(context, MedicamentBean.class);
	}

	@Override
	public String getTableName() {
		return "medicament";
	}

    @Override
    protected void objectAdded(MedicamentBean object) {
        for (OnObjectChangedListener<MedicamentBean> listener : onObjectChangedListeners) listener.onObjectAdded(object);
    }

    @Override
    protected void objectUpdated(MedicamentBean object) {
        for (OnObjectChangedListener<MedicamentBean> listener : onObjectChangedListeners) listener.onObjectUpdated(object);
    }

    @Override
    protected void objectDeleted(MedicamentBean object) {
        for (OnObjectChangedListener<MedicamentBean> listener : onObjectChangedListeners) listener.onObjectDeleted(object);
    }

    @Override
    public void addOnObjectChangedListener(OnObjectChangedListener<MedicamentBean> listener) {
        onObjectChangedListeners.add(listener);
    }

    @Override
    public void removeOnObjectChangedListener(OnObjectChangedListener<MedicamentBean> listener) {
        onObjectChangedListeners.remove(listener);
    }

    public List<MedicamentBean> getAllByPid(int pid) {
		open();
		// The pid is bound as a string argument, and the cursor is turned into beans before close.
		Cursor c = db.query(getTableName(), getAllAttr(), "pid=?", new String[] { pid+"" }, null, null, null);
        List<MedicamentBean> res = convertCursorToListObject(c);
		close();
		return res;
	}

    public List<MedicamentBean> getAllAlerte() {
		open();
		// Only rows whose alerte column equals 1 are returned.
		Cursor c = db.query(getTableName(), getAllAttr(), "alerte=?", new String[] { "1" }, null, null, null);
        List<MedicamentBean> res = convertCursorToListObject(c);
		close();
		return res;
	}
}
