/*
 * Calls PainterActivity.refreshBlurStyle whenever a dropdown item is clicked, before super.onClick
 * applies the chosen item; the host context must be a PainterActivity.
 */
package au.com.alrirex.activity.service.drawing;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class BlurStyleSpinner extends Spinner {
    public BlurStyleSpinner(Context ctx, AttributeSet attr) {
        super(ctx, attr);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((PainterActivity)getContext()).refreshBlurStyle();
        super.onClick(dialog, which);
    }
}
