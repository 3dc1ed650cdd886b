/*
 * Concrete binding for one gift grid cell. Eight view ids map to slots 1 to 8, and mapBindings
 * fills nine slots, with the root ConstraintLayout in slot 0. The private constructor passes the
 * slots to the base in its declared order and keeps the root privately. After construction the
 * mask is 0x1 and requestRebind has been called, so hasPendingBindings stays true until
 * executeBindings runs.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peltera.ui.R;

public class ShowGiftGridItemBinding extends AbstractShowGiftGridItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.item_bg, 1);
    sViewsWithIds.put(R.id.iv_tag, 2);
    sViewsWithIds.put(R.id.cl_desc, 3);
    sViewsWithIds.put(R.id.v_price_icon, 4);
    sViewsWithIds.put(R.id.tv_price, 5);
    sViewsWithIds.put(R.id.tv_name, 6);
    sViewsWithIds.put(R.id.iv_gift_icon, 7);
    sViewsWithIds.put(R.id.tv_gift_count, 8);
  }

  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1L;

  public ShowGiftGridItemBinding(DataBindingComponent bindingComponent, View root) {
    // Nine slots cover index 0 for the root plus the eight ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ShowGiftGridItemBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Argument order follows the superclass constructor, not slot numbers: slot 3 (cl_desc) first,
    // then 1, 7, 2, 8, 6, 5 and 4. For instance, tv_price in slot 5 becomes priceText and tv_name
    // in slot 6 becomes nameText.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[3]
        , (View) bindings[1]
        , (ImageView) bindings[7]
        , (ImageView) bindings[2]
        , (TextView) bindings[8]
        , (TextView) bindings[6]
        , (TextView) bindings[5]
        , (View) bindings[4]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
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

  /**
   * Assigns 0x1 outright rather than OR-ing; any non-zero value makes hasPendingBindings return
   * true.
   */
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

}
