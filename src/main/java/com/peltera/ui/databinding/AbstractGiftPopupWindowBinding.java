/*
 * Base binding for the gift popup window, exposing its list view and footer view as public final
 * fields set once by the subclass constructor, after the root and observed-field count reach
 * ViewDataBinding.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractGiftPopupWindowBinding extends ViewDataBinding {
  public final ListView listView;

  public final View footerView;

  protected AbstractGiftPopupWindowBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ListView listView, View footerView) {
    super(bindingComponent, root, localFieldCount);
    this.listView = listView;
    this.footerView = footerView;
  }
}
