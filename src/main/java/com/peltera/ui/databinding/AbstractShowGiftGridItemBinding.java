/*
 * Base binding for one gift grid cell, publishing its description layout, background, gift and tag
 * icons, count, name and price texts, and price icon as final fields. The constructor forwards the
 * root and observed-field count to ViewDataBinding, then stores each view exactly as passed.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractShowGiftGridItemBinding extends ViewDataBinding {
  public final ConstraintLayout descLayout;

  public final View itemBackground;

  public final ImageView giftIcon;

  public final ImageView tagIcon;

  public final TextView giftCount;

  public final TextView nameText;

  public final TextView priceText;

  public final View priceIcon;

  /**
   * Three TextViews and two ImageViews arrive by position alone, so reordered arguments swap texts
   * or images without any type error.
   */
  protected AbstractShowGiftGridItemBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ConstraintLayout descLayout, View itemBackground, ImageView giftIcon,
      ImageView tagIcon, TextView giftCount, TextView nameText, TextView priceText,
      View priceIcon) {
    super(bindingComponent, root, localFieldCount);
    this.descLayout = descLayout;
    this.itemBackground = itemBackground;
    this.giftIcon = giftIcon;
    this.tagIcon = tagIcon;
    this.giftCount = giftCount;
    this.nameText = nameText;
    this.priceText = priceText;
    this.priceIcon = priceIcon;
  }
}
