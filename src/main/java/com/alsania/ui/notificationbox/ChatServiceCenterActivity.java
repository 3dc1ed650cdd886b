/*
 * Shows a chat with a customer-service account whose uid lies between startUid and endUid.
 * Messages come from the local ChatMessageDao a page at a time into the shared messages list,
 * which ChatAdapter draws in the ListView. A sent text is saved first, then recorded as the recent
 * conversation and sent through MessageManager as JSON. An image or video first gets a saved
 * placeholder row and is then uploaded through executeTask; refresh receives the result and sends
 * the remote URLs. MessageReceiver reloads the list when a send succeeds or a message arrives, and
 * marks failed sends. Views used for input are wired only by init, which runs in the callback of
 * the first loadHistory in onCreate.
 */
package com.alsania.ui.notificationbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.GlideEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.leisi.ui.R;
import com.alsania.adapter.ChatAdapter;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.HttpHelper;
import com.alsania.net.NetConfig;
import com.alsania.provider.ChatMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.show.event.ChatEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ServiceChecker;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.emoji.EmojiBitmapSpanBuilder;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.view.emoji.EmojiView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat screen for customer service, also used in a banner mode where a preset report text is sent
 * automatically and the image and emoji buttons are hidden.
 */
@SuppressLint("InflateParams")
public class ChatServiceCenterActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
	/**
	 * Messages in display order, oldest first: pages are reversed before being put at the front,
	 * and reloads from MessageReceiver are reversed before they replace this reference. The same
	 * list object is passed to ChatAdapter on every updateMessages call.
	 */
	private List<RoomInfo> messages = new ArrayList<>();

	private InputMethodManager inputMethodManager;
	private Button leftNavButton;
	private TextView titleView;
	private ListView listView;
	private ChatAdapter adapter;
	private Button sendButton;
	private View imageButton;
	private View emojiButton;
	private EmojiView emojiView;
	private View coverView;
	private int myUid;
	private IntentFilter receiverFilter;
	private MessageReceiver receiver;
	private XmppConnectionManager xmppSession;
	private UserInfo currentUser;
	private int scrollState;
	private EditText inputEditText;
	private ChatMessageDao chatDatabase;
	/**
	 * Range of customer-service uids used for queries, read marks and accepting incoming senders;
	 * -1 means unset, and onCreate then reads both ends from the intent extras.
	 */
	private int startUid = ResourceConfig.getCustomerServiceMinUid();
	private int endUid = ResourceConfig.getCustomerServiceMaxUid();
	/**
	 * Only compared with 0: a value of 0 makes the next completed history load clear the list
	 * before adding its page.
	 */
	private int offset = 0;
	private int pageSize = 30;
	/**
	 * Set false once a page comes back shorter than pageSize; loadHistory and the scroll listener
	 * do nothing while it is false.
	 */
	private boolean hasMore = true;

	/**
	 * Current peer uid; MessageReceiver can move it to any sender inside the customer-service
	 * range.
	 */
	private int friendUid;
	private int friendRole;
	/**
	 * XMPP payload sent after login and after each incoming message whose type is not 4, so a
	 * received payload of this same type does not trigger another one.
	 */
	String pingPayload = "{\"type\":4,\"_seq\":\"0\"}";

	private float progress;

	ImageLoader imageLoader;
	private boolean emojiOpened;
	/**
	 * Set by finish and checked before each selected item in sendSelectedPhotos, so sending stops
	 * between items.
	 */
	private boolean stopped;
	/**
	 * Single-thread executor created in onCreate that sends picked photos and videos off the main
	 * thread; finish shuts it down with shutdownNow.
	 */
	private ExecutorService executor;
	private ClickHandler clickHandler;//点击事件
	private String friendAvatar = "";

	/**
	 * Handler made on the main thread with the activity; createMessage posts list work to it, and
	 * the failed-send broadcast sends it a message whose obj is 10f.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			progress = (Float)msg.obj;
			// Only a value of exactly 10 redraws the list and scrolls to the end; other values are
			// only stored in progress.
			if ((int)progress == 10) {
				adapter.updateMessages(messages, true);
				listView.setSelection(adapter.getCount());
			}
		};
	};

	private String friendNickname = "";
	Thread loadThread;
	
	/**
	 * Builds, saves and shows a placeholder media message with empty content; the media type is 2
	 * for images and 8 for videos. It returns null when there is no user or the insert fails, and
	 * callers then stop. It can run on the executor thread, so all view and list work is posted to
	 * uiHandler.
	 */
	private RoomInfo createMessage(String content, String extra, int mediaType) {
		if(currentUser == null) return null;
		long time = System.currentTimeMillis() / 1000;

		long seq = 0;
		// Sequence is one past the last message's create time, for example 500 gives 501; an empty
		// list gives 0.
		if (messages != null && messages.size() != 0) {
			seq = messages.get(messages.size() - 1).getCreateTime() + 1;
		}
		String badge = Utils.newMessageTag();
		final RoomInfo messageInfo = new RoomInfo(myUid, friendUid, null, mediaType, 2, time, myUid, content, 12, 13, myAvatar, currentUser.getLevel(), 0, extra, "", seq, currentUser.getDisplayName());
		messageInfo.setNote(badge);
		// The message is saved first. If the insert fails, null is returned and nothing is added
		// to the list.
		long id = -1;
		try {
			id = chatDatabase.insertMessage(messageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id < 0) {
			return null;
		}
		// The row id as a string is the message key for removeMessage, updateMediaMessage and the
		// failed-send broadcast, while the note tag is the key for updateSendState and
		// updateMediaUrls.
		messageInfo.setTitle("" + id);

		RoomMember recentChat = new RoomMember(myUid, friendUid, null, mediaType, 2, time, myUid, friendAvatar, currentUser.getLevel(), friendNickname, friendRole, friendUid);
		recentChat.setRemark(badge);
		// The input is cleared only when no resend text is pending, so a draft survives a resend.
		if(TextUtils.isEmpty(pendingText)) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					inputEditText.setText("");
				}
			});
		}
		try {
			chatDatabase.saveConversation(recentChat, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Adding to the list, the list refresh and the reset of pendingText are posted to the UI
		// thread, because the list, adapter and ListView must not be touched from the executor thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				messages.add(messageInfo);
				listView.setVisibility(View.VISIBLE);
				adapter.updateMessages(messages, true);
				listView.setSelection(adapter.getCount() - 1);
				pendingText = "";
			}
		});
		return messageInfo;
	}
	private String myAvatar;

	/**
	 * Posts a usage report with uid, app version, device model, network type and registration
	 * time; it needs currentUser to be non-null, and onCreate skips it in banner mode.
	 */
	private void reportClientInfo() {
		// 提交统计
		RequestParams params = new RequestParams();
		params.putParam("uid", myUid);
		PackageInfo packageInfo = Utils.getPackageInfo(this);
		params.putParam("appVersion", packageInfo.versionName);
		params.putParam("phoneType", Build.MODEL);
		// Any connection other than Wi-Fi is reported as 4G.
		if (Utils.isWifiConnected(this)) {
			params.putParam("network", "WIFI");
		} else {
			params.putParam("network", "4G");
		}
		params.putParam("createDateTime", currentUser.getRegisterTime());
		ResponseParser parser = new ResponseParser(1);
		String path = BaseHttpRequest.transform(NetConfig.SaveUserInfoPath, 1);
		BaseHttpRequest request = new BaseHttpRequest(path, params, parser, this);
		request.executeTextDefault(null);
	}

	/**
	 * Creates a type 8 placeholder, then compresses the video; on success the output path and its
	 * compressed flag go to uploadVideo.
	 */
	private void sendVideo(Photo media) {
		final RoomInfo message = createMessage("", "", 8);
		if (message == null) return;
		com.vincent.videocompressor.VideoCompressor.compress(
				media.path,
				media.size,
				new com.vincent.videocompressor.VideoCompressor.Callback() {
					@Override
					public void onFailure() {
						// Status 4 marks the message failed in memory and, through its note tag,
						// in the database.
						message.setStatus(4);

						chatDatabase.updateSendState(4, message.getNote());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(com.vincent.videocompressor.CompressResult result) {
						uploadVideo(result.outputPath, result.compressed, message);
					}
				}
		);
	}

	/**
	 * Sends a media message once its upload has finished. It skips a message with no saved row id,
	 * because that id is parsed as the send id.
	 */
	private void updateMediaMessage(RoomInfo messageInfo, int msgType, String content){
		if(messageInfo == null) return;
		if(TextUtils.isEmpty(messageInfo.getTitle())) return;
		// The database gets the URLs held at this point, before the video swap below, so for a
		// video the stored URL and cover are the local path set by refresh.
		chatDatabase.updateMediaUrls(messageInfo.getNote(), messageInfo.getUrl(), messageInfo.getCover());

		// For video the remote URL replaces both URL and cover in memory, so the JSON carries the
		// remote address; for images refresh has already set the big and small URLs.
		if(msgType == 8){
			messageInfo.setUrl(content);
			messageInfo.setCover(content);
		}
		String json = MessageFormatter.toJson(messageInfo, currentUser.getRole(), friendRole);
		MessageManager.getInstance(getApplicationContext()).send(friendUid, Integer.parseInt(messageInfo.getTitle()), json, chatDatabase);

	}

	private void loadHistory(final Runnable callback) {
		// Only one history load runs at a time, until its page is in the list. A call made while a
		// load is running is dropped, and its callback never runs.
		if (loadThread !=null){
			return;
		}
		if (hasMore){
			Utils.showProgressDialog(this);
			// The query offset is the number of rows already shown, taken before the thread
			// starts; for example, with 30 shown the next page starts at row 30.
			final int loadedCount = messages.size();
			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final List<RoomInfo> oldMessages = chatDatabase.queryMessages(myUid, startUid, endUid, loadedCount, pageSize);
					if (oldMessages != null) {
						// The page is reversed so it keeps the list's oldest-first order when
						// prepended; emoji are prefetched on this background thread before the UI
						// update.
						Collections.reverse(oldMessages);

			    		for (RoomInfo message : oldMessages) {
							EmojiPreloader.prefetch(message.getName());
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cleared on the UI thread together with the list update, so a new
								// load cannot start before this page is in the list.
								loadThread = null;
								if (offset == 0) {
									messages.clear();
								}
								// A short page ends paging: with pageSize 30, a page of 12 rows
								// sets hasMore to false.
								if (oldMessages.size() < pageSize) {
									hasMore = false;
								} else {
									hasMore = true;
								}
								// Computed before addAll, so it equals the new list size: 30 shown
								// plus 12 loaded gives 42, and after a clear it is just the page
								// size.
								offset = messages.size() + oldMessages.size();
								messages.addAll(0, oldMessages);
								Utils.dismissProgressDialog(ChatServiceCenterActivity.this);
								if (callback != null) {
									callback.run();
								}
							}
						});
					}
				}
			});
			loadThread.start();
		}
	}

	/**
	 * Starts the image upload as action 200074; refresh handles that action and reads the message
	 * back from the result map's messageInfo key.
	 */
	private void uploadImage(String filePath, RoomInfo messageInfo) {
		HashMap<Object, Object> map = new HashMap<>();
		map.put("uid", myUid);
		map.put("imagePath", filePath);
		map.put("newHandle", true);
		map.put("messageInfo", messageInfo);
		ServiceRequest serviceRequest = new ServiceRequest(200074, map);
		executeTask(serviceRequest, this);
	}
	/**
	 * Sends a text message. clear is true for the send button: the emoji panel is hidden and
	 * pending resend text replaces the input text. clear is false for the banner-mode report,
	 * which is sent without redrawing the list.
	 */
	private void sendTextMessage(String content, boolean clear) {
		long time = System.currentTimeMillis() / 1000;
		if (clear){
			emojiView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(pendingText)){
				content = pendingText;
			}
		}

		// Null, empty or whitespace-only content sends nothing and drops any pending resend text.
		if (content == null || content.equals("") || content.matches("\\s*")) {
			pendingText = "";
			return;
		}
		long seq = 0;
		// Same sequence rule as createMessage: last create time plus one, or 0 for an empty list.
		if (messages != null && messages.size() != 0) {
			seq = messages.get(messages.size() - 1).getCreateTime() + 1;
		}

		final RoomInfo messageInfo = new RoomInfo(myUid, friendUid, content, 1, 0, time, myUid, "", 12, 13, myAvatar, currentUser.getLevel(), 0, "", "", seq, currentUser.getDisplayName());
		messageInfo.setStatus(2);

		String badge = Utils.newMessageTag();
		messageInfo.setNote(badge);

		//本地存储
		long id = -1;
		try {
			id = chatDatabase.insertMessage(messageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id < 0) {
			return;
		}
		if(currentUser!=null) {
			RoomMember recentChat = new RoomMember(myUid, friendUid, content, 1, 2, time, myUid, friendAvatar, currentUser.getLevel(), friendNickname, friendRole, friendUid);
			recentChat.setSessionId(chatType);
			recentChat.setRemark(badge);
			// A resend leaves the typed input alone; only a normal send clears it.
			if (TextUtils.isEmpty(pendingText) && clear) {
				inputEditText.setText("");
			}
			try {
				chatDatabase.saveConversation(recentChat, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The row id is set as the title before formatting and sending, because the failed-send
		// broadcast matches on it.
		messageInfo.setTitle("" + id);

		String json = MessageFormatter.toJson(messageInfo, currentUser.getRole(), friendRole);
		MessageManager.getInstance(getApplicationContext()).send(friendUid, id, json, chatDatabase);

		messages.add(messageInfo);
		// The list is redrawn only after the emoji of the new text are ready, and only for the
		// send-button path.
		if (clear) {
			EmojiText.preloadThen(messageInfo.getName(), new EmojiText.Callback2() {
				@Override
				public void onReady() {
					adapter.updateMessages(messages, true);
					listView.setSelection(adapter.getCount());
				}
			});
		}

		pendingText = "";
	}
	/**
	 * Starts the video upload as action 200075; the compressed flag goes along so refresh can
	 * delete the compressed file if the upload fails.
	 */
	private void uploadVideo(String filePath, boolean cleaned, RoomInfo messageInfo) {
		HashMap<Object, Object> map = new HashMap<>();
		map.put("uid", myUid);
		map.put("videoPath", filePath);
		map.put("compressed", cleaned);
		map.put("messageInfo", messageInfo);
		ServiceRequest serviceRequest = new ServiceRequest(200075, map);
		executeTask(serviceRequest, this);
	}

	/**
	 * 逐个发送选中的图片和视频
	 * */
	private void sendSelectedPhotos(ArrayList<Photo> result) {
		// Reset at the start so a finished earlier batch does not block this one.
		stopped = false;
		for (int i = 0; i < result.size(); i++) {//遍历选中的照片
			if (stopped) {//已取消发送
				return;
			}
			Photo media = result.get(i);//得到照片
			if (!TextUtils.isEmpty(media.type)) {//确定是否有效
				// Each item has its own try, so one item that throws does not stop the rest; items
				// whose type contains "video" are sent as video, the rest as images.
				try {
					if(media.type.contains("video")){//确定是不是视频
						sendVideo(media);//发送视频
					}else{
						sendImage(media);//发送图片
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Resolves the picked image to a file path and compresses it; no placeholder is created when
	 * there is no URI or compression returns null, so a bad image leaves nothing in the list.
	 */
	private void sendImage(final Photo media){
		if(media.uri == null){
			return;
		}
		String result = PhotoUtils.getImagePath(media.uri, this);
		File compressedImage = PhotoUtils.compressImage(result, -1);
		if (compressedImage == null ){
			return;
		}
		final RoomInfo messageInfo = createMessage("", "", 2);
		if (messageInfo == null) return;
		uploadImage(compressedImage.getAbsolutePath(), messageInfo);
	}
	/**
	 * Removes the first message whose title equals the given row id, then redraws and scrolls to
	 * the end; a null id or no match changes nothing.
	 */
	public void removeMessage(String id) {
		if (id == null) return;
		int size = messages.size();
		for (int i = 0;i < size;i++){
			String mid = messages.get(i).getTitle();
			if (id.equals(mid)){
				messages.remove(i);
				adapter.updateMessages(messages, true);
				listView.setSelection(adapter.getCount());
				return;
			}
		}
	}
	/**
	 * Sends content of any message type, called from the adapter's sendMessage callback. Unlike
	 * sendTextMessage it does no blank check, always clears the input when there is a user, and
	 * redraws the list at once.
	 */
	public void sendMessageOfType(String message, int type) {
		long time = System.currentTimeMillis() / 1000;
		long seq = 0;
		if (messages != null && messages.size() != 0) {
			seq = messages.get(messages.size() - 1).getCreateTime() + 1;
		}
		final RoomInfo messageInfo = new RoomInfo(myUid, friendUid, message, type, 0, time, myUid, "", 12, 13, myAvatar, currentUser.getLevel(), 0, "", "", seq, currentUser.getDisplayName());
		messageInfo.setStatus(2);

		String badge = Utils.newMessageTag();
		messageInfo.setNote(badge);

		//本地存储
		long id = -1;
		try {
			id = chatDatabase.insertMessage(messageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id < 0) {
			return;
		}
		if(currentUser!=null) {
			RoomMember recentChat = new RoomMember(myUid, friendUid, message, type, 2, time, myUid, friendAvatar, currentUser.getLevel(), friendNickname, friendRole, friendUid);
			recentChat.setRemark(badge);
			try {
				chatDatabase.saveConversation(recentChat, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			inputEditText.setText("");
		}
		messageInfo.setTitle("" + id);
		messages.add(messageInfo);

		// Without a user the JSON stays empty but the send is still queued.
		String json = "";
		if(currentUser!=null) {
			json = MessageFormatter.toJson(messageInfo, currentUser.getRole(), friendRole);
		}
		MessageManager.getInstance(getApplicationContext()).send(friendUid, id, json, chatDatabase);

		adapter.updateMessages(messages, true);
		listView.setSelection(adapter.getCount());
	}

	@Override
	public void finish() {
		if (executor != null) {
			stopped = true;
			executor.shutdownNow();
			com.vincent.videocompressor.VideoCompressor.cancel();
		}

		// Pending HTTP requests are aborted on a separate thread so the main thread is not held.
		new Thread(){
			@Override
			public void run() {
				HttpHelper.abortAll();
			}
		}.start();
		super.finish();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessage(ChatEvent e) {
		switch (e.getType()) {
			case RECALLED_MESSAGE:{
				offset = 0;
				hasMore = true;
				messages.clear();
				loadHistory(new Runnable() {
					@Override
					public void run() {
						adapter.updateMessages(messages, true);
					}
				});
				break;
			}
		}
	}
	@Override
	public void init() {
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChatServiceCenterActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An older page loads only while the user drags or flings with the first row
				// visible; onScroll also fires after layout changes while idle, and those calls
				// are ignored.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem == 0 && hasMore) {
					loadHistory(new Runnable() {
						@Override
						public void run() {
							adapter.updateMessages(messages, true);
						}
					});
				}
			}
		});
		adapter.setHighlightKeyword(chatType);

		emojiButton =  findViewById(R.id.btn_chat_emoji);
		emojiButton.setOnClickListener(clickHandler);

		inputEditText = (EditText)findViewById(R.id.et_chat_context);
		// The input starts non-focusable so a tap reaches ClickHandler, which makes it focusable,
		// closes the emoji panel and shows the keyboard.
		inputEditText.setFocusable(false);
		inputEditText.setFocusableInTouchMode(false);
		inputEditText.setOnClickListener(clickHandler);
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the send button's look changes; the button stays clickable and
				// sendTextMessage does its own blank check.
				String target = s.toString().trim();
				if (TextUtils.isEmpty(target)) {
					sendButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
				} else {
					sendButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
				}
			}
		});

		sendButton = (Button)findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(clickHandler);


		imageButton = findViewById(R.id.btn_chat_image);
		imageButton.setOnClickListener(clickHandler);

		emojiView = (EmojiView)findViewById(R.id.emoji_view);
		emojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener() {
			@Override
			public void onEmojiClick(String emojiCode) {
				inputEditText.append(EmojiBitmapSpanBuilder.toBitmapSpannable(emojiCode));
			}
		});
		emojiView.setVisibility(View.GONE);
		// Banner mode allows text only, so the emoji and image buttons are hidden.
		if(bannerMode){
			emojiButton.setVisibility(View.GONE);
			imageButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Static, so it is shared by every instance; onCreate sets it from the isBanner extra and
	 * onDestroy resets it to false.
	 */
	public static boolean bannerMode;
	/**
	 * Set to "1" in onCreate and used as the adapter's highlight keyword and the session id of
	 * text conversations.
	 */
	private String chatType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 101:
					final ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
					if (photos == null || photos.size() == 0) return;
					// The executor exists from onCreate; after finish it has been shut down.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							sendSelectedPhotos(photos);
						}
					});
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		CharSequence content = item.getIntent().getExtras().getCharSequence("content");
		long time = item.getIntent().getExtras().getLong("time");
		String id = item.getIntent().getExtras().getString("id");
		if (item.getItemId() == 0) {
			if (!TextUtils.isEmpty(content)) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
			}
		} else if (item.getItemId() == 1) {
			chatDatabase.deleteMessage(id, time);
			removeMessage(id);
		} else if (item.getItemId() == 2) {
			if (!TextUtils.isEmpty(content)) {
				pendingText = content.toString();
				sendButton.performClick();
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_service_center);
		final Bundle extras = getIntent().getExtras();
		friendUid = extras.getInt("fuid");
		//拿到配置的头像
		friendAvatar = ResourceConfig.getCustomerServiceAvatar();
		if (TextUtils.isEmpty(friendAvatar)){
			friendAvatar = extras.getString("favatar");
		}
		//拿到配置的昵称
		friendNickname = ResourceConfig.getCustomerServiceNickname();
		if (TextUtils.isEmpty(friendNickname)){
			friendNickname = extras.getString("fnickname");
		}
		chatType = "1";

		// The -1 sentinel means no range was configured, so the caller must supply startUid and
		// endUid extras.
		if (startUid == -1) {
			startUid = extras.getInt("startUid");
			endUid = extras.getInt("endUid");
		}
		bannerMode = extras.getBoolean("isBanner",false);
		setLightMode();

		EventBus.getDefault().register(this);
		// Created before any album result can arrive; onActivityResult submits to it directly.
		executor = Executors.newSingleThreadExecutor();

		clickHandler = new ClickHandler();
		chatDatabase = new ChatMessageDao();


		currentUser = PreferenceUtils.loadUser(this);

		xmppSession = XmppConnectionManager.getInstance();
		listView = (ListView)findViewById(R.id.lv_chat_context);

		coverView = findViewById(R.id.view_cover);
		coverView.setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.tv_nav_title);
		// The title shows the nickname only if the session is online after the login attempt,
		// whether or not login or the ping threw; otherwise it shows the not-connected text.
		new Thread() {
			@Override
			public void run() {
				try {
					//登录
					xmppSession.loginByAccountType(currentUser.getUid());
					xmppSession.sendMessage("" + friendUid, pingPayload, ChatServiceCenterActivity.this);
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					if (xmppSession.isOnline()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								titleView.setText(friendNickname);
								if (bannerMode){
									// In banner mode, once online, the report text with showid and
									// reason is sent with clear false, so the input is untouched.
									sendTextMessage("showid:"+extras.getString("showid")+"\n封号原因:"+extras.getString("reason"),false);
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								titleView.setText("未连接");
							}
						});
					}

				}
			}
		}.start();

		if (currentUser != null) {
			myUid = currentUser.getUid();
			myAvatar = currentUser.getAvatar();
		}

		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.alsania.receive_openfiremsg");
		receiverFilter.addAction("com.alsania.send_openfiremsg_success");
		receiverFilter.addAction("com.alsania.send_openfiremsg_failed");
		receiverFilter.addAction("com.alsania.action_openfire_login_success");
		receiverFilter.addAction("com.alsania.action_openfire_connect_close");
		// Priority 1000 puts this receiver early in ordered broadcasts, and for the three message
		// actions it calls abortBroadcast so later receivers do not get them.
		receiverFilter.setPriority(1000);
		receiver = new MessageReceiver();

		adapter = new ChatAdapter(this, this, messages, friendAvatar, chatDatabase, new ChatAdapter.ChatActionListener() {
			@Override
			public void buyProp(int id) {

			}

			@Override
			public void useProp(int id) {

			}

			@Override
			public void showNotice(String messageId) {
				removeMessage(messageId);
			}

			@Override
			public void sendMessage(String content, int msgType) {
				sendMessageOfType(content, msgType);
			}
		});
		adapter.setAvatarLocked(true);
		// Everything that needs the loaded page or the input views runs in this callback, after
		// the first page is in the list.
		loadHistory(new Runnable() {
			@Override
			public void run() {
				leftNavButton = (Button)findViewById(R.id.btn_nav_left);
				leftNavButton.setOnClickListener(clickHandler);
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(21), DensityUtils.dp2px(20));
				lp3.addRule(RelativeLayout.CENTER_VERTICAL);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp3.rightMargin = DensityUtils.dp2px(8);
				titleView.setSelected(true);
				imageLoader = ImageLoader.getInstance(getApplicationContext());
				init();
				inputMethodManager = (InputMethodManager)inputEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
			}
		});
		if(!bannerMode) reportClientInfo();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		UnreadCounter.getInstance().setPrivateCount(chatDatabase.getUnreadTotal(currentUser.getUid()));//更新未读消息数
		if (bannerMode){
			MessageManager.getInstance(this).getHandler().removeCallbacksAndMessages(null);
			stopService(new Intent(this, ShowselfService.class));
			bannerMode = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (emojiView.isShown()) {
				emojiView.setVisibility(View.GONE);
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		CharSequence content = item.getIntent().getExtras().getCharSequence("content");
		long time = item.getIntent().getExtras().getLong("time");
		String id = item.getIntent().getExtras().getString("id");
		if (item.getItemId() == 0) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		} else if (item.getItemId() == 1) {
			chatDatabase.deleteMessage(id, time);
			removeMessage(id);
		} else if (item.getItemId() == 2) {

			if (!TextUtils.isEmpty(content)) {
				pendingText = content.toString();
				sendButton.performClick();
			}
		}
		return false;
	}
	@Override
	protected void onResume() {
		if(!ServiceChecker.isServiceRunning(ShowselfService.class)){
			Utils.startServiceCompat(this, new Intent(this, ShowselfService.class));
		}
		chatDatabase.markRead(1, myUid, startUid, endUid);
		UnreadCounter.getInstance().setPrivateCount(chatDatabase.getUnreadTotal(currentUser.getUid()));//更新未读消息数
		sendBroadcast(new Intent(PathConfig.notificationAction));//防止消息还有未读数
		// On API 33 and later the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, receiverFilter);
		}
		super.onResume();
	}
	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		int action = (Integer)params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> dataMap = (HashMap<Object, Object>)params[1];
		String message;
		int status;
		if (dataMap == null) {
			return;
		}
		status = (Integer)dataMap.get(NetConfig.StatusCodeKey);
		message = (String)dataMap.get(NetConfig.MessageKey);
		RoomInfo messageInfo;
		switch (action) {
			case 200074: {
				Object object = dataMap.get("messageInfo");
				if (object instanceof RoomInfo){
					messageInfo = (RoomInfo)object;
				} else {
					messageInfo = null;
				}
				// On success the keyboard and emoji panel close and the big and small URLs become
				// the message URL and cover before sending; this uses inputMethodManager, which is
				// set once the first page has loaded.
				if (status == 0) {
					String bigUrl = (String)dataMap.get("bigImg");
					String smallUrl = (String)dataMap.get("smallImg");
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					emojiView.setVisibility(View.GONE);
					if(messageInfo != null) {
						messageInfo.setUrl(bigUrl);
						messageInfo.setCover(smallUrl);
						updateMediaMessage(messageInfo, 2, "");
					}
				} else {
					if (messageInfo != null) {
						messageInfo.setStatus(4);
						chatDatabase.updateSendState(4, messageInfo.getNote());
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 200075: {
				Object object = dataMap.get("messageInfo");
				Object videoPathObj = dataMap.get("videoPath");
				Object cleanedObj = dataMap.get("compressed");
				if (object instanceof RoomInfo){
					messageInfo = (RoomInfo)object;
				} else {
					messageInfo = null;
				}
				String videoPath;
				if (videoPathObj instanceof String){
					videoPath = (String)videoPathObj;
				} else {
					videoPath = null;
				}
				boolean cleaned;
				if (cleanedObj instanceof Boolean){
					cleaned = (Boolean)cleanedObj;
				} else {
					cleaned = false;
				}
				if (status == 0) {
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					emojiView.setVisibility(View.GONE);
					Object videoUrlObj = dataMap.get("videoUrl");
					String videoUrl;
					if (videoUrlObj instanceof String){
						videoUrl = (String)videoUrlObj;
					} else {
						videoUrl = null;
					}

					// The video is sent only when the local path, the remote URL and the message
					// are all present; the local path is set first so the stored row points at the
					// local file.
					if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoUrl) && messageInfo != null) {
						messageInfo.setUrl(videoPath);
						messageInfo.setCover(videoPath);
						updateMediaMessage(messageInfo, 8, videoUrl);
					}
				} else {
					if (messageInfo != null) {
						messageInfo.setStatus(4);
						chatDatabase.updateSendState(4, messageInfo.getNote());
						adapter.notifyDataSetChanged();
					}
					// The file is deleted only when the compressed flag is true, so a path that
					// was not produced by compression is left alone.
					if (!TextUtils.isEmpty(videoPath) && cleaned) {
						File file = new File(videoPath);
						if (file.exists()){
							file.delete();
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}
	/**
	 * Text queued for resend by the context menus; sendTextMessage uses it when clear is true and
	 * always resets it to empty.
	 */
	String pendingText = "";

	/**
	 * Handles the message broadcasts while the screen is between onResume and onStop. Send success
	 * and incoming messages replace the list with a fresh query, a failed send marks one message
	 * status 4 and redraws through uiHandler, and login or close only change the title. The three
	 * message actions are aborted after handling.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("com.alsania.send_openfiremsg_success".equals(intent.getAction())) {
				// Re-queries as many rows as are shown, from offset 0, and reverses them, so the
				// visible count stays the same while send states refresh.
				final List<RoomInfo> list = chatDatabase.queryMessages(myUid, startUid, endUid, 0, messages.size());
				if (list != null && list.size() > 0) {
					EmojiText.preloadThen(list.get(0).getName(), new EmojiText.Callback2() {
						@Override
						public void onReady() {
							messages = list;
							Collections.reverse(messages);
							adapter.updateMessages(messages, true);
							listView.setSelection(adapter.getCount() -1);
						}
					});
				}
			} else if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				//接受发送过来的消息实体
				String from = bundle.getString("from");
				int type = bundle.getInt("type");

				// The sender id is parsed as an integer; a sender inside the range becomes the
				// peer, gets a ping unless the message type is 4, and the range is marked read.
				int id = Integer.parseInt(from);
				if (id >= startUid && id <= endUid){
					friendUid = id;
					if (type != 4) {
						xmppSession.sendMessage("" + friendUid, pingPayload, ChatServiceCenterActivity.this);
					}
					chatDatabase.markRead(1, myUid, startUid, endUid);

				}
				// One more row than is shown is queried, so the list grows by one to hold the new
				// message.
				final List<RoomInfo> list = chatDatabase.queryMessages(myUid, startUid, endUid, 0, messages.size() + 1);
				if (list != null && list.size() > 0) {
					EmojiText.preloadThen(list.get(0).getName(), new EmojiText.Callback2() {
						@Override
						public void onReady() {
							messages = list;
							Collections.reverse(messages);
							adapter.updateMessages(messages, true);
							listView.setSelection(adapter.getCount());
						}
					});
				}

			} else if ("com.alsania.send_openfiremsg_failed".equals(intent.getAction())) {
				if (messages != null) {
					// The failed message is found by matching msgid against each title parsed as a
					// long; -1 is used when the extra is absent.
					long id = intent.getLongExtra("msgid", -1);
					for (RoomInfo info : messages) {
						if (id == Long.parseLong(info.getTitle())) {
							info.setStatus(4);

							break;
						}
					}
				}
				// The value 10f makes uiHandler redraw the list and scroll to the end.
				Message msg = uiHandler.obtainMessage();
				msg.obj = 10f;
				uiHandler.sendMessage(msg);
			} else if ("com.alsania.action_openfire_login_success".equals(intent.getAction())) {
				titleView.setText(friendNickname);
				return;
			} else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
				titleView.setText("未连接");
				return;
			} else {
				return;
			}

			// Reached only for the three message actions, since the other branches return first.
			abortBroadcast();
		}

	}



	/**
	 * One listener for the back button, send, input field, emoji toggle and image picker, told
	 * apart by view id.
	 */
	private class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_nav_left:
					finish();
					break;
				case R.id.btn_chat_send: {
					sendTextMessage(inputEditText.getText().toString(), true);
					break;
				}
				case R.id.et_chat_context: {
					// Focus is turned on only here, on the first tap, because init made the input
					// non-focusable.
					inputEditText.setFocusable(true);
					inputEditText.setFocusableInTouchMode(true);
					inputEditText.requestFocus();
					emojiView.setVisibility(View.GONE);
					coverView.setVisibility(View.GONE);
					inputMethodManager.showSoftInput(inputEditText, 0);
					break;
				}
				case R.id.btn_chat_emoji: {
					listView.setSelection(adapter.getCount());
					inputEditText.setVisibility(View.VISIBLE);
					coverView.setVisibility(View.GONE);
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// emojiOpened is set on the first open, and from then on a tap while the panel
					// is shown hides it; the keyboard is hidden either way.
					if (emojiView.isShown() && emojiOpened) {
						emojiView.setVisibility(View.GONE);
					} else {
						emojiOpened = true;
						emojiView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case R.id.btn_chat_image:
					// 打开相册，最多选择 9 项，结果在 onActivityResult 的 101 中处理
					EasyPhotos.createAlbum(ChatServiceCenterActivity.this, false,true, GlideEngine.getInstance())
							.setFileProviderAuthority(ShowSelfApp.getInstance().getPackageName()+".fileprovider")
							.setCount(9)
							.setVideo(true)
							.start(101);
					break;
			}
		}
	}
}
