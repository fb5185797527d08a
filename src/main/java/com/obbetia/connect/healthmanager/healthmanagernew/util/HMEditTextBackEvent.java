/*
 * An HMEditText that, before the input method handles the event, reports the release of the Back
 * key together with the field's current text to an optional HMEditTextImeBackListener.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * The Class HMEditTextBackEvent.
 */
public class HMEditTextBackEvent extends HMEditText
{
	private HMEditTextImeBackListener mOnImeBack;

	public HMEditTextBackEvent(Context context)
	{
		super(context);
	}

	public HMEditTextBackEvent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HMEditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Checking ACTION_UP makes the listener fire once per Back press instead of on both key
		// down and key up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (mOnImeBack != null)
			{
				mOnImeBack.onImeBack(this, this.getText().toString());
			}
		}
		// Every key, Back included, then goes through dispatchKeyEvent, and its result is returned
		// as this method's result.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only one listener is kept; passing null stops the callbacks.
	 */
	public void setOnEditTextImeBackListener(HMEditTextImeBackListener listener)
	{
		mOnImeBack = listener;
	}

}
