/*
 * Wraps a remote SMS HTTP endpoint: each public call starts a form map with "mode" and "account",
 * posts it synchronously to one URI, and turns the JSON reply into a boolean, a balance or a
 * credit history list. The parsing helpers read each response body once and close it in finally
 * blocks. Exceptions are caught and printed, so callers get false, 0, null or a possibly partial
 * list instead of an exception.
 */
package au.com.alrirex.util;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.CreditLog;
import app.data.DbUtils;
import app.support.AppConstants;
import app.support.DebugLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

// http webservice is carried out synchronously.
// so "NO UI THREAD"
public class SmsApiUtil {

	/**
	 * These codes are sent as the "mode" form field and select which server operation runs.
	 */
	private static final int MODE_SEND_MESSAGE = 2;
	private static final int MODE_REQUEST_BALANCE = 4;
	private static final int MODE_REQUEST_HISTORY = 3;
	private static final int MODE_TRANSFER = 1;
	private static final int MODE_SEND_BY_EMAIL = 7;

	private static final String TAG = "SmsApiUtil";

	// returns true if the server answers with result code 1
	public static boolean transferCredit(int credit, String from, String productId, String to) {
		try {
			Map<String, String> params = buildBaseParams(MODE_TRANSFER);
			params.put("credit", Integer.toString(credit));
			params.put("token", from);
			params.put("pn", BaseApplication.phoneNumber);
			params.put("pid", productId);
			params.put("dev", AppPreferences.getSmsCountryCode());
			params.put("toid", to);
			// parseResultCode reads and closes the body; any code other than 1, including the 0 it
			// returns on a parse failure, gives false.
			return parseResultCode(WebServiceAccess.postForm(buildApiUri(), params)) == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Callers add or overwrite keys after this, because put replaces an existing entry.
	 */
	private static Map<String, String> buildBaseParams(int mode) {
		Map<String, String> params = new HashMap<>();
		params.put("mode", Integer.toString(mode));
		params.put("account", AppPreferences.getFirebaseAccount());
		return params;
	}

	public static int getBalance() {
		// With no stored account no request is made; the 0 returned here is the same value
		// returned on any failure.
		if (AppPreferences.getFirebaseAccount() == null) {
			return 0;
		}
		Response res = null;
		try {
			Map<String, String> params = buildBaseParams(MODE_REQUEST_BALANCE);
			res = WebServiceAccess.postForm(buildApiUri(), params);
			// string() consumes the body, so it can be read only once.
			String response = res.body().string();
			DebugLog.logDebugFormatted(TAG, "balance response : %s", response);
			return new JSONObject(response).getInt("balance");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (res!=null && res.body()!=null) {
				res.body().close();
			}
		}
		return 0;
	}

	private static URI buildApiUri() throws URISyntaxException {
		// The multi-argument URI constructor quotes illegal path characters; SERVER_BASE_PATH must
		// end with a separator for the joined path to be correct.
		return new URI(AppConstants.SERVER_SCHEME, AppConstants.SERVER_HOST, AppConstants.SERVER_BASE_PATH + "sms/sms_api.php", null, null);
	}

	public static List<CreditLog> getMonthHistory(Date month) {
		try {
			Map<String, String> params = buildBaseParams(MODE_REQUEST_HISTORY);
			params.put("month", StringUtil.formatIsoYearMonth(month));
			Response res = WebServiceAccess.postForm(buildApiUri(), params);
			// From here parseHistory owns the response and closes its body.
			return parseHistory(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null is returned only when building or posting the request fails; failures while parsing
		// return a possibly empty list instead.
		return null;
	}

	public static int parseResultCode(Response res) {
		try {
			String response = res.body().string();
			DebugLog.logDebugFormatted(TAG, "response : %s ", response);

			int resultCode = new JSONObject(response).getInt("result_code");
			DebugLog.logDebugFormatted(TAG, "response code : %d", resultCode);

			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (res!=null && res.body()!=null) {
				res.body().close();
			}
		}
		// 0 means failure to parse, so callers comparing with 1 treat it as unsuccessful.
		return 0;
	}

	private static List<CreditLog> parseHistory(Response res) {
		List<CreditLog> smsHistory = new ArrayList<>();
		try {
			String response = res.body().string();
			DebugLog.logDebugFormatted(TAG, "response : %s ", response);

			JSONObject jResponse = new JSONObject(response);
			JSONArray historys = jResponse.getJSONArray("history");

			DebugLog.logDebugFormatted(TAG, "history size : %d", historys.length());
			CreditLog history = null;
			for (int i = 0; i < historys.length(); i++) {
				JSONObject record = historys.getJSONObject(i);
				history = new CreditLog();
				history.setDelta(record.getInt("delta"));
				history.setFailedCount(record.getInt("failed_count"));
				history.setDateTime(DbUtils.parseDateTime(record.getString("date_time")));
				smsHistory.add(history);
			}

			// Balances accumulate in the order the server returns the records, e.g. opening 100
			// with deltas -3 and -2 gives balances 97 and 95.
			int openingBalance = jResponse.getInt("opening_balance");
			int balance = 0;
			for (CreditLog h : smsHistory) {
				balance += h.getDelta();
				h.setBalance(openingBalance + balance);
			}
			// add starting balance to list
			history = new CreditLog();
			history.setDelta(openingBalance);
			history.setBalance(openingBalance);
			// The opening entry goes at index 0, so a full parse yields one more item than the
			// server sent; if parsing fails earlier, this entry is absent.
			smsHistory.add(0, history);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (res!=null && res.body()!=null) {
				res.body().close();
			}
		}
		DebugLog.logDebugFormatted(TAG, "smsHistory size : %d", smsHistory.size());
		return smsHistory;

	}

	public static boolean sendMessagesByEmail(JSONArray messages, String subject) {
		try {
			Map<String, String> params = buildBaseParams(MODE_SEND_BY_EMAIL);
			// This replaces the account value that buildBaseParams put in the map.
			params.put("account", "dummy");
			params.put("msg_only", "");
			params.put("messages", messages.toString());
			params.put("reply_to", "info@salon.example");
			params.put("subject", subject);
			// Success, as for the other send calls, requires the server's result code to be
			// exactly 1.
			return parseResultCode(WebServiceAccess.postForm(buildApiUri(), params)) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean sendMessages(JSONArray messages) {
		try {
			Map<String, String> params = buildBaseParams(MODE_SEND_MESSAGE);
			params.put("messages", messages.toString());
			params.put("test_mode", AppPreferences.getTemplateReminderTitle());
			return parseResultCode(WebServiceAccess.postForm(buildApiUri(), params)) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
