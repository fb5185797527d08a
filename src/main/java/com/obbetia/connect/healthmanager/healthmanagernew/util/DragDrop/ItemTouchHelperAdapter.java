/*
 * Defines how the drag helper callback and a list adapter work together: the callback passes row
 * positions, and the adapter reorders its data and rows.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop;

/**
 * An adapter whose rows can be moved by drag and drop (and removed by a swipe) through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row passed over another one; returns whether the row was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
