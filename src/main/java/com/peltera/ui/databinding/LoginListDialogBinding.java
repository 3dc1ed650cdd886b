/*
 * Concrete binding for the login dialog layout. Nineteen view ids map to slots 1 through 19 and
 * the root takes slot 0, so mapBindings is asked for a 20-slot array. The private constructor
 * passes the slots in the order the superclass constructor expects, which is not slot order, and
 * keeps the root RelativeLayout privately. The dirty mask works as in the other bindings: pending
 * after construction until executeBindings clears it.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peltera.ui.R;

public class LoginListDialogBinding extends AbstractLoginListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rl_content, 1);
    sViewsWithIds.put(R.id.v_icon_close, 2);
    sViewsWithIds.put(R.id.tv_area_code, 3);
    sViewsWithIds.put(R.id.v_area_code_list, 4);
    sViewsWithIds.put(R.id.v_area_code_divider, 5);
    sViewsWithIds.put(R.id.et_phone_number, 6);
    sViewsWithIds.put(R.id.v_line_phone_number, 7);
    sViewsWithIds.put(R.id.et_pin, 8);
    sViewsWithIds.put(R.id.tv_get_pin, 9);
    sViewsWithIds.put(R.id.v_line_pin, 10);
    sViewsWithIds.put(R.id.v_login_pin, 11);
    sViewsWithIds.put(R.id.tv_login_one_key, 12);
    sViewsWithIds.put(R.id.v_icon_wechat, 13);
    sViewsWithIds.put(R.id.v_icon_qq, 14);
    sViewsWithIds.put(R.id.v_icon_sina, 15);
    sViewsWithIds.put(R.id.ll_login_layout, 16);
    sViewsWithIds.put(R.id.v_icon_articles, 17);
    sViewsWithIds.put(R.id.tv_user_agreement, 18);
    sViewsWithIds.put(R.id.tv_privacy_articles, 19);
  }

  private final RelativeLayout rootLayout;

  private long dirtyFlags = -1L;

  public LoginListDialogBinding(DataBindingComponent bindingComponent, View root) {
    // The count of 20 covers slots 0 through 19; adding an id at slot 20 would require raising
    // this count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private LoginListDialogBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed out of numeric order: the phone field (slot 6) and the pin field (slot 8)
    // come first, and rl_content (slot 1, cast to ConstraintLayout) comes fourth. Each cast must
    // match the view type in the layout, or construction throws ClassCastException.
    super(bindingComponent, root, 0
        , (EditText) bindings[6]
        , (EditText) bindings[8]
        , (LinearLayout) bindings[16]
        , (ConstraintLayout) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[9]
        , (TextView) bindings[12]
        , (TextView) bindings[19]
        , (TextView) bindings[18]
        , (View) bindings[5]
        , (View) bindings[4]
        , (View) bindings[17]
        , (View) bindings[2]
        , (View) bindings[14]
        , (View) bindings[15]
        , (View) bindings[13]
        , (View) bindings[7]
        , (View) bindings[10]
        , (View) bindings[11]
        );
    // Slot 0 is the root view itself, kept as a RelativeLayout visible only inside this class.
    this.rootLayout = (RelativeLayout) bindings[0];
    setRootTag(root);
    // Runs last, so the root is tagged and every field is set before the first rebind is
    // requested.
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
