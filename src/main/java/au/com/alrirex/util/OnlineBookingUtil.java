/*
 * Talks to the online booking server at a single PHP endpoint, choosing the operation with a
 * numeric mode and sending form fields built by createRequestParams. Most calls post the form,
 * read the JSON reply through parseResultCode and turn its result_code into a boolean, returning
 * false or 0 when anything throws. refreshOnlineMaster uploads salon and stylist opening hours,
 * leave dates and service menus assembled by buildSalonDataJson. syncBlockSlots uploads the time
 * ranges of upcoming bookings. Salon name, phone and email move both ways through AppPreferences.
 */
package au.com.alrirex.util;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.StylistDayOff;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.data.BookingMgr;
import app.data.DayOffMgr;
import app.data.StylistMgr;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.ServiceRepository;
import app.support.SubscriptionHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookingUtil {
	/**
	 * Shared formatter for the 24-hour times sent to the server; for example, 9:05 pm becomes
	 * "21:05".
	 */
	private final static DateFormatter timeFormat = new DateFormatter("HH:mm", Locale.US);

	public static boolean checkUserNameAvailable(String accountName) {
		DebugLog.logDebug("OnlineBookingUtil", "checkUserNameAvairable");
		boolean flg = false;
		try {
			Map<String, String> params = createRequestParams(1
					, accountName);
			okhttp3.Response res = WebServiceAccess.postForm(getApiUri(), params);
			int statusCode = parseResultCode(res);
			// Here a result code of 2, not 1, means the name is available; any other code, or an
			// exception, leaves false.
			if (statusCode == 2) {
				flg = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flg;
	}

	public static boolean refreshOnlineMaster(String account, String salonName) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "refresh online master : %s", account);
		try {
			URI url = getApiUri();
			Map<String, String> params = createRequestParams(3, account);
			// The master data JSON travels in one form field, beside the salon contact details and
			// the schedule interval in minutes.
			params.put("master_data", buildSalonDataJson(salonName));
			params.put("salon_name", AppPreferences.getOnlineBookingSalonName());
			params.put("salon_tel", AppPreferences.getOnlineBookingSalonTel());
			params.put("salon_email", AppPreferences.getOnlineBookingSalonEmail());
			params.put("interval_mins",Integer.toString(AppPreferences.getScheduleTimeInterval()));
			okhttp3.Response res = WebServiceAccess.postForm(url, params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean checkPin(String pin, String account) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "checkPin : %s", account);
		try {
			URI uri = getApiUri();
			Map<String, String> params = createRequestParams(5, account);
			params.put("pin", pin);
			okhttp3.Response res = WebServiceAccess.postForm(uri, params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	public static int sendPinToDevice(String account, String deviceId) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "generatePinAndSendTodevice : %s : deviceId : %s", account, deviceId);
		try {
			URI url = getApiUri();
			Map<String, String> params = createRequestParams(4, account);
			params.put("device_id", deviceId);
			okhttp3.Response res = WebServiceAccess.postForm(url, params);
			// Unlike the boolean calls, this returns the raw result code. A failed request also
			// returns 0, the same value parseResultCode gives for an unreadable reply, so the two
			// cannot be told apart.
			return parseResultCode(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean changeAccount(String old_token, String account, String deviceId) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "change account : %s : %s : %s", account, old_token, deviceId);
		try {
			Map<String, String> params = createRequestParams(7
					, account);
			params.put("token", old_token);
			params.put("device_id", deviceId);
			// The account name stored in AppPreferences is sent as original_account, while the
			// account argument fills the account field.
			params.put("original_account", AppPreferences.getOnlineBookingAccountName());
			okhttp3.Response res = WebServiceAccess.postForm(getApiUri(), params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean registerToken(String token, String account, String deviceId) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "register token : %s : %s : %s", account, token, deviceId);
		try {
			Map<String, String> params = createRequestParams(2
					, account);
			params.put("token", token);
			params.put("device_id", deviceId);
			okhttp3.Response res = WebServiceAccess.postForm(getApiUri(), params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean connectDevice(String account, String deviceId) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "connectDeviceToAccount : %s", account);
		try {
			URI url = getApiUri();
			Map<String, String> params = createRequestParams(8
					, account);
			params.put("device_id", deviceId);
			okhttp3.Response res = WebServiceAccess.postForm(url, params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean connectDeviceWithPin(String token, String account, String deviceId, String pin) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "connectDeviceToAccount : %s", account);
		try {
			URI url = getApiUri();
			Map<String, String> params = createRequestParams(6, account);
			params.put("pin", pin);
			params.put("token", token);
			params.put("device_id", deviceId);
			okhttp3.Response res = WebServiceAccess.postForm(url, params);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void downloadOnlineSalonInfo(String account) {
		DebugLog.logDebugFormatted("OnlineBookingUtil", "downloadOnlineSalonInfo : %s", account);
		try {
			URI uri = getApiUri();
			Map<String, String> params = createRequestParams(9, account);
			okhttp3.Response res = WebServiceAccess.postForm(uri, params);
			// The body is read here rather than through parseResultCode because the salon fields
			// are needed, not a result code.
			String response = res.body().string();
			DebugLog.logDebugFormatted("OnlineBookingUtil", "response : %s ", response);
			// parse json result
			JSONObject json = new JSONObject(response);
			// All three fields are read before any preference is written, so a reply missing any
			// one of them throws JSONException and leaves the stored values untouched.
			String salon_name = json.getString("salon_name");
			String salon_tel = json.getString("salon_tel");
			String salon_email = json.getString("salon_email");
			DebugLog.logDebugFormatted("OnlineBookingUtil", "name,tel,email : %s %s %s", salon_name, salon_tel, salon_email);
			AppPreferences.setOnlineBookingSalonName(salon_name);
			AppPreferences.setOnlineBookingSalonEmail(salon_email);
			AppPreferences.setOnlineBookingSalonTel(salon_tel);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean syncBlockSlots(String account) {
		// pull booking from now to 3 years
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		// The window runs from the current moment to the same moment three years ahead.
		to.add(Calendar.YEAR, 3);
		List<Booking> list = BookingMgr.findBetweenWithFilter(from.getTime(), to.getTime(), true);
		// create json array
		JSONArray jarray = new JSONArray();
		for (Booking b : list) {
			// Bookings with no second stylist id, or marked unassigned, are not sent. Each sent
			// item is a three-element array: stylist id, ISO start and ISO end.
			if (b.getStylistId2() == null || b.isUnassigned()) continue;
			JSONArray item = new JSONArray();
			item.put(b.getStylistId2());
			item.put(StringUtil.formatIsoDateTime(b.getStartDateTime()));
			item.put(StringUtil.formatIsoDateTime(b.getEndDateTime()));
			jarray.put(item);
		}
		DebugLog.logDebug("OnlineBookingUtil", jarray.toString());
		try {
			URI uri = getApiUri();
			Map<String, String> params = createRequestParams(10, account);
			params.put("block_slot_data", jarray.toString());
			// Sent with WebServiceAccess.send instead of postForm; the reply is parsed the same
			// way as the other calls.
			okhttp3.Response res = WebServiceAccess.send(uri, params, true);
			int statusCode = parseResultCode(res);
			return statusCode == 1 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	private static URI getApiUri() throws URISyntaxException {
		return new URI(AppConstants.SERVER_SCHEME, AppConstants.SERVER_HOST,
				AppConstants.SERVER_BASE_PATH + "booking/online_booking_setup.php",
				null, null);
	}

	/**
	 * Later checks overwrite earlier ones, so pkg is 1 for TapNail, 2 for TapGroom, 3 for the
	 * business edition and 0 for every other build, such as the point-of-sale ones. Each request
	 * also carries os "0" and the mode as text; for example, block slots send mode "10".
	 */
	private static Map<String, String> createRequestParams(int COMMAND, String account) {
		int pkg = 0;
		if (AppFlavor.isTapNail()) pkg = 1;
		if (AppFlavor.isTapGroom()) pkg = 2;
		if (AppFlavor.isAlriRexBiz()) pkg = 3;
		Map<String, String> params = new HashMap<>();
		params.put("mode", Integer.toString(COMMAND));
		params.put("account", account);
		params.put("os", "0");
		params.put("pkg", Integer.toString(pkg));
		return params;
	}

	// parse result json objects. returns result code
	public static int parseResultCode(okhttp3.Response res) {
		try {
			// string() consumes the body, so a caller cannot read the response again, and the
			// finally block closes it. A null response, a non-JSON body or a missing result_code
			// all end in 0.
			String r = res.body().string();
			DebugLog.logDebugFormatted("OnlineBookingUtil", "response : %s ", r);
			// parse json result
			JSONObject json = new JSONObject(r);
			int resultCode = json.getInt("result_code");
			DebugLog.logDebugFormatted("OnlineBookingUtil", "response code : %d", resultCode);
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(res!=null && res.body()!=null) res.body().close();
		}
		return 0;
	}

	public static void refreshOnlineMasterIfNeeded() {
		if (AppPreferences.getOnlineBookingAccountName() != null
				&& (SubscriptionHelper.isSubscribed() || BaseApplication.allFeaturesEnabled)) {
			// The upload is network I/O, so it runs on a new thread and this method returns at
			// once with no result. The account name is read again inside the thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshOnlineMaster(AppPreferences.getOnlineBookingAccountName(),
							BaseApplication.getAppContext().getString(R.string.non_named));
				}
			}).start();
		} else {
			DebugLog.logDebugFormatted("OnlineBookingUtil", "no need to refresh online booking master : %b", SubscriptionHelper.isSubscribed());
		}
	}

	/* private methods */
	private static String buildSalonDataJson(String salon_name) {
		// Produces {"stylist":[...], "menu":[...]}, where the salon is the first stylist entry.
		JSONObject salonData = new JSONObject();

		// build stylist json
		List<WeeklySchedule> list = StylistMgr.listActive();
		JSONArray arry = new JSONArray();
		try {
			// add salon as a stylist
			JSONObject stylist = new JSONObject();
			// The salon itself is sent with id -99 and the shop's weekly opening hours.
			stylist.put("id", -99); // -99 : salon
			stylist.put("name", salon_name);
			// A closed day sends "0:00" for both start and end. Otherwise a null time from
			// preferences makes formatTime return null, and org.json's put then leaves that key
			// out.
			stylist.put("mon_start", AppPreferences.isMonClose() ? "0:00" : formatTime(AppPreferences.getMonOpenTime()));
			stylist.put("mon_end", AppPreferences.isMonClose() ? "0:00" : formatTime(AppPreferences.getMonCloseTime()));
			stylist.put("tue_start", AppPreferences.isTueClose() ? "0:00" : formatTime(AppPreferences.getTueOpenTime()));
			stylist.put("tue_end", AppPreferences.isTueClose() ? "0:00" : formatTime(AppPreferences.getTueCloseTime()));
			stylist.put("wed_start", AppPreferences.isWedClose() ? "0:00" : formatTime(AppPreferences.getWedOpenTime()));
			stylist.put("wed_end", AppPreferences.isWedClose() ? "0:00" : formatTime(AppPreferences.getWedCloseTime()));
			stylist.put("thu_start", AppPreferences.isThuClose() ? "0:00" : formatTime(AppPreferences.getThuOpenTime()));
			stylist.put("thu_end", AppPreferences.isThuClose() ? "0:00" : formatTime(AppPreferences.getThuCloseTime()));
			stylist.put("fri_start", AppPreferences.isFriClose() ? "0:00" : formatTime(AppPreferences.getFriOpenTime()));
			stylist.put("fri_end", AppPreferences.isFriClose() ? "0:00" : formatTime(AppPreferences.getFriCloseTime()));
			stylist.put("sat_start", AppPreferences.isSatClose() ? "0:00" : formatTime(AppPreferences.getSatOpenTime()));
			stylist.put("sat_end", AppPreferences.isSatClose() ? "0:00" : formatTime(AppPreferences.getSatCloseTime()));
			stylist.put("sun_start", AppPreferences.isSunClose() ? "0:00" : formatTime(AppPreferences.getSunOpenTime()));
			stylist.put("sun_end", AppPreferences.isSunClose() ? "0:00" : formatTime(AppPreferences.getSunCloseTime()));
			// The salon's leave dates are looked up with stylist id -20, not the -99 sent as its
			// id.
			stylist.put("leave_dates", buildLeaveDates(-20)); // leave info
			arry.put(stylist);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		for (WeeklySchedule s : list) {
			try {
				JSONObject stylist = new JSONObject();
				stylist.put("id", s.getId());
				stylist.put("name", s.getName());
				// For stylists, a true flag marks the day as off and sends "0:00" for start and
				// end; otherwise the schedule's time, or its default, is formatted.
				stylist.put("mon_start", s.isMonFlg() ? "0:00" : formatTime(s.getMonStartOrDefault()));
				stylist.put("mon_end", s.isMonFlg() ? "0:00" : formatTime(s.getMonEndOrDefault()));
				stylist.put("tue_start", s.isTueFlg() ? "0:00" : formatTime(s.getTueStartOrDefault()));
				stylist.put("tue_end", s.isTueFlg() ? "0:00" : formatTime(s.getTueEndOrDefault()));
				stylist.put("wed_start", s.isWedFlg() ? "0:00" : formatTime(s.getWedStartOrDefault()));
				stylist.put("wed_end", s.isWedFlg() ? "0:00" : formatTime(s.getWedEndOrDefault()));
				stylist.put("thu_start", s.isThuFlg() ? "0:00" : formatTime(s.getThuStartOrDefault()));
				stylist.put("thu_end", s.isThuFlg() ? "0:00" : formatTime(s.getThuEndOrDefault()));
				stylist.put("fri_start", s.isFriFlg() ? "0:00" : formatTime(s.getFriStartOrDefault()));
				stylist.put("fri_end", s.isFriFlg() ? "0:00" : formatTime(s.getFriEndOrDefault()));
				stylist.put("sat_start", s.isSatFlg() ? "0:00" : formatTime(s.getSatStartOrDefault()));
				stylist.put("sat_end", s.isSatFlg() ? "0:00" : formatTime(s.getSatEndOrDefault()));
				stylist.put("sun_start", s.isSunFlg() ? "0:00" : formatTime(s.getSunStartOrDefault()));
				stylist.put("sun_end", s.isSunFlg() ? "0:00" : formatTime(s.getSunEndOrDefault()));
				stylist.put("leave_dates", buildLeaveDates(s.getId())); // leave info
				arry.put(stylist);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		try {
			salonData.put("stylist", arry);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		// The same variable is reused for the menu list once the stylist array is stored in
		// salonData.
		arry = new JSONArray();
		// build menu json
		List<ServiceMenuMaster> menuList = ServiceRepository.listAll();
		for (ServiceMenuMaster m : menuList) {
			try {
				JSONObject menu = new JSONObject();
				menu.put("id", m.getId());
				menu.put("name", m.getName());
				menu.put("fee", m.getPrice());
				menu.put("length", m.getDefaultLength());
				menu.put("gender", m.getGenderCode());
				menu.put("category", m.getCategory().getName());
				arry.put(menu);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		try {
			salonData.put("menu", arry);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		String jsonString = salonData.toString();
		DebugLog.logDebug("OnlineBookingUtil", "jsonString: " + jsonString);
		return jsonString;
	}

	static String formatTime(Date time) {
		// Null in gives null out, so the caller's put drops that key instead of sending a
		// formatted time.
		if (time == null) return null;
		return timeFormat.format(time);
	}

	private static JSONArray buildLeaveDates(Integer stylistId) {
		List<StylistDayOff> list = DayOffMgr.listByStylist(stylistId, false);
		JSONArray array = new JSONArray();
		// from date
		Calendar cal = Calendar.getInstance();
		// The cutoff is three days before the current moment, and only days off strictly after it
		// are sent. At 10:00 on the 10th the cutoff is 10:00 on the 7th, so a day off dated
		// midnight on the 7th is dropped and one on the 8th is kept.
		cal.add(Calendar.DAY_OF_YEAR, -3);
		for (StylistDayOff off : list) {
			if (cal.getTime().before(off.getOffDate())) {
				array.put(StringUtil.formatIsoDate(off.getOffDate()));
			}
		}
		return array;
	}
}
