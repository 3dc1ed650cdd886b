/*
 * Base binding for the room gift note layout, exposing its single note TextView as a final field
 * assigned once after ViewDataBinding receives the root view and observed-field count.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractRoomGiftNoteBinding extends ViewDataBinding {
  public final TextView noteText;

  protected AbstractRoomGiftNoteBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, TextView noteText) {
    super(bindingComponent, root, localFieldCount);
    this.noteText = noteText;
  }
}
