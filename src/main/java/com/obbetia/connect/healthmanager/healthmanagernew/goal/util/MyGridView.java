/*
 * A GridView that, when measured, asks for an effectively unlimited AT_MOST height and so sizes
 * itself to all of its rows instead of to the height its parent offers. The width spec is passed
 * on unchanged, and the three constructors only call the matching GridView constructors.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with an unbounded AT_MOST height so the grid shows all rows inside a scrolling parent
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits of a MeasureSpec.
        // The parent's height spec is discarded, so the height is never taken from it.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
