/*
 * Reads and writes pet vaccination records in PET_VACCINATION on the shared database. findByPetId
 * reads rows with columns taken by position, newest apply date first, and findVaccinationNames
 * collects the distinct non-empty names entered so far. Insert and update take their arguments
 * from values; insert stores the new id on the object and update appends the id for its WHERE
 * clause. DELETE_TSTAMP is written and read back, but findByPetId does not filter on it, so
 * records carrying one are returned as well.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Vaccination;

import java.util.ArrayList;
import java.util.List;

/**
 * PET_VACCINATION rows.
 */
public class VaccinationDao extends DatabaseHolder {

	private static final String TAG = "VaccinationDao";

	public static List<Vaccination> findByPetId(Integer petId) {
		// Sorted by apply date, newest first. When two records share a date, the one with the
		// higher id comes first.
		Cursor c = DbUtils.queryWithArg("SELECT _ID, CUSTOMER_ID, PET_ID, VACCINATION, APPLY_DATE, EXPIRY_DATE, MEMO, REGISTER_TSTAMP,"
				+ " UPDATE_TSTAMP, DELETE_TSTAMP FROM PET_VACCINATION WHERE PET_ID = ? ORDER BY APPLY_DATE DESC, _ID DESC",
				petId, database, TAG);
		List<Vaccination> list = new ArrayList<Vaccination>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Vaccination v = new Vaccination();
			v.setId(c.getInt(0));
			// The nullable id columns stay null instead of being read as a number out of a null
			// column.
			v.setCustomerId(c.isNull(1) ? null : c.getInt(1));
			v.setPetId(c.isNull(2) ? null : c.getInt(2));
			v.setVaccination(c.getString(3));
			v.setApplyDate(DbUtils.parseDate(c.getString(4)));
			v.setExpiryDate(DbUtils.parseDate(c.getString(5)));
			v.setMemo(c.getString(6));
			v.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(7)));
			v.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(8)));
			v.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(9)));
			list.add(v);
		}
		c.close();
		return list;
	}

	/** Vaccination names entered so far, for the name field's suggestions. */
	public static List<String> findVaccinationNames() {
		// No placeholders, so the args are null. DISTINCT and the filter mean that stored names
		// "Rabies", "Rabies" and "" give a list holding only "Rabies".
		Cursor c = database.rawQuery("SELECT DISTINCT VACCINATION FROM PET_VACCINATION WHERE VACCINATION IS NOT NULL"
				+ " AND VACCINATION <> '' ORDER BY VACCINATION", null);
		List<String> list = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/**
	 * The array's order matches the seven placeholders shared by the INSERT and UPDATE statements,
	 * so reordering it means changing both SQL strings.
	 */
	private static Object[] values(Vaccination v) {
		return new Object[] { v.getCustomerId(), v.getPetId(), v.getVaccination(), DbUtils.formatDate(v.getApplyDate()),
				DbUtils.formatDate(v.getExpiryDate()), v.getMemo(), DbUtils.formatTimestamp(v.getDeleteTstamp()) };
	}

	public static void insert(Vaccination v) {
		database.execSQL("INSERT INTO PET_VACCINATION (CUSTOMER_ID, PET_ID, VACCINATION, APPLY_DATE, EXPIRY_DATE, MEMO, DELETE_TSTAMP,"
				+ " REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				values(v));
		v.setId(DbUtils.lastInsertId("PET_VACCINATION", database, TAG));
	}

	public static void update(Vaccination v) {
		Object[] vals = values(v);
		Object[] args = new Object[vals.length + 1];
		System.arraycopy(vals, 0, args, 0, vals.length);
		// The id goes into the eighth slot, which binds to the WHERE clause's placeholder.
		args[vals.length] = v.getId();
		database.execSQL("UPDATE PET_VACCINATION SET CUSTOMER_ID = ?, PET_ID = ?, VACCINATION = ?, APPLY_DATE = ?, EXPIRY_DATE = ?,"
				+ " MEMO = ?, DELETE_TSTAMP = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}

	public static void delete(Vaccination v) {
		DbUtils.deleteById(v.getId(), "PET_VACCINATION", database);
	}
}
