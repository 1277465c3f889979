/*
 * Builds a reward-message dialog from a loyalty point and a customer, both stored as Serializable
 * fragment arguments. Each time the dialog is built, whether the customer has a phone number
 * chooses two things: the message template and whether the SMS button appears. Every send action
 * reads the edit box at the moment of the tap, so the user's changes are what goes out.
 */
package message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.StringUtil;

import java.util.Collections;

import dialog.AlertDialogBuilder;
import net.tapnail.R;

/**
 * Tells a customer about a loyalty reward: the message is built from the reward template and can
 * be edited, then sent by SMS to the customer's phone or shared to a messaging app.
 */
public class RewardMessageDialog extends DialogFragment {

	/**
	 * Both fields are set again from the arguments in onCreateDialog. The arguments survive
	 * recreation of the fragment, so the dialog can be rebuilt without the caller.
	 */
	private LoyaltyPoint point;
	private Customer customer;

	public static RewardMessageDialog newInstance(LoyaltyPoint point, Customer customer) {
		RewardMessageDialog dialog = new RewardMessageDialog();
		Bundle args = new Bundle();
		args.putSerializable("point", point);
		args.putSerializable("customer", customer);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		point = (LoyaltyPoint) requireArguments().getSerializable("point");
		customer = (Customer) requireArguments().getSerializable("customer");
		// A null or empty phone number counts as no phone.
		boolean hasPhone = !StringUtil.isEmpty(customer.getPhoneNumber());

		View view = requireActivity().getLayoutInflater().inflate(R.layout.reward_message_dialog, null);
		final EditText messageInput = (EditText) view.findViewById(R.id.message);
		// The reward text is built for this one point. The SMS template is used when there is a
		// phone, and the other-apps template when there is not.
		messageInput.setText(BookingMessages.createLoyaltyRewardMessage(Collections.singletonList(point), customer,
				hasPhone ? MessageType.SmsLoyaltyReward : MessageType.OthersLoyaltyReward, requireContext()));

		AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
		builder.setTitle(R.string.send_message);
		builder.setView(view);
		// Without a phone there is no SMS button, leaving only sharing and Cancel.
		if (hasPhone) {
			builder.setPositiveButton(R.string.sms, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Characters that cannot be part of a phone number are removed before sending.
					DeviceId.sendText(requireActivity(), StringUtil.stripNonPhoneChars(customer.getPhoneNumber()), messageInput.getText().toString(), true);
				}
			});
		}
		builder.setNeutralButton(R.string.others, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Offered even when there is a phone, so the message can also go through another
				// app.
				DeviceId.shareMessage(requireActivity(), messageInput.getText().toString(), null);
			}
		});
		// A null listener means the button only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
