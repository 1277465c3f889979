package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.alrirex.util.support.OutsideHosts;

/** SMS sending and credit against the SMS server replacement (the host side of J16). */
@RunWith(RobolectricTestRunner.class)
public class SmsServiceTest {

	@Before
	public void setUp() throws Exception {
		OutsideHosts.start();
		AppPreferences.setFirebaseAccount("sms-account");
		OutsideHosts.sms.setBalance("sms-account", 2);
	}

	private static JSONArray messages(int count) throws Exception {
		JSONArray messages = new JSONArray();
		for (int i = 0; i < count; i++) {
			messages.put(new JSONObject().put("phone", "+6140000000" + i).put("message", "Reminder " + i));
		}
		return messages;
	}

	@Test
	public void aSentReminderDebitsTheBalance() throws Exception {
		assertEquals(2, SmsApiUtil.getBalance());
		int before = OutsideHosts.sms.getSentSms().size();

		assertTrue(SmsApiUtil.sendMessages(messages(1)));

		assertEquals(1, SmsApiUtil.getBalance());
		assertEquals(before + 1, OutsideHosts.sms.getSentSms().size());
		assertEquals("+61400000000", OutsideHosts.sms.getSentSms().get(before).getString("phone"));
	}

	@Test
	public void aBatchTheCreditCannotCoverIsRefusedWhole() throws Exception {
		int before = OutsideHosts.sms.getSentSms().size();

		assertFalse(SmsApiUtil.sendMessages(messages(3)));

		assertEquals(2, SmsApiUtil.getBalance());
		assertEquals(before, OutsideHosts.sms.getSentSms().size());
	}

	@Test
	public void creditForAnUnpaidPurchaseIsNotTransferred() throws Exception {
		assertFalse(SmsApiUtil.transferCredit(500, "purchase-token", "sms.500", "sms-account"));
		assertEquals(2, SmsApiUtil.getBalance());
	}

	@Test
	public void withoutAnAccountTheBalanceIsZero() throws Exception {
		AppPreferences.setFirebaseAccount(null);
		assertEquals(0, SmsApiUtil.getBalance());
	}
}
