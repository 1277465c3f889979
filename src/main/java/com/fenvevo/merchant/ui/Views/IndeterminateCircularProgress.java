/*
 * Inflates a layout holding an ImageView into this view and shows an indeterminate progress
 * drawable in it. The drawable is started at once, so the spinner animates as soon as the view is
 * created.
 */
package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvevo.merchant.R;

public class IndeterminateCircularProgress extends RelativeLayout {

  public IndeterminateCircularProgress(Context context) {
    this(context, null);
  }

  public IndeterminateCircularProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here, so the one-argument form passes a null attrs and a zero
   * style to newInstance.
   */
  public IndeterminateCircularProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.indeterminate_circular_progress, this, true);

    IndeterminateProgressDrawable drawable = IndeterminateProgressDrawable.newInstance(context, attrs);
    final ImageView imageView = (ImageView) findViewById(R.id.indeterminate_progress);
    imageView.setImageDrawable(drawable);
    drawable.start();
  }
}
