package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the checkout screens: back handling, the order total bar, the screen image and the
 * answers to a calling app.
 */
public abstract class CheckoutFragment extends Fragment {

    /** The title the checkout shows for this screen; null keeps the current one. */
    public String getTitle() {
        return null;
    }

    public void handleActivityOnResume() {
    }

    public void handleActivityOnPause() {
    }

    /** True when the screen handled the back press itself. */
    public boolean handleOnBackPressed() {
        return false;
    }

    protected boolean shouldShowTotalBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        View totalBar = activity == null ? null : activity.findViewById(R.id.order_total_bar);
        if (totalBar != null) {
            totalBar.setVisibility(shouldShowTotalBar() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the screen's image for this density when the server sent one; otherwise the app's own
     * picture for the kind of screen ("successful" or "failed").
     */
    protected void setUpImageView(Screen screen, ImageLoader imageLoader, ImageView imageView, String kind) {
        if (imageView == null) {
            return;
        }
        String url = screen == null ? null : BitmapUtils.getImageUrlForScreenConfiguration(getActivity(), screen.getImage());
        if (url != null) {
            imageLoader.displayImage(url, imageView);
        } else {
            imageView.setImageResource("failed".equals(kind) ? R.drawable.ic_failed : R.drawable.receipt_resend);
        }
    }

    /** Drops the transaction from the order and closes the checkout. */
    protected void cleanOrderTransactionDataAndFinish() {
        OrderModel.Instance().resetTransactionDetails();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void sendAffiliateResponseFailed() {
        UserModel userModel = CoreState.Instance().get(UserModel.class);
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(),
                userModel.APIInformation().getFailedResultCode(), "Transaction failed.", false);
    }

    protected void sendAffiliateResponseSuccessWithReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), 1, "Transaction successful.", true);
    }

    protected void sendAffiliateResponseSuccessWithoutReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), 1, "Transaction successful.", false);
    }

    /** Asks whether to cancel the payment; onConfirm runs on yes, onKeep (may be null) on no. */
    protected void showConfirmCancelPayment(DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onKeep) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sumup_confirm_cancel_payment)
                .setPositiveButton(R.string.sumup_cancel_payment, onConfirm)
                .setNegativeButton(R.string.sumup_continue_payment, onKeep)
                .show();
    }
}
