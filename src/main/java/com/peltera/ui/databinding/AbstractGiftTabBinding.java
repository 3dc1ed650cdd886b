/*
 * Base binding for a gift tab, holding the tab-name text and dot view as final fields that a
 * subclass constructor fills from its mapped views before any caller can read them.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractGiftTabBinding extends ViewDataBinding {
  public final TextView tabName;

  public final View dot;

  protected AbstractGiftTabBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      TextView tabName, View dot) {
    super(bindingComponent, root, localFieldCount);
    this.tabName = tabName;
    this.dot = dot;
  }
}
