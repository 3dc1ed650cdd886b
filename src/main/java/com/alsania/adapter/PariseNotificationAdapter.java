/*
 * Lists notifications held as ShowInfo items, drawing photo notifications (type 1) and video
 * notifications (type 5) in a recycled cell. getView binds the item's avatar, nickname, dateline
 * and picture, then attaches listeners. ParisePhotoClickListener on the picture opens a
 * single-photo viewer. One PariseNotificationClickListener class serves both the avatar and the
 * thanks button, choosing its target activity by the clicked view's id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.ShowInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GlobalDataHolder;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PariseNotificationAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null, in which case getCount returns 0.
	 */
	private List<ShowInfo> mItems;
	
	ImageLoader mImageLoader;
	LayoutInflater mInflater;

	public PariseNotificationAdapter(Context context,
			List<ShowInfo> items) {
		mContext = context;
		mItems = items;
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mItems != null) {
			return mItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than the ShowInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PariseViewHolder holder = null;
		// A new cell inflates parise_notification_cell and stores a PariseViewHolder on its tag;
		// recycled cells reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.parise_notification_cell,
					null);
			holder = new PariseViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_parise_notification_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_name);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_dateline);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_audio_time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_parise_notification_photo);
			holder.statements = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_statements);
			holder.thanksButton = (Button) convertView
					.findViewById(R.id.bt_parise_back_thanks);
			holder.videoPlay = (ImageView) convertView.findViewById(R.id.iv_parise_notification_video_play);
			convertView.setTag(holder);
		} else {
			holder = (PariseViewHolder) convertView.getTag();
		}
		// The duration view starts hidden on every bind, so a recycled cell keeps no duration from
		// an earlier item; only a type 1 item with a non-empty audio URL shows it again.
		holder.time.setVisibility(View.GONE);
		if(mItems != null && mItems.size() > 0 && position < mItems.size()){
			ShowInfo photo = mItems.get(position);
			// Type 1 hides the play icon and shows the photo from getInfo; type 5 shows the play
			// icon and the video's image. Other types set only the two listeners below.
			if (photo.getType() == 1) {
				holder.videoPlay.setVisibility(View.GONE);
				mImageLoader.displayImage(photo.getAvatar(), holder.avatar);
				holder.name.setText(photo.getNickname());
				if (!TextUtils.isEmpty(photo.getInfo().getAudioUrl())) {
					holder.time.setVisibility(View.VISIBLE);
					// The duration is followed by a double-quote mark, so a duration of 12
					// displays as 12 and a quote.
					holder.time.setText(photo.getInfo().getDuration() + "\"");
				}else{
					holder.time.setVisibility(View.GONE);
				}
				holder.statements.setText(R.string.parise_photo);
				holder.dateline.setText(Utils.formatDateline(photo.getDateline()));
				mImageLoader.displayImage(photo.getInfo().getUrl(), holder.image);
				holder.image.setOnClickListener(new ParisePhotoClickListener(photo));
			}else if(photo.getType() == 5){
				holder.videoPlay.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(photo.getAvatar(), holder.avatar);
				holder.name.setText(photo.getNickname());
				holder.statements.setText(R.string.parise_video);
				holder.dateline.setText(Utils.formatDateline(photo.getDateline()));
				mImageLoader.displayImage(photo.getVideoImage(), holder.image);
				holder.image.setOnClickListener(new ParisePhotoClickListener(photo));
			}
			// Both views get the same listener class; its onClick tells them apart by view id.
			holder.thanksButton.setOnClickListener(new PariseNotificationClickListener(photo));
			holder.avatar.setOnClickListener(new PariseNotificationClickListener(photo));
		}
		return convertView;
	}

	private class PariseViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView time;
		private TextView dateline;
		private ImageView image;
		private ImageView videoPlay;
		private TextView statements;
		private Button thanksButton;
	}
	
	private class ParisePhotoClickListener implements View.OnClickListener{

		/**
		 * Taken from getRoomTime of the stored user when the listener is built, and compared with
		 * the photo owner's uid on click.
		 */
		private int mUid;
		private ShowInfo mPhoto;
		
		public ParisePhotoClickListener(ShowInfo photo) {
			mPhoto = photo;
			mUid = PreferenceUtils.loadUser(mContext)
					.getRoomTime();
		}
		
		@Override
		public void onClick(View view) {
			// Only photo notifications act; a tap on a type 5 item's image does nothing here.
			if (mPhoto.getType() == 1) {
				List<AlbumPhoto> items = new ArrayList<AlbumPhoto>();
				items.add(mPhoto.getInfo());
				// The viewer reads its items from GlobalDataHolder, so the single photo is cached
				// there before the activity starts, and index 0 selects it.
				GlobalDataHolder.setCachedItems(items);
				Intent intent = new Intent();
				intent.setClass(mContext, PhotoScrollActivity.class);
				intent.putExtra("index", 0);
				// The stored user's value, compared with the photo owner's uid, decides between
				// the two phototype values.
				if (mUid == mPhoto.getInfo().getUid()) {
					intent.putExtra("phototype", 1); // 我的照片
				} else {
					intent.putExtra("phototype", 2);
				}
				intent.putExtra("relation", 3);
				intent.putExtra("fnickname", mPhoto.getInfo().getNickname());
				intent.putExtra("fuid", mPhoto.getInfo().getUid());
				intent.putExtra("favatar", mPhoto.getInfo().getAvatar());
				intent.putExtra("gender", mPhoto.getInfo().getGender());
				mContext.startActivity(intent);
			}
		}
		
	}
	
	private class PariseNotificationClickListener implements View.OnClickListener{

		private ShowInfo mPhoto;
		
		public PariseNotificationClickListener(ShowInfo photo) {
			mPhoto = photo;
		}
		
		@Override
		public void onClick(View view) {
			Intent intent;
			// The avatar opens CardActivity for the notifying user's uid; the thanks button opens
			// ChatActivity with that user's uid, avatar, nickname and gender. Any other view id
			// returns before startActivity, so nothing is launched.
			switch (view.getId()) {
			case R.id.iv_parise_notification_avatar:
				intent = new Intent();
				intent.setClass(mContext, CardActivity.class);
				intent.putExtra("id", mPhoto.getUid());
				break;
			case R.id.bt_parise_back_thanks:
				intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("fuid", mPhoto.getUid());
				intent.putExtra("favatar", mPhoto.getAvatar());
				intent.putExtra("fnickname", mPhoto.getNickname());
				intent.putExtra("f_gender", mPhoto.getGender());
				break;
			default:
				return;
			}
			mContext.startActivity(intent);
		}
		
	}

}
