/*
 * Image button showing a LINE or WhatsApp icon, chosen by a styled attribute or by calling a
 * setter. setCustomer then highlights the button in orange when the customer has the matching
 * service flag. The flags set by the setters are what setCustomer checks, so the icon must be set
 * before a customer is assigned.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Customer;

import net.tapnail.R;

/**
 * Icon button for a messaging service (LINE or WhatsApp).
 */

public class MessagingIconButton extends AppCompatImageButton {
    boolean lineEnabled = false;
    boolean whatsappEnabled = false;
    public MessagingIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1 dp converted to pixels on every side.
        final int pad = (int)(1 * BaseApplication.displayDensity);
        setPadding(pad, pad, pad, pad);
        if (Build.VERSION.SDK_INT > 16)
            setBackground(null);
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.MessagingIconButton, 0, 0);
        try {
            String messagingType = attr.getString(0);
            // Matching is case-insensitive. Any other value leaves no icon and both flags false.
            if("whatsapp".equalsIgnoreCase(messagingType)) setWhatsappIcon();
            if("line".equalsIgnoreCase(messagingType)) setLineIcon();
        } finally {
            attr.recycle();
        }
    }

    public void setLineIcon() {
        // Nothing clears a flag, so calling both setters leaves both enabled, and the last call
        // decides the image.
        lineEnabled = true;
        setImageResource(R.drawable.line_icon);
    }

    public void setWhatsappIcon() {
        whatsappEnabled = true;
        setImageResource(R.drawable.whatsapp_icon);
    }

    public void setCustomer(Customer cust) {
        // 0 is the ARGB value for fully transparent.
        final int bgColor = 0;
        if(cust != null) {
            // && binds tighter than ||, so the highlight needs the customer flag of a service this
            // button has enabled. A null customer, or no match, resets to transparent.
            if (lineEnabled && cust.isLineFlg() || whatsappEnabled && cust.isWhatsappFlg()) {
                setBackgroundColor(getResources().getColor(R.color.orange_a400));
                return;
            }
        }
        setBackgroundColor(bgColor);
    }
}
