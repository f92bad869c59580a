package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Replacement for the drag-sort-listview library (package com.mobeta.android.dslv): the served
 * build lacks DragSortController.setTouchCallBack, which the app calls. Own code with the members
 * the app calls: a ListView whose rows can be dragged to a new place (the DropListener is told
 * from and to, and reorders the adapter) or removed (the RemoveListener), started by its
 * DragSortController. The dragged row is drawn under the finger while its place stays empty.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped: from and to are adapter positions. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told that a row is to be removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes the picture of a row that follows the finger during a drag. */
    public interface FloatViewManager {
        Bitmap onCreateFloatView(int position);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private OnTouchListener touchListener;
    private boolean dragEnabled;

    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private Bitmap floatBitmap;
    private int floatTop;
    private int touchOffset;
    private View hiddenChild;
    private final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * The listener (the controller) sees each touch first; when it takes one (a drag), the rows
     * stop seeing the gesture.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /** Lifts the row at position; y is the finger's, in this view. */
    boolean startDrag(int position, int y) {
        if (!dragEnabled || dragFrom != INVALID_POSITION || position == INVALID_POSITION) {
            return false;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        dragFrom = position;
        dragTo = position;
        touchOffset = y - child.getTop();
        floatTop = child.getTop();
        floatBitmap = floatViewManager != null ? floatViewManager.onCreateFloatView(position) : null;
        hiddenChild = child;
        child.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    /** Moves the lifted row with the finger. */
    void continueDrag(int y) {
        if (dragFrom == INVALID_POSITION) {
            return;
        }
        floatTop = y - touchOffset;
        int position = positionAt(y);
        if (position != INVALID_POSITION) {
            dragTo = position;
        }
        invalidate();
    }

    /** Drops the lifted row where the finger is and tells the DropListener. */
    void stopDrag(int y) {
        if (dragFrom == INVALID_POSITION) {
            return;
        }
        continueDrag(y);
        int from = dragFrom;
        int to = dragTo;
        cancelDrag();
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    private void cancelDrag() {
        if (hiddenChild != null) {
            hiddenChild.setVisibility(VISIBLE);
            hiddenChild = null;
        }
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        floatBitmap = null;
        invalidate();
    }

    /** Tells the RemoveListener to remove the row at position. */
    void removeItem(int position) {
        if (removeListener != null && position != INVALID_POSITION) {
            removeListener.remove(position);
        }
    }

    /** The row under y, the first or last row above or below them. */
    int positionAt(int y) {
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (y < child.getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + count - 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
