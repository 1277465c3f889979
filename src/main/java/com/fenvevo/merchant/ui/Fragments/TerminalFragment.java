/*
 * Shows the order's total, a cash-received field, an error line and pay and cancel buttons, all
 * built in code without a layout file. Pressing pay runs onEnterPressed. It reads the field and
 * checks it against the total recalculated from the OrderModel singleton. It then either shows a
 * refusal in the error line or passes the amount to the listener given to setOnEnterListener.
 * Without a listener both buttons still work, but no one hears about the payment or the cancel.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;

/**
 * Cash payment: shows the total, takes the cash received and reports it to the listener (payment
 * type 1, cash). Less cash than the total is refused with a message.
 */
public class TerminalFragment extends CheckoutFragment {

    public static final int PAYMENT_TYPE_CASH = OrderModel.PAYMENT_TYPE_CASH;

    /**
     * Callback for the host; from this class onEnter always gets the cash type and a null error
     * message, and onCancel runs just before the activity's back action.
     */
    public interface OnEnterListener {
        void onEnter(double amount, int paymentType, String errorMessage);

        void onCancel();
    }

    private OnEnterListener mListener;
    private EditText mCashInput;
    private TextView mMessage;

    public void setOnEnterListener(OnEnterListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels turned into pixels, e.g. 32 px at a density of 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView total = new TextView(getActivity());
        total.setTextSize(24);
        // The total is read once when the view is made, so later changes to the order show only
        // after the view is recreated.
        total.setText(LocalMoneyFormatUtils.formatAmount(OrderModel.Instance().calculateAmounts().totalAmount(),
                OrderModel.Instance().getCurrency()));
        layout.addView(total);

        mCashInput = new EditText(getActivity());
        mCashInput.setId(R.id.terminal_cash_received);
        mCashInput.setHint(R.string.sumup_cash_received);
        mCashInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(mCashInput);

        mMessage = new TextView(getActivity());
        mMessage.setTextColor(getResources().getColor(R.color.sumup_error));
        layout.addView(mMessage);

        Button pay = new Button(getActivity());
        pay.setId(R.id.terminal_pay_cash);
        pay.setText(R.string.sumup_pay_cash);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterPressed();
            }
        });
        layout.addView(pay);

        Button cancel = new Button(getActivity());
        cancel.setText(R.string.L10N_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                // The listener is told first, then the back action leaves this screen.
                getActivity().onBackPressed();
            }
        });
        layout.addView(cancel);
        return layout;
    }

    /** An empty field means the exact total was given. */
    void onEnterPressed() {
        // Worked cases with a total of 12.50: an empty field counts as 12.50 and passes; "20,5"
        // becomes 20.5 and passes; "abc" fails to parse, becomes -1 and is refused like too little
        // cash.
        double total = OrderModel.Instance().calculateAmounts().totalAmount();
        double received = total;
        String text = mCashInput.getText().toString().trim();
        if (!text.isEmpty()) {
            try {
                // The comma is turned into a point so input typed with a decimal comma still
                // parses.
                received = Double.parseDouble(text.replace(',', '.'));
            } catch (NumberFormatException e) {
                received = -1;
            }
        }
        if (received < total) {
            mMessage.setText(R.string.sumup_cash_too_little);
            return;
        }
        // Clears a refusal left from an earlier press.
        mMessage.setText(null);
        if (mListener != null) {
            mListener.onEnter(received, PAYMENT_TYPE_CASH, null);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.sumup_pay_cash);
    }
}
