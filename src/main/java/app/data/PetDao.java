/*
 * Maps PET rows to Pet objects and writes Pet objects back, running SQL on the database field
 * inherited from DatabaseHolder. Every read runs the SELECT column list through a DbUtils query
 * and passes the resulting cursor to toList, which builds one Pet per row with fromCursor. Inserts
 * and updates take their bound arguments from values, so that array's order must match the column
 * lists in both statements. SQLite's datetime('now', 'localtime') fills both timestamps on insert
 * and only UPDATE_TSTAMP on update. delete first removes the vaccination and booking-link rows
 * that point at the pet, then removes the PET row itself.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.Pet;

import java.util.ArrayList;
import java.util.List;

/**
 * PET rows. PET has no DELETE_TSTAMP: a deleted pet is removed.
 */
public class PetDao extends DatabaseHolder {

	private static final String TAG = "PetDao";

	private static final String SELECT = "SELECT _ID, CUSTOMER_ID, NAME, BIRTHDAY, DECEASED_DATE, PET_TYPE, PET_TYPE_DETAIL, BREED,"
			+ " GENDER_CODE, DESEXED_FLG, VET, MEMO, REGISTER_TSTAMP, UPDATE_TSTAMP FROM PET ";

	/**
	 * Looks up each column by name, so the cursor must carry the column names SELECT uses. Only
	 * the current row is read, and the cursor is not moved.
	 */
	private static Pet fromCursor(Cursor c) {
		Pet p = new Pet();
		p.setId(c.getInt(c.getColumnIndex("_ID")));
		p.setCustomerId(c.getInt(c.getColumnIndex("CUSTOMER_ID")));
		p.setName(c.getString(c.getColumnIndex("NAME")));
		p.setBirthday(DbUtils.parseDate(c.getString(c.getColumnIndex("BIRTHDAY"))));
		p.setDeceasedDate(DbUtils.parseDate(c.getString(c.getColumnIndex("DECEASED_DATE"))));
		p.setPetType(c.getString(c.getColumnIndex("PET_TYPE")));
		p.setPetTypeDetail(c.getString(c.getColumnIndex("PET_TYPE_DETAIL")));
		p.setBreed(c.getString(c.getColumnIndex("BREED")));
		p.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
		p.setDesexed(DbUtils.parseFlag(c.getString(c.getColumnIndex("DESEXED_FLG"))));
		p.setVet(c.getString(c.getColumnIndex("VET")));
		p.setMemo(c.getString(c.getColumnIndex("MEMO")));
		p.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		p.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		return p;
	}

	private static List<Pet> toList(Cursor c) {
		List<Pet> list = new ArrayList<Pet>();
		// On an empty result the cursor is already after the last row, so the loop never runs and
		// the list comes back empty.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(fromCursor(c));
		}
		// The cursor is closed here, so a caller that passes a cursor in must not read it
		// afterwards.
		c.close();
		return list;
	}

	/** Null when no pet has this id. */
	public static Pet findById(Integer id) {
		// The id is bound to the ? placeholder. Only the first row is returned, because _ID is the
		// row key.
		List<Pet> list = toList(DbUtils.queryWithArg(SELECT + " WHERE _ID = ?", id, database, TAG));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Passes false, so deceased pets are included.
	 */
	public static List<Pet> findByCustomerId(Integer customerId) {
		return findByCustomerId(customerId, false);
	}

	/**
	 * @param aliveOnly true leaves out pets with a deceased date
	 */
	public static List<Pet> findByCustomerId(Integer customerId, boolean aliveOnly) {
		// With aliveOnly true the SQL reads "... WHERE CUSTOMER_ID = ?  AND DECEASED_DATE IS NULL
		// ORDER BY _ID". With false the filter is dropped, so deceased pets come back too. Either
		// way the pets are sorted by ascending id.
		String sql = SELECT + " WHERE CUSTOMER_ID = ? " + (aliveOnly ? " AND DECEASED_DATE IS NULL " : "") + " ORDER BY _ID";
		return toList(DbUtils.queryWithArg(sql, customerId, database, TAG));
	}

	/**
	 * The array's order is the order of the eleven ? placeholders in both insert and update, so
	 * reordering it means changing both SQL strings. Dates go through formatDate and the desexed
	 * flag through flagToString, the write-side counterparts of fromCursor's parsers.
	 */
	private static Object[] values(Pet p) {
		return new Object[] { p.getCustomerId(), p.getName(), DbUtils.formatDate(p.getBirthday()),
				DbUtils.formatDate(p.getDeceasedDate()), p.getPetType(), p.getPetTypeDetail(), p.getBreed(),
				p.getGenderCode(), DbUtils.flagToString(p.isDesexed()), p.getVet(), p.getMemo() };
	}

	public static void insert(Pet p) {
		database.execSQL("INSERT INTO PET (CUSTOMER_ID, NAME, BIRTHDAY, DECEASED_DATE, PET_TYPE, PET_TYPE_DETAIL, BREED,"
				+ " GENDER_CODE, DESEXED_FLG, VET, MEMO, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?,?,?,?,"
				+ " datetime('now', 'localtime'), datetime('now', 'localtime'))", values(p));
		// The new row's id is stored on the passed Pet, so the same object can then be given to
		// update or delete.
		p.setId(DbUtils.lastInsertId("PET", database, TAG));
	}

	public static void update(Pet p) {
		Object[] v = values(p);
		// Holds the eleven column values plus one more slot: the id for the WHERE clause, bound to
		// the twelfth placeholder.
		Object[] args = new Object[v.length + 1];
		System.arraycopy(v, 0, args, 0, v.length);
		args[v.length] = p.getId();
		database.execSQL("UPDATE PET SET CUSTOMER_ID = ?, NAME = ?, BIRTHDAY = ?, DECEASED_DATE = ?, PET_TYPE = ?,"
				+ " PET_TYPE_DETAIL = ?, BREED = ?, GENDER_CODE = ?, DESEXED_FLG = ?, VET = ?, MEMO = ?,"
				+ " UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ?", args);
	}

	/** Removes the pet with its vaccinations and its links to bookings. */
	public static void delete(Pet p) {
		String[] id = new String[] { p.getId().toString() };
		// The child rows go first, so no PET_VACCINATION or SERVICED_PET row is left pointing at a
		// PET row that no longer exists.
		database.execSQL("DELETE FROM PET_VACCINATION WHERE PET_ID = ?", id);
		database.execSQL("DELETE FROM SERVICED_PET WHERE PET_ID = ?", id);
		DbUtils.deleteById(p.getId(), "PET", database);
	}
}
