/*
 * Checks mail sent with a Google account. It covers choosing the sender on the mail settings
 * screen, sending through EmailSendTask, and MailSenderOAuth either renewing a refused token from
 * AccountManager or failing when the accounts permission is denied. setUp registers one Google
 * account with the AccountManager shadow. Each test then sets the permission, the stored sender
 * (Ga2) and token, and the token that OutsideHosts.gmail accepts. Sent messages are read back from
 * OutsideHosts.gmail.getSent(), and its size is taken before each send so that earlier messages
 * are ignored.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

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

import app.mail.MailAuthException;
import app.support.EmailSendTask;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.util.support.OutsideHosts;
import net.tapnail.R;
import net.tapnail.host.mail.GmailServer;

/** The sender account chosen on the mail screen, and mail sent through the Gmail replacement. */
@RunWith(RobolectricTestRunner.class)
public class MailSendTest {

	/**
	 * The auth-token type under which the account's tokens are set below; the app must ask
	 * AccountManager for this same type to get them.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";
	/**
	 * The only account on the device, registered in setUp.
	 */
	private final Account owner = new Account("owner@salon.example", "com.google");
	private Application app;

	@Before
	public void setUp() throws Exception {
		OutsideHosts.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(owner);
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void mailFromTheChosenAccountArrivesWithItsRecipientsAndText() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// The account's token and the token the Gmail host accepts are the same, so the first send
		// is authorised.
		AccountManager.get(app).setAuthToken(owner, SCOPE, "token-1");
		OutsideHosts.gmail.acceptToken("token-1");
		// Copies the receipt to the sender, which is checked through mail.cc below.
		AppPreferences.setReceiptCcMyself(true);

		MailSettingActivity activity = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
		activity.findViewById(R.id.sign_in_with_google).performClick();
		// The sign-in button starts an account chooser for a result. Answering it with RESULT_OK
		// and the account name plays the user's pick.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, owner.name));
		// The token is fetched after the chooser returns, so the test waits until it is stored.
		waitFor(() -> "token-1".equals(AppPreferences.getGmailOauthToken()));
		assertEquals(owner.name, AppPreferences.getGa2());
		assertEquals("token-1", AppPreferences.getGmailOauthToken());

		int before = OutsideHosts.gmail.getSent().size();
		new EmailSendTask(activity, "client@example.com", "Thank you for your visit", "1").execute();
		waitFor(() -> OutsideHosts.gmail.getSent().size() > before);

		List<GmailServer.SentMessage> sent = OutsideHosts.gmail.getSent();
		// The newest entry in the list is the message just sent.
		GmailServer.SentMessage mail = sent.get(sent.size() - 1);
		assertEquals(owner.name, mail.from);
		assertEquals("[client@example.com]", mail.to.toString());
		assertEquals("[" + owner.name + "]", mail.cc.toString());
		// The subject begins with the receipt string; the subject is passed as the assertion
		// message so a failure shows it.
		assertTrue(mail.subject, mail.subject.startsWith(activity.getString(R.string.receipt)));
		assertTrue(mail.text.contains("Thank you for your visit"));
	}

	@Test
	public void aRefusedTokenIsRenewedFromTheAccountAndTheMailSentOnce() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// The stored token is expired-token, while only token-2, held by the account, has been
		// marked accepted.
		AppPreferences.setGa2(owner.name);
		AppPreferences.setGmailOauthToken("expired-token");
		AccountManager.get(app).setAuthToken(owner, SCOPE, "token-2");
		OutsideHosts.gmail.acceptToken("token-2");
		int before = OutsideHosts.gmail.getSent().size();

		new MailSenderOAuth(app).sendMail("Reminder", "See you tomorrow", owner.name, "a@example.com,b@example.com", null);

		// The renewed token is saved in place of the refused one.
		assertEquals("token-2", AppPreferences.getGmailOauthToken());
		// Exactly one message arrives, not one per attempt.
		assertEquals(before + 1, OutsideHosts.gmail.getSent().size());
		// The comma-separated recipient string is split into two addresses, kept in order.
		assertEquals("[a@example.com, b@example.com]", OutsideHosts.gmail.getSent().get(before).to.toString());
	}

	@Test(expected = MailAuthException.class)
	public void withoutTheAccountsPermissionARefusedTokenIsAnAuthorisationFailure() throws Exception {
		// With GET_ACCOUNTS denied and the stored token refused, the test expects sendMail to
		// throw MailAuthException.
		shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		AppPreferences.setGa2(owner.name);
		AppPreferences.setGmailOauthToken("expired-token");

		new MailSenderOAuth(app).sendMail("Reminder", "See you tomorrow", owner.name, "a@example.com", null);
	}

	@Test
	public void anAuthorisationFailureSendsTheUserBackToTheMailScreen() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		AppPreferences.setGa2(owner.name);
		AppPreferences.setGmailOauthToken("expired-token");
		MailSettingActivity activity = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
		int before = OutsideHosts.gmail.getSent().size();

		new EmailSendTask(activity, "client@example.com", "Thank you", "1").execute();
		// Waits until the latest dialog is an AlertDialog and is showing; its positive button is
		// clicked next.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Nothing was sent.
		assertEquals(before, OutsideHosts.gmail.getSent().size());
		// The positive button started the mail settings screen.
		assertEquals(MailSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
