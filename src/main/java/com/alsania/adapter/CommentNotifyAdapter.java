/*
 * Backs the comment-notification list for photo comments (type 1) and video comments (type 5).
 * Each row shows the comment author's avatar, nickname, the comment text and a thumbnail. Tapping
 * the avatar opens CardActivity for the author. Tapping a photo thumbnail opens
 * PhotoScrollActivity through CommentClickListener and openPhotoScroll. Tapping the row container
 * opens a bottom dialog whose first button starts AddPhotoCommentActivity to reply. Its second
 * button appears only when the current user owns the commented item, and it sends ServiceRequest
 * 10065 through the hosting activity. The userId loaded once in the constructor decides ownership
 * for both the dialog and the photo viewer.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.PhotoComment;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GlobalDataHolder;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.notificationbox.DiscussNotificationAcitvity;
import com.alsania.ui.photo.AddPhotoCommentActivity;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论消息界面适配器
 */

public class CommentNotifyAdapter extends BaseAdapter {

	/**
	 * Used to start activities, read strings and build dialogs. When the second dialog button is
	 * tapped, this must be a DiscussNotificationAcitvity because the handler casts it.
	 */
	private Activity activity;

	/**
	 * Read directly by getCount and getView. setItems swaps in a new list by reference.
	 */
	private List<PhotoComment> items;

	/**
	 * Holds the dialog most recently built by showDiscussDialog. Each call overwrites it, and all
	 * three button handlers cancel through this field.
	 */
	private Dialog dialog;

	ImageLoader imageLoader;

	LayoutInflater inflater;

	/**
	 * Read once at construction from the stored user's getRoomTime(). Compared with each comment's
	 * owner uid to pick the ismine flag and the phototype extra. A later change of stored user is
	 * not picked up by this adapter.
	 */
	private int userId;

	public CommentNotifyAdapter(Activity activity, List<PhotoComment> items) {

		this.activity = activity;

		this.items = items;

		imageLoader = ImageLoader.getInstance(activity);

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		userId = PreferenceUtils.loadUser(activity).getRoomTime();

	}

	// 显示回复弹出窗
	private void showDiscussDialog(final int type, final int videoId,
			final int commentId, final int photoId, final int authorUid,
			final String nickname, boolean ismine) {

		// A fresh dialog is built on every tap. The type argument decides whether photoId or
		// videoId becomes the reply target, and ismine controls the second button.
		dialog = new Dialog(activity, R.style.dialog);

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.discuss_dialog, null);

		Button one = (Button) contentView.findViewById(R.id.btn_one);

		Button two = (Button) contentView.findViewById(R.id.btn_two);

		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		// Non-owners never see the second button, so request 10065 is only reachable for the owner
		// of the commented item.
		if (!ismine) {

			two.setVisibility(View.GONE);
		}

		dialog.setContentView(contentView);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.getWindow().setWindowAnimations(R.style.animationStyle);

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();

				// Stays -1 for any type other than 1 or 5, and the reply screen then receives pid
				// -1. Example: type 5 with videoId 42 sends pid 42; type 1 with photoId 7 sends
				// pid 7.
				int actualPhotoId = -1;

				switch (type) {
				case 1:

					actualPhotoId = photoId;

					break;

				case 5:

					actualPhotoId = videoId;

					break;
				}

				Intent intent = new Intent(activity,
						AddPhotoCommentActivity.class);

				intent.putExtra("pid", actualPhotoId);

				// Both fuid and buid carry the comment author's uid, and bnickname carries the
				// author's nickname.
				intent.putExtra("fuid", authorUid);

				intent.putExtra("buid", authorUid);

				intent.putExtra("bnickname", nickname);

