/*
 * Builds a sectioned room list in which each section has a title row and then room rows of two
 * rooms each. The first section collapses into a single recommend row, and optional poster rows
 * sit just before the second and third sections. setPosterData must run before setSections,
 * because setSections reserves poster rows only when the poster arrays are non-empty. setSections
 * stores each section's startPosition and rowCount, and getItemViewType, findSectionAt and
 * getSectionItems all rely on those ranges. getView then picks one of five row layouts from the
 * view type.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.leisi.ui.R;
import com.alsania.show.bean.ItemGroup;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.DensityUtils;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.RoomThemeTitleItem;
import com.alsania.view.hall.HallBannerView;
import com.alsania.view.hall.HallPosterView;
import com.alsania.view.hall.RoomThemeItemNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;

public class RoomThemeAdapter extends BaseAdapter {
	private Activity activity;
	private LinkedList<ItemGroup> sections;
	/**
	 * Total rows across all sections and poster rows, set by setSections.
	 */
	private int itemCount = 0;
	/**
	 * Row index of the poster2 row, or -1 when no such row exists; poster3Position follows the
	 * same rule.
	 */
	private int poster2Position = -1;
	private JSONArray poster2Array;
	private int poster3Position = -1;
	private JSONArray poster3Array;
	private HallPosterView poster2View;
	private HallBannerView poster3View;

	/**
	 * Does a linear scan for the section whose range [startPosition, startPosition + rowCount)
	 * contains the row. Poster rows lie outside every range, so they get null.
	 */
	private ItemGroup findSectionAt(int position) {
		Iterator<ItemGroup> iterator = this.sections.iterator();
		while (iterator.hasNext()) {
			ItemGroup section = iterator.next();
			int start = section.startPosition;
			int end = start + section.rowCount;

			if (position >= start && position < end) {
				return section;
			}
		}

		return null;
	}

	public RoomThemeAdapter(Activity activity) {
		this.activity = activity;
		this.poster2View = new HallPosterView();
		this.poster3View = new HallBannerView();
	}

	// Each row after the section title holds two rooms.
	private ArrayList<RoomItem> getSectionItems(int position, ItemGroup section) {
		ArrayList<RoomItem> items = new ArrayList<RoomItem>();
		// Only rows after the title yield rooms: row start+1 takes items 0 and 1, and row start+2
		// takes items 2 and 3. A final row with one remaining item gets a one-element list. For a
		// section starting at row 0, the special case gives the same indices: row 2 gives
		// (2-0-1-1)*2+2 = 2.
		if (position > section.startPosition && position < section.startPosition + section.rowCount) {
			int index = (position - section.startPosition - 1) * 2;

			if (section.startPosition == 0) {
				if (position - section.startPosition == 1) {
					index = 0;
				} else {
					index = (position - section.startPosition - 1 - 1) * 2 + 2;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (section.items.size() > (index + i)) {
					items.add(section.items.get(index + i));
				}
			}
		}
		return items;
	}

	public void setPosterData(HashMap<Object, Object> posterData,
			View.OnClickListener clickListener) {
		// Missing or null keys leave empty arrays, which setSections treats as no poster row.
		this.poster2Array = new JSONArray();
		this.poster3Array = new JSONArray();

		if (posterData.containsKey("poster2")
				&& posterData.get("poster2") != null) {
			this.poster2Array = (JSONArray) posterData.get("poster2");
			// Fewer than three poster2 entries count as none, so no poster2 row is reserved.
			if (this.poster2Array.length() < 3) {
				this.poster2Array = new JSONArray();
			}
		}
		if (posterData.containsKey("poster3")
				&& posterData.get("poster3") != null) {
			this.poster3Array = (JSONArray) posterData.get("poster3");
		}

		// Flags both poster views so getView builds them again with the new arrays instead of
		// reusing a recycled view.
		this.poster2View.setRefreshNeeded(true);
		this.poster3View.setRefreshNeeded(true);

		this.poster2View.setClickListener(clickListener);
		this.poster3View.setClickListener(clickListener);
	}

	// A section takes a title row plus one row per two rooms; poster rows
	// are inserted before the second and third sections.
	public void setSections(LinkedList<ItemGroup> sections) {
		this.sections = sections;

		itemCount = 0;
		this.poster2Position = -1;
		this.poster3Position = -1;
		int index = 0;
		Iterator<ItemGroup> iterator = this.sections.iterator();
		while (iterator.hasNext()) {
			ItemGroup section = iterator.next();
			int count = 1;
			if (section.items != null && section.items.size() != 0) {
				count = section.items.size();
				// groupCount is the title row plus ceil(items/2) room rows, so 5 rooms give 1 + 3
				// = 4.
				int groupCount = 1 + (count / 2 + (count % 2 == 0 ? 0 : 1));
				// The first section collapses to one row, drawn by the recommend view and marked
				// by displayType 1.
				if (index == 0) {
					count = 1;
					section.displayType = 1;
				} else if (index == 1) {
					if (this.poster2Array != null && this.poster2Array.length() > 0 ) {
						// The poster takes the current row and pushes the section one row down.
						// After a one-row first section, poster2Position is 1, and a 3-room second
						// section starts at row 2 with 1 + 2 = 3 rows, so itemCount reaches 5.
						this.poster2Position = itemCount;
						count = 1
								+ (count / 2 + (count % 2 == 0 ? 0 : 1));
						section.displayType = -1;
						itemCount++;
					} else {
						this.poster2Position = -1;
						count = groupCount;
						section.displayType = -1;
					}
				} else if (index == 2) {
					if (this.poster3Array != null && this.poster3Array.length() > 0 ) {
						this.poster3Position = itemCount;
						count = 1
								+ (count / 2 + (count % 2 == 0 ? 0 : 1));
						section.displayType = -1;
						itemCount++;
					} else {
						this.poster3Position = -1;
						count = groupCount;
						section.displayType = -1;
					}
				} else {
					count = groupCount;
					section.displayType = -1;
				}
			} else {
				// A section with null or no items gets only its title row, and its displayType is
				// left unchanged.
				count = 1;
			}
			section.rowCount = count;
			section.startPosition = itemCount;

			itemCount += count;
			index++;
		}
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// The > 0 test passes for real poster rows, because the first section always takes row 0
		// before them.
		if (this.poster2Position > 0 && position == this.poster2Position) {
			return 3;
		}
		if (this.poster3Position > 0 && position == this.poster3Position) {
			return 4;
		}

		// Row 0 of a collapsed first section is the recommend row (2), the start row of any
		// section is a title (0), and every other row is a room row (1).
		Iterator<ItemGroup> iterator = this.sections.iterator();
		while (iterator.hasNext()) {
			ItemGroup section = iterator.next();
			if (position == 0 && section.displayType == 1) {
				return 2;
			}
			if (position == section.startPosition) {
				return 0;
			}
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		int type = getItemViewType(position);
		// This is null for poster rows, which the type 3 and 4 branches handle without a section.
		ItemGroup section = findSectionAt(position);

		if (type == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity)
						.inflate(R.layout.room_list_adapter_title, parent,
								false);
			}
			// The cast requires the title layout's root view to be a RoomThemeTitleItem.
			RoomThemeTitleItem themeItemTitle = (RoomThemeTitleItem) convertView;
			themeItemTitle.setInfoValue(findSectionAt(position));

			result = convertView;
		} else if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity.getBaseContext())
						.inflate(R.layout.room_list_adapter_anchor_new, parent,
								false);
			}
			RoomThemeItemNew themeItemRoom = (RoomThemeItemNew) convertView;
			ArrayList<RoomItem> items = getSectionItems(position, section);

			boolean isLast = false;
			// Marks the section's final room row so the item view can draw it as the last one.
			if (null != section
					&& position == (section.startPosition + section.rowCount - 1)) {
				isLast = true;
			}

			// A typeId of 10 is passed through as is; every other section is passed 8.
			if (section.typeId == 10) {
				themeItemRoom.setData(
						items,
						DensityUtils.dipToPx((float) 3), section.typeId,
						isLast);
			} else {
				themeItemRoom.setData(
						items,
						DensityUtils.dipToPx((float) 3), 8,
						isLast);
			}

			result = convertView;
		} else if (type == 2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity.getBaseContext())
						.inflate(R.layout.room_list_adapter_recommendanchor,
								parent, false);
			}
			RoomThemeRecommendItem recommendItem = (RoomThemeRecommendItem) convertView;

			recommendItem.bindRooms(section.items, section);

			result = convertView;
		} else if (type == 3) {
			// The poster2 view is rebuilt when there is no view to recycle or when setPosterData
			// has flagged it.
			if (null == convertView || this.poster2View.getRefreshNeeded()) {
				convertView = this.poster2View.buildView(activity, parent,
						this.poster2Array);
			}
			result = convertView;
		} else if (type == 4) {
			// Same rule for the poster3 banner, which is built with fixed layout arguments and the
			// poster3 array.
			if (null == convertView) {
				convertView = this.poster3View.buildView(activity, parent, 3,
						63, 4, this.poster3Array);
			} else if (this.poster3View.getRefreshNeeded()) {
				convertView = this.poster3View.buildView(activity, parent, 3,
						63, 4, this.poster3Array);
			}
			result = convertView;
		}

		return result;
	}
}
