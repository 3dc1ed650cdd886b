/*
 * Concrete binding for the gift popup window, built from an array of root views. mapBindings
 * collects two views, which the private constructor hands to the base as list and footer; it then
 * tags the roots and schedules a first rebind. setVariable stores nothing, and the dirty-flag
 * methods only track whether a rebind is pending.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class GiftPopupWindowBinding extends AbstractGiftPopupWindowBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  private long dirtyFlags = -1L;

  public GiftPopupWindowBinding(DataBindingComponent bindingComponent, View[] roots) {
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
  }
  private GiftPopupWindowBinding(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // roots[0] becomes the binding's root; bindings[1] is cast to ListView and bindings[0] becomes
    // the footer, so a view of another type in slot 1 throws ClassCastException here.
    super(bindingComponent, roots[0], 0
        , (ListView) bindings[1]
        , (View) bindings[0]
        );
    // Tags each root view with this binding before invalidateAll requests the first rebind.
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

}
