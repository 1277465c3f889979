/*
 * Sends a plain-text email through the Gmail API, using an OAuth access token kept in
 * AppPreferences. sendMail builds a MimeMessage with createMessage, and sendMessage encodes it
 * through encodeMessage and posts it. On an auth-type failure, sendMail swaps the stored token for
 * a fresh one from AccountManager and tries once more. The stored token and the Gmail account name
 * from AppPreferences.getGa2 are shared state, read on both attempts.
 */
package au.com.alrirex.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import androidx.core.content.ContextCompat;

import app.mail.MailAuthException;
import app.support.AppConstants;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;

import app.support.DebugLog;
import net.tapnail.R;

public class MailSenderOAuth {
	/**
	 * Used for the permission check, the AccountManager lookup and the app name given to the Gmail
	 * client.
	 */
	private Context context;

	public MailSenderOAuth(Context c) {
		context = c;
	}

	private static MimeMessage createMessage(String to, String cc, String from
			, String subject, String body) throws MessagingException {
		Properties props = new Properties();
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(true);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		// A missing comma, or one at index 0, selects the single-address path; "a@x, b@y" goes
		// through InternetAddress.parse and yields two TO recipients.
		if (to.indexOf(',') > 0) {
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		} else {
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		}
		// When StringUtil.isEmpty reports cc as empty, no CC recipients are set; otherwise the
		// same comma rule as for to applies.
		if(!StringUtil.isEmpty(cc)) {
			if (cc.indexOf(',') > 0) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			} else {
				message.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
			}
		}
		message.setSubject(subject);
		message.setText(body);
		return message;
	}

	private static com.google.api.services.gmail.model.Message encodeMessage(MimeMessage email)
			throws MessagingException, IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		email.writeTo(buffer);
		// The Gmail API raw field takes the whole RFC 822 message as URL-safe Base64, so the full
		// MIME text is encoded, headers included.
		String encodedEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
		com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
		message.setRaw(encodedEmail);
		return message;
	}

	private static com.google.api.services.gmail.model.Message sendMessage(Gmail service
	, String userEmail
			, MimeMessage email)
			throws MessagingException, IOException {
		com.google.api.services.gmail.model.Message message = encodeMessage(email);
		// execute performs the HTTP request and replaces the local message with the server's
		// reply, which carries the new message id.
		message = service.users().messages().send(userEmail, message).execute();

		System.out.println("Message id: " + message.getId());
		System.out.println(message.toPrettyString());

		return message;
	}

	/**
	 * Synchronized, so concurrent calls refresh and store the token one at a time. The first
	 * attempt uses the stored token; on GoogleJsonResponseException or MessagingException a new token is fetched from
	 * AccountManager, stored, and the send is retried once.
	 */
	public synchronized void sendMail(String subject, String body, String from, String to, String cc) throws Exception {
		final NetHttpTransport transport = new NetHttpTransport();
		final GsonFactory jsonFactory = new GsonFactory();

		// Built once before the try, so both attempts send the same MimeMessage. An address error
		// here reaches the caller directly, with no token refresh.
		MimeMessage mail = createMessage(to, cc, from, subject, body);
		try {
			GoogleCredential credential = new GoogleCredential()
					.setAccessToken(AppPreferences.getGmailOauthToken());
			Gmail service = new Gmail.Builder(transport, jsonFactory, credential)
					.setRootUrl(AppConstants.GMAIL_SERVER_URL)
					.setApplicationName(context.getString(R.string.app_name)).build();
			// The stored Gmail account name serves as the user id for the send.
			sendMessage(service, AppPreferences.getGa2(), mail);

		} catch (GoogleJsonResponseException | MessagingException me) {
			DebugLog.logDebugFormatted("MailSenderOAuth","MessagingException, get the refresh token and retry,,,, : %s", me.getMessage());
			// Without GET_ACCOUNTS the Google accounts cannot be listed, so the failure is
			// reported at once as MailAuthException.
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)!=PackageManager.PERMISSION_GRANTED) {
				me.printStackTrace();
				throw new MailAuthException(me.getMessage(), me);
			}
			AccountManager accountManager = AccountManager.get(context);
			Account account = null;
			String username = AppPreferences.getGa2();
			// Only an account whose name exactly equals the stored Gmail name is used; with no
			// match, no refresh is attempted.
			for (Account act : accountManager.getAccountsByType("com.google")) {
				if (act.name.equals(username)) {
					account = act;
					break;
				}
			}
			if (account == null) {
				throw new MailAuthException(me.getMessage(), me);
			}
			try {
				// The old token is invalidated first so that blockingGetAuthToken does not return
				// the same cached token. Passing true lets AccountManager post a notification if
				// the user must sign in again.
				accountManager.invalidateAuthToken("com.google", AppPreferences.getGmailOauthToken());
				String token = accountManager.blockingGetAuthToken(account, "oauth2:https://www.googleapis.com/auth/gmail.send", true);
				DebugLog.logDebugFormatted("MailSenderOAuth", "refresh token for %s : %s", username, token == null ? null : "***");
				// update if successful only
				if (token != null) {
					AppPreferences.setGmailOauthToken(token);
				} else {
					// if token not refreshed valid, report the original exception as an authorisation failure
					throw new MailAuthException(me.getMessage(), me);
				}
				// The credential is rebuilt from the freshly stored token, reusing the transport
				// and JSON factory from the first attempt.
				GoogleCredential credential = new GoogleCredential()
						.setAccessToken(AppPreferences.getGmailOauthToken());
				Gmail service = new Gmail.Builder(transport, jsonFactory, credential)
						.setRootUrl(AppConstants.GMAIL_SERVER_URL)
						.setApplicationName(context.getString(R.string.app_name)).build();
				sendMessage(service, AppPreferences.getGa2(), mail);
			} catch(Exception e1){
				e1.printStackTrace();
				// The MailAuthException thrown above for a null token also passes through here and
				// is rethrown unchanged.
				throw e1;
			}

		} catch (Exception e) {
			// Exceptions thrown inside the refresh branch do not come back here. Only
			// first-attempt failures other than GoogleJsonResponseException and MessagingException reach this catch.
			e.printStackTrace();
			throw e;
		}
	}


}
