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

import app.support.DebugLog;
import net.tapnail.R;

/**
 * Sends plain-text mail through the service built from the stored OAuth token, with one token
 * refresh and retry when the first send fails.
 */
public class MailSenderOAuth {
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
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		// A comma after the first character makes this a list parsed by InternetAddress.parse.
		// Otherwise it is a single address.
		if (to.indexOf(',') > 0) {
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		} else {
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		}
		// CC is optional. Null or empty leaves it unset.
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

	private static p5.a_2 encodeMessage(MimeMessage email)
			throws MessagingException, IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		email.writeTo(buffer);
		String encodedEmail = m5.c_2.a(buffer.toByteArray());
		p5.a_2 message = new p5.a_2();
		message.o(encodedEmail);
		return message;
	}

	private static p5.a_2 sendMessage(o5.a_2 service
	, String userEmail
			, MimeMessage email)
			throws MessagingException, IOException {
		p5.a_2 message = encodeMessage(email);
		message = service.l().a().a(userEmail, message).h();

		System.out.println("Message id: " + message.l());
		System.out.println(message.h());

		return message;
	}

	/**
	 * Synchronized, so concurrent calls refresh and store the token one at a time. The first
	 * attempt uses the stored token; on b5.b_2 or MessagingException a new token is fetched from
	 * AccountManager, stored, and the send is retried once.
	 */
	public synchronized void sendMail(String subject, String body, String from, String to, String cc) throws Exception {
		final i5.a_2 transport = new i5.a_2();
		final f5.e_2 jsonFactory = new f5.e_2();

		// The message is built outside the try, so a bad address fails at once and never triggers
		// a token refresh.
		MimeMessage mail = createMessage(to, cc, from, subject, body);
		try {
			a5.b_2 credential = new a5.b_2()
					.l(AppPreferences.getGmailOauthToken());
			o5.a_2 service = new o5.a_2.a_3(jsonFactory, transport, credential)
					.i(context.getString(R.string.app_name)).h();
			sendMessage(service, AppPreferences.getGa2(), mail);

		} catch (b5.b_2 | MessagingException me) {
			DebugLog.logDebugFormatted("MailSenderOAuth","MessagingException, get the refresh token and retry,,,, : %s", me.getMessage());
			// The account lookup below needs GET_ACCOUNTS. Without it, the first failure is
			// rethrown unchanged.
			if(r.a_2.a(context, Manifest.permission.GET_ACCOUNTS)!=PackageManager.PERMISSION_GRANTED) {
				me.printStackTrace();
				throw me;
			}
			AccountManager accountManager = AccountManager.get(context);
			Account account = null;
			String username = AppPreferences.getGa2();
			// The sender address stored in preferences must equal the device's Google account
			// name, or no account is found.
			for (Account act : accountManager.getAccountsByType("com.google")) {
				if (act.name.equals(username)) {
					account = act;
					break;
				}
			}
			try {
				String token = accountManager.blockingGetAuthToken(account, "oauth2:https://www.googleapis.com/auth/gmail.send", true);
				DebugLog.logDebugFormatted("MailSenderOAuth", "refresh token for %s : %s", username, token == null ? null : "***");
				// update if successful only
				if (token != null) {
					AppPreferences.setGmailOauthToken(token);
				} else {
					// if token not refreshed valid, throw the original exception
					throw me;
				}
				// Built from the token just stored, not the one that failed.
				a5.b_2 credential = new a5.b_2()
						.l(AppPreferences.getGmailOauthToken());
				o5.a_2 service = new o5.a_2.a_3(jsonFactory, transport, credential)
						.i(context.getString(R.string.app_name)).h();
				sendMessage(service, AppPreferences.getGa2(), mail);
			} catch(Exception e1){
				e1.printStackTrace();
				throw e1;
			}

		} catch (Exception e) {
			// Exceptions thrown inside the refresh branch do not come back here. Only
			// first-attempt failures other than b5.b_2 and MessagingException reach this catch.
			e.printStackTrace();
			throw e;
		}
	}


}
