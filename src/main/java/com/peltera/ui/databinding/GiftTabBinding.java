/*
 * Concrete binding for one gift tab view. sViewsWithIds assigns the tab-name and dot view ids to
 * slots 1 and 2, and mapBindings fills a three-slot array from the root, with the root itself in
 * slot 0. The private constructor distributes those slots to the base fields and the private
 * rootLayout, then tags the root and calls invalidateAll. A 64-bit dirty mask records whether a
 * rebind is pending.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peltera.ui.R;

public class GiftTabBinding extends AbstractGiftTabBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_tab_name, 1);
    sViewsWithIds.put(R.id.v_dot, 2);
  }

  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set, so pending work is reported from the moment the field is
   * initialized; the constructor's invalidateAll then narrows it to 0x1.
   */
  private long dirtyFlags = -1L;

  public GiftTabBinding(DataBindingComponent bindingComponent, View root) {
    // Three slots cover index 0 for the root and indices 1 and 2 from the id map.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private GiftTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (View) bindings[2]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reads and clears the mask under the lock, so an invalidateAll from another thread cannot
    // land between the read and the clear and be lost.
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
