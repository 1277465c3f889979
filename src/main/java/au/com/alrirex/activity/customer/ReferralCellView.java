/*
 * A tappable cell naming one customer on a referral map hosted by ReferralMapActivity. Sizes and
 * margins come from integer resources multiplied by the display density, and layoutAt places the
 * cell by column and row. The background drawable is mutated so that each cell can switch on its
 * own between plain, available and selected colours. A confirmed single tap clears the map's
 * selection, selects this cell, reports it to the activity and opens CustomerInfoActivity for the
 * customer.
 */
package au.com.alrirex.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.support.DebugLog;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;

import net.tapnail.R;

public class ReferralCellView extends FrameLayout {

    private Customer customer;

    private Context context;

    GestureDetector gestureDetector;

    private boolean selected;

    /**
     * Each resource integer is multiplied by BaseApplication.displayDensity and truncated to whole
     * pixels; e.g. 10 at density 1.5 gives 15.
     */
    private int horizontalMargin  = (int) (getResources().getInteger(R.integer.referral_cell_margin_lr) * BaseApplication.displayDensity);

    private  int verticalMargin = (int) (getResources().getInteger(R.integer.referral_cell_margin_tb) * BaseApplication.displayDensity);

    private int cellWidth = (int) (getResources().getInteger(R.integer.referral_cell_width)  * BaseApplication.displayDensity);
    private int cellHeight = (int) (getResources().getInteger(R.integer.referral_cell_height) * BaseApplication.displayDensity);

    public ReferralCellView(Context context, Customer customer) {
        super(context);
        this.context = context;
        this.customer = customer;

        gestureDetector = new GestureDetector(context, new TapGestureListener());

        TextView name = new TextView(context);
        name.setText(customer.getName());
        name.setGravity(Gravity.CENTER);
        addView(name);

        // mutate() gives this cell its own drawable state; without it, a colour change would also
        // reach other drawables loaded from the same resource.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.referral_cel_background).mutate());
        resetStyle();
    }

    /**
     * Scales the colour's existing alpha instead of replacing it; e.g. an opaque 255 with 0.4
     * gives round(102.0) = 102.
     */
    private int withAlpha(int originalColor, float alpha) {
        int alphaInt = Math.round(Color.alpha(originalColor) * alpha);
        int r = Color.red(originalColor);
        int g = Color.green(originalColor);
        int b = Color.blue(originalColor);
        return Color.argb(alphaInt, r, g, b);
    }

    public boolean isNodeSelected() {
        return selected;
    }

    /**
     * Columns are separated by two horizontal margins, with one margin before the first column:
     * for x = 2 the left margin is 5 × horizontalMargin + 2 × cellWidth. Row 0 has no top margin,
     * and y = 1 gives verticalMargin + cellHeight. It edits the existing params, so the cell must
     * already sit in a FrameLayout.
     */
    void layoutAt(int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = cellHeight;
        params.width = cellWidth;
        params.leftMargin = horizontalMargin * (x * 2 + 1) + cellWidth * x;
        params.topMargin = verticalMargin * (y) + cellHeight * y;
    }

    /**
     * Shows the cell as a possible choice with a translucent cyan fill, leaving the selected flag
     * unchanged.
     */
    public void setAvailableStyle() {
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(withAlpha(getResources().getColor(R.color.cyan_200), 0.4F));
        bg.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.cyan_700));

    }

    /**
     * Also called from the constructor, so every cell starts unselected with a white fill.
     */
    public void resetStyle() {
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(Color.WHITE);
        bg.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.cyan_700));
        selected = false;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Besides recolouring, it registers this cell with the hosting activity, so the context must
     * be a ReferralMapActivity.
     */
    public void select() {
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(withAlpha(getResources().getColor(R.color.orange_a200), 0.4F));
        bg.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.orange_a700));
        selected= true;
        ((ReferralMapActivity) context).setSelectedNode(this);
    }

    /**
     * Every touch goes to the gesture detector; its onDown returns true so the view keeps
     * receiving the rest of the gesture that onSingleTapConfirmed needs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass the events to the gesture detector
        // a return value of true means the detector is handling it
        // a return value of false means the detector didn't
        // recognize the event
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * onSingleTapConfirmed fires only once a double tap is ruled out, and clearing the map's
     * selection before select() leaves this cell as the only one selected.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            ((ReferralMapActivity) context).clearSelection();
            select();

            DebugLog.logDebug("Double Tap", "Tapped at: (" + event.getX() + "," + event.getY()
                    + ")");
            // Opens the customer's detail screen, passing the Customer under the key
            // "customerEntity".
            Intent intent = new Intent(context, CustomerInfoActivity.class);
            intent.putExtra("customerEntity", customer);
            ((BaseActivity) context).startActivity(intent);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    }
}
