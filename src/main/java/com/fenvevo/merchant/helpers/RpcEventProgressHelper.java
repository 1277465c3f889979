package com.fenvevo.merchant.helpers;

import android.app.Dialog;
import android.widget.Toast;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;

/**
 * Handlers for the answer of one rpc call: success goes to onSuccess, an error is shown and then
 * goes to onError.
 */
public final class RpcEventProgressHelper {

    private RpcEventProgressHelper() {
    }

    public interface RpcEventHandler {
        /** Called when the call is posted, before any answer. */
        void onRequestStarted();

        void onRpcEvent(rpcEvent event);
    }

    /** Shows the server's message (or a generic one) as a toast. */
    public static void displayErrorMessage(rpcEvent event) {
        CoreState coreState = CoreState.Instance();
        if (coreState == null) {
            return;
        }
        String message = event.getErrorLongMessage();
        if (message == null || message.isEmpty()) {
            message = coreState.getContext().getString(R.string.sumup_error_generic);
        }
        Toast.makeText(coreState.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public abstract static class ResponseHandler<T extends rpcEvent> implements RpcEventHandler {

        public abstract void onSuccess(T event);

        public abstract void onError(rpcEvent event);

        public void showErrorMessage(rpcEvent event) {
            displayErrorMessage(event);
        }

        @Override
        public void onRequestStarted() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRpcEvent(rpcEvent event) {
            if (event.isError()) {
                showErrorMessage(event);
                onError(event);
            } else {
                onSuccess((T) event);
            }
        }
    }

    /**
     * Shows a progress dialog while the call runs, or hands the answer on to another handler after
     * handling it.
     */
    public abstract static class ResponseProgressHandler<T extends rpcEvent> extends ResponseHandler<T> {

        private final Dialog mDialog;
        private final RpcEventHandler mNext;

        public ResponseProgressHandler(Dialog dialog) {
            mDialog = dialog;
            mNext = null;
        }

        public ResponseProgressHandler(RpcEventHandler next) {
            mDialog = null;
            mNext = next;
        }

        @Override
        public void onRequestStarted() {
            if (mDialog != null) {
                mDialog.show();
            }
            if (mNext != null) {
                mNext.onRequestStarted();
            }
        }

        @Override
        public void onRpcEvent(rpcEvent event) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            super.onRpcEvent(event);
            if (mNext != null) {
                mNext.onRpcEvent(event);
            }
        }
    }
}
