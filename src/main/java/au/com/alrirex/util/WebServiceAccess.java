/*
 * Talks to the app's server over OkHttp and turns its XML replies into entity objects.
 * checkSubscription and getServerInfo build a URI from the server constants and call get, which
 * goes through execute2. They then pass the Response to a parse method that reads the whole body,
 * closes it and picks values out by tag name. execute2 builds a new client for each call, answers
 * authentication challenges with basic credentials, and returns null for any status other than
 * 200, so each parse method treats null as "no result".
 */
package au.com.alrirex.util;

import android.os.Build;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.SubscriptionStatus;
import au.com.alrirex.db.entity.VersionInfo;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import app.support.AppConstants;
import app.support.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WebServiceAccess {
    private static final String TAG = "WebServiceAccess";

    /**
     * Plain GET with normal protocol negotiation; like every call through execute2, the result is
     * null unless the final status is 200.
     */
    static Response get(URI uri) throws IOException {
        Request r = new Request.Builder()
                .url(uri.toURL())
                .get()
                .build();
        return execute2(r, false);
    }

    /**
     * Form POST that does not force HTTP/1.1.
     */
    static Response postForm(URI uri, Map<String, String> parameters) throws IOException {
        return send(uri, parameters, false);
    }

    /**
     * Encodes every non-null entry of parameters into a URL-encoded form body, in the map's
     * iteration order. A null value is logged with length 0 and then left out, so the server sees
     * that key as absent rather than empty.
     */
    static Response send(URI uri, Map<String, String> parameters, boolean useHttp1Only) throws IOException {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for(String key : parameters.keySet()) {
            String value = parameters.get(key);
            DebugLog.logDebugFormatted(TAG, "key : %s , length : %d,  value : %s ", key, value == null ? 0 : value.length(), value);
            if (value == null) continue;
            formBodyBuilder.add(key, value);
        }
        FormBody requestBody = formBodyBuilder.build();

        Request request = new Request.Builder()
                .url(uri.toURL())
                .post(requestBody)
                .build();

        return execute2(request, useHttp1Only);
    }

    /**
     * A new OkHttpClient is built on every call, so the timeouts, protocol list and authenticator
     * belong to this request alone. The caller owns a non-null result and must close it; the parse
     * methods do this through its body.
     */
    private static Response execute2(Request request, boolean useHttp1Only) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.authenticator(new Authenticator() {
            @Override public Request authenticate(Route route, Response response) throws IOException {
                // countPriorResponses counts the challenged response plus its chain. The first 401
                // gives 1 and the first authenticated retry's 401 gives 2, so both of those get a
                // retry. The next 401 gives 3, and returning null makes OkHttp give that 401 back,
                // which execute2 then turns into null.
                if (countPriorResponses(response) >= 3) return null; // If we've failed 3 time

                String credential = Credentials.basic("tssubcheck", "YOUR_API_PASSWORD");
                return response.request().newBuilder()
                        .header("Authorization", credential)
                        .build();
            }
        });

        // Connect and write may take 10 seconds each; reading the reply may take up to 30.
        builder.connectTimeout(10, TimeUnit.SECONDS) // 10 second timeout
                .writeTimeout(10, TimeUnit.SECONDS) // 10 second timeout
                .readTimeout(30, TimeUnit.SECONDS); // 30 second timeout


        if (useHttp1Only) {
            // With HTTP/1.1 as the only listed protocol, HTTP/2 is never negotiated for this
            // client.
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1)); // force http1.1
        }

        OkHttpClient client = builder.build();
        Response response = client.newCall(request).execute();

        int statusCode = response.code();
        // Any other code, including other 2xx codes, is treated as failure. The response is closed
        // here so its connection is released before null is returned. OkHttp follows redirects by
        // default, so the code checked is the one after redirects.
        if (statusCode != 200) {
            DebugLog.logDebugFormatted(TAG, "HTTP error, invalid server status code: %d", response.code());
            response.close();
            response = null;
        }
        return response;
    }

    /**
     * Values are appended as they are. The multi-argument URI constructor used by
     * checkSubscription later quotes characters that are illegal in a query, such as the spaces
     * inside dev.
     */
    private static String buildQuery(String accessCode) {
        StringBuffer buf = new StringBuffer();

        buf.append("pt=");
        buf.append(AppPreferences.getPlatform()); // platform
        buf.append("&pn=");
        buf.append(BaseApplication.productName); // product name
        buf.append("&oid=");
        buf.append(AppPreferences.getStoredSoid()); // original id
        buf.append("&pid=");
        buf.append(BaseApplication.packageName); // package id

        // The literal text "null" stands in for a missing country code, so dev always has the same
        // number of space-separated fields.
        String country = AppPreferences.getSmsCountryCode() == null ? "null" : AppPreferences.getSmsCountryCode();
        // Fields in order: manufacturer, model, SDK level, device id, "root:" followed by true or
        // false, then the country.
        String devInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + DeviceId.get(BaseApplication.getAppContext()) + " " + "root:" + CommonUtils.isRooted(BaseApplication.getAppContext()) + " " +country;
        DebugLog.logDebugFormatted(TAG, "dev=%s", devInfo);
        buf.append("&dev="); //device info
        buf.append(devInfo);

        // The ac parameter is left out entirely when accessCode is null, not sent empty.
        if (accessCode != null) {
            buf.append("&ac="); // access code
            buf.append(accessCode);
        }
        return buf.toString();
    }

    /**
     * Returns null when the server answers with a status other than 200. Returns a
     * SubscriptionStatus carrying the exception when any step throws, including URI building,
     * network, XML parsing or a non-numeric time field. Otherwise returns the parsed status.
     * checkMode only adds direct_mode=true to the query.
     */
    public static SubscriptionStatus checkSubscription(boolean checkMode, String accessCode) {
        DebugLog.logDebug(TAG, "check subscription status on server ");
        SubscriptionStatus result = null;

        try {

            String query = buildQuery(accessCode);
            if (checkMode) {
                query += "&direct_mode=true";
            }
            URI uri = new URI(AppConstants.SERVER_SCHEME, AppConstants.SERVER_HOST, AppConstants.SERVER_BASE_PATH + "android/subscription_check.php", query, null);

            Response response = get(uri);
            result = parseSubscription(response);

        } catch (Exception e) {
            e.printStackTrace();
            result = new SubscriptionStatus();
            result.setServerError(e);
        }

        return result;
    }

    /**
     * Unlike checkSubscription, any failure here gives null with no error object, whether it is a
     * non-200 status or an exception.
     */
    public static VersionInfo getServerInfo() {
        DebugLog.logDebug(TAG, "check server info ");
        VersionInfo result = null;
        Response response = null;
        try {
            URI uri = new URI(AppConstants.SERVER_SCHEME, AppConstants.SERVER_HOST, AppConstants.SERVER_BASE_PATH + "server_info.php", null, null);
            response = get(uri);
            result = parseServerInfo(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * The parse methods are called only with get's result, so response is either null or a 200
     * response that this method must close.
     */
    private static VersionInfo parseServerInfo(Response response) throws Exception {
        if (response == null) {
            return null;
        }
        // The body can be consumed only once, so it is read fully into a string before parsing and
        // closed straight after.
        String strResponse = response.body().string();
        DebugLog.logDebugFormatted(TAG, "response : %s ", strResponse);
        response.body().close();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        InputSource input_source = new InputSource(new StringReader(strResponse));
        Document doc = builder.parse(input_source);

        // A missing element gives 0. Text that is not numeric throws NumberFormatException, which
        // getServerInfo catches and turns into null.
        int mustVersion = doc.getElementsByTagName("must_version").item(0)== null ? 0 : Integer.valueOf(doc.getElementsByTagName("must_version").item(0).getTextContent());
        int recommendVersion = doc.getElementsByTagName("recommend_version").item(0) == null ? 0 : Integer.valueOf(doc.getElementsByTagName("recommend_version").item(0).getTextContent());
        // current_time is in seconds and is scaled to milliseconds: 1500 becomes 1500000.
        long serverTime = doc.getElementsByTagName("current_time").item(0) == null ? 0 : Long.valueOf(doc.getElementsByTagName("current_time").item(0).getTextContent()) * 1000; // milliseconds

        VersionInfo result = new VersionInfo();
        result.setMustVersion(mustVersion);
        result.setRecommendVersion(recommendVersion);
        result.setServerTime(serverTime);

        DebugLog.logDebug(TAG, "must version: " + mustVersion +" recommend version: " + recommendVersion + " server time :  " + result.getServerDate());
        return result;
    }

    private static SubscriptionStatus parseSubscription(Response response) throws Exception {
        if (response == null) {
            return null;
        }
        String strResponse = response.body().string();
        DebugLog.logDebugFormatted(TAG, "response : %s ", strResponse);
        response.body().close();

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        InputSource input_source = new InputSource(new StringReader(strResponse));
        Document doc = builder.parse(input_source);

        // Only the first element with each tag name is read; a missing element gives null or 0,
        // not an error.
        String code = doc.getElementsByTagName("code").item(0) == null ? null : doc.getElementsByTagName("code").item(0).getTextContent();
        // renewing is true only when the text is exactly "1"; "true" or " 1" give false.
        boolean renewing = doc.getElementsByTagName("renewing").item(0) == null ? false : "1".equals(doc.getElementsByTagName("renewing").item(0).getTextContent());
        String strExpire = doc.getElementsByTagName("expire_time").item(0) == null ? null : doc.getElementsByTagName("expire_time").item(0).getTextContent();
        // A missing or empty value gives 0. Non-numeric text throws, which checkSubscription
        // reports as a server error.
        long expire = StringUtil.isEmpty(strExpire) ? 0 : Long.valueOf(strExpire);
        String strAutoResumeTime = doc.getElementsByTagName("auto_resume_time").item(0) == null ? null : doc.getElementsByTagName("auto_resume_time").item(0).getTextContent();
        long autoResumeTime = StringUtil.isEmpty(strAutoResumeTime) ? 0 : Long.valueOf(strAutoResumeTime);
        String strPurchaseTime = doc.getElementsByTagName("purchase_time").item(0) == null ? null : doc.getElementsByTagName("purchase_time").item(0).getTextContent();
        long purchaseTime = StringUtil.isEmpty(strPurchaseTime) ? 0 : Long.valueOf(strPurchaseTime);
        String strServerTime = doc.getElementsByTagName("current_time").item(0) == null ? null : doc.getElementsByTagName("current_time").item(0).getTextContent();
        // Seconds are scaled to milliseconds, as in parseServerInfo.
        long serverTime = StringUtil.isEmpty(strServerTime) ? 0 : Long.valueOf(strServerTime) * 1000; // milliseconds
        String strPaymentState = doc.getElementsByTagName("payment_state").item(0) == null ? null : doc.getElementsByTagName("payment_state").item(0).getTextContent();
        // Here -1 marks a missing or unparsable value. Unlike the time fields above, bad text is
        // only logged and does not abort the parse.
        int paymentState = -1;
        if(strPaymentState != null) {
            try {
                paymentState = Integer.valueOf(strPaymentState);
            } catch (NumberFormatException e) {
                DebugLog.logDebugFormatted(TAG, "numberformatException : %s" ,strPaymentState);
            }
        }
        String strCancelReason = doc.getElementsByTagName("cancel_reason").item(0) == null ? null : doc.getElementsByTagName("cancel_reason").item(0).getTextContent();
        int cancelReason = -1;
        if(strCancelReason != null) {
            try {
                cancelReason = Integer.valueOf(strCancelReason);
            } catch (NumberFormatException e) {
                DebugLog.logDebugFormatted(TAG, "numberformatException : %s" ,strCancelReason);
            }
        }
        String orderId = doc.getElementsByTagName("order_id").item(0) == null ? null : doc.getElementsByTagName("order_id").item(0).getTextContent();


        SubscriptionStatus result = new SubscriptionStatus();
        result.setCode(code);
        result.setPurchaseTime(purchaseTime);
        result.setExpireTime(expire);
        result.setRenewing(renewing);
        result.setServerTime(serverTime);
        result.setPaymentState(paymentState);
        result.setCancelReason(cancelReason);
        result.setAutoResumeTime(autoResumeTime);
        result.setOrderId(orderId);

        DebugLog.logDebug(TAG, result.describe());
        return result;
    }

    /**
     * Counts the given response itself plus each earlier one in its priorResponse chain, so a
     * first challenge with no history gives 1.
     */
    private static int countPriorResponses(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) result++;
        return result;
    }

}
