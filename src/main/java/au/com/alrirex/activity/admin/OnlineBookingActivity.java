/*
 * Shows the online booking settings and the booking request list as two fragments created fresh in
 * setupContent. On tablets, both go into separate containers in one fragment transaction. On other
 * devices, BookingPagerAdapter serves the same two instances as pages of a ViewPager, and a launch
 * from a notification opens the list page. Opening the screen also resets the booking notification
 * count and cancels notification 888.
 */
package au.com.alrirex.activity.admin;

import android.app.NotificationManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.receipt.OnlineBookingListFragment;
import app.receipt.OnlineBookingSettingFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.gcm.OnlineBookingGcmListenerService;

import net.tapnail.R;

public class OnlineBookingActivity extends BaseActivity{
    OnlineBookingSettingFragment settingsFragment;
    OnlineBookingListFragment bookingListFragment;

    @Override
    protected void applyTitle() {
        setTitle(R.string.online_booking);
    }

    @Override
    protected void setupContent() {
        setContentView(R.layout.online_booking_main);

        // Opening the screen counts as seeing the pending booking notifications, so their count
        // starts again from zero.
        OnlineBookingGcmListenerService.resetNotificationCount();

        settingsFragment = new OnlineBookingSettingFragment();
        bookingListFragment = new OnlineBookingListFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();      // use support
        if (BaseApplication.isTablet) {      // tablet mode
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.online_booking_setting_layout, settingsFragment);
            fragmentTransaction.replace(R.id.online_booking_list_layout, bookingListFragment);
            // commit is asynchronous, so the fragments are attached after setupContent returns.
            fragmentTransaction.commit();
        } else {    // normal mode
            BookingPagerAdapter pagerAdapter = new BookingPagerAdapter(fragmentManager);
            ViewPager pager = (ViewPager)findViewById(R.id.view_pager_main);
            PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            tabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            tabStrip.setDrawFullUnderline(true);
            pager.setAdapter(pagerAdapter);
            // if activity starts from notification
            boolean isFromNotification = getIntent().getBooleanExtra("fromNotification", false);
            if (isFromNotification) {
                pager.setCurrentItem(1);
            }
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(888);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_help).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            openHelp(360000884313L);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // for sliding
    class BookingPagerAdapter extends FragmentPagerAdapter {

        public BookingPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int i) {
            if (i == 0){
                return settingsFragment;
            } else {
                return bookingListFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0){
                return getString(R.string.setting);
            } else {
                return getString(R.string.booking_request_list);
            }
        }
        @Override
        public int getCount() {
            return 2;
        }
    }
}
