/*
 * Shows server-supplied buttons in a list, one row per ButtonData with its name and an image.
 * Images come from a map keyed by each button's ref. A URL chosen for the screen configuration is
 * loaded through the injected ImageLoader, and a button without a usable http URL gets a
 * placeholder. Disabled buttons report as not enabled, and their row container is disabled too.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PaymentTypeAdapter extends BaseAdapter {

    @Inject
    ImageLoader mImageLoader;

    private final Context mContext;
    private final List<ButtonData> mButtons;
    /**
     * May be null, in which case every row shows the placeholder; each value is read as a map of
     * image URLs for one button ref.
     */
    private final Map<String, Object> mImages;

    public PaymentTypeAdapter(final Context context, final List<ButtonData> buttons, final Map<String, Object> images) {
        // Fills mImageLoader from the object graph before any row is drawn, since setImage
        // dereferences it.
        CoreState.Instance().inject(this);

        mContext = context;
        mButtons = buttons;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mButtons.size();
    }

    @Override
    public Object getItem(int i) {
        return mButtons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell buttons apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !((ButtonData)getItem(position)).isDisabled();
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        ButtonData buttonData = (ButtonData) getItem(i);
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Inflated only when no recycled row is passed in; recycled rows get their image, name
            // and enabled state set again below.
            view = layoutInflater.inflate(R.layout.item_choose_payment_type, viewGroup, false);
        }

        final ViewGroup container = (ViewGroup) view.findViewById(R.id.payment_type_layout);
        final ImageView paymentTypeImage = (ImageView) view.findViewById(R.id.payment_type_image);
        final TextView paymentTypeName = (TextView) view.findViewById(R.id.payment_type_name);

        setImage(paymentTypeImage, buttonData);
        paymentTypeName.setText(buttonData.getName());
        // Mirrors isEnabled on the container so a disabled button also looks disabled.
        container.setEnabled(isEnabled(i));

        return view;
    }

    private void setImage(final ImageView imageView, final ButtonData buttonData) {
        boolean resourceFound = false;
        if (mImages != null) {
            final Map<String, Object> image = (Map<String, Object>) mImages.get(buttonData.getRef());
            if (image != null) {
                final String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(mContext, image);
                // Only URLs starting with "http" reach the loader; a null or other URL falls
                // through to the placeholder.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    mImageLoader.displayImage(imageUrl, imageView);
                    resourceFound = true;
                }
            }
        }

        if (!resourceFound) {
            imageView.setImageResource(R.drawable.placeholder_payment);
        }
    }
}
