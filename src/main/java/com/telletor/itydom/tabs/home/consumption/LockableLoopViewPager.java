package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be locked (pages then change only from code) and whose current page
 * can be left out of the saved instance state.
 */
public class LockableLoopViewPager extends ViewPager {

	private boolean isScrollable = true;
	private boolean saveStateInstance = true;

	public LockableLoopViewPager(Context context) {
		super(context);
	}

	public LockableLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	public void setSaveStateInstance(boolean saveStateInstance) {
		this.saveStateInstance = saveStateInstance;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScrollable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScrollable && super.onTouchEvent(event);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();
		return saveStateInstance ? state : AbsSavedState.EMPTY_STATE;
	}
}
