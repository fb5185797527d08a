/*
 * A RelativeLayout that fills itself from the lay_overview_badge_arc layout as soon as it is
 * built, whichever of the three constructors is used, and adds no drawing or behaviour of its own.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;

/**
 * Overview's badge arc view.
 */
public class OverviewBadgeArcView extends RelativeLayout {
	private Context cntxt;
	private LayoutInflater layoutInflater;
	private View overviewBadgeArcView;

	public OverviewBadgeArcView(Context context) {
		super(context);
		init(context, null);
	}

	public OverviewBadgeArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public OverviewBadgeArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		cntxt = context;
		layoutInflater = LayoutInflater.from(cntxt);
		// Passing this with attachToRoot true adds the inflated views as children of this layout,
		// so the returned view is this layout itself rather than the layout's root.
		overviewBadgeArcView = layoutInflater.inflate(R.layout.lay_overview_badge_arc, this, true);
	}
}
