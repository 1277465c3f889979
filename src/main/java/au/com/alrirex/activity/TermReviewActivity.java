/*
 * Base screen for reviewing data over a date range, picked either in two date fields or from a
 * preset spinner. A refresh reads the range on the UI thread and locks the inputs. It then calls
 * the subclass's loadData on a background task and afterwards tells the summary and detail
 * fragments to reload. fetchedStart and fetchedEnd let a refresh that is not forced skip loading a
 * range that is already loaded. Subclasses must call initTermSelection (or applyDefaultPreset) and
 * setupFragments before any refresh, because the task reads the fields and calls both fragments.
 * Tablets show both fragments side by side; phones show them as two pager tabs.
 */
package au.com.alrirex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.support.DebugLog;

import ui.ViewHelper;

import base.BaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.tapnail.R;

public abstract class TermReviewActivity extends BaseActivity
		implements ViewHelper.DateRangeListener, ViewHelper.BookingChangeListener {

	/**
	 * Chooses which fragments get loadData after the background load; ALL reloads both.
	 */
	public enum RefreshScope {
		ALL, SUMMARY, DETAIL
	}

	/**
	 * Starting range: CURRENT_IN_MONTH runs from the 1st of this month to today, TODAY runs from
	 * today to today. Each also picks its own default spinner position.
	 */
	public enum PresetPeriod {
		CURRENT_IN_MONTH, TODAY
	}

	protected Spinner presetSpinner;
	protected EditText startEdit;
	protected EditText endEdit;
	protected ViewPager viewPager;
	protected BaseFragment summaryFragment;
	protected BaseFragment detailFragment;
	private String summaryTitle;
	private String detailTitle;
	protected Date fetchedStart; // last loaded term, to skip reloading the same range
	protected Date fetchedEnd;
	/**
	 * Preference key built from the concrete class name, so each subclass remembers its own
	 * preset. Stored value -1 means the user typed dates instead of choosing a preset.
	 */
	private String presetKey;
	/**
	 * Set by subclasses in onPrepare.
	 */
	protected boolean rangeSelectionEnabled;
	protected boolean extraOptionEnabled;
	/**
	 * When set, every resume reloads the current range.
	 */
	protected boolean autoRefresh;

	/**
	 * Runs first in onCreate, before the screen is built, for subclasses to set the flags above.
	 */
	protected void onPrepare() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the base onCreate so the flags are already set when that code uses them.
		onPrepare();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
		// Forced, so the data reloads on resume even when the range has not changed.
		if (autoRefresh) refreshAsync(RefreshScope.ALL, true);
	}

	@Override
	public void onDateSet() {
		presetSpinner.setSelection(0, true);
		refresh(RefreshScope.ALL);
		DebugLog.logDebug(tag, "resetting preset");
		// Stores -1 so the next initTermSelection keeps the default preset instead of restoring
		// one over the typed dates.
		AppPreferences.putIntPref(presetKey, -1);
	}

	@Override
	public void onPresetTermSelected(Date start, Date end) {
		DebugLog.logDebugFormatted(tag, "presetTermSelected %s %d", getClass().toString(), presetSpinner.getSelectedItemPosition());
		startEdit.setText(StringUtil.formatDate(start));
		endEdit.setText(StringUtil.formatDate(end));
		// Saves the chosen spinner position; initTermSelection restores it if it is still in
		// range.
		AppPreferences.putIntPref(presetKey, presetSpinner.getSelectedItemPosition());
		refresh(RefreshScope.ALL);
	}

	public Date getEndDate() {
		return StringUtil.parseDate(endEdit.getText().toString());
	}

	public Date getStartDate() {
		return StringUtil.parseDate(startEdit.getText().toString());
	}

	/**
	 * Refresh that is not forced: loadData is skipped if this exact range was the last one loaded,
	 * but the fragments are still told to reload.
	 */
	public synchronized void refresh(final RefreshScope scope) {
		refreshAsync(scope, false);
	}

	/**
	 * Does nothing until initTermSelection has found the two date fields. Otherwise it runs
	 * onPreExecute on the UI thread, loadData in doInBackground, then fragment reloads and
	 * unlocking in onPostExecute.
	 */
	public synchronized void refreshAsync(final RefreshScope scope, final boolean forceRefresh) {
		if (startEdit != null && endEdit != null) {
			new AsyncTask<Void, Void, Void>() {
				Date startDate;
				Date endDate;

				// loads the data in background
				@Override
				protected Void doInBackground(Void... voids) {
					// Example: if the last load covered 1st to 15th and both fields still parse to
					// those dates, nothing is fetched unless forceRefresh is true.
					if (!forceRefresh && fetchedStart != null && fetchedEnd != null &&
							fetchedStart.equals(startDate) && fetchedEnd.equals(endDate)) {
						DebugLog.logDebug(tag, "no need to refreshData : " + scope);
					} else {
						DebugLog.logDebug(tag, "start refreshData " + scope);
						loadData(startDate, endDate);
						// The fetched range is recorded only after loadData returns, so a load
						// that throws leaves the old range in place.
						fetchedStart = startDate;
						fetchedEnd = endDate;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// Fragments that are not attached are skipped, such as a pager page that has
					// not been created yet.
					if (summaryFragment.isAdded() && (scope == RefreshScope.ALL || scope == RefreshScope.SUMMARY)) {
						summaryFragment.loadData();
					}
					if (detailFragment.isAdded() && (scope == RefreshScope.ALL || scope == RefreshScope.DETAIL)) {
						detailFragment.loadData();
					}
					// Unlocks the inputs that startEditingTerms locked in onPreExecute.
					onRefreshFinished();
					super.onPostExecute(aVoid);
					DebugLog.logDebug(tag, "end refreshData " + scope);
				}

				@Override
				protected void onPreExecute() {
					if (startEdit == null || startEdit.getText() == null || endEdit == null || endEdit.getText() == null) {
						DebugLog.logDebug(tag, "start or end null : reproduced the un-reproducible error from crashlytics");
						// Rebuilds the fields with the default month-to-date range.
						applyDefaultPreset();
					}
					DebugLog.logDebugFormatted(tag, "startText editText null : %b", startEdit == null);
					// Dates are parsed here on the UI thread, because doInBackground runs off it
					// and must not read views.
					startDate = StringUtil.parseDate(startEdit.getText().toString());
					endDate = StringUtil.parseDate(endEdit.getText().toString());
					startEditingTerms();
					super.onPreExecute();
				}
			}.execute();
		} else {
			DebugLog.logDebug(tag, "startText or endText null");
		}
	}

	/**
	 * Called on a background thread. Implementations should keep results in their own fields for
	 * the fragments to read, and must not touch views.
	 */
	protected abstract void loadData(Date startDate, Date endDate);

	/**
	 * The range can't be changed while a load runs; onRefreshFinished gives it back.
	 */
	protected void startEditingTerms() {
		setEditable(false, startEdit, endEdit, presetSpinner);
	}

	protected void onRefreshFinished() {
		setEditable(true, startEdit, endEdit, presetSpinner);
	}

	/**
	 * Phones get the shared review layout and tablets get the layout passed in.
	 */
	protected void setReviewContent(int commonLayoutId) {
		setContentLayout(R.layout.term_data_review_common, commonLayoutId);

	}

	protected void setContentLayout(int commonLayoutId, int twoPainLayoutId) {
		setContentView(BaseApplication.isTablet ? twoPainLayoutId : commonLayoutId);
	}

	/**
	 * Tablets put both fragments straight into their containers. Phones wire them into the pager
	 * with a tab strip.
	 */
	protected void setupFragments(BaseFragment summaryFragment, BaseFragment detailFragment, int summaryId,
			int detailId, String summaryTitle, String detailTitle) {
		this.summaryFragment = summaryFragment;
		this.detailFragment = detailFragment;
		this.summaryTitle = summaryTitle;
		this.detailTitle = detailTitle;
		if (BaseApplication.isTablet) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(summaryId, summaryFragment);
			ft.replace(detailId, detailFragment);
			ft.commit();
		} else {
			TermPagerAdapter adapter = new TermPagerAdapter(getSupportFragmentManager());
			viewPager = (ViewPager) findViewById(R.id.view_pager_main);
			PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
			tabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
			tabStrip.setDrawFullUnderline(true);
			viewPager.setAdapter(adapter);
		}
	}

	protected void applyDefaultPreset() {
		initTermSelection(PresetPeriod.CURRENT_IN_MONTH);
	}

	/**
	 * Example for CURRENT_IN_MONTH on the 20th: end shows the 20th, then the calendar moves to day
	 * 1 and start shows the 1st.
	 */
	protected void initTermSelection(PresetPeriod defaultPreset) {
		// preset for data review screen
		presetKey = "term.select." + getClass().toString();
		startEdit = (EditText) findViewById(R.id.start);
		endEdit = (EditText) findViewById(R.id.end);
		if (defaultPreset == PresetPeriod.TODAY) {
			Date today = new Date();
			startEdit.setText(StringUtil.formatDate(today));
			endEdit.setText(startEdit.getText());
		} else {
			Calendar cal = new GregorianCalendar();
			endEdit.setText(StringUtil.formatDate(cal.getTime()));
			cal.set(Calendar.DAY_OF_MONTH, 1);
			startEdit.setText(StringUtil.formatDate(cal.getTime()));
		}
		ViewHelper.setupDatePicker(startEdit, this); // date range change
		ViewHelper.setupDatePicker(endEdit, this);
		presetSpinner = (Spinner) findViewById(R.id.term);
		ViewHelper.bindPresetSpinner(presetSpinner, this, this); // preset term change
		presetSpinner.setAdapter(
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.preset_terms)));
		// This default is replaced below when a saved preset is valid.
		presetSpinner.setSelection(defaultPreset == PresetPeriod.TODAY ? 1 : 0);

		int lastPreset = AppPreferences.getIntPref(presetKey);
		DebugLog.logDebugFormatted(tag, "lastPreset : %d adapterCount : %d", lastPreset, presetSpinner.getAdapter().getCount());
		// A stored -1 (typed dates) or an index at or beyond the adapter's item count keeps the
		// default selection.
		if (lastPreset != -1 && presetSpinner.getAdapter().getCount() > lastPreset) {
			presetSpinner.setSelection(lastPreset);
		}
	}

	/**
	 * Page 0 is the summary and page 1 the detail. It returns the activity's existing fragment
	 * instances rather than creating new ones.
	 */
	class TermPagerAdapter extends FragmentStatePagerAdapter {
		public TermPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return summaryFragment;
			}
			return detailFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return summaryTitle; // summary
			}
			return detailTitle; // detail
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Returning null means the pager saves no page state of its own.
		 */
		@Override
		public Parcelable saveState() {
			// no saved state for the pages
			return null;
		}
	}

}
