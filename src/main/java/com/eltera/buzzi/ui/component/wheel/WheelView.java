package com.eltera.buzzi.ui.component.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.eltera.buzzi.ui.component.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items on a ListView. The item in the middle row is the current one; after a
 * touch scroll or a fling the wheel snaps the nearest item into the middle. A cyclic wheel repeats
 * its items so that it turns past the last item to the first; a wheel that is not cyclic has
 * blank rows before the first and after the last item so that both can reach the middle.
 */
public class WheelView extends ListView {

    /** How often a cyclic wheel repeats its items; it starts in the middle copy. */
    private static final int CYCLE_REPEAT = 1000;
    /** Row height when the layout does not fix the wheel's height. */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int currentItem = 0;
    private int itemHeight;
    private boolean scrolling = false;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /** The list rows: the wheel adapter's items, repeated or padded as described above. */
    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            int count = getItemsCount();
            if (count == 0) {
                return 0;
            }
            return cyclic ? count * CYCLE_REPEAT : count + 2 * getPadding();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return toIndex(position) < 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = toIndex(position);
            View view = index < 0 ? viewAdapter.getEmptyItem(convertView, parent)
                    : viewAdapter.getItem(index, convertView, parent);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null || params.height != itemHeight) {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
            return view;
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(rows);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(WheelView.this);
                        }
                    }
                } else if (scrolling) {
                    scrolling = false;
                    // Snap the item nearest to the middle row into it.
                    int index = toIndex(getMiddlePosition());
                    setCurrentItem(index >= 0 ? index : currentItem);
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Only the user's scrolling changes the current item; layout passes do not.
                if (scrolling) {
                    int index = toIndex(getMiddlePosition());
                    if (index >= 0) {
                        setCurrent(index);
                    }
                }
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = toIndex(position);
                if (index >= 0) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
            }
        });
    }

    /**
     * Sets how many rows the wheel shows; without a fixed height it is that many rows tall.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        showCurrentItem();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        showCurrentItem();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = 0;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current and turns it into the middle row. A cyclic wheel wraps the
     * index around (-1 is the last item); otherwise it is kept within the items.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        setCurrent(index);
        setSelectionFromTop(toPosition(index), getMiddleTop());
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(visibleItems * itemHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0 && h / visibleItems != itemHeight) {
            itemHeight = h / visibleItems;
            showCurrentItem();
        }
    }

    private void setCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Rebuilds the rows and puts the current item back in the middle. */
    private void showCurrentItem() {
        rows.notifyDataSetChanged();
        if (getItemsCount() > 0) {
            setSelectionFromTop(toPosition(currentItem), getMiddleTop());
        }
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /** Blank rows before the first and after the last item of a wheel that is not cyclic. */
    private int getPadding() {
        return visibleItems / 2;
    }

    /** The item index of a list row, or -1 for a blank row. */
    private int toIndex(int position) {
        int count = getItemsCount();
        if (position < 0 || count == 0) {
            return -1;
        }
        if (cyclic) {
            return position % count;
        }
        int index = position - getPadding();
        return index >= 0 && index < count ? index : -1;
    }

    private int toPosition(int index) {
        return cyclic ? CYCLE_REPEAT / 2 * getItemsCount() + index : index + getPadding();
    }

    /** Top of the middle row. */
    private int getMiddleTop() {
        int height = getHeight() > 0 ? getHeight() : visibleItems * itemHeight;
        return (height - itemHeight) / 2;
    }

    /** The list row under the middle of the wheel, or -1. */
    private int getMiddlePosition() {
        int middle = getMiddleTop() + itemHeight / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                return getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }
}
