/*
 * Lists schedule entries in a RecyclerView, each row showing the entry's time in 12-hour form and
 * its weekday text, both formatted by DateTimeUtils. As an ItemTouchHelperAdapter it refuses drag
 * moves and removes a row from the shared list when it is swiped away. Each ItemViewHolder turns
 * grey while selected and sends clicks, with the row's layout position, to the ItemClickListener
 * given at construction.
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.ui.component.ItemTouchHelperAdapter;
import com.eltera.utils.DateTimeUtils;

import java.util.ArrayList;

public class ScheduleRecyclerListAdapter extends RecyclerView.Adapter<ScheduleRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    public final String TAG = this.getClass().getSimpleName();

    private Context context;
    /**
     * The caller's list itself, not a copy, so swipe removals change it too.
     */
    private ArrayList<GetEzScheduleResponseBean> getEzScheduleResponseBeen;
    private ItemClickListener listener;

    public ScheduleRecyclerListAdapter(Context context, ArrayList<GetEzScheduleResponseBean> getEzScheduleResponseBeen, ItemClickListener listener) {
        this.context = context;
        this.getEzScheduleResponseBeen = getEzScheduleResponseBeen;
        this.listener = listener;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so the parent's layout params apply while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule_list, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view, listener);
        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Log.d(TAG, "value:" + getEzScheduleResponseBeen.get(position).getTime() + " " + "position:" + position);
        holder.timeText.setText(DateTimeUtils.hoursTo12hours(getEzScheduleResponseBeen.get(position).getTime()));
        holder.weekText.setText(DateTimeUtils.getWeekdayFormat(context, getEzScheduleResponseBeen.get(position).getWeekday()));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return getEzScheduleResponseBeen != null ? getEzScheduleResponseBeen.size() : 0;
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false tells the touch helper the move was not done, so rows keep their order.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the list before notifying, so the item count already matches when
        // RecyclerView animates the removal.
        getEzScheduleResponseBeen.remove(position);
        notifyItemRemoved(position);

    }

    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /**
     * View holder for a schedule row; highlights while selected and reports clicks to the listener.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder, View.OnClickListener {

        public TextView timeText;
        public TextView weekText;
        private ItemClickListener listener;

        public ItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.timeText);
            weekText = (TextView) itemView.findViewById(R.id.weekText);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // 0 is a fully transparent colour, clearing the grey selection highlight.
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time so it follows any removals since binding.
            listener.clickOnView(v, this.getLayoutPosition());
        }
    }

    public interface ItemClickListener {
        void clickOnView(View view, int position);
    }

}
