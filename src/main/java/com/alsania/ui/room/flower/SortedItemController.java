/*
 * Keeps the audience list ordered by count, highest first, and hands the whole list to an
 * AudienceAdapter shown in a horizontal RecyclerView. Every change goes through insert and then
 * resets the adapter's items. A tap on an avatar goes to the activity's live fragment, if there is
 * one.
 */
package com.alsania.ui.room.flower;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.domain.DataItem;
import com.alsania.show.adapter.AudienceAdapter;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;

/**
 * The room's row of audience avatars: guards first (higher guard level first), then the others
 * in the order they came. A tap opens the viewer's user card.
 */
public class SortedItemController {
	private AudioShowActivity activity;
	private RecyclerView recyclerView;
	private AudienceAdapter adapter;
	private ArrayList<DataItem> items = new ArrayList<>();

	public SortedItemController(AudioShowActivity activity) {
		this.activity = activity;
		adapter = new AudienceAdapter(new AudienceAdapter.OnAudienceClickListener() {
			@Override
			public void onClick(int memberId) {
				if (SortedItemController.this.activity.liveFragment != null) {
					SortedItemController.this.activity.liveFragment.showUserCard(memberId);
				}
			}
		});
	}

	public void attachRecyclerView(RecyclerView view) {
		recyclerView = view;
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
	}

	public void setItems(ArrayList<DataItem> audiences) {
		items.clear();
		// Inserting one at a time keeps the order. Items with equal counts stay in arrival order.
		for (DataItem item : audiences) {
			insert(item);
		}
		adapter.setItems(items);
	}

	public void addItem(DataItem item) {
		// The old entry is removed first, so adding an id that is already there moves it instead
		// of duplicating it.
		removeFromList(item.id);
		insert(item);
		adapter.setItems(items);
	}

	public void removeById(int id) {
		// The adapter is reset only when something was actually removed.
		if (removeFromList(id)) {
			adapter.setItems(items);
		}
	}

	public void show() {
		if (recyclerView != null) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}
	}

	private void insert(DataItem item) {
		// The item goes before the first one with a smaller count, or at the end. With counts 5,
		// 3, 3, a new 3 goes last and a new 4 goes to index 1.
		int index = items.size();
		for (int i = 0; i < items.size(); i++) {
			if (item.count > items.get(i).count) {
				index = i;
				break;
			}
		}
		items.add(index, item);
	}

	private boolean removeFromList(int id) {
		// Only the first match is removed; the remove-then-insert in addItem keeps ids unique.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == id) {
				items.remove(i);
				return true;
			}
		}
		return false;
	}
}
