package au.com.alrirex.activity.marketing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.message.MessageTemplateFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BookingMessages;

import java.util.Date;

import net.tapnail.R;

/**
 * The reminder screen: page 0 sends the reminders of a day's bookings, page 1 edits the reminder
 * template (left out of the lite build). The auto-reminder notification opens it on its "date".
 */
public class ReminderSendActivity extends BookingMessages {

	/** The day whose bookings are listed; null for tomorrow. */
	Date selectedDate;

	@Override
	protected void setupContent() {
		setTitle(R.string.reminder);
		selectedDate = (Date) getIntent().getSerializableExtra("date");
		setContentView(R.layout.reminder_send_main);
		ViewPager pager = (ViewPager) findViewById(R.id.reminder_send);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new ReminderSendFragment() : new MessageTemplateFragment();
			}

			@Override
			public int getCount() {
				return BaseApplication.isLite ? 1 : 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.send : R.string.template);
			}
		});
	}
}
