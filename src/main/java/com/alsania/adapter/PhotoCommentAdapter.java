/*
 * Shows the comments on one photo, each as a Friendship row with author avatar and name, a reply
 * line and a dateline, and lets the viewer delete or answer them. getView compares the author uid
 * and the addressed uid with the stored user's value. From that comparison, tapping the note calls
 * showCommentDialog with mode 1, 2 or 3. That method builds a bottom dialog whose buttons send a
 * delete request or start AddPhotoCommentActivity. The photo id, owner uid and type from the
 * constructor travel into those requests and intents.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Friendship;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.photo.AddPhotoCommentActivity;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.EmojiParser;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class PhotoCommentAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private List<Friendship> mComments;

	ImageLoader mImageLoader;
	LayoutInflater mInflater;

	/**
	 * Replaced on each showCommentDialog call; every button handler cancels whatever dialog this
	 * field holds when it runs.
	 */
	private Dialog mDialog;
	/**
	 * Read once in the constructor from getRoomTime of the stored user; getView compares it with
	 * each comment's getAuid and getBuid.
	 */
	private int mSelfUid;
	private int mPid;
	private int mFuid;
	private int mType;

	public PhotoCommentAdapter(BaseActivity context,
			List<Friendship> comments, int pid, int fuid, int type) {
		mActivity = context;
		mComments = comments;
		mFuid = fuid;
		mPid = pid;
		mType = type;
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelfUid = PreferenceUtils.loadUser(context).getRoomTime();
	}

	/**
	 * Mode 1 shows only btn_two, which deletes; mode 2 shows only btn_one, which opens the reply
	 * screen; mode 3 wires both and leaves their visibility as the layout sets it. Any other mode
	 * wires only cancel.
	 */
	private void showCommentDialog(final Friendship comment, int type) {
		mDialog = new Dialog(mActivity, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View containerView = inflater.inflate(R.layout.discuss_dialog, null);

		Button oneButton = (Button) containerView.findViewById(R.id.btn_one);
		Button twoButton = (Button) containerView.findViewById(R.id.btn_two);

		switch (type) {
		case 1:
			twoButton.setVisibility(View.VISIBLE);
			oneButton.setVisibility(View.GONE);
			twoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					HashMap<Object, Object> paramsDlt = new HashMap<Object, Object>();
					// The delete request carries the adapter's type and the comment's getMid as
					// comment_id, is built as a ServiceRequest with 10065, and is queued through
					// the activity's addTask.
					paramsDlt.put("type",mType);
					paramsDlt.put("comment_id", comment.getMid());
					ServiceRequest deleteCommentsRequest = new ServiceRequest(
							10065,
							paramsDlt);
					mActivity.addTask(deleteCommentsRequest, mActivity);
				}
			});

			break;

		case 2:
			twoButton.setVisibility(View.GONE);
			oneButton.setVisibility(View.VISIBLE);
			oneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					Intent intent = new Intent(mActivity,
							AddPhotoCommentActivity.class);
					intent.putExtra("pid", mPid);
					intent.putExtra("fuid", mFuid);
					// The reply addresses the comment's author: buid and bnickname come from
					// getAuid and getAnickname.
					intent.putExtra("buid", comment.getAuid());
					intent.putExtra("bnickname", comment.getAnickname());
					mActivity.startActivity(intent);
				}
			});
			break;
		case 3:
			oneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					Intent intent = new Intent(mActivity,
							AddPhotoCommentActivity.class);
					// Unlike mode 2, this reply intent also carries the type extra.
					intent.putExtra("type",mType);
					intent.putExtra("pid", mPid);
					intent.putExtra("fuid", mFuid);
					intent.putExtra("buid", comment.getAuid());
					intent.putExtra("bnickname", comment.getAnickname());
					mActivity.startActivity(intent);
				}
			});

			twoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					HashMap<Object, Object> paramsDlt = new HashMap<Object, Object>();
					paramsDlt.put("type", mType);
					paramsDlt.put("comment_id", comment.getMid());
					ServiceRequest deleteCommentsRequest = new ServiceRequest(
							10065,
							paramsDlt);
					mActivity.addTask(deleteCommentsRequest, mActivity);
				}
			});
			break;

		default:
			break;
		}
		Button cancelButton = (Button) containerView
				.findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.setContentView(containerView);
		Window dialogWindow = mDialog.getWindow();
		// The dialog fills the screen width, sizes to its content, sits at the bottom and closes
		// on a touch outside it.
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.BOTTOM);
		mDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	@Override
	public int getCount() {
		if (mComments != null) {
			return mComments.size();
		}
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_comment_cell, null);
			holder = new CommentViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_photo_comment_cell_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_name);
			holder.note = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_note);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_dateline);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_photo_comment);
			holder.revertButton = (Button) convertView
					.findViewById(R.id.btn_photo_comment_revert);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		if (mComments != null && mComments.size() > 0
				&& position < mComments.size()) {
			final Friendship FriendRelation = mComments.get(position);
			mImageLoader.displayImage(FriendRelation.getAavatar(),
					holder.avatar);
			holder.name.setText(FriendRelation.getAnickname());

			// append adds to existing text, so the note is cleared first; otherwise a recycled row
			// would keep the previous comment.
			holder.note.setText("");
			// The line is the discuss_to string, the addressed nickname in parentheses, the say
			// string, then the note with emoji parsed.
			holder.note.append(mActivity.getString(R.string.discuss_to) + "("
					+ FriendRelation.getBnickname() + ")"
					+ mActivity.getString(R.string.say));
			holder.note.append(EmojiParser.getInstance().parse(
					FriendRelation.getNote()));

			holder.dateline.setText(Utils.formatDateline(FriendRelation
					.getDateline()));

			// The author is the stored user: mode 1 (delete only), no reply button, and the row
			// click is cleared so a recycled row keeps no earlier listener.
			if (FriendRelation.getAuid() == mSelfUid) {
				holder.note.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCommentDialog(FriendRelation, 1);
					}
				});
				holder.revertButton.setVisibility(View.GONE);
				holder.layout.setOnClickListener(null);
			} else {
				// A comment addressed to the stored user gets mode 3, reply and delete; other
				// comments get mode 2, reply only. Both show the reply button and make the row
				// clickable through CommentClickListener.
				if (FriendRelation.getBuid() == mSelfUid) {
					holder.note.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showCommentDialog(FriendRelation, 3);
						}
					});
					holder.revertButton.setVisibility(View.VISIBLE);
					holder.layout.setFocusable(true);
					holder.layout.requestFocus();
					holder.layout.setOnClickListener(new CommentClickListener(FriendRelation));
				} else {
					holder.note.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showCommentDialog(FriendRelation, 2);
						}
					});
					holder.revertButton.setVisibility(View.VISIBLE);
					holder.layout.setFocusable(true);
					holder.layout.requestFocus();
					holder.layout.setOnClickListener(new CommentClickListener(FriendRelation));
				}
			}

			// The avatar opens CardActivity for the comment's author.
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int uid = FriendRelation.getAuid();

					Intent intent = new Intent();
					intent.setClass(mActivity, CardActivity.class);
					intent.putExtra("id", uid);
					mActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class CommentViewHolder {
		private ImageView avatar;
		private TextView dateline;
		private TextView name;
		private TextView note;
		private Button revertButton;
		private LinearLayout layout;
	}
	
	private class CommentClickListener implements View.OnClickListener{

		private Friendship comment;
		
		public CommentClickListener(Friendship comment) {
			this.comment = comment;
		}
		
		@Override
		public void onClick(View view) {
			// The author check is repeated against a fresh load of the stored user, and the reply
			// screen opens only when the hosting activity is a PhotoCommentsActivity.
			if (this.comment.getAuid() != PreferenceUtils.loadUser(mActivity).getRoomTime()) {// 不是自己发表的评论
				if (mActivity instanceof PhotoCommentsActivity) {

					int uid = this.comment.getAuid();

					Intent intent = new Intent(
							mActivity, AddPhotoCommentActivity.class);
					intent.putExtra("pid", mPid);
					intent.putExtra("fuid", mFuid);
					intent.putExtra("buid", uid);
					intent.putExtra("bnickname",
							this.comment.getAnickname());
					mActivity.startActivity(intent);
				}
			}
		}
		
	}

}
