/*
 * Holds the metadata stored in sync.properties. The three-argument constructor and
 * toPropertiesString serve the upload side, writing key=value lines that include live customer and
 * booking counts taken at the time of the call. The Properties constructor serves the download
 * side and reads the same keys back. Version code, counts and the seconds flag are filled only by
 * the Properties constructor.
 */
package au.com.alrirex.util;

import au.com.alrirex.BaseApplication;

import app.data.BookingMgr;
import app.data.CustomerMgr;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class SyncProperties {

    private String appVersion;
    private String deviceName;
    private long dbTimestamp;
    private boolean tstampInSeconds;

    private int appVersionCode;
    private int customerCount;
    private int bookingCount;

    public SyncProperties(String appVersion, String deviceName, long dbTstamp) {
        this.appVersion = appVersion;
        this.deviceName = deviceName;
        this.dbTimestamp = dbTstamp;
    }

    public String toPropertiesString() throws DbxException, IOException {
        StringBuilder contents = new StringBuilder();
        String newLine = "\n";
        contents.append(String.format(Locale.ENGLISH, "%s=%d", "db_tstamp", dbTimestamp)).append(newLine);
        contents.append(String.format("%s=%s", "device_name", deviceName)).append(newLine);
        contents.append(String.format(Locale.ENGLISH, "%s=%s", "app_version", appVersion)).append(newLine);
        contents.append(String.format(Locale.ENGLISH, "%s=%d", "cust_record_count", CustomerMgr.count2())).append(newLine);
        contents.append(String.format(Locale.ENGLISH, "%s=%d", "booking_record_count", BookingMgr.countAll())).append(newLine);

        return contents.toString();
    }

    public int getBookingCount() {
        return bookingCount;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public long getDbTimestamp() {
        return dbTimestamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isTstampInSeconds() {
        return tstampInSeconds;
    }

    public SyncProperties(Properties prop) {
        if (prop != null) {
            try {

                // The value is parsed as a double and then truncated, so a value with a fraction
                // is accepted. Values up to 999999999999 are taken as seconds: 1500000000 becomes
                // 1500000000000 with tstampInSeconds set, while 1500000000000 is kept as it is.
                long tmpTstamp = Double.valueOf(prop.getProperty("db_tstamp")).longValue();
                dbTimestamp = tmpTstamp;
                // small values are timestamps in seconds

                if (tmpTstamp <= 999999999999L) {
                    dbTimestamp = tmpTstamp * 1000;
                    tstampInSeconds = true;
                }
                appVersion = prop.getProperty("app_version");
                // e.g. 1.4.8 -> 148
                appVersionCode = Integer.parseInt(appVersion.replace(".", ""));
                // A missing count defaults to 0.
                customerCount = prop.getProperty("cust_record_count") == null ? 0 : Integer.valueOf(prop.getProperty("cust_record_count"));
                bookingCount = prop.getProperty("booking_record_count") == null ? 0 : Integer.valueOf(prop.getProperty("booking_record_count"));
                deviceName = prop.getProperty("device_name");

            } catch (NumberFormatException e) {
                if (BaseApplication.isDebuggable) {
                    e.printStackTrace();
                }
            }
        }


    }
}
