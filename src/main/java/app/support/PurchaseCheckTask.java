/*
 * Fetches the subscription status from WebServiceAccess on a background thread. On the UI thread,
 * it then stores or clears the local subscription preferences through SubscriptionHelper and
 * notifies an optional listener. A caller starts it through checkSubscription or checkPurchase,
 * both of which call execute, so an instance can be started only once.
 */
package app.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import au.com.alrirex.db.entity.SubscriptionStatus;

import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.Date;

import au.com.alrirex.util.WebServiceAccess;

public class PurchaseCheckTask extends AsyncTask<Void, Void, SubscriptionStatus>{

	public interface PurchaseCheckListener {
		void onPurchaseChecked(SubscriptionStatus status, boolean isFromPurchase, Purchase purchase);
	}

	private boolean fromPurchase = false;
	private boolean forceRefresh = false;

	/**
	 * Held weakly so the context can be collected; once it is gone, the check still runs, with a
	 * null email.
	 */
	private WeakReference<Context> contextRef;
	Purchase purchase;
	private PurchaseCheckListener listener;

	public PurchaseCheckTask(Context context) {
		contextRef = new WeakReference<>(context);
	}

	public PurchaseCheckTask(Context context, PurchaseCheckListener listener) {
		this(context);
		this.listener = listener;
	}

	public void checkSubscription(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
		execute();
	}

	public void checkPurchase(Purchase purchase) {
		this.purchase = purchase;
		this.fromPurchase = true;
		execute();
	}

	@Override
	protected SubscriptionStatus doInBackground(Void... params) {
		String email = null;
		Context context = contextRef.get();
		if (context != null) {
			// The first Google account's name is sent as the email; with no such account, email
			// stays null.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0 && accounts[0] != null) {
				email = accounts[0].name;
			}
		}
		// A purchase check always forces a refresh, whatever forceRefresh holds.
		return WebServiceAccess.checkSubscription(forceRefresh || fromPurchase, email);
	}

	@Override
	protected void onPostExecute(SubscriptionStatus status) {
		// Code 1 saves the returned status and the current date as the last check, and code 4
		// clears the stored subscription data. Any other code, a server error or a null status
		// leaves preferences unchanged, but the listener is still called, possibly with a null
		// status.
		if (status != null && status.getServerError() == null) {
			String code = status.getCode();
			if ("1".equals(code)) {
				SubscriptionHelper.saveSubscriptionPrefs(status);
				SubscriptionHelper.saveLastCheckDate(new Date());
			} else if ("4".equals(code)) {
				SubscriptionHelper.clearSubscriptionPrefs();
			}
		}
		// notify listener of finish check
		if (listener != null) {
			listener.onPurchaseChecked(status, fromPurchase, purchase);
		}
		super.onPostExecute(status);
	}

}
