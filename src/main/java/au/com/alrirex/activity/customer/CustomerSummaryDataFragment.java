/*
 * Builds a read-only summary of one customer from their bookings, referrals and payments. A single
 * booking list drives most of it: bookings that have ended are collected as visits. The first,
 * last and next visit chosen from that list feed the visit count, average interval, last and next
 * visit panels, stylist and recent interval. Fees and tips come from all bookings and goods sales
 * from payments, all computed once in onCreateView.
 */
package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.data.ExpenseReport;
import base.BaseFragment;
import app.support.DebugLog;
import app.support.PetHelper;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class CustomerSummaryDataFragment extends BaseFragment {

    private Customer customer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        DebugLog.logDebug("CustomerSummaryDataFragment", "onCreateView");
        CustomerInfoActivity activity = (CustomerInfoActivity) getActivity();
        // With no hosting activity or customer the layout is never inflated, and the inherited
        // rootView goes back unchanged.
        if (activity == null) return rootView;
        customer = activity.customer;
        if (customer == null) return rootView;
        // Period texts are formatted with the resources' locale, falling back to the default
        // locale.
        Locale locale = getResources().getConfiguration().locale;
        if (locale == null) locale = Locale.getDefault();

        rootView = inflater.inflate(R.layout.customer_summary_data, container, false);

        rootView.findViewById(R.id.next_booking_pet).setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.last_visit_pet).setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);

        // name
        TextView textName = (TextView) rootView.findViewById(R.id.name);
        // An alias, when present, is shown in brackets after the name.
        textName.setText(StringUtil.isEmpty(customer.getAliasName()) ? customer.getName() :
                String.format("%s [%s]", customer.getName(), customer.getAliasName()));

        // first visit
        Booking bNextVisit = null;
        Booking bFirstVisit = null;
        Booking bLastVisit = null;
        TextView textFirstVisit = (TextView) rootView.findViewById(R.id.first_Visit);
        List<Booking> list = BookingMgr.findByCustomer(customer.getId(), false);
        List<Booking> visited = new ArrayList<>();
        if (list.size() > 0) {
            // next visit and history
            for (Booking b : list) {
                // A booking counts as a visit once its end time has passed. For the rest, each
                // later booking in list order overwrites bNextVisit, so the last non-ended booking
                // in that order is kept.
                if (new Date().after(b.getEndDateTime())) visited.add(b);
                else bNextVisit = b;
            }
            if (visited.size() > 0) {
                // First visit is read from the end of visited and last visit from its start, so
                // these labels hold when findByCustomer returns bookings newest first.
                bFirstVisit = visited.get(visited.size() - 1);
                bLastVisit = visited.get(0);
            }

            // The first visit date uses the last booking of the whole list, even one not yet
            // ended; only a past date gets the elapsed period up to now.
            Date dateFirstVisit = list.get(list.size() - 1).getStartDateTime();
            if (dateFirstVisit.before(new Date())) {
                textFirstVisit.setText(String.format("%s\n( %s )", StringUtil.formatDate(dateFirstVisit),
                        StringUtil.formatPeriod(dateFirstVisit, new Date(), locale)));
            } else textFirstVisit.setText(StringUtil.formatDate(dateFirstVisit));
        } else textFirstVisit.setText(getString(R.string.not_available));

        // referral
        ((TextView) rootView.findViewById(R.id.referral)).setText(String.valueOf(CustomerMgr.listByReferrer(customer.getId()).size()));

        // The referral count above is the number of customers whose referrer is this customer; the
        // map screen gets the customer itself as the customerEntity extra.
        rootView.findViewById(R.id.referral_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReferralMapActivity.class);
                intent.putExtra("customerEntity", customer);
                startActivity(intent);
            }
        });

        // visit count
        TextView textVisitCount = (TextView) rootView.findViewById(R.id.visit_count);
        textVisitCount.setText(String.valueOf(visited.size()));

        // visit interval
        TextView textInterval = (TextView) rootView.findViewById(R.id.visit_interval);
        if (visited.size() >= 2) {
            Date d1 = bFirstVisit.getStartDateTime();
            Date d2 = bLastVisit.getStartDateTime();
            // Average gap between visits in whole days: the span from first to last visit start
            // divided by visits minus one, truncated. Example: 3 visits whose starts span 61 days
            // give 30 days. The gap is then shown as a period from now to now plus that many days.
            long days = (d2.getTime() - d1.getTime()) / (visited.size() - 1) / 1000 / 60 / 60 / 24;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, (int) days);
            Date d3 = calendar.getTime();
            textInterval.setText(StringUtil.formatPeriod(new Date(), d3, locale));
        } else {
            textInterval.setText(getString(R.string.not_available));
        }

        // sales
        double totalSale;
        double totalServiceSale = 0;
        double totalReceiptGoodsSale = 0;
        double totalTip = 0;
        double avgSale;

        // Service fees and tips are summed over every booking in the list, ended or not; null fees
        // and tips count as 0.
        for (Booking b : list) {
            if (b.getFee() != null) totalServiceSale += b.getFee();
            if (b.getTip() != null) totalTip += b.getTip();
        }
        // Goods sales come from the customer's payments, not from bookings.
        for (Payment p : ExpenseReport.listByCustomerId(customer.getId())) {
            totalReceiptGoodsSale += p.getFee();
        }

        TextView textTotalSale = (TextView) rootView.findViewById(R.id.total_sale);
        TextView textReceiptGoodsSale = (TextView) rootView.findViewById(R.id.goods_sale);
        TextView textServiceSale = (TextView) rootView.findViewById(R.id.service_sale);
        TextView textTip = (TextView) rootView.findViewById(R.id.tip);
        totalSale = totalServiceSale + totalReceiptGoodsSale + totalTip;

        textTotalSale.setText(StringUtil.formatCurrency(totalSale, true));
        textServiceSale.setText(StringUtil.formatCurrency(totalServiceSale, true));
        textReceiptGoodsSale.setText(StringUtil.formatCurrency(totalReceiptGoodsSale, true));
        textTip.setText(StringUtil.formatCurrency(totalTip, true));

        // average sale
        TextView textAvgSale = (TextView) rootView.findViewById(R.id.average_sales);
        // The average divides the total by completed visits only; with no visits it shows not
        // available.
        avgSale = visited.size() == 0 ? 0 : totalSale / visited.size();
        textAvgSale.setText(visited.size() == 0 ? getString(R.string.not_available) : StringUtil.formatCurrency(avgSale, true));

        // last
        TextView textLastDate = (TextView) rootView.findViewById(R.id.last_visit_date);
        TextView textLastServicePet = (TextView) rootView.findViewById(R.id.last_visit_pet);
        TextView textLastService = (TextView) rootView.findViewById(R.id.last_visit_service);
        TextView textLastFee = (TextView) rootView.findViewById(R.id.last_visit_fee);
        textLastServicePet.setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);
        // With no past visit only the date field stays visible, reading not available.
        if (bLastVisit != null) {
            textLastDate.setText(StringUtil.formatDate(bLastVisit.getStartDateTime()));
            textLastServicePet.setText(PetHelper.joinPetNames(PetHelper.loadPetsForBill(bLastVisit)));
            textLastService.setText(bLastVisit.describeServices(true));
            textLastFee.setText(StringUtil.formatCurrency(bLastVisit.getFee(), true));
        } else {
            textLastDate.setText(getString(R.string.not_available));
            textLastServicePet.setVisibility(View.GONE);
            textLastService.setVisibility(View.GONE);
            textLastFee.setVisibility(View.GONE);
        }

        // next visit
        TextView textNextDate = (TextView) rootView.findViewById(R.id.next_booking_date);
        TextView textNextPet = (TextView) rootView.findViewById(R.id.next_booking_pet);
        TextView textNextService = (TextView) rootView.findViewById(R.id.next_booking_service);
        textNextPet.setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);
        // Pet rows are visible only in one app flavor, and are hidden again, along with the
        // service, when there is no upcoming booking.
        if (bNextVisit != null) {
            textNextDate.setText(StringUtil.formatDate(bNextVisit.getStartDateTime()));
            textNextPet.setText(PetHelper.joinPetNames(PetHelper.loadPetsForBill(bNextVisit)));
            textNextService.setText(bNextVisit.describeServices(true));
        } else {
            textNextDate.setText(getString(R.string.not_available));
            textNextPet.setVisibility(View.GONE);
            textNextService.setVisibility(View.GONE);
        }

        // stylist
        ((TextView) rootView.findViewById(R.id.stylist)).setText(bNextVisit != null && bNextVisit.getStylistId() != null ?
                bNextVisit.getStylist().getName() : bLastVisit != null ?
                bLastVisit.getStylist().getName() : getString(R.string.non_named));

        // recent interval
        TextView textRecent = (TextView) rootView.findViewById(R.id.recent_interval);
        // The stylist above is the next booking's when it has one, then the last visit's, else
        // non-named. The recent interval shows the period between the last and next visit starts
        // after a down triangle, or the triangle alone when either is missing.
        if (bNextVisit != null && bLastVisit != null) {
            textRecent.setText(String.format("\u25bc [ %s ]", StringUtil.formatPeriod(bLastVisit.getStartDateTime(), bNextVisit.getStartDateTime(), locale)));
        } else {
            textRecent.setText("\u25bc");
        }

        return rootView;
    }
}
