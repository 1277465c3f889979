/*
 * Reads and writes customer rows in the shared SQLite database. Every read builds on one select
 * list and adds its own joins, filters and ordering, and readCustomer turns each result row into a
 * Customer. The booking table is left-joined so that each customer row also carries a visit count,
 * latest visit date and latest photo, and a second copy of the customer table is joined to supply
 * the referrer's name. Writes bind Customer fields in the exact order of the placeholders in the
 * insert and update statements. Ids are taken from nextId, so register depends on it.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.support.DebugLog;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

public class CustomerMgr extends DatabaseHolder {
	/**
	 * The three point column names are shared by the select list, the insert and update statements
	 * and readCustomer, so those four stay in step.
	 */
	private static String currentPointColumn = "CURRENT_POINT";
	private static String lifetimePointColumn = "LIFETIME_POINT";
	private static String lastPointAcquireDateColumn = "LAST_POINT_ACQUIRE_DATE";

	/**
	 * Always used with a GROUP BY on customer._id, because the booking join gives one row per
	 * booking. The distinct count keeps VISIT_COUNT right when a pet join adds more rows for each
	 * booking. The aliases here must match the names that readCustomer looks up.
	 */
	private static final String selectCustomerSql = " select "
			// customer info
			+ "CUSTOMER._id AS CUSTOMER_ID, CUSTOMER.NAME, CUSTOMER.GENDER_CODE, CUSTOMER.PHONE, CUSTOMER.PHONE2, "
			+ "max(start_datetime) as LATEST_VISIT_DATE, count(distinct(booking._id)) as VISIT_COUNT,max(PHOTO1) as LATEST_PHOTO,"
			+ "CUSTOMER.EMAIL, CUSTOMER.WHATSAPP_FLG,CUSTOMER.LINE_FLG,CUSTOMER.memo as MEMO, CUSTOMER.ALERT, CUSTOMER.BIRTHDAY, "
			+ "CUSTOMER.ADDRESS, CUSTOMER.ALIAS_NAME, CUSTOMER.ZIP_CODE, CUSTOMER.REFERRAL_CUSTOMER_ID,"
			// point column
			+ "CUSTOMER." + currentPointColumn + ",CUSTOMER." + lifetimePointColumn + ",CUSTOMER." + lastPointAcquireDateColumn + ","

			// referrer info
			+ "REFERRAL_CUSTOMER.NAME AS REFERRAL_CUSTOMER_NAME," +

			// timestamp
			"CUSTOMER.register_tstamp as CUSTOMER_REGISTER_TSTAMP, CUSTOMER.update_tstamp as CUSTOMER_UPDATE_TSTAMP,"
			+ "CUSTOMER.DELETE_TSTAMP as CUSTOMER_DELETE_TSTAMP ";

	/**
	 * There are 18 placeholders, filled in this column order, and both timestamps are set to local
	 * time now.
	 */
	private static String insertCustomerSql = "insert into customer ( _ID, NAME , GENDER_CODE, PHONE, PHONE2, "
			+ "EMAIL , WHATSAPP_FLG, LINE_FLG,  MEMO , "
			+ "ALERT, BIRTHDAY, ADDRESS, ALIAS_NAME, "
			+ "ZIP_CODE, REFERRAL_CUSTOMER_ID, " + StringUtil.join(new String[] {currentPointColumn, lifetimePointColumn, lastPointAcquireDateColumn}, ",")
			+ ", UPDATE_TSTAMP, REGISTER_TSTAMP)"
			+ "  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'),datetime('now', 'localtime'))";

	/**
	 * There are 19 placeholders. The last one binds the _id of the row to change, and
	 * update_tstamp is always set to local time now.
	 */
	private static String updateCustomerSql = "update customer set name=?,  "
			+ "gender_code= ?, phone=?, phone2=?, email=?, "
			+ "WHATSAPP_FLG = ?, LINE_FLG = ?,  memo=?, ALERT = ?, "
			+ "birthday=?, address=?, alias_name=?, ZIP_CODE = ?, REFERRAL_CUSTOMER_ID = ?," +
			// point
			currentPointColumn + " = ?," + lifetimePointColumn + " = ?," + lastPointAcquireDateColumn + " = ?, update_tstamp="
			+ " datetime('now', 'localtime'), DELETE_TSTAMP = ?" + " where _id = ?";

	/**
	 * Point values are read by their bare column names, while the id and the timestamps are read
	 * through their CUSTOMER_ aliases.
	 */
	private static Customer readCustomer(Cursor c) {
		Customer customer = new Customer();
		customer.setId(new Integer(c.getInt(c.getColumnIndex("CUSTOMER_ID"))));
		customer.setName(c.getString(c.getColumnIndex("NAME")));
		customer.setPhoneNumber(c.getString(c.getColumnIndex("PHONE")));
		customer.setPhoneNumber2(c.getString(c.getColumnIndex("PHONE2")));
		customer.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
		customer.setLatestVisitDate(DbUtils.parseDate(c.getString(c.getColumnIndex("LATEST_VISIT_DATE"))));
		customer.setLatestPhoto(c.getString(c.getColumnIndex("LATEST_PHOTO")));
		customer.setVisitCount(c.getInt(c.getColumnIndex("VISIT_COUNT")));
		customer.setEmail(c.getString(c.getColumnIndex("EMAIL")));
		customer.setWhatsappFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("WHATSAPP_FLG"))));
		customer.setLineFlg(DbUtils.parseFlag(c.getString(c.getColumnIndex("LINE_FLG"))));
		customer.setMemo(c.getString(c.getColumnIndex("MEMO")));
		customer.setAlert(c.getString(c.getColumnIndex("ALERT")));
		customer.setBirthday(DbUtils.parseDate(c.getString(c.getColumnIndex("BIRTHDAY"))));
		customer.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
		customer.setAliasName(c.getString(c.getColumnIndex("ALIAS_NAME")));
		customer.setZipCode(c.getString(c.getColumnIndex("ZIP_CODE")));
		customer.setReferralCustomerId(StringUtil.parseIntegerString(c.getString(c.getColumnIndex("REFERRAL_CUSTOMER_ID"))));
		customer.setReferralCustomerName(c.getString(c.getColumnIndex("REFERRAL_CUSTOMER_NAME")));

		// point column
		customer.setCurrentPoint(c.getInt(c.getColumnIndex(currentPointColumn)));
		customer.setLifetimePoint(c.getInt(c.getColumnIndex(lifetimePointColumn)));
		customer.setLastPointAcquireDate(DbUtils.parseDate(c.getString(c.getColumnIndex(lastPointAcquireDateColumn))));

		// timestamp
		customer.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("CUSTOMER_REGISTER_TSTAMP"))));
		customer.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("CUSTOMER_UPDATE_TSTAMP"))));
		customer.setDeleteTstamp(DbUtils.parseTimestamp(c.getString(c.getColumnIndex("CUSTOMER_DELETE_TSTAMP"))));

		return customer;
	}

	/**
	 * Removes the row itself, keyed only by id, rather than setting DELETE_TSTAMP.
	 */
	public static void delete(Customer customer) {
		database.execSQL("delete from customer where _id = ?", new String[] {customer.getId().toString()});
		DebugLog.logDebug("CustomerMgr", "Customer deleted record ID : " + customer.getId());
	}

	public static Integer nextId() {
		Cursor c = database.rawQuery("select max(_id) from customer", null);
		if (c.getCount() == 0) return new Integer(1);

		c.moveToFirst();
		// The next id is one more than the highest id in use, so a maximum of 41 gives 42.
		Integer nextId = new Integer(c.getInt(0) + 1);

		c.close();
		DebugLog.logDebug("CustomerMgr", "next id : " + nextId);
		return nextId;
	}

	public static int count2() {
		return DbUtils.countRows("CUSTOMER", database);
	}

	public static Customer register(Customer customer) {
		DebugLog.logDebug("CustomerMgr", "customer register");
		// Any id already on the customer is replaced before the insert, and the same object is
		// returned with the new id.
		customer.setId(nextId());

		database.execSQL(
				insertCustomerSql,
				new String[] {customer.getId().toString(), customer.getName(), customer.getGenderCode(), customer.getPhoneNumber(),
						customer.getPhoneNumber2(), customer.getEmail(), DbUtils.flagToString(customer.isWhatsappFlg()),
						DbUtils.flagToString(customer.isLineFlg()), customer.getMemo(), customer.getAlert(),
						DbUtils.formatDate(customer.getBirthday()), customer.getAddress(), customer.getAliasName(),
						customer.getZipCode(), customer.getReferralCustomerId() == null ? null : customer.getReferralCustomerId().toString(),
						StringUtil.integerToString(customer.getCurrentPoint()), StringUtil.integerToString(customer.getLifetimePoint()),
						DbUtils.formatDate(customer.getLastPointAcquireDate()) });
		DebugLog.logDebug("CustomerMgr", "customer registered : " + customer.getId() + " " + customer.getName());
		return customer;
	}

	public static Customer findById(Integer id) {
		DebugLog.logInfo("CustomerMgr", "search| id:" + id);

		if (id == null) {
			return null;
		} else if (id == -10) {
			return new Customer(-10);
		}

		// The filter on a non-null NAME means a row with no name is never returned. Only the first
		// row is read, and the cursor is closed in finally.
		Cursor c = DbUtils.queryWithArg(selectCustomerSql + " FROM CUSTOMER " + " left outer join booking "
				+ " on customer._id = booking.customer_id " + " left outer join "
				+ "customer referral_customer " + " on customer.referral_customer_id = referral_customer._id "
				+ " WHERE CUSTOMER.NAME is not null " + " and  customer._id = ? " + " group by customer._id ", id.toString(), database, "CustomerMgr");
		try {
			if (c.moveToFirst()) {
				return readCustomer(c);
			}
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	/**
	 * A customer with both phone numbers appears twice in the result, once from each query,
	 * flagged by which phone matched.
	 */
	public static List<Customer> listWithContacts() {
		// order by
		String orderBy = "";
		// For "ja", the rows with a non-empty alias come first, sorted by alias. Null aliases come
		// next, because the CASE gives them 1 but IS NULL sorts them later, and empty-string
		// aliases come last. Upper-cased NAME breaks the ties.
		if (AppPreferences.getLanguageCode().equals("ja")) {
			orderBy += " CASE WHEN CUSTOMER.ALIAS_NAME = '' THEN 2 ELSE 1 END, CUSTOMER.ALIAS_NAME IS NULL ASC, "
					+ "CUSTOMER.ALIAS_NAME ASC, ";
		}
		orderBy += " UPPER(CUSTOMER.NAME) ASC ";

		String sql = selectCustomerSql + " FROM CUSTOMER " + " left outer join booking " + " on "
				+ "customer._id = booking.customer_id " + " left outer join customer"
				+ " referral_customer " + " on customer.referral_customer_id = referral_customer._id "
				+ " WHERE CUSTOMER.NAME is not null " + " and CUSTOMER.PHONE is not null"
				+ " group by customer._id" + " order by " + orderBy;

		Cursor c1 = database.rawQuery(sql, null);

		List<Customer> customerList = new ArrayList<Customer>();
		c1.moveToFirst();
		while (!c1.isAfterLast()) {
			Customer customer = readCustomer(c1);
			customer.setPhone1SearchFlg(true);
			customerList.add(customer);
			c1.moveToNext();
		}
		DebugLog.logDebugFormatted("CustomerMgr", "phone list count %d %d", customerList.size(), c1.getCount());
		c1.close();

		// This query matches PHONE2, so these rows are added after all of the PHONE matches, each
		// set ordered on its own.
		sql = selectCustomerSql + " FROM CUSTOMER " + " left outer join booking " + " on customer._id = "
				+ "booking.customer_id " + " left outer join customer"
				+ " referral_customer " + " on customer.referral_customer_id = referral_customer._id " + " WHERE "
				+ "CUSTOMER.NAME is not null " + " and CUSTOMER.PHONE2 is not null" + " group by "
				+ "customer._id " + " order by " + orderBy;

		Cursor c2 = database.rawQuery(sql, null);
		c2.moveToFirst();
		while (!c2.isAfterLast()) {
			Customer customer = readCustomer(c2);
			customer.setPhone2SearchFlg(true);
			customerList.add(customer);
			c2.moveToNext();
		}
		c2.close();
		DebugLog.logDebugFormatted("CustomerMgr", "phone list count %d", customerList.size());
		return customerList;
	}

	public static List<Customer> search(Customer searchTarget) {
		return searchSorted(searchTarget, 0);
	}

	/**
	 * Each non-empty field of searchTarget adds an AND filter with its own bound parameter. Text
	 * fields match as substrings, so a name of "ann" binds "%ann%" and also matches "Joanne".
	 */
	public static List<Customer> searchSorted(Customer searchTarget, int sortType) {
		if (searchTarget == null) {
			searchTarget = new Customer();
		}
		String name = searchTarget.getName();
		String aliasName = searchTarget.getAliasName();
		String phoneNum = searchTarget.getPhoneNumber();
		String memo = searchTarget.getMemo();
		Date birthday = searchTarget.getBirthday();
		String birthdayStr = null;
		if (birthday != null) {
			birthdayStr = DbUtils.formatDate(searchTarget.getBirthday());
		}
		String customerId = null;
		if (searchTarget.getId() != null) {
			customerId = searchTarget.getId().toString();
		}
		DebugLog.logInfo("CustomerMgr", "search| name:" + name + " phone:" + phoneNum);

		StringBuffer where = new StringBuffer();
		List<String> param = new ArrayList<String>();

		if (!StringUtil.isEmpty(name)) {
			where.append(" and UPPER(CUSTOMER.NAME) like UPPER(?) ");
			param.add("%" + name + "%");
		}
		if (!StringUtil.isEmpty(aliasName)) {
			where.append(" and UPPER(CUSTOMER.ALIAS_NAME) like UPPER(?) ");
			param.add("%" + aliasName + "%");
		}
		// compare phone numbers without '-', '(', ')' and spaces
		if (!StringUtil.isEmpty(phoneNum)) {
			where.append(" and ( REPLACE(REPLACE(REPLACE(REPLACE(CUSTOMER.phone, '-', ''), '(', ''), ')', ''), ' ', '') "
					+ " like ? ");
			where.append(" OR REPLACE(REPLACE(REPLACE(REPLACE(CUSTOMER.phone2, '-', ''), '(', ''), ')', ''), ' ', '') "
					+ " like ? ) ");
			// The phone pattern is bound twice, once for phone and once for phone2. The stored
			// numbers are stripped of '-', '(', ')' and spaces, but the search text is used as
			// given.
			param.add("%" + phoneNum + "%");
			param.add("%" + phoneNum + "%");
		}
		if (!StringUtil.isEmpty(memo)) {
			where.append(" and CUSTOMER.MEMO like ? ");
			param.add("%" + memo + "%");
		}
		if (!StringUtil.isEmpty(birthdayStr)) {
			where.append(" and CUSTOMER.birthday = ? ");
			param.add(birthdayStr);
		}

		// pet

		String petName = searchTarget.getPetNameForSearch();
		// These filters need the pet table, which is joined only in the TapGroom flavor.
		if (!StringUtil.isEmpty(petName)) {
			where.append(" and pet.name like ? ");
			param.add("%" + petName + "%");
		}
		String breed = searchTarget.getBreedForSearch();
		if (!StringUtil.isEmpty(breed)) {
			where.append(" and pet.breed like ? ");
			param.add("%" + breed + "%");
		}

		// A target without a delete timestamp limits the results to rows whose DELETE_TSTAMP is
		// null.
		if (searchTarget.getDeleteTstamp() == null) {
			DebugLog.logDebug("CustomerMgr", "delete tsampt is null");
			where.append(" AND CUSTOMER_DELETE_TSTAMP IS NULL ");
		}
		// An id replaces every earlier filter and parameter, including the deleted-row filter, so
		// only that customer is matched.
		if (!StringUtil.isEmpty(customerId)) {
			where = new StringBuffer(" and customer._id = ? ");
			param.clear();
			param.add(customerId);
		}

		// orderType
		// 0 customer name , 1 customer id, 2 latest visit
		StringBuffer orderBy = new StringBuffer();
		// A sortType other than 0, 1 or 2 leaves orderBy empty, and then no ORDER BY is added.
		if (sortType == 0) {
			if (AppPreferences.getLanguageCode().equals("ja")) {
				orderBy.append("CASE WHEN CUSTOMER.ALIAS_NAME = '' THEN 2 ELSE 1 END, CUSTOMER.ALIAS_NAME"
						+ " IS NULL ASC, CUSTOMER.ALIAS_NAME ASC, ");
			}
			orderBy.append(" UPPER(CUSTOMER.NAME) ASC ");
		} else if (sortType == 1) {
			orderBy.append(" CUSTOMER._ID ASC ");
		} else if (sortType == 2) {
			orderBy.append(" LATEST_VISIT_DATE DESC ");
		}
		String petInfo = "";
		String petJoin = "";

		// PET_INFO joins each distinct pet as its name plus the breed in parentheses, for example
		// "Max (Poodle)", or just "Max" when the breed is null or empty.
		if (AppFlavor.isTapGroom()) {
			petInfo += ", group_concat(distinct(pet.name || "
					+ "case when breed is null OR breed = '' then '' else ' (' || breed || ')' "
					+ " end)) AS PET_INFO ";
			// When filtering on pet name or breed, the comma join keeps only customers with a
			// matching pet. Otherwise a left join on pets keeps customers who have no
			// pets.
			if ((!StringUtil.isEmpty(petName) || !StringUtil.isEmpty(breed)) && StringUtil.isEmpty(customerId)) {
				where.append(" and pet.customer_id = customer._id ");
				// The comma join condition is added only when the earlier filters are still in
				// place. An id search has already replaced where, so it takes the left join
				// instead.
				petJoin = ", pet ";
			} else {
				petJoin += " left outer join pet" + " on customer._id = pet.customer_id";
			}
		}
		String sql = selectCustomerSql + petInfo + " FROM CUSTOMER " + " left outer join booking " + " on "
				+ "customer._id = booking.customer_id " + " left outer join customer"
				+ " referral_customer " + " on customer.referral_customer_id = referral_customer._id "
				+ petJoin + " WHERE CUSTOMER.NAME is not null " + where.toString() + " group by "
				+ "customer._id ";
		if (orderBy.length() != 0) {
			sql += " order by " + orderBy;
		}

		// The parameters are bound in the same order in which their placeholders were added to
		// where.
		Cursor c = DbUtils.queryWithArgs(sql, param, database, "CustomerMgr");

		List<Customer> customerList = new ArrayList<Customer>();
		c.moveToFirst();
		DebugLog.logDebugFormatted("CustomerMgr", "result count : %d", c.getCount());
		while (!c.isAfterLast()) {
			Customer customer = readCustomer(c);
			if (AppFlavor.isTapGroom()) {
				customer.setPetNameForSearch(c.getString(c.getColumnIndex("PET_INFO")));
			}
			customerList.add(customer);
			c.moveToNext();
		}
		c.close();
		return customerList;
	}

	public static List<Customer> listByReferrer(Integer referrerId) {
		List<Customer> customerList = new ArrayList<Customer>();
		// A null referrer id returns an empty list without running a query.
		if (referrerId == null) return customerList;

		String sql = selectCustomerSql + " FROM CUSTOMER " + " left outer join booking " + " on "
				+ "customer._id = booking.customer_id " + " left outer join customer"
				+ " referral_customer " + " on customer.referral_customer_id = referral_customer._id "
				+ " WHERE CUSTOMER.NAME is not null " + " and CUSTOMER.REFERRAL_CUSTOMER_ID = ?"
				+ " group by customer._id";

		Cursor c = DbUtils.queryWithArgs(sql, new String[] {referrerId.toString()}, database, "CustomerMgr");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Customer customer = readCustomer(c);
			customerList.add(customer);
			c.moveToNext();
		}
		c.close();
		return customerList;
	}

	/**
	 * Self-join that returns customers who referred at least one other customer and have no
	 * referrer of their own. The GROUP BY lists each one once, so A referring both B and C gives A
	 * a single time.
	 */
	public static List<Customer> listReferrers() {
		String sql = " select cust1._id, cust1.name, "
				+ "cust1.gender_code" + " from customer cust1, customer cust2 "
				+ " where cust1._id = cust2.referral_customer_id "
				+ " and cust1.referral_customer_id is null " + " group by cust1._id";

		Cursor c = database.rawQuery(sql, null);
		List<Customer> customerList = new ArrayList<Customer>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Customer customer = new Customer();
			customer.setId(new Integer(c.getInt(c.getColumnIndex("_ID"))));
			customer.setName(c.getString(c.getColumnIndex("NAME")));
			customer.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
			customerList.add(customer);
			c.moveToNext();
		}
		c.close();
		return customerList;
	}

	/**
	 * DELETE_TSTAMP is written from the customer as well, so a null value clears it. The customer
	 * must have a non-null id.
	 */
	public static void update(Customer customer) {
		database.execSQL(updateCustomerSql,
				new String[] {customer.getName(), customer.getGenderCode(), customer.getPhoneNumber(), customer.getPhoneNumber2(),
						customer.getEmail(), DbUtils.flagToString(customer.isWhatsappFlg()), DbUtils.flagToString(customer.isLineFlg()), customer.getMemo(),
						customer.getAlert(), DbUtils.formatDate(customer.getBirthday()), customer.getAddress(), customer.getAliasName(),
						customer.getZipCode(), customer.getReferralCustomerId() == null ? null : customer.getReferralCustomerId().toString(),
						StringUtil.integerToString(customer.getCurrentPoint()), StringUtil.integerToString(customer.getLifetimePoint()),
						DbUtils.formatDate(customer.getLastPointAcquireDate()), DbUtils.formatTimestamp(customer.getDeleteTstamp()),
						customer.getId().toString() });
		DebugLog.logDebug("CustomerMgr", "customer updated : " + customer.getId() + " " + customer.getName());
	}

}
