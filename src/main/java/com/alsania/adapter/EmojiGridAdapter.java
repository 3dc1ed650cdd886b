/*
 * Shows one page of emoji as a grid. The constructor copies the entries from startIndex up to, but
 * not including, endIndex in the iteration order of EmojiCache.staticUrls. Each cell takes its
 * bitmap from EmojiCache, or otherwise loads it through ImageLoader and saves the result back to
 * the cache. The adapter is the click listener for every cell and reports the tapped emoji's
 * stored string to the EmojiSelectListener.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.KeyValuePair;
import com.alsania.utils.emoji.EmojiCache;
import com.alsania.view.emoji.EmojiView;

import java.util.ArrayList;
import java.util.Map;

public class EmojiGridAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	/**
	 * Each pair is swapped relative to the map: the key holds the map value, used to load the
	 * image, and the value holds the map key, reported on click.
	 */
	private ArrayList<KeyValuePair> emojis = new ArrayList<KeyValuePair>();

	private EmojiView.EmojiSelectListener listener;

	private class ViewHolder {

		ImageView emojiImage;
	}

	public EmojiGridAdapter(Context context, int startIndex, int endIndex,
			EmojiView.EmojiSelectListener listener) {

		imageLoader = ImageLoader.getInstance(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.listener = listener;
		// 只取 [startIndex, endIndex) 范围内的表情
		int index = 0;
		// Paging depends on staticUrls iterating in the same order for every adapter, and the
		// whole map is walked even after endIndex. Example: startIndex 24 and endIndex 48 take the
		// 25th through 48th entries.
		for (Map.Entry<String, String> entry : EmojiCache.staticUrls.entrySet()) {
			if (index >= startIndex && index < endIndex) {
				KeyValuePair pair = new KeyValuePair();
				pair.setValue(entry.getKey());
				pair.setKey(entry.getValue());
				emojis.add(pair);
			}
			index++;
		}

	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.emoji_grid_item, null);

			holder.emojiImage = (ImageView) convertView
					.findViewById(R.id.iv_emoji);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		String emojiKey = emojis.get(position).getKey();

		// A cached bitmap is shown at once; otherwise the image is loaded asynchronously.
		Bitmap emojiBitmap = EmojiCache.loadBitmap(emojiKey);

		if (emojiBitmap != null) {

			holder.emojiImage.setImageBitmap(emojiBitmap);

		} else {

			imageLoader.displayImage(emojiKey, holder.emojiImage,
					new EmojiImageListener(holder.emojiImage, emojiKey));

		}

		// The tag carries the map key so onClick can report it without a position lookup.
		holder.emojiImage.setTag(emojis.get(position).getValue());

		holder.emojiImage.setOnClickListener(this);

		return convertView;
	}

	private class EmojiImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		private String emojiKey;

		public EmojiImageListener(ImageView imageView, String emojiKey) {

			this.imageView = imageView;

			this.emojiKey = emojiKey;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

			imageView.setImageBitmap(response.getBitmap());

			// The loaded bitmap is saved under the same key so later binds skip ImageLoader.
			EmojiCache.saveBitmap(emojiKey, response.getBitmap());

		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps do nothing.
		if (listener != null) {
			listener.onEmojiSelected((String) v.getTag());
		}
	}

}
