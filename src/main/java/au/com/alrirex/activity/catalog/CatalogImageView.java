/*
 * Square image cell that turns touch gestures into listener callbacks: a confirmed single tap
 * reports the attached HairStyle as chosen, and a double tap reports it as opened. The listener
 * passed to the constructor is also cast to the view's Context, so it must be both a Context and a
 * CatalogImageListener.
 */
package au.com.alrirex.activity.catalog;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import au.com.alrirex.db.entity.HairStyle;

import app.support.DebugLog;

import java.lang.reflect.Field;

// to handle catalog photo click
public class CatalogImageView extends ImageView {

	private CatalogImageListener listener;
	private HairStyle catalogPhoto;
	GestureDetector gestureDetector;

	public CatalogImageView(CatalogImageListener context) {
		super((Context) context);
		this.listener = context;
		gestureDetector = new GestureDetector(new GestureListener());

		// force mCropToPadding to true through reflection
		if (Build.VERSION.SDK_INT >= 16) {
			try {
				// mCropToPadding makes the drawable clip to the padding, so the padding added in
				// shake mode shrinks the visible picture. If the private field can't be reached,
				// the stack trace is printed and the view works without it.
				Field f = ImageView.class.getDeclaredField("mCropToPadding");
				f.setAccessible(true);
				f.set(this, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public HairStyle getCatalogPhoto() {
		return catalogPhoto;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // set height = width
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setCatalogPhoto(HairStyle catalogPhoto) {
		this.catalogPhoto = catalogPhoto;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true from onDown is what lets the detector keep receiving the rest of the
		 * gesture; without it no tap would be recognised.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Fires only after the double-tap timeout passes with no second tap, so a double tap never
		 * also counts as a choice.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			DebugLog.logDebug("CatalogImageView", "image tapped");
			listener.onPhotoChosen(getCatalogPhoto());
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			listener.onPhotoOpened(getCatalogPhoto());
			return true;
		}
	}

	interface CatalogImageListener {
		void onPhotoOpened(HairStyle catalogPhoto);

		void onPhotosReordered();

		void onPhotoChosen(HairStyle catalogPhoto);
	}

}
