/*
 * Binds a list of ActivityRecord entries to chat rows, each inflated once with two alternative
 * halves, and picks the half per record from its join flag. getView reuses a holder stored as the
 * row's tag. It loads the avatar through the singleton ImageLoader with a listener that rounds the
 * bitmap. It then writes the nickname, a "say" string and the emoji-parsed note into the visible
 * half. Tapping an avatar starts CardActivity for that record's uid.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ActivityRecord;
import com.alsania.ui.CardActivity;
import com.alsania.utils.EmojiParser;
import com.alsania.utils.Utils;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared across calls: each getView reassigns it to the holder of the row being bound, so it
	 * only has meaning during one call.
	 */
	private ChatViewHolder holder;
	private List<ActivityRecord> messages;

	public ChatListAdapter(Context context, List<ActivityRecord> messages) {
		this.context = context;
		this.messages = messages;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		if (messages != null)
			return messages.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the record; a caller that needs the ActivityRecord must
		// index the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row has its views looked up once and cached in its tag; a reused row takes the
		// cached holder back.
		if (convertView == null) {
			holder = new ChatViewHolder();
			convertView = inflater.inflate(R.layout.chat_lv_item, null);
			holder.youLayout = convertView.findViewById(R.id.ll_chat_you);
			holder.youAvatar = (ImageView) convertView
					.findViewById(R.id.iv_chat_you_avatar);
			holder.youContent = (TextView) convertView
					.findViewById(R.id.tv_chat_you_context);
			holder.youSend = (TextView) convertView
					.findViewById(R.id.btn_chat_you_send);
			// The send and state views are hidden only here, at inflate time, and nothing below
			// makes them visible again.
			holder.youSend.setVisibility(View.GONE);

			holder.meLayout = convertView
					.findViewById(R.id.ll_chat_me);
			holder.stateButton = convertView
					.findViewById(R.id.btn_chat_state_tv);
			holder.stateButton.setVisibility(View.GONE);
			holder.meContent = (TextView) convertView
					.findViewById(R.id.tv_chat_me_context);
			holder.meAvatar = (ImageView) convertView
					.findViewById(R.id.iv_chat_me_avatar);
			convertView.setTag(holder);
		} else {

			holder = (ChatViewHolder) convertView.getTag();
		}

		// A null record leaves the recycled row showing whatever it was last bound to.
		if (messages.get(position) != null) {

			ActivityRecord record = messages.get(position);
			// Join flag 0 selects the other-user half; any other value selects the own-user half.
			// The unused half is hidden so a recycled row never shows both.
			if (record.getJoinFlag() == 0) {
				holder.meLayout.setVisibility(View.GONE);
				holder.youLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(record.getAvatar(), holder.youAvatar,
						new ChatAvatarListener(holder.youAvatar));
				// A new listener is built on each bind, so a recycled row opens the card of the
				// current record's uid.
				holder.youAvatar.setOnClickListener(new CardClickListener(
						record.getUid()));
				// Cleared first because the next two calls append; without it, text from the row's
				// earlier record would stay in front of the new text.
				holder.youContent.setText("");
				holder.youContent.append(record.getNickname()
						+ context.getString(R.string.say));
				holder.youContent.append(EmojiParser.getInstance().parse(record.getNote()));
			} else {
				holder.meLayout.setVisibility(View.VISIBLE);
				holder.youLayout.setVisibility(View.GONE);
				imageLoader.displayImage(record.getAvatar(), holder.meAvatar,
						new ChatAvatarListener(holder.meAvatar));
				holder.meAvatar.setOnClickListener(new CardClickListener(record
						.getUid()));
				holder.meContent.setText("");
				holder.meContent.append(record.getNickname()
						+ context.getString(R.string.say));
				holder.meContent.append(EmojiParser.getInstance().parse(record.getNote()));
			}
		}

		return convertView;
	}

	private class ChatViewHolder {

		/** 我 */
		View meLayout;
		ImageView meAvatar;
		/** 发送状态按钮 */
		View stateButton;
		TextView meContent;

		/** 你 */
		View youLayout;
		ImageView youAvatar;
		TextView youContent;
		TextView youSend;
	}

	private class CardClickListener implements View.OnClickListener {

		private int userId;

		public CardClickListener(int userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			// Opens the user card, passing the uid captured at bind time under the "id" extra.
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", userId);
			context.startActivity(intent);
		}

	}

	public class ChatAvatarListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public ChatAvatarListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Each loaded avatar goes through Utils.toRoundBitmap before display, so the view
			// shows the rounded copy rather than the bitmap as loaded.
			imageView
					.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
		}

		/**
		 * Load failures are ignored and the ImageView is left unchanged.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {

		}

	}
}
