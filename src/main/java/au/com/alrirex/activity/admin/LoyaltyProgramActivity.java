/*
 * Lets an admin configure the loyalty program: every control is filled from AppPreferences and
 * then writes each change straight back, so there is no separate save step. The earn-type and
 * redeem-type toggles each show one of two layouts, and a cover view masks the settings while the
 * program is switched off. The free-item list shows goods from
 * GoodsMasterMgr.listWithLoyaltyPoints. Tapping a row, or picking a good in
 * GoodsSelectDialogFragment (which reports back through onGoodsSelected), opens showPointDialog.
 * That dialog changes the good's points, saves it and reloads the shared adapter.
 */
package au.com.alrirex.activity.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import app.support.AppConstants;
import app.support.DebugLog;
import app.data.GoodsMasterMgr;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.checkout.GoodsSelectDialogFragment;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.MaterialIconButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import dialog.AlertDialogBuilder;

import net.tapnail.R;
import net.time4j.CalendarUnit;
import net.time4j.Duration;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoyaltyProgramActivity extends BaseActivity implements GoodsSelectDialogFragment.GoodsSelectListener {
    @Override
    public void onGoodsSelected(Goods good) {
        // Called by the GoodsSelectDialogFragment created in the add-item click handler with this
        // activity as its listener, so a good picked there goes through the same point dialog as a
        // tapped list row.
        showPointDialog(good);
    }

    /**
     * Backs the free-item ListView with a list of goods that is replaced as a whole on each reload
     * rather than edited in place.
     */
    private static class LoyaltyItemAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<Goods> goods;

        public LoyaltyItemAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Loading in the constructor means goods is already set before the ListView first
            // calls getCount.
            reloadItems();
        }

        public void reloadItems() {
            goods = GoodsMasterMgr.listWithLoyaltyPoints();
            // Tells the ListView to re-read getCount and getView, so point changes saved by the
            // dialog show up at once.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            Goods data = (Goods) getItem(position);
            Integer id = data.getId();
            // ListView ids are primitive longs, so a good that has no id yet is reported as 0.
            return id == null ? 0 : id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused and only its two text fields are overwritten.
            if (view == null) {
                view = inflater.inflate(R.layout.loyalty_free_item_list_record, parent, false);
            }
            Goods good = goods.get(position);
            ((TextView) view.findViewById(R.id.item_name)).setText(good.getName());
            ((TextView) view.findViewById(R.id.point)).setText(StringUtil.integerToString(good.getLoyaltyPoint()));
            return view;
        }
    }

    /**
     * Assigned in setupContent. The dialog callbacks use it, so showPointDialog must not run before
     * setupContent.
     */
    LoyaltyItemAdapter adapter;

    /**
     * Works on the Goods instance it is given: Set and Delete both change that object and then
     * persist it with GoodsMasterMgr.update, and Cancel leaves it untouched. The view is inflated
     * with a null parent because the dialog, not a layout, owns it.
     */
    private void showPointDialog(final Goods good) {
        AlertDialogBuilder alert = new AlertDialogBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.loyalty_item_point, null);
        alert.setView(view);
        final EditText pointField = (EditText) view.findViewById(R.id.point);
        pointField.setText(StringUtil.integerToString(good.getLoyaltyPoint()));        // existing num should be loaded
        ((TextView) view.findViewById(R.id.item_name)).setText(good.getName());
        alert.setTitle(R.string.required_point);
        alert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                boolean req = true;
                // Input is rejected when the field is blank or parseIntInput returns null for it.
                // In either case nothing is saved and the dialog stays without effect.
                if (StringUtil.isBlankInput(pointField) ||    // not numeric
                        StringUtil.parseIntInput(pointField) == null) { // error
                    req = false;
                }
                if (req) {
                    // The field is parsed a second time here instead of reusing the result of the
                    // check above.
                    good.setLoyaltyPoint(StringUtil.parseIntInput(pointField));
                    GoodsMasterMgr.update(good);    // update db
                    adapter.reloadItems();
                } else {
                    // The label for point is inserted into the shared not-valid message template
                    // through String.format.
                    showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
                }
            }
        });
        alert.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Delete does not remove the good from the database. It only sets its loyalty
                // points to null and saves the good.
                good.setLoyaltyPoint(null);
                GoodsMasterMgr.update(good); // update db
                adapter.reloadItems();
            }
        });
        alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }


    @Override
    protected void setupContent() {
        setTitle(R.string.loyalty_program);
        setContentView(R.layout.loyalty_program);

        // switch
        final SwitchCompat useLoyaltySwitch = (SwitchCompat) findViewById(R.id.use_loyalty_program_switch);
        useLoyaltySwitch.setChecked(AppPreferences.isUseLoyaltyProgram());
        // The cover is shown while the program is off. The switch listener below keeps it in step
        // with every later change.
        findViewById(R.id.cover).setVisibility(AppPreferences.isUseLoyaltyProgram() ? View.GONE : View.VISIBLE);
        useLoyaltySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.setUseLoyaltyProgram(b);
                findViewById(R.id.cover).setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });

        // earn
        // earn toggle
        final MaterialButtonToggleGroup toggle = (MaterialButtonToggleGroup) findViewById(R.id.loyalty_earn_type_group);
        // Any stored earn type other than EARN_BY_VISIT selects the amount-spent button.
        toggle.check(AppPreferences.getLoyaltyEarnType()== AppConstants.EARN_BY_VISIT ? R.id.earn_type_visit : R.id.earn_type_amount_spent);
        findViewById(R.id.earn_by_visit_layout).setVisibility(toggle.getCheckedButtonId() == R.id.earn_type_visit ? View.VISIBLE : View.GONE);
        findViewById(R.id.earn_by_spent_layout).setVisibility(toggle.getCheckedButtonId()== R.id.earn_type_visit ? View.GONE : View.VISIBLE);
        toggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, @IdRes int checkedId, boolean isChecked) {
                // The toggle group also calls this listener with isChecked false for the button
                // being unchecked. Only the call for the newly checked button stores the type and
                // swaps the layouts.
                if(isChecked) {
                    AppPreferences.setLoyaltyEarnType(checkedId == R.id.earn_type_visit ? AppConstants.EARN_BY_VISIT : AppConstants.EARN_BY_AMOUNT_SPENT);
                    findViewById(R.id.earn_by_visit_layout).setVisibility(checkedId == R.id.earn_type_visit ? View.VISIBLE : View.GONE);
                    findViewById(R.id.earn_by_spent_layout).setVisibility(checkedId == R.id.earn_type_visit ? View.GONE : View.VISIBLE);
                }
            }
        });

        // point expiry
        // preparation
        List<String> periods = new ArrayList<>();
        // The spinner position itself is the stored expiry. Position 0 means never, and position n
        // means n months, for n from 1 to 36. For example, picking the third month entry stores 3.
        periods.add(getString(R.string.never));
        for(int i = 1;i <= 36; i++){
            Duration<CalendarUnit> period = Duration.of(i, CalendarUnit.MONTHS);
            // PrettyTime produces the localized wide text for each duration, in the device's
            // default locale.
            periods.add(PrettyTime.of(Locale.getDefault()).print(period, TextWidth.WIDE));
        }
        // spinner
        AppCompatSpinner pointExpirySpinner = (AppCompatSpinner) findViewById(R.id.point_expiry_spinner);
        ArrayAdapter pointSpinnerAd = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, periods);
        pointExpirySpinner.setAdapter(pointSpinnerAd);
        // The stored value has to lie between 0 and 36 to match a list position.
        pointExpirySpinner.setSelection(AppPreferences.getLoyaltyPointExpiry());
        pointExpirySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugLog.logDebugFormatted(tag,"selected pos : %d", position);
                // Every selection is stored immediately, including the one the spinner may report
                // after the initial setSelection.
                AppPreferences.setLoyaltyPointExpiry(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // by visit
        final EditText minPurchaseReq = (EditText) findViewById(R.id.min_purchase_req);
        minPurchaseReq.setText(StringUtil.formatNumber(Double.valueOf(AppPreferences.getLoyaltyVisitEarnMinPurchase())));
        minPurchaseReq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null) {
                    // The text is parsed on every keystroke. Text that is empty or cannot be
                    // parsed is stored as 0. Typing "1" and then "12" stores 1 and then 12, and
                    // clearing the field stores 0.
                    Double purchase = StringUtil.parseLocalizedDouble(s.toString());
                    AppPreferences.setLoyaltyVisitEarnMinPurchase(purchase == null ? 0d : purchase);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // by amount spent
        final EditText amountSpent = (EditText) findViewById(R.id.amount_to_earn_1_point);
        amountSpent.setText(StringUtil.formatNumber(Double.valueOf(AppPreferences.getLoyaltyEarnSpentReqAmount())));
        amountSpent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null) {
                    Double spent= StringUtil.parseLocalizedDouble(s.toString());
                    // The value is parsed as a double and stored as a float. An empty or
                    // unparseable entry becomes 0.
                    AppPreferences.setLoyaltyEarnSpentReqAmount(spent == null ? 0f : spent.floatValue());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // earn with service
        final SwitchCompat withServiceSwitch = (SwitchCompat) findViewById(R.id.earn_only_when_with_service);
        withServiceSwitch.setChecked(AppPreferences.isLoyaltyEarnOnlyWithService());
        withServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean checked) {
                AppPreferences.setLoyaltyEarnOnlyWithService(checked);
            }
        });

        // redeem toggle
        final MaterialButtonToggleGroup redeemToggle = (MaterialButtonToggleGroup) findViewById(R.id.loyalty_redeem_type_group);
        // Any stored reward type other than REDEEM_DISCOUNT selects the free-item button and its
        // layout.
        redeemToggle.check(AppPreferences.getLoyaltyRewardType() == AppConstants.REDEEM_DISCOUNT ? R.id.redeem_discount : R.id.redeem_free_item);
        findViewById(R.id.redeem_discount_layout).setVisibility(redeemToggle.getCheckedButtonId() == R.id.redeem_discount ? View.VISIBLE : View.GONE);
        findViewById(R.id.redeem_free_item_layout).setVisibility(redeemToggle.getCheckedButtonId() == R.id.redeem_discount ? View.GONE : View.VISIBLE);
        redeemToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, @IdRes int checkedId, boolean isChecked) {
                if(isChecked) {
                    AppPreferences.setLoyaltyRewardType(checkedId == R.id.redeem_discount ? AppConstants.REDEEM_DISCOUNT : AppConstants.REDEEM_FREE_ITEM);
                    findViewById(R.id.redeem_discount_layout).setVisibility(checkedId == R.id.redeem_discount ? View.VISIBLE : View.GONE);
                    findViewById(R.id.redeem_free_item_layout).setVisibility(checkedId == R.id.redeem_discount ? View.GONE : View.VISIBLE);
                }
            }
        });

        // redeem with discount
        final EditText discountAmount = (EditText) findViewById(R.id.discount_amount);
        final MaterialButtonToggleGroup discountToggle = (MaterialButtonToggleGroup) findViewById(R.id.discount_type_toggle);
        // Any stored discount type other than DISCOUNT_BY_PERCENT selects the amount button.
        discountToggle.check(AppPreferences.getLoyaltyDiscountType() == AppConstants.DISCOUNT_BY_PERCENT ? R.id.disc_by_percent : R.id.disc_by_amount);
        ((MaterialButton)findViewById(R.id.disc_by_amount)).setText(AppPreferences.getCurrencySymbol());
        discountToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, @IdRes int checkedId, boolean isChecked) {
                if(isChecked) {
                    AppPreferences.setLoyaltyDiscountType(checkedId == R.id.disc_by_percent ? AppConstants.DISCOUNT_BY_PERCENT : AppConstants.DISCOUNT_BY_AMOUNT);
                    // Switching the discount type resets the amount in both the field and the
                    // preference. This stops a value meant for one type from being read as the
                    // other, so 15 percent does not turn into an amount of 15. The watcher is
                    // attached by the time a user switches, so the setText also passes through it.
                    discountAmount.setText("0");
                    AppPreferences.setLoyaltyDiscountAmount(0f);
                }
            }
        });
        // Percent discounts are shown with two decimals and money amounts with formatNumber,
        // depending on the stored type.
        discountAmount.setText(AppPreferences.getLoyaltyDiscountType() == AppConstants.DISCOUNT_BY_PERCENT ?
                StringUtil.formatTwoDecimals(Double.valueOf(AppPreferences.getLoyaltyDiscountAmount())) :
                StringUtil.formatNumber(Double.valueOf(AppPreferences.getLoyaltyDiscountAmount())));
        discountAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null) {
                    Double amount= StringUtil.parseLocalizedDouble(s.toString());
                    // A null parse result becomes 0 before the value is narrowed to the float that
                    // the preference stores.
                    AppPreferences.setLoyaltyDiscountAmount((float)(amount == null ? 0d : amount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // redeem required point
        final EditText discRewardPoint = (EditText) findViewById(R.id.disc_reward_required_point);
        discRewardPoint.setText(StringUtil.integerToString(AppPreferences.getLoyaltyDiscountReqPoint()));
        discRewardPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null) {
                    // Parsed as an integer. Empty or non-numeric text stores 0 as the required
                    // point count.
                    Integer point= StringUtil.parseIntegerString(s.toString());
                    AppPreferences.setLoyaltyDiscountReqPoint(point == null ? 0 : point);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // good list
        ListView freeItemList = (ListView) findViewById(R.id.free_item_list);
        adapter = new LoyaltyItemAdapter(this);
        freeItemList.setAdapter(adapter);
        freeItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the adapter's current list, so the dialog edits the same
                // Goods object that the row shows.
                showPointDialog((Goods) adapter.getItem(pos));
            }
        });
        // add good
        MaterialIconButton addFreeItemButton = (MaterialIconButton) findViewById(R.id.add_free_item);
        addFreeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Goods> goodsList = GoodsMasterMgr.listActive();
                // With no active goods there is nothing to select, so the user gets a message
                // whose action opens the goods master screen instead.
                if (goodsList.size() == 0) {
                    showMessageWithAction(getString(R.string.msg_mandate_register_common, getString(R.string.goods)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(LoyaltyProgramActivity.this, GoodsMasterActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else {
                    // show a good selection dialog
                    GoodsSelectDialogFragment dialogFragment = new GoodsSelectDialogFragment(goodsList, LoyaltyProgramActivity.this);
                    // Only the dialog is shown here. The chosen good comes back asynchronously
                    // through onGoodsSelected.
                    dialogFragment.show(getSupportFragmentManager(), tag);
                }
            }
        });

        // message
        findViewById(R.id.reward_acquisition_message_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoyaltyProgramActivity.this, ConfirmationMessageTemplateActivity.class);
                // The message type extra tells the template screen to edit the loyalty reward SMS.
                intent.putExtra("messageType", MessageType.SmsLoyaltyReward);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        boolean result = super.onCreateOptionsMenu(menu);
        // The menu is inflated by the superclass. This screen only makes the help item visible.
        menu.findItem(R.id.menu_help).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            // Passes this screen's fixed help identifier to openHelp and consumes the click. Any
            // other item falls through to the superclass.
            openHelp(900005427223L);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
