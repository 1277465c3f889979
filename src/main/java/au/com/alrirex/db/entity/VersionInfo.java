/*
 * Carries server version data: the server time, plus recommended and required version numbers.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class VersionInfo extends BaseEntity {
	private static final long serialVersionUID = -6386464594487246286L;
	private long serverTime;
	private int recommendVersion;
	private int mustVersion;
	public int getMustVersion() {
		return mustVersion;
	}
	public int getRecommendVersion() {
		return recommendVersion;
	}
	/**
	 * Wraps serverTime in a new java.util.Date on each call, so serverTime is read as milliseconds
	 * since the epoch.
	 */
	public Date getServerDate() {
		return new Date(getServerTime());
	}
	public long getServerTime() {
		return serverTime;
	}
	public void setMustVersion(int mustVersion) {
		this.mustVersion = mustVersion;
	}
	public void setRecommendVersion(int recommendVersion) {
		this.recommendVersion = recommendVersion;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
