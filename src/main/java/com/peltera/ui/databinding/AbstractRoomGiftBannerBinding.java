/*
 * Base binding for the room gift banner, holding a ConstraintLayout, three ImageViews and two
 * TextViews as public final fields. The protected constructor first forwards the root view and
 * observed-field count to ViewDataBinding, then assigns each view once. Because the three images
 * and the two texts share types, callers must keep the argument order, or views are silently
 * swapped with no compile error.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractRoomGiftBannerBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView avatarImage;

  public final ImageView backgroundImage;

  public final ImageView iconImage;

  public final TextView lowerText;

  public final TextView upperText;

  protected AbstractRoomGiftBannerBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ConstraintLayout rootLayout, ImageView avatarImage,
      ImageView backgroundImage, ImageView iconImage, TextView lowerText, TextView upperText) {
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.avatarImage = avatarImage;
    this.backgroundImage = backgroundImage;
    this.iconImage = iconImage;
    this.lowerText = lowerText;
    this.upperText = upperText;
  }
}
