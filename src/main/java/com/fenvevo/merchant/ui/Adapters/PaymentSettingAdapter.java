package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Adapter for displaying payment preferences
 *
 * @see com.fenvevo.merchant.Models.CheckoutPreference
 */
public class PaymentSettingAdapter extends BaseAdapter {

    /**
     * Filled by the CoreState injection in the constructor, so it is set before any getView call.
     */
    @Inject
    ImageLoader mImageLoader;

    /**
     * Current context
     */
    private final Context mContext;

    /**
     * The layout inflater used to inflate payment preference items
     */
    private final LayoutInflater mInflater;

    /**
     * The payment preferences shown by this adapter
     */
    private List<CheckoutPreference> mPreferences;

    private final int mSelectedTextColor;

    private final int mDefaultTextColor;

    /**
     * Indicates which payment selected
     */
    private int mSelectedIndex;

    /**
     * Constructs new instance of {@link PaymentSettingAdapter}
     *
     * @param context the context to use
     * @param paymentPreferenceList the list of available payment preferences
     * @param selectedPaymentId the identifier of the currently selected payment preference
     */
    public PaymentSettingAdapter(final Context context, final List<CheckoutPreference> paymentPreferenceList, int selectedPaymentId) {
        // Injection comes first so mImageLoader is ready before this adapter is handed to a list.
        CoreState.Instance().inject(this);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPreferences = paymentPreferenceList;
        mDefaultTextColor = context.getResources().getColor(R.color.sumup_dark_grey);
        mSelectedTextColor = context.getResources().getColor(R.color.sumup_highlight);

        // findItemIndexById reads the list through getCount, so mPreferences must be assigned
        // above; an id that is not in the list gives INVALID_POSITION (-1) and no row is
        // highlighted.
        mSelectedIndex = findItemIndexById(selectedPaymentId);
    }

    /**
     * Updates this adapter with new preferences
     *
     * @param preferences the new preferences
     * @param selectedId identifier of the currently selected payment preference
     */
    public void update(List<CheckoutPreference> preferences, final int selectedId) {
        mPreferences = preferences;
        // The list is replaced before the lookup so the id is searched in the new list. For ids
        // [3, 7, 9] and selectedId 7, the index is 1.
        mSelectedIndex = findItemIndexById(selectedId);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPreferences.size();
    }

    @Override
    public CheckoutPreference getItem(final int position) {
        return mPreferences.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The preference id is what findItemIndexById compares against the selected id.
        return mPreferences.get(position).getId();
    }

    /**
     * @return index of current position, or <b>-1</b> if not found
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CheckoutPreference preference = getItem(position);
        // Rows are recycled, so the text colour, overlay and cog below are set on every call, for
        // selected and unselected rows alike, to overwrite what another position left behind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_payment_preference, parent, false);
        }
        final TextView textView = (TextView) convertView.findViewById(R.id.payment_type_name);
        textView.setText(preference.getTitle());

        final int color = isSelected(position) ? mSelectedTextColor : mDefaultTextColor;
        textView.setTextColor(color);

        final ImageView selectedReaderOverlay = (ImageView) convertView.findViewById(R.id.selected_reader_overlay);
        final ImageView readerImage = (ImageView) convertView.findViewById(R.id.payment_type_image);
        // Only the reader image is optional here; selectedReaderOverlay is used below without a
        // null check.
        if (readerImage != null) {
            loadReaderImage(preference, readerImage, selectedReaderOverlay);
        }

        selectedReaderOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        // Only these reader types show a configuration cog when selected.
        final boolean pinPlusConfigurable = preference.includesPinPlusGmx()
                || preference.includesPinPlusAir()
                || preference.includesMiuraAdyenReader();

        //Layouts without a separate configurable view show the cog in the overlay instead.
        if (convertView.findViewById(R.id.selected_reader_configurable) == null) {
            ((ImageView)convertView.findViewById(R.id.selected_reader_overlay))
                    .setImageResource(isSelected(position) && pinPlusConfigurable ? R.drawable.settings_cog : R.drawable.ic_checkmark_blue);
        } else {
            // GONE rather than INVISIBLE, so the view takes no space unless the row is selected
            // and configurable.
            convertView.findViewById(R.id.selected_reader_configurable)
                    .setVisibility(isSelected(position) && pinPlusConfigurable ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Helper method to determine whether an element is selected or not
     *
     * @param elementPosition to check
     * @return whether the position of the element equals the <b>selectedIndex</b>
     */
    private boolean isSelected(int elementPosition) {
        return elementPosition == mSelectedIndex;
    }

    /**
     * Loads the image for the payment preference to the view.
     *
     * @param preference
     *         element for which to load the image
     * @param imageView
     *         the container to apply loaded image
     * @param selectedReaderOverlay
     *         the overlay whose size the image takes
     */
    private void loadReaderImage(final CheckoutPreference preference, final ImageView imageView, final ImageView selectedReaderOverlay) {
        // With no images, or a URL that does not start with "http", nothing is loaded.
        if (preference.getImages() != null) {
            final String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(mContext, preference.getImages());
            if (imageUrl != null && imageUrl.startsWith("http")) {
                // A height of 0 means the overlay has not been laid out yet, and sizing the image
                // from it would give a 0x0 view.
                if (selectedReaderOverlay.getHeight() != 0) {
                    displayImage(imageUrl, imageView, selectedReaderOverlay);
                } else {
                   // Wait for the overlay to be laid out so its size is known
                   selectedReaderOverlay.getViewTreeObserver().addOnGlobalLayoutListener(
                           new ViewTreeObserver.OnGlobalLayoutListener() {
                               @Override
                               public void onGlobalLayout() {
                                   displayImage(imageUrl, imageView, selectedReaderOverlay);
                                   // The listener removes itself after its first call, so each
                                   // registration loads the image only once;
                                   // removeGlobalOnLayoutListener is the older name of
                                   // removeOnGlobalLayoutListener.
                                   selectedReaderOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                               }
                           });
                }
            }
        }
    }

    private void displayImage(String imageUrl, ImageView imageView, ImageView selectedReaderOverlay) {
        // The image takes the overlay's exact width and height; FrameLayout params mean the
        // image's parent must be a FrameLayout.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(selectedReaderOverlay.getWidth(), selectedReaderOverlay.getHeight()));
        mImageLoader.displayImage(imageUrl, imageView);
    }

    /**
     * Helper method to find the position of an element with the given id
     *
     * @param id to find
     * @return the position of the element, or {@link AdapterView#INVALID_POSITION} if not found.
     */
    private int findItemIndexById(int id) {
        int elementPosition = AdapterView.INVALID_POSITION;
        // A linear scan where the first match wins, so duplicate ids select the earliest row; an
        // empty list gives INVALID_POSITION.
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                elementPosition = i;
                break;
            }
        }
        return elementPosition;
    }
}
