/*
 * Generic SQLite access built on the TableAttribut list that each bean exposes. Column names, SQL
 * types and value conversions all come from that list, read from a fresh bean made by reflection.
 * save chooses between insert and update from the id, converts each value by its runtime type, and
 * then calls the subclass hook for added or updated; delete calls its own hook the same way. Reads
 * map each cursor column back by the attribute's declared type. Subclasses supply the table name
 * and the listener hooks, while db, open and close come from DatabaseHandler.
 */
package com.meltevik.medirappel.bdd.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltevik.medirappel.bdd.DatabaseHandler;
import com.meltevik.medirappel.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Accès à une table dont les colonnes sont les TableAttribut du bean. Chaque requête ouvre et
 * ferme la base elle-même.
 */
public abstract class BaseRepository<T extends BaseBean> extends DatabaseHandler {

	/**
	 * Prévenu après chaque ajout, mise à jour ou suppression faite par un repository.
	 */
	public interface OnObjectChangedListener<T> {
		void onObjectAdded(T object);

		void onObjectUpdated(T object);

		void onObjectDeleted(T object);
	}

	/**
	 * Used to make empty beans by reflection, so every bean class needs a public no-argument
	 * constructor.
	 */
	private final Class<T> beanClass;

	public BaseRepository(Context context, Class<T> beanClass) {
		super(context);
		this.beanClass = beanClass;
	}

	public abstract String getTableName();

	/**
	 * The three hooks are called after each save or delete, once the database has been closed
	 * again.
	 */
	protected abstract void objectAdded(T object);

	protected abstract void objectUpdated(T object);

	protected abstract void objectDeleted(T object);

	public abstract void addOnObjectChangedListener(OnObjectChangedListener<T> listener);

	public abstract void removeOnObjectChangedListener(OnObjectChangedListener<T> listener);

	/**
	 * Booleans are stored as 1 / 0 and Calendars as DateUtil.getIsoBDDFromDate text.
	 */
	public String getCreateRequest() {
		StringBuilder request = new StringBuilder("CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		List<TableAttribut<?>> attributs = newBean().getAttributs();
		// subList skips the first attribute, the id, which already has its own column declaration.
		for (TableAttribut<?> attribut : attributs.subList(1, attributs.size())) {
			Class<?> type = attribut.getType();
			// The column type follows the class of the default value. For example, a Float
			// attribute gives REAL, a Boolean gives boolean, and a String or Calendar gives TEXT.
			String sqlType = type == Boolean.class ? "boolean" : type == Float.class ? "REAL"
					: type == Integer.class || type == Long.class ? "INTEGER" : "TEXT";
			request.append(", ").append(attribut.getName()).append(" ").append(sqlType);
		}
		return request.append(")").toString();
	}

	/**
	 * Names in attribute order with id first, used as the projection of every query.
	 */
	public String[] getAllAttr() {
		List<TableAttribut<?>> attributs = newBean().getAttributs();
		String[] names = new String[attributs.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = attributs.get(i).getName();
		}
		return names;
	}

	public T getById(int id) {
		open();
		Cursor c = db.query(getTableName(), getAllAttr(), "id=?", new String[] { String.valueOf(id) }, null, null, null);
		// A missing row gives a new bean with id -1 rather than null.
		T res = convertCursorToOneObject(c);
		close();
		return res;
	}

	public T getById(long id) {
		// The cast keeps only the low 32 bits, so ids must fit in an int.
		return getById((int) id);
	}

	public T getById(Integer id) {
		// Unboxing a null Integer throws a NullPointerException.
		return getById(id.intValue());
	}

	public List<T> getAll() {
		open();
		Cursor c = db.query(getTableName(), getAllAttr(), null, null, null, null, null);
		List<T> res = convertCursorToListObject(c);
		close();
		return res;
	}

	/**
	 * Ajoute le bean s'il n'a pas encore d'id, le met à jour sinon.
	 *
	 * @return l'id du bean
	 */
	public long save(T object) {
		ContentValues values = new ContentValues();
		for (TableAttribut<?> attribut : object.getAttributs()) {
			Object value = attribut.getValue();
			// id is never written: insert lets AUTOINCREMENT assign it, and update uses it in the
			// where clause.
			if (attribut.getName().equals("id")) {
				continue;
			} else if (value instanceof Calendar) {
				values.put(attribut.getName(), DateUtil.getIsoBDDFromDate((Calendar) value));
			} else if (value instanceof Boolean) {
				values.put(attribut.getName(), ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Float) {
				values.put(attribut.getName(), (Float) value);
			} else if (value instanceof Number) {
				values.put(attribut.getName(), ((Number) value).longValue());
			} else {
				// Anything else is cast to String. A null value passes the cast and is stored as
				// NULL.
				values.put(attribut.getName(), (String) value);
			}
		}
		open();
		// An id of 0 or below counts as new, and beans start at -1.
		boolean isNew = object.getId() <= 0;
		if (isNew) {
			// db.insert returns the new row id, or -1 on error, and that value becomes the bean's
			// id.
			object.setId((int) db.insert(getTableName(), null, values));
		} else {
			db.update(getTableName(), values, "id=?", new String[] { String.valueOf(object.getId()) });
		}
		close();
		if (isNew) {
			objectAdded(object);
		} else {
			objectUpdated(object);
		}
		return object.getId();
	}

	public void delete(T object) {
		open();
		db.delete(getTableName(), "id=?", new String[] { String.valueOf(object.getId()) });
		close();
		objectDeleted(object);
	}

	/**
	 * Reads the cursor from its current position to the end and then closes it. An empty cursor
	 * yields an empty list.
	 */
	public List<T> convertCursorToListObject(Cursor c) {
		List<T> list = new ArrayList<T>();
		while (c.moveToNext()) {
			list.add(readBean(c));
		}
		c.close();
		return list;
	}

	/**
	 * @return le bean de la première ligne, ou un nouveau bean (id -1) si le curseur est vide
	 */
	public T convertCursorToOneObject(Cursor c) {
		T bean = c.moveToFirst() ? readBean(c) : newBean();
		c.close();
		return bean;
	}

	@SuppressWarnings("unchecked")
	private T readBean(Cursor c) {
		T bean = newBean();
		for (TableAttribut<?> attribut : bean.getAttributs()) {
			int index = c.getColumnIndex(attribut.getName());
			// Columns that are absent from the cursor or hold NULL keep the bean's default value.
			if (index < 0 || c.isNull(index)) {
				continue;
			}
			Class<?> type = attribut.getType();
			Object value;
			if (type == Integer.class) {
				value = c.getInt(index);
			} else if (type == Long.class) {
				value = c.getLong(index);
			} else if (type == Float.class) {
				value = c.getFloat(index);
			} else if (type == Boolean.class) {
				// Any integer other than 1 reads as false, which matches the 1 / 0 written by
				// save.
				value = c.getInt(index) == 1;
			} else if (Calendar.class.isAssignableFrom(type)) {
				value = DateUtil.getDateFromIsoBDD(c.getString(index));
			} else {
				value = c.getString(index);
			}
			((TableAttribut<Object>) attribut).setValue(value);
		}
		return bean;
	}

	private T newBean() {
		try {
			return beanClass.newInstance();
		} catch (Exception e) {
			// Reflection failures are rethrown as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
