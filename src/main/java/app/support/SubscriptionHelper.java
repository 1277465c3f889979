/*
 * Keeps a cached subscription state in AppPreferences and derives status predicates from it.
 * saveSubscriptionPrefs and saveLastCheckDate store a server result, savePurchase and
 * saveHistoryRecord store billing-library purchase details, and clearSubscriptionPrefs resets
 * everything. The predicates combine the stored expire date, getPs and isIr, with getStoredDateArd
 * and getCr for some states. Each call reads preferences afresh, so results change as soon as new
 * values are saved.
 */
package app.support;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.SubscriptionStatus;
import au.com.alrirex.util.AppPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SubscriptionHelper {

	/**
	 * Resets every stored field, including the last check date, so isCheckedToday returns false
	 * afterwards. getCr and getPs become -1, which matches neither 0 nor 1 in any predicate.
	 */
	public static void clearSubscriptionPrefs() {
		AppPreferences.setStoredSoid(null);
		AppPreferences.setStoredDateEd(null);
		AppPreferences.setStoredSpd(null);
		AppPreferences.setStoredSvcd(null);
		AppPreferences.setStoredSpt(null);
		AppPreferences.setStoredPid(null);
		AppPreferences.setIr(false);
		AppPreferences.setCr(-1);
		AppPreferences.setPs(-1);
		AppPreferences.setStoredDateArd(null);
	}
	
	/**
	 * Produces output only in debuggable builds, since logDebug does nothing otherwise, though all
	 * predicates are still evaluated.
	 */
	public static void logSubscriptionState() {
		StringBuffer sb = new StringBuffer();
		sb.append("Subscription Preference Check: ");
		sb.append("\n");
		if (AppPreferences.getStoredSoid() != null) {
			sb.append("orderId    \t\t - ").append(AppPreferences.getStoredSoid()).append("\n");
		}
		if (AppPreferences.getStoredSpd() != null) {
			sb.append("PurchaseDate     - ").append(AppPreferences.getStoredSpd()).append("\n");
		}
		if (AppPreferences.getStoredDateEd() != null) {
			sb.append("expireDate       - ").append(AppPreferences.getStoredDateEd()).append("\n");
		}
		if (AppPreferences.getStoredDateArd() != null) {
			sb.append("autoResumeDate   - ").append(AppPreferences.getStoredDateArd()).append("\n");
		}
		sb.append("renewing         - ").append(AppPreferences.isIr()).append("\n");
		sb.append("paymentState     - ").append(AppPreferences.getPs()).append("\n");
		sb.append("cancelReason     - ").append(AppPreferences.getCr()).append("\n");
		sb.append(String.format("isActive %b, isCancelled %b, isGracePeriod %b, isOnHOld %b, isPaused %b, isExpired %b",
				isActiveSubscription(), isCancelledSubscription(), isOnGracePeriod(), isOnHold(), isPaused(), isExpiredNotRenewing())).append("\n");
		sb.append(String.format("isExpireDateFuture %b, isUserCanceled %b, isSystemCanceled %b, isPurchased %b",
				isExpireDateFuture(), isUserCancelled(), isSystemCancelled(),hasPurchaseDate())).append("\n");

		DebugLog.logDebug("SubscriptionUtil", sb.toString());
	}

	public static boolean hasPurchaseDate() {
		return AppPreferences.getStoredSpd() != null;
	}

	// Active : ExpireDate future and Payment State Confirmed and renewing
	public static boolean isActiveSubscription() {
		// With a future expire date, the four combinations are mutually exclusive: getPs 1 and
		// isIr true is active, getPs 1 and isIr false is cancelled, getPs 0 and isIr true is grace
		// period, and getPs 0 and isIr false is cancelled with billing issue.
		return isExpireDateFuture() && (AppPreferences.getPs() == 1) && AppPreferences.isIr();
	}

	// Cancelled : ExpireDate future and Payment State Confirmed and renewing not set
	public static boolean isCancelledSubscription() {
		return isExpireDateFuture() && (AppPreferences.getPs() == 1) && !AppPreferences.isIr();
	}

	private static boolean isExpireDateFuture(){
		if (AppPreferences.getStoredDateEd() == null) {
			return false;
		}
		// Compares the current instant with the stored timestamp. Outside debug, an expire time of
		// noon on the 10th still counts as future until just before noon on the 11th; at the exact
		// instant, before returns false.
		Calendar today = new GregorianCalendar();
		Calendar expire = new GregorianCalendar();
		expire.setTime(AppPreferences.getStoredDateEd());
		// outside debug mode, allow one extra day after the expire date
		if (!BaseApplication.isDebuggable) {
			expire.add(Calendar.DAY_OF_YEAR, 1);
		}
		return today.before(expire);
	}

	// no purchase date means nothing purchased
	public static boolean isExpiredNotRenewing() {
		if (!SubscriptionHelper.hasPurchaseDate()) {
			return true;
		}
		// A purchase date with no expire date is treated as not expired; otherwise a past expire
		// date with isIr false is expired.
		if (AppPreferences.getStoredDateEd() == null) {
			return false;
		}
		// expired when neither future date nor renewing subscription
		return !(isExpireDateFuture() || AppPreferences.isIr());
	}

	// Valid : ExpireDate future and Payment State Confirmed, renewing or not
	public static boolean isValid() {
		return isActiveSubscription() || isCancelledSubscription();
	}

	// Cancelled with billing issue : ExpireDate future and Payment State pending and renewing not set
	public static boolean isCancelledWithBillingIssue() {
		return isExpireDateFuture() && (AppPreferences.getPs() == 0) && !AppPreferences.isIr();
	}

	public static boolean isOnGracePeriod() {
		return isExpireDateFuture() && (AppPreferences.getPs() == 0) && AppPreferences.isIr();
	}

	public static boolean isOnHold() {
		// A past expire date with getPs 1, isIr true and no getStoredDateArd value matches none of
		// isOnHold, isPaused or isExpiredNotRenewing.
		return !isExpireDateFuture() &&  (AppPreferences.getPs() == 0 ) && AppPreferences.isIr();
	}

	// ExpireDate past and PaymentState confirmed and IsRenewing and autoresumeDate set
	public static boolean isPaused() {
		return !isExpireDateFuture()  && AppPreferences.getPs() == 1 &&  AppPreferences.isIr() && AppPreferences.getStoredDateArd() != null;
	}

	//cancelled for system reason. cr != 0 & cr != -1
	//cancelled for user reason. cr = 0
	public static boolean isSystemCancelled() {
		// getCr -1 is what clearSubscriptionPrefs stores, so cleared state is neither user- nor
		// system-cancelled even though isIr is false.
		return !AppPreferences.isIr() &&  AppPreferences.getCr() != 0 &&  AppPreferences.getCr() != -1 ;
	}

	public static boolean isUserCancelled() {
		return !AppPreferences.isIr() && AppPreferences.getCr() == 0;
	}

	public static boolean isSubscribed() {
		// A grace period counts as subscribed, but the cancelled-with-billing-issue, on-hold and
		// paused states do not, and a purchase date is also required.
		return hasPurchaseDate() && (isActiveSubscription()|| isCancelledSubscription() || isOnGracePeriod());
	}

	public static boolean isCheckedToday() {
		if (AppPreferences.getStoredSvcd() ==  null) {
			return false;
		}
		// compare today and last check date
		Calendar today = new GregorianCalendar();
		Calendar lastCheck = new GregorianCalendar();
		lastCheck.setTime(AppPreferences.getStoredSvcd());
		// Compares calendar year, month and day in the default time zone, so a check at 23:59 and
		// another at 00:01 the next day count as different days.
		if (today.get(Calendar.YEAR) == lastCheck.get(Calendar.YEAR) 
				&& today.get(Calendar.MONTH) == lastCheck.get(Calendar.MONTH) 
				&& today.get(Calendar.DATE) == lastCheck.get(Calendar.DATE)) {
			DebugLog.logDebug("SubscriptionUtil","already checked today : "+ today.getTime());
			return true;
		}
		return false;
	}
	
	/**
	 * Called by PurchaseCheckTask after a code 1 response. It leaves the stored purchase token and
	 * product id untouched.
	 */
	static void saveSubscriptionPrefs(SubscriptionStatus status) {
		AppPreferences.setPs(status.getPaymentState());
		AppPreferences.setCr(status.getCancelReason());
		AppPreferences.setStoredSpd(status.getPurchaseDate());
		AppPreferences.setIr(status.isRenewing());
		AppPreferences.setStoredDateEd(status.getExpireDate());
		AppPreferences.setStoredSoid(status.getOrderId());
		AppPreferences.setStoredDateArd(status.getAutoResumeDate());
	}

	private static String stripPackagePrefix(String code) {
		if (code == null) {
			return null;
		}
		// Drops everything up to and including the first dot, e.g. "abc.def.ghi" becomes
		// "def.ghi"; a value with no dot is returned unchanged.
		if (!code.contains(".")) {
			return code;
		}
		return code.substring(code.indexOf(".") + 1);
	}

	public static void saveHistoryRecord(PurchaseHistoryRecord record) {
		if (record == null) {
			return;
		}
		// History records supply no order id here, so the stored order id becomes null.
		savePurchaseDetails(null, record.getPurchaseToken(), record.getSku());
	}

	public static void savePurchase(Purchase purchase) {
		if (purchase == null) {
			return;
		}
		savePurchaseDetails(stripPackagePrefix(purchase.getOrderId()), purchase.getPurchaseToken(), purchase.getSku());
	}

	// save received purchase token if valid
	private static void savePurchaseDetails(String orderId, String purchaseToken, String productId) {
		// A missing token, or one of 30 characters or fewer, wipes all stored subscription data
		// via clearSubscriptionPrefs, not just the purchase fields.
		if (purchaseToken != null && purchaseToken.length() > 30) {
			AppPreferences.setStoredSoid(stripPackagePrefix(orderId));
			AppPreferences.setStoredSpt(purchaseToken);
			AppPreferences.setStoredPid(productId);
		} else {
			clearSubscriptionPrefs();
		}
	}

	/**
	 * Read back by isCheckedToday through getStoredSvcd.
	 */
	static void saveLastCheckDate(Date checkDate) {
		AppPreferences.setStoredSvcd(checkDate);
	}

}
