/*
 * Binds DeplacementBean objects to the deplacement table through BaseRepository and passes each
 * add, update or delete to the listeners held in a static list. Because that list is shared,
 * listeners registered from one instance receive changes made through any other, in registration
 * order.
 */
package com.meltevik.medirappel.bdd.profil.deplacement;

import android.content.Context;

import com.meltevik.medirappel.bdd.base.BaseRepository;

import java.util.ArrayList;
import java.util.List;

public class DeplacementRepository extends BaseRepository<DeplacementBean> {

	private static List<OnObjectChangedListener<DeplacementBean>> onObjectChangedListeners = new ArrayList<OnObjectChangedListener<DeplacementBean>>();
	
	public DeplacementRepository(Context context) {
		super(context, DeplacementBean.class);
	}

	@Override
	public String getTableName() {
		return "deplacement";
	}

	@Override
	protected void objectAdded(DeplacementBean object) {
		for (OnObjectChangedListener<DeplacementBean> listener : onObjectChangedListeners) {
			listener.onObjectAdded(object);
		}
	}

	@Override
	protected void objectUpdated(DeplacementBean object) {
		for (OnObjectChangedListener<DeplacementBean> listener : onObjectChangedListeners) {
			listener.onObjectUpdated(object);
		}
	}

	@Override
	protected void objectDeleted(DeplacementBean object) {
		for (OnObjectChangedListener<DeplacementBean> listener : onObjectChangedListeners) {
			listener.onObjectDeleted(object);
		}
	}

	/**
	 * The duplicate check uses ==, so a distinct listener that is equal but not identical would
	 * still be added.
	 */
	@Override
	public void addOnObjectChangedListener(OnObjectChangedListener<DeplacementBean> listener) {
		for (OnObjectChangedListener<?> l : onObjectChangedListeners) {
			if (l == listener) {
				return;
			}
		}
		onObjectChangedListeners.add(listener);
	}

	@Override
	public void removeOnObjectChangedListener(OnObjectChangedListener<DeplacementBean> listener) {
		// List.remove drops the first entry equal to the argument; removing a listener that is not
		// present leaves the list unchanged.
		onObjectChangedListeners.remove(listener);
	}
}
