/*
 * Callbacks for moving an item between positions and dismissing one at a position.
 */
package com.eltera.buzzi.ui.component;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
