/*
 * Connects WelcomeActivity's bound fields and click handler to views in its layout, and later
 * releases them. The one-argument constructor searches the window's decor view. Each required
 * lookup fails if its id is absent and names the field or method in its message. The btn, xieyi
 * and yinsi views all get debouncing listeners that forward to the same onViewClicked. unbind
 * clears the target's fields and detaches those listeners.
 */
package com.zenrolin.jianying;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * The clickable views are kept only so that unbind can detach their listeners.
   */
  private View btnStartView;

  private View xieyiView;

  private View yinsiView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewP, "field 'viewPager'", ViewPager.class);
    // btn is both a field and a click target, so it is stored on the target and also kept here.
    view = Utils.findRequiredView(source, R.id.btn, "field 'btnStart' and method 'onViewClicked'");
    target.btnStart = view;
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.checkAgree = Utils.findRequiredViewAsType(source, R.id.checkAgree, "field 'checkAgree'", CheckBox.class);
    target.llStart = Utils.findRequiredView(source, R.id.llStart, "field 'llStart'");
    // xieyi and yinsi have no fields, only click forwarding.
    view = Utils.findRequiredView(source, R.id.xieyi, "method 'onViewClicked'");
    xieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.yinsi, "method 'onViewClicked'");
    yinsiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // The target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.btnStart = null;
    target.checkAgree = null;
    target.llStart = null;

    // With the listeners removed, the views no longer call into the released activity.
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    xieyiView.setOnClickListener(null);
    xieyiView = null;
    yinsiView.setOnClickListener(null);
    yinsiView = null;
  }
}
