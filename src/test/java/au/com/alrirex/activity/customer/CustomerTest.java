/*
 * Tests the customer screens as real activities that Robolectric builds on records from
 * ShopData.create, which runs before each test. No screen is started automatically: each test
 * reads the intent a screen records, builds the next activity from it, and passes its result back
 * with receiveResult. Fragments inside the pagers are looked up with Fragments.find. The tests
 * cover search and new-customer registration, loyalty point adjustment and reward redemption, and
 * a referrer chosen on the form showing on the referral map.
 */
package au.com.alrirex.activity.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.data.CustomerMgr;
import app.data.GoodsMasterMgr;
import app.data.LoyaltyPointDao;
import app.support.AppConstants;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Customer search and new customer, loyalty points adjusted and redeemed. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /**
     * New shop records for each test; shop.customer is the Alice Able that the searches for alice
     * below expect to find.
     */
    private ShopData shop;

    @Before
    public void setUp() {
        shop = ShopData.create();
    }

    /**
     * The tests read the picked customer from this activity's result intent under customerEntity.
     */
    private static CustomerSearchActivity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerSearchActivity.class);
        intent.putExtra("fromBookingFlg", true);
        return Robolectric.buildActivity(CustomerSearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchFindsACustomerAndANewOneIsRegisteredAndReturned() {
        CustomerSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_name)).setText("alice");
        ListView list = search.findViewById(R.id.customer_list);
        // Typing the name filters the list, and the test expects exactly one match for alice.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The picked customer comes back serialized in the search screen's result intent.
        Customer picked = (Customer) shadowOf(search).getResultIntent().getSerializableExtra("customerEntity");
        assertEquals(shop.customer.getId(), picked.getId());

        search = openSearch();
        search.findViewById(R.id.button_new_customer).performClick();
        // The new-customer click only records the intent, so the info screen is built from it, and
        // its result is later passed back to this search.
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, started.intent).setup().get();
        // The form is a fragment inside the info screen's tree, so it is found by class rather
        // than through the activity layout.
        InformationFragment form = Fragments.find(info.getSupportFragmentManager(), InformationFragment.class);
        assertNotNull(form);
        ((EditText) form.getView().findViewById(R.id.name)).setText("Bob Brown");
        ((EditText) form.getView().findViewById(R.id.phone)).setText("0400 333 444");
        form.getView().findViewById(R.id.button_save).performClick();

        ShadowActivity infoShadow = shadowOf(info);
        assertEquals(Activity.RESULT_OK, infoShadow.getResultCode());
        // Handing the info screen's OK result to the search makes the search set its own result to
        // the new customer.
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, infoShadow.getResultIntent());
        Customer created = (Customer) shadowOf(search).getResultIntent().getSerializableExtra("customerEntity");
        assertEquals("Bob Brown", CustomerMgr.findById(created.getId()).getName());
        Customer byPhone = new Customer();
        // 333 occurs only in Bob's number 0400 333 444, so one match shows the phone search hits
        // the stored number.
        byPhone.setPhoneNumber("333");
        assertEquals(1, CustomerMgr.search(byPhone).size());
    }

    @Test
    public void pointsAddedEarnAGoodsRewardWhichIsRedeemedFromStock() {
        // With free-item rewards, Comb at 10 points is the reward the test expects the adjustment
        // to earn.
        AppPreferences.setUseLoyaltyProgram(true);
        AppPreferences.setLoyaltyRewardType(AppConstants.REDEEM_FREE_ITEM);
        // Comb starts with a stock of 3, so its redemption can be checked as a drop to 2.
        Goods gift = shop.goods("Comb", 5d, 3, "4901234567917");
        gift.setLoyaltyPoint(10);
        GoodsMasterMgr.update(gift);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class);
        intent.putExtra("customerEntity", shop.customer);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        ViewPager pager = info.findViewById(R.id.view_pager_main);
        // The loyalty page is third from the end; selecting it has the pager attach that page's
        // fragment so the search can reach it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 3);
        CustomerLoyaltyPointFragment loyalty = Fragments.find(info.getSupportFragmentManager(), CustomerLoyaltyPointFragment.class);
        assertNotNull(loyalty);

        // Adding 12 points in the adjust dialog reaches the 10 points Comb costs, so one reward is
        // expected.
        loyalty.getView().findViewById(R.id.adjust_point).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.point)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog buttons posted before the stored points and rewards are read.
        ShadowLooper.idleMainLooper();

        Customer stored = CustomerMgr.findById(shop.customer.getId());
        assertEquals(12, stored.getLifetimePoint());
        List<LoyaltyPoint> rewards = LoyaltyPointDao.listByCustomerId(shop.customer.getId());
        assertEquals(1, rewards.size());
        assertEquals(gift.getId(), rewards.get(0).getGoodsId());

        ListView history = loyalty.getView().findViewById(R.id.reward_history);
        // Marking the first reward row as redeemed opens a confirmation dialog, which the next
        // line confirms.
        history.getAdapter().getView(0, null, history).findViewById(R.id.mark_as_redeemed).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(LoyaltyPointDao.listByCustomerId(shop.customer.getId()).get(0).getRedeemDate());
        // Redeeming takes one Comb out of stock, so 3 becomes 2.
        assertEquals(2, (int) GoodsMasterMgr.findById(gift.getId()).getStock());
    }
    @Test
    public void aReferrerPickedOnTheFormShowsOnTheReferralMap() {
        // Bob is registered first so that the info screen opens an existing customer.
        Customer bob = new Customer();
        bob.setName("Bob Brown");
        CustomerMgr.register(bob);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class).putExtra("customerEntity", bob);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        InformationFragment form = Fragments.find(info.getSupportFragmentManager(), InformationFragment.class);
        // Tapping the referrer field starts a customer search for a result, which is passed back
        // by hand as in the first test.
        form.getView().findViewById(R.id.referral_customer).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        CustomerSearchActivity search = Robolectric.buildActivity(CustomerSearchActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_name)).setText("alice");
        ((ListView) search.findViewById(R.id.customer_list)).performItemClick(null, 0, 0);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Saving stores Alice as Bob's referrer.
        form.getView().findViewById(R.id.button_save).performClick();

        // The summary fragment sits in the same pager tree; its referral map button records an
        // intent, and ReferralMapActivity is built from that intent.
        CustomerSummaryDataFragment data = Fragments.find(info.getSupportFragmentManager(), CustomerSummaryDataFragment.class);
        data.getView().findViewById(R.id.referral_map).performClick();
        ReferralMapActivity map = Robolectric.buildActivity(ReferralMapActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Alice's cell with Bob's under it
        assertEquals(2, ((ViewGroup) ((LinearLayout) map.findViewById(R.id.map_root)).getChildAt(0)).getChildCount());
    }
}
