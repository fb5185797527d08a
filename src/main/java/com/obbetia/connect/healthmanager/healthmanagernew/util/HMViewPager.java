/*
 * A ViewPager whose touch handling can be switched off. When isSwipeable is false, both touch
 * hooks return false without reaching the pager's own handlers. Drags then go to the child views,
 * and only code calls change the page.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose paging by finger swipe can be switched off with setIsSwipeable(false); then
 * only setCurrentItem (the tabs) changes the page. Swiping is on by default.
 */
public class HMViewPager extends ViewPager {

    private boolean isSwipeable = true;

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
        // The short-circuit keeps the pager from seeing the gesture at all, so it never starts a
        // drag or takes events from its children.
        return isSwipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeable && super.onTouchEvent(event);
    }
}
