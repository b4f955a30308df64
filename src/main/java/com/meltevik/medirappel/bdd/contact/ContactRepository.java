/*
 * Binds BaseRepository to the contact table for ContactBean and relays every add, update and
 * delete to the registered listeners. The listener list is static, so listeners registered through
 * any instance hear about changes made through every other instance.
 */
package com.meltevik.medirappel.bdd.contact;

import android.content.Context;

import com.meltevik.medirappel.bdd.base.BaseRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe permettant la manipulation de la table contact
 */
public class ContactRepository extends BaseRepository<ContactBean> {

	/**
	 * Static and shared by all instances, so a listener stays registered until it is removed.
	 */
	private static List<OnObjectChangedListener<ContactBean>> onObjectChangedListeners = new ArrayList<OnObjectChangedListener<ContactBean>>();
	
	public ContactRepository(Context context) {
		super(context, ContactBean.class);
	}

	@Override
	public String getTableName() {
		return "contact";
	}

	@Override
	protected void objectAdded(ContactBean object) {
		// Listeners run in registration order, on the thread that called save or delete.
		for (OnObjectChangedListener<ContactBean> listener : onObjectChangedListeners) {
			listener.onObjectAdded(object);
		}
	}
	@Override
	protected void objectUpdated(ContactBean object) {
		for (OnObjectChangedListener<ContactBean> listener : onObjectChangedListeners) {
			listener.onObjectUpdated(object);
		}
	}

	@Override
	protected void objectDeleted(ContactBean object) {
		for (OnObjectChangedListener<ContactBean> listener : onObjectChangedListeners) {
			listener.onObjectDeleted(object);
		}
	}

	@Override
	public void addOnObjectChangedListener(OnObjectChangedListener<ContactBean> listener) {
		// This is an identity check, so the same listener object is never registered twice.
		for (OnObjectChangedListener<?> l : onObjectChangedListeners) {
			if (l == listener) {
				return;
			}
		}
		onObjectChangedListeners.add(listener);
	}

	@Override
	public void removeOnObjectChangedListener(OnObjectChangedListener<ContactBean> listener) {
		onObjectChangedListeners.remove(listener);
	}
}
