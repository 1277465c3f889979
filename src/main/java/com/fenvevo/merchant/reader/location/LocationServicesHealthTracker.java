/*
 * Reports a location-services malfunction to analytics when settings checks are requested
 * unusually often. The first call to reportCheckingLocationServices resets the counter and opens a
 * 30-second window by posting a delayed message on a main-looper handler. Calls made while that
 * message is pending increment the counter. When the message runs, a count of 30 or more triggers
 * the report.
 */
package com.fenvevo.merchant.reader.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;

import analytics.AnalyticsTracker;

import javax.inject.Inject;

public class LocationServicesHealthTracker {

	private static final int AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD = 30;
	/**
	 * Window length in milliseconds: 1000 * 30 = 30000.
	 */
	private static final int AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS = 1000 * 30;
	/**
	 * Set as the message's what field so hasMessages can tell whether a window is open.
	 */
	private static final int AVAILABILITY_CHECK_MESSAGE = 42;

	private final Handler mAvailabilityCheckingInvocationsHandler = new Handler(Looper.getMainLooper());
	private int mAvailabilityInvocationsCounter = 0;
	private final Runnable mAvailabilityCheckCounterCallback = new Runnable() {
		@Override
		public void run() {
			// The opening call is not counted, so the report needs at least 31 calls in one
			// window: the first sets the counter to 0 and the next 30 raise it to 30.
			if (mAvailabilityInvocationsCounter >= AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD) {
				Log.d("Availability check malfunction threshold reached (actual invocations: " + mAvailabilityInvocationsCounter + "). Reporting failure");
				AppMonitoringTracking.trackLocationServicesMalfunction(mAnalyticsTracker, "Availability check malfunction threshold reached");
			}
		}
	};
	private final AnalyticsTracker mAnalyticsTracker;

	@Inject
	public LocationServicesHealthTracker(AnalyticsTracker analyticsTracker) {
		this.mAnalyticsTracker = analyticsTracker;
	}

	public void reportCheckingLocationServices() {
		// A pending message means the current window is still open.
		if (mAvailabilityCheckingInvocationsHandler.hasMessages(AVAILABILITY_CHECK_MESSAGE)) {
			mAvailabilityInvocationsCounter++;
		} else {
			// The counter restarts only when a new window opens, not when the callback runs.
			mAvailabilityInvocationsCounter = 0;

			// Message.obtain with a Runnable makes the handler run that Runnable when the message
			// is delivered.
			Message message = Message.obtain(mAvailabilityCheckingInvocationsHandler, mAvailabilityCheckCounterCallback);
			message.what = AVAILABILITY_CHECK_MESSAGE;

			mAvailabilityCheckingInvocationsHandler.sendMessageDelayed(message, AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS);
		}
	}
}
