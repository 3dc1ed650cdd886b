/*
 * Base binding for the new-gift dialog, holding many of the dialog's views as public final fields:
 * buttons, texts, images, plain layouts and several custom view classes such as the banner, count,
 * note, pager, tab strip and switch. The protected constructor passes the root view and
 * observed-field count to ViewDataBinding, then copies each view argument into its field. Every
 * reference is therefore fixed once construction ends, and callers read these fields directly
 * instead of searching the view tree.
 */
package com.peltera.ui.databinding;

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

public abstract class AbstractShowNewGiftDialogBinding extends ViewDataBinding {
  public final Button button2;

  public final Button confirmButton;

  public final TextView cancelText;

  public final Button goldButton;

  public final View gridGapView;

  public final View gridGapView2;

  public final FrameLayout gridLayout;

  public final GiftBannerView mBannerView;

  public final GiftCountAndUserView mCountView;

  public final GiftNoteView mNoteView;

  public final ImageView middleImage;

  public final ImageView rechargeImage;

  public final ImageView rightBagImage;

  /**
   * Holds the constructor's rootLayout argument, not the root View handed to ViewDataBinding; that
   * View stays reachable through the inherited getRoot().
   */
  public final ConstraintLayout root;

  public final LinearLayout rootLinear;

  public final LinearLayout rootLinear2;

  public final FrameLayout rootView;

  public final RoomGiftViewPager slidingupPanel;

  public final PagerSlideGiftTab sptAttention;

  public final RelativeLayout topMiddleLayout;

  public final RelativeLayout topMiddleLayout2;

  public final RelativeLayout topMiddleLayout3;

  public final RelativeLayout topMiddleLayout4;

  public final RelativeLayout topMiddleLayout5;

  public final RelativeLayout topMiddleLayout6;

  public final CustomSwitch translucentLockSwitch;

  public final ImageView vipImage;

  public final TextView vippriceText;

  public final TextView vipqiuText;

  public final TextView vipwaitText;

  public final TextView wheatTitle;

  public final TextView wheatText;

  public final TextView wheatText2;

  public final TextView wheatText3;

  public final TextView wheatText4;

  /**
   * Unlike the other fields, this one keeps an underscore name; it is filled from the
   * wheatBelowView parameter.
   */
  public final View wheat_below_view;

  /**
   * Arguments follow the field order, except that rootLayout feeds the field root and
   * wheatBelowView feeds wheat_below_view. Many arguments share a type, for example six
   * RelativeLayouts and five wheat TextViews, so a positional mix-up still compiles but binds the
   * wrong views.
   */
  protected AbstractShowNewGiftDialogBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, Button button2, Button confirmButton, TextView cancelText,
      Button goldButton, View gridGapView, View gridGapView2, FrameLayout gridLayout,
      GiftBannerView mBannerView, GiftCountAndUserView mCountView, GiftNoteView mNoteView,
      ImageView middleImage, ImageView rechargeImage, ImageView rightBagImage,
      ConstraintLayout rootLayout, LinearLayout rootLinear, LinearLayout rootLinear2,
      FrameLayout rootView, RoomGiftViewPager slidingupPanel, PagerSlideGiftTab sptAttention,
      RelativeLayout topMiddleLayout, RelativeLayout topMiddleLayout2,
      RelativeLayout topMiddleLayout3, RelativeLayout topMiddleLayout4,
      RelativeLayout topMiddleLayout5, RelativeLayout topMiddleLayout6,
      CustomSwitch translucentLockSwitch, ImageView vipImage, TextView vippriceText,
      TextView vipqiuText, TextView vipwaitText, TextView wheatTitle, TextView wheatText,
      TextView wheatText2, TextView wheatText3, TextView wheatText4, View wheatBelowView) {
    // Inside the constructor the View parameter root shadows the field root, so this call passes
    // the dialog's root view, while the field is set from rootLayout below.
    super(bindingComponent, root, localFieldCount);
    this.button2 = button2;
    this.confirmButton = confirmButton;
    this.cancelText = cancelText;
    this.goldButton = goldButton;
    this.gridGapView = gridGapView;
    this.gridGapView2 = gridGapView2;
    this.gridLayout = gridLayout;
    this.mBannerView = mBannerView;
    this.mCountView = mCountView;
    this.mNoteView = mNoteView;
    this.middleImage = middleImage;
    this.rechargeImage = rechargeImage;
    this.rightBagImage = rightBagImage;
    this.root = rootLayout;
    this.rootLinear = rootLinear;
    this.rootLinear2 = rootLinear2;
    this.rootView = rootView;
    this.slidingupPanel = slidingupPanel;
    this.sptAttention = sptAttention;
    this.topMiddleLayout = topMiddleLayout;
    this.topMiddleLayout2 = topMiddleLayout2;
    this.topMiddleLayout3 = topMiddleLayout3;
    this.topMiddleLayout4 = topMiddleLayout4;
    this.topMiddleLayout5 = topMiddleLayout5;
    this.topMiddleLayout6 = topMiddleLayout6;
    this.translucentLockSwitch = translucentLockSwitch;
    this.vipImage = vipImage;
    this.vippriceText = vippriceText;
    this.vipqiuText = vipqiuText;
    this.vipwaitText = vipwaitText;
    this.wheatTitle = wheatTitle;
    this.wheatText = wheatText;
    this.wheatText2 = wheatText2;
    this.wheatText3 = wheatText3;
    this.wheatText4 = wheatText4;
    this.wheat_below_view = wheatBelowView;
  }
}
