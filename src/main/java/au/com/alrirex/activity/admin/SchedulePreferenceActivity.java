/*
 * Builds the schedule and booking settings screen. Each control is loaded from AppPreferences and
 * writes its change straight back. The switches share one listener that dispatches by view id. The
 * interval and start-day fields open picker dialogs whose listener classes write the chosen labels
 * into this activity's fields. checkCalendarSupport sets both the sync switch and the stored sync
 * flag from whether every stylist has a calendar, and the permission-failure methods turn the
 * switch back off.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.appointment.GoogleCalendarUtil;
import app.receipt.BusinessDayHourDialogFragment;
import app.receipt.ScheduleCellColorDialogFragment;
import app.support.DebugLog;

import ui.ConfirmHelper;

import org.apache.commons.lang3.ArrayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class SchedulePreferenceActivity extends BaseActivity {

    /**
     * Also written by IntervalConfirmListener, which resets this text when the interval changes.
     */
    EditText defaultBookingLengthText;
    /**
     * Read-only field whose label IntervalConfirmListener replaces after a new interval is
     * confirmed.
     */
    EditText scheduleTimeIntervalText;
    CompoundButton sendConfirmationSwitch;
    /**
     * Updated by StartDayConfirmListener with the name of the chosen weekday.
     */
    EditText calendarStartWeekdayText;
    /**
     * Kept as a field so checkCalendarSupport and the permission methods can set it after setup.
     */
    CompoundButton syncCalendarSwitch;

    /**
     * Shared by the three switches wired below. It tells them apart by view id and ignores any
     * other id.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean sw) {
            if ( v.getId() == R.id.sync_google_calendar) {
                // Switching on does not store the flag here. The permission request runs first,
                // and the stored flag becomes true in checkCalendarSupport.
                if (sw) {
                    CalendarPermission.requestPermission(SchedulePreferenceActivity.this);
                } else {
                    AppPreferences.setSyncGoogleCalendar(false);
                }
            } else if ( v.getId() == R.id.non_named_booking) {
                AppPreferences.setShowNonNamedStylist(sw);
            } else if (v.getId() == R.id.use_kennel) {
                AppPreferences.setUseKennelFlg(sw);
            }
        }
    };

    @Override
    protected void setupContent() {

        setTitle(R.string.schedule_booking);
        setContentView(R.layout.schedule_prefs);

        // set  business hour
        findViewById(R.id.business_day_hour).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessDayHourDialogFragment dialogFragment = new BusinessDayHourDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "businessDayHourDialogFragment");
            }
        });

        // set show unselected master & use kennel
        findViewById(R.id.kennel_layout).setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);
        // The kennel row is shown only when AppFlavor.isTapGroom() is true, but its switch is
        // loaded and wired either way.
        CompoundButton unSelectedMasterSwitch = (CompoundButton) findViewById(R.id.non_named_booking);
        CompoundButton useKennelSwitch = (CompoundButton) findViewById(R.id.use_kennel);
        syncCalendarSwitch = (CompoundButton) findViewById(R.id.sync_google_calendar);

        // confirmation sms
        sendConfirmationSwitch = (CompoundButton) findViewById(R.id.send_confirmation_message);
        // Set before its listener is attached further down. Loading the stored value therefore
        // neither saves it back nor opens the template editor.
        sendConfirmationSwitch.setChecked(AppPreferences.isSendConfirmationMessage());

        // set checks and listeners to toggle switches
        unSelectedMasterSwitch.setChecked(AppPreferences.isShowNonNamedStylist());
        useKennelSwitch.setChecked(AppPreferences.isUseKennel());
        syncCalendarSwitch.setChecked(AppPreferences.isSyncGoogleCalendar());

        // Listeners are attached only after the setChecked calls above. Restoring saved states
        // therefore triggers no permission request and rewrites no preference.
        unSelectedMasterSwitch.setOnCheckedChangeListener(switchListener);
        useKennelSwitch.setOnCheckedChangeListener(switchListener);
        syncCalendarSwitch.setOnCheckedChangeListener(switchListener);

        // setup help
        findViewById(R.id.no_name_help).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each help icon passes its own fixed id to openHelp.
                openHelp(360000884253L);
            };
        });
        findViewById(R.id.copy_google_calendar_help).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openHelp(360000884233L);
            };
        });

        findViewById(R.id.kennel_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp(360007983713L);
            }
        });

        // initialize default booking length
        Locale locale = getResources().getConfiguration().locale;
        defaultBookingLengthText = (EditText) findViewById(R.id.default_booking_length);
        // The stored length is multiplied by 60 and rounded before it is shown as minutes, so 1.5
        // becomes 90.
        defaultBookingLengthText.setText(StringUtil.formatMinutesDuration(Math.round(AppPreferences.getDefaultBookingLength() * 60), locale));
        // show number keyboard
        ConfirmHelper.setupDurationInput(defaultBookingLengthText, false, getString(R.string.default_booking_length)
                , new ConfirmHelper.ValueListener() {
                    @Override
                    public void setValue(float value) {
                        // Stores the entered value unchanged, in the same units that getValue
                        // returns.
                        AppPreferences.setDefaultBookingLength(value);
                    }

                    @Override
                    public float getValue() {
                        return AppPreferences.getDefaultBookingLength();
                    }
                });

        // schedule time interval, chosen with a picker
        scheduleTimeIntervalText = (EditText) findViewById(R.id.schedule_time_interval);
        // With no input type and no focus, the field never raises a keyboard. A tap goes to the
        // click listener that opens the picker.
        scheduleTimeIntervalText.setInputType(InputType.TYPE_NULL);
        scheduleTimeIntervalText.setFocusable(false);

        // Interval choices in minutes. labels is built parallel to this array, so index 3 gives 20
        // and the label for 20.
        int[] intervalList = new int[] {5, 10, 15, 20, 30};
        String[] labels = new String[intervalList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = StringUtil.formatMinutesDuration(intervalList[i], locale);
        }
        DebugLog.logDebugFormatted(tag, "schedule interval indes %d %d", AppPreferences.getScheduleTimeInterval(), ArrayUtils.indexOf(intervalList, AppPreferences.getScheduleTimeInterval()));
        // Shows the label at the stored interval's position, which therefore has to be one of
        // these five values.
        scheduleTimeIntervalText.setText(labels[ArrayUtils.indexOf(intervalList, AppPreferences.getScheduleTimeInterval())]);
        // The listener gets the same two arrays and locale, so picker positions line up with both.
        scheduleTimeIntervalText.setOnClickListener(new IntervalClickListener(this, labels, intervalList, locale));
        DebugLog.logDebugFormatted(tag, "time interval : %s", TextUtils.join(",", labels));

        // set schedule cell colors
        findViewById(R.id.schedule_cell_colors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open dialog
                ScheduleCellColorDialogFragment dialog = new ScheduleCellColorDialogFragment();
                dialog.show(getSupportFragmentManager(), "scheduleCellColorDialogFragment");
            }
        });

        // toggle confirmation message; open the template editor when no template is set
        sendConfirmationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean sw) {
                // The preference is saved first in both directions. Turning the switch on while
                // both confirmation template bodies are empty then also opens the template editor.
                AppPreferences.setSendConfirmationMessage(sw);
                if (sw && StringUtil.isEmpty(AppPreferences.getTemplateConfirmationSmsBody1())
                        && StringUtil.isEmpty(AppPreferences.getTemplateConfirmationOthersBody1())) {
                    openConfirmationTemplate();
                }
            }
        });

        // start confirmation edit screen
        findViewById(R.id.confirmation_message_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirmationTemplate();
            }
        });

        // day of week to start calendar
        calendarStartWeekdayText = (EditText) findViewById(R.id.calendar_start_weekday);
        calendarStartWeekdayText.setInputType(InputType.TYPE_NULL);
        calendarStartWeekdayText.setFocusable(false);

        // Formats the stored start day, a Calendar.DAY_OF_WEEK value from 1 to 7, as a full
        // weekday name in the default locale.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, AppPreferences.getCalendarStartDayOfWeek());
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String dow = sdf.format(calendar.getTime());

        List<String> weekdaysList = new ArrayList<String>();
        // Moves to day 1, which is Calendar.SUNDAY, then steps one day at a time. Index i of the
        // list holds the name for day value i+1, so index 1 is Monday for value 2.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        for (int i = 0; i < 7; i++) {
            weekdaysList.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        calendarStartWeekdayText.setText(dow);

        // The listener receives the seven names so the picker can label values 1 to 7.
        calendarStartWeekdayText.setOnClickListener(new StartDayClickListener(this, weekdaysList));
    }

    private void openConfirmationTemplate() {
        // Opens the template editor with the SmsConfirmation message type in the messageType
        // extra.
        Intent intent = new Intent(SchedulePreferenceActivity.this, ConfirmationMessageTemplateActivity.class);
        intent.putExtra("messageType", MessageType.SmsConfirmation);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result and this activity to CalendarPermission after the base class has
        // handled it.
        CalendarPermission.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Turns sync on only when findUnsyncedStylists returns an empty list. Otherwise it names those
     * stylists in an alert and leaves sync off. An IllegalArgumentException from
     * GoogleCalendarUtil is treated as an unsupported calendar and also leaves sync off. Each
     * branch sets the switch and the stored flag together.
     */
    void checkCalendarSupport() {
        try {
            GoogleCalendarUtil calendarUtil = new GoogleCalendarUtil(this);
            List<WeeklySchedule> unsynced = calendarUtil.findUnsyncedStylists();
            if (unsynced.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (WeeklySchedule u : unsynced) {
                    sb.append(u.getName()).append(", ");
                }
                // drop the trailing ", "
                sb.delete(sb.length() - 2, sb.length());
                // The joined names and the stylist label are the two format arguments of the
                // message string.
                showAlert(getString(R.string.msg_no_calendar_for_stylist, sb, getString(R.string.stylist)));
                // Unchecking here also runs switchListener, which stores false a second time.
                syncCalendarSwitch.setChecked(false);
                AppPreferences.setSyncGoogleCalendar(false);
            } else {
                syncCalendarSwitch.setChecked(true);
                AppPreferences.setSyncGoogleCalendar(true);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            DebugLog.logDebug(tag, "Calendar not supported");
            showErrorMessage(R.string.msg_calendar_not_supported);
            syncCalendarSwitch.setChecked(false);
            AppPreferences.setSyncGoogleCalendar(false);
        }
    }

    void onPermissionNeverAsk() {
        Toast.makeText(this, "never ask", Toast.LENGTH_SHORT).show();
        // Unchecking also runs switchListener, which stores false for the sync flag.
        syncCalendarSwitch.setChecked(false);
    }

    void onPermissionDenied() {
        Toast.makeText(this, R.string.msg_need_permission_to_operate, Toast.LENGTH_SHORT).show();
        // Same reset as above, with a message that asks for the permission.
        syncCalendarSwitch.setChecked(false);
    }

}
