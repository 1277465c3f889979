/*
 * Keeps STYLIST_COMMISSION rows, joined with the stylist's name and delete stamp, in a static map
 * from stylist id to that stylist's rows, and picks the rate in force on a given day.
 * queryCommissions reads the rows, fromCursor turns each one into a StylistRate, and reloadCache
 * groups the full result by stylist. Each insert, update and delete here writes through the
 * inherited database and then rebuilds the whole map. findCommission's search depends on the row
 * order set by the query.
 */
package app.data;

import android.database.Cursor;

import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.util.StringUtil;
import app.support.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StylistCommissionMgr extends DatabaseHolder {

    /**
     * Each list keeps the query's order: the open-ended rate first, then by end date, newest to
     * oldest. reloadCache replaces the whole map.
     */
    public static Map<Integer, List<StylistRate>> commissionsByStylist;

    static {
        // Runs the full query when the class loads, so the inherited database must already be
        // usable by then.
        reloadCache();
    }

    /**
     * Rate 2, rate 3 and both thresholds are read with getDoubleOrNull, while rate 1 uses
     * getDouble. Text columns are parsed into dates and timestamps.
     */
    public static StylistRate fromCursor(Cursor cursor) {
        StylistRate sc = new StylistRate();
        sc.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        sc.setStylistId(cursor.getInt(cursor.getColumnIndex("STYLIST_ID")));
        sc.setStylistName(cursor.getString(cursor.getColumnIndex("NAME")));
        sc.setStylistDeleteTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("STYLIST_DELETE_TSTAMP"))));
        sc.setPrimaryRate1(cursor.getDouble(cursor.getColumnIndex("PRIMARY_RATE_1")));
        sc.setPrimaryRate2(DbUtils.getDoubleOrNull(cursor, "PRIMARY_RATE_2"));
        sc.setPrimaryRate3(DbUtils.getDoubleOrNull(cursor, "PRIMARY_RATE_3"));
        sc.setRateChangeThreshold1(DbUtils.getDoubleOrNull(cursor, "RATE_CHANGE_THRESHOLD_1"));
        sc.setRateChangeThreshold2(DbUtils.getDoubleOrNull(cursor, "RATE_CHANGE_THRESHOLD_2"));
        sc.setEndDate(DbUtils.parseDate(cursor.getString(cursor.getColumnIndex("END_DATE"))));
        sc.setRegisterTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
        sc.setUpdateTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
        sc.setDeleteTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("DELETE_TSTAMP"))));
        DebugLog.logDebugFormatted("StylistCommissionMgr", "stylist : %s  id : %d", sc.getStylistName(), sc.getStylistId());
        return sc;
    }

    public static void deleteCommission(StylistRate data) {
        DbUtils.deleteById(data.getId(), "STYLIST_COMMISSION", database);
        reloadCache();
    }

    public static void deleteByStylistId(Integer stylistId) {
        // A null id does nothing: no rows are deleted and the cache is not rebuilt.
        if (stylistId == null) {
            return;
        }
        database.execSQL("DELETE FROM STYLIST_COMMISSION WHERE STYLIST_ID = ? ", new String[]{stylistId.toString()});
        reloadCache();
    }

    public static void insertCommission(StylistRate data) {
        // The seven values fill the seven placeholders in column order. The register and update
        // stamps come from SQLite local time, and DELETE_TSTAMP is left unset. getStylistId() must
        // be non-null, since toString is called on it.
        database.execSQL("INSERT INTO STYLIST_COMMISSION (" + " STYLIST_ID     ,PRIMARY_RATE_1, PRIMARY_RATE_2, PRIMARY_RATE_3, RATE_CHANGE_THRESHOLD_1,RATE_CHANGE_THRESHOLD_2,END_DATE,REGISTER_TSTAMP,UPDATE_TSTAMP) VALUES(?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", new String[]{data.getStylistId().toString(), StringUtil.doubleToString(data.getPrimaryRate1()), StringUtil.doubleToString(data.getPrimaryRate2()), StringUtil.doubleToString(data.getPrimaryRate3()), StringUtil.doubleToString(data.getRateChangeThreshold1()), StringUtil.doubleToString(data.getRateChangeThreshold2()), DbUtils.formatDate(data.getEndDate())});
        DebugLog.logDebug("StylistCommissionMgr", "stylist commission inserted : id : " + data.getStylistId());
        reloadCache();
    }

    private static void reloadCache() {
        List<StylistRate> list = queryCommissions(null, false);
        commissionsByStylist = new HashMap<>();
        for (StylistRate sc : list) {
            List<StylistRate> commList = commissionsByStylist.get(sc.getStylistId());
            if (commList == null) {
                commList = new ArrayList<>();
                commissionsByStylist.put(sc.getStylistId(), commList);
            }
            commList.add(sc);
        }
    }

    public static StylistRate findCommission(Integer stylistId, Date date) {
        if (commissionsByStylist == null) {
            reloadCache();
        }
        List<StylistRate> commList = commissionsByStylist.get(stylistId);
        if (commList == null || commList.size() == 0) {
            DebugLog.logDebugFormatted("StylistCommissionMgr", "commission list for stylist %d not found", stylistId);
            return null;
        }
        if (date == null) {
            date = new GregorianCalendar().getTime();
        }
        if (commList.size() == 1 && commList.get(0).getEndDate() == null) {
            return commList.get(0);
        }
        for (int i = 0; i < commList.size(); i++) {
            Date endDate = commList.get(i).getEndDate();
            // Adding 86399999 ms (one day less one millisecond) gives the last millisecond of the
            // end day, so a rate still applies on its end date. A dated first row means the
            // stylist has no open-ended rate, so a date past it has no rate.
            if (i == 0 && endDate != null && date.after(new Date(86399999 + endDate.getTime()))) {
                return null;
            }
            // Rows run newest first, so the first row whose end day lies before the date means the
            // previous, newer row is in force. Example: rows [open, ends B, ends A] with A before
            // B and a date between them. At i=1 there is no match, at i=2 there is, so row 1 is
            // returned.
            if (i > 0 && date.after(new Date(86399999 + endDate.getTime()))) {
                return commList.get(i - 1);
            }
        }
        // No end day lies before the date, so the oldest row applies, even for dates before any
        // rate began.
        return commList.get(commList.size() - 1);
    }

    public static List<StylistRate> queryCommissions(Integer stylistId, boolean activeOnly) {
        StringBuilder where = new StringBuilder();
        if (stylistId != null) {
            where.append(" AND STYLIST_ID = ").append(stylistId);
        }
        if (activeOnly) {
            where.append(" AND END_DATE is NULL");
        }
        // Within each stylist, rows with a null END_DATE come before dated rows, and dated rows
        // are sorted latest first.
        String sql = "SELECT STYLIST_COMMISSION._ID, STYLIST_ID     ,NAME, STYLIST.DELETE_TSTAMP AS STYLIST_DELETE_TSTAMP" + ",PRIMARY_RATE_1, PRIMARY_RATE_2, PRIMARY_RATE_3, RATE_CHANGE_THRESHOLD_1,RATE_CHANGE_THRESHOLD_2,END_DATE" + ",STYLIST_COMMISSION.REGISTER_TSTAMP,STYLIST_COMMISSION.UPDATE_TSTAMP, " + " STYLIST_COMMISSION.DELETE_TSTAMP FROM STYLIST_COMMISSION, STYLIST " + " WHERE STYLIST._ID = STYLIST_ID " + where + " ORDER BY STYLIST_ID ASC, (CASE WHEN END_DATE IS NULL THEN 1 ELSE 0 END) DESC, END_DATE DESC";
        Cursor cursor = database.rawQuery(sql, null);
        List<StylistRate> commList = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            commList.add(fromCursor(cursor));
        }
        cursor.close();
        DebugLog.logDebugFormatted("StylistCommissionMgr", "%s : result size %d", sql, commList.size());
        return commList;
    }

    public static void updateCommission(StylistRate data) {
        // _ID is bound last to match the WHERE placeholder. Both getStylistId() and getId() must
        // be non-null.
        database.execSQL("UPDATE STYLIST_COMMISSION SET STYLIST_ID = ?    ,PRIMARY_RATE_1 = ?, PRIMARY_RATE_2 = ?, PRIMARY_RATE_3 = ?, RATE_CHANGE_THRESHOLD_1 = ?,RATE_CHANGE_THRESHOLD_2 = ?,END_DATE = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ? ", new String[]{data.getStylistId().toString(), StringUtil.doubleToString(data.getPrimaryRate1()), StringUtil.doubleToString(data.getPrimaryRate2()), StringUtil.doubleToString(data.getPrimaryRate3()), StringUtil.doubleToString(data.getRateChangeThreshold1()), StringUtil.doubleToString(data.getRateChangeThreshold2()), DbUtils.formatDate(data.getEndDate()), data.getId().toString()});
        DebugLog.logDebug("StylistCommissionMgr", "stylist commission updated : id : " + data.getStylistId());
        reloadCache();
    }
}
