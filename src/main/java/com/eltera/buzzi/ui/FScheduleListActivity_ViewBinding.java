/*
 * Assigns FScheduleListActivity's annotated view fields and routes clicks on nextTxt and backTxt
 * to OnClickAdd and OnClickBack. The constructor does all the binding, and unbind clears the
 * fields and listeners again.
 */
package com.eltera.buzzi.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.eltera.buzzi.R;

public class FScheduleListActivity_ViewBinding<T extends FScheduleListActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach the click listeners.
     */
    private View nextTxtView;
    private View backTxtView;

    public FScheduleListActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.titleTxt = finder.findRequiredViewAsType(source, R.id.titleTxt, "field 'titleTxt'", TextView.class);
        // nextTxt is both a field and a click target, so it is looked up once, then cast and
        // reused for the listener.
        View view = finder.findRequiredView(source, R.id.nextTxt, "field 'nextTxt' and method 'OnClickAdd'");
        target.nextTxt = finder.castView(view, R.id.nextTxt, "field 'nextTxt'", TextView.class);
        nextTxtView = view;
        // Butter Knife's debouncing listener wraps the call so that a rapid repeat tap is
        // filtered.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickAdd();
            }
        });

        target.scheduleRecyclerView = finder.findRequiredViewAsType(source, R.id.scheduleRecyclerView, "field 'scheduleRecyclerView'", RecyclerView.class);
        // backTxt has no field in the activity; only the view is kept, so its listener can be
        // removed later.
        view = finder.findRequiredView(source, R.id.backTxt, "method 'OnClickBack'");
        backTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, because the target was cleared by the first call.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleTxt = null;
        target.nextTxt = null;
        target.scheduleRecyclerView = null;

        nextTxtView.setOnClickListener(null);
        nextTxtView = null;

        backTxtView.setOnClickListener(null);
        backTxtView = null;

        // Clearing target marks these bindings as released.
        this.target = null;
    }
}
