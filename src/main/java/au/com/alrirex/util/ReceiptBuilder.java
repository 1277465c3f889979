/*
 * Turns an Invoice into a customer receipt or invoice, either as text (plain or HTML) collected in
 * a StringBuffer or as commands queued on an Epson ePOS-Print Builder. The constructor picks the
 * mode: the no-argument one fills the buffer, and the Builder one sets usePrinter and queues base
 * formatting first. renderReceipt walks the invoice in a fixed order: shop header, service, goods
 * and voucher lines, totals and tax, payment and change, then invoice payment details. Every piece
 * goes through appendText, which writes to whichever target is active. sendByEmail reuses the text
 * mode to fill an email share intent, and createDemoSale builds an in-memory invoice for previews.
 */
package au.com.alrirex.util;

import android.content.Context;
import android.content.Intent;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.data.CategoryDao;
import app.support.DebugLog;
import app.support.ServiceRepository;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class ReceiptBuilder {

    /**
     * Command builder that receives all output in printer mode; it is null in buffer mode, so
     * every direct call on it sits behind a usePrinter check.
     */
    private Builder printer;
    /**
     * Collects the text in buffer mode; it stays null in printer mode, which is why appendText
     * checks usePrinter and the final log checks for null.
     */
    private StringBuffer buffer;
    /**
     * Set once by the constructor and never changed; it decides whether output goes to printer or
     * buffer and whether renderReceipt returns text or null.
     */
    private boolean usePrinter = false;

    /**
     * Buffer mode: output accumulates as a String that renderReceipt returns. The buffer is never
     * cleared, so a second render on the same instance appends to the first.
     */
    public ReceiptBuilder() {
        buffer = new StringBuffer();
    }

    /**
     * Printer mode: base text settings are queued on the builder at once, before any content, so a
     * render starts from font A, left aligned, normal size and plain style.
     */
    public ReceiptBuilder(Builder builder) {
        usePrinter = true;
        printer = builder;
        initPrinter();
    }

    /**
     * Queues the base text formatting on the builder. The method variable is updated before each
     * call so the log names the call that threw; after a failure the remaining settings are
     * skipped, but the constructor still completes.
     */
    private void initPrinter() {
        int languageCode = AppPreferences.getReceiptPrinterLanguageCode();
        String printerModel = AppPreferences.getReceiptPrinterModel();

        String method = "addTextFont";

        try {
            printer.addTextFont(Builder.FONT_A);
            method = "addTextAlign";
            printer.addTextAlign(Builder.ALIGN_LEFT);
            method = "addTextLineSpace";
            printer.addTextLineSpace(30);
            method = "addTextLang";
            // Only the English code is passed through; any other stored language code selects
            // Japanese.
            printer.addTextLang(languageCode == Builder.LANG_EN ? Builder.LANG_EN : Builder.LANG_JA);
            method = "addTextSize";
            printer.addTextSize(1, 1);
            method = "addTextStyle";
            printer.addTextStyle(Builder.FALSE, Builder.FALSE, Builder.FALSE, Builder.COLOR_1);
        } catch (EposException e) {
            DebugLog.logDebugFormatted("ReceiptUtil", "%s : %s", method, e.getMessage());
        }
    }

    // send to email
    public static void sendByEmail(Context context, Invoice invoice, String activity, boolean isInvoice) {
        // Builds a plain-text share intent: the activity argument becomes the single recipient
        // address, the subject is the invoice or receipt label plus the first shop name, and the
        // body is rendered as text and never as a refund. The chooser lets the user pick the mail
        // app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity});

        String title = context.getString(isInvoice ? R.string.invoice : R.string.receipt);
        // With a shop name set, the subject reads like "Receipt - name"; with none it is just the
        // label.
        if (!StringUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
            title += " - " + AppPreferences.getReceiptSalonName1();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        // A new buffer-mode instance is needed because the static method has no builder of its
        // own, and a fresh buffer keeps earlier output out of the body.
        String body = new ReceiptBuilder().buildReceiptOptions(context, invoice, isInvoice, false);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email) + " : "));
    }

    /**
     * Plain-text receipt, not invoice and not refund. In printer mode this returns null and the
     * content sits in the builder.
     */
    public String buildPlainReceipt(Context context, Invoice invoice) {
        return buildReceiptOptions(context, invoice, false, false);
    }

    /**
     * Text output, never HTML, with the caller's invoice and refund flags.
     */
    public String buildReceiptOptions(Context context, Invoice invoice, boolean isInvoice, boolean isRefund) {
        return renderReceipt(context, invoice, isInvoice, isRefund, false);
    }

    /**
     * Renders the whole document in a fixed order; the flags combine freely. isInvoice drops the
     * payment section and adds invoice details at the end, isRefund swaps discount lines for
     * refund lines, and asHtml wraps content in a table and uses br for line breaks. Returns the
     * buffer text in buffer mode, and null in printer mode or when a builder call throws, leaving
     * whatever was already added in place.
     */
    public String renderReceipt(Context context, Invoice invoice, boolean isInvoice, boolean isRefund, boolean asHtml) {

        try {
            if (usePrinter) {
                // Header lines are centred on paper; the alignment stays centred until the first
                // dash or equals rule switches it back to left.
                printer.addTextAlign(Builder.ALIGN_CENTER);
            }

            // header 1
            if (asHtml) appendText("<html><head></head><body>");

            if (!StringUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
                if (usePrinter) {
                    // The first shop name prints double size with the second and third style flags
                    // on; size is reset right after this block.
                    printer.addTextSize(2, 2);
                    printer.addTextStyle(Builder.FALSE, Builder.TRUE, Builder.TRUE, Builder.COLOR_1);
                }
                if(asHtml) appendText("<center><h2>");
                appendText(AppPreferences.getReceiptSalonName1());
                if(asHtml) appendText("</h2></center>");
                else appendText("\n");
            }

            // Reset even when no first name was printed, so later lines are normal size.
            if (usePrinter) {
                printer.addTextSize(1,1);
            }
            // header 2
            if (!StringUtil.isEmpty(AppPreferences.getReceiptSalonName2())) {
                if (usePrinter) {
                    printer.addTextStyle(Builder.FALSE, Builder.FALSE, Builder.TRUE, Builder.COLOR_1);

                    printer.addFeedUnit(15);
                }
                if(asHtml) appendText("<center><h3>");
                appendText(AppPreferences.getReceiptSalonName2());
                if(asHtml) appendText("</h3></center>");
                else appendText("\n");
            }

            // Plain style is restored here whether or not either name was printed.
            if (usePrinter) {
                printer.addTextStyle(Builder.FALSE, Builder.FALSE, Builder.FALSE, Builder.COLOR_1);
            }

            // phone
            if (!StringUtil.isEmpty(AppPreferences.getReceiptTelNo())) {
                if (usePrinter) {
                    printer.addFeedUnit(5);
                }
                if(asHtml) appendText("<center><h4>");
                appendText(AppPreferences.getReceiptTelNo());
                if(asHtml) appendText("</h4></center>");
                else appendText("\n");
            }

            // misc
            if (!StringUtil.isEmpty(AppPreferences.getReceiptOtherInfo())) {
                if(asHtml) appendText("<center><h4>");
                appendText(AppPreferences.getReceiptOtherInfo());
                if(asHtml) appendText("</h4></center>");
                else appendText("\n");
            }

            // HTML opens a width-capped table whose rows hold each item's label cell and
            // right-aligned amount cell; text output draws a double rule instead.
            if(asHtml) appendText("<table style='width:100%; max-width: 500px;'>");
            else appendDoubleRule();

            // service
            if (invoice.getServiceSaleList() != null) {
                for (int i = 0; i < invoice.getServiceSaleList().size(); i++) {
                    Booking booking = invoice.getServiceSaleList().get(i);
                    // In text mode a dashed rule separates bookings but is not drawn before the
                    // first; HTML uses a thin dashed row before each entry and one more after the
                    // last.
                    if (i != 0 && asHtml == false)
                        appendSingleRule();
                    if(asHtml) {
                        appendThinRule();
                        appendText("<tr style='font-size:14px;'><td>");
                    } else {
                        appendText("\n");
                    }

                    // A booking that is not unassigned prints its stylist's name; an unassigned
                    // one prints the kennel label in place of a stylist line.
                    if (!booking.isUnassigned()) {
                        appendText(context.getString(R.string.stylist));
                        appendText(" : ");
                        appendText(booking.getStylist().getName());
                        appendLineBreak(asHtml);
                    } else {
                        appendText(context.getString(R.string.kennel_pet_hotel));
                        appendLineBreak(asHtml);
                    }
                    //menu
                    if (!StringUtil.isEmpty(booking.describeServices(true))) {
                        appendText(context.getString(R.string.service));
                        appendText(" : ");
                        appendText(booking.describeServices(true));
                        appendLineBreak(asHtml);
                    }

                    if(asHtml) appendText("</td><td style='text-align:right'>");

                    // On refund the tax amount is added to the fee shown, e.g. fee 80 and tax
                    // amount 8 show a fee of 88 and a refund line of ▼ 8.
                    Double fee = booking.getFee();
                    if (isRefund) fee += booking.getTaxAmount();
                    DebugLog.logDebugFormatted("ReceiptUtil", "#fee : %f %f %f", fee, booking.getFee(), booking.getTaxAmount());

                    // The booking discount comes from getAmount, as the goods discount does.
                    // Vouchers use getDiscount instead.
                    Double discount = booking.getAmount();

                    // Only for a non-refund with a positive discount: the regular price is fee
                    // plus discount, e.g. fee 80 and discount 20 print Regular 100 and Discount
                    // -20, then Fee 80.
                    if (!isRefund && discount != null && discount > 0.0) {
                        appendText(context.getString(R.string.regular));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(fee + discount));
                        appendLineBreak(asHtml);

                        appendText(context.getString(R.string.discount));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(discount * -1));
                        appendLineBreak(asHtml);
                    }

                    appendText(context.getString(R.string.fee));
                    appendText(" : ");
                    appendText(StringUtil.formatNumber(fee));
                    appendLineBreak(asHtml);

                    if (isRefund) {
                        appendText(context.getString(R.string.refund));
                        appendText(" : ");
                        appendText(String.format("\u25BC %s", StringUtil.formatNumber(booking.getTaxAmount())));
                        appendLineBreak(asHtml);
                        // The second break leaves a blank line after the refund entry.
                        appendLineBreak(asHtml);
                    }

                    // Tips appear only when above zero; on refund the refund tip is added to the
                    // tip shown and then listed again as a ▼ refund line.
                    if (booking.getTip() != null && booking.getTip() > 0) {
                        Double tip = booking.getTip();
                        if (isRefund) tip += booking.getRefundTip();
                        appendText(context.getString(R.string.tip));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(tip));
                        appendLineBreak(asHtml);

                        if (isRefund) {
                            appendText(context.getString(R.string.refund));
                            appendText(" : ");
                            appendText(String.format("\u25BC %s", StringUtil.formatNumber(booking.getRefundTip())));
                            appendLineBreak(asHtml);
                        }
                    }
                    if (asHtml) {
                        appendText("</td></tr>");
                        // Closing row after the last booking, so the service block is fenced top
                        // and bottom in HTML.
                        if(i == invoice.getServiceSaleList().size()-1) appendThinRule();
                    }
                }

            }

            // goods
            if (invoice.getGoodsSaleList() != null) {
                for (int i = 0; i < invoice.getGoodsSaleList().size(); i++) {
                    Payment goods = invoice.getGoodsSaleList().get(i);
                    // In text mode a rule goes before every goods entry except the first when
                    // there are no service entries, so a rule always separates the goods block
                    // from bookings above it.
                    if ((i != 0 || (invoice.getServiceSaleList() != null && invoice.getServiceSaleList().size() != 0)) && asHtml == false)
                        appendSingleRule();
                    if(asHtml) {
                        appendThinRule();
                        appendText("<tr style='font-size:14px;'><td>");
                    } else {
                        appendText("\n");
                    }

                    appendText(context.getString(R.string.item));
                    appendText(" : ");
                    appendText(goods.getGoods().getName());
                    appendLineBreak(asHtml);

                    if(asHtml) appendText("</td><td style='text-align:right'>");

                    appendText(context.getString(R.string.quantity));
                    appendText(" : ");
                    appendText(StringUtil.integerToString(goods.getStylistId()));
                    appendLineBreak(asHtml);

                    // Same fee, discount and refund arithmetic as for services, labelled as a
                    // subtotal; unlike services, a refund goods entry adds no blank line.
                    Double fee = goods.getFee();
                    if (isRefund) fee += goods.getTaxAmount();

                    Double discount = goods.getAmount();

                    if (discount != null && discount > 0.0 && !isRefund) {
                        appendText(context.getString(R.string.regular));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(fee + discount));
                        appendLineBreak(asHtml);

                        appendText(context.getString(R.string.discount));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(discount * -1));
                        appendLineBreak(asHtml);
                    }

                    appendText(context.getString(R.string.sub_total));
                    appendText(" : ");
                    appendText(StringUtil.formatNumber(fee));
                    appendLineBreak(asHtml);

                    if (isRefund) {
                        appendText(context.getString(R.string.refund));
                        appendText(" : ");
                        appendText(String.format("\u25BC %s", StringUtil.formatNumber(goods.getTaxAmount())));
                        appendLineBreak(asHtml);
                    }
                    if (asHtml) {
                        appendText("</td></tr>");
                        if(i == invoice.getGoodsSaleList().size()-1) appendThinRule();
                    }
                }
            }

            // voucher
            if (invoice.getVoucherSaleList() != null) {
                for (int i = 0; i < invoice.getVoucherSaleList().size(); i++) {
                    Adjustment vs = invoice.getVoucherSaleList().get(i);
                    // A rule precedes each voucher entry unless it is the first line of the whole
                    // item list, that is, when there are no services or goods.
                    if ((i != 0 || (invoice.getServiceSaleList() != null && invoice.getServiceSaleList().size() != 0) ||
                            (invoice.getGoodsSaleList() != null && invoice.getGoodsSaleList().size() != 0)) & asHtml == false)
                        appendSingleRule();
                    if(asHtml) {
                        appendThinRule();
                        appendText("<tr style='font-size:14px;'><td>");
                    } else {
                        appendText("\n");
                    }

                    appendText(context.getString(R.string.voucher_name));
                    appendText(" : ");
                    appendText(vs.getVoucher().getName());
                    appendLineBreak(asHtml);

                    if(asHtml) appendText("</td><td style='text-align:right'>");

                    appendText(context.getString(R.string.quantity));
                    appendText(" : ");
                    // Vouchers always print quantity 1 and have no refund branch: fee and discount
                    // are shown the same way whatever isRefund is.
                    appendText("1");
                    appendLineBreak(asHtml);

                    Double fee = vs.getDiscount();

                    Double discount = vs.getAmount();

                    // Regular price is fee plus discount, e.g. fee 45 and discount 5 print Regular
                    // 50 and Discount -5 above Subtotal 45.
                    if (discount != null && discount > 0.0) {
                        appendText(context.getString(R.string.regular));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(fee + discount));
                        appendLineBreak(asHtml);

                        appendText(context.getString(R.string.discount));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(discount * -1));
                        appendLineBreak(asHtml);
                    }

                    appendText(context.getString(R.string.sub_total));
                    appendText(" : ");
                    appendText(StringUtil.formatNumber(fee));
                    appendLineBreak(asHtml);

                    if (asHtml) {
                        appendText("</td></tr>");
                        if(i == invoice.getVoucherSaleList().size()-1) appendThinRule();
                    }
                }
            }

            // summary
            if (asHtml) {
                // The summary starts with a heavier dashed row in HTML, or with a double rule and
                // blank line in text.
                appendThickRule();
            } else {
                appendDoubleRule();
                appendText("\n");
            }
            // This local holds the sales total and is printed as the summary discount, with the
            // payable total as the regular price; the block shows only when that value is above
            // zero and not on refund.
            double discount = invoice.getSalesTotal();

            if (discount > 0.0 && !isRefund) {
                 if(asHtml) appendText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                appendText(context.getString(R.string.regular_price));
                appendText(" : ");
                appendText(StringUtil.formatNumber(invoice.getPayableTotal()));
                appendLineBreak(asHtml);

                appendText(context.getString(R.string.discount));
                appendText(" : ");
                appendText(StringUtil.formatNumber(discount * -1));
                if(asHtml) {
                    appendText("</td></tr>");
                    appendThinRule();
                } else {
                    appendSingleRule();
                }
            }

            if (isRefund) {
                if(asHtml) appendText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                // Paid is total amount plus total tax, e.g. 100 and 10 print Paid 110, and the
                // refund line shows ▼ 10.
                double amount = invoice.getTotalAmount() + invoice.getTotalTax();

                appendText(context.getString(R.string.paid));
                appendText(" : ");
                appendText(StringUtil.formatNumber(amount));
                appendLineBreak(asHtml);

                appendText(context.getString(R.string.refund));
                appendText(" : ");
                appendText(String.format("\u25BC %s", StringUtil.formatNumber(invoice.getTotalTax())));
                if(asHtml) {
                    appendText("</td></tr>");
                    appendThinRule();
                }
                else {
                    appendSingleRule();
                }
            }

            if(asHtml) appendText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
            // Tips are taken out of the total, and tax too when prices are tax-exclusive: total
            // amount 110, tip 10 and tax 10 print Total 90 when exclusive, or 100 when inclusive.
            double total = invoice.getTotalAmount() - invoice.getTipTotal();
            double tax = invoice.getTaxTotal();

            if (!AppPreferences.isTaxInclusive()) {
                total -= tax;
            }
            appendText(context.getString(R.string.total));
            appendText(" : ");
            appendText(StringUtil.formatNumber(total));
            appendLineBreak(asHtml);

            appendText(context.getString(R.string.tax));
            // Tax is shown by rate: no rates print a zero amount on the Tax line, one rate puts
            // the percent and the included note in brackets on that line, and several rates print
            // the Tax heading followed by one line per rate and amount.
            Map<Double, Double> taxMap = invoice.getAmountByTaxRate();
            if (taxMap.size() == 0) {
                appendText(" : " + StringUtil.formatNumber(0.0));
                appendLineBreak(asHtml);
            } else if (taxMap.size() == 1) {
                appendText(" (");
                for (Map.Entry<Double, Double> mapEntry : taxMap.entrySet()) {
                    appendText(StringUtil.formatPercent(mapEntry.getKey()));
                    if (AppPreferences.isTaxInclusive()) {
                        appendText(" " + context.getString(R.string.included));
                    }
                    appendText(") : ");
                    appendText(StringUtil.formatNumber(mapEntry.getValue()));
                    appendLineBreak(asHtml);
                }
            } else {
                if (AppPreferences.isTaxInclusive()) {
                    appendText(" (" + context.getString(R.string.included) + ")");
                }
                appendLineBreak(asHtml);
                for (Map.Entry<Double, Double> mapEntry : taxMap.entrySet()) {
                    appendText(StringUtil.formatPercent(mapEntry.getKey()));
                    appendText(" : ");
                    appendText(StringUtil.formatNumber(mapEntry.getValue()));
                    appendLineBreak(asHtml);
                }
            }

            // The tip line is added only for a positive tip total and has no trailing break; the
            // closing row or rule follows it.
            if (invoice.getTipTotal() > 0.0) {
                appendLineBreak(asHtml);
                appendText(context.getString(R.string.tip));
                appendText(" : ");
                appendText(StringUtil.formatNumber(invoice.getTipTotal()));
            }
            if(asHtml) {
                appendText("</td></tr>");
                appendThinRule();
            }
            else {
                appendSingleRule();
            }

            // payment
            if (!isInvoice) {
                // Receipts only, since invoices skip payment, change and payment number. The
                // payment line is printed with the third style flag on, then plain style is
                // restored before the break.
                if (usePrinter) printer.addTextStyle(Builder.FALSE, Builder.FALSE, Builder.TRUE, Builder.COLOR_1);
                if(asHtml) appendText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                appendText(context.getString(R.string.payment) +" : "+StringUtil.formatNumber(invoice.getTotalAmount()));
                if (usePrinter) printer.addTextStyle(Builder.FALSE, Builder.FALSE, Builder.FALSE, Builder.COLOR_1);
                appendLineBreak(asHtml);

                // Refunds show only the payment line and payment number, with no vouchers, tenders
                // or change.
                if (!isRefund) {
                    // redeem voucher
                    if (invoice.getVoucherRedeemTotal() > 0.0) {
                        appendLineBreak(asHtml);
                        appendText(context.getString(R.string.voucher));
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(invoice.getVoucherRedeemTotal()));
                    }

                    // Each tender's name is found by parsing its code as an integer, so the code
                    // must be numeric text or Integer.valueOf throws NumberFormatException, which
                    // this method does not catch.
                    if (invoice.getPaymentTypeCode() != null) {
                        appendLineBreak(asHtml);
                        appendText(CategoryDao.findById(Integer.valueOf(invoice.getPaymentTypeCode())).getName());
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(invoice.getReceive()));
                    }
                    if (invoice.getPaymentTypeCode2() != null) {
                        appendLineBreak(asHtml);
                        appendText(CategoryDao.findById(Integer.valueOf(invoice.getPaymentTypeCode2())).getName());
                        appendText(" : ");
                        appendText(StringUtil.formatNumber(invoice.getReceive2()));
                    }

                    if(asHtml) {
                        appendText("</td></tr>");
                        appendThinRule();
                        appendText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                    }
                    else {
                        appendSingleRule();
                    }

                    appendText(context.getString(R.string.change));
                    appendText(" : ");
                    // Change is both tenders minus what the voucher did not cover, e.g. receive 50
                    // and receive2 70 against total 110 with 10 redeemed gives 120 - 100 = 20.
                    appendText(StringUtil.formatNumber((invoice.getReceive() + invoice.getReceive2()) - (invoice.getTotalAmount() - invoice.getVoucherRedeemTotal())));
                    appendLineBreak(asHtml);
                }
                appendLineBreak(asHtml);

                // payment number
                if (invoice.getPaymentNo() != null) {
                    appendText(context.getString(R.string.payment_number));
                    appendText(" : ");
                    appendText(StringUtil.integerToString(invoice.getPaymentNo()));
                    appendLineBreak(asHtml);
                }
            }

            if(asHtml) appendText("</td></tr></table></body></html>");

            // payment info
            if (isInvoice) {
                appendLineBreak(asHtml);
                appendText("- " + context.getString(R.string.payment_information));
                appendLineBreak(asHtml);
                appendLineBreak(asHtml);

                appendText(String.format("%s : %s", context.getString(R.string.invoice_id), invoice.getInvoiceNumber()));
                appendLineBreak(asHtml);

                appendText(String.format("%s : %s", context.getString(R.string.bill_to), invoice.getCustomerName()));
                appendLineBreak(asHtml);

                appendText(String.format("%s : %s", context.getString(R.string.due_date), StringUtil.formatDate(invoice.getInvoiceDueDate())));
                appendLineBreak(asHtml);
                appendLineBreak(asHtml);

                if (!StringUtil.isEmpty(AppPreferences.getInvoicePaymentInfo())) {
                    appendText(AppPreferences.getInvoicePaymentInfo());
                    appendLineBreak(asHtml);
                }
            }

            // Printer mode ends with a timestamp in font B, right aligned; font and alignment are
            // left that way on the builder.
            if (usePrinter) {
                appendText("\n");
                printer.addTextFont(Builder.FONT_B);
                printer.addTextAlign(Builder.ALIGN_RIGHT);
                appendText(StringUtil.formatDateTime(new Date()));
                appendText("\n");
            }

            // In printer mode the buffer is null, so nothing is logged here.
            if (buffer != null)
                DebugLog.logDebugFormatted("ReceiptUtil", "receiptStr : %s", buffer.toString());

            // Printer mode returns null: the content sits queued on the Builder passed to the
            // constructor, and sending it is left to the caller.
            return usePrinter ? null : buffer.toString();
        } catch (EposException e) {
            // A builder failure outside appendText aborts the render; everything queued so far
            // stays in place and null is returned.
            e.printStackTrace();
            DebugLog.logDebug("ReceiptUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Single output point: in printer mode each string becomes an addText command, and a failure
     * is logged and skipped so the rest of the document still goes out; in buffer mode the string
     * is appended as is.
     */
    private void appendText(String str) {
        if (usePrinter) {
            try {
                printer.addText(str);
            } catch (EposException e) {
                DebugLog.logDebug("ReceiptUtil", e.getMessage());
            }
        }
        else buffer.append(str);
    }

    /**
     * HTML line breaks use br even inside table cells; text uses a newline.
     */
    private void appendLineBreak(boolean asHtml) {
        if (asHtml) appendText("<br>");
        else appendText("\n");
    }

    /**
     * Draws a full-width line of the symbol between newlines. Width in characters depends on the
     * target: 30 by default, 40 on a printer whose paper width code is non-zero, 45 for text on a
     * tablet. On a printer the line is centred and alignment then goes back to left, so later text
     * prints left aligned.
     */
    private void appendRepeated(String symbol) throws EposException{
        int length = 30;
        if (usePrinter) {
            if (AppPreferences.getReceiptPaperWidthCode() != 0) length = 40;
        } else {
            if (BaseApplication.isTablet) length = 45;
        }
        appendText("\n");

        StringBuffer sb = new StringBuffer();
        if (usePrinter) printer.addTextAlign(Builder.ALIGN_CENTER);
        for (int i = 0; i < length; i++) sb.append(symbol);
        appendText(sb.toString());
        appendText("\n");
        if (usePrinter) printer.addTextAlign(Builder.ALIGN_LEFT);
    }

    void appendDoubleRule() throws  EposException {
        appendRepeated("=");
    }

    void appendSingleRule() throws  EposException {
        appendRepeated("-");
    }

    /**
     * HTML separators are table rows spanning both columns with a dashed top border, 2 pixels for
     * the summary break and 1 pixel between entries.
     */
    private void appendThickRule() { appendText("<tr><td style='border-top: 2px dashed #aaaaaa;' colspan=2></td></tr>"); }
    private void appendThinRule() { appendText("<tr><td style='border-top: 1px dashed #aaaaaa;' colspan=2></td></tr>"); }

    /**
     * Builds an in-memory sample invoice for previews. The service booking is left out when
     * AppFlavor.isTapPosAny() is true. Demo fees are parsed with Double.valueOf, so those string
     * resources must hold plain numbers, or parsing throws NumberFormatException. Discounts come
     * from the current service and goods settings.
     */
    public static Invoice createDemoSale(Context context) {
        Invoice invoice = new Invoice();

        // service
        List<Booking> serviceList = new ArrayList<Booking>();
        // The list is attached even when empty, so renderReceipt's null check passes and no
        // service block prints.
        if(!AppFlavor.isTapPosAny()) {
            Booking service = new Booking();
            WeeklySchedule stylist = new WeeklySchedule();
            stylist.setName(context.getString(R.string.demo_user_1));
            service.setStylist(stylist);
            service.setFee(Double.valueOf(context.getString(R.string.demo_menu_fee_1_1)));
            service.setDiscount(ServiceRepository.getDefaultTaxRate().getRate());
            List<BookingServiceMenu> menuList = new ArrayList<BookingServiceMenu>();
            BookingServiceMenu menu11 = new BookingServiceMenu();
            menu11.setServiceMenuName(context.getString(R.string.demo_menu_1));
            ServiceMenuMaster smm1 = new ServiceMenuMaster();
            // Each menu gets its own master, with ids 1 to 3 and the same name as its menu entry.
            smm1.setId(1);
            smm1.setMenu(menu11.getServiceMenuName());
            menu11.setServiceMenuMaster(smm1);
            menuList.add(menu11);
            BookingServiceMenu menu13 = new BookingServiceMenu();
            menu13.setServiceMenuName(context.getString(R.string.demo_menu_2));
            ServiceMenuMaster smm2 = new ServiceMenuMaster();
            smm2.setId(2);
            smm2.setMenu(menu13.getServiceMenuName());
            menu13.setServiceMenuMaster(smm2);
            menuList.add(menu13);
            BookingServiceMenu menu14 = new BookingServiceMenu();
            menu14.setServiceMenuName(context.getString(R.string.demo_menu_3));
            ServiceMenuMaster smm3 = new ServiceMenuMaster();
            smm3.setId(3);
            smm3.setMenu(menu14.getServiceMenuName());
            menu14.setServiceMenuMaster(smm3);
            menuList.add(menu14);
            service.setServiceMenuList(menuList);
            serviceList.add(service);
        }
        invoice.setServiceSaleList(serviceList);

        // goods/product
        Payment product1 = new Payment();
        Goods goods1 = new Goods();
        goods1.setName(context.getString(R.string.demo_goods_name_1));
        product1.setQuantity(1);
        product1.setFee(Double.valueOf(context.getString(R.string.demo_goods_fee_1)));
        product1.setGoods(goods1);
        product1.setDiscount(ServiceRepository.getAlternateDefaultTaxRate().getRate());
        Payment product2 = new Payment();
        Goods goods2 = new Goods();
        goods2.setName(context.getString(R.string.demo_goods_name_2));
        product2.setQuantity(1);
        product2.setFee(Double.valueOf(context.getString(R.string.demo_goods_fee_2)));
        product2.setGoods(goods2);
        product2.setDiscount(ServiceRepository.getAlternateDefaultTaxRate().getRate());
        List<Payment> goodsList = new ArrayList<Payment>();
        goodsList.add(product1);
        goodsList.add(product2);
        invoice.setGoodsSaleList(goodsList);

        // voucher
        invoice.setVoucherSaleList(new ArrayList<Adjustment>());

        // payment methods
        invoice.setPaymentTypeCode("10");
        invoice.setPaymentNo(123);
        // Takes the first active payment method, so at least one must exist or get(0) throws; its
        // id then replaces the payment type code as text, which renderReceipt parses back to look
        // up the name.
        invoice.setPaymentMethod(CategoryDao.findActive().get(0));
        invoice.setPaymentTypeCode(invoice.getPaymentMethod().getId().toString());

        // receive
        invoice.setReceive(invoice.getTotalAmount());
        // Due date is the current moment, shown only on invoice renders.
        invoice.setInvoiceDueDate(new Date());
        invoice.setCustomerName(context.getString(R.string.demo_user_1));

        return invoice;
    }

}