				activity.startActivity(intent);
			}
		});

		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();

				HashMap<Object, Object> params = new HashMap<Object, Object>();

				params.put("comment_id", commentId);

				// Only video comments add type 1 to the request; photo comments send comment_id
				// alone.
				if (type == 5) {

					params.put("type", 1);
				}

				// The request is queued on the hosting activity. The cast throws
				// ClassCastException if the adapter was built with any other Activity.
				ServiceRequest request = new ServiceRequest(10065, params);

				((DiscussNotificationAcitvity) activity).addTask(request,
						activity);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
	}

	private void openPhotoScroll(PhotoComment comment) {

		// Wraps the single commented photo in a one-item list handed over through
		// GlobalDataHolder, so the viewer opens with index 0 on that photo. The fields are copied
		// from the comment's owner and photo data.
		List<AlbumPhoto> mphotos = new ArrayList<AlbumPhoto>();

		AlbumPhoto photo = new AlbumPhoto();

		photo.setUid(comment.getOwnerUid());

		photo.setNickname(comment.getOwnerNickname());

		photo.setUrl(comment.getPhotoUrl());

		photo.setBigUrl(comment.getPhotoBigUrl());

		photo.setPid(comment.getPhotoId());

		photo.setPraiseNum(comment.getPraiseNum());

		photo.setCommentNum(comment.getCommentNum());

		photo.setGender(comment.getOwnerGender());

		photo.setIsPraise(comment.getIsPraise());

		photo.setAudioUrl(comment.getAudioUrl());

		photo.setDuration(comment.getDuration());

		photo.setNote(comment.getNote());

		photo.setTags(comment.getTags());

		mphotos.add(photo);

		GlobalDataHolder.setCachedItems(mphotos);

		Intent intent = new Intent();

		intent.setClass(activity, PhotoScrollActivity.class);

		// phototype is 1 when the current user owns the photo, otherwise 2.
		int isMine = 2;

		if (userId == comment.getOwnerUid()) {

			isMine = 1;

		} else {

			isMine = 2;

		}

		intent.putExtra("index", 0);

		intent.putExtra("phototype", isMine);

		intent.putExtra("relation", 3);

		intent.putExtra("fnickname", photo.getNickname());

		intent.putExtra("fuid", photo.getUid());

		intent.putExtra("gender", photo.getGender());

		intent.putExtra("favatar", photo.getAvatar());

		activity.startActivity(intent);

	}

	/**
	 * Replaces the list by reference and redraws the rows.
	 */
	public void setItems(List<PhotoComment> items) {
		this.items = items;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	private class ViewHolder {

		ImageView avatar;

		TextView nickname;

		TextView content;

		TextView audioTime;

		ImageView photo;

		LinearLayout container;

		TextView priceText;

		ImageView videoIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A row view is inflated and its child views cached in a ViewHolder tag only when nothing
		// is recycled. Otherwise the cached holder is reused, so each visible field is set again
		// below for the new position.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.comment_list_item, null);

			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_notification_comment_avatar);

			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.tv_notification_comment_nickname);

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_notification_comment_content);

			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.iv_notification_comment_item_photo);

			viewHolder.audioTime = (TextView) convertView
					.findViewById(R.id.tv_audio_time);

			viewHolder.container = (LinearLayout) convertView
					.findViewById(R.id.linearLayout3);

			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_comment_pricrible);

			viewHolder.videoIcon = (ImageView) convertView
					.findViewById(R.id.iv_comment_notification_video_play);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PhotoComment comment = items.get(position);

		// Audio comments show their duration with a trailing quote mark. Example: duration 8 gives
		// the text 8".
		if (!TextUtils.isEmpty(comment.getAudioUrl())) {

			viewHolder.audioTime.setVisibility(View.VISIBLE);

			viewHolder.audioTime.setText(comment.getDuration() + "\"");

		} else {

			viewHolder.audioTime.setVisibility(View.GONE);
		}

		// Hidden first because a recycled row may come from a video row; only the type 5 branch
		// shows it again.
		viewHolder.videoIcon.setVisibility(View.GONE);

		// Opens the author's card with the author uid under "id", whatever the comment type.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent();

				intent.setClass(activity, CardActivity.class);

				Bundle bundle = new Bundle();

				bundle.putInt("id", comment.getAuthorUid());

				intent.putExtras(bundle);

				activity.startActivity(intent);

			}
		});

		if (comment.getType() == 1) {

			imageLoader.displayImage(comment.getAuthorAvatar(),
					viewHolder.avatar);

			viewHolder.priceText.setText(R.string.discuss_photo);

			viewHolder.nickname.setText(items.get(position).getAuthorNickname());

			// Text is the discuss_to string, the target nickname in parentheses, the say string,
			// then the comment body.
			viewHolder.content.setText(activity.getString(R.string.discuss_to)
					+ "("
					+ items.get(position).getTargetNickname()
					+ ")"
					+ activity.getString(R.string.say)
					+ items.get(position).getComment());

			imageLoader.displayImage(items.get(position).getPhotoUrl(),
					viewHolder.photo);

			// A new listener is set on every bind, replacing the one left from the row's previous
			// position.
			viewHolder.photo.setOnClickListener(new CommentClickListener(
					comment));

		} else if (comment.getType() == 5) {

			// The video branch sets the author's nickname, as the photo branch does.
			viewHolder.videoIcon.setVisibility(View.VISIBLE);

			viewHolder.nickname.setText(comment.getAuthorNickname());

			viewHolder.priceText.setText(R.string.discuss_video);

			imageLoader.displayImage(comment.getAuthorAvatar(),
					viewHolder.avatar);

			viewHolder.content
					.setText(activity.getString(R.string.discuss_to) + "("
							+ comment.getTargetNickname() + ")"
							+ activity.getString(R.string.say)
							+ comment.getComment());

			// The video branch loads the video's cover image into the thumbnail instead of a photo
			// URL.
			imageLoader.displayImage(comment.getVideoImage(), viewHolder.photo);

			viewHolder.photo.setOnClickListener(new CommentClickListener(
					comment));
		}

		// Both branches pass the same comment fields. Only the final ismine flag differs, and it
		// is true when the current user owns the commented item.
		if (userId == comment.getOwnerUid()) {

			viewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showDiscussDialog(comment.getType(), comment.getVideoId(),
							comment.getCommentId(), comment.getPhotoId(),
							comment.getAuthorUid(), comment.getAuthorNickname(),
							true);

				}
			});

		} else {

			viewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showDiscussDialog(comment.getType(), comment.getVideoId(),
							comment.getCommentId(), comment.getPhotoId(),
							comment.getAuthorUid(), comment.getAuthorNickname(),
							false);
				}
			});
		}

		return convertView;
	}

	/**
	 * Captures the row's comment. Only photo comments (type 1) react, so tapping a video thumbnail
	 * does nothing.
	 */
	class CommentClickListener implements View.OnClickListener {

		private PhotoComment comment;

		public CommentClickListener(PhotoComment comment) {

			this.comment = comment;
		}

		@Override
		public void onClick(View v) {

			if (comment.getType() == 1) {

				openPhotoScroll(comment);
			}
		}

	}

}
