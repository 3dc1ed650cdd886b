/*
 * Binds a list of RoomInfo chat records to list rows, drawing each record as a left-hand bubble
 * for other senders, a right-hand bubble for the logged-in user, or a full-width notice, gift or
 * prize row chosen by its type code. getView reuses one inflated layout per row through
 * ViewHolder. It first hides optional sections and clears click listeners, then turns on only the
 * parts the record needs. Taps go to AvatarClickListener, which opens a user card, or to
 * MessageClickListener, which plays voice clips through the shared AudioPlayer, opens videos or
 * shows large images. Playback state lives in playingAudioUrl, each record's index field and two
 * shared AnimationDrawables, so one clip at a time is tracked as playing.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.huantansheng.easyphotos.ui.VideoPlayActivity;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.FoxMessageDao;
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.fragments.BigAvatarFragment;
import com.alsania.utils.AppLog;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.utils.emoji.EmojiSpanBuilder;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.utils.span.ImageSpanHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatAdapter extends BaseAdapter {

	/**
	 * 提示用户采取的操作
	 *
	 */
	public interface ChatActionListener {
		/**
		 * Called by the thanks button of a type 22 row with a string-resource text and a delay of
		 * 1.
		 */
		void sendMessage(String message, int delay);

		/**
		 * Receives the title of the type 22 record whose thanks button was tapped, after that
		 * record has been deleted.
		 */
		void showNotice(String message);

		/**
		 * 使用道具卡
		 * 
		 * @param propId
		 *            道具卡ID
		 */
		void useProp(int propId);

		/**
		 * 购买道具卡
		 * 
		 * @param propId
		 */
		void buyProp(int propId);
	}

	/**
	 * Shared with the caller rather than copied. MessageClickListener writes the index field of
	 * its entries, and updateMessages swaps the whole reference.
	 */
	private List<RoomInfo> messages;
	private UserLoginPrefs sessionManager;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private MenuItem.OnMenuItemClickListener menuClickListener;
	private FoxMessageDao serviceProvider;
	/**
	 * One instance serves every right-hand row. It is moved onto whichever row's icon is playing,
	 * so only one right-hand row can animate at a time.
	 */
	private AnimationDrawable meAudioAnimation;
	private AnimationDrawable youAudioAnimation;
	private ChatActionListener actionListener;
	/**
	 * URL last handed to audioPlayer.play. A tap compares against it to decide whether to toggle
	 * the current clip or switch to another one.
	 */
	private String playingAudioUrl;
	private AudioPlayer audioPlayer;
	private ChatMessageDao giftProvider;
	private BaseActivity activity;
	private String partnerAvatarUrl;
	private String highlightKeyword; // 需要高亮的关键字
	private AudioManager audioManager;
	/** The ringer mode and music volume that earpiece playback changed, -1 while nothing is changed. */
	private int savedRingerMode = -1;
	/**
	 * Music volume captured before earpiece playback raised it to maximum; read only while
	 * savedRingerMode is not -1.
	 */
	private int savedMusicVolume;
	private boolean avatarLocked = false;
	/**
	 * Compared with each record's roomId to decide whether the record is drawn on the user's own
	 * side or the other side.
	 */
	private int userId;
	/**
	 * Used for the user's own avatar and as the receiver picture in gift rows drawn on the other
	 * side.
	 */
	private String myAvatarUrl;
	private UserInfo currentUser;

	/**
	 * Reads the stored user at once, so a stored user must exist before the adapter is built.
	 * partnerAvatarUrl is used only for the receiver picture in the user's own gift rows.
	 */
	public ChatAdapter(BaseActivity activity, MenuItem.OnMenuItemClickListener menuClickListener, List<RoomInfo> messages, String partnerAvatarUrl, ChatMessageDao giftProvider, ChatActionListener actionListener) {
		this.currentUser = PreferenceUtils.loadUser(activity);
		this.userId = currentUser.getUserId();
		this.myAvatarUrl = currentUser.getAvatar();
		this.partnerAvatarUrl = partnerAvatarUrl;
		this.giftProvider = giftProvider;
		this.activity = activity;
		this.actionListener = actionListener;
		this.menuClickListener = menuClickListener;
		this.messages = messages;
		imageLoader = ImageLoader.getInstance(activity);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		serviceProvider = FoxMessageDao.getInstance();
		sessionManager = UserLoginPrefs.getInstance();
		audioPlayer = AudioPlayer.getInstance();
		meAudioAnimation = new AnimationDrawable();
		youAudioAnimation = new AnimationDrawable();
		// Each side gets three frames of 300 ms, a 900 ms cycle, and setOneShot(false) makes it
		// loop until stop is called.
		meAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_one), 300);
		meAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_two), 300);
		meAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_three), 300);
		meAudioAnimation.setOneShot(false);
		youAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_one), 300);
		youAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_two), 300);
		youAudioAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_three), 300);
		youAudioAnimation.setOneShot(false);
	}

	/**
	 * Stops only the shared player; it neither calls restoreAudioMode nor resets any record's
	 * index, so those keep their last values.
	 */
	public void stopAudio() {
		audioPlayer.stop();
	}

	/**
	 * Holds the looked-up child views of one inflated row. It is stored as the row's tag, so a
	 * recycled row skips every findViewById call.
	 */
	private class ViewHolder {
		ImageView mePlayIcon, otherPlayIcon;
		TextView timeText;
		RelativeLayout youLayout;
		ImageView youAvatar;
		TextView youNickname, youContent, youSendButton;
		LinearLayout youContentLayout;
		RelativeLayout youBitmapLayout;
		ImageView youBitmap;
		ProgressBar youAudioProgress;
		ImageView youAudioIcon;
		LinearLayout giftLayout;
		ImageView giftSenderAvatar, giftReceiverAvatar, giftImage;
		TextView giftNum, giftNickname;
		RelativeLayout prizeLayout;
		TextView prizeText;
		RelativeLayout meLayout;
		ImageView meTextState, meImageState;
		LinearLayout meTextContent, meImageContent;
		TextView meContent;
		ImageView meBitmap, meAvatar, meAudioIcon;
		ProgressBar meAudioProgress;
		LinearLayout meAudioPlayer;
		LinearLayout iceBreakingLayout;
		ImageView iceBreakingAvatar;
		TextView iceBreakingMessage;
		Button thanksButton;
		RelativeLayout propGuideLayout;
		ImageView chatStateFailed, messageStateFailed, meTextSending, meImageSending;
	}

	public void setHighlightKeyword(String highlightKeyword) {
		this.highlightKeyword = highlightKeyword;
	}

	/**
	 * The new list is visible to getCount at once. With isNotify false, the rows are redrawn only
	 * when something later calls notifyDataSetChanged.
	 */
	public void updateMessages(List<RoomInfo> list, boolean isNotify) {
		messages = list;
		if (isNotify)
			notifyDataSetChanged();
	}

	/**
	 * 头像是否被锁住（不允许点击）
	 */
	public void setAvatarLocked(boolean isAvatarLocked) {
		avatarLocked = isAvatarLocked;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly, so they
		// must not be reached while it is null.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever records are inserted or removed ahead of a
		// row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are cached only when no recycled view is offered;
		// otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chat_lv_item, null);
			holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.ll_gift);
			holder.giftSenderAvatar = (ImageView) convertView.findViewById(R.id.iv_gift_uid);
			holder.giftReceiverAvatar = (ImageView) convertView.findViewById(R.id.iv_gift_fuid);
			holder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_id);
			holder.giftNum = (TextView) convertView.findViewById(R.id.tv_gift_num);
			holder.giftNickname = (TextView) convertView.findViewById(R.id.tv_gift_nickname);
			holder.prizeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_prize);
			holder.prizeText = (TextView) convertView.findViewById(R.id.tv_prize);

			holder.timeText = (TextView) convertView.findViewById(R.id.tv_chat_time);
			holder.youLayout = (RelativeLayout) convertView.findViewById(R.id.ll_chat_you);
			holder.youAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_you_avatar);
			holder.youNickname = (TextView) convertView.findViewById(R.id.tv_you_nickname);
			holder.youContent = (TextView) convertView.findViewById(R.id.tv_chat_you_context);
			holder.youBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_you_bitmap);
			holder.youBitmapLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_you_bitmap);
			holder.youSendButton = (TextView) convertView.findViewById(R.id.btn_chat_you_send);
			holder.youContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_linearLayout1);
			holder.youAudioIcon = (ImageView) convertView.findViewById(R.id.im_chat_you_audio);
			holder.youAudioProgress = (ProgressBar) convertView.findViewById(R.id.im_chat_you_bar);
			holder.meAudioPlayer = (LinearLayout) convertView.findViewById(R.id.ll_chat_me_auido_player);
			holder.meLayout = (RelativeLayout) convertView.findViewById(R.id.ll_chat_me);
			holder.meTextContent = (LinearLayout) convertView.findViewById(R.id.fl_me_content_text);
			holder.meImageContent = (LinearLayout) convertView.findViewById(R.id.fl_me_content_img);
			holder.meTextState = (ImageView) convertView.findViewById(R.id.btn_chat_state_tv);
			holder.meImageState = (ImageView) convertView.findViewById(R.id.btn_chat_state_img);
			holder.meTextSending = (ImageView) convertView.findViewById(R.id.btn_chat_state_tv_sending);
			holder.meImageSending = (ImageView) convertView.findViewById(R.id.btn_chat_state_img_sending);
			holder.meAudioIcon = (ImageView) convertView.findViewById(R.id.im_chat_me_audio);
			holder.meAudioProgress = (ProgressBar) convertView.findViewById(R.id.im_chat_me_bar);
			holder.meContent = (TextView) convertView.findViewById(R.id.tv_chat_me_context);
			holder.meBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_me_bitmap);
			holder.mePlayIcon = (ImageView) convertView.findViewById(R.id.iv_play_me);
			holder.otherPlayIcon = (ImageView) convertView.findViewById(R.id.iv_play_other);
			holder.meAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_me_avatar);

			holder.iceBreakingLayout = (LinearLayout) convertView.findViewById(R.id.ll_icebreaking);// 破冰
			holder.iceBreakingAvatar = (ImageView) convertView.findViewById(R.id.iv_icebreaking_avatar);
			holder.iceBreakingMessage = (TextView) convertView.findViewById(R.id.tv_message);
			holder.thanksButton = (Button) convertView.findViewById(R.id.btn_thanks);
			holder.propGuideLayout = (RelativeLayout) convertView.findViewById(R.id.rl_propguide);
			holder.chatStateFailed = (ImageView) convertView.findViewById(R.id.iv_chat_state_failed);
			holder.messageStateFailed = (ImageView) convertView.findViewById(R.id.iv_message_state_failed);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show sections from the record it last displayed, so these start
		// hidden and each branch turns on its own.
		holder.iceBreakingLayout.setVisibility(View.GONE);
		holder.propGuideLayout.setVisibility(View.GONE);
		holder.meAudioProgress.setVisibility(View.GONE);
		holder.giftLayout.setVisibility(View.GONE);
		holder.chatStateFailed.setVisibility(View.GONE);
		holder.messageStateFailed.setVisibility(View.GONE);

		final RoomInfo message = messages.get(position);
		// Click listeners from the previous record bound to this row are cleared so a tap cannot
		// act on the wrong message.
		holder.youAvatar.setOnClickListener(null);
		holder.youSendButton.setOnClickListener(null);
		holder.thanksButton.setOnClickListener(null);
		holder.meAvatar.setOnClickListener(null);
		holder.youBitmap.setOnClickListener(null);
		holder.youContentLayout.setOnClickListener(null);
		holder.meBitmap.setOnClickListener(null);
		holder.meAudioPlayer.setOnClickListener(null);
		if (message != null) {
			// 相邻两条消息时间间隔大于5分钟,显示时间
			if (position == 0 || messages.get(position).getStartTime() - messages.get(position - 1).getStartTime() > 300) {
				holder.timeText.setVisibility(View.VISIBLE);
				Date date = new Date(message.getStartTime() * 1000L);
				// Formats in the device's default time zone and locale, with a new formatter for
				// each bound row.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String formatTime = sdf.format(date);
				holder.timeText.setText(formatTime);
			} else
				holder.timeText.setVisibility(View.GONE);
			// A roomId different from the user's own id puts the record on the left side; equal
			// ids go to the right-hand branch below.
			if (userId != message.getRoomId()) {
				/** 对方的消息,显示左边 */
				holder.youLayout.setVisibility(View.VISIBLE);
				holder.meLayout.setVisibility(View.GONE);// 隐藏右边
				holder.prizeLayout.setVisibility(View.GONE);// 幸运礼物
				holder.youContentLayout.setVisibility(View.VISIBLE);// 文字
				holder.youBitmapLayout.setVisibility(View.GONE);// 图片
				holder.youAudioIcon.setVisibility(View.GONE);
				// Customer-service senders get the configured service avatar and a visible
				// nickname. The nickname is taken from extra, with a string resource when extra is
				// empty.
				if (CustomerServiceManager.isServiceUid(message.getRoomId())) {// 是客服消息
					// 设置加载到客服头像
					imageLoader.displayImage(ResourceConfig.getCustomerServiceAvatar(), holder.youAvatar, new AvatarImageListener(holder.youAvatar));
					String serviceName = message.getExtra();
					holder.youNickname.setVisibility(View.VISIBLE);
					holder.youNickname.setText(StringUtils.isEmpty(serviceName) ? activity.getString(R.string.official_customer_service) : serviceName);
				} else {
					holder.youNickname.setVisibility(View.GONE);
					// 显示对方头像
					imageLoader.displayImage(message.getAddress(), holder.youAvatar, new AvatarImageListener(holder.youAvatar));
				}
				// Opens the sender's card unless avatarLocked is set.
				holder.youAvatar.setOnClickListener(new AvatarClickListener(message.getRoomId()));

				// The send button starts hidden; only types 20 and 21 turn it on.
				holder.youSendButton.setVisibility(View.GONE);
				// Types 20 and 21 both show name as text and open GiftActivity with fuid set to
				// the sender; only type 20 also passes status 1.
				if (message.getType() == 20) {
					holder.youContent.setText(message.getName());
					holder.youSendButton.setVisibility(View.VISIBLE);
					holder.youSendButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {// 送礼
							Intent i = new Intent(activity, GiftActivity.class);
							i.putExtra("fuid", message.getRoomId());
							i.putExtra("status", 1);
							activity.startActivity(i);
						}
					});
				} else if (message.getType() == 21) {
					holder.youContent.setText(message.getName());
					holder.youSendButton.setVisibility(View.VISIBLE);
					holder.youSendButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(activity, GiftActivity.class);
							i.putExtra("fuid", message.getRoomId());
							activity.startActivity(i);
						}
					});
				} else if (message.getType() == 22) {
					// 破冰消息
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);// 隐藏右边
					// The thanks button deletes the record through giftProvider by title and start
					// time. It then asks the action listener to send the thanks text and show a
					// notice; the deletion runs even when no action listener is set.
					holder.iceBreakingLayout.setVisibility(View.VISIBLE);
					imageLoader.displayImage(message.getAddress(), holder.iceBreakingAvatar);
					holder.iceBreakingMessage.setText(message.getName());
					holder.thanksButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							giftProvider.deleteMessage(message.getTitle(), message.getStartTime());
							if (actionListener != null) {
								actionListener.sendMessage(activity.getString(R.string.chat_thanks_gift), 1);
								actionListener.showNotice(message.getTitle());
							}
						}
					});
				} else if (message.getType() == 101) {
					// The guide row's text and button are looked up on every bind because
					// ViewHolder does not cache them. The button label comes from the record's url
					// field.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);// 隐藏右边
					holder.iceBreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView tv_guideMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button btn_useOrbuy = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					tv_guideMsg.setText(message.getName());
					btn_useOrbuy.setText(message.getUrl());
					btn_useOrbuy.setVisibility(View.VISIBLE);
					btn_useOrbuy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// latitude carries the prop id and longitude the action: 1 calls
							// useProp, 2 calls buyProp, any other value does nothing. For example,
							// latitude 7.0 and longitude 2.0 call buyProp(7).
							int propType = (int) message.getLatitude();
							int action = (int) message.getLongitude();
							if (action == 1) // 使用
								actionListener.useProp(propType);
							else if (action == 2) // 购买
								actionListener.buyProp(propType);
						}
					});
				} else if (message.getType() == 24) {
					// Same guide row as above but with the button hidden, so it shows only the
					// record's name.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);// 隐藏右边
					holder.iceBreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView tv_guideMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button btn_useOrbuy = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					btn_useOrbuy.setVisibility(View.GONE);
					tv_guideMsg.setText(message.getName());
				} else if (messages.get(position).getType() == 2) {
					holder.youContentLayout.setVisibility(View.GONE);
					holder.youBitmapLayout.setVisibility(View.VISIBLE);
					holder.otherPlayIcon.setVisibility(View.GONE);
					// AvatarImageListener resizes this view to a quarter of the screen width once
					// the cover loads.
					imageLoader.displayImage(message.getCover(), holder.youBitmap, R.drawable.chat_image_cell_placeholder, new AvatarImageListener(holder.youBitmap));
					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.youBitmap.setOnClickListener(new MessageClickListener(message, holder, position));
					// Image bubbles offer only a delete item, with menu id 1.
					holder.youBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							Intent i = new Intent();
							i.putExtra("id", message.getTitle());
							i.putExtra("time", message.getStartTime());
							i.putExtra("content", message.getName());
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							if (menuClickListener != null)
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
						}
					});
				} else if (messages.get(position).getType() == 3) {
					// Voice record: the bubble shows the clip length and an audio icon; tapping
					// the bubble is handled by MessageClickListener.
					holder.youContentLayout.setVisibility(View.VISIBLE);
					holder.meImageContent.setVisibility(View.GONE);
					holder.youBitmapLayout.setVisibility(View.GONE);
					holder.youAudioIcon.setVisibility(View.VISIBLE);
					// index 1 shows the loading spinner in place of the icon, and index 2 shows
					// the static last frame. Other values leave the icon as set just above.
					if (message.index == 1) {
						holder.youAudioProgress.setVisibility(View.VISIBLE);
						holder.youAudioIcon.setVisibility(View.GONE);
					} else if (message.index == 2) {
						holder.youAudioProgress.setVisibility(View.GONE);
						holder.youAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
					}
					holder.youSendButton.setVisibility(View.GONE);
					// Margins are raw pixels: a clip of 12 gets a 30 px left margin, and a clip of
					// 10 or less gets 20 px.
					if (message.getCount() > 10)
						((LinearLayout.LayoutParams) holder.youContent.getLayoutParams()).setMargins(30, 0, 10, 0);
					else
						((LinearLayout.LayoutParams) holder.youContent.getLayoutParams()).setMargins(20, 0, 10, 0);
					// The length is shown with two apostrophes appended, so a count of 12 reads
					// 12''.
					holder.youContent.setText(message.getCount() + "''");
					imageLoader.displayImage(message.getAddress(), holder.youAvatar, new AvatarImageListener(holder.youAvatar));
					holder.youContentLayout.setOnClickListener(new MessageClickListener(message, holder, position));
				} else if (message.getType() == 8) {
					// Video record: a 100 dp square thumbnail with the play overlay, loaded from
					// url through ImageLoadHelper.
					holder.youContentLayout.setVisibility(View.GONE);
					holder.youBitmapLayout.setVisibility(View.VISIBLE);
					holder.otherPlayIcon.setVisibility(View.VISIBLE);

					ViewGroup.LayoutParams lp = holder.youBitmap.getLayoutParams();
					lp.width = DensityUtils.dp2px(100.f);
					lp.height = lp.width;
					holder.youBitmap.setLayoutParams(lp);
					ImageLoadHelper.loadImageFixed(activity, message.getUrl(), R.drawable.chat_image_cell_placeholder, R.drawable.chat_image_cell_placeholder, holder.youBitmap);

					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.youBitmap.setOnClickListener(new MessageClickListener(message, holder, position));
					holder.youBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							// Adds delete with menu id 1 as item 0, which is the first item
							// because the menu starts empty here.
							addContextMenuItem(menu, 1, 0, message);
							if (menuClickListener != null)
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);

						}
					});
				} else if (message.getType() == 25) {
					// Gift row: the sender picture comes from address and the receiver picture is
					// the user's own avatar. Picture URL, nickname and count come from fields of
					// bgUrl.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);
					holder.giftLayout.setVisibility(View.VISIBLE);
					/***********
					 * 显示 uid, fuid , id, giftNum, nickname
					 *********/
					imageLoader.displayImage(message.getAddress(), holder.giftSenderAvatar);
					imageLoader.displayImage(myAvatarUrl, holder.giftReceiverAvatar);
					// bgUrl is split on the literal "||", so "a||b||c||d" gives four fields, with
					// index 0 used as the gift picture. At least four fields must be present or
					// the index 3 read throws.
					imageLoader.displayImage(message.getBgUrl().split("\\|\\|")[0], holder.giftImage);
					holder.giftNickname.setText(message.getBgUrl().split("\\|\\|")[1]);
					holder.giftNum.setText(message.getBgUrl().split("\\|\\|")[3]);
					holder.giftSenderAvatar.setOnClickListener(new AvatarClickListener(message.getRoomId()));
					holder.giftReceiverAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
				} else if (message.getType() == 26) {
					// The prize row stays hidden here. PrizeBannerListener shows it only after the
					// banner image at field index 3 of bgUrl arrives.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					holder.giftLayout.setVisibility(View.GONE);
					imageLoader.get(message.getBgUrl().split("\\|\\|")[3], new PrizeBannerListener(message, holder));

				} else if (message.getType() == 1) {
					// Lets links inside the text respond to taps.
					holder.youContent.setMovementMethod(LinkMovementMethod.getInstance());
					// Text with emoji goes through the emoji span builder. Other text is parsed as
					// HTML and is the only path that applies highlightKeyword.
					if (EmojiText.containsEmoji(message.getName())) {
						ImageSpanHelper.setSpannableText(holder.youContent, EmojiSpanBuilder.toSpannable(message.getName()));
					} else {
						// Newlines become <br> because HTML parsing collapses raw line breaks into
						// spaces.
						holder.youContent.setText(Html.fromHtml(message.getName().replace("\n", "<br>")));
						Utils.highlightText(activity, holder.youContent, highlightKeyword);
					}
				}
				// Checked after the type branches, so status 6 overrides whatever text they set
				// with a grey string resource and hides the send button.
				if (message.getStatus() == 6) {
					holder.youSendButton.setVisibility(View.GONE);
					holder.youContent.setText(activity.getString(R.string.chat_get_vip));
					holder.youContent.setTextColor(Color.parseColor("#919191"));
					holder.youContentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tip dialog appears only when checkVipNumLimit returns false; "5"
							// and 117 are passed through as given.
							if (!serviceProvider.checkVipNumLimit("5", currentUser.getUserId(), message.getMode())) {
								String str_sure = activity.getString(R.string.negative);
								String tips = serviceProvider.getPrivilegePrompt(117, message.getCapacity(), currentUser.getGender(), sessionManager.getVip() + "");
								Utils.showTipDialog(activity, tips, AppPrefs.VIP_TARGET, str_sure);
							}
						}
					});
				}
				// Left-side bubbles of type 3 get only delete (id 1). Every other type gets copy
				// (id 0) then delete (id 1), wired to the listener only when one was supplied.
				holder.youContentLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
						Intent i = new Intent();
						i.putExtra("id", message.getTitle());
						i.putExtra("time", message.getStartTime());
						i.putExtra("content", message.getName());
						if (message.getType() == 3) {
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							if (menuClickListener == null)
								return;
							menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
						} else {
							menu.add(0, 0, 0, activity.getString(R.string.menu_copy)).setIntent(i);
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							if (menuClickListener == null)
								return;
							menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
							menu.getItem(1).setOnMenuItemClickListener(menuClickListener);
						}
					}
				});
			} else {
				/**
				 * 我的信息，消息状态和内容显示,气泡显示
				 * 
				 */
				holder.youLayout.setVisibility(View.GONE);// 隐藏左边
				// Own messages show the right-hand bubble, and the status switch below picks the
				// delivery icon.
				holder.meLayout.setVisibility(View.VISIBLE);
				holder.prizeLayout.setVisibility(View.GONE);

				holder.meTextState.setVisibility(View.VISIBLE);// 消息状态图片
				// Status 1 shows green state icons, 3 orange ones, 2 the animated sending icons,
				// and 4 the failed icons. Any other status leaves the text state icon visible and
				// the others as the previous bind left them.
				int index = message.getStatus();
				switch(index) {
				case 1:
					holder.meTextState.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
					holder.meImageState.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
					holder.meTextState.setVisibility(View.VISIBLE);
					holder.meImageState.setVisibility(View.VISIBLE);
					holder.chatStateFailed.setVisibility(View.GONE);
					holder.messageStateFailed.setVisibility(View.GONE);
					holder.meTextSending.setVisibility(View.GONE);
					holder.meImageSending.setVisibility(View.GONE);
					break;
				case 4:
					holder.meTextState.setVisibility(View.GONE);
					holder.meImageState.setVisibility(View.GONE);
					holder.chatStateFailed.setVisibility(View.VISIBLE);
					holder.messageStateFailed.setVisibility(View.VISIBLE);
					holder.meTextSending.setVisibility(View.GONE);
					holder.meImageSending.setVisibility(View.GONE);
					break;
				case 2:
					holder.meTextState.setVisibility(View.GONE);
					holder.meTextSending.setVisibility(View.VISIBLE);
					// The sending resource must be an animation-list so the cast to
					// AnimationDrawable holds. Stopping before starting restarts it from the first
					// frame.
					holder.meTextSending.setImageResource(R.anim.chat_message_state_sending);
					AnimationDrawable anim = (AnimationDrawable) holder.meTextSending.getDrawable();
					if (anim.isRunning())
						anim.stop();
					anim.start();
					holder.meImageState.setVisibility(View.GONE);
					holder.meImageSending.setVisibility(View.VISIBLE);
					holder.meImageSending.setImageResource(R.anim.chat_message_state_sending);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.meImageSending.getDrawable();
					if (animationDrawable.isRunning())
						animationDrawable.stop();
					animationDrawable.start();
					holder.chatStateFailed.setVisibility(View.GONE);
					holder.messageStateFailed.setVisibility(View.GONE);
					break;
				case 3:
					holder.meTextState.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
					holder.meImageState.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
					holder.meTextState.setVisibility(View.VISIBLE);
					holder.meImageState.setVisibility(View.VISIBLE);
					holder.chatStateFailed.setVisibility(View.GONE);
					holder.messageStateFailed.setVisibility(View.GONE);
					holder.meTextSending.setVisibility(View.GONE);
					holder.meImageSending.setVisibility(View.GONE);
					break;
				}

				// Own image: same cover loading and delete-only menu as the left-side image
				// branch.
				if (message.getType() == 2) {
					holder.meTextContent.setVisibility(View.GONE);
					holder.meAudioIcon.setVisibility(View.GONE);
					holder.meImageContent.setVisibility(View.VISIBLE);
					holder.mePlayIcon.setVisibility(View.GONE);
					imageLoader.displayImage(message.getCover(), holder.meBitmap, R.drawable.chat_image_cell_placeholder, new AvatarImageListener(holder.meBitmap));
					imageLoader.displayImage(myAvatarUrl, holder.meAvatar, new AvatarImageListener(holder.meAvatar));
					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.meBitmap.setOnClickListener(new MessageClickListener(message, holder, position));
					holder.meBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							Intent i = new Intent();
							i.putExtra("id", message.getTitle());
							i.putExtra("time", message.getStartTime());
							i.putExtra("content", message.getName());
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							if (menuClickListener != null)
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);

						}
					});
					AppLog.logDebug("vvvvvvvvvvvvvvv", "image------11");
				} else if (message.getType() == 3) {
					// Own voice clip: same index handling and pixel margins as the left-side voice
					// branch, with taps on the player area.
					holder.meTextContent.setVisibility(View.VISIBLE);
					holder.meImageContent.setVisibility(View.GONE);
					holder.meAudioIcon.setVisibility(View.VISIBLE);
					if (message.index == 1) {
						holder.meAudioProgress.setVisibility(View.VISIBLE);
						holder.meAudioIcon.setVisibility(View.GONE);
					} else if (message.index == 2) {
						holder.meAudioProgress.setVisibility(View.GONE);
						holder.meAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
					}
					if (message.getCount() > 10)
						((LinearLayout.LayoutParams) holder.meContent.getLayoutParams()).setMargins(30, 0, 10, 0);
					else
						((LinearLayout.LayoutParams) holder.meContent.getLayoutParams()).setMargins(20, 0, 10, 0);
					holder.meContent.setText(message.getCount() + "''");
					imageLoader.displayImage(myAvatarUrl, holder.meAvatar, new AvatarImageListener(holder.meAvatar));
					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.meAudioPlayer.setOnClickListener(new MessageClickListener(message, holder, position));
					holder.meAudioPlayer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							Intent i = new Intent();
							i.putExtra("id", message.getTitle());
							i.putExtra("time", message.getStartTime());
							i.putExtra("content", message.getName());
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							if (menuClickListener != null)
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
						}
					});
				} else if (message.getType() == 8) {
					// Own video: same 100 dp square thumbnail as the left-side video branch.
					holder.meTextContent.setVisibility(View.GONE);
					holder.meAudioIcon.setVisibility(View.GONE);
					holder.meImageContent.setVisibility(View.VISIBLE);
					holder.mePlayIcon.setVisibility(View.VISIBLE);
					// Clears the bitmap a recycled row may still hold before the thumbnail load
					// starts.
					holder.meBitmap.setImageResource(0);
					ViewGroup.LayoutParams lp = holder.meBitmap.getLayoutParams();
					lp.width = DensityUtils.dp2px(100.f);
					lp.height = lp.width;
					holder.meBitmap.setLayoutParams(lp);
					ImageLoadHelper.loadImageFixed(activity, message.getUrl(), R.drawable.chat_image_cell_placeholder, R.drawable.chat_image_cell_placeholder, holder.meBitmap);
					imageLoader.displayImage(myAvatarUrl, holder.meAvatar, new AvatarImageListener(holder.meAvatar));
					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.meBitmap.setOnClickListener(new MessageClickListener(message, holder, position));
					holder.meBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							addContextMenuItem(menu, 1, 0, message);
							if (menuClickListener != null)
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
						}
					});
				} else if(message.getType() == 24){
					// Guide row without a button, drawn the same whichever side the record belongs
					// to.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);// 隐藏右边
					holder.iceBreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView tv_guideMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button btn_useOrbuy = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					btn_useOrbuy.setVisibility(View.GONE);
					tv_guideMsg.setText(message.getName());
				} else if (message.getType() == 25) {
					// Own gift row: unlike the left-side version, the receiver picture is
					// partnerAvatarUrl and the avatar clicks open the ids in mode and level.
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					holder.prizeLayout.setVisibility(View.GONE);
					holder.giftLayout.setVisibility(View.VISIBLE);
					/***********
					 * 显示 uid, fuid , id, giftNum, nickname
					 *********/
					imageLoader.displayImage(message.getAddress(), holder.giftSenderAvatar);
					imageLoader.displayImage(partnerAvatarUrl, holder.giftReceiverAvatar);
					imageLoader.displayImage(message.getBgUrl().split("\\|\\|")[0], holder.giftImage);
					holder.giftNickname.setText(message.getBgUrl().split("\\|\\|")[1]);
					holder.giftNum.setText(message.getBgUrl().split("\\|\\|")[3]);
					holder.giftSenderAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.giftReceiverAvatar.setOnClickListener(new AvatarClickListener(message.getLevel()));
				} else if (message.getType() == 26) {
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					holder.giftLayout.setVisibility(View.GONE);
					imageLoader.get(message.getBgUrl().split("\\|\\|")[3], new PrizeBannerListener(message, holder));
				} else {
					// Every type not matched above is drawn as emoji-aware text whose menu offers
					// copy, delete and resend with ids 0, 1 and 2.
					holder.meTextContent.setVisibility(View.VISIBLE);
					holder.meAudioIcon.setVisibility(View.GONE);
					holder.meImageContent.setVisibility(View.GONE);
					SpannableStringBuilder ssb = EmojiSpanBuilder.toSpannable(message.getName());
					holder.meContent.setText(ssb);
					ImageSpanHelper.setSpannableText(holder.meContent, ssb);
					imageLoader.displayImage(myAvatarUrl, holder.meAvatar, new AvatarImageListener(holder.meAvatar));

					holder.meAvatar.setOnClickListener(new AvatarClickListener(message.getMode()));
					holder.meContent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
							Intent i = new Intent();
							i.putExtra("id", message.getTitle());
							i.putExtra("time", message.getStartTime());
							i.putExtra("content", message.getName());
							menu.add(0, 0, 0, activity.getString(R.string.menu_copy)).setIntent(i);
							menu.add(0, 1, 0, activity.getString(R.string.menu_delete)).setIntent(i);
							menu.add(0, 2, 0, activity.getString(R.string.menu_resend)).setIntent(i);
							if (menuClickListener != null) {
								menu.getItem(0).setOnMenuItemClickListener(menuClickListener);
								menu.getItem(1).setOnMenuItemClickListener(menuClickListener);
								menu.getItem(2).setOnMenuItemClickListener(menuClickListener);
							}
						}
					});
				}
			}

		}
		// The same view is handed back for reuse; its holder stays attached as the tag.
		return convertView;
	}

	/**
	 * 打开用户详细名片
	 */
	private void openCardActivity(int toUid) {
		// The card is opened with the target user id as the int extra "id".
		Intent i = new Intent(activity, CardActivity.class);
		i.putExtra("id", toUid);
		activity.startActivity(i);
	}

	/**
	 * One class serves chat and gift avatars; the view id of the tapped view picks the behaviour.
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private int targetUid;

		public AvatarClickListener(int targetUid) {
			this.targetUid = targetUid;
		}

		@Override
		public void onClick(View view) {
			// Chat avatars fall through into the gift cases when unlocked. A tap on the right-hand
			// avatar with avatarLocked false opens the card, and with it true the switch breaks
			// first. Any other view id does nothing.
			switch (view.getId()) {
			case R.id.iv_chat_me_avatar:
			case R.id.iv_chat_you_avatar:
				// 头像锁住时不响应，礼物头像不受影响
				if (avatarLocked)
					break;
			case R.id.iv_gift_uid:
			case R.id.iv_gift_fuid:
				openCardActivity(targetUid);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 添加消息操作，复制-粘贴，删除，重发等
	 * 
	 * @param menu
	 * @param Id
	 * @param itemId
	 * @param message
	 */
	private void addContextMenuItem(ContextMenu menu, int Id, int itemId, RoomInfo message) {
		// Id selects both the label and the menu item id: 0 copy, 1 delete, 2 resend. Any other Id
		// returns without adding anything.
		int resId = 0;
		switch (Id) {
		case 0:
			resId = R.string.menu_copy;
			break;
		case 1:
			resId = R.string.menu_delete;
			break;
		case 2:
			resId = R.string.menu_resend;
			break;
		default:
			return;
		}
		Intent i = new Intent();
		i.putExtra("id", message.getTitle());
		i.putExtra("time", message.getStartTime());
		i.putExtra("content", message.getName());
		// The item carries an Intent with the record's title, start time and name, which the
		// supplied menu listener can read from the clicked item.
		menu.add(0, Id, 0, Utils.getResString(resId)).setIntent(i);
		if (menuClickListener != null)
			menu.getItem(itemId).setOnMenuItemClickListener(menuClickListener);
	}

	/** 点击消息的监听 **/
	private class MessageClickListener implements View.OnClickListener {
		/**
		 * Holds the record and the row views captured at bind time; callbacks update these views
		 * directly.
		 */
		private RoomInfo message;
		private ViewHolder holder;

		public MessageClickListener(RoomInfo message, ViewHolder holder, int position) {
			this.message = message;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			// Chooses the action from the tapped view's id: own voice player, other side's voice
			// bubble, or either picture.
			switch (view.getId()) {
			case R.id.ll_chat_me_auido_player:// 播放我方声音
				// In earpiece mode, playback is routed to the in-call path at full music volume,
				// and the ringer is forced to normal.
				if (sessionManager.isTele()) {
					// Values are saved only when nothing is saved yet, so a second tap during
					// earpiece playback cannot overwrite the originals. For example, silent ringer
					// and volume 5 are kept and later put back by restoreAudioMode.
					if (savedRingerMode == -1) {
						savedRingerMode = audioManager.getRingerMode();
						savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
					audioManager.setSpeakerphoneOn(false);
					activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
				} else {
					// Without earpiece mode only the mode is reset, and nothing is saved, so
					// restoreAudioMode later does nothing.
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				// The player is a singleton with one listener, so setting it before play ties the
				// callbacks to this tap's row; a later tap replaces it.
				audioPlayer.setPlayListener(new AudioPlayer.AudioPlayListener() {
					@Override
					public void onPrepared() {
						holder.meAudioProgress.setVisibility(View.GONE);
						holder.meAudioIcon.setVisibility(View.VISIBLE);
						holder.meAudioIcon.setImageDrawable(meAudioAnimation);
						if (meAudioAnimation.isRunning())
							meAudioAnimation.stop();
						meAudioAnimation.start();
						audioPlayer.resume();
						message.index = 3;
						holder.meAudioPlayer.setEnabled(true);
					}

					@Override
					public void onError(Exception e) {
						restoreAudioMode();
					}

					@Override
					public void onComplete() {
						if (meAudioAnimation != null) {
							meAudioAnimation.stop();
						}
						message.index = 2;
						holder.meAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
						restoreAudioMode();
					}
				});
				// A different clip resets every record to index 2, marks this one 1, starts the
				// new URL and redraws the whole list so other rows drop their playing state.
				if (!message.getUrl().equals(playingAudioUrl)) {
					// 其它录音
					for (int i = 0; i < messages.size(); i++)
						messages.get(i).index = 2;
					message.index = 1;
					if (meAudioAnimation.isRunning())
						meAudioAnimation.stop();
					playingAudioUrl = message.getUrl();
					audioPlayer.play(playingAudioUrl, activity);
					holder.meAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
					holder.meAudioProgress.setVisibility(View.VISIBLE);
					holder.meAudioIcon.setVisibility(View.GONE);
					notifyDataSetChanged();
					return;
				}
				// Same clip while not playing: it is started again, and only this record is
				// updated.
				if (!audioPlayer.isPlaying()) {
					playingAudioUrl = message.getUrl();
					if (meAudioAnimation.isRunning())
						meAudioAnimation.stop();
					audioPlayer.play(playingAudioUrl, activity);// 开始播放
					message.index = 1;
					holder.meAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
					holder.meAudioProgress.setVisibility(View.VISIBLE);
					holder.meAudioIcon.setVisibility(View.GONE);
					return;
				} else {
					// Same clip while playing: it stops, the icon returns to the static frame, and
					// audio settings are restored.
					if (meAudioAnimation.isRunning())
						meAudioAnimation.stop();
					holder.meAudioPlayer.setEnabled(true);
					holder.meAudioProgress.setVisibility(View.GONE);
					holder.meAudioIcon.setVisibility(View.VISIBLE);
					holder.meAudioIcon.setImageResource(R.drawable.chat_me_auido_three);
					message.index = 2;
					audioPlayer.stop();
					restoreAudioMode();
				}
				break;
			case R.id.ll_chat_linearLayout1:// 播放对方发送的声音
				// Clips from the other side reuse the shared player but never change the audio
				// mode, so restoreAudioMode is not called here.
				audioPlayer.setPlayListener(new AudioPlayer.AudioPlayListener() {
					@Override
					public void onPrepared() {
						holder.youAudioProgress.setVisibility(View.GONE);
						holder.youAudioIcon.setVisibility(View.VISIBLE);
						holder.youAudioIcon.setImageDrawable(youAudioAnimation);
						if (youAudioAnimation.isRunning()) {
							youAudioAnimation.stop();
						}
						youAudioAnimation.start();
						audioPlayer.resume();
						message.index = 3;
						holder.youContentLayout.setEnabled(true);
					}

					@Override
					public void onComplete() {
						if (youAudioAnimation != null) {
							youAudioAnimation.stop();
						}
						message.index = 2;
						holder.youAudioIcon.setImageResource(R.drawable.chat_you_auido_three);
					}

					@Override
					public void onError(Exception e) {
						message.index = 2;
					}

				});
				// A tap on the clip that is currently playing stops it; a tap on the same clip
				// when stopped plays it again.
				if (message.getUrl().equals(playingAudioUrl)) {
					if (audioPlayer.isPlaying()) {
						if (youAudioAnimation.isRunning())
							youAudioAnimation.stop();
						holder.youContentLayout.setEnabled(true);
						holder.youAudioProgress.setVisibility(View.GONE);
						holder.youAudioIcon.setVisibility(View.VISIBLE);
						holder.youAudioIcon.setImageResource(R.drawable.chat_you_auido_three);
						message.index = 2;
						audioPlayer.stop();
						return;
					}
					playingAudioUrl = message.getUrl();
					message.index = 1;
				} else {
					// Switching to another clip resets every record to index 2 before this one is
					// marked 1.
					for (int i = 0; i < messages.size(); i++)
						messages.get(i).index = 2;
					message.index = 1;
					youAudioAnimation.stop();
					playingAudioUrl = message.getUrl();
				}
				audioPlayer.play(playingAudioUrl, activity);// 开始播放
				holder.youAudioProgress.setVisibility(View.VISIBLE);
				holder.youAudioIcon.setVisibility(View.GONE);
				// The bubble is disabled while loading and enabled again in onPrepared or when the
				// clip is stopped by a tap.
				holder.youContentLayout.setEnabled(false);
				break;
			case R.id.tv_chat_me_bitmap:
			case R.id.tv_chat_you_bitmap:
				// For videos, an empty url means nothing can be played yet; status 2 and 4 each
				// show a toast, and other statuses show nothing.
				if (message.getType() == 8) {
					if (TextUtils.isEmpty(message.getUrl())) {
						// -1 marks that no toast is needed.
						int resId = -1;
						if (message.getStatus() == 2)
							resId = R.string.video_sending;
						else if (message.getStatus() == 4)
							resId = R.string.error_video_path;
						if (resId != -1)
							Utils.showToast(resId);
					} else {
						VideoPlayActivity.start(activity, message.getUrl());
					}
				} else
					showBigImage(message.getName(), message.getUrl());
				// Non-video pictures open a dialog with name passed as the small URL and url as
				// the large one.
				break;
			default:
				break;
			}
		}
	}

	/** Once one's own voice message stops, the mode, ringer and music volume that earpiece playback set go back. */
	private void restoreAudioMode() {
		if (savedRingerMode == -1)
			return;
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setRingerMode(savedRingerMode);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
		savedRingerMode = -1;
	}

	private void showBigImage(String title, String url) {
		// The dialog fragment gets the title as the normal URL and url as the large one, and is
		// shown under the tag "dialog".
		AlbumPhoto photo = new AlbumPhoto();
		photo.setUrl(title);
		photo.setBigUrl(url);
		BigAvatarFragment.newInstance(photo).show(activity.getSupportFragmentManager(), "dialog");
	}

	/**
	 * Builds the prize sentence by appending coloured pieces in a fixed order: black text, name in
	 * blue, black text, num and sourceNum in pink, an inline picture, black text, giftNum in pink,
	 * and closing black text.
	 */
	private SpannableStringBuilder buildPrizeText(String myName, String num, String sourceNum, String giftNum, Bitmap bitmap) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString space = new SpannableString("恭喜 ");
		space.setSpan(new ForegroundColorSpan(Color.BLACK), 0, space.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(space);
		SpannableString spannableMyName = new SpannableString(myName);
		spannableMyName.setSpan(new ForegroundColorSpan(Color.parseColor("#3E8BF5")), 0, spannableMyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(spannableMyName);
		SpannableString xini = new SpannableString(" 喜中 ");
		xini.setSpan(new ForegroundColorSpan(Color.BLACK), 0, xini.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(xini);
		SpannableString spannableNum = new SpannableString(num);
		spannableNum.setSpan(new ForegroundColorSpan(Color.parseColor("#FB92D0")), 0, spannableNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(spannableNum);
		SpannableString beishu = new SpannableString(" 倍 ");
		beishu.setSpan(new ForegroundColorSpan(Color.BLACK), 0, beishu.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(beishu);
		SpannableString spannableSourceNum = new SpannableString(sourceNum);
		spannableSourceNum.setSpan(new ForegroundColorSpan(Color.parseColor("#FB92D0")), 0, spannableSourceNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(spannableSourceNum);
		SpannableString tupian = new SpannableString("图片");
		// The placeholder characters are replaced on screen by the loaded bitmap, drawn
		// bottom-aligned.
		tupian.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {

			@Override
			public Drawable getDrawable() {
				BitmapDrawable l = new BitmapDrawable(activity.getResources(), bitmap);
				// A new 40 dp square drawable is built each time the span asks for one.
				l.setBounds(0, 0, DensityUtils.dp2px(activity, 40.0F), DensityUtils.dp2px(activity, 40.0F));
				return l;
			}
		}, 0, tupian.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tupian);
		SpannableString middle = new SpannableString(" 大奖，获得 ");
		middle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, middle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(middle);
		SpannableString giftSpannable = new SpannableString(giftNum);
		giftSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FB92D0")), 0, giftSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(giftSpannable);
		SpannableString end = new SpannableString(" 红钻！");
		end.setSpan(new ForegroundColorSpan(Color.BLACK), 0, end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(end);
		return ssb;
	}

	/**
	 * Fills a prize row when its banner image arrives; bgUrl must hold at least five
	 * "||"-separated fields.
	 */
	class PrizeBannerListener implements ImageLoader.ImageListener {
		private RoomInfo message;
		private ViewHolder holder;

		public PrizeBannerListener(RoomInfo message, ViewHolder holder) {
			this.message = message;
			this.holder = holder;
		}

		/**
		 * Load errors are ignored, so the prize row stays hidden.
		 */
		@Override
		public void onErrorResponse(VolleyError arg0) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer bitmap, boolean arg1) {
			Bitmap bitm = bitmap.getBitmap();
			// Field order is 0 name, 1 num, 2 sourceNum, 3 banner URL (used by getView), 4
			// giftNum. For example, "n||2||3||u||50" gives name n, num 2, sourceNum 3 and giftNum
			// 50.
			String myName = message.getBgUrl().split("\\|\\|")[0];
			String num = message.getBgUrl().split("\\|\\|")[1];
			String sourceNum = message.getBgUrl().split("\\|\\|")[2];
			String giftNum = message.getBgUrl().split("\\|\\|")[4];
			SpannableStringBuilder ssb = buildPrizeText(myName, num, sourceNum, giftNum, bitm);
			// The row is shown only after the text has been built.
			holder.prizeLayout.setVisibility(View.VISIBLE);
			holder.prizeText.setText(ssb);
		}
	}

	/**
	 * Shows loaded avatars rounded and picture bubbles scaled by aspect ratio; load errors leave
	 * the view unchanged.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AvatarImageListener(ImageView view) {
			imageView = view;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// do nothing
		}

		@Override
		public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
			// Picture bubbles get a quarter of the screen width and a height that keeps the
			// bitmap's ratio. On a 1080 px screen a 400x300 bitmap gives width 270 and height
			// 270*300/400 = 202 after integer division. Other views get the bitmap through
			// roundBitmap with 0.0f.
			if (imageView.getId() == R.id.tv_chat_me_bitmap || imageView.getId() == R.id.tv_chat_you_bitmap) {
				ViewGroup.LayoutParams para = imageView.getLayoutParams();
				para.width = DensityUtils.getScreenWidth(activity) / 4;
				para.height = DensityUtils.getScreenWidth(activity) / 4 * response.getBitmap().getHeight() / response.getBitmap().getWidth();
				imageView.setImageBitmap(response.getBitmap());
			} else
				imageView.setImageBitmap(Utils.roundBitmap(response.getBitmap(), 0.0f));
			AppLog.logDebug("vvvvvvvvvvvvvvv", "image------22");
		}
	}
}
