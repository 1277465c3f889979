package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import au.com.alrirex.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Referral map canvas: holds the customer cells and draws a line from each referrer's cell to
 * the cells of the customers it referred.
 */
public class CustomerTreeView extends FrameLayout {

	private final List<View[]> connections = new ArrayList<View[]>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomerTreeView(Context context) {
		super(context);
		setWillNotDraw(false);
		linePaint.setColor(0xFF0097A7);
		linePaint.setStrokeWidth(2 * Math.max(1f, BaseApplication.displayDensity));
	}

	public void connect(View parent, View child) {
		if (parent == null || child == null) return;
		connections.add(new View[]{parent, child});
		invalidate();
	}

	public void clearConnections() {
		connections.clear();
		invalidate();
	}

	/**
	 * Lines run from the middle of the parent's right edge to the middle of the child's left edge,
	 * under the cells.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (View[] c : connections) {
			View parent = c[0];
			View child = c[1];
			float startX = parent.getRight();
			float startY = parent.getTop() + parent.getHeight() / 2f;
			float endX = child.getLeft();
			float endY = child.getTop() + child.getHeight() / 2f;
			canvas.drawLine(startX, startY, endX, endY, linePaint);
		}
		super.dispatchDraw(canvas);
	}
}
