/*
 * Adds a bottom offset of 80 dp to the row at the adapter's last position, converted with the
 * fragment's display metrics. All other rows keep the offsets they already have.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves free space below the last row of a fragment's list, so the floating button or the bar
 * over the bottom of the list does not cover it.
 */
public class RecyclerViewItemDecorationLastItem extends RecyclerView.ItemDecoration {

    private static final int BOTTOM_SPACE_DP = 80;

    private final Fragment fragment;

    public RecyclerViewItemDecorationLastItem(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // isAdded guards getResources, which needs an attached fragment. NO_POSITION covers a view
        // that is being removed. Comparing with the state's item count picks the last item of the
        // adapter, not the last visible child.
        if (fragment.isAdded() && position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            // Example: at a display density of 2, 80 dp gives 160 px.
            outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOTTOM_SPACE_DP,
                    fragment.getResources().getDisplayMetrics());
        }
    }
}
