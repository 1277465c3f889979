/*
 * Records one change to a credit balance with its time, signed delta, failure count and memo, and
 * splits the delta into positive and negative parts for display.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class CreditLog extends BaseEntity {

	private int balance;
	private Date dateTime;
	private int delta;
	private int failedCount;
	private String memo;

	// getter
	public int getBalance() {
		return balance;
	}

	public int getPositiveDelta() {
		return getDelta() > 0 ? getDelta() : 0;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public int getDelta() {
		return delta;
	}

	/**
	 * With failures present, prefixes the memo: 3 failures and memo 'ok' give 'Failed : 3 msg.
	 * ok'.
	 */
	public String getStatusMessage() {
		if (failedCount > 0) {
			return String.format("Failed : %d msg. %s", failedCount, memo);
		} else {
			return memo;
		}
	}

	/**
	 * A delta of -5 gives 5; zero or a positive delta gives 0.
	 */
	public int getNegativeDelta() {
		return getDelta() < 0 ? getDelta() * -1 : 0;
	}

	// setter
	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}
}
