/*
 * Stores and edits tax rates in the TAX_RATE_2 table and keeps its two default flags consistent.
 * insert and update clear a flag across the table when the incoming rate carries it, then write
 * the row and call ensureDefaultFlags so an active row holds each flag. delete runs the same check
 * afterwards. Every public method that changes data ends with ServiceRepository.refresh. findAll
 * and fromCursor read rows back and parse each column from its string form.
 */
package app.data;

import android.database.Cursor;

import app.support.DebugLog;
import app.support.ServiceRepository;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CRUD manager for {@link RateType}.
 */
public class TaxRateMgr extends DatabaseHolder {

    private static final String CLASS_NAME = "TaxRateMgr";

    private static String TAX_RATE_TABLE = "TAX_RATE_2";

    /**
     * fromCursor reads each column listed here by name, so a query feeding it should start from
     * this text.
     */
    public static String selectSql = "SELECT _ID, NAME,VIEW_ORDER,RATE, SERVICE_DEFAULT_FLG, GOODS_DEFAULT_FLG, UPDATE_TSTAMP, REGISTER_TSTAMP,DELETE_TSTAMP FROM " + TAX_RATE_TABLE;

    /**
     * Every column is fetched as a string and converted by the StringUtil or DbUtils parsers, so
     * numbers, flags and timestamps all go through text.
     */
    public static RateType fromCursor(Cursor csr) {
        RateType rate = new RateType();
        rate.setId(StringUtil.parseIntegerString(csr.getString(csr.getColumnIndex("_ID"))));
        rate.setName(csr.getString(csr.getColumnIndex("NAME")));
        rate.setViewOrder(StringUtil.parseIntegerString(csr.getString(csr.getColumnIndex("VIEW_ORDER"))));
        rate.setRate(DbUtils.parseDouble(csr.getString(csr.getColumnIndex("RATE"))));
        rate.setServiceDefaultFlg(DbUtils.parseFlag(csr.getString(csr.getColumnIndex("SERVICE_DEFAULT_FLG"))));
        rate.setGoodsDefaultFlg(DbUtils.parseFlag(csr.getString(csr.getColumnIndex("GOODS_DEFAULT_FLG"))));
        rate.setRegisterTstamp(DbUtils.parseTimestamp(csr.getString(csr.getColumnIndex("REGISTER_TSTAMP"))));
        rate.setUpdateTstamp(DbUtils.parseTimestamp(csr.getString(csr.getColumnIndex("UPDATE_TSTAMP"))));
        rate.setDeleteTstamp(DbUtils.parseTimestamp(csr.getString(csr.getColumnIndex("DELETE_TSTAMP"))));
        return rate;
    }

    /**
     * updates tax rate.
     */
    public static void updateRate(RateType oldRate, RateType newRate) {
        // Passes the view-order change between the old and new versions to DbUtils.shiftViewOrder
        // on this table. No other column is written here.
        DbUtils.shiftViewOrder(oldRate, newRate, TAX_RATE_TABLE, database);
        ServiceRepository.refresh();
    }

    /**
     * Clear default flag for given item type.
     *
     * @param isService true for service
     */
    private static void clearDefaultFlag(boolean isService) {
        // With no WHERE clause the flag is zeroed on every row, deleted ones included, which
        // leaves the caller's record as the only holder.
        final String col = isService ? "SERVICE_DEFAULT_FLG" : "GOODS_DEFAULT_FLG";
        final StringBuilder sb = new StringBuilder("UPDATE ").append(TAX_RATE_TABLE);
        sb.append(" SET ").append(col).append(" = ");
        sb.append("0");
        database.execSQL(sb.toString());
    }

    /**
     * deletes the record with the given id.
     */
    public static void delete(Integer id) {
        // Re-checks the flags after removal so that another active rate can take over a default
        // flag that the removed rate held.
        DbUtils.deleteById(id, TAX_RATE_TABLE, database);
        ensureDefaultFlags();
        ServiceRepository.refresh();
    }

    /**
     * insert rate to DB.
     *
     * @return new tax rate id
     */
    public static int insert(RateType rate) {
        // clear the old default flag
        if(rate.isServiceDefaultFlg()) {
            clearDefaultFlag(true);
        }
        if(rate.isGoodsDefaultFlg()) {
            clearDefaultFlag(false);
        }
        // Any view order on the incoming rate is replaced, so a new rate is placed by
        // DbUtils.nextViewOrder.
        rate.setViewOrder(DbUtils.nextViewOrder(TAX_RATE_TABLE, database, CLASS_NAME));

        // insert
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(TAX_RATE_TABLE).append("(");
        sb.append("NAME").append(", ");
        sb.append("VIEW_ORDER").append(", ");
        sb.append("RATE").append(", ");
        sb.append("SERVICE_DEFAULT_FLG").append(", ");
        sb.append("GOODS_DEFAULT_FLG").append(", ");
        sb.append("UPDATE_TSTAMP").append(",");
        sb.append("REGISTER_TSTAMP").append(", ");
        sb.append("DELETE_TSTAMP").append(") VALUES (?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'), ?)");
        // The six bound strings fill the placeholders in column order. UPDATE_TSTAMP and
        // REGISTER_TSTAMP take SQLite's local current time instead of bound values.
        database.execSQL(sb.toString(),
                new String[]{rate.getName(),
                        Integer.toString(rate.getViewOrder()),
                        rate.getRate().toString(),
                        DbUtils.flagToString(rate.isServiceDefaultFlg()),
                        DbUtils.flagToString(rate.isGoodsDefaultFlg()),
                        DbUtils.formatTimestamp(rate.getDeleteTstamp())
                });
        // The new id is written back onto the caller's object and is also the return value.
        rate.setId(DbUtils.lastInsertId(TAX_RATE_TABLE, database, CLASS_NAME));
        DebugLog.logDebug(CLASS_NAME, "tax rate registered : " + rate.getName());
        // Runs after the insert, so if no active row holds a flag, the rate with the smallest view
        // order gets it.
        ensureDefaultFlags();
        ServiceRepository.refresh();
        return rate.getId();
    }

