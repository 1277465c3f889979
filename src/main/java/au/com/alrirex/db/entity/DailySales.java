/*
 * Holds one day's sales for a stylist along with week, month and year running totals. It derives
 * calendar facts from saleDate: day of month, weekday, month, month end, Sunday and year end.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DailySales extends BaseEntity {

	private static final long serialVersionUID = -722772737547838399L;

	private Double monthTotal;
	private Double weekTotal;
	private Date saleDate;
	private Double sales;
	private Integer stylistId;
	private Double yearTotal;

	/**
	 * Shared by getDayOfMonth, getDayOfWeek and getMonth, each of which sets it to saleDate before
	 * reading; it uses the default time zone and locale.
	 */
	Calendar cal = new GregorianCalendar();

	// getter
	public Double getMonthTotal() {
		return monthTotal;
	}

	public Date getSaleDate() {
		return saleDate;
	}

	public int getDayOfMonth() {
		cal.setTime(saleDate);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfWeek() {
		cal.setTime(saleDate);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public int getMonth() {
		cal.setTime(saleDate);
		// Calendar.MONTH is zero-based, so December is 11, which matches Calendar.DECEMBER in
		// isYearEnd.
		return cal.get(Calendar.MONTH);
	}

	public Double getSales() {
		return sales;
	}

	public Double getWeekTotal() {
		return weekTotal;
	}

	public Double getYearTotal() {
		return yearTotal;
	}

	/**
	 * Works on a separate calendar: 31 Jan plus one day is 1 Feb, so true; 30 Jan plus one day is
	 * 31 Jan, so false.
	 */
	public boolean isLastDayOfMonth() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(getSaleDate());
		// 次の日付の日がつきの始まりか
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.get(Calendar.DAY_OF_MONTH) == 1;
	}

	public boolean isSunday() {
		return getDayOfWeek() == Calendar.SUNDAY;
	}

	public boolean isYearEnd() {
		return getMonth() == Calendar.DECEMBER && getDayOfMonth() == 31;
	}

	// setter
	public void setMonthTotal(Double monthTotal) {
		this.monthTotal = monthTotal;
	}

	public void setSaleDate(Date saleDate) {
		this.saleDate = saleDate;
	}

	public void setSales(Double sales) {
		this.sales = sales;
	}

	public void setWeekTotal(Double weekTotal) {
		this.weekTotal = weekTotal;
	}

	public void setYearTotal(Double yearTotal) {
		this.yearTotal = yearTotal;
	}
}
