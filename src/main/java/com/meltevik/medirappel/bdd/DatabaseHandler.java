/*
 * Owns the app's SQLite database through a private SQLiteOpenHelper. A new database gets the
 * tables whose CREATE statements the five repositories supply, and a version 1 database gets two
 * new columns. Callers call open() before use, which fills the protected db field, and call
 * close() afterwards.
 */
package com.meltevik.medirappel.bdd;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;

public class DatabaseHandler {
	// Database Version
	public static final int DATABASE_VERSION = 2;

	// Database Name
	public static final String DATABASE_NAME = "medirappel";

	protected final Context context;
	private final DatabaseHelper DBHelper;
	protected SQLiteDatabase db;
	
	/**
	 * Creating the helper does not open the database; db stays null until open() succeeds.
	 */
	public DatabaseHandler(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL((new MedicamentRepository(context)).getCreateRequest());
			db.execSQL((new ProfilRepository(context)).getCreateRequest());
			db.execSQL((new ContactRepository(context)).getCreateRequest());
			db.execSQL((new HoraireRepository(context)).getCreateRequest());
			db.execSQL((new DeplacementRepository(context)).getCreateRequest());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Only the step from version 1 is handled. Existing rows get isSetByUser 1 and
			// isOralContraception 0 from the column defaults.
			if(newVersion > oldVersion) {
				if(oldVersion == 1) {
					db.execSQL("ALTER TABLE horaire ADD COLUMN isSetByUser boolean not null default 1");
					db.execSQL("ALTER TABLE medicament ADD COLUMN isOralContraception boolean not null default 0");
				}
			}
		}
	}
	
	// Open the database connection.
    public DatabaseHandler open() throws SQLException {
    	// Locking on the string constant makes every handler share one lock while getting the
    	// database. A failure is only printed and db keeps its earlier value, so a caller can get
    	// back a handler whose db is null.
    	synchronized (DATABASE_NAME) {
    		try {
    			db = DBHelper.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return this;
    }
    // Close the database connection.
    public void close() {
    	DBHelper.close();
    }
}
