/*
 * Links RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter. The helper asks for the
 * allowed directions, and when a dragged row passes another the pair's adapter positions go to the
 * adapter, which decides whether the move happens.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that lets the rows of a vertical list be dragged up and down after a
 * long press and hands each move to the adapter. Rows are not swiped away.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed up and down, and the zero swipe flags allow no swipe direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap, and returning false leaves the dragged row
        // where it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's answer is passed back to ItemTouchHelper, which treats the move as done
        // only when it is true.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
