package app.data;

import android.database.Cursor;

import app.support.DebugLog;
import app.support.PriceCalculator;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.VoucherRedeem;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PAYMENT rows (Invoice) with their lines: bookings (BOOKING.PAYMENT_ID), goods sales
 * (GOODS_SALE, which move stock) and voucher sales (GIFT_VOUCHER).
 */
public class PaymentExtras extends DatabaseHolder {

	private static final String TAG = "PaymentExtras";

	private static final String SELECT = "SELECT _ID, PAYMENT_DATETIME, REFUND_DATETIME, PAYMENT_TYPE_CODE, PAYMENT_TYPE_CODE_2,"
			+ " SALES_FOR_PAYMENT_2, CUSTOMER_ID, CUSTOMER_NAME, STYLIST_ID, PAYMENT_NO, MEMO, INVOICE_FLG, INVOICE_ISSUE_DATE,"
			+ " INVOICE_DUE_DATE, REGISTER_TSTAMP, UPDATE_TSTAMP FROM PAYMENT ";

	/** The id the next PAYMENT row will get. */
	public static Integer nextId() {
		Cursor c = database.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = 'PAYMENT'", null);
		try {
			return c.moveToFirst() ? c.getInt(0) + 1 : 1;
		} finally {
			c.close();
		}
	}

	private static Integer getInteger(Cursor c, int i) {
		return c.isNull(i) ? null : c.getInt(i);
	}

	private static Invoice fromCursor(Cursor c) {
		Invoice p = new Invoice();
		p.setId(c.getInt(0));
		p.setPaymentDateTime(DbUtils.parseDateTime(c.getString(1)));
		p.setRefundDateTime(DbUtils.parseDateTime(c.getString(2)));
		p.setPaymentTypeCode(c.getString(3));
		p.setPaymentTypeCode2(c.getString(4));
		p.setSalesForPayment2(c.isNull(5) ? null : c.getDouble(5));
		p.setCustomerId(getInteger(c, 6));
		p.setCustomerName(c.getString(7));
		p.setStylistId(getInteger(c, 8));
		p.setPaymentNo(getInteger(c, 9));
		p.setMemo(c.getString(10));
		p.setInvoiceFlg(DbUtils.parseFlag(c.getString(11)));
		p.setInvoiceIssueDate(DbUtils.parseDate(c.getString(12)));
		p.setInvoiceDueDate(DbUtils.parseDate(c.getString(13)));
		p.setRegisterTstamp(DbUtils.parseTimestamp(c.getString(14)));
		p.setUpdateTstamp(DbUtils.parseTimestamp(c.getString(15)));
		return p;
	}

	/** Reads the lines of the invoice and the sums the totals are built from. */
	private static Invoice loadLines(Invoice p) {
		List<Booking> bookings = BookingMgr.findByPaymentId(p.getId());
		List<Payment> goods = ExpenseReport.findByPaymentId(p.getId());
		List<Adjustment> vouchers = GiftVoucherDao.findByPaymentId(p.getId());
		p.setServiceSaleList(bookings);
		p.setGoodsSaleList(goods);
		p.setVoucherSaleList(vouchers);
		double fee = 0, tip = 0, feeRefund = 0, tipRefund = 0, bookingTax = 0;
		for (Booking b : bookings) {
			fee += b.getFee() == null ? 0 : b.getFee();
			tip += b.getTip() == null ? 0 : b.getTip();
			feeRefund += b.getTaxAmount();
			tipRefund += b.getRefundTip() == null ? 0 : b.getRefundTip();
			bookingTax += PriceCalculator.extractTax(b.getFee(), b.getUnitPrice());
		}
		double goodsSales = 0, goodsRefund = 0, goodsTax = 0;
		for (Payment g : goods) {
			goodsSales += g.getFee() == null ? 0 : g.getFee();
			goodsRefund += g.getTaxAmount();
			goodsTax += PriceCalculator.extractTax(g.getFee(), g.getUnitPrice());
		}
		double voucherSales = 0;
		for (Adjustment a : vouchers) {
			voucherSales += a.getDiscount() == null ? 0 : a.getDiscount();
		}
		p.setSumBookingFee(fee);
		p.setSumBookingTip(tip);
		p.setSumBookingFeeRefund(feeRefund);
		p.setSumBookingTipRefund(tipRefund);
		p.setSumGoodsSales(goodsSales);
		p.setSumGoodsSalesRefund(goodsRefund);
		p.setSumVoucherSales(voucherSales);
		p.setSumBookingTax(bookingTax);
		p.setSumGoodsTax(goodsTax);
		p.setSumVoucherRedeem(GiftVoucherRedemptionStore.sumByInvoiceId(p.getId()));
		if (!StringUtil.isEmpty(p.getPaymentTypeCode())) {
			p.setPaymentMethod(CategoryDao.findById(Integer.valueOf(p.getPaymentTypeCode())));
		}
		if (!StringUtil.isEmpty(p.getPaymentTypeCode2())) {
			p.setPaymentMethod2(CategoryDao.findById(Integer.valueOf(p.getPaymentTypeCode2())));
		}
		return p;
	}

