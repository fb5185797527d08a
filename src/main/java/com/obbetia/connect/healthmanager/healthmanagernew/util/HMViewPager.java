package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose pages change by finger swipe only when that is switched on with
 * setIsSwipeable(true); otherwise only setCurrentItem (the tabs) changes the page, so the charts
 * on the pages keep their horizontal gestures.
 */
public class HMViewPager extends ViewPager {

    private boolean isSwipeable = false;

    public HMViewPager(Context context) {
        super(context);
    }

    public HMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSwipeable(boolean isSwipeable) {
        this.isSwipeable = isSwipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeable && super.onTouchEvent(event);
    }
}
