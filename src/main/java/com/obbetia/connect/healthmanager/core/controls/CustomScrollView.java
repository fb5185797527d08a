/*
 * A horizontal scroll view that reports every touch event as unhandled. onTouchEvent always
 * returns false and never calls the superclass, so HorizontalScrollView's own touch handling does
 * not run through it. The three constructors pass their arguments straight to
 * HorizontalScrollView, so the view can be created in code or inflated from a layout.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * <p>
 * Description: Custom control View which will not be scrolled
 * 
 * 
 */
public class CustomScrollView extends HorizontalScrollView {

	/** The log tag. */
	public final String TAG = "CustomeScrollView";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            - The context
	 */
	public CustomScrollView(Context context) {
		super(context);
		
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            - The context
	 * @param attrs
	 *            - The attribute set
	 */
	public CustomScrollView(Context context, AttributeSet attrs) {
		// Layout inflation uses this two-argument form, so it must stay for XML use.
		super(context, attrs);
		
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            - The context
	 * @param attrs
	 *            - The attribute set
	 * @param defStyle
	 *            - The style
	 */
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is passed through as the default style attribute.
		super(context, attrs, defStyle);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Returning false without calling super skips the parent class's touch handling, and the
		// event goes back to the views above this one.
		return false;

	}

}
