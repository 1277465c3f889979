/*
 * Shows one customer's details, or a blank form for a new customer, as a set of swipeable tabs.
 * applyTitle reads the customer passed in the intent, reloads it by id from CustomerMgr and picks
 * the title. setupContent builds one fragment per tab and wires them into a view pager. On a
 * tablet the basic-info fragment sits in its own fixed pane, so the pager drops that tab and
 * shifts every position by one. The TapGroom flavor adds a pet tab, and any TapPos flavor skips
 * the layout entirely.
 */
package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.AppFlavor;
import app.data.CustomerMgr;
import app.support.DebugLog;

import net.tapnail.R;

public class CustomerInfoActivity extends BaseActivity {

    /**
     * Null means a new customer is being registered.
     */
    Customer customer;
    /**
     * Each tab fragment is created once in setupContent, and the pager adapter returns these same
     * instances rather than new ones.
     */
    CustomerInfoFragment basicInfoFragment;
    ServiceHistoryFragment serviceHistoryFragment;
    PurchasedGoodsFragment purchasedGoodsFragment;
    RedeemedGiftVoucherFragment giftVoucherFragment;
    CustomerLoyaltyPointFragment loyaltyFragment;
    PetFragment petFragment;

    boolean fromBooking = false;

    @Override
    protected void applyTitle() {
        super.applyTitle();
        Intent intent = getIntent();
        customer = (Customer) intent.getSerializableExtra("customerEntity");
        fromBooking = intent.getBooleanExtra("fromBooking", false);
        DebugLog.logDebug("CustomerInfoActivity", "fromBooking : " + fromBooking);

        if (customer == null) {
            setTitle(R.string.new_customer);
        } else {
            setTitle(R.string.customer_detail);
            // Only a customer with an id is reloaded, replacing the copy deserialized from the
            // intent with the one held by CustomerMgr.
            if (customer.getId() != null)
                customer = CustomerMgr.findById(customer.getId());
        }
        DebugLog.logDebug("CustomerInfoActivity", "new customer register : " + (customer == null));
    }

    @Override
    protected void setupContent() {
        // Any TapPos flavor returns before setContentView, so no layout, fragments or pager are
        // set up.
        if(AppFlavor.isTapPosAny())
            return;

        setContentView(R.layout.customer_info_main);

        // customer register
        basicInfoFragment = new CustomerInfoFragment();

        // service history, purchased goods, gift voucher, loyalty and pet tabs
        serviceHistoryFragment = new ServiceHistoryFragment();
        purchasedGoodsFragment = new PurchasedGoodsFragment();
        giftVoucherFragment = new RedeemedGiftVoucherFragment();
        loyaltyFragment = new CustomerLoyaltyPointFragment();
        petFragment = new PetFragment();

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Tablet: basic info goes into its own container. Phone: that container is hidden and
        // basic info becomes the pager's first page instead.
        if(BaseApplication.isTablet) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.customer_basic_info, basicInfoFragment);
            transaction.commit();
        }
        else
            findViewById(R.id.customer_register).setVisibility(View.GONE);

        final CustomerPagerAdapter adapter = new CustomerPagerAdapter(supportFragmentManager);
        final ViewPager viewPager = findViewById(R.id.view_pager_main);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
        pagerTabStrip.setDrawFullUnderline(true);
        viewPager.setAdapter(adapter);

        // The pet tab is index 1 on a phone, after basic info, and index 0 on a tablet, where
        // basic info is outside the pager.
        if(AppFlavor.isTapGroom() && getIntent().getBooleanExtra("openPet", false)) {
            viewPager.setCurrentItem(BaseApplication.isTablet ? 0 : 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    class CustomerPagerAdapter extends FragmentPagerAdapter {
        CustomerPagerAdapter(FragmentManager supportFragmentManager){
            // The 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // page on screen is resumed.
            super(supportFragmentManager, 1);
        }

        @Override
        public int getCount() {
            // Worked example: TapGroom on a tablet gives 6 - 1 = 5 pages, and another flavor on a
            // phone gives 5 - 0 = 5 pages.
            int extra = BaseApplication.isTablet ? 1 : 0;
            return (AppFlavor.isTapGroom() ? 6 : 5) - extra;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the pager index onto a fixed tab order where 0 is basic info, so a tablet's
            // first page becomes tab 1. Example: on a TapGroom tablet, position 0 becomes 1 and
            // returns the pet tab.
            position += BaseApplication.isTablet ? 1 : 0;
            if (position == 0) {
                return basicInfoFragment;
            } else if (AppFlavor.isTapGroom()) {
                if(position == 1)
                    return petFragment;
                else if(position == 2)
                    return serviceHistoryFragment;
                else if(position == 3)
                    return loyaltyFragment;
                else if(position == 4)
                    return purchasedGoodsFragment;
            } else {
                if(position == 1)
                    return serviceHistoryFragment;
                else if (position == 2)
                    return loyaltyFragment;
                else if (position == 3)
                    return purchasedGoodsFragment;
            }
            // Reached for the last tab after the shift, 5 in TapGroom and 4 otherwise, which is
            // the gift voucher tab.
            return giftVoucherFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same shift and tab order as getItem so each title matches its page, and any
            // change to one must be made in both.
            position += BaseApplication.isTablet ? 1 : 0;
            if (position == 0) {
                return getString(R.string.customer_basic_info);
            } else if (AppFlavor.isTapGroom()) {
                if(position == 1)
                    return getString(R.string.pet);
                else if(position == 2)
                    return getString(R.string.service_history);
                else if(position == 3)
                    return getString(R.string.loyalty_program);
                else if(position == 4)
                    return getString(R.string.purchased_goods);
            } else {
                if (position == 1)
                    return getString(R.string.service_history);
                else if (position == 2)
                    return getString(R.string.loyalty_program);
                else if (position == 3)
                    return getString(R.string.purchased_goods);
            }
            return getString(R.string.gift_voucher);
        }
    }
}
