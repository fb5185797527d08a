/*
 * An ImageView whose two- and three-argument constructors set the image from index 1 of the
 * CustomImgView styled attributes. The one- and four-argument constructors skip that step.
 * Failures while reading the attributes are logged through App.error rather than thrown.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

/**
 * The Class HMImageView.
 *
 */
public class HMImageView extends ImageView
{

	public HMImageView(Context context)
	{
		super(context);
	}

	public HMImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, -1);
	}

	public HMImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// -1 is passed instead of defStyle, but init does not read that parameter.
		init(context, attrs, -1);
	}

	public HMImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Load custom style from XML with custom image
	 *
	 * @param context  {@link Context}
	 * @param attrs    {@link AttributeSet}
	 * @param defStyle {@link Integer}
	 */
	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		try
		{
			TypedArray a = context.obtainStyledAttributes(attrs, com.obbetia.connect.healthmanager.R.styleable.CustomImgView);

			if (a != null)
			{
				// When the attribute is absent, the image set by the superclass from the standard
				// attributes is kept.
				if (a.getDrawable(1) != null)
					this.setImageDrawable(a.getDrawable(1));
				a.recycle();
			}
		}
		catch (Exception e)
		{
			App.error(e);
		}
	}
}
