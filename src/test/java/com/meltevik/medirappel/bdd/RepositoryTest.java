/*
 * Checks the SQLite repositories: each bean type round-trips, listeners hear inserts, updates and
 * deletes, HoraireRepository filters and sorts by its rules, getAllAlerte lists only medicaments
 * with alerte 1, and a version-1 database gains its new columns on upgrade. horaire() saves a time
 * at HH:30 on 1 January 2020 with fixed dose fields.
 */
package com.meltevik.medirappel.bdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meltevik.medirappel.bdd.base.BaseBean;
import com.meltevik.medirappel.bdd.base.BaseRepository;
import com.meltevik.medirappel.bdd.contact.ContactBean;
import com.meltevik.medirappel.bdd.contact.ContactRepository;
import com.meltevik.medirappel.bdd.profil.ProfilBean;
import com.meltevik.medirappel.bdd.profil.ProfilRepository;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementBean;
import com.meltevik.medirappel.bdd.profil.deplacement.DeplacementRepository;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;
import com.meltevik.medirappel.bdd.profil.medicament.MedicamentRepository;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireBean;
import com.meltevik.medirappel.bdd.profil.medicament.horaire.HoraireRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * mid -1 marks a temporary row. setByUser false marks a generated row, which the invisible
	 * queries return.
	 */
	private HoraireBean horaire(long mid, int heure, boolean setByUser) {
		HoraireBean horaire = new HoraireBean();
		horaire.setMid(mid);
		horaire.setHeure(new GregorianCalendar(2020, 0, 1, heure, 30));
		horaire.setPosologie(1.5f);
		horaire.setUnite(HoraireBean.UNITE_DOSE);
		horaire.setUniteLabel("doses");
		horaire.setIsSetByUser(setByUser);
		new HoraireRepository(context).save(horaire);
		return horaire;
	}

	@Test
	public void eachTableRoundTripsItsBeans() {
		ProfilBean profil = new ProfilBean();
		profil.setPrenom("Léa");
		profil.setSexe(ProfilBean.SEXE_FEMININ);
		profil.setAnniversaire(new GregorianCalendar(1980, 4, 12));
		profil.setGroupeSanguin(ProfilBean.GROUPE_SANGUIN_OM);
		// save returns the row id as a long.
		int pid = (int) new ProfilRepository(context).save(profil);
		ProfilBean lu = new ProfilRepository(context).getById(pid);
		assertEquals("Léa", lu.getPrenom());
		// Calendar equality compares the instant and the calendar settings, so the birthday must
		// read back as exactly midnight of that date.
		assertEquals(new GregorianCalendar(1980, 4, 12), lu.getAnniversaire());
		assertEquals(Integer.valueOf(ProfilBean.GROUPE_SANGUIN_OM), lu.getGroupeSanguin());

		MedicamentBean med = new MedicamentBean();
		med.setNom("Doliprane");
		med.setpId(pid);
		med.setNbMed(12.5f);
		med.setIsOralContraception(true);
		med.addJour(MedicamentBean.JOURS_MARDI);
		int mid = (int) new MedicamentRepository(context).save(med);
		MedicamentBean medLu = new MedicamentRepository(context).getById(mid);
		assertEquals("Doliprane", medLu.getNom());
		assertEquals(Float.valueOf(12.5f), medLu.getNbMed());
		assertTrue(medLu.getIsOralContraception());
		// The day added with addJour reads back through the daily-day check.
		assertTrue(medLu.hasFreqTypeJournalierJour(MedicamentBean.JOURS_MARDI));
		assertEquals(1, new MedicamentRepository(context).getAllByPid(pid).size());

		HoraireBean horaire = horaire(mid, 8, true);
		HoraireBean horaireLu = new HoraireRepository(context).getById(horaire.getId());
		assertEquals(Long.valueOf(mid), horaireLu.getMid());
		assertEquals(horaire.getHeure(), horaireLu.getHeure());
		assertEquals("doses", horaireLu.getUniteLabel());

		DeplacementBean deplacement = new DeplacementBean();
		deplacement.setTitre("Lyon");
		deplacement.setProfils(new ArrayList<Integer>(Arrays.asList(pid, 7)));
		int did = (int) new DeplacementRepository(context).save(deplacement);
		// The id list reads back in its saved order. 7 matches no saved profile and is still kept.
		assertEquals(Arrays.asList(pid, 7), new DeplacementRepository(context).getById(did).getIdsProfils());

		ContactBean contact = new ContactBean();
		contact.setNom("Dr Martin");
		contact.setIcone(2);
		int cid = (int) new ContactRepository(context).save(contact);
		assertEquals(Integer.valueOf(2), new ContactRepository(context).getById(cid).getIcone());

		// update, then delete
		contact.setTelephone("0102030405");
		// Saving a bean that already has an id updates its row and returns the same id.
		assertEquals(cid, (int) new ContactRepository(context).save(contact));
		assertEquals("0102030405", new ContactRepository(context).getById(cid).getTelephone());
		new ContactRepository(context).delete(contact);
		// Reading a deleted id gives a bean with id -1, not null.
		assertEquals(-1, new ContactRepository(context).getById(cid).getId());
		assertTrue(new ContactRepository(context).getAll().isEmpty());
	}

	/** Writes each change it hears, with the bean's id, to the list. */
	private static class Ecoute<T extends BaseBean> implements BaseRepository.OnObjectChangedListener<T> {
		private final List<String> events;
		Ecoute(List<String> events) { this.events = events; }
		public void onObjectAdded(T object) { events.add("ajout " + object.getId()); }
		public void onObjectUpdated(T object) { events.add("maj " + object.getId()); }
		public void onObjectDeleted(T object) { events.add("suppression " + object.getId()); }
	}

	@Test
	public void listenersHearEachChange() {
		// two listeners of one class each hear every change
		List<String> events = new ArrayList<String>();
		Ecoute<ContactBean> premier = new Ecoute<ContactBean>(events), second = new Ecoute<ContactBean>(events);
		ContactRepository repo = new ContactRepository(context);
		repo.addOnObjectChangedListener(premier);
		repo.addOnObjectChangedListener(second);
		// Each change is logged twice, not three times, so adding the same listener again
		// registers it only once.
		repo.addOnObjectChangedListener(second);
		ContactBean contact = new ContactBean();
		repo.save(contact);
		// The first save set the bean's id, so this second save is an update.
		repo.save(contact);
		repo.delete(contact);
		repo.removeOnObjectChangedListener(premier);
		repo.removeOnObjectChangedListener(second);
		// Each event shows id 1 because the contact table starts empty.
		assertEquals(Arrays.asList("ajout 1", "ajout 1", "maj 1", "maj 1", "suppression 1", "suppression 1"), events);

		List<String> profils = new ArrayList<String>();
		ProfilRepository profilRepo = new ProfilRepository(context);
		Ecoute<ProfilBean> profil = new Ecoute<ProfilBean>(profils), autreProfil = new Ecoute<ProfilBean>(profils);
		profilRepo.addOnObjectChangedListener(profil);
		profilRepo.addOnObjectChangedListener(autreProfil);
		profilRepo.save(new ProfilBean());
		profilRepo.removeOnObjectChangedListener(profil);
		profilRepo.removeOnObjectChangedListener(autreProfil);
		DeplacementRepository deplacementRepo = new DeplacementRepository(context);
		Ecoute<DeplacementBean> deplacement = new Ecoute<DeplacementBean>(profils), autreDeplacement = new Ecoute<DeplacementBean>(profils);
		deplacementRepo.addOnObjectChangedListener(deplacement);
		deplacementRepo.addOnObjectChangedListener(autreDeplacement);
		deplacementRepo.save(new DeplacementBean());
		deplacementRepo.removeOnObjectChangedListener(deplacement);
		deplacementRepo.removeOnObjectChangedListener(autreDeplacement);
		// Profils and déplacements each start at id 1, and each insert is heard by its two
		// listeners, giving four entries.
		assertEquals(Arrays.asList("ajout 1", "ajout 1", "ajout 1", "ajout 1"), profils);
	}

	@Test
	public void horaireQueriesKeepTheirRules() {
		HoraireRepository repo = new HoraireRepository(context);
		HoraireBean tmp = horaire(-1, 9, true);
		HoraireBean genere = horaire(5, 12, false);
		HoraireBean saisi = horaire(5, 7, true);
		horaire(6, 10, true);

		// -1 rows come with any medicament, all sorted by time
		List<HoraireBean> tous = repo.getAllByMidOrTmp(5);
		// Sorted by time: 7:30 (saisi), 9:30 (tmp), 12:30 (genere). The row of medicament 6 is
		// left out.
		assertEquals(Arrays.asList(saisi.getId(), tmp.getId(), genere.getId()),
				Arrays.asList(tous.get(0).getId(), tous.get(1).getId(), tous.get(2).getId()));
		// Visible rows are the user-set ones: saisi and tmp.
		assertEquals(2, repo.getVisiblesByMidOrTmp(5).size());
		assertEquals(genere.getId(), repo.getInVisiblesByMidOrTmp(5).get(0).getId());

		Calendar heure = new GregorianCalendar(2020, 0, 1, 7, 30);
		// A clone is passed, so the match is by time value, not by object.
		assertTrue(repo.hasAlreadyHoraire(5, (Calendar) saisi.getHeure().clone()));
		// The same time under another medicament does not count.
		assertFalse(repo.hasAlreadyHoraire(6, saisi.getHeure()));
		assertTrue(repo.hasSomeHoraire(6));
		assertFalse(repo.hasSomeHoraire(8));

		MedicamentBean med = new MedicamentBean();
		med.setId(5);
		// Only generated rows of medicament 5 go. saisi and the -1 row stay, so two remain.
		repo.removeAllGeneratedHoraireByMedId(context, med, 5);
		assertEquals(2, repo.getAllByMidOrTmp(5).size());
		assertTrue(repo.getInVisiblesByMidOrTmp(5).isEmpty());
	}

	@Test
	public void onlyAlertedMedicamentsAreListed() {
		MedicamentRepository repo = new MedicamentRepository(context);
		// Only 1 counts as alerted; 0 and -1 are both left out.
		for (int alerte : new int[] { 1, 0, -1 }) {
			MedicamentBean med = new MedicamentBean();
			med.setAlerte(alerte);
			repo.save(med);
		}
		List<MedicamentBean> alertes = repo.getAllAlerte();
		assertEquals(1, alertes.size());
		assertEquals(Integer.valueOf(1), alertes.get(0).getAlerte());
	}

	@Test
	public void upgradeFromVersionOneAddsItsColumns() {
		// The file is opened directly, before any repository, so the helper finds version 1 on its
		// first open and upgrades it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHandler.DATABASE_NAME), null);
		// version 1: today's tables without the two columns that version 2 adds
		db.execSQL(new HoraireRepository(context).getCreateRequest().replace(", isSetByUser boolean", ""));
		db.execSQL(new MedicamentRepository(context).getCreateRequest().replace(", isOralContraception boolean", ""));
		db.execSQL("INSERT INTO horaire (mid, heure) VALUES (3, '1969-12-31 08:00:00')");
		db.execSQL("INSERT INTO medicament (nom) VALUES ('Ancien')");
		// SQLiteOpenHelper compares this version with its own and runs its upgrade.
		db.setVersion(1);
		db.close();

		HoraireBean horaire = new HoraireRepository(context).getById(1);
		// A time kept from version 1 counts as set by the user, so it stays visible below.
		assertTrue(horaire.isSetByUser());
		assertFalse(new MedicamentRepository(context).getById(1).getIsOralContraception());
		assertEquals(1, new HoraireRepository(context).getVisiblesByMidOrTmp(3).size());
	}
}
