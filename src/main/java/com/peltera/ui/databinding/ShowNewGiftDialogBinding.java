/*
 * Binds the gift panel layout by finding its views once and handing them to the parent binding as
 * typed fields. The static table maps each view id to a slot in the bindings array, which
 * mapBindings fills by walking down from the root. The private constructor then casts slot by
 * slot, so the slot numbers in both places must stay in step. With no variables to bind, the only
 * state is a dirty flag: construction sets it and executeBindings clears it.
 */
package com.peltera.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.alsania.view.CustomSwitch;
import com.alsania.view.GiftBannerView;
import com.alsania.view.GiftCountAndUserView;
import com.alsania.view.GiftNoteView;
import com.alsania.view.PagerSlideGiftTab;
import com.alsania.view.RoomGiftViewPager;
import com.peltera.ui.R;

/**
 * Binding for show_new_gift_dialog (the gift panel). It declares no variables, so it only keeps
 * view references; the root FrameLayout is slot 0.
 */
public class ShowNewGiftDialogBinding extends AbstractShowNewGiftDialogBinding {
  /**
   * No included layouts are tracked, so mapBindings fills only the root and the slots listed
   * below.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the root, and the ids take slots 1 to 35. For example, gift_dialog_m_banner_view
   * goes to slot 8, which the constructor casts to GiftBannerView. Changing a number here alone
   * gives a ClassCastException or the wrong view.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.gift_dialog_button_2, 1);
    sViewsWithIds.put(R.id.gift_dialog_confirm_button, 2);
    sViewsWithIds.put(R.id.gift_dialog_cancel_text, 3);
    sViewsWithIds.put(R.id.bt_show_send_bt_def, 4);
    sViewsWithIds.put(R.id.gift_dialog_grid_gap_view, 5);
    sViewsWithIds.put(R.id.gift_dialog_grid_gap_view_2, 6);
    sViewsWithIds.put(R.id.gift_dialog_grid_layout, 7);
    sViewsWithIds.put(R.id.gift_dialog_m_banner_view, 8);
    sViewsWithIds.put(R.id.gift_dialog_m_count_view, 9);
    sViewsWithIds.put(R.id.gift_dialog_m_note_view, 10);
    sViewsWithIds.put(R.id.gift_dialog_middle_image, 11);
    sViewsWithIds.put(R.id.iv_recharge, 12);
    sViewsWithIds.put(R.id.gift_dialog_right_bag_image, 13);
    sViewsWithIds.put(R.id.gift_dialog_root_layout, 14);
    sViewsWithIds.put(R.id.gift_dialog_root_linear, 15);
    sViewsWithIds.put(R.id.gift_dialog_root_linear_2, 16);
    sViewsWithIds.put(R.id.gift_dialog_slidingup_panel, 17);
    sViewsWithIds.put(R.id.gift_dialog_spt_attention, 18);
    sViewsWithIds.put(R.id.gift_dialog_top_middle_layout, 19);
    sViewsWithIds.put(R.id.rl_gift_changeP_def, 20);
    sViewsWithIds.put(R.id.rl_gift_count_def, 21);
    sViewsWithIds.put(R.id.gift_dialog_top_middle_layout_4, 22);
    sViewsWithIds.put(R.id.gift_dialog_top_middle_layout_5, 23);
    sViewsWithIds.put(R.id.gift_dialog_top_middle_layout_6, 24);
    sViewsWithIds.put(R.id.gift_dialog_translucent_lock_switch, 25);
    sViewsWithIds.put(R.id.gift_dialog_vip_image, 26);
    sViewsWithIds.put(R.id.gift_dialog_vipprice_text, 27);
    sViewsWithIds.put(R.id.gift_dialog_vipqiu_text, 28);
    sViewsWithIds.put(R.id.gift_dialog_vipwait_text, 29);
    sViewsWithIds.put(R.id.gift_dialog_wheat_title, 30);
    sViewsWithIds.put(R.id.gift_dialog_wheat_text, 31);
    sViewsWithIds.put(R.id.gift_dialog_wheat_text_2, 32);
    sViewsWithIds.put(R.id.gift_dialog_wheat_text_3, 33);
    sViewsWithIds.put(R.id.gift_dialog_wheat_text_4, 34);
    sViewsWithIds.put(R.id.gift_dialog_wheat_below_view, 35);
  }

  /**
   * -1 sets every bit, so the binding counts as pending even before invalidateAll runs; 0 means
   * nothing is left to bind.
   */
  private long dirtyFlags = -1L;

  public ShowNewGiftDialogBinding(DataBindingComponent bindingComponent, View root) {
    // 36 is the array size: the root in slot 0 plus the 35 id slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
  }

  private ShowNewGiftDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the parent constructor's parameter order, not slot order, so the root from
    // slot 0 comes right after slot 16. localFieldCount is 0 because nothing observable is
    // watched.
    super(bindingComponent, root, 0
        , (Button) bindings[1]
        , (Button) bindings[2]
        , (TextView) bindings[3]
        , (Button) bindings[4]
        , (View) bindings[5]
        , (View) bindings[6]
        , (FrameLayout) bindings[7]
        , (GiftBannerView) bindings[8]
        , (GiftCountAndUserView) bindings[9]
        , (GiftNoteView) bindings[10]
        , (ImageView) bindings[11]
        , (ImageView) bindings[12]
        , (ImageView) bindings[13]
        , (ConstraintLayout) bindings[14]
        , (LinearLayout) bindings[15]
        , (LinearLayout) bindings[16]
        , (FrameLayout) bindings[0]
        , (RoomGiftViewPager) bindings[17]
        , (PagerSlideGiftTab) bindings[18]
        , (RelativeLayout) bindings[19]
        , (RelativeLayout) bindings[20]
        , (RelativeLayout) bindings[21]
        , (RelativeLayout) bindings[22]
        , (RelativeLayout) bindings[23]
        , (RelativeLayout) bindings[24]
        , (CustomSwitch) bindings[25]
        , (ImageView) bindings[26]
        , (TextView) bindings[27]
        , (TextView) bindings[28]
        , (TextView) bindings[29]
        , (TextView) bindings[30]
        , (TextView) bindings[31]
        , (TextView) bindings[32]
        , (TextView) bindings[33]
        , (TextView) bindings[34]
        , (View) bindings[35]
        );
    // Tags the root view with this binding so the binding can be found again from the view.
    setRootTag(root);
    // Marks the binding dirty and asks for a rebind, so hasPendingBindings stays true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // There are no variables, so every id is accepted and its value is dropped.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There is nothing to copy into views, so clearing the flag is the whole pass. The lock
      // pairs with hasPendingBindings and invalidateAll, which may run on other threads, and keeps
      // each read and write of the long whole.
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  public void invalidateAll() {
    synchronized(this) {
      // Only bit 0 is used, as the single dirty state; requestRebind is called after the lock is
      // released.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
