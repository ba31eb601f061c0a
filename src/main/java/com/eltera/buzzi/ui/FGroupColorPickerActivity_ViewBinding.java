/*
 * Generated ButterKnife binding for FGroupColorPickerActivity that looks up each annotated view,
 * assigns it to the activity's fields and routes backTxt clicks to OnClickBack. unbind clears
 * those fields and the click listener, and can run only once.
 */
package com.eltera.buzzi.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.eltera.buzzi.R;
import com.christophesmet.android.views.colorpicker.ColorPickerView;

public class FGroupColorPickerActivity_ViewBinding<T extends FGroupColorPickerActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the backTxt view so unbind can remove its click listener.
   */
  private View view2131755156;

  public FGroupColorPickerActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws if the view is missing from the inflated layout, and the
    // message names the field or method that needed it.
    target.colorPicker = finder.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPicker'", ColorPickerView.class);
    target.colorStatusOn = finder.findRequiredView(source, R.id.colorStatusOn, "field 'colorStatusOn'");
    target.titleTxt = finder.findRequiredViewAsType(source, R.id.titleTxt, "field 'titleTxt'", TextView.class);
    target.nextTxt = finder.findRequiredViewAsType(source, R.id.nextTxt, "field 'nextTxt'", TextView.class);
    view = finder.findRequiredView(source, R.id.backTxt, "method 'OnClickBack'");
    view2131755156 = view;
    // DebouncingOnClickListener ignores repeat clicks that come before the first one has been
    // handled, so OnClickBack is not run twice for a double tap.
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
    // target is cleared at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.colorPicker = null;
    target.colorStatusOn = null;
    target.titleTxt = null;
    target.nextTxt = null;

    // The listener holds the target, so removing it lets the activity be collected while the view
    // is still reachable.
    view2131755156.setOnClickListener(null);
    view2131755156 = null;

    this.target = null;
  }
}
