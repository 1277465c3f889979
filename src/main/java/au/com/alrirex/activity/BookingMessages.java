/*
 * Fills message templates for bookings and loyalty rewards by plain text substitution. Each
 * builder picks a template from the stored settings by message type and returns an empty string
 * when none is stored. Otherwise it replaces every placeholder tag with the matching value, and a
 * missing value becomes an empty string. The tags below must match the stored template text
 * character for character, because String.replace does no parsing.
 */
package au.com.alrirex.activity;

import android.content.Context;

import app.support.PetHelper;

import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * Base of the screens that send booking messages, and the message builder: a template (from the
 * settings) with its placeholders replaced by the booking's values. The placeholders are the
 * images the template editor inserts, stored as img tags named after the placeholder.
 */
public class BookingMessages extends BaseActivity {

	/**
	 * Matched literally, so a tag written in the template with other spacing, quoting or attribute
	 * order stays in the output unchanged.
	 */
	public static final String TAG_CLIENT = "<img src=\"Customer\">";
	public static final String TAG_PARTNER = "<img src=\"Pet\">";
	public static final String TAG_DATE = "<img src=\"Date\">";
	public static final String TAG_TIME = "<img src=\"Time\">";
	public static final String TAG_STYLIST = "<img src=\"Stylist\">";
	public static final String TAG_SERVICE = "<img src=\"ServiceMenu\">";
	public static final String TAG_POINT = "<img src=\"Point\">";
	public static final String TAG_REWARD = "<img src=\"Reward\">";

	/** The confirmation or reminder template of the type, filled for the booking. */
	public static String buildMessage(Booking booking, MessageType type, Context context) {
		String template;
		// Only the three named types are matched; every other type falls to the others-reminder
		// template.
		switch (type) {
			case SmsConfirmation: template = AppPreferences.getTemplateConfirmationSmsBody1(); break;
			case OthersConfirmation: template = AppPreferences.getTemplateConfirmationOthersBody1(); break;
			case SmsReminder: template = AppPreferences.getTemplateReminderSmsBody1(); break;
			default: template = AppPreferences.getTemplateReminderOthersBody1(); break;
		}
		if (template == null) return "";
		Customer customer = booking.getCustomer();
		// String.replace throws on a null replacement, so every value is turned into an empty
		// string first; the pet lookup runs only when the template contains the pet tag.
		return template
				.replace(TAG_CLIENT, customer == null || customer.getName() == null ? "" : customer.getName())
				.replace(TAG_PARTNER, template.contains(TAG_PARTNER) ? PetHelper.joinPetNames(PetHelper.loadPetsForBill(booking)) : "")
				.replace(TAG_DATE, nonNull(StringUtil.formatDate(booking.getStartDateTime())))
				.replace(TAG_TIME, nonNull(StringUtil.formatTime(booking.getStartDateTime())))
				.replace(TAG_STYLIST, booking.getStylist() == null ? "" : nonNull(booking.getStylist().getName()))
				.replace(TAG_SERVICE, nonNull(booking.describeServices(false)));
	}

	/** The loyalty reward template of the type, filled with the customer, points and rewards. */
	public static String createLoyaltyRewardMessage(List<LoyaltyPoint> rewards, Customer customer, MessageType type, Context context) {
		// Any type other than SmsLoyaltyReward gets the others template.
		String template = type == MessageType.SmsLoyaltyReward
				? AppPreferences.getTemplateLoyaltyRewardSmsBody() : AppPreferences.getTemplateLoyaltyRewardOthersBody();
		if (template == null) return "";
		List<String> names = new ArrayList<>();
		// Each reward adds at most one name: the item name when it has a goods id, else a positive
		// percent discount, else an amount discount. A reward with none of these adds nothing, and
		// a percent of zero falls through to the amount check.
		for (LoyaltyPoint reward : rewards) {
			if (reward.getGoodsId() != null) {
				names.add(reward.getItemName());
			} else if (reward.getDiscountPercent() != null && reward.getDiscountPercent() > 0) {
				names.add(StringUtil.formatPercent(reward.getDiscountPercent()) + " " + context.getString(R.string.discount));
			} else if (reward.getDiscountAmount() != null) {
				names.add(StringUtil.formatCurrency(reward.getDiscountAmount(), true) + " " + context.getString(R.string.discount));
			}
		}
		// customer is dereferenced without a check, so it must not be null.
		return template
				.replace(TAG_CLIENT, nonNull(customer.getName()))
				.replace(TAG_POINT, Integer.toString(customer.getCurrentPoint()))
				.replace(TAG_REWARD, StringUtil.joinList(names));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
