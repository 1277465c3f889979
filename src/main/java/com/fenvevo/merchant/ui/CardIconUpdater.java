/*
 * Shows an icon in an ImageView that follows the text the user enters. The constructor injects the
 * image loader, then resolves each accessory's multi-resolution image map to one URL for the
 * current screen. The last accessory that has images but no regex becomes the default, and its
 * icon is shown at once. updateDrawableForInput picks an accessory again on each call, and the
 * image loader fetches only URLs starting with "http".
 */
package com.fenvevo.merchant.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.serverdriven.model.Accessory;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CardIconUpdater {

    private final List<Accessory> mAccessories;
    private final Context mContext;
    private final ImageView mImageView;
    /**
     * Holds only accessories that have an image map; setAccessoryIcon ignores any others.
     */
    private Map<Accessory, String> accessoryIcons;
    /**
     * Stays null if no accessory with images lacks a regex; in that case no icon is shown until
     * some pattern matches.
     */
    private Accessory defaultAccessory;
    @Inject
    ImageLoader mImageLoader;

    public CardIconUpdater(Context context, ImageView imageView,
                           List<Accessory> accessories) {
        // Has to run before populateIconView, which may call mImageLoader.
        CoreState.Instance().inject(this);
        mAccessories = accessories;
        mContext = context;
        mImageView = imageView;
        populateIconView();
    }

    private void populateIconView() {
        decodeDrawable();
        setAccessoryIcon(defaultAccessory);
    }

    private void decodeDrawable() {
        accessoryIcons = new HashMap<>();
        for (Accessory accessory : mAccessories) {
            if (accessory.getImageMultiRes() != null) {
                accessoryIcons.put(accessory, getIconUrl(accessory.getImageMultiRes()));
                // When several accessories qualify, the later one in the list overwrites the
                // default.
                if (accessory.getRegex() == null) {
                    defaultAccessory = accessory;
                }
            }
        }
    }

    private String getIconUrl(Map<String, String> imageUrls) {
        return BitmapUtils.getImageUrlForScreenConfiguration(mContext, imageUrls);
    }

    /**
     * content must not be null, because Pattern.matcher throws on null.
     */
    public void updateDrawableForInput(String content) {
        Accessory accessoryToset = defaultAccessory;
        // The last accessory whose pattern finds a match anywhere in content wins. For example,
        // with A matching "^4" and B matching "^5", input "4111" selects A, and "9" falls back to
        // the default.
        for (Accessory accessory : mAccessories) {
            if (accessory.getRegexPattern() != null
                    && accessory.getRegexPattern().matcher(content).find()) {
                accessoryToset = accessory;
            }
        }
        setAccessoryIcon(accessoryToset);
    }

    private void setAccessoryIcon(Accessory accessoryToset) {
        // Skips accessories without an image map, so the view keeps its previous icon or
        // visibility.
        if (accessoryToset == null || !accessoryIcons.containsKey(accessoryToset)) {
            return;
        }

        // The view is made visible even when the URL below is not loaded.
        mImageView.setVisibility(View.VISIBLE);
        String imageUrl = accessoryIcons.get(accessoryToset);

        // Only http and https URLs are passed to the image loader; any other value leaves the
        // current image in place.
        if (imageUrl != null && imageUrl.startsWith("http")) {
            mImageLoader.displayImage(imageUrl, mImageView);
        }
    }
}
