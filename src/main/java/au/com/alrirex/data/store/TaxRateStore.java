package au.com.alrirex.data.store;

import android.database.Cursor;

import app.data.DatabaseHolder;
import app.data.DbUtils;
import au.com.alrirex.data.entity.TaxRate;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy TAX_RATE table: per tax type, the latest rate (END_DATE NULL) and the ended ones.
 */
public class TaxRateStore extends DatabaseHolder {

	private static final String TAG = "TaxRateStore";

	/** The latest rate first, then the ended ones, newest end date first. */
	public static List<TaxRate> findByType(String type) {
		Cursor c = DbUtils.queryWithArg("SELECT _ID, TAX_RATE, END_DATE, TAX_TYPE FROM TAX_RATE WHERE TAX_TYPE = ?"
				+ " ORDER BY END_DATE IS NOT NULL, END_DATE DESC", type, database, TAG);
		List<TaxRate> list = new ArrayList<TaxRate>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			TaxRate t = new TaxRate();
			t.setId(c.getInt(0));
			t.setRate(c.isNull(1) ? null : c.getDouble(1));
			t.setEndDate(DbUtils.parseDate(c.getString(2)));
			t.setType(c.getString(3));
			list.add(t);
		}
		c.close();
		return list;
	}

	public static void insert(TaxRate t) {
		database.execSQL("INSERT INTO TAX_RATE (TAX_RATE, END_DATE, TAX_TYPE, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,"
				+ " datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] { t.getRate(), DbUtils.formatDate(t.getEndDate()), t.getType() });
		t.setId(DbUtils.lastInsertId("TAX_RATE", database, TAG));
	}

	public static void update(TaxRate t) {
		database.execSQL("UPDATE TAX_RATE SET TAX_RATE = ?, END_DATE = ?, TAX_TYPE = ?, UPDATE_TSTAMP = datetime('now', 'localtime')"
				+ " WHERE _ID = ?", new Object[] { t.getRate(), DbUtils.formatDate(t.getEndDate()), t.getType(), t.getId() });
	}

	public static void delete(TaxRate t) {
		DbUtils.deleteById(t.getId(), "TAX_RATE", database);
	}

	/** Sets the latest rate of the type, adding it when the type has none yet. */
	public static void updateLatest(Double rate, String type) {
		for (TaxRate t : findByType(type)) {
			if (t.getEndDate() == null) {
				t.setRate(rate);
				update(t);
				return;
			}
		}
		TaxRate t = new TaxRate();
		t.setRate(rate);
		t.setType(type);
		insert(t);
	}
}
