/*
 * Base binding for a gift popup list item, holding its one TextView as a final field that the
 * subclass constructor sets after ViewDataBinding takes the root and observed-field count.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractShowGiftPopupItemBinding extends ViewDataBinding {
  public final TextView text;

  protected AbstractShowGiftPopupItemBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, TextView text) {
    super(bindingComponent, root, localFieldCount);
    this.text = text;
  }
}
