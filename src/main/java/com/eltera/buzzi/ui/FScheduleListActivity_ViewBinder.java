/*
 * Butter Knife entry point that creates a FScheduleListActivity_ViewBinding for the given target
 * and view source.
 */
package com.eltera.buzzi.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FScheduleListActivity_ViewBinder implements ViewBinder<FScheduleListActivity> {
    @Override
    public Unbinder bind(Finder finder, FScheduleListActivity target, Object source) {
        return new FScheduleListActivity_ViewBinding<>(target, finder, source);
    }
}