    /**
     * find all records ordered by view order.
     *
     * @param activeOnly true to exclude records that have a delete timestamp
     */
    public static List<RateType> findAll(boolean activeOnly) {
        StringBuilder sb = new StringBuilder(selectSql);
        if (activeOnly) {
            sb.append(" WHERE DELETE_TSTAMP IS NULL ");
        }
        sb.append(" order by ").append("VIEW_ORDER").append(" asc");
        DebugLog.logDebug(CLASS_NAME, sb.toString());
        Cursor csr = database.rawQuery(sb.toString(), null);
        List<RateType> result = new ArrayList<RateType>();
        for (csr.moveToFirst(); !csr.isAfterLast(); csr.moveToNext()) {
            result.add(fromCursor(csr));
        }
        csr.close();
        return result;
    }

    /**
     * ensure each default flag is set on at least one record.
     * If a flag is not set anywhere, it is set on the record with the smallest view order among the non-deleted ones.
     */
    private static void ensureDefaultFlags() {
        String[] cols = {"SERVICE_DEFAULT_FLG", "GOODS_DEFAULT_FLG"};
        for(String col : cols) {
            StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM ").append(TAX_RATE_TABLE);
            sb.append(" WHERE ").append(col).append(" = 1 AND DELETE_TSTAMP IS NULL");
            Cursor csr = database.rawQuery(sb.toString(), null);
            csr.moveToFirst();
            // With no active rows MIN gives NULL and the UPDATE matches nothing, so the flag stays
            // unset. If several rows share the smallest view order, each of them is flagged.
            if(csr.getInt(0) < 1) { // flag does not exist
                sb = new StringBuilder("UPDATE ").append(TAX_RATE_TABLE);
                sb.append(" SET ").append(col).append(" = 1");
                sb.append(" WHERE ").append("VIEW_ORDER").append(" = (SELECT MIN(").append("VIEW_ORDER").append(") FROM ").append(TAX_RATE_TABLE).append(" WHERE DELETE_TSTAMP IS NULL").append(")");
                database.execSQL(sb.toString());
            }
            csr.close();
        }
    }


    /**
     * updates tax rate to DB.
     * this will update the values with the same ID.
     */
    public static void update(RateType rate) {
        // clear the old default flag
        if(rate.isServiceDefaultFlg()) {
            clearDefaultFlag(true);
        }
        if(rate.isGoodsDefaultFlg()) {
            clearDefaultFlag(false);
        }
        // REGISTER_TSTAMP is not in the SET list, so the registration time is kept. The row is
        // matched by _ID, which is bound last.
        StringBuilder sb = new StringBuilder("UPDATE ").append(TAX_RATE_TABLE).append(" set ");
        sb.append("NAME").append(" = ?, ");
        sb.append("VIEW_ORDER").append(" = ?, ");
        sb.append("RATE").append(" = ?, ");
        sb.append("SERVICE_DEFAULT_FLG").append(" = ?, ");
        sb.append("GOODS_DEFAULT_FLG").append(" = ?, ");
        sb.append("UPDATE_TSTAMP").append(" = datetime('now', 'localtime'), ");
        sb.append("DELETE_TSTAMP").append(" = ? WHERE ");
        sb.append("_ID").append(" = ?");
        database.execSQL(sb.toString(), new String[] {
                rate.getName(),
                Integer.toString(rate.getViewOrder()),
                rate.getRate().toString(),
                DbUtils.flagToString(rate.isServiceDefaultFlg()),
                DbUtils.flagToString(rate.isGoodsDefaultFlg()),
                DbUtils.formatTimestamp(rate.getDeleteTstamp()),
                rate.getId().toString()
        });
        // Example: rate A has view order 1 and holds the service flag, and rate B has view order
        // 2. Updating A with that flag off leaves no holder, so this call sets the flag on A
        // again, as A has the smallest active view order.
        ensureDefaultFlags();
        ServiceRepository.refresh();
        DebugLog.logDebug(CLASS_NAME, "tax rate updated : " + rate.getName());
    }
}
