/*
 * Handles the redeem button of one reward row by asking for confirmation before
 * ConfirmRedeemListener toggles the reward's redeemed state.
 */
package au.com.alrirex.activity.customer;

import android.view.View;

import dialog.AlertDialogBuilder;

import au.com.alrirex.db.entity.LoyaltyPoint;

import net.tapnail.R;

class RedeemClickListener implements View.OnClickListener {
    final CustomerLoyaltyPointFragment.RewardHistoryAdapter adapter;
    final LoyaltyPoint point;

    RedeemClickListener(CustomerLoyaltyPointFragment.RewardHistoryAdapter adapter, LoyaltyPoint point) {
        this.adapter = adapter;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        AlertDialogBuilder alert = new AlertDialogBuilder(adapter.context);
        alert.setTitle(R.string.confirmation);
        // The question follows the current state: mark as redeemed for an open reward, revert
        // otherwise.
        alert.setMessage(adapter.context.getString(point.isNotRedeemed() ? R.string.mark_as_redeemed : R.string.revert_redeemed) + "?");
        alert.setPositiveButton(R.string.ok, new ConfirmRedeemListener(this));
        // send message
        if(point.isNotRedeemed()) {
            // Sending a reward message is offered only for rewards not yet redeemed.
            alert.setNegativeButton(R.string.send_message, new SendMessageListener(this));
        }
        // cancel (do nothing)
        alert.setNeutralButton(R.string.cancel, null);
        alert.show();
    }
}
