/*
 * Shows the receipt template editor and the receipt printer settings as two fragments. On tablets
 * they sit side by side in two containers; otherwise they are two swipeable pages under a tab
 * strip. setupContent picks the mode from BaseApplication.isTablet and builds both fragments
 * first, and the nested pager adapter hands out those same two instances by page position.
 */
package au.com.alrirex.activity.admin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import app.receipt.ReceiptPrinterFragment;
import app.receipt.ReceiptTemplateFragment;

import net.tapnail.R;

public class ReceiptActivity extends BaseActivity {

    ReceiptTemplateFragment templateFragment;
    ReceiptPrinterFragment settingFragment;

    @Override
    protected void setupContent() {
        setTitle(R.string.receipt_invoice);
        setContentView(R.layout.receipt_main);

        templateFragment = new ReceiptTemplateFragment();
        settingFragment = new ReceiptPrinterFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On tablets the fragment manager may already hold fragments restored after the activity
        // was recreated. Those are adopted into the fields and only the missing ones are added, so
        // a container never gets a second copy. The commit covers whichever adds were queued,
        // possibly none.
        if (BaseApplication.isTablet) {
            // both fragments side by side, reusing any the fragment manager has restored
            Fragment restoredTemplate = fm.findFragmentById(R.id.receipt_template);
            Fragment restoredSetting = fm.findFragmentById(R.id.receipt_setting);
            if (restoredTemplate instanceof ReceiptTemplateFragment)
                templateFragment = (ReceiptTemplateFragment) restoredTemplate;
            else
                transaction.add(R.id.receipt_template, templateFragment);
            if (restoredSetting instanceof ReceiptPrinterFragment)
                settingFragment = (ReceiptPrinterFragment) restoredSetting;
            else
                transaction.add(R.id.receipt_setting, settingFragment);
            transaction.commit();
        } else {
            // Only the phone layout uses the pager, and the two fields above become its pages.
            ReceiptPagerAdapter pagerAdapter = new ReceiptPagerAdapter(fm);

            ViewPager pager = (ViewPager)findViewById(R.id.view_pager_main);
            PagerTabStrip strip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
            strip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            strip.setDrawFullUnderline(true);
            pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void teardown() {

    }

    /**
     * Two-page adapter for the phone layout: page 0 is the template editor titled with the
     * template string, page 1 the printer settings titled with the printer string.
     */
    class ReceiptPagerAdapter extends FragmentPagerAdapter {

        public ReceiptPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 goes to the printer settings, which covers position 1, the
            // only other position getCount allows.
            if (position == 0)
                return templateFragment;
            else
                return settingFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.template);
            else
                return getString(R.string.printer);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
