/*
 * Opens the reward message dialog for the reward and customer of the row whose redeem dialog was
 * answered with send message.
 */
package au.com.alrirex.activity.customer;

import android.content.DialogInterface;

import message.RewardMessageDialog;

import au.com.alrirex.activity.BaseActivity;

class SendMessageListener implements DialogInterface.OnClickListener {
    final RedeemClickListener redeemListener;

    SendMessageListener(RedeemClickListener redeemListener) {
        this.redeemListener = redeemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RewardMessageDialog rmFrm = RewardMessageDialog.newInstance(redeemListener.point, redeemListener.adapter.customer);
        // The adapter's context must be a BaseActivity, because its fragment manager shows the
        // dialog.
        rmFrm.show(((BaseActivity) redeemListener.adapter.context).getSupportFragmentManager(), "rewardMessageSendFragment");
    }
}
