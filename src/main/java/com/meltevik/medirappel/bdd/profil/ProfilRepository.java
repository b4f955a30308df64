/*
 * Maps ProfilBean objects to the profil table through BaseRepository and passes each add, update
 * or delete on to the registered listeners. The listener list is static, so every instance shares
 * it. A listener registered through one instance therefore hears changes made through any other.
 */
package com.meltevik.medirappel.bdd.profil;

import android.content.Context;

import com.meltevik.medirappel.bdd.base.BaseRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe permettant la manipulation de la table profil
 */
public class ProfilRepository extends BaseRepository<ProfilBean> {

	/**
	 * Shared by all ProfilRepository instances; entries stay here until
	 * removeOnObjectChangedListener is called.
	 */
	private static List<OnObjectChangedListener<ProfilBean>> onObjectChangedListeners = new ArrayList<OnObjectChangedListener<ProfilBean>>();
	
	public ProfilRepository(Context context) {
		super(context, ProfilBean.class);
	}

	@Override
	public String getTableName() {
		return "profil";
	}

	@Override
	protected void objectAdded(ProfilBean object) {
		for (OnObjectChangedListener<ProfilBean> listener : onObjectChangedListeners) {
			listener.onObjectAdded(object);
		}
	}
	@Override
	protected void objectUpdated(ProfilBean object) {
		for (OnObjectChangedListener<ProfilBean> listener : onObjectChangedListeners) {
			listener.onObjectUpdated(object);
		}
	}

	@Override
	protected void objectDeleted(ProfilBean object) {
		for (OnObjectChangedListener<ProfilBean> listener : onObjectChangedListeners) {
			listener.onObjectDeleted(object);
		}
	}

	/**
	 * Skips registration when the same object is already present, compared by reference, so each
	 * listener is notified once per event.
	 */
	@Override
	public void addOnObjectChangedListener(OnObjectChangedListener<ProfilBean> listener) {
		for (OnObjectChangedListener<?> l : onObjectChangedListeners) {
			if (l == listener) {
				return;
			}
		}
		onObjectChangedListeners.add(listener);
	}

	@Override
	public void removeOnObjectChangedListener(OnObjectChangedListener<ProfilBean> listener) {
		onObjectChangedListeners.remove(listener);
	}
}
