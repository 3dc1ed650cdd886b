/*
 * Builds a popup list next to an anchor, either of users or of gift counts. Each row reports its
 * pick through CountUserCallback. A tap on a row first sends the pick, then dismisses the popup,
 * whose dismiss listener sends onPickerToggled. Only one popup is held at a time, and opening one
 * dismisses the last. The lists come from setData and are read each time a popup opens.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.show.bean.BaseUser;
import com.alsania.show.bean.GiftTemplate;

import java.util.ArrayList;

/**
 * The gift panel's pickers: the count to send (the gift templates, and "all" for a bag gift) and
 * the user to send to (the room's recent receivers).
 */
public class GiftCountAndUserView extends FrameLayout {

	public static final String ALL_COUNT_LABEL = "全部";

	public interface CountUserCallback {
		/** The picker closed; userPicker tells which one it was. */
		void onPickerToggled(boolean userPicker);

		void onCountChanged(int count);

		void onUserChanged(int uid, String nickname);

		/** A count was picked: its template id (0 for none) and the count, -1 for all. */
		void onCountAndUserChanged(int templateId, int count);

		void onPanelVisibilityChanged(int visibility);
	}

	private ArrayList<GiftTemplate> counts = new ArrayList<>();
	private ArrayList<BaseUser> users = new ArrayList<>();
	private CountUserCallback listener;
	private PopupWindow picker;

	public GiftCountAndUserView(Context context) {
		super(context);
	}

	public GiftCountAndUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<GiftTemplate> counts, ArrayList<BaseUser> users) {
		// The lists are stored as given and read at the next showPicker.
		this.counts = counts;
		this.users = users;
	}

	public void setListener(CountUserCallback listener) {
		this.listener = listener;
	}

	/**
	 * Shows the user list or the count list over the anchor. In the bag the list starts with
	 * "all", which names the bag's count (lastSelectedCount) when one is selected.
	 */
	public void showPicker(final boolean userPicker, View anchor, boolean backpack, int lastSelectedCount) {
		// Dismissing the previous popup here also fires its onPickerToggled.
		hidePicker();
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		if (userPicker) {
			for (final BaseUser user : users) {
				addItem(list, user.getNickname(), v -> {
					if (listener != null) {
						listener.onUserChanged(user.getUid(), user.getNickname());
					}
				});
			}
		} else {
			if (backpack) {
				// For example, a last count of 5 gives the label 全部(5), and 0 gives 全部 alone.
				String label = lastSelectedCount > 0 ? ALL_COUNT_LABEL + "(" + lastSelectedCount + ")" : ALL_COUNT_LABEL;
				addItem(list, label, v -> {
					if (listener != null) {
						listener.onCountAndUserChanged(0, -1);
					}
				});
			}
			for (final GiftTemplate template : counts) {
				// For example, count 10 with note "x" gives "10 x", and a null note gives "10".
				String label = template.note == null ? "" + template.count : template.count + " " + template.note;
				addItem(list, label, v -> {
					if (listener != null) {
						listener.onCountAndUserChanged(template.id, template.count);
					}
				});
			}
		}
		picker = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The focusable popup with a background closes on an outside touch or on back.
		picker.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		picker.setOnDismissListener(() -> {
			if (listener != null) {
				listener.onPickerToggled(userPicker);
			}
		});
		picker.showAsDropDown(anchor);
	}

	public void hidePicker() {
		if (picker != null && picker.isShowing()) {
			picker.dismiss();
		}
		picker = null;
	}

	private void addItem(LinearLayout list, String label, final View.OnClickListener action) {
		TextView item = new TextView(getContext());
		item.setText(label);
		item.setTextColor(Color.BLACK);
		item.setPadding(24, 16, 24, 16);
		// The action runs before the popup closes, so the callback gets the pick before
		// onPickerToggled.
		item.setOnClickListener(v -> {
			action.onClick(v);
			hidePicker();
		});
		list.addView(item);
	}
}
