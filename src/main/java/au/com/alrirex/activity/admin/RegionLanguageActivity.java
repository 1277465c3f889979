/*
 * Lets the user pick the display language and the date and time formats, storing each choice in
 * AppPreferences as a short code. setupContent first shows the stored codes in the radio buttons
 * and groups, and only then attaches the listeners, so setting the initial state saves nothing.
 * Date and time changes are written and confirmed with a toast. A changed language is written and
 * then MenuActivity is started with CLEAR_TOP.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.util.AppPreferences;

import app.support.DebugLog;

import net.tapnail.R;

public class RegionLanguageActivity extends BaseActivity {
	
	RadioButton
		englishButton, japaneseButton, germanButton, 
		frenchButton, italianButton, russianButton, spanishButton, 
		chineseButton, koreanButton, arabicButton, portugueseButton;
	/**
	 * Holds every language button, so the listener can clear all of them before re-checking the
	 * tapped one.
	 */
	RadioButton[] languageButtons;
	RadioGroup dateFormatGroup, timeFormatGroup;
	
	@Override
	protected void setupContent() {
		setTitle(R.string.display_option);
		setContentView(R.layout.display_option);

		englishButton = (RadioButton)findViewById(R.id.radio_button_english);
		japaneseButton = (RadioButton)findViewById(R.id.radio_button_japanese);
		germanButton = (RadioButton)findViewById(R.id.radio_button_german);
		frenchButton = (RadioButton)findViewById(R.id.radio_button_french);
		italianButton = (RadioButton)findViewById(R.id.radio_button_italian);
		russianButton = (RadioButton)findViewById(R.id.radio_button_russian);
		spanishButton = (RadioButton)findViewById(R.id.radio_button_spanish);
		chineseButton = (RadioButton)findViewById(R.id.radio_button_chinese);
		koreanButton = (RadioButton)findViewById(R.id.radio_button_korean);
		portugueseButton = (RadioButton)findViewById(R.id.radio_button_portuguese);
		arabicButton = (RadioButton)findViewById(R.id.radio_button_arabic);
		languageButtons = new RadioButton[] {
                englishButton, japaneseButton,germanButton, koreanButton, frenchButton, italianButton,
                russianButton, spanishButton, chineseButton, portugueseButton, arabicButton};

		// The stored language code selects the initial button. Any code not in this chain,
		// including none, leaves English checked; for example, a stored "pt" checks Portuguese.
		if("ja".equals(AppPreferences.getLanguageCode())) {
			japaneseButton.setChecked(true);
		} else if("de".equals(AppPreferences.getLanguageCode())) {
			germanButton.setChecked(true);
		} else if("es".equals(AppPreferences.getLanguageCode())) {
			spanishButton.setChecked(true);
		} else if("fr".equals(AppPreferences.getLanguageCode())) {
			frenchButton.setChecked(true);
		} else if("it".equals(AppPreferences.getLanguageCode())) {
			italianButton.setChecked(true);
		} else if("ru".equals(AppPreferences.getLanguageCode())) {			
			russianButton.setChecked(true);
		} else if("zh".equals(AppPreferences.getLanguageCode())) {
			chineseButton.setChecked(true);
		} else if("ko".equals(AppPreferences.getLanguageCode())) {
			koreanButton.setChecked(true);
		} else if("pt".equals(AppPreferences.getLanguageCode())) {
			portugueseButton.setChecked(true);
		}else if("ar".equals(AppPreferences.getLanguageCode())) {
			arabicButton.setChecked(true);
		} else {
			englishButton.setChecked(true);
		}		
		// Listeners are attached after the initial setChecked above, so that first check does not
		// run languageListener and start MenuActivity.
		englishButton.setOnCheckedChangeListener(languageListener);
		japaneseButton.setOnCheckedChangeListener(languageListener);
		germanButton.setOnCheckedChangeListener(languageListener);
		koreanButton.setOnCheckedChangeListener(languageListener);
		frenchButton.setOnCheckedChangeListener(languageListener);
		italianButton.setOnCheckedChangeListener(languageListener);
		russianButton.setOnCheckedChangeListener(languageListener);
		spanishButton.setOnCheckedChangeListener(languageListener);
		chineseButton.setOnCheckedChangeListener(languageListener);
		portugueseButton.setOnCheckedChangeListener(languageListener);
		arabicButton.setOnCheckedChangeListener(languageListener);

		// date format codes: "0" = y/m/d, "1" = d/m/y, "2" = m/d/y
		dateFormatGroup = (RadioGroup)findViewById(R.id.radio_group_date_format);
		// A missing or unrecognised date code is displayed as d/m/y, and nothing is written back
		// until the user changes the selection.
		if("0".equals(AppPreferences.getDateFormatCode())) {
			dateFormatGroup.check(R.id.radio_button_format_ymd);
		} else if("2".equals(AppPreferences.getDateFormatCode())) {
			dateFormatGroup.check(R.id.radio_button_format_mdy);
		} else {
			dateFormatGroup.check(R.id.radio_button_format_dmy);
		}
		// Attached after the initial check() call, so that call writes no preference and shows no
		// toast.
		dateFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's current selection rather than checkedId. Any button other than
				// y/m/d and m/d/y is saved as "1", matching the d/m/y fallback used when loading.
				if(dateFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_ymd) {
					AppPreferences.setDateFormatCode("0");
				} else if (dateFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_mdy) {
					AppPreferences.setDateFormatCode("2");
				} else {
					AppPreferences.setDateFormatCode("1");
				}
				Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();				
			}
		});
		
		// time format codes: "1" = 12 hour, "0" = 24 hour
		DebugLog.logDebug(tag, "timeFormat : " + AppPreferences.getTimeFormatCode());
		timeFormatGroup = (RadioGroup)findViewById(R.id.radio_group_time_format);
		// Only "1" shows 12-hour; any other stored value, such as "0" or none, shows 24-hour.
		if("1".equals(AppPreferences.getTimeFormatCode())) {
			timeFormatGroup.check(R.id.radio_button_format_12hr);
		} else {
			timeFormatGroup.check(R.id.radio_button_format_24hr);
		}		
		timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(timeFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_12hr) {
					AppPreferences.setTimeFormatCode("1");
				} else {
					AppPreferences.setTimeFormatCode("0");
				}
				Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
			}
		});		
	}

	/**
	 * Created along with the activity instance, so it already exists when setupContent assigns it
	 * to the buttons. Maps the checked button's id to a language code and acts only when that code
	 * differs from the stored one.
	 */
	CompoundButton.OnCheckedChangeListener languageListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Buttons being unchecked also report here with isChecked false and are ignored, so
			// only a newly checked button leads to a save.
			if(isChecked) {
				DebugLog.logDebugFormatted(tag, "lang onCheckedChange %b", isChecked);
				for(RadioButton button : languageButtons) {
					button.setChecked(false);
				}
				buttonView.setChecked(true);
				// Any id not matched below, which is the English button, keeps "en".
				String lang = "en";
				if(buttonView.getId() == R.id.radio_button_japanese) {
					lang = "ja";
				} else if (buttonView.getId() == R.id.radio_button_german) {
					lang = "de";
				} else if (buttonView.getId() == R.id.radio_button_french) {
					lang = "fr";
				} else if (buttonView.getId() == R.id.radio_button_italian) {
					lang = "it";
				} else if (buttonView.getId() == R.id.radio_button_russian) {
					lang = "ru";
				} else if (buttonView.getId() == R.id.radio_button_spanish) {
					lang = "es";
				} else if (buttonView.getId() == R.id.radio_button_chinese) {
					lang = "zh";
				} else if (buttonView.getId() == R.id.radio_button_korean) {
					lang = "ko";
				} else if (buttonView.getId() == R.id.radio_button_portuguese) {
					lang = "pt";
				} else if (buttonView.getId() == R.id.radio_button_arabic) {
					lang = "ar";
				}
				// Re-selecting the stored language saves nothing and does not navigate; for
				// example, tapping Japanese while the stored code is already "ja".
				if (!lang.equals(AppPreferences.getLanguageCode())) {
				    AppPreferences.setLanguageCode(lang);
					Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(RegionLanguageActivity.this, MenuActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if a MenuActivity is already in the task, it
					// comes to the top and the activities above it, including this one, are
					// finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	};
}
