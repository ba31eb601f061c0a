/*
 * Generated ButterKnife entry point that creates an FGroupColorPickerActivity_ViewBinding for the
 * target activity and source and returns it as the Unbinder.
 */
package com.eltera.buzzi.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FGroupColorPickerActivity_ViewBinder
        implements ViewBinder<FGroupColorPickerActivity> {
    @Override
    public Unbinder bind(final Finder finder, final FGroupColorPickerActivity target,
                         Object source) {
        return new FGroupColorPickerActivity_ViewBinding<>(
            target,
            finder,
            source);
    }
}
