package salesreport;

import app.support.PriceCalculator;
import app.support.ServiceRepository;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.AppPreferences;

import java.util.Date;

/**
 * One row of the uncollected sales report: either a past booking not paid yet or an invoice
 * not paid yet.
 */
public class UncollectedSalesRecord {

	private Booking booking;
	private Invoice invoice;

	public Booking getBooking() {
		return booking;
	}
	public void setBooking(Booking booking) {
		this.booking = booking;
	}
	public Invoice getInvoice() {
		return invoice;
	}
	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}
	/** Id of the booking or the invoice. */
	public int getId() {
		return booking != null ? booking.getId() : invoice.getId();
	}
	public boolean isInvoiced() {
		return invoice != null;
	}
	/** A booking whose service record is completed (fee entered) but not paid. */
	public boolean isWithSR() {
		return booking != null && booking.isServiceCompleteFlg();
	}
	/** Booking start, or the invoice's issue date. */
	public Date getDate() {
		return booking != null ? booking.getStartDateTime() : invoice.getInvoiceIssueDate();
	}
	public String getName() {
		if (booking != null) {
			return booking.getCustomer() == null ? null : booking.getCustomer().getName();
		}
		return invoice.getCustomerName();
	}
	public double getSales() {
		if (booking != null) {
			// without a fee, what checkout collects: the menu prices, with tax added when prices exclude it
			return booking.getFee() != null ? booking.getFee() : AppPreferences.isTaxInclusive() ? booking.getServiceTotal() : PriceCalculator.addTax(
					booking.getServiceTotal(), booking.getUnitPrice() != null ? booking.getUnitPrice() : ServiceRepository.getDefaultTaxRate().getRate());
		}
		return invoice.getTotalAmount() == null ? 0 : invoice.getTotalAmount();
	}
	/** The invoice number; null for a booking. */
	public String getInvoiceId() {
		return invoice == null ? null : invoice.getInvoiceNumber();
	}
}
