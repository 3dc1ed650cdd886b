/*
 * Concrete binding for a gift popup item. The id map puts the text view in slot 1, and mapBindings
 * fills two slots from the root, with slot 0 being the root FrameLayout kept privately. The
 * constructor hands slot 1 to the base as its text field, then tags the root and calls
 * invalidateAll, which marks a rebind as pending.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peltera.ui.R;

public class ShowGiftPopupItemBinding extends AbstractShowGiftPopupItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_text, 1);
  }

  private final FrameLayout rootLayout;

  private long dirtyFlags = -1L;

  public ShowGiftPopupItemBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: 0 for the root and 1 for tv_text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ShowGiftPopupItemBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for any variableId while storing nothing, so a caller gets success whatever it
    // sets.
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
    // Returns false only after executeBindings has cleared the mask and no invalidateAll has
    // followed.
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

}
