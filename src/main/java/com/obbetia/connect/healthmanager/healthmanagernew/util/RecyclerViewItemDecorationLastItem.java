package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves free space below the last row of a list, so the floating action button over the list
 * does not cover it.
 */
public class RecyclerViewItemDecorationLastItem extends RecyclerView.ItemDecoration {

    private final int bottomSpace;

    public RecyclerViewItemDecorationLastItem(Context context) {
        bottomSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = bottomSpace;
        }
    }
}