	private static List<Invoice> query(String where, String[] args) {
		return query(where, args, true);
	}

	private static List<Invoice> query(String where, String[] args, boolean withLines) {
		Cursor c = DbUtils.queryWithArgs(SELECT + where, args, database, TAG);
		List<Invoice> list = new ArrayList<Invoice>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		if (withLines) {
			for (Invoice p : list) {
				loadLines(p);
			}
		}
		return list;
	}

	/** The invoice with its lines; null when there is none. */
	public static Invoice findInvoice(Integer id) {
		List<Invoice> list = query(" WHERE _ID = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Invoices (INVOICE_FLG set) issued in the range. */
	public static List<Invoice> findBetween(Date start, Date end) {
		return query(" WHERE INVOICE_FLG = '1' AND INVOICE_ISSUE_DATE >= ? AND INVOICE_ISSUE_DATE <= ? ORDER BY INVOICE_ISSUE_DATE, _ID",
				new String[] { DbUtils.formatDate(start), DbUtils.formatDate(end) });
	}

	/**
	 * Payments made in the range (unpaid invoices left out).
	 *
	 * @param stylistId null for every stylist
	 * @param withLines true reads each payment's lines and sums as well
	 */
	public static List<Invoice> findSales(Date start, Date end, Integer stylistId, boolean withLines) {
		List<String> args = new ArrayList<String>();
		args.add(DbUtils.formatDate(start) + " 00:00");
		args.add(DbUtils.formatDate(end) + " 23:59");
		String where = " WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ? AND PAYMENT_TYPE_CODE IS NOT NULL";
		if (stylistId != null) {
			where += " AND STYLIST_ID = ?";
			args.add(stylistId.toString());
		}
		return query(where + " ORDER BY PAYMENT_DATETIME, _ID", args.toArray(new String[0]), withLines);
	}

	/**
	 * Invoices issued in the range and not paid yet.
	 *
	 * @param withLines true reads each invoice's lines and sums as well
	 */
	public static List<Invoice> findUncollected(Date start, Date end, boolean withLines) {
		return query(" WHERE INVOICE_FLG = '1' AND PAYMENT_TYPE_CODE IS NULL AND INVOICE_ISSUE_DATE >= ? AND INVOICE_ISSUE_DATE <= ?"
				+ " ORDER BY INVOICE_ISSUE_DATE, _ID", new String[] { DbUtils.formatDate(start), DbUtils.formatDate(end) }, withLines);
	}

	private static Object[] header(Invoice p) {
		return new Object[] { DbUtils.formatDateTime(p.getPaymentDateTime()), DbUtils.formatDateTime(p.getRefundDateTime()),
				p.getPaymentTypeCode(), p.getPaymentTypeCode2(), p.getSalesForPayment2(), p.getCustomerId(),
				p.getCustomerName(), p.getStylistId(), p.getPaymentNo(), p.getMemo(), DbUtils.flagToString(p.isInvoiceFlg()),
				DbUtils.formatDate(p.getInvoiceIssueDate()), DbUtils.formatDate(p.getInvoiceDueDate()) };
	}

	private static void updateHeader(Invoice p) {
		Object[] h = header(p);
		Object[] args = new Object[h.length + 1];
		System.arraycopy(h, 0, args, 0, h.length);
		args[h.length] = p.getId();
		database.execSQL("UPDATE PAYMENT SET PAYMENT_DATETIME = ?, REFUND_DATETIME = ?, PAYMENT_TYPE_CODE = ?, PAYMENT_TYPE_CODE_2 = ?,"
				+ " SALES_FOR_PAYMENT_2 = ?, CUSTOMER_ID = ?, CUSTOMER_NAME = ?, STYLIST_ID = ?, PAYMENT_NO = ?, MEMO = ?,"
				+ " INVOICE_FLG = ?, INVOICE_ISSUE_DATE = ?, INVOICE_DUE_DATE = ?, UPDATE_TSTAMP = datetime('now', 'localtime')"
				+ " WHERE _ID = ?", args);
	}

	/** Moves the stock of the goods on a sale line by delta. */
	private static void moveStock(Integer goodsId, int delta) {
		if (delta == 0 || goodsId == null) {
			return;
		}
		Goods g = GoodsMasterMgr.findById(goodsId);
		if (g != null && g.getStock() != null) {
			g.setStock(g.getStock() + delta);
			GoodsMasterMgr.update(g);
		}
	}

	/** QUANTITY is what stays sold: the checkout list takes a refunded quantity off it. */
	private static int sold(Payment line) {
		return line.getStylistId() == null ? 0 : line.getStylistId();
	}

	/** Writes the lines of the invoice; each goods line takes its sold quantity out of stock. */
	private static void insertLines(Invoice p) {
		if (p.getServiceSaleList() != null) {
			for (Booking b : p.getServiceSaleList()) {
				b.setPaymentId(p.getId());
				if (b.getId() == null) BookingMgr.insert(b); else BookingMgr.update(b);
			}
		}
		if (p.getGoodsSaleList() != null) {
			for (Payment line : p.getGoodsSaleList()) {
				line.setPaymentId(p.getId());
				ExpenseReport.insert(line);
				moveStock(line.getGoodsId(), -sold(line));
			}
		}
		if (p.getVoucherSaleList() != null) {
			for (Adjustment a : p.getVoucherSaleList()) {
				a.setPaymentId(p.getId());
				if (a.getCustomerId() == null) {
					a.setCustomerId(p.getCustomerId());
				}
				GiftVoucherDao.save(a);
			}
		}
		if (p.getVoucherRedeemList() != null) {
			database.execSQL("DELETE FROM GIFT_VOUCHER_REDEEM WHERE PAYMENT_ID = ?", new Object[] { p.getId() });
			for (VoucherRedeem r : p.getVoucherRedeemList()) {
				r.setPaymentId(p.getId());
				GiftVoucherRedemptionStore.insert(r);
			}
		}
	}

	/**
	 * A new invoice is written with its lines (its goods leave the stock); a saved one is
	 * rewritten through update.
	 */
	public static void saveInvoice(Invoice p) {
		if (p.getId() != null) {
			update(p);
			return;
		}
		database.beginTransaction();
		try {
			database.execSQL("INSERT INTO PAYMENT (PAYMENT_DATETIME, REFUND_DATETIME, PAYMENT_TYPE_CODE, PAYMENT_TYPE_CODE_2,"
					+ " SALES_FOR_PAYMENT_2, CUSTOMER_ID, CUSTOMER_NAME, STYLIST_ID, PAYMENT_NO, MEMO, INVOICE_FLG,"
					+ " INVOICE_ISSUE_DATE, INVOICE_DUE_DATE, REGISTER_TSTAMP, UPDATE_TSTAMP) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ " datetime('now', 'localtime'), datetime('now', 'localtime'))", header(p));
			p.setId(DbUtils.lastInsertId("PAYMENT", database, TAG));
			insertLines(p);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		DebugLog.logDebug(TAG, "payment saved : " + p.getId());
	}

	/**
	 * Rewrites a saved invoice: the goods of its stored lines go back to stock, then the lines
	 * are written anew and take theirs out again.
	 */
	public static void update(Invoice p) {
		database.beginTransaction();
		try {
			removeLines(p.getId());
			updateHeader(p);
			insertLines(p);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private static void removeLines(Integer paymentId) {
		for (Payment old : ExpenseReport.findByPaymentId(paymentId)) {
			moveStock(old.getGoodsId(), sold(old));
		}
		String[] id = new String[] { String.valueOf(paymentId) };
		database.execSQL("DELETE FROM GOODS_SALE WHERE PAYMENT_ID = ?", id);
		database.execSQL("DELETE FROM GIFT_VOUCHER WHERE PAYMENT_ID = ?", id);
		database.execSQL("UPDATE BOOKING SET PAYMENT_ID = NULL WHERE PAYMENT_ID = ?", id);
	}

	/** Records a refund: refunded amounts on each line, and refunded goods back into stock. */
	public static void saveRefund(Invoice p) {
		database.beginTransaction();
		try {
			updateHeader(p);
			for (Booking b : p.getServiceSaleList()) {
				BookingMgr.update(b);
			}
			for (Payment line : p.getGoodsSaleList()) {
				Payment old = ExpenseReport.findById(line.getId());
				int before = old == null ? 0 : old.getQuantity();
				ExpenseReport.update(line);
				moveStock(line.getGoodsId(), line.getQuantity() - before);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** After the lines were put back by the caller, clears the refund on the header. */
	public static void saveRevert(Invoice p) {
		updateHeader(p);
	}

	/** Deletes the invoice; its unrefunded goods go back into stock, its bookings are unpaid again. */
	public static void delete(Invoice p) {
		database.beginTransaction();
		try {
			removeLines(p.getId());
			database.execSQL("DELETE FROM GIFT_VOUCHER_REDEEM WHERE PAYMENT_ID = ?", new Object[] { p.getId() });
			DbUtils.deleteById(p.getId(), "PAYMENT", database);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
