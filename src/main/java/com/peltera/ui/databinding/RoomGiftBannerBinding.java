/*
 * Concrete binding for the room gift banner, built from an array of roots. Four view ids map to
 * slots 2 to 5, and mapBindings returns six slots; the first two, the icon image and the
 * ConstraintLayout, are not keyed by id here. The private constructor reorders the slots into the
 * superclass constructor's argument order, tags all roots and schedules the first rebind.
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

public class RoomGiftBannerBinding extends AbstractRoomGiftBannerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 0 and 1 have no entry in this map, so the id numbering starts at 2 with the background
    // image.
    sViewsWithIds.put(R.id.iv_bg, 2);
    sViewsWithIds.put(R.id.iv_avatar, 3);
    sViewsWithIds.put(R.id.tv_upper_text, 4);
    sViewsWithIds.put(R.id.tv_lower_text, 5);
  }

  private long dirtyFlags = -1L;

  public RoomGiftBannerBinding(DataBindingComponent bindingComponent, View[] roots) {
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds));
  }
  private RoomGiftBannerBinding(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // Slot 3 (the avatar) is passed before slot 2 (the background), and slot 0 ends up as
    // iconImage, matching the superclass parameter order rather than slot order.
    super(bindingComponent, roots[0], 0
        , (ConstraintLayout) bindings[1]
        , (ImageView) bindings[3]
        , (ImageView) bindings[2]
        , (ImageView) bindings[0]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        );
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
