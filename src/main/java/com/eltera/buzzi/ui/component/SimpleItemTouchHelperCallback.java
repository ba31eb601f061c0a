package com.eltera.buzzi.ui.component;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.eltera.buzzi.ui.adapter.ScheduleRecyclerListAdapter;

/**
 * Routes the swipe and drag gestures of an ItemTouchHelper to an ItemTouchHelperAdapter: a row
 * swiped sideways is dismissed, a dragged row asks the adapter whether it may move. Rows whose
 * holder is an ItemTouchHelperViewHolder are told when they are picked up and let go.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ScheduleRecyclerListAdapter.ItemTouchHelperViewHolder) {
            ((ScheduleRecyclerListAdapter.ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ScheduleRecyclerListAdapter.ItemTouchHelperViewHolder) {
            ((ScheduleRecyclerListAdapter.ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
