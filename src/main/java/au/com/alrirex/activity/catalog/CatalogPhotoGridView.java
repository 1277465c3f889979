/*
 * Grid of CatalogImageView cells that supports drag-and-drop reordering and reports pinches. A
 * long click starts a drag that carries the item's position as text, and puts the visible cells
 * into shake mode. The drop handler reads that position back and compares it with the item under
 * the drop point. It then asks CatalogPhotoMgr to change the view order and tells the Context,
 * which must also be the CatalogImageListener, to reload. Multi-touch events feed a scale
 * detector, and its final factor goes to the Context if that implements ScaleListener.
 */
package au.com.alrirex.activity.catalog;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.HairStyle;

import app.data.CatalogPhotoMgr;
import app.support.DebugLog;

import net.tapnail.R;

public class CatalogPhotoGridView extends GridView {

	/**
	 * Band near the top and bottom edges, in pixels, where a drag auto-scrolls: 50 dp, e.g. 100 px
	 * at density 2.
	 */
	private static final int dragEdgeSize = (int) (50 * BaseApplication.displayDensity);

	ScaleGestureDetector scaleDetector;
	Context context;

	public CatalogPhotoGridView(Context context) {
		super(context);
		this.context = context;
		setGravity(Gravity.CENTER);
		setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// long click to start drag & drop
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				DebugLog.logDebugFormatted("CatalogPhotoGridView", "item long click pos %d", i);
				// The label is the cell's tag and the text is its position. ACTION_DROP parses the
				// text back, so it must stay a plain integer.
				ClipData data = ClipData.newPlainText((String) view.getTag(), String.valueOf(i));
				View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);
				startDrag(data, shadow, null, 0);
				setShakeMode(true);
				return false;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	public void applyShakeToChild(CatalogImageView view, boolean isStart) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
		// Padding is a tenth of one column's width, e.g. 900 px over 3 columns gives 300 * 0.1 =
		// 30 px on each side. The column division is integer division.
		int horizontalPadding = (int) ((getWidth() / getNumColumns() * 0.1));
		if (isStart) {
			view.startAnimation(animation);
			view.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		}
		else {
			view.clearAnimation();
			view.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1) { // trigger zooming function only when more than one pointer
			scaleDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		int height = this.getMeasuredHeight();
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Returning true for DRAG_STARTED, through the break, is what keeps this view
				// receiving the later drag events, including the drop.
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				return super.onDragEvent(event);
			case DragEvent.ACTION_DRAG_ENDED:
				setShakeMode(false);
				return true;
			case DragEvent.ACTION_DROP:
				int dragged = Integer.valueOf((String) (event.getClipData().getItemAt(0)).getText()).intValue();
				int dropped = pointToPosition((int) event.getX(), (int) event.getY()); // dropped postion
				DebugLog.logDebug("CatalogPhotoGridView", "DROP started at = " + dragged + ", ended at = " + dropped);
				// pointToPosition gives INVALID_POSITION when the drop lands outside any item; in
				// that case, and for a drop on the same cell, nothing moves.
				if (dropped == AdapterView.INVALID_POSITION || dragged == dropped) {
					setShakeMode(false);
					return true;
				}

				// get photos from index
				Object fromObj = getAdapter().getItem(dragged);
				Object toObj = getAdapter().getItem(dropped);

				// The adapter items must be HairStyle. The context must implement
				// CatalogImageListener, or the reorder notice fails the cast.
				if (fromObj != null && toObj != null) {
					HairStyle from = (HairStyle) fromObj;
					HairStyle to = (HairStyle) toObj;
					DebugLog.logDebug("CatalogPhotoGridView", "dragged  : " + from.getViewOrder() + " dropped on ID : " + to.getViewOrder());
					// change viewOrder from db
					CatalogPhotoMgr.changeViewOrder(from, to);
					((CatalogImageView.CatalogImageListener) context).onPhotosReordered();
				}
				setShakeMode(false);
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
				setShakeMode(false);
				return true;
			case DragEvent.ACTION_DRAG_LOCATION:
				// scroll automatically when dragging near the edge
				float y = height - event.getY(); // distance from bottom
				// A small y means the pointer is near the bottom, so the grid scrolls down; the
				// mirrored test scrolls up near the top.
				if (y < dragEdgeSize) {
					this.smoothScrollByOffset(2);
				}
				else if (y > height - dragEdgeSize) {
					this.smoothScrollByOffset(-2);
				}
				break;
			default:
				return super.onDragEvent(event);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// handle every touch here as well, but never intercept it
		onTouchEvent(ev);
		return false;
	}

	ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Returning false keeps the detector accumulating span change instead of resetting it
			// each step, so the factor read in onScaleEnd covers the whole pinch.
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (context instanceof ScaleListener) {
				((ScaleListener) context).onScaleFinished(detector.getScaleFactor());
			}
		}
	};

	void setShakeMode(boolean start) {
		// Assumes a CatalogPhotoAdapter whose item views are CatalogImageView. getChildCount
		// covers only the cells currently laid out.
		CatalogPhotoAdapter adapter = (CatalogPhotoAdapter) getAdapter();
		adapter.setAnimateImages(start);
		for (int i = 0; i < getChildCount(); i++) {
			CatalogImageView imgview = (CatalogImageView) getChildAt(i);
			DebugLog.logDebugFormatted("CatalogPhotoGridView", "shrink and shake for child at %d start %b", i, start);
			applyShakeToChild(imgview, start);
		}
	}

	public interface ScaleListener {
		void onScaleFinished(float f);
	}
}
