/*
 * Backs a sectioned contact list. Each LabelInfo row shows its title, and the first row of each
 * run sharing the same upper-cased first character of desc also shows a header with its desc.
 * getView asks getSectionForPosition for the row's section, then asks getPositionForSection for
 * that section's first row, and shows the header only when the two match. A third marker is hidden
 * at a fixed set of row positions.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.LabelInfo;

import java.util.List;

public class ContactAdapter extends BaseAdapter  implements SectionIndexer{

	private List<LabelInfo> contacts = null;
	private Context context;

	public ContactAdapter(Context context, List<LabelInfo> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Scans from the top and returns the first index whose upper-cased desc starts with the char
	 * whose code equals section, or -1 if none matches. Every desc must be non-empty, or charAt(0)
	 * throws. The scan grows with the list, and getView runs it once for each bound row.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getDesc();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		// The section is the upper-cased first char of desc, matching getPositionForSection.
		return  (int)contacts.get(position).getDesc().toUpperCase().charAt(0);
	}

	/**
	 * No section array is supplied, so callers get null.
	 */
	@Override
	public Object[] getSections() {
		
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LabelInfo mContent = contacts.get(position);
		ContactViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ContactViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.contact_home_list_item, null);
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.alphaText = (TextView) view.findViewById(R.id.alpha);
			holder.markOne = (TextView) view.findViewById(R.id.fg0);
			holder.markTwo = (TextView) view.findViewById(R.id.fg1);
			holder.markThree = (TextView) view.findViewById(R.id.fg2);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ContactViewHolder) view.getTag();
		}

		// Example: descs "Anna", "amy", "Bob" give sections 65, 65, 66. For row 1 the first row of
		// section 65 is row 0, so its header is hidden, while rows 0 and 2 show theirs.
		int section = getSectionForPosition(position);

		// Both branches set every header view, so a recycled row never keeps the previous row's
		// header state.
		if (position == getPositionForSection(section)) {
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.markOne.setVisibility(View.VISIBLE);
			holder.markTwo.setVisibility(View.VISIBLE);
			holder.alphaText.setText(mContent.getDesc());
		} else {
			holder.alphaText.setVisibility(View.GONE);
			holder.markOne.setVisibility(View.GONE);
			holder.markTwo.setVisibility(View.GONE);
		}
		
		// 这里做个特殊处理
		if (position == 18 || position == 39 || position == 40 || position == 45 || position == 47 || position == 52 || position == 61
				|| position == 67 || position == 76 || position == 83 || position == 94 || position == 114 || position == 122 || position == 123
				|| position == 126 || position == 146 || position == 155 || position == 162 || position == 170 || position == 182) {
			// The tested values are adapter positions, not item data, so markThree follows
			// whichever items happen to sit at those indexes.
			holder.markThree.setVisibility(View.GONE);
		} else {
			holder.markThree.setVisibility(View.VISIBLE);
		}

		// Reads the same item already held in mContent.
		holder.nameText.setText(contacts.get(position).getTitle());
		return view;
	}
	static final class ContactViewHolder {
		TextView nameText;
		TextView alphaText;
		TextView markOne;
		TextView markTwo;
		TextView markThree;
	}
}
