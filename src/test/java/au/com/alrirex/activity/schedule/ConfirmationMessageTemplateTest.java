/*
 * Checks that the confirmation-SMS template editor writes its body text to AppPreferences as it is
 * typed, with no save button pressed, and that a second editor built from the same intent fills
 * its body field from the stored value. Each test builds the editor, sets the body text, reads the
 * preference, then builds a fresh editor and reads its field. Both reads are trimmed, so
 * whitespace added around the text on save or load does not fail the check.
 */
package au.com.alrirex.activity.schedule;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.alrirex.activity.admin.ConfirmationMessageTemplateActivity;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;

/** The confirmation template is saved as it is typed and read back when the editor opens. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationMessageTemplateTest {

    @Test
    public void confirmationTemplateIsSavedAndReadBack() {
        // the schedule preferences' confirmation template entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationMessageTemplateActivity.class);
        // With the SmsConfirmation type the test expects the text to land in the preference read
        // by getTemplateConfirmationSmsBody1.
        intent.putExtra("messageType", MessageType.SmsConfirmation);
        ConfirmationMessageTemplateActivity editor = Robolectric.buildActivity(ConfirmationMessageTemplateActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.message_template_body)).setText("See you soon");

        // The preference is read straight after setText, so the text must be stored on the change
        // itself, not on pause, back or finish.
        assertEquals("See you soon", AppPreferences.getTemplateConfirmationSmsBody1().trim());
        // A new activity from the same intent shares no view state with the first, so its field
        // can only show the text by loading the stored preference.
        ConfirmationMessageTemplateActivity reopened = Robolectric.buildActivity(ConfirmationMessageTemplateActivity.class, intent).setup().get();
        assertEquals("See you soon", ((EditText) reopened.findViewById(R.id.message_template_body)).getText().toString().trim());
    }

    @Test
    public void aTypedBracketIsSavedAndReadBackAsTyped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationMessageTemplateActivity.class);
        intent.putExtra("messageType", MessageType.SmsConfirmation);
        ConfirmationMessageTemplateActivity editor = Robolectric.buildActivity(ConfirmationMessageTemplateActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.message_template_body)).setText("Bring <your leash>");

        // The brackets must come back exactly as typed, both in the preference and in the reopened
        // field, so the text has to round-trip unchanged.
        assertEquals("Bring <your leash>", AppPreferences.getTemplateConfirmationSmsBody1().trim());
        ConfirmationMessageTemplateActivity reopened = Robolectric.buildActivity(ConfirmationMessageTemplateActivity.class, intent).setup().get();
        assertEquals("Bring <your leash>", ((EditText) reopened.findViewById(R.id.message_template_body)).getText().toString().trim());
    }
}
