/*
 * Shows a customer's loyalty status and reward history, and lets staff add or remove points by
 * hand. Manual adjustments go through adjustPoint, which turns accumulated points into reward
 * records, stores them and saves the customer. refreshDisplay then redraws the summary views and
 * reloads RewardHistoryAdapter from the database. Each history row gets a RedeemClickListener that
 * confirms redeeming or reverting the reward, and onCreateView must run first because
 * refreshDisplay uses the views and customer it sets.
 */
package au.com.alrirex.activity.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerMgr;
import app.data.GoodsMasterMgr;
import app.data.LoyaltyPointDao;
import dialog.AlertDialogBuilder;
import base.BaseFragment;
import app.support.AppConstants;
import app.support.DebugLog;

import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.MaterialIconButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class CustomerLoyaltyPointFragment extends BaseFragment {

    /**
     * Taken from the hosting CustomerInfoActivity in onCreateView; adjustPoint changes and saves
     * this same object, so the displayed values follow it.
     */
    private Customer customer;
    TextView currentPointView;
    TextView expiryView;
    TextView lifetimePointView;
    TextView lastAcquireView;
    TextView nextRewardView;
    RewardHistoryAdapter rewardAdapter;

    /**
     * Adds delta to the current point, turns whole blocks of the reward cost into new LoyaltyPoint
     * rows and keeps the rest as the new current point. Returns null for a zero delta, an empty
     * list for a negative one, otherwise the inserted rewards. For either sign the last acquire
     * date becomes now and lifetime point changes by delta, floored at 0.
     */
    public static List<LoyaltyPoint> adjustPoint(Customer customer, int delta) {
        if (delta == 0) return null;
        int point = customer.getCurrentPoint() + delta;
        DebugLog.logDebugFormatted("CustomerLoyaltyPointFragment", "adjust point original : %d offset: %d", customer.getCurrentPoint(), delta);
        List<LoyaltyPoint> list = new ArrayList<>();
        if (delta > 0) { // create
            // by discount
              if (AppPreferences.getLoyaltyRewardType() == AppConstants.REDEEM_DISCOUNT && AppPreferences.getLoyaltyDiscountReqPoint() > 0) {
                // Discount mode: each full block of the required points becomes one discount
                // reward. Example: current 7, delta 8, required 5 gives point 15, dCount 3, three
                // rewards and a remainder of 0.
                int dCount = point / AppPreferences.getLoyaltyDiscountReqPoint();
                for (int i = 0; i < dCount; i++) {
                    LoyaltyPoint lp = new LoyaltyPoint();
                    lp.setCustomerId(customer.getId());
                    lp.setPoint(AppPreferences.getLoyaltyDiscountReqPoint());
                    // The configured amount is stored as a rate when discounts are by percent,
                    // otherwise as a fixed amount; only one of the two is set.
                    if (AppPreferences.getLoyaltyDiscountType() == AppConstants.DISCOUNT_BY_PERCENT)
                        lp.setDiscountRate((double) AppPreferences.getLoyaltyDiscountAmount());
                    else
                        lp.setDiscountAmount((double) AppPreferences.getLoyaltyDiscountAmount());
                    lp.setAcquireDate(new Date());
                    LoyaltyPointDao.insert(lp);
                    list.add(lp);
                }
                point -= dCount * AppPreferences.getLoyaltyDiscountReqPoint();
            } else {
                // by goods rel
                List<Goods> goodsList = GoodsMasterMgr.listWithLoyaltyPoints();
                if (goodsList != null && goodsList.size() > 0) {
                    // The last goods' cost is the cycle length max, and the points are walked in
                    // count+1 cycles. The first cycle starts above the points held before this
                    // call, so tiers already passed are not granted again; the last cycle stops at
                    // the remainder point % max.
                    int max = goodsList.get(goodsList.size() - 1).getLoyaltyPoint();
                    int count = point / max;
                    DebugLog.logDebugFormatted("CustomerLoyaltyPointFragment", "adjust point max : %d loop : %d", max, count);
                    for (int i = 0; i <= count; i++) {
                        int begin = i == 0 ? customer.getCurrentPoint() : 0;
                        int end = i == count ? point % max : max;
                        for (Goods goods : goodsList) {
                            int gPoint = goods.getLoyaltyPoint();
                            DebugLog.logDebugFormatted("CustomerLoyaltyPointFragment", "adjust point check if creating LR : start %d < req %d <= end %d ?", begin, gPoint, end);
                            // A goods tier is granted when its cost lies in (begin, end]. Example:
                            // tiers 3, 5, 10, current 4, delta 18 give point 22, max 10, count 2.
                            // Cycle 0 covers (4,10] and grants 5 and 10, cycle 1 covers (0,10] and
                            // grants 3, 5 and 10, and cycle 2 covers (0,2] and grants none.
                            if (gPoint > begin && gPoint <= end) {
                                DebugLog.logDebug("CustomerLoyaltyPointFragment", "adjust point creating lr");
                                LoyaltyPoint lp = new LoyaltyPoint();
                                lp.setCustomerId(customer.getId());
                                lp.setPoint(gPoint);
                                lp.setGoodsId(goods.getId());
                                lp.setAcquireDate(new Date());
                                LoyaltyPointDao.insert(lp);
                                list.add(lp);
                            }
                        }
                    }
                    // Only whole cycles are consumed; in the example 22 - 20 leaves 2 as the new
                    // current point.
                    point -= count * max;
                } else point = 0;
            }
        } else point = Math.max(point, 0);
        // With no goods tiers the balance is reset to 0. A negative delta creates no rewards and
        // only lowers the balance, never below 0.
        customer.setCurrentPoint(point);
        customer.setLastPointAcquireDate(new Date());
        customer.setLifetimePoint(Math.max(customer.getLifetimePoint() + delta, 0));
        CustomerMgr.update(customer);
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        DebugLog.logDebug("CustomerLoyaltyPointFragment", "onCreateView");
        CustomerInfoActivity activity = (CustomerInfoActivity) getActivity();
        // Without the hosting activity or its customer, nothing is inflated and the inherited
        // rootView is returned unchanged.
        if (activity == null) return rootView;
        customer = activity.customer;
        if (customer == null) return rootView;

        rootView = inflater.inflate(R.layout.customer_loyalty_point, container, false);

        // current point
        currentPointView = (TextView) rootView.findViewById(R.id.current_point);
        // expiry
        expiryView = (TextView) rootView.findViewById(R.id.point_expiry);
        // lifetime point
        lifetimePointView = (TextView) rootView.findViewById(R.id.lifetime_point);
        // next reward
        nextRewardView = (TextView) rootView.findViewById(R.id.next_reward);
        // last acquire
        lastAcquireView = (TextView) rootView.findViewById(R.id.last_point_acquire_date);

        // adjust button
        MaterialIconButton mibAdjust = (MaterialIconButton) rootView.findViewById(R.id.adjust_point);
        // Manual adjustment is only possible while the loyalty program is switched on.
        mibAdjust.setEnabled(AppPreferences.isUseLoyaltyProgram());
        mibAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder alert = new AlertDialogBuilder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.loyalty_item_point, null);
                alert.setView(view);
                final EditText pointView = (EditText) view.findViewById(R.id.point);
                pointView.setText("");
                alert.setTitle(R.string.adjust_point);
                // add point
                alert.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank, unparsable or zero input is rejected with a message; any other
                        // value, whatever its sign, is passed as entered as the delta.
                        if (StringUtil.isBlankInput(pointView) || StringUtil.parseIntInput(pointView) == null
                                || StringUtil.parseIntInput(pointView) == 0) {
                            showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
                        } else {
                            adjustPoint(customer, StringUtil.parseIntInput(pointView));
                            refreshDisplay();
                        }
                    }
                });
                // cancel (do nothing)
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtil.isBlankInput(pointView) || StringUtil.parseIntInput(pointView) == null
                                || StringUtil.parseIntInput(pointView) == 0) {
                            showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
                        } else {
                            // Remove negates the entered value before calling adjustPoint, which
                            // stops the balance at 0 and creates no rewards for a negative delta.
                            adjustPoint(customer, StringUtil.parseIntInput(pointView) * -1);
                            refreshDisplay();
                        }
                    }
                });
                alert.show();
            }
        });

        // list
        ListView list = (ListView) rootView.findViewById(R.id.reward_history);
        // The adapter loads this customer's rewards when built; refreshDisplay reloads it after
        // each change.
        rewardAdapter = new RewardHistoryAdapter(getActivity(), customer);
        list.setAdapter(rewardAdapter);

        refreshDisplay();

        return rootView;
    }

    /**
     * Redraws every summary field from the customer object and reloads the reward list, so it must
     * follow any change to the customer or its rewards.
     */
    private void refreshDisplay() {
        currentPointView.setText(StringUtil.formatNumber(customer.getCurrentPoint()));
        //expiry
        Date dateLastAcquire = customer.getLastPointAcquireDate();
        Date dateExpired = null;
        // An expiry date exists only when an expiry period in months is configured and the
        // customer holds points. It is that many months after the last acquire date, so a setting
        // of 3 gives three months after it; otherwise the view shows not available.
        if (AppPreferences.getLoyaltyPointExpiry() > 0 && customer.getCurrentPoint() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(customer.getLastPointAcquireDate());
            calendar.add(Calendar.MONTH, AppPreferences.getLoyaltyPointExpiry());
            dateExpired = calendar.getTime();
        }
        // lifetime point
        lifetimePointView.setText(StringUtil.formatNumber(customer.getLifetimePoint()));
        expiryView.setText(dateExpired == null ? getString(R.string.not_available) : StringUtil.formatDate(dateExpired));
        lastAcquireView.setText(StringUtil.formatDate(dateLastAcquire));

        String nextReward = null;
        // In discount mode the next reward text is the configured discount, as percent or
        // currency, with its point cost.
        if (AppPreferences.getLoyaltyRewardType() == AppConstants.REDEEM_DISCOUNT) {
            nextReward = String.format(Locale.getDefault(), "%s %s (%d %s)", AppPreferences.getLoyaltyDiscountType() == AppConstants.DISCOUNT_BY_PERCENT ? StringUtil.formatPercent((double) AppPreferences.getLoyaltyDiscountAmount()) :
                    StringUtil.formatCurrency((double) AppPreferences.getLoyaltyDiscountAmount(), true), getString(R.string.discount), AppPreferences.getLoyaltyDiscountReqPoint(), getString(R.string.point));
        } else {
            List<Goods> goodsList = GoodsMasterMgr.listWithLoyaltyPoints();
            // In goods mode it is the first listed goods whose cost exceeds the current point;
            // when none does, nextReward stays null and the view gets null text.
            for (Goods goods : goodsList) {
                if (customer.getCurrentPoint() < goods.getLoyaltyPoint()) {
                    nextReward = String.format(Locale.getDefault(), "%s (%d %s)", goods.getName(), goods.getLoyaltyPoint(), getString(R.string.point));
                    break;
                }
            }
        }
        nextRewardView.setText(nextReward);

        rewardAdapter.reload();
    }

    /**
     * Lists all LoyaltyPoint rows of one customer; RedeemClickListener and SendMessageListener
     * read its context and customer fields to build their dialogs.
     */
    static class RewardHistoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<LoyaltyPoint> list;
        Context context;
        Customer customer;

        public RewardHistoryAdapter(Context context, Customer customer) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.customer = customer;
            reload();
        }

        /**
         * Queries the database again instead of editing list in place, then tells the ListView to
         * redraw.
         */
        public void reload() {
            list = LoyaltyPointDao.listByCustomerId(customer.getId());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            LoyaltyPoint lp = (LoyaltyPoint) getItem(position);
            // Rows without an id yet report 0.
            return lp.getId() == null ? 0 : (long) lp.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, so every view below is reset for the current reward,
            // including a new click listener bound to it.
            if (convertView == null) {
                view = inflater.inflate(R.layout.loyalty_reward_list_record, parent, false);
            }
            LoyaltyPoint lp = list.get(position);
            // point
            TextView textPoint = (TextView) view.findViewById(R.id.point);
            // item name
            TextView textName = (TextView) view.findViewById(R.id.item_name);
            // acquire date
            TextView textAcquireDate = (TextView) view.findViewById(R.id.acquire_date);
            // redeem date
            TextView textRedeemDate = (TextView) view.findViewById(R.id.redeem_date);
            // mark as redeem
            MaterialIconButton mibRedeem = (MaterialIconButton) view.findViewById(R.id.mark_as_redeemed);
            mibRedeem.setEnabled(AppPreferences.isUseLoyaltyProgram());
            mibRedeem.setOnClickListener(new RedeemClickListener(this, lp));

            // set value
            textPoint.setText(StringUtil.formatNumber(lp.getPoint()));
            textName.setText(lp.getItemName());
            textAcquireDate.setText(StringUtil.formatDate(lp.getAcquireDate()));
            // Expired rewards show the expired label instead of a redeem date and hide the redeem
            // button; INVISIBLE keeps its space in the row.
            textRedeemDate.setText(!lp.isExpired() ? StringUtil.formatDate(lp.getRedeemDate()) : context.getString(R.string.expired));
            mibRedeem.setVisibility(lp.isExpired() ? View.INVISIBLE : View.VISIBLE);
            // Background is light gray when expired, white when not redeemed and lighter gray when
            // redeemed.
            view.setBackgroundColor(context.getResources().getColor(lp.isExpired() ? R.color.light_gray : lp.isNotRedeemed() ? R.color.white : R.color.lighter_gray));
            return view;
        }
    }
}
