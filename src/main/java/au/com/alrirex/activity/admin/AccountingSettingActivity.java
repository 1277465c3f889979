/*
 * Hosts the accounting settings screen: the activity places AccountingPreferenceFragment in its
 * container, and the fragment binds each preference to AppPreferences through change listeners.
 * For the rounding and financial-year lists the listeners return false, so AppPreferences rather
 * than the preference store keeps the value, and click listeners copy it back into the list before
 * the dialog opens. Currency symbol input is capped at three characters and filtered by
 * CurrencySymbolEditor.
 */
package au.com.alrirex.activity.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.support.DebugLog;

import fragment.BasePreferenceFragment;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.widget.IntEditTextPreference;
import au.com.alrirex.util.widget.IntListPreference;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Calendar;
import java.util.Locale;

import net.tapnail.R;

/**
 * Sets the title and layout, then swaps the accounting fragment into fragment_container.
 */
public class AccountingSettingActivity extends BaseActivity {
    @Override
    protected void setupContent() {
        setTitle(R.string.setting);
        setContentView(R.layout.preference_main);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AccountingPreferenceFragment()).commit();
    }

    /**
     * Each change listener writes the new value to AppPreferences; the fragment keeps no state
     * beyond the preference objects.
     */
    public static class AccountingPreferenceFragment extends BasePreferenceFragment implements View.OnFocusChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must come before the XML is inflated so that the preferences read and write the
            // pref_alrirex file.
            getPreferenceManager().setSharedPreferencesName("pref_alrirex");
            addPreferencesFromResource(R.xml.accounting_preference);
            Preference pref;
            pref = (SwitchPreferenceCompat) findPreference("tip.enable.flg");
            // Hidden in every TapPos flavor; returning true below lets the framework store the
            // switch state as well as AppPreferences.
            pref.setVisible(!AppFlavor.isTapPosAny());
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    AppPreferences.setTipEnableFlg((Boolean) obj);
                    return true;
                }
            });

            DebugLog.logDebugFormatted("AccountingPreferenceFragment", "currency.symbol : %s", AppPreferences.getCurrencySymbol());
            EditTextPreference currencySymbolPref = (EditTextPreference) findPreference("currency.symbol");
            currencySymbolPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    AppPreferences.setCurrencySymbol(obj.toString());
                    return true;
                }
            });
            // Applies the length cap and blocked-character filter whenever the preference binds
            // its EditText.
            currencySymbolPref.setOnBindEditTextListener(new CurrencySymbolEditor());

            IntEditTextPreference nextPaymentNoPref = (IntEditTextPreference) findPreference("next.payment.no");
            nextPaymentNoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    DebugLog.logDebugFormatted("AccountingPreferenceFragment", "onPreferenceChange : %s", obj);
                    // Empty input is rejected and the old number is kept. Otherwise the text is
                    // parsed as an int, and text that is not a valid int is rejected too.
                    if (((CharSequence) obj).length() > 0) {
                        try {
                            AppPreferences.setNextPaymentNo(Integer.valueOf(obj.toString()));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Selecting all and focusing the field lets typing replace the current number at once.
            nextPaymentNoPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.selectAll();
                    editText.requestFocus();
                }
            });

            // Entry values "0", "1" and "2" map to the integer, second-decimal and third-decimal
            // labels in that order.
            final ListPreference roundoffPref = (ListPreference) findPreference("price.roundoff.code");
            roundoffPref.setEntries(new CharSequence[]{
                    getString(R.string.integer),
                    getString(R.string.second_decimal),
                    getString(R.string.third_decimal)
            });
            roundoffPref.setEntryValues(new CharSequence[]{
                    "0", "1", "2"
            });
            // The summary shows the label for the stored code, e.g. code "1" is index 1, the
            // second-decimal label.
            roundoffPref.setSummary(roundoffPref.getEntries()[roundoffPref.findIndexOfValue(AppPreferences.getPriceRoundoffCode())]);
            roundoffPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    ListPreference listPref = (ListPreference) pref;
                    String key = (String) newValue;
                    int index = listPref.findIndexOfValue(key);
                    pref.setSummary(listPref.getEntries()[index]);
                    AppPreferences.setPriceRoundoffCode(key);
                    // Returning false stops the preference from saving its own value; the code
                    // lives only in AppPreferences, which is why the click listener below resets
                    // the selected index from it.
                    return false;
                }
            });
            roundoffPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ListPreference listPref = (ListPreference) preference;
                    listPref.setValueIndex(roundoffPref.findIndexOfValue(AppPreferences.getPriceRoundoffCode()));
                    return false;
                }
            });

            // financial year start month
            final IntListPreference lastMonthPref = (IntListPreference) findPreference("financial.year.start.month");
            // set dynamic list
            Calendar cal = Calendar.getInstance();
            // Starting at January, each pass formats the month name in the app language and then
            // steps one month, so months[0] is January and values run "0" to "11".
            cal.set(Calendar.MONTH, 0);
            CharSequence[] months = new CharSequence[12];
            CharSequence[] values = new CharSequence[12];
            DateFormatter formatter = new DateFormatter("MMMM", new Locale(AppPreferences.getLanguageCode()));
            for (int i = 0; i < 12; i++) {
                months[i] = formatter.format(cal.getTime());
                cal.add(Calendar.MONTH, 1);
                values[i] = Integer.toString(i);
            }
            lastMonthPref.setEntries(months);
            lastMonthPref.setEntryValues(values);

            // The stored month is used directly as an index into the twelve entries, e.g. 6 shows
            // the seventh month name.
            lastMonthPref.setSummary(lastMonthPref.getEntries()[AppPreferences.getFinancialYearStartMonth()]);
            lastMonthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    ListPreference listPref = (ListPreference) pref;
                    int index = listPref.findIndexOfValue((String) newValue);
                    pref.setSummary(listPref.getEntries()[index]);
                    // The list index, not the string value, is saved; choosing March gives value
                    // "2", index 2.
                    AppPreferences.setFinancialYearStartMonth(index);
                    return false;
                }
            });
            lastMonthPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ListPreference listPref = (ListPreference) preference;
                    // Re-syncs the dialog's selection with AppPreferences, because the change
                    // listener never lets the preference save.
                    listPref.setValueIndex(AppPreferences.getFinancialYearStartMonth());
                    return false;
                }
            });
        }

        /**
         * hide soft keyboard
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Hides the soft keyboard only when an EditText loses focus; gaining focus and other
            // views are ignored.
            if (v instanceof EditText && hasFocus == false) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        /**
         * Prepares the currency symbol field: selects the old text, allows a single line and
         * installs two filters.
         */
        static class CurrencySymbolEditor implements EditTextPreference.OnBindEditTextListener {
            @Override
            public void onBindEditText(EditText editText) {
                editText.selectAll();
                // The length filter runs first, then CharacterBlockFilter checks the characters
                // that remain, so pasting "$1" into an empty field is rejected whole.
                editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(3),
                        new CharacterBlockFilter(CurrencySymbolEditor.this)
                });
                editText.setSingleLine();
            }

            /**
             * Reads the blocked set through the editor reference, so it uses that editor's
             * blockedChars string.
             */
            static class CharacterBlockFilter implements InputFilter {
                final CurrencySymbolEditor editor;

                CharacterBlockFilter(CurrencySymbolEditor editor) {
                    this.editor = editor;
                }

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Returning "" drops the inserted text and returning null keeps it. Each
                    // inserted character is tested: "5", "," or "5a" is dropped.
                    if (source != null) {
                        for (int i = start; i < end; i++) {
                            if (editor.blockedChars.indexOf(source.charAt(i)) >= 0) {
                                return "";
                            }
                        }
                    }
                    return null;
                }
            }

            /**
             * Space, period, comma, backtick, apostrophe and every digit are refused in the
             * symbol.
             */
            String blockedChars = " .,`'0123456789";
        }

    }
}
