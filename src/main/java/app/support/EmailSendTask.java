/*
 * Sends one email on a background thread while a non-cancelable spinner blocks the screen, then
 * reports the outcome on the UI thread. sendMail picks a subject and an optional copy address from
 * AppPreferences according to mailType and hands them to MailSenderOAuth. It encodes the outcome
 * as 1 for sent, 0 for MailAuthException or MessagingException, and 10 for any other exception.
 * onPostExecute turns that code into a dialog linking to MailSettingActivity, an error toast, or a
 * success toast plus the optional listener callback. The context must be a BaseActivity for the
 * failure dialog.
 */
package app.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import app.mail.MailAuthException;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.MailSenderOAuth;

import javax.mail.MessagingException;

import net.tapnail.R;

public class EmailSendTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Called on the UI thread only after a successful send, never on failure.
     */
    public interface EmailListener {
        void onEmailSent();
    }

    Context context;
    ProgressDialog progressDialog;
    String body;
    String recipient;
    String mailType;
    /**
     * Set on the background thread by sendMail and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private String errorMessage = null;

    EmailListener listener;

    public EmailSendTask(Context context, String recipient, String body, String mailType, EmailListener listener) {
        this.listener = listener;
        this.context = context;
        this.body = body;
        this.recipient = recipient;
        this.mailType = mailType;
    }

    public EmailSendTask(Context context, String recipient, String body, String mailType) {
        // Without a listener, a successful send only shows the toast.
        this(context, recipient, body,mailType, null);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.msg_sending));
        // Non-cancelable, so the spinner stays until onPostExecute dismisses it, whatever the
        // result.
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return sendMail();
    }

    @Override
    protected void onPostExecute(Integer result) {
        progressDialog.dismiss();
        // Result 0 covers both MailAuthException and MessagingException, so the settings dialog is
        // offered for any messaging failure, with the exception message appended when there is
        // one.
        if (result == 0) {
            String msg = context.getString(R.string.msg_email_authentication_fail);
            if (errorMessage != null) {
                msg += "\n\nError : " + errorMessage;
            }
            ((BaseActivity) context).showMessageWithAction(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(context, MailSettingActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (result == 10) {
            DebugLog.logDebug("MailSendTask","message generic error");
            Toast.makeText(context, "Error sending email", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.msg_msg_sent, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onEmailSent();
            }
        }
        super.onPostExecute(result);
    }

    private int sendMail() {
        // This value is passed to MailSenderOAuth.sendMail and is also used as the cc address when
        // a copy is requested.
        String userId = AppPreferences.getGa2();
        String subj;
        // set message title
        if ("0".equals(mailType)) {
            subj = AppPreferences.getTemplateReminderTitle();
        } else if ("2".equals(mailType)) {
            subj = AppPreferences.getConfirmationMessageTitle();
        } else if ("3".equals(mailType)) {
            subj = AppPreferences.getTemplateLoyaltyRewardTitle();
        } else {
            // mailType 1 and any unrecognised value fall through to the receipt subject, e.g. the
            // receipt string plus " - " and the salon name when getReceiptSalonName1 is non-empty.
            subj = context.getString(R.string.receipt);
            // add salon name if available
            if (!StringUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
                subj += " - " + AppPreferences.getReceiptSalonName1();
            }
        }
        // determine cc
        String cc = null;
        // Each mail type has its own copy preference; an unknown mailType never gets a copy even
        // though it gets the receipt subject.
        boolean isSendCopy = ("0".equals(mailType) && AppPreferences.isReminderCcMyself()) ||
                ("2".equals(mailType) && AppPreferences.isConfirmationCcMyself()) ||
                ("1".equals(mailType) && AppPreferences.isReceiptCcMyself()) ||
                ("3".equals(mailType) && AppPreferences.isLoyaltyRewardCcMyself());
        if (isSendCopy) {
            cc = userId;
        }
        // Any exception from constructing the sender or sending, including runtime ones, ends in a
        // result code instead of escaping doInBackground.
        try {
            MailSenderOAuth sender = new MailSenderOAuth(context);
            sender.sendMail(subj, body, userId, recipient, cc);
            return 1;
        } catch (MailAuthException | MessagingException e) {
            errorMessage = e.getMessage();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 10;
        }
    }
}
