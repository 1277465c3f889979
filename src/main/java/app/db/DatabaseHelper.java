/*
 * Builds and maintains the app's SQLite store through Android's SQLiteOpenHelper. onCreate runs
 * the CREATE strings held in the instance fields. onUpgrade either walks a ladder of per-version
 * steps from 68 upward or, for older stores, renames the known tables aside, recreates the schema
 * and copies shared columns back. onOpen then seeds a default tax-rate pair and five payment
 * methods when those tables are empty; the framework calls it after onCreate or onUpgrade, so
 * seeding sees the final schema. The private tax-rate loaders and findTaxRateForDate serve only
 * the version-93 step, which turns dated TAX_RATE rows into RateType records and stamps past sales
 * with the rate in force when they were paid; migrateFile separately patches a database file
 * opened directly by path.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.StringUtil;

import app.data.TaxRateMgr;
import app.data.DatabaseHolder;
import app.data.DbUtils;

import app.support.DebugLog;
import app.support.ServiceRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

/**
 * Opens alrirex.db at getDatabaseVersion(). It creates the full schema on a fresh install and
 * brings older stores forward. Every column in the create strings must also be reached by an
 * upgrade step, and every upgrade step must be reflected in the create strings, so that new and
 * upgraded stores match.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag passed to every DebugLog call in this class.
     */
    private static final String TAG = "DatabaseHelpler";
    /**
     * Kept from the constructor because onOpen passes it to seedDefaults for the device country
     * and localized names, and the < 93 upgrade step reads localized rate names from it.
     */
    private Context context;

    /**
     * Binds _ID, NAME and VIEW_ORDER in that order, and both timestamps come from SQLite's
     * datetime('now', 'localtime'), so callers pass exactly three values. Only seedDefaults uses
     * it, with explicit ids.
     */
    private static String insertPaymentMethodSql = "INSERT INTO PAYMENT_METHOD" +
            "('_ID','NAME','VIEW_ORDER','UPDATE_TSTAMP','REGISTER_TSTAMP') " +
            "values(?, ? , ? , datetime('now', 'localtime'),datetime('now', 'localtime'))";

    /**
     * Has no WHERE clause; loadTaxRates and loadCurrentTaxRate append their own. Its column list
     * must keep every name that readTaxRate looks up on the cursor.
     */
    private static String selectTaxRateSql = "SELECT _ID, TAX_RATE, TAX_TYPE, END_DATE, UPDATE_TSTAMP, REGISTER_TSTAMP FROM TAX_RATE";
    
	/* create table sql*/

    private String createCustomerSql =
            "CREATE TABLE CUSTOMER( " +
                    "		  _ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "		  NAME TEXT, " +
                    "		  PHONE TEXT, " +
                    "		  PHONE2 TEXT, " +
                    "		  EMAIL TEXT, " +
                    " WHATSAPP_FLG TEXT, LINE_FLG TEXT," + // V89
                    "		  MEMO TEXT, " +
                    " " +
                    "		  ALERT TEXT, " +
                    "		  BIRTHDAY TEXT, " +
                    "		  ADDRESS TEXT, " +
                    "         GENDER_CODE TEXT, " +
                    "		  ALIAS_NAME TEXT," +
                    "		  ZIP_CODE TEXT," +
                    "		  REFERRAL_CUSTOMER_ID INTEGER, CURRENT_POINT INTEGER, LIFETIME_POINT INTEGER, LAST_POINT_ACQUIRE_DATE TEXT, " + // V98
                    "REGISTER_TSTAMP TEXT, " +
                    "		  UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT ) ";

    /**
     * _ID is declared INTEGER with a table-level PRIMARY KEY and no AUTOINCREMENT, so SQLite
     * treats it as the rowid alias and assigns the next free rowid when an insert omits it. The
     * fourteen day start/end columns match the seven-day loop in the < 76 step.
     */
    private String createStylistSql =
            "CREATE TABLE STYLIST(" +
                    "		_ID INTEGER, " +
                    "		NAME TEXT," +
                    "		VIEW_ORDER INTEGER, " +
                    "		  MON_FLG TEXT," +
                    "		  TUE_FLG TEXT," +
                    "		  WED_FLG TEXT," +
                    "		  THU_FLG TEXT," +
                    "		  FRI_FLG TEXT," +
                    "		  SAT_FLG TEXT," +
                    "		  SUN_FLG TEXT, " +
                    "MON_START TEXT, MON_END TEXT, TUE_START TEXT, TUE_END TEXT, WED_START TEXT, WED_END TEXT, THU_START TEXT, THU_END TEXT, FRI_START TEXT, FRI_END TEXT, SAT_START TEXT, SAT_END TEXT, SUN_START TEXT, SUN_END TEXT," + // V76
                    "		REGISTER_TSTAMP TEXT," +
                    "		UPDATE_TSTAMP TEXT," +
                    "		DELETE_TSTAMP TEXT," +
                    "		PRIMARY KEY(_ID))";

    /**
     * Three rate columns and two threshold columns per stylist, with an END_DATE. onCreate and the
     * < 83 step run this same string, so both paths produce the same table.
     */
    private String createStylistCommissionSql =//V83
            "CREATE TABLE STYLIST_COMMISSION (_ID INTEGER PRIMARY KEY AUTOINCREMENT, STYLIST_ID INTEGER," +
                    "PRIMARY_RATE_1 REAL," +
                    "PRIMARY_RATE_2 REAL," +
                    "PRIMARY_RATE_3 REAL," +
                    "RATE_CHANGE_THRESHOLD_1 REAL," +
                    "RATE_CHANGE_THRESHOLD_2 REAL," +
                    "END_DATE TEXT," +
                    "REGISTER_TSTAMP TEXT," +
                    "UPDATE_TSTAMP TEXT," +
                    "DELETE_TSTAMP TEXT)";

    /**
     * Links to STYLIST, CUSTOMER and PAYMENT by plain integer ids with no constraints. TAX_RATE
     * holds the rate value itself, not an id; for paid bookings the < 93 step fills it from the
     * dated rate history.
     */
    private String createBookingSql = //V79 Online booking fg
            " CREATE TABLE BOOKING (" +
                    "		  _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "		  STYLIST_ID INTEGER," +
                    "		  CUSTOMER_ID INTEGER," +
                    "		  START_DATETIME TEXT," +
                    "		  END_DATETIME TEXT," +
                    "		  NEW_CUSTOMER_FLG TEXT, " +
                    "		  NON_NAMED_FLG TEXT, " + //V87
                    "		  ONLINE_BOOKING_FLG TEXT, " + //V79  // Online Booking
                    "		  FEE REAL, " +
                    "		  FEE_REFUND REAL,  TAX_RATE REAL,         " +  //V96 fee refund  // TAX rate V93
                    "DISCOUNT REAL,          " +
                    "TIP REAL,          " +
                    "TIP_REFUND REAL, "+//V96
                    "		  PAYMENT_ID INTEGER," +
                    "		  MEMO TEXT," +
                    "		  PHOTO1 TEXT, " +
                    "		  PHOTO2 TEXT, " +
                    "		  PHOTO3 TEXT, " +
                    "		  DRAWING1 TEXT, " +
                    "		  DRAWING2 TEXT, " +
                    "		  SERVICE_COMPLETE_FLG TEXT, " +
                    "		  MASTER_BOOKING_ID INTEGER," +
                    "		  SMS_SENT_DATETIME TEXT," +
                    "		  EMAIL_SENT_DATETIME TEXT, " +
                    "		  BREAK_OFFSET REAL," + //V77
                    "		  BREAK_LENGTH REAL," + //V77
                    "		  CALENDAR_EVENT_IDENTIFIER TEXT, " + // V91
                    "		  REGISTER_TSTAMP TEXT," +
                    "		  UPDATE_TSTAMP TEXT" +
                    "		)";

    /**
     * Like STYLIST, _ID is a rowid alias without AUTOINCREMENT, and the style flags are TEXT
     * columns.
     */
    private String createCatalogPhotoSql =
            "  CREATE TABLE CATALOG_PHOTO(" +
                    "  _ID INTEGER," +
                    "  VIEW_ORDER INTEGER," +
                    "  PHOTO1 TEXT," +
                    "  PHOTO2 TEXT," +
                    "  PHOTO3 TEXT," +
                    "  MEMO TEXT, " +
                    "  MENS_FLG TEXT," +
                    "  LADIES_FLG TEXT," +
                    "  SHORT_FLG TEXT," +
                    "  MEDIUM_FLG TEXT," +
                    "  LONG_FLG TEXT," +
                    "  PERMANENT_FLG TEXT," +
                    "  STRAIGHT_FLG TEXT," +
                    "  COLOR_FLG TEXT," +
                    "  EASY_STYLING_FLG TEXT," +
                    "  WEDDING_FLG TEXT," +
                    "  REGISTER_TSTAMP TEXT," +
                    "  UPDATE_TSTAMP TEXT," +
                    "  DELETE_TSTAMP TEXT," +
                    "  PRIMARY KEY(_ID)" +
                    "	)";


    /**
     * TAX_RATE_ID is filled for upgraded stores by the < 93 and < 94 steps, which compare
     * TAX_FREE_FLG with 1. PHOTO_FILE holds a name such as 42.jpg, set by the < 91 step for rows
     * whose PHOTO_FLG is 1. FAVORITE_FLG is INTEGER here but TEXT on SERVICE_MENU_MASTER.
     */
    private String createGoodsMasterSql =
            " CREATE TABLE GOODS_MASTER ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, VIEW_ORDER INTEGER, BARCODE TEXT, NAME TEXT, PRICE REAL, TAX_RATE_ID INTEGER, GST REAL, TAX_FREE_FLG TEXT, STOCK INTEGER, REPLENISH_POINT INTEGER, MEMO TEXT, " +//V70 replenish POINT
                    "CATEGORY_ID INTEGER, " +
                    "PHOTO_FLG TEXT, "+//V78
                    "PHOTO_FILE TEXT, " +
                    "COMMISSION_RATE REAL, LOYALTY_POINT INTEGER, FAVORITE_FLG INTEGER, "+ // rate V83 // V98 LOYALTY
                    "UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT,  DELETE_TSTAMP TEXT)";

    /**
     * Same column layout as EXPENSE_CATEGORY and SERVICE_MENU_CATEGORY.
     */
    private String createGoodsCategorySql = // goods master category
            " CREATE TABLE GOODS_CATEGORY ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_NAME TEXT,  VIEW_ORDER INTEGER,  REGISTER_TSTAMP TEXT, UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT)";


    /**
     * Holds one row per goods item sold under a PAYMENT_ID. QUANTITY_REFUND and SALES_REFUND come
     * from the < 96 step. TAX_RATE stores the applied rate value, which the < 94 step sets to 0
     * for tax-free goods.
     */
    private String createGoodsSaleSql =
            " CREATE TABLE GOODS_SALE ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, GOODS_ID INTEGER, QUANTITY INTEGER, QUANTITY_REFUND INTEGER, SALES REAL,  SALES_REFUND REAL,  TAX_RATE REAL, DISCOUNT REAL, PAYMENT_ID INTEGER, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP  TEXT )";

    /**
     * NET and GST are the older amounts. PRICE and TAX_RATE come from the < 97 step, which derives
     * them from NET and GST for existing rows.
     */
    private String createExpenseSql =//V80
            " CREATE TABLE EXPENSE ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_ID INTEGER, PRICE REAL, TAX_RATE REAL, NET REAL, GST REAL, PAYMENT_DATE TEXT, MEMO TEXT, SUPPLIER TEXT, RECEIPT_FLG TEXT, RECEIPT_FILE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT )";// RECEIPT FILE  //V97 price tax rate

    private String createExpenseCategorySql =
            " CREATE TABLE EXPENSE_CATEGORY ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_NAME TEXT,  VIEW_ORDER INTEGER,  REGISTER_TSTAMP TEXT, UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT)";

    /**
     * Bookings and goods sales point here through PAYMENT_ID. The < 93 step dates each sale by
     * PAYMENT_DATETIME and falls back to INVOICE_ISSUE_DATE. PAYMENT_TYPE_CODE_2 with
     * SALES_FOR_PAYMENT_2 records a second payment type on one payment.
     */
    private String createPaymentSql = // V83 stylist id, V90 invoice, V96 refund
            " CREATE TABLE PAYMENT ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, PAYMENT_DATETIME TEXT, REFUND_DATETIME TEXT," +
                    " PAYMENT_TYPE_CODE TEXT, PAYMENT_TYPE_CODE_2 TEXT, SALES_FOR_PAYMENT_2 REAL, " +
                    "CUSTOMER_ID INTEGER, CUSTOMER_NAME TEXT,  STYLIST_ID INTEGER, PAYMENT_NO INTEGER, " +
                    " MEMO TEXT, INVOICE_FLG TEXT,  INVOICE_ISSUE_DATE TEXT,  INVOICE_DUE_DATE TEXT, " +
                    " UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT )";

    /**
     * seedDefaults fills this table with five rows when it is empty; those rows leave SURCHARGE
     * and PROCESS_TYPE_CODE NULL.
     */
    private String createPaymentMethodSql =
            " CREATE TABLE PAYMENT_METHOD ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, VIEW_ORDER INTEGER, NAME TEXT, SURCHARGE REAL, PROCESS_TYPE_CODE TEXT,  UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT,  DELETE_TSTAMP TEXT)";


    private String createLicenseSql =
            " CREATE TABLE LICENSE ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, START_DATE TEXT, END_DATE TEXT, REGISTER_TSTAMP TEXT )";


    /**
     * A link table with no key: one row per service menu item on a booking, so nothing at the
     * table level stops the same pair being inserted twice.
     */
    private String createServiceMenuSql =
            " CREATE TABLE SERVICE_MENU ( BOOKING_ID INTEGER, SERVICE_MENU_MASTER_ID INTEGER, REGISTER_TSTAMP TEXT )";
    /**
     * GENDER_CODE values are remapped by the < 86 step and by migrateFile. CATEGORY_ID,
     * DEFAULT_LENGTH, SHOW_SHORTCUT_FLG, ICON_COLOR and FAVORITE_FLG match ALTERs in the < 69, <
     * 71, < 84 and < 99 steps.
     */
    private String createServiceMenuMasterSql =
            " CREATE TABLE SERVICE_MENU_MASTER ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, MENU TEXT, PRICE REAL, TAX_TYPE_CODE INTEGER, ICON TEXT, ICON_COLOR INTEGER, GENDER_CODE TEXT, VIEW_ORDER INTEGER, " +//V84 +icon_color
                    " CATEGORY_ID INTEGER, " + //V69
                    " DEFAULT_LENGTH REAL, " + // V71
                    " SHOW_SHORTCUT_FLG TEXT, " + // V71
                    " FAVORITE_FLG TEXT, "+ // V99
                    "UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT,  DELETE_TSTAMP TEXT )";

    private String createServiceMenuCategorySql =
            " CREATE TABLE SERVICE_MENU_CATEGORY ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_NAME TEXT,  VIEW_ORDER INTEGER,  REGISTER_TSTAMP TEXT, UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT)";

    /**
     * Holds a dated rate history per TAX_TYPE: the row with NULL END_DATE is the current rate, and
     * older rows carry the last day they applied. The rebuild path copies NULL-typed rows into
     * types 0, 1 and 2, and the < 93 step reads this table.
     */
    private String createTaxRateSql =
            " CREATE TABLE TAX_RATE ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  TAX_RATE REAL, END_DATE TEXT, TAX_TYPE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";

    /**
     * The < 93 step creates it just before its RateType inserts. It has a default flag for
     * services and one for goods, plus a DELETE_TSTAMP.
     */
    private String createTaxRate2Sql = //V 93
            " CREATE TABLE TAX_RATE_2 ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  VIEW_ORDER INTEGER,  NAME TEXT, RATE REAL, SERVICE_DEFAULT_FLG TEXT, GOODS_DEFAULT_FLG TEXT, REGISTER_TSTAMP TEXT, UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT )";


    /**
     * Still created on a fresh install. On upgraded stores the < 85 step copies its first row into
     * preferences and drops the table.
     */
    private String createReceiptSql =
            " CREATE TABLE RECEIPT ( SALON_NAME_1 TEXT,  SALON_NAME_2 TEXT,  TEL_NO TEXT, BUSINESS_NO TEXT )";


    /**
     * GENDER_CODE, DESEXED_FLG, VET and BREED match the < 72 step, and DECEASED_DATE matches the <
     * 88 step.
     */
    private String createPetSql =
            " CREATE TABLE PET ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  CUSTOMER_ID INTEGER, NAME TEXT, BIRTHDAY TEXT, DECEASED_DATE TEXT, PET_TYPE TEXT, PET_TYPE_DETAIL TEXT,  BREED TEXT, " +
                    " GENDER_CODE TEXT, " +
                    "DESEXED_FLG TEXT, VET TEXT, MEMO TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";

    private String createServicedPetSql =
            " CREATE TABLE SERVICED_PET ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  PET_ID INTEGER, BOOKING_ID INTEGER, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";

    private String createHairColorSql =
            " CREATE TABLE HAIR_COLOR ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  BOOKING_ID INTEGER, COLOR TEXT, TONE TEXT, RATIO REAL, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";


    /**
     * The three gift voucher tables chain by id: GIFT_VOUCHER points at a master row and a
     * payment, and GIFT_VOUCHER_REDEEM points at a voucher and the payment it was redeemed in.
     */
    private String createGiftVoucherMasterSql =
            " CREATE TABLE GIFT_VOUCHER_MASTER ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  VIEW_ORDER INTEGER,  NAME TEXT, PRICE REAL, VALUE REAL, VALID_DAYS INTEGER, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT,  DELETE_TSTAMP TEXT )";

    private String createGiftVoucherSql =
            " CREATE TABLE GIFT_VOUCHER ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  GIFT_VOUCHER_MASTER_ID INTEGER, PAYMENT_ID INTEGER, OWNER_CUSTOMER_ID INTEGER, SALES REAL, DISCOUNT REAL, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";

    private String createGiftVoucherRedeemSql =
            " CREATE TABLE GIFT_VOUCHER_REDEEM ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  GIFT_VOUCHER_ID INTEGER, REDEEM_VALUE REAL, PAYMENT_ID INTEGER, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";


    /**
     * SERVICE_MENU_IDS keeps several menu ids in one TEXT value. BOOKING_ID links the request to a
     * BOOKING row, whose ONLINE_BOOKING_FLG comes from the same < 79 step.
     */
    private String createOnlineBookingSql = //V79 Online booking
            " CREATE TABLE ONLINE_BOOKING ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  BOOKING_ID INTEGER, NAME TEXT, EMAIL TEXT, PHONE TEXT, BOOKING_DATETIME TEXT, REQUEST_DATETIME TEXT, STYLIST_ID INTEGER, SERVICE_MENU_IDS TEXT, MEMO TEXT,  UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT  )";

    /**
     * Has no key, so the same STYLIST_ID and OFF_DATE pair can be stored more than once unless
     * callers check.
     */
    private String createDayOffSql = //v82 day off
            " CREATE TABLE DAY_OFF ( STYLIST_ID INTEGER, OFF_DATE TEXT, REGISTER_TSTAMP TEXT  )";


    /**
     * The < 95 step runs this with db.execSQL rather than execQuietly, so an error there ends the
     * upgrade.
     */
    private String createPetVaccinationSql = //v95 pet vaccination
            " CREATE TABLE PET_VACCINATION ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  CUSTOMER_ID INTEGER,  PET_ID INTEGER,  VACCINATION TEXT, APPLY_DATE TEXT, EXPIRY_DATE TEXT, MEMO TEXT, REGISTER_TSTAMP TEXT, UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT )";


    /**
     * Passes getDatabaseVersion() to the helper, so the framework calls onCreate for a missing
     * file and onUpgrade when the stored version is lower.
     */
    public DatabaseHelper(Context context) {
        super(context, "alrirex.db", null, getDatabaseVersion());
        this.context = context;
    }

    /**
     * Maps the cursor's current row to a TaxRate by column name, so the cursor must come from
     * selectTaxRateSql or select the same names. Every value is read as a string and parsed by
     * StringUtil or DbUtils, whatever storage class the column holds.
     */
    private static TaxRate readTaxRate(Cursor cursor) {
        TaxRate tr = new TaxRate();
        tr.setId(StringUtil.parseIntegerString(cursor.getString(cursor.getColumnIndex("_ID"))));
        tr.setTaxRate(DbUtils.parseDouble(cursor.getString(cursor.getColumnIndex("TAX_RATE"))));
        tr.setEndDate(DbUtils.parseDate(cursor.getString(cursor.getColumnIndex("END_DATE"))));
        tr.setTaxType(cursor.getString(cursor.getColumnIndex("TAX_TYPE")));
        tr.setRegisterTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
        tr.setUpdateTstamp(DbUtils.parseTimestamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
        return tr;
    }


    /**
     * Runs one statement and only logs a SQLiteException instead of throwing it. An ALTER for a
     * column that already exists, or a CREATE for an existing table, therefore doesn't stop the
     * remaining upgrade steps. Other exception types still propagate.
     */
    private static void execQuietly(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            DebugLog.logDebug(TAG, e.getMessage()); //eat up exception if exists
        }
    }

    /**
     * Creates all 29 tables inside one transaction; a throw from any statement skips
     * setTransactionSuccessful, so endTransaction rolls every table back and the exception
     * propagates. The rebuild branch of onUpgrade also calls this after renaming old tables, so
     * each name created here must be free at that point.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.logInfo(TAG, "onCreate");
        // create tables
        db.beginTransaction();
        try {
            db.execSQL(createCustomerSql);
            db.execSQL(createStylistSql);
            db.execSQL(createCatalogPhotoSql);
            db.execSQL(createBookingSql);
            db.execSQL(createGoodsMasterSql);
            db.execSQL(createGoodsCategorySql);
            db.execSQL(createGoodsSaleSql);
            db.execSQL(createExpenseSql);
            db.execSQL(createPaymentSql);
            db.execSQL(createPaymentMethodSql);
            db.execSQL(createExpenseCategorySql);
            db.execSQL(createLicenseSql);
            db.execSQL(createServiceMenuSql);
            db.execSQL(createServiceMenuMasterSql);
            db.execSQL(createTaxRateSql);
            db.execSQL(createReceiptSql);
            db.execSQL(createPetSql);
            db.execSQL(createServicedPetSql);
            db.execSQL(createHairColorSql);
            db.execSQL(createGiftVoucherMasterSql);
            db.execSQL(createGiftVoucherSql);
            db.execSQL(createGiftVoucherRedeemSql);
            db.execSQL(createServiceMenuCategorySql);
            db.execSQL(createOnlineBookingSql);  // v79 online booking
            db.execSQL(createDayOffSql); // v82
            db.execSQL(createStylistCommissionSql); // v83
            db.execSQL(createTaxRate2Sql); // v93
            db.execSQL(createPetVaccinationSql); // v95
            // The < 98 step repeats this inline LOYALTY_REWARD string word for word, so the two
            // copies have to change together.
            db.execSQL(" CREATE TABLE LOYALTY_REWARD ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  CUSTOMER_ID INTEGER,  POINT INTEGER,  PAYMENT_ID INTEGER,  GOODS_ID INTEGER,  DISCOUNT_RATE REAL,  DISCOUNT_VALUE REAL,  ACQUIRE_DATE TEXT, REDEEM_DATE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT) ");
            // Without this call endTransaction discards every table created above.
            db.setTransactionSuccessful();
            DebugLog.logDebug(TAG, "Database Created.");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Patches a database file in place, outside the helper. It stamps a version, makes sure
     * android_metadata holds a locale row, and remaps GENDER_CODE values, then closes the file.
     */
    public static void migrateFile(File file) throws IOException {
        String dbName = file.getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
        DebugLog.logDebugFormatted(TAG, "current db version : tmp db version  %d", db.getVersion());
        // A file reporting a version below 28 is stamped 68, the lowest version the incremental
        // branch of onUpgrade accepts. Versions from 28 to 67 are left alone and would take the
        // rebuild branch if the file is opened through this helper.
        if (db.getVersion() < 28) {
            db.setVersion(68);
        }

        //create android metadata necessary for android os
        db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)");
        // Only an empty table gets a row, holding the JVM default locale string, such as en_AU. An
        // existing row is kept as it is.
        Cursor cursor = db.rawQuery("SELECT * FROM android_metadata", null);
        DebugLog.logDebugFormatted(TAG, "android_metadata row count %d", cursor.getCount());
        if (cursor.getCount() < 1) {
            String locale = Locale.getDefault().toString();
            db.execSQL("INSERT INTO android_metadata (locale) VALUES(?)", new Object[]{locale});
            DebugLog.logDebugFormatted(TAG, "no data in android_metadata, set loacle %s", locale);
        }
        cursor.close();

        DebugLog.logDebugFormatted(TAG, "current db version : tmp db version  %d", db.getVersion());
        // Each statement moves one old code to 10, 11 or 12. No target value appears in any WHERE
        // clause, so statement order cannot move a row twice.
        String[] updateCodeSql = new String[]{
                "UPDATE CUSTOMER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
                "UPDATE CUSTOMER SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
                "UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
                "UPDATE PET SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
                "UPDATE PET SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
                "UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
                "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
                "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
                "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '0'"
        };
        // Run quietly, so a file missing PET or another of these tables still gets the rest of the
        // updates.
        for (String sql : updateCodeSql) {
            execQuietly(db, sql);
        }
        db.close();
    }

    /**
     * Fills empty tax and payment-method data. It reads the device country from the resource
     * configuration and gives db to DatabaseHolder ahead of the TaxRateMgr calls. It seeds a table
     * only when that table has no rows, so onOpen can call it on every open without touching
     * existing data.
     */
    public static void seedDefaults(SQLiteDatabase db, Context context) {

        String country = context.getResources().getConfiguration().locale.getCountry();
        DebugLog.logDebugFormatted(TAG, "country code : %s", country);
        // intial data
        DatabaseHolder.setDatabase(db);
        // if tax_rate is empty, set initial data
        if (TaxRateMgr.findAll(true).size() < 1) {
            // Starts at 10 and takes the value of the first pattern that matches the country code.
            // String.matches must match the whole code, so SE matches HR|SE|DK|NO and yields 25,
            // while a code in no pattern, such as US, keeps 10.
            double rate = 10.0d;
            // A null country skips every pattern and keeps the default of 10.
            if (country != null) {
                if (country.matches("HU")) {
                    rate = 27.0d;
                } else if (country.matches("HR|SE|DK|NO")) {
                    rate = 25.0d;
                } else if (country.matches("IS|GR|FI")) {
                    rate = 24.0d;
                } else if (country.matches("IE|PL|PT")) {
                    rate = 23.0d;
                } else if (country.matches("IT|SI|UY")) {
                    rate = 22.0d;
                } else if (country.matches("NL|ES|CZ|BE|LV|LT|AR")) {
                    rate = 21.0d;
                } else if (country.matches("AL|AM|GB|FR|AT|UA|UZ|TJ|SK|EE|BG|MC|BY|MA")) {
                    rate = 20.0d;
                } else if (country.matches("CY|DE|RO|CO|CL")) {
                    rate = 19.0d;
                } else if (country.matches("TR|AZ|GE|RU")) {
                    rate = 18.0d;
                } else if (country.matches("BR|PE|CN|IL")) {
                    rate = 17.0d;
                } else if (country.matches("MX|PK|JO")) {
                    rate = 16.0d;
                } else if (country.matches("LK|BD|HN|NZ")) {
                    rate = 15.0d;
                } else if (country.matches("ZA")) {
                    rate = 14.0d;
                } else if (country.matches("EG|BO|CR")) {
                    rate = 13.0d;
                } else if (country.matches("IN")) {
                    rate = 12.5d;
                } else if (country.matches("PH")) {
                    rate = 12.0d;
                } else if (country.matches("FJ")) {
                    rate = 9.0d;
                } else if (country.matches("JP")) {
                    rate = 8.0d;
                } else if (country.matches("CH")) {
                    rate = 7.7d;
                } else if (country.matches("SG|TH")) {
                    rate = 7.0d;
                } else if (country.matches("MY")) {
                    rate = 6.0d;
                } else if (country.matches("TW|CA")) {
                    rate = 5.0d;
                }
            }
            // create default tax rate
            RateType rt = new RateType();
            // Named from the localized tax_rate string plus " 1", for example Tax Rate 1, and made
            // the default for both goods and services.
            rt.setName(String.format("%s 1", context.getString(R.string.tax_rate))); //ex.Tax Rate 1
            rt.setRate(rate);
            rt.setGoodsDefaultFlg(true);
            rt.setServiceDefaultFlg(true);
            TaxRateMgr.insert(rt);

            // create default tax free
            rt = new RateType();
            // A zero rate with neither default flag, seeded together with the first, so a tax-free
            // choice exists from the start.
            rt.setName(context.getString(R.string.tax_free));
            rt.setRate(0.0);
            rt.setGoodsDefaultFlg(false);
            rt.setServiceDefaultFlg(false);
            TaxRateMgr.insert(rt);
        }


        // for initial data for table payment_method
        db.beginTransaction();
        Cursor tc = null;
        try {
            // Any existing row, soft-deleted or not, blocks seeding, since the count ignores
            // DELETE_TSTAMP.
            tc = db.rawQuery("Select * from payment_method", null);
            if (tc.getCount() < 1) {
                // Sample data for payment method
                db.execSQL(insertPaymentMethodSql, new String[]{"10", context.getString(R.string.cash), "1"});
                // The seeded rows use explicit ids 10 to 14 with view orders 1 to 5. Because _ID
                // is AUTOINCREMENT, later inserts without an id get ids above 14.
                db.execSQL(insertPaymentMethodSql, new String[]{"11", context.getString(R.string.visa_master), "2"});
                db.execSQL(insertPaymentMethodSql, new String[]{"12", context.getString(R.string.amex_jcb_diners), "3"});
                db.execSQL(insertPaymentMethodSql, new String[]{"13", context.getString(R.string.bank_card), "4"});
                db.execSQL(insertPaymentMethodSql, new String[]{"14", context.getString(R.string.cheque), "5"});

                DebugLog.logDebug(TAG, "initial data for payment_method created　: " + tc.getCount());
            }
            // Committed even when nothing was inserted. A throw from any insert skips this call,
            // so all five rows roll back.
            db.setTransactionSuccessful();
        } finally {
            // The cursor is closed before endTransaction, whether the block completed or threw.
            if (tc != null) {
                tc.close();
            }
            db.endTransaction();
        }
    }

    /**
     * The framework calls this on every open, after onCreate or onUpgrade when either applies.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        DebugLog.logDebug(TAG, "onOpen");
        // From API 28 on, write-ahead logging is turned off for this connection; older releases
        // keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
        // preset data
        seedDefaults(db, context);
        DebugLog.logDebug(TAG, "Database opened. ");
    }

    /**
     * Takes one of two routes by oldVersion. From 68 up, each oldVersion < N block adds what
     * version N introduced, and every block above oldVersion runs in ascending order; for example,
     * from 96 the < 97, < 98 and < 99 blocks run. Below 68, the listed tables are rebuilt from the
     * current create strings and their shared columns copied back. DatabaseHolder receives db
     * first, ahead of the TaxRateMgr and ServiceRepository calls in the < 93 and < 94 steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.logDebug(TAG, String.format("onUpgrade: oldVersion=%d,newVersion=%d", oldVersion, newVersion));
        DatabaseHolder.setDatabase(db);
        if (oldVersion >= 68) {

            if (oldVersion < 69) {
                DebugLog.logDebug(TAG, "old ver < 69");
                DebugLog.logDebug(TAG, "adding zipCode on customer,,,");
                // Most steps go through execQuietly, so a column or table that already exists is
                // only logged and the step carries on.
                execQuietly(db, "ALTER TABLE CUSTOMER ADD COLUMN ZIP_CODE TEXT");
                DebugLog.logDebug(TAG, "creating service_menu_category table,,,");
                execQuietly(db, createServiceMenuCategorySql);
                DebugLog.logDebug(TAG, "add category_id on service_menu_master,,,");
                execQuietly(db, "ALTER TABLE SERVICE_MENU_MASTER ADD COLUMN CATEGORY_ID INTEGER");
            }

            if (oldVersion < 70) {
                DebugLog.logDebug(TAG, "old ver < 70");
                DebugLog.logDebug(TAG, "adding replenishPoint on goodsMaster,,,");
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD COLUMN REPLENISH_POINT INTEGER");
            }

            if (oldVersion < 71) {
                DebugLog.logDebug(TAG, "old ver < 71");
                //add defaule length and show shorcut flg
                DebugLog.logDebug(TAG, "adding default_length, show_shortcut_flg on service menu master,,");
                execQuietly(db, "ALTER TABLE SERVICE_MENU_MASTER ADD COLUMN DEFAULT_LENGTH REAL");
                // SQLite accepts ADD with or without the COLUMN keyword, so the statements in the
                // following steps are the same kind of ALTER.
                execQuietly(db, "ALTER TABLE SERVICE_MENU_MASTER ADD SHOW_SHORTCUT_FLG TEXT");
            }

            if (oldVersion < 72) {
                DebugLog.logDebug(TAG, "old ver < 72");
                DebugLog.logDebug(TAG, "adding phone2 on customer, several fields on pet,,");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD PHONE2 TEXT");
                execQuietly(db, "ALTER TABLE PET ADD GENDER_CODE TEXT");
                execQuietly(db, "ALTER TABLE PET ADD DESEXED_FLG TEXT");
                execQuietly(db, "ALTER TABLE PET ADD VET TEXT");
                execQuietly(db, "ALTER TABLE PET ADD BREED TEXT");
            }

            if (oldVersion < 73) {
                DebugLog.logDebug(TAG, "old ver < 73");
                DebugLog.logDebug(TAG, "adding process_type_code on payment_method ,,,");
                execQuietly(db, "ALTER TABLE PAYMENT_METHOD ADD PROCESS_TYPE_CODE TEXT");
            }

            if (oldVersion < 74) {
                DebugLog.logDebug(TAG, "old ver < 74");
                DebugLog.logDebug(TAG, "adding non_taxable_flg on goods_master ,,,");
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD TAX_FREE_FLG TEXT");
                //add payment type 2
                DebugLog.logDebug(TAG, "adding payment_type_2, sales_for_payment_2 on payment ,,,");
                execQuietly(db, "ALTER TABLE PAYMENT ADD PAYMENT_TYPE_CODE_2 TEXT");
                execQuietly(db, "ALTER TABLE PAYMENT ADD SALES_FOR_PAYMENT_2 REAL");
            }

            if (oldVersion < 75) {
                DebugLog.logDebug(TAG, "old ver < 75");
                DebugLog.logDebug(TAG, "adding referral_customer_id on customer ,,,");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD REFERRAL_CUSTOMER_ID INTEGER");
            }

            if (oldVersion < 76) { //add start /end time for each day of week
                DebugLog.logDebug(TAG, "old ver < 76");
                DebugLog.logDebug(TAG, "adding by day of week start end time on stylist ,,,");
                String[] days = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
                // Adds fourteen columns, MON_START through SUN_END, matching the day columns in
                // createStylistSql.
                for (int i = 0; i < 7; i++) {
                    execQuietly(db, "ALTER TABLE STYLIST ADD " + days[i] + "_START TEXT");
                    execQuietly(db, "ALTER TABLE STYLIST ADD " + days[i] + "_END TEXT");
                }
            }

            if (oldVersion < 77) { //add processing time on boking
                DebugLog.logDebug(TAG, "old ver < 77");
                DebugLog.logDebug(TAG, "adding processing time on booking");
                execQuietly(db, "ALTER TABLE BOOKING ADD BREAK_OFFSET REAL");
                execQuietly(db, "ALTER TABLE BOOKING ADD BREAK_LENGTH REAL");
            }

            if (oldVersion < 78) { //add photo flg on goods
                DebugLog.logDebug(TAG, "old ver < 78");
                DebugLog.logDebug(TAG, "adding photo_flg on goods_master");
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD PHOTO_FLG TEXT");
            }

            if (oldVersion < 79) { // ONLINE BOOKING
                DebugLog.logDebug(TAG, "old ver < 79");
                DebugLog.logDebug(TAG, "creating online_booking table");
                execQuietly(db, createOnlineBookingSql); // V79 ONLINE BOOKING
                DebugLog.logDebug(TAG, "add online_booking_flg to booking");
                execQuietly(db, "ALTER TABLE BOOKING ADD ONLINE_BOOKING_FLG TEXT");
            }

            if (oldVersion < 80) { // EXPENSE RECEIPT FLG
                DebugLog.logDebug(TAG, "old ver < 80");
                DebugLog.logDebug(TAG, "adding receipt_flg on expense");
                execQuietly(db, "ALTER TABLE EXPENSE ADD RECEIPT_FLG TEXT");
            }

            if (oldVersion < 81) { // add alert フィールド
                DebugLog.logDebug(TAG, "old ver < 81");
                DebugLog.logDebug(TAG, "adding alert on customer");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD ALERT TEXT");
            }

            if (oldVersion < 82) {//day off
                DebugLog.logDebug(TAG, "old ver < 82");
                DebugLog.logDebug(TAG, "adding day_off table");
                execQuietly(db, createDayOffSql); // v82
            }

            if (oldVersion < 83) {//commission
                DebugLog.logDebug(TAG, "old ver < 83");
                DebugLog.logDebug(TAG, "adding commission related table/columns");
                execQuietly(db, createStylistCommissionSql); // v83
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD COMMISSION_RATE REAL");
                execQuietly(db, "ALTER TABLE PAYMENT ADD STYLIST_ID INTEGER");
            }

            if (oldVersion < 84) {
                DebugLog.logDebug(TAG, "old ver < 84");
                DebugLog.logDebug(TAG, "adding icon_color on service_menu_master");
                execQuietly(db, "ALTER TABLE SERVICE_MENU_MASTER ADD ICON_COLOR INTEGER");
            }

            if (oldVersion < 85) {
                DebugLog.logDebug(TAG, "old ver < 85");
                //migrate receipt info
                try {
                    DebugLog.logDebug(TAG, "migrating receipt to preference");
                    // Only the first RECEIPT row is copied: moveToFirst is false for an empty
                    // table, and later rows are ignored.
                    String sql = "SELECT " + "SALON_NAME_1" + ", " + "SALON_NAME_2" + ", " + "TEL_NO" + ", " + "BUSINESS_NO" + " FROM " + "RECEIPT";
                    DebugLog.logDebug(TAG, sql);
                    Cursor tc = db.rawQuery(sql, null);
                    if (tc.moveToFirst()) {
                        au.com.alrirex.util.AppPreferences.setReceiptSalonName1(tc.getString(tc.getColumnIndex("SALON_NAME_1")));
                        au.com.alrirex.util.AppPreferences.setReceiptSalonName2(tc.getString(tc.getColumnIndex("SALON_NAME_2")));
                        au.com.alrirex.util.AppPreferences.setReceiptTelNo(tc.getString(tc.getColumnIndex("TEL_NO")));
                        au.com.alrirex.util.AppPreferences.setReceiptOtherInfo(tc.getString(tc.getColumnIndex("BUSINESS_NO")));
                    }
                    tc.close();
                } catch (Exception e) {
                    // A missing RECEIPT table or column ends up here and is only logged; the drop
                    // below still runs.
                    DebugLog.logDebugFormatted(TAG, "error on reading RECEIPT table --> iOS data, OK. %s", e.getMessage());
                }
                // drop the receipt table
                String[] dtable = {"RECEIPT"};
                for (String table : dtable) {
                    // IF EXISTS together with execQuietly keeps the drop from failing when RECEIPT
                    // isn't there.
                    String sql = "DROP TABLE IF EXISTS " + table;
                    DebugLog.logDebug(TAG, sql);
                    execQuietly(db, sql);
                }
            }

            if (oldVersion < 86) { //Gender compatible with iOS
                DebugLog.logDebug(TAG, "old ver < 86");
                DebugLog.logDebug(TAG, "changing genderCode for customer/pet/serviceMenu to matching Android and iOS");
                // CUSTOMER and PET map 0, 1, 2 and 3 to 11, 12, 10 and 10. SERVICE_MENU_MASTER
                // maps 3, 4, 2, 1 and 0 to 11, 12, 10, 11 and 10. No target is a source in any
                // WHERE clause, so each row changes at most once whatever the order.
                String[] updateCodeSql = new String[]{
                        "UPDATE CUSTOMER SET GENDER_CODE = '11' WHERE GENDER_CODE = '0'",
                        "UPDATE CUSTOMER SET GENDER_CODE = '12' WHERE GENDER_CODE = '1'",
                        "UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
                        "UPDATE PET SET GENDER_CODE = '11' WHERE GENDER_CODE = '0'",
                        "UPDATE PET SET GENDER_CODE = '12' WHERE GENDER_CODE = '1'",
                        "UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
                        "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '3'",
                        "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '12' WHERE GENDER_CODE = '4'",
                        "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
                        "UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
                        "UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
                        "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
                        "UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '0'"
                };
                for (String sql : updateCodeSql) {
                    execQuietly(db, sql);
                }
            }

            if (oldVersion < 87) { //non_named_flg
                DebugLog.logDebug(TAG, "old ver < 87");
                DebugLog.logDebug(TAG, "adding non_named_flg on booking");
                execQuietly(db, "ALTER TABLE BOOKING ADD NON_NAMED_FLG TEXT");
            }

            if (oldVersion < 88) {
                DebugLog.logDebug(TAG, "old ver < 88");
                DebugLog.logDebug(TAG, "adding deceased_date on pet");
                execQuietly(db, "ALTER TABLE PET ADD DECEASED_DATE TEXT");
            }

            if (oldVersion < 89) {
                DebugLog.logDebug(TAG, "old ver < 89");
                DebugLog.logDebug(TAG, "whatsapp line flg");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD WHATSAPP_FLG TEXT");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD LINE_FLG TEXT");
            }

            if (oldVersion < 90) {
                DebugLog.logDebug(TAG, "old ver < 90");
                DebugLog.logDebug(TAG, "add invoice");
                execQuietly(db, "ALTER TABLE PAYMENT ADD INVOICE_FLG TEXT");
                execQuietly(db, "ALTER TABLE PAYMENT ADD INVOICE_DUE_DATE TEXT");
                execQuietly(db, "ALTER TABLE PAYMENT ADD INVOICE_ISSUE_DATE TEXT");
            }

            if (oldVersion < 91) {
                DebugLog.logDebug(TAG, "old ver < 91");
                DebugLog.logDebug(TAG, "backup/restore ver2");
                String[] tables = {"GOODS_MASTER", "EXPENSE"};
                String[] fields = {"PHOTO", "RECEIPT"};
                // Pairs tables[i] with fields[i]: GOODS_MASTER gets PHOTO_FILE from PHOTO_FLG, and
                // EXPENSE gets RECEIPT_FILE from RECEIPT_FLG.
                for (int i = 0; i < 2; i++) {
                    String table = tables[i];
                    String field = fields[i];
                    // ADD BACKUPFILE FIELD
                    execQuietly(db, "ALTER TABLE " + table + " ADD " + field + "_FILE TEXT");
                    // Rows whose flag is 1 get the file name <_ID>.jpg, so _ID 42 becomes 42.jpg;
                    // other rows keep a NULL file. This query and the UPDATE are not quiet, so a
                    // missing flag column stops the upgrade.
                    Cursor cursor = db.query(table, new String[]{"_ID"}, field + "_FLG = 1", null, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String id = Integer.toString(cursor.getInt(0));
                        String filename = id + ".jpg";
                        DebugLog.logDebugFormatted(TAG, "migrating %s %s", table, filename);
                        db.execSQL("UPDATE " + table + " set " + field + "_FILE = ? WHERE _ID = ? ", new String[]{filename, id});
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // add calendar event identifier
                execQuietly(db, "ALTER TABLE BOOKING ADD CALENDAR_EVENT_IDENTIFIER TEXT");


            }
            // Adds the DELETE_TSTAMP column that createCustomerSql ends with.
            if (oldVersion < 92) { //delete tstamp for customer
                DebugLog.logDebug(TAG, "old ver < 92");
                DebugLog.logDebug(TAG, "delete_tstamp on customer");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD DELETE_TSTAMP TEXT");

            }
            if (oldVersion < 93) { //rate2 and tax_rate
                //add tax rate 2 table
                DebugLog.logDebug(TAG, "old ver < 93");
                DebugLog.logDebug(TAG, "create tax_rate_2");
                execQuietly(db, createTaxRate2Sql);
                // add tax rate id on goods_master
                DebugLog.logDebug(TAG, "flexible tax rate : add tax_rate_id on goods_master");
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD TAX_RATE_ID INTEGER");
                // migrate data and insert goodsMaster tax rate id
                int defaultGoodsTaxRateId = 0;
                // Under the shared-rate preference, type-0 rates become localized tax_rate entries
                // numbered from 1. Otherwise type-1 rates become service entries and type-2 rates
                // become goods entries. In each list, index 0 gets the default flag or flags, and
                // every later entry gets its end date as DELETE_TSTAMP.
                if (au.com.alrirex.util.AppPreferences.isSameTaxrateGoodsService()) {
                    // loadTaxRates returns the current rate first and then ended rates with the
                    // newest end date first, so index 0 is the newest rate.
                    List<TaxRate> rates = loadTaxRates("0", db);
                    for (int i = 0; i < rates.size(); i++) {
                        TaxRate rate = rates.get(i);
                        double rateValue = rate == null ? 0.0 : rate.getTaxRate();
                        RateType rt = new RateType();
                        rt.setName(String.format("%s %d", context.getString(R.string.tax_rate), i + 1));
                        rt.setRate(rateValue);
                        if (i == 0) {
                            rt.setServiceDefaultFlg(true);
                            rt.setGoodsDefaultFlg(true);
                        } else {
                            // Entries after index 0 always come from the END_DATE is not null
                            // query, so their end date is set.
                            rt.setDeleteTstamp(rate.getEndDate());
                        }
                        TaxRateMgr.insert(rt);
                        if (i == 0) {
                            // Only index 0's id is kept as the goods default. If no rates were
                            // loaded, defaultGoodsTaxRateId stays 0.
                            defaultGoodsTaxRateId = rt.getId();
                        }
                    }
                } else {
                    List<TaxRate> services = loadTaxRates("1", db);
                    for (int i = 0; i < services.size(); i++) {
                        TaxRate rate = services.get(i);
                        double rateValue = rate == null ? 0.0 : rate.getTaxRate();
                        RateType rt = new RateType();
                        rt.setName(String.format("%s %d", context.getString(R.string.service), i + 1));
                        rt.setRate(rateValue);
                        if (i == 0) {
                            rt.setServiceDefaultFlg(true);
                        } else {
                            rt.setDeleteTstamp(rate.getEndDate());
                        }
                        TaxRateMgr.insert(rt);
                    }
                    List<TaxRate> goods = loadTaxRates("2", db);
                    for (int i = 0; i < goods.size(); i++) {
                        TaxRate rate = goods.get(i);
                        double rateValue = rate == null ? 0.0 : rate.getTaxRate();
                        RateType rt = new RateType();
                        rt.setName(String.format("%s %d", context.getString(R.string.goods), i + 1));
                        rt.setRate(rateValue);
                        if (i == 0) {
                            rt.setGoodsDefaultFlg(true);
                        } else {
                            rt.setDeleteTstamp(rate.getEndDate());
                        }
                        TaxRateMgr.insert(rt);
                        if (i == 0) {
                            defaultGoodsTaxRateId = rt.getId();
                        }
                    }
                }
                // A NULL TAX_FREE_FLG matches neither this != 1 nor the = 1 below under SQL
                // comparison rules, so such goods keep a NULL TAX_RATE_ID until the < 94 step.
                db.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG != 1", new String[]{Integer.toString(defaultGoodsTaxRateId)});
                RateType rt = new RateType();
                rt.setName(context.getString(R.string.tax_free));
                rt.setRate(0.0);
                // The tax-free RateType is inserted inside this statement, and the id
                // TaxRateMgr.insert returns becomes TAX_RATE_ID for goods flagged 1.
                db.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG = 1", new String[]{Integer.toString(TaxRateMgr.insert(rt))});

                // add tax rate on booking & goods_sale
                DebugLog.logDebug(TAG, "add tax_rate on booking and goods_sale");
                execQuietly(db, "ALTER TABLE BOOKING ADD TAX_RATE REAL");
                execQuietly(db, "ALTER TABLE GOODS_SALE ADD TAX_RATE REAL");
                // migrate each sale data's tax rate
                Cursor gsCur = db.rawQuery("SELECT GOODS_SALE._ID, PAYMENT_DATETIME,  INVOICE_ISSUE_DATE FROM GOODS_SALE, PAYMENT WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID", null);
                Map<Integer, Date> gsData = new HashMap<>();
                gsCur.moveToFirst();
                while (!gsCur.isAfterLast()) {
                    int id = gsCur.getInt(0);
                    Date date = DbUtils.parseDateTime(gsCur.getString(1)); //payment date on automation field
                    if (date == null) date = DbUtils.parseDate(gsCur.getString(2)); // payment date on manual
                    if (date != null) {
                        gsData.put(id, date);
                    } else {
                        DebugLog.logDebugFormatted(TAG, "unexpected migration data %d", id);
                    }
                    gsCur.moveToNext();
                }
                gsCur.close();
                // update taxRate
                List<TaxRate> gsRates = loadTaxRates(au.com.alrirex.util.AppPreferences.isSameTaxrateGoodsService() ? "0" : "2", db);
                if (gsRates.isEmpty()) gsData.clear();
                for (Map.Entry<Integer, Date> entry : gsData.entrySet()) {
                    // The Double from findTaxRateForDate is bound as text through toString, for
                    // example 10.0.
                    db.execSQL("UPDATE GOODS_SALE SET TAX_RATE = ? WHERE _ID = ?", new String[]{findTaxRateForDate(entry.getValue(), gsRates).toString(), Integer.toString(entry.getKey())});
                }
                DebugLog.logDebugFormatted(TAG, "goods sale %d record migrated", gsData.size());
                // migrate service sales
                Cursor bookingCur = db.rawQuery("SELECT BOOKING._ID, PAYMENT_DATETIME,  INVOICE_ISSUE_DATE FROM BOOKING, PAYMENT WHERE BOOKING.PAYMENT_ID = PAYMENT._ID AND PAYMENT_ID IS NOT NULL", null);
                Map<Integer, Date> bookingData = new HashMap<>();
                bookingCur.moveToFirst();
                while (!bookingCur.isAfterLast()) {
                    int id = bookingCur.getInt(0);
                    Date date = DbUtils.parseDateTime(bookingCur.getString(1)); //payment date on automation field
                    if (date == null) date = DbUtils.parseDate(bookingCur.getString(2)); // payment date on manual
                    if (date != null) {
                        bookingData.put(id, date);
                    } else {
                        DebugLog.logDebugFormatted(TAG, "unexpected migration data %d", id);
                    }
                    bookingCur.moveToNext();
                }
                bookingCur.close();
                // update taxRate
                List<TaxRate> bookingRates = loadTaxRates(au.com.alrirex.util.AppPreferences.isSameTaxrateGoodsService() ? "0" : "1", db);
                if (bookingRates.isEmpty()) bookingData.clear();
                for (Map.Entry<Integer, Date> entry : bookingData.entrySet()) {
                    db.execSQL("UPDATE BOOKING SET TAX_RATE = ? WHERE _ID = ?", new String[]{findTaxRateForDate(entry.getValue(), bookingRates).toString(), Integer.toString(entry.getKey())});
                }
                DebugLog.logDebugFormatted(TAG, "service sale %d record migrated", bookingData.size());
            }

            if (oldVersion < 94) {
                DebugLog.logDebug(TAG, "old ver < 94");
                // zero tax rate for sales of tax free goods
                Cursor cursor = db.rawQuery("SELECT GOODS_SALE._ID FROM GOODS_SALE, GOODS_MASTER WHERE GOODS_MASTER._ID = GOODS_SALE.GOODS_ID AND TAX_FREE_FLG = 1", null);
                List<Integer> idArray = new ArrayList<Integer>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    idArray.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
                cursor.close();
                for (Integer id : idArray) {
                    db.execSQL("UPDATE GOODS_SALE SET TAX_RATE = 0 WHERE _ID = ?", new String[]{Integer.toString(id)});
                }
                DebugLog.logDebugFormatted(TAG, "taxFree goods sales migrated : %d", idArray.size());
                // set the tax free rate id on goods without tax flag and tax rate id
                ServiceRepository.refresh();
                db.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG IS NULL AND TAX_RATE_ID IS NULL", new String[]{Integer.toString(ServiceRepository.getTaxFreeRate().getId())});
            }

            // Creates PET_VACCINATION with plain execSQL, unlike the other table creations, so an
            // existing table throws out of onUpgrade.
            if (oldVersion < 95) {
                DebugLog.logDebug(TAG, "old ver < 95. Add Pet_Vaccination");
                //V95 ADD PET_VACCINATION
                db.execSQL(createPetVaccinationSql);
            }

            if (oldVersion < 96) { //fee refund for partial refund
                DebugLog.logDebug(TAG, "old ver < 96 Refund");
                // Adds the refund amounts and quantity and the payment's REFUND_DATETIME that the
                // create strings list under V96.
                execQuietly(db, "ALTER TABLE BOOKING ADD FEE_REFUND REAL");
                execQuietly(db, "ALTER TABLE BOOKING ADD TIP_REFUND REAL");
                execQuietly(db, "ALTER TABLE GOODS_SALE ADD SALES_REFUND REAL");
                execQuietly(db, "ALTER TABLE GOODS_SALE ADD QUANTITY_REFUND INTEGER");
                execQuietly(db, "ALTER TABLE PAYMENT ADD REFUND_DATETIME TEXT");
            }

            if (oldVersion < 97) { //expense with tax rate
                DebugLog.logDebug(TAG, "old ver < 97 Expense -> Price with tax rate");
                execQuietly(db, "ALTER TABLE EXPENSE ADD PRICE REAL");
                execQuietly(db, "ALTER TABLE EXPENSE ADD TAX_RATE REAL");

                // migrate from net and gst
                Cursor cursor = db.rawQuery("SELECT _ID, NET, GST FROM EXPENSE", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int val1 = cursor.getInt(0);
                    double val2 = cursor.getDouble(1);
                    double val3 = cursor.getDouble(2);
                    // PRICE becomes NET + GST, and TAX_RATE becomes GST as a percentage of NET.
                    // For example, NET 100 and GST 10 give PRICE 110 and TAX_RATE 10. A zero NET
                    // gives rate 0 instead of dividing by zero.
                    db.execSQL("UPDATE EXPENSE SET PRICE = ?, TAX_RATE = ? WHERE _ID = ? ", new Object[]{val2 + val3, val2 == 0 ? 0 : (val3 * 100) / val2, val1});
                    cursor.moveToNext();
                }
                cursor.close();
            }

            if (oldVersion < 98) { //loyalty point
                DebugLog.logDebug(TAG, "old ver < 98 LOYALTY_POINT");
                // Same statement as in onCreate, run quietly so an existing LOYALTY_REWARD is only
                // logged.
                execQuietly(db, " CREATE TABLE LOYALTY_REWARD ( _ID INTEGER PRIMARY KEY AUTOINCREMENT,  CUSTOMER_ID INTEGER,  POINT INTEGER,  PAYMENT_ID INTEGER,  GOODS_ID INTEGER,  DISCOUNT_RATE REAL,  DISCOUNT_VALUE REAL,  ACQUIRE_DATE TEXT, REDEEM_DATE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT) ");
                //LOYALTY POINT
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD LOYALTY_POINT INTEGER");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD CURRENT_POINT INTEGER");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD LIFETIME_POINT INTEGER");
                execQuietly(db, "ALTER TABLE CUSTOMER ADD LAST_POINT_ACQUIRE_DATE TEXT");
            }
            // Adds the favorite flag to goods as INTEGER and to service menus as TEXT, matching
            // the two create strings.
            if (oldVersion < 99) { //favorite gs
                DebugLog.logDebug(TAG, "old ver < 99 FAVORITE GS");
                execQuietly(db, "ALTER TABLE GOODS_MASTER ADD FAVORITE_FLG INTEGER");
                execQuietly(db, "ALTER TABLE SERVICE_MENU_MASTER ADD FAVORITE_FLG TEXT");
            }
        } else { //version < 68
            // get table list
            String[] tables = new String[]{"CUSTOMER", "BOOKING", "CATALOG_PHOTO", "STYLIST", "GOODS_MASTER", "GOODS_SALE", "EXPENSE",
                    "PAYMENT", "EXPENSE_CATEGORY", "LICENSE", "SERVICE_MENU", "SERVICE_MENU_MASTER", "TAX_RATE",
                    "RECEIPT", "PAYMENT_METHOD", "PET", "SERVICED_PET", "GOODS_CATEGORY", "HAIR_COLOR",
                    "GIFT_VOUCHER_MASTER", "GIFT_VOUCHER", "GIFT_VOUCHER_REDEEM"};
            // get all tables to temp tables
            db.beginTransaction();
            // Each listed table is renamed to temp_<name>. A rename that fails, for example
            // because the table is absent, is logged and the loop goes on. Tables not in the list
            // are simply created fresh by onCreate.
            try {
                for (String table : tables) {
                    String tempName = "temp_" + table;
                    try {
                        DebugLog.logDebug(TAG, "backup old table " + table);
                        String sql = "ALTER TABLE " + table + " RENAME TO " + tempName;
                        db.execSQL(sql);
                    } catch (Exception e) {
                        DebugLog.logWarning(TAG, table + "\n" + e.getMessage());
                    }
                }
                // apply new database defition
                DebugLog.logDebug(TAG, "create new tables");
                // Recreates every table at the current definition. onCreate's own transaction
                // nests inside this one, so nothing is committed until the outer
                // setTransactionSuccessful and endTransaction.
                onCreate(db);

                // get current table list
                for (String table : tables) {
                    String tempName = "temp_" + table;
                    // Copies only the columns found in both old and new layouts, in the old
                    // table's order. For example, old (_ID, NAME, FAX) and new (_ID, NAME, EMAIL)
                    // give INSERT INTO t (_ID,NAME) SELECT _ID,NAME from temp_t. New columns stay
                    // NULL, and old-only columns go away with the temp table.
                    try {
                        // get table columns
                        List<String> tempFields = getColumnNames(db, tempName);
                        List<String> fields = getColumnNames(db, table);
                        // use common columns
                        tempFields.retainAll(fields);
                        // copy old data to new tables
                        DebugLog.logDebug(TAG, "copying old table data to new table : " + table);
                        String ss = joinNames(tempFields, ",");
                        String migrationSql = String.format("INSERT INTO %s (%s) SELECT %s from %s", table, ss, ss, tempName);
                        db.execSQL(migrationSql);
                        // The temp table is dropped only after a successful copy; if the copy
                        // throws, temp_<name> is left in place and a warning is logged.
                        db.execSQL("DROP TABLE " + tempName);
                    } catch (Exception e) {
                        DebugLog.logWarning(TAG, table + "\n" + e.getMessage());
                    }
                }

                // Marks the renames, the new tables and every copy that succeeded to be committed
                // together by endTransaction.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // copy untyped tax rates into each tax type
            Cursor tc = db.rawQuery("SELECT TAX_RATE, END_DATE from TAX_RATE where TAX_TYPE IS NULL", null);
            // Each TAX_RATE row without a TAX_TYPE is inserted three more times, with types 0, 1
            // and 2 and fresh timestamps. The DELETE after the loop then removes the untyped
            // originals, so every old rate ends up once per type.
            DebugLog.logDebug(TAG, "null type count :" + tc.getCount());
            tc.moveToFirst();
            while (!tc.isAfterLast()) {
                String taxRate = tc.getString(tc.getColumnIndex("TAX_RATE"));
                String endDate = tc.getString(tc.getColumnIndex("END_DATE"));
                DebugLog.logDebug(TAG, "rate : " + taxRate + " endDate : " + endDate);
                db.execSQL("INSERT INTO TAX_RATE(TAX_RATE,END_DATE, TAX_TYPE, UPDATE_TSTAMP,REGISTER_TSTAMP) VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", new String[]{taxRate, endDate, "0"});
                db.execSQL("INSERT INTO TAX_RATE(TAX_RATE,END_DATE, TAX_TYPE, UPDATE_TSTAMP,REGISTER_TSTAMP) VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", new String[]{taxRate, endDate, "1"});
                db.execSQL("INSERT INTO TAX_RATE(TAX_RATE,END_DATE, TAX_TYPE, UPDATE_TSTAMP,REGISTER_TSTAMP) VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))", new String[]{taxRate, endDate, "2"});
                tc.moveToNext();
            }
            tc.close();
            // The copies inserted above all have a TAX_TYPE, so only the original untyped rows
            // match here.
            db.execSQL("DELETE from TAX_RATE where TAX_TYPE IS NULL");


            // Only stores at version 60 or lower get this. Each payment's customer_id becomes the
            // highest customer_id among its bookings; for example, bookings (payment 5, customer
            // 3) and (payment 5, customer 8) give payment 5 customer 8. Any failure is printed and
            // skipped.
            if (oldVersion <= 60) {
                try {
                    // migration to payment model
                    Cursor c2 = db.rawQuery("select max(customer_id),  payment_id from booking where payment_id is not null group by payment_id", null);
                    List<Integer[]> updatedCsPay = new ArrayList<Integer[]>();
                    while (c2.moveToNext()) {
                        updatedCsPay.add(new Integer[]{c2.getInt(0), c2.getInt(1)});
                        DebugLog.logDebug(TAG, "found cust_id " + c2.getInt(0) + " pay id : " + c2.getInt(1));
                    }
                    c2.close();
                    for (Integer[] i : updatedCsPay) {
                        // Each pair is {customer id, payment id}, bound in that order to the SET
                        // and WHERE placeholders.
                        db.execSQL("update payment set customer_id = ? where _id = ?", i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads column names from a LIMIT 1 query, which reports them even for an empty table. The
     * names are copied into an ArrayList because the rebuild calls retainAll on the result, and
     * the fixed-size Arrays.asList view would reject that as soon as an element had to be removed.
     * A missing table makes rawQuery throw, and the rebuild loop catches that.
     */
    private static List<String> getColumnNames(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        List<String> cList = null;
        try {
            String temp = "SELECT * FROM " + table + " LIMIT 1";
            cursor = db.rawQuery(temp, null);
            if (cursor != null) {
                cList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cList;
    }

    // joins the names with the separator between them
    private static String joinNames(List<String> names, String separator) {
        // For example, [_ID, NAME] with "," gives "_ID,NAME", which is the column list format the
        // rebuild's INSERT ... SELECT needs.
        StringBuilder builder = new StringBuilder();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                builder.append(separator);
            }
            builder.append(names.get(i));
        }
        return builder.toString();
    }

    /**
     * Builds one type's rate history with the current rate first. mode is the TAX_TYPE string:
     * "0", "1" or "2" in the callers. Ended rows come sorted by END_DATE descending, and the
     * open-ended row, if any, is then put at index 0. For example, current 10 plus ended 8 and 5,
     * where 8 ended later, gives [10, 8, 5].
     */
    private static final List<TaxRate> loadTaxRates(String mode, SQLiteDatabase db) {
        String sql = selectTaxRateSql + " where TAX_TYPE = ? AND END_DATE is not null order by END_DATE desc";
        Cursor cursor = DbUtils.queryWithArg(sql, mode, db, TAG);
        List<TaxRate> list = new ArrayList<TaxRate>();
        cursor.moveToFirst();
        TaxRate tempRate;
        while (!cursor.isAfterLast()) {
            tempRate = readTaxRate(cursor);
            list.add(tempRate);
            cursor.moveToNext();
        }
        cursor.close();
        // The open-ended rate is inserted at index 0 after the loop, so it leads the list whatever
        // the ended rates' dates are.
        TaxRate rate = loadCurrentTaxRate(mode, db);
        if (rate != null) {
            list.add(0, rate);
        }
        return list;
    }

    /**
     * Returns the row with NULL END_DATE for the given type, or null when there is none. If
     * several such rows exist, only the first one the query returns is used.
     */
    private static final TaxRate loadCurrentTaxRate(String mode, SQLiteDatabase db) {
        // allow only one row
        String sql = selectTaxRateSql + " where TAX_TYPE = ? and END_DATE is null";
        Cursor cursor = DbUtils.queryWithArg(sql, mode, db, TAG);
        // An empty result closes the cursor before returning null, so no cursor is left open on
        // this path.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        TaxRate tr = readTaxRate(cursor);
        cursor.close();
        return tr;
    }

    /**
     * Holds one TAX_RATE row for the < 93 migration. readTaxRate fills the id and timestamps
     * through BaseEntity setters and the rate, type and end date here.
     */
    private static class TaxRate extends BaseEntity {
        private static final long serialVersionUID = -1554330805657507235L;
        private Double taxRate;
        private String taxType;
        private Date endDate;

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public void setTaxType(String type) {
            this.taxType = type;
        }

        public Double getTaxRate() {
            return taxRate;
        }

        public void setTaxRate(Double taxRate) {
            this.taxRate = taxRate;
        }
    }

    /**
     * Picks the rate in force on a date from a list shaped by loadTaxRates. Each entry after the
     * first is an ended rate stretched to the last millisecond of its end day, and the first one
     * the date falls after yields the entry before it. For example, with [10, 8 ending on day E1,
     * 5 ending on an earlier day E2], a date after E1 gives 10, a date between them gives 8, and a
     * date on or before E2 gives 5. A one-entry list returns that rate for any date.
     */
    private static Double findTaxRateForDate(Date date, List<TaxRate> taxRate) {
        if (date == null) {
            // A null date is treated as the current time.
            date = new GregorianCalendar().getTime();
        }
        if (taxRate.size() == 1) {
            return taxRate.get(0).getTaxRate();
        }
        // 86,400,000 ms is one day, so adding it minus 1 means a sale on the end day itself still
        // counts as inside that rate.
        long oneDayInMillis = 86400000L;
        for (int i = 1; i < taxRate.size(); i++) {
            TaxRate tmpRate = taxRate.get(i);
            // end of the end date
            Date endDate = new Date(tmpRate.getEndDate().getTime() + oneDayInMillis - 1);
            if (date.after(endDate)) {
                return taxRate.get(i - 1).getTaxRate();
            }
        }
        // A date on or before every end date falls back to the last entry, the oldest rate.
        return taxRate.get(taxRate.size() - 1).getTaxRate();
    }

    /**
     * Must equal the highest N in onUpgrade's oldVersion < N ladder. Raising it needs a new step
     * and the matching change in the create strings.
     */
    public static int getDatabaseVersion() {
        return 99;
    }

}
