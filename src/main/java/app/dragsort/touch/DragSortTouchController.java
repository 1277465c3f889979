package app.dragsort.touch;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

/**
 * Turns touches on a DragSortListView into drags, tap removals and fling removals. Two gesture
 * detectors run side by side, and the second sees events only while a drag is active in fling
 * mode.
 */
public class DragSortTouchController extends SimpleFloatViewManager implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private DragSortListView listView;
    private GestureDetector gestureDetector;
    private GestureDetector flingDetector;

    /**
     * Drag init mode: 0 - on down, 1 - on vertical move, 2 - on long press. Default is 0.
     */
    private int dragInitMode = 0;

    /**
     * Enables starting a vertical drag. Set this by calling {@link #setRemoveEnabled(boolean)}.
     * Default is true.
     */
    private boolean removeEnabled = true;

    /**
     * Enables removing items by tap or fling. Set this by calling {@link #setDragEnabled(boolean)}.
     * Default is false.
     */
    private boolean dragEnabled = false;

    /**
     * True while a horizontal fling drag is in progress.
     */
    private boolean isDragging = false;

    /**
     * Remove mode: 0 - remove on tap, 1 - remove on fling.
     */
    private int dragStartMode = 0;

    /**
     * List position, headers included, whose drag handle was under ACTION_DOWN, or
     * INVALID_POSITION.
     */
    private int downPos = AdapterView.INVALID_POSITION;

    /**
     * Position whose fling handle was hit on down. It stays INVALID_POSITION unless dragStartMode
     * is 1.
     */
    private int secondaryPos = AdapterView.INVALID_POSITION;

    /**
     * Position whose flingHandleId view was under the down event. onSingleTapUp reads it.
     */
    private int tapPos = AdapterView.INVALID_POSITION;

    /**
     * Reused by hitPosition so no array is allocated per touch.
     */
    private int[] locationBuf = new int[2];

    private int downX;
    private int downY;

    /**
     * Item x-offset on ACTION_DOWN
     */
    private int itemOffsetX;
    private int itemOffsetY;

    private boolean dragStarted = false;

    private int touchSlop;

    private boolean scrollAllowed;
    private int floatX;

    private int dragHandleId;

    private int flingHandleId;

    private int removeHandleId;

    private float flingThreshold = 500;

    /**
     * @param dslv          - The DSLV instance
     * @param dragHandleId  - The resource id of child views whose touch events trigger
     *                        dragging
     * @param dragInitMode  - The method of initiating a drag
     * @param dragStartMode - The method of removing an item
     */
    public DragSortTouchController(DragSortListView dslv, int dragHandleId,
                                   int dragInitMode, int dragStartMode) {
        this(dslv, dragHandleId, dragInitMode, dragStartMode, 0);
    }

    /**
     * @param dslv          - The DSLV instance
     * @param dragHandleId  - The resource id of child views whose touch events trigger
     *                        dragging
     * @param dragInitMode  - The method of initiating a drag
     * @param dragStartMode - The method of removing an item
     * @param flingHandleId - The resource id of child views whose tap removes the item
     */
    public DragSortTouchController(DragSortListView dslv, int dragHandleId,
                                   int dragInitMode, int dragStartMode, int flingHandleId) {
        this(dslv, dragHandleId, dragInitMode, dragStartMode, flingHandleId, 0);
    }

    /**
     * @param dslv           - The DSLV instance
     * @param dragHandleId   - The resource id of child views whose touch events trigger
     *                         dragging
     * @param dragInitMode   - The method of initiating a drag
     * @param dragStartMode  - The method of removing an item
     * @param flingHandleId  - The resource id of child views whose tap removes the item
     * @param removeHandleId - The resource id of child views whose horizontal move starts
     *                         a fling
     */
    public DragSortTouchController(DragSortListView dslv, int dragHandleId,
                                   int dragInitMode, int dragStartMode, int flingHandleId, int removeHandleId) {
        super(dslv);
        listView = dslv;
        gestureDetector = new GestureDetector(dslv.getContext(), this);
        flingDetector = new GestureDetector(dslv.getContext(), flingListener);
        // Long press is left to the main detector, so this one only reports flings.
        flingDetector.setIsLongpressEnabled(false);

        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();

        this.dragHandleId = dragHandleId;
        this.flingHandleId = flingHandleId;
        this.removeHandleId = removeHandleId;

        this.setDragStartMode(dragStartMode);

        this.setDragInitMode(dragInitMode);
    }

    /**
     * While a horizontal drag runs, this keeps the x of initLocation in floatX. ACTION_UP and the
     * fling listener compare floatX against the list width.
     */
    @Override
    public void onDragFloatView(View view, Point initLocation, Point touchPoint) {
        if(dragEnabled && isDragging)
            floatX = initLocation.x;
    }

    /**
     * Returns the position of the item whose drag handle is under the touch, or
     * INVALID_POSITION.
     */
    public int dragHitPosition(MotionEvent ev) {
        return hitPosition(ev, dragHandleId);
    }

    /**
     * Returns the position of the item whose fling handle is under the touch, or
     * INVALID_POSITION.
     */
    public int flingHitPosition(MotionEvent ev) {
        return hitPosition(ev, removeHandleId);
    }

    /**
     * Set how drags are initiated. Currently available options are
     * 0 - on down, 1 - on vertical move, and 2 - on long press.
     */
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /**
     * Enable/Disable removing items
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDragStartMode(int mode) {
        dragStartMode = mode;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        if (dragEnabled && dragStartMode == 0) {
            tapPos = hitPosition(ev, flingHandleId);
        }
        // hitPosition also stores the hit row's left and top in itemOffsetX/Y. This call must come
        // before those offsets are subtracted below.
        downPos = downHitPosition(ev);
        if (downPos != ListView.INVALID_POSITION && dragInitMode == 0) {
            startDrag(downPos, (int) ev.getX() - itemOffsetX, (int) ev.getY() - itemOffsetY);
        }
        isDragging = false;
        scrollAllowed = true;
        floatX = 0;
        // This hit test can overwrite itemOffsetX/Y again, and onScroll uses whichever offsets
        // were set last.
        secondaryPos = removeHitPosition(ev);
        // Returning true keeps the detector delivering the rest of this gesture.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        if (downPos != ListView.INVALID_POSITION && dragInitMode == 2) {
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // downX/downY are set in onTouch's ACTION_DOWN branch. That branch runs right after
            // the detector sees the down event, well before a long press can fire.
            startDrag(downPos, downX - itemOffsetX, downY - itemOffsetY);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        // Flings are handled only by flingListener.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        // Touch point minus the row edge last recorded by hitPosition.
        int deltaX = x2 - itemOffsetX;
        int deltaY = y2 - itemOffsetY;

        // Distances are measured from the down event e1, so they are total movement, not
        // per-scroll steps. dragStarted limits this to one start per gesture.
        if (scrollAllowed && !dragStarted && (downPos != ListView.INVALID_POSITION || secondaryPos != ListView.INVALID_POSITION)) {
            if (downPos != ListView.INVALID_POSITION) {
                if (dragInitMode == 1 && Math.abs(y2 - y1) > touchSlop && removeEnabled) {
                    startDrag(downPos, deltaX, deltaY);
                } else if (dragInitMode != 0 && Math.abs(x2 - x1) > touchSlop && dragEnabled) {
                    isDragging = true;
                    startDrag(secondaryPos, deltaX, deltaY);
                }

            } else if (secondaryPos != ListView.INVALID_POSITION) {
                if (Math.abs(x2 - x1) > touchSlop && dragEnabled) {
                    isDragging = true;
                    startDrag(secondaryPos, deltaX, deltaY);
                } else if (Math.abs(y2 - y1) > touchSlop) {
                    // Vertical motion past the slop on a fling handle hands the gesture to list
                    // scrolling, and no horizontal drag can start for the rest of it. With an 8 px
                    // slop, a 9 px vertical move first is enough.
                    scrollAllowed = false;
                }
            }
        }

        // Returning false leaves scrolling to the list.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {

        if (dragEnabled && dragStartMode == 0 && tapPos != ListView.INVALID_POSITION) {
            // tapPos counts header views, so they are subtracted before it is passed to the list.
            listView.removeItem(tapPos - listView.getHeaderViewsCount());
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || listView.listViewIntercepted()) {
            return false;
        }

        // The main detector sees every event. The fling detector sees events only once a drag has
        // started in fling mode, so earlier flings are ignored.
        gestureDetector.onTouchEvent(ev);
        if (dragEnabled && dragStarted && dragStartMode == 1) {
            flingDetector.onTouchEvent(ev);
        }

        // ACTION_MASK strips the pointer index bits from the action.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                downX = x;
                downY = y;

                break;

            case MotionEvent.ACTION_UP:
                if (dragEnabled && isDragging) {
                    // On release, the item goes when the float has moved more than half the list
                    // width either way, e.g. beyond 540 px on a 1080 px list. The velocity passed
                    // is 0.
                    int width = floatX < 0 ? -floatX : floatX;
                    if (width > listView.getWidth() / 2) {
                        listView.stopDragWithVelocity(true, 0);
                    }
                }
            // ACTION_UP falls through on purpose, so both UP and CANCEL clear the drag state.
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                dragStarted = false;
            default:
                break;
        }

        // Always false, so the list still receives every event.
        return false;
    }

    /**
     * Enable/Disable starting a vertical drag.
     */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /**
     * Starts dragging the item at the given list position.
     *
     * @param position Position of the item, including headers
     * @param deltaX   Touch x minus the item's left edge
     * @param deltaY   Touch y minus the item's top edge
     * @return True if the drag was started
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        // Flags are 12 for a non-horizontal drag with removeEnabled and 3 for a horizontal drag
        // with dragEnabled. isDragging keeps the two apart, so they never combine. Any other case
        // passes 0.
        int flags = 0;
        if (removeEnabled && !isDragging) {
            flags = 12;
        }
        if (dragEnabled && isDragging) {
            flags = flags | 1 | 2;
        }
        // Header views are subtracted before calling the list. The result gates onScroll and
        // whether flings are tracked.
        dragStarted = listView.startDrag(position - listView.getHeaderViewsCount(), flags, deltaX, deltaY);
        return dragStarted;
    }

    /**
     * Returns the position hit on ACTION_DOWN, or INVALID_POSITION.
     */
    public int downHitPosition(MotionEvent ev) {
        return dragHitPosition(ev);
    }

    /**
     * Returns the fling handle position hit when removing by fling, else INVALID_POSITION.
     */
    public int removeHitPosition(MotionEvent ev) {
        return dragStartMode == 1 ? flingHitPosition(ev) : AdapterView.INVALID_POSITION;
    }

    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (dragEnabled && isDragging) {
                // This is a fifth of the list width, e.g. 216 px on a 1080 px list. A rightward
                // fling faster than flingThreshold removes the item unless the float already sits
                // more than that far left. Leftward flings mirror this.
                int halfWidth = listView.getWidth() / 5;
                if (velocityX > flingThreshold) {
                    if (floatX > -halfWidth) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                } else if (velocityX < -flingThreshold) {
                    if (floatX < halfWidth) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                }
                // Any fling ends the horizontal drag, whether or not it removed the item.
                isDragging = false;
            }
            return false;
        }
    };

    /**
     * Get the list position of the item under the touch whose child view with the given id
     * (or the item itself for id 0) contains the touch point.
     *
     * @return The position found or AdapterView.INVALID_POSITION if it
     * cannot be found.
     */
    public int hitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        int touchPosition = listView.pointToPosition(x, y);

        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        int count = listView.getCount();

        // Headers, footers and points between rows all count as no hit.
        if (touchPosition == AdapterView.INVALID_POSITION || touchPosition < headerCount || touchPosition >= count - footerCount) {
            return AdapterView.INVALID_POSITION;
        }

        // Children are indexed from the first visible row, not from the adapter start.
        View item = listView.getChildAt(touchPosition - listView.getFirstVisiblePosition());

        // Raw coordinates are screen-based, matching getLocationOnScreen below.
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();

        // Id 0 tests the whole row. For any other id, a row without that child never hits.
        View dragBox = id == 0 ? item : item.findViewById(id);
        if (dragBox != null) {
            dragBox.getLocationOnScreen(locationBuf);
            // Strict comparisons leave the handle's border pixels out.
            if (rawX > locationBuf[0] && rawY > locationBuf[1] && rawX < locationBuf[0] + dragBox.getWidth() &&
                    rawY < locationBuf[1] + dragBox.getHeight()) {

                // Callers rely on this side effect: the row's left and top become the drag
                // offsets.
                itemOffsetX = item.getLeft();
                itemOffsetY = item.getTop();

                return touchPosition;
            }
        }

        return AdapterView.INVALID_POSITION;

    }

}
