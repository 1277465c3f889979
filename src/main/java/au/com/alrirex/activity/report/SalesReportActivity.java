/*
 * Produces a sales report for a date range and can print it. loadData first seeds ordered maps
 * with an empty ChartItem for each payment category, stylist, product, goods item, gender code and
 * customer type. It adds collected invoices and bookings in the range into those maps and the
 * running totals, drops entries left at zero, and then sums uncollected invoices separately. The
 * two fragments read these fields, and the print item joins their captured bitmaps into one titled
 * image. fetchedStart and fetchedEnd are set only when a load finishes, which lets a repeat
 * request for the same range skip reloading.
 */
package au.com.alrirex.activity.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Menu;
import android.view.MenuItem;

import app.data.BookingMgr;
import app.data.CategoryDao;
import app.data.GoodsMasterMgr;
import app.data.PaymentExtras;
import app.data.ProductDao;
import app.data.StylistMgr;

import app.support.AppInitializer;
import app.support.DebugLog;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.StringUtil;

import model.ChartItem;

import androidx.print.PrintHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class SalesReportActivity extends TermReviewActivity {

	// summary
	double totalAmount, totalTax, totalDiscount, totalTip, totalPayments, totalItems, totalAdjustments, totalCredit,
	totalPaymentsAll, totalItemsAll, totalAdjustmentsAll;

	List<ChartItem> categoryTotals;
	/**
	 * Each row is one stylist: index 0 holds named-staff sales, index 1 non-named sales, and index
	 * 2 their sum along with the stylist's name.
	 */
	List<ChartItem[]> stylistSalesBreakdown;
	List<ChartItem> stylistTotals;
	List<ChartItem> productTotals;
	List<ChartItem> serviceTotals;
	List<ChartItem> genderTotals;
	List<ChartItem> customerTypeTotals;
	List<ChartItem> extraTotals;

	@Override
	protected void onPrepare() {
		rangeSelectionEnabled = true;
	}

	@Override
	protected void setupContent() {
		// set title
		setTitle(R.string.sales_report);

		// inflate content
		setReviewContent(R.layout.sales_report);

		// init spinner
		initTermSelection(PresetPeriod.TODAY);

		// setup fragments
		setupFragments(new SalesReportSalesFragment(), new SalesReportInfoFragment(),
				R.id.sales_report_sales_layout, R.id.sales_report_info_layout, getString(R.string.sale), getString(R.string.data));
	}

	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		// The print item is shown only when the device supports system printing.
		if(PrintHelper.systemSupportsPrint()) {
			menu.findItem(R.id.menu_print).setVisible(true);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_print) {
			PrintHelper printHelper = new PrintHelper(context);
			// In PrintHelper's constants, these values mean fit scaling, colour output and
			// landscape orientation.
			printHelper.setScaleMode(1);
			printHelper.setColorMode(2);
			printHelper.setOrientation(1);

			// get all bitmap
			Bitmap salesBitmap = ((SalesReportSalesFragment) summaryFragment).captureScrollContent();
			Bitmap infoBitmap = ((SalesReportInfoFragment) detailFragment).captureContent();

			// put on canvas (put bitmap, title)
			Bitmap combined = Bitmap.createBitmap(salesBitmap.getWidth() + infoBitmap.getWidth() + 80, Math.max(salesBitmap.getHeight(), infoBitmap.getHeight()) + 300, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(combined);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setTextSize(40);
			String start = StringUtil.formatDate(fetchedStart);
			String end = StringUtil.formatDate(fetchedEnd);
			// A one-day range is titled with its single date; otherwise the title reads "start -
			// end".
			if (!start.equals(end)) start = String.format("%s - %s", start, end);
			c.drawText(String.format("%s : %s", getString(R.string.sales_report), start), 20, 150, p);
			c.drawBitmap(salesBitmap, 0, 200, p);
			c.drawBitmap(infoBitmap, salesBitmap.getWidth() + 30, 200, p);

			// print
			String fileName = "Sales_Report_" + start.replace(" ", "").replace("-", "_");
			printHelper.printBitmap(fileName, combined);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void loadData(Date start, Date end) {
		// if the range is unchanged, no need to refresh
		if (fetchedStart != null && fetchedEnd != null && fetchedStart.equals(start) && fetchedEnd.equals(end)) {
			DebugLog.logDebug(tag, "no need to refreshData");
			return;
		}

		DebugLog.logDebugFormatted(tag, "refreshData %s - %s", StringUtil.formatDate(start), StringUtil.formatDate(end));

		// Every total is reset here because the loops below add with +=; without this, a new range
		// would pile onto the old one.
		totalAmount = 0;
		totalTax = 0;
		totalDiscount = 0;
		totalTip = 0;
		totalPayments = 0;
		totalItems = 0;
		totalAdjustments = 0;
		totalCredit = 0;

		totalPaymentsAll = 0;
		totalItemsAll = 0;
		totalAdjustmentsAll = 0;

		// init total map with empty entries
		Map<String, ChartItem> categoryMap = new LinkedHashMap<String, ChartItem>();
		for (PaymentMethod p : CategoryDao.findActive()) {
			ChartItem item = new ChartItem();
			item.setName(p.getName());
			categoryMap.put(p.getId().toString(), item);
		}

		Map<Integer, ChartItem[]> stylistSalesMap = new LinkedHashMap<Integer, ChartItem[]>();
		Map<Integer, ChartItem> stylistMap = new LinkedHashMap<Integer, ChartItem>();
		for (WeeklySchedule s : StylistMgr.listAll()) {
			ChartItem[] array = new ChartItem[3];
			array[0] = new ChartItem();
			array[1] = new ChartItem();
			array[2] = new ChartItem();
			array[2].setName(s.getName());
			stylistSalesMap.put(s.getId(), array);	// will get all total even non-staff

			ChartItem item = new ChartItem();
			item.setName(s.getName());
			stylistMap.put(s.getId(), item);
		}

		Map<Integer, ChartItem> productMap = new LinkedHashMap<Integer, ChartItem>();
		for (ServiceMenuMaster s : ProductDao.listAll()) {
			ChartItem item = new ChartItem();
			String name = s.getName();
			// Codes "11" and "12" append the ladies or mens label so same-named products stay
			// distinct; any other code keeps the plain name.
			if("11".equals(s.getGenderCode())) {
				name = String.format("%s - %s", name, getString(R.string.ladies));
			} else if ("12".equals(s.getGenderCode())) {
				name = String.format("%s - %s", name, getString(R.string.mens));
			}
			item.setName(name);
			productMap.put(s.getId(), item);
		}

		Map<Integer, ChartItem> serviceMap = new LinkedHashMap<Integer, ChartItem>();
		for (Goods s : GoodsMasterMgr.listAll()) {
			ChartItem item = new ChartItem();
			item.setName(s.getName());
			serviceMap.put(s.getId(), item);
		}

		Map<String, ChartItem> genderMap = new LinkedHashMap<String, ChartItem>();
		// Code "10" is labelled unknown, and it also catches bookings below whose gender code is
		// missing or not in this list.
		String[] genderCodes = new String[]{"11", "12", "10"};
		for (String S : genderCodes) {
			ChartItem item = new ChartItem();
			item.setName("10".equals(S) ? getString(R.string.unknown) : AppInitializer.getGenderLabel(S));
			genderMap.put(S, item);
		}

		Map<Integer, ChartItem> customerTypeMap = new LinkedHashMap<Integer, ChartItem>();
		for (int i = 0; i < 3; i++) {
			ChartItem item = new ChartItem();
			// Keys 0, 1 and 2 are walk-in, new and repeat, and the booking loop below picks them
			// by these numbers.
			item.setName(i == 0 ? getString(R.string.walk_in) : i == 1 ? getString(R.string.new_customer) : getString(R.string.repeat_customer));
			customerTypeMap.put(new Integer(i), item);
		}

		List<Invoice> sales = PaymentExtras.findSales(start, end, null, true);

		extraTotals = new ArrayList<ChartItem>();
		ChartItem unassigned = new ChartItem();
		unassigned.setName(getString(R.string.kennel_pet_hotel));
		extraTotals.add(unassigned);
		ChartItem unassignedTip = new ChartItem();
		unassignedTip.setName(getString(R.string.tip));
		extraTotals.add(unassignedTip);

		for (Invoice s : sales) {
			double invoiceTotalTax = (s.getTotalTaxAmount() == null) ? 0 : s.getTotalTaxAmount();
			double invoiceTotalSales = (s.getGrossSales() == null) ? 0 : s.getGrossSales();
			double invoiceTotalBookingTip = (s.getSumBookingTip() == null) ? 0 : s.getSumBookingTip();
			totalAmount += invoiceTotalSales;
			totalTax += invoiceTotalTax;
			totalTip += invoiceTotalBookingTip;
			totalDiscount += s.getSumVoucherRedeem();

			// cat ------------------------------
			// for 2nd category
			if (s.getPaymentTypeCode2() != null && s.getSalesForPayment2() != 0) {
				ChartItem item = categoryMap.get(s.getPaymentTypeCode2());
				item.add(s.getSalesForPayment2());
			}

			// remain
			if (s.getPaymentTypeCode() != null) {
				// The primary category gets gross sales minus the second payment and vouchers
				// redeemed; for example, gross 100 with 30 on the second payment and 10 redeemed
				// leaves 60.
				double remain =  invoiceTotalSales - s.getSalesForPayment2() - s.getVoucherRedeemTotal();
				ChartItem item = categoryMap.get(s.getPaymentTypeCode());
				item.add(remain);
			}

			// for booking total ------------------------------
			for (Booking si : s.getServiceSaleList()) {
				double fee = (si.getFee() == null ? 0 : si.getFee());
				// service
				if(fee != 0) {	// ignore zero sales
					totalItems += fee;

					// stylist
					ChartItem[] array = stylistSalesMap.get(si.getStylistId2());
					if (array != null) {
						if (!si.isNonNamedFlg()) { // pure sales, exclude non-staff
							array[0].add(fee);
						} else { // non-staff
							array[1].add(fee);
						}
						array[2].add(fee); // sum
					} else {
						DebugLog.logToCrashlytics(tag, "salesItemList null with stylistId " + si.getStylist());
					}
					ChartItem subTotal = stylistMap.get(si.getStylistId2());
					if (subTotal != null) {
						// stylistMap collects tips per stylist rather than fees, even though it
						// uses the same keys as the sales breakdown.
						subTotal.add(si.getTip());
					}

					// product
					if (si.getServiceMenuList() != null && si.getServiceMenuList().size() > 0) {
						// The booking fee is split across its menus in proportion to their list
						// prices; for example, prices 30 and 70 with a fee of 80 give 24 and 56.
						// If every price is 0, each share is 0, which avoids dividing by zero.
						double subTotalInService = 0;
						for (BookingServiceMenu product : si.getServiceMenuList()) {
							subTotalInService += product.getServiceMenuMaster().getPrice();
						}
						for (BookingServiceMenu product : si.getServiceMenuList()) {
							double calcItemAmt = subTotalInService == 0 ? 0 : product.getServiceMenuMaster().getPrice() * fee / subTotalInService;
							ChartItem subTotal2 = productMap.get(product.getServiceMenuMasterId());
							subTotal2.add(calcItemAmt);
						}
					}
				}

				// unassigned
				if (si.isUnassigned()) {
					unassigned.add(si.getFee());
					unassignedTip.add(si.getTip());
				}
			}

			// goods
			for (Payment g : s.getGoodsSaleList()) {
				// A goods line with no fee is skipped both for its item total and for
				// totalPayments.
				if (g.getFee() != null) {
					ChartItem subTotal = serviceMap.get(g.getGoodsId());
					subTotal.addWithQuantity(g.getFee(), g.getStylistId());
					totalPayments += g.getFee();
				}
			}

			// voucher
			for (Adjustment a : s.getVoucherSaleList()) {
				if (a.getDiscount() != null) {
					totalAdjustments += a.getDiscount();
				}
			}
		}

		// booking sales breakdown
		List<Booking> bookings = BookingMgr.findBetween(start, end);
		for (Booking b : bookings) {
			// A booking without a customer adds nothing to gender but is still counted under a
			// customer type.
			if (b.getCustomer() != null) {
				ChartItem item = null;
				if (b.getCustomer().getGenderCode() != null) {
					item = genderMap.get(b.getCustomer().getGenderCode());
				}
				if (item == null) {
					item = genderMap.get("10"); //null gender code
				}
				item.add(b.getFee());
			}
			// The new-customer flag is checked first; otherwise the walk-in id -10 selects
			// walk-in, and any other id counts as repeat.
			if (b.isNewCustomerFlg()) {
				customerTypeMap.get(1).add(b.getFee());
			} else {
				// walk-in customer
				if (b.getCustomerId().intValue() == -10) {
					customerTypeMap.get(0).add(b.getFee());
				} else {
					customerTypeMap.get(2).add(b.getFee());
				}
			}
		}

		// Converting the values to lists keeps the map order, and removing zero entries leaves
		// only what actually sold in the charts.
		categoryTotals = new ArrayList<ChartItem>(categoryMap.values());
		removeEmptyTotals(categoryTotals);	// remove unused categories

		stylistSalesBreakdown = new ArrayList(stylistSalesMap.values());
		removeEmptyBreakdownRows(stylistSalesBreakdown);	// remove the stylist not work in term

		stylistTotals = new ArrayList<ChartItem>(stylistMap.values());
		removeEmptyTotals(stylistTotals);

		productTotals = new ArrayList<ChartItem>(productMap.values());
		removeEmptyTotals(productTotals);

		serviceTotals = new ArrayList<ChartItem>(serviceMap.values());
		removeEmptyTotals(serviceTotals);

		genderTotals = new ArrayList<ChartItem>(genderMap.values());
		removeEmptyTotals(genderTotals);

		customerTypeTotals = new ArrayList<ChartItem>(customerTypeMap.values());
		removeEmptyTotals(customerTypeTotals);

		// uncollected invoices
		List<Invoice> salesAll = PaymentExtras.findUncollected(start, end, true);
		for (Invoice s : salesAll) {
			double invoiceTotalSales = (s.getTotalAmount() == null) ? 0 : s.getTotalAmount();
			totalCredit += invoiceTotalSales;
			// for booking total
			for (Booking si : s.getServiceSaleList()) {
				double fee = (si.getFee() == null ? 0 : si.getFee());
				// service
				if(fee != 0) {	// ignore zero sales
					totalItemsAll += fee;
				}
			}

			// goods
			for (Payment g : s.getGoodsSaleList()) {
				if (g.getFee() != null) {
					totalPaymentsAll += g.getFee();
				}
			}

			// voucher
			for (Adjustment a : s.getVoucherSaleList()) {
				if (a.getDiscount() != null) {
					totalAdjustmentsAll += a.getDiscount();
				}
			}
		}
		fetchedStart = start;
		fetchedEnd = end;
		DebugLog.logDebug(tag, "refreshData end");
	}

	/**
	 * Only entries whose amount is exactly 0 are removed; negative amounts stay in the list.
	 */
	static void removeEmptyTotals(List<ChartItem> list) {
		Iterator<ChartItem> iterator = list.iterator();
		while(iterator.hasNext()){
			ChartItem item = iterator.next();
			if(item.getAmount() == 0) {
				iterator.remove();
			}
		}
	}

	/**
	 * Each row is judged only by its sum at index 2, not by its named or non-named columns.
	 */
	static void removeEmptyBreakdownRows(List<ChartItem[]> list) {
		Iterator iterator = list.iterator();
		while(iterator.hasNext()){
			ChartItem[] items = (ChartItem[]) iterator.next();
			if(items[2].getAmount() == 0) {	// total sum
				iterator.remove();
			}
		}
	}
}
