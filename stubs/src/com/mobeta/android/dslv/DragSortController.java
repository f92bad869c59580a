package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Replacement for the drag-sort-listview library's controller (see DragSortListView): own code
 * with the members the app calls. Set as the list's touch listener, it passes each touch to the
 * touch callback first (setTouchCallBack, which the served build lacks), then starts a drag when
 * the finger moves along a row's drag handle (or the whole row) by more than the touch slop, and
 * removes a row when its remove view is tapped.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** Drag init mode: a drag starts when the finger moves. */
    public static final int ON_DRAG = 1;
    /** Remove mode: a tap on the row's remove view removes it. */
    public static final int CLICK_REMOVE = 0;

    private final DragSortListView dslv;
    private final int touchSlop;
    private View.OnTouchListener touchCallBack;
    private int dragHandleId = 0;
    private int clickRemoveId = 0;
    private boolean removeEnabled = false;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DRAG;
    private int removeMode = CLICK_REMOVE;

    private int downX;
    private int downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    private boolean onHandle;
    private boolean onRemove;

    public DragSortController(DragSortListView dslv) {
        this.dslv = dslv;
        this.touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    /** The view of a row that starts a drag; 0: the whole row. */
    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    /** The view of a row whose tap removes it; 0: none. */
    public void setClickRemoveId(int id) {
        this.clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        this.removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        this.removeMode = mode;
    }

    /** Sees every touch on the list before the controller; null: none. */
    public void setTouchCallBack(View.OnTouchListener callBack) {
        this.touchCallBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (touchCallBack != null && touchCallBack.onTouch(v, ev)) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = dslv.pointToPosition(x, y);
                onHandle = downPosition != AdapterView.INVALID_POSITION && (dragHandleId == 0 || isOn(dragHandleId, x, y));
                onRemove = downPosition != AdapterView.INVALID_POSITION && clickRemoveId != 0 && isOn(clickRemoveId, x, y);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dslv.isDragging()) {
                    dslv.continueDrag(y);
                    return true;
                }
                if (sortEnabled && dragInitMode == ON_DRAG && onHandle && dslv.isDragEnabled()
                        && Math.abs(y - downY) > touchSlop && Math.abs(y - downY) > Math.abs(x - downX)
                        && dslv.startDrag(downPosition, downY)) {
                    dslv.continueDrag(y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dslv.isDragging()) {
                    dslv.stopDrag(y);
                    return true;
                }
                if (removeEnabled && removeMode == CLICK_REMOVE && onRemove && dslv.isDragEnabled()
                        && dslv.pointToPosition(x, y) == downPosition) {
                    dslv.removeItem(downPosition);
                    onRemove = false;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dslv.isDragging()) {
                    dslv.stopDrag(downY);
                }
                return false;
            default:
                return dslv.isDragging();
        }
    }

    /** Whether (x, y) of the list falls on the view id of the row under it. */
    private boolean isOn(int id, int x, int y) {
        View row = dslv.getChildAt(downPosition - dslv.getFirstVisiblePosition());
        View target = row != null ? row.findViewById(id) : null;
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        for (View parent = (View) target.getParent(); parent != null && parent != dslv; parent = (View) parent.getParent()) {
            rect.offset(parent.getLeft(), parent.getTop());
        }
        return rect.contains(x, y);
    }

    /** A picture of the row, drawn under the finger while it is dragged. */
    @Override
    public Bitmap onCreateFloatView(int position) {
        View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap;
    }
}
