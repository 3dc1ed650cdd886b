/*
 * Resolves a layout id plus an inflated root view, or an array of root views, to the matching
 * generated binding object. The static layoutIds table turns each known layout id into a case
 * number from 1 to 8. getDataBinder then checks the root's tag against that layout's expected
 * "layout/<name>_0" string and constructs the binding for the case. Layouts absent from the table
 * yield null rather than an error, and collectDependencies supplies one more mapper from the data
 * binding library.
 */
package com.peltera.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peltera.ui.databinding.GiftPopupWindowBinding;
import com.peltera.ui.databinding.GiftTabBinding;
import com.peltera.ui.databinding.LoginListDialogBinding;
import com.peltera.ui.databinding.RoomGiftBannerBinding;
import com.peltera.ui.databinding.RoomGiftNoteBinding;
import com.peltera.ui.databinding.ShowGiftGridItemBinding;
import com.peltera.ui.databinding.ShowGiftPopupItemBinding;
import com.peltera.ui.databinding.ShowNewGiftDialogBinding;

import java.util.ArrayList;
import java.util.List;

public class GiftDataBinderMapper extends DataBinderMapper {
  // Maps layout resource ids to the binding indices used by getDataBinder.
  private static final SparseIntArray layoutIds = new SparseIntArray(8);

  static {
    // Case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
    // getDataBinder reads 0 as a layout this mapper does not handle.
    layoutIds.put(R.layout.fragment_room_input_item_gift_tab, 1);
    layoutIds.put(R.layout.layout_gift_popup_window, 2);
    layoutIds.put(R.layout.loginlist_dialog_layout, 3);
    layoutIds.put(R.layout.room_gift_banner_view, 4);
    layoutIds.put(R.layout.room_gift_note_layout, 5);
    layoutIds.put(R.layout.show_gift_grid_item, 6);
    layoutIds.put(R.layout.show_gift_popup_item, 7);
    layoutIds.put(R.layout.show_new_gift_dialog, 8);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, the show_gift_grid_item id yields 6, while an id never put into layoutIds
    // yields the default 0 and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null tag fails here with a RuntimeException; without this check it would reach the
      // per-case equals test and be reported as an invalid tag instead.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's root tag; any other tag throws
      // IllegalArgumentException quoting the received value.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/fragment_room_input_item_gift_tab_0".equals(tag)) {
            return new GiftTabBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_room_input_item_gift_tab is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/layout_gift_popup_window_0".equals(tag)) {
            // Cases 2, 4 and 5 build bindings whose constructors take a View array, so the single
            // root is wrapped in a one-element array.
            return new GiftPopupWindowBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_gift_popup_window is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/loginlist_dialog_layout_0".equals(tag)) {
            return new LoginListDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for loginlist_dialog_layout is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/room_gift_banner_view_0".equals(tag)) {
            return new RoomGiftBannerBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for room_gift_banner_view is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/room_gift_note_layout_0".equals(tag)) {
            return new RoomGiftNoteBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for room_gift_note_layout is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/show_gift_grid_item_0".equals(tag)) {
            return new ShowGiftGridItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for show_gift_grid_item is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/show_gift_popup_item_0".equals(tag)) {
            return new ShowGiftPopupItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for show_gift_popup_item is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/show_new_gift_dialog_0".equals(tag)) {
            return new ShowNewGiftDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for show_new_gift_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Unknown layout ids end here with null instead of an exception.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup; otherwise only views[0] supplies the
    // tag that is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only cases 2, 4 and 5 are handled here; the other known layouts fall out of the switch and
      // return null, so they resolve only through the single-view overload.
      switch(localizedLayoutId) {
        case  2: {
          if ("layout/layout_gift_popup_window_0".equals(tag)) {
            return new GiftPopupWindowBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for layout_gift_popup_window is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/room_gift_banner_view_0".equals(tag)) {
            return new RoomGiftBannerBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for room_gift_banner_view is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/room_gift_note_layout_0".equals(tag)) {
            return new RoomGiftNoteBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for room_gift_note_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds the base adapters mapper from androidx data binding, so the runtime can also consult
    // it for layouts this mapper returns null for.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
