/*
 * Wraps an AlertDialog.Builder. The setters either forward cancel settings to it or store a
 * message. create inflates the progress layout, puts the message in its text view and builds the
 * dialog around that view.
 */
package com.fenvevo.merchant.ui.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;

/**
 * Builds a dialog with a spinning progress indicator and a message.
 */
public class MaterialProgressDialogBuilder {

    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private CharSequence mMessage;

    public MaterialProgressDialogBuilder(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public MaterialProgressDialogBuilder setMessage(int messageId) {
        // The text is resolved now from the resource id, keeping any styling the resource carries.
        mMessage = mContext.getText(messageId);
        return this;
    }

    public MaterialProgressDialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public MaterialProgressDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mBuilder.setOnCancelListener(listener);
        return this;
    }

    public Dialog create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_material_progress, null);
        ((TextView) view.findViewById(R.id.progress_message)).setText(mMessage);
        return mBuilder.setView(view).create();
    }
}
