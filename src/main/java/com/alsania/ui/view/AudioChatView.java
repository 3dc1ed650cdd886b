/*
 * Shows and drives a one-to-one chat panel inside an AudioShowActivity, with peers in the
 * configured customer-service uid range, backed by a ChatMessageDao and a messaging connection.
 * The constructor calls setCurrentChatUserInfo, which calls initView: it inflates the layout, logs
 * in and pings the peer on a background thread, builds the adapter and loads the first history
 * page. That page's callback wires the list and input widgets in initChatList. Every path shares
 * the messages list: sends append to it, history paging prepends to it, the receiver replaces it,
 * and each change is pushed to the adapter with updateMessages. Photos and videos go from the
 * picker through ioExecutor, a placeholder row from addMessage, an upload request, resultHandler
 * and notifyMessage. The receiver is registered on attach and unregistered on detach, and
 * release() stops background work.
 */
package com.alsania.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.huantansheng.easyphotos.EasyPhotos;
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
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.notificationbox.MessageManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.emoji.EmojiBitmapSpanBuilder;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.view.emoji.EmojiView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class AudioChatView extends RelativeLayout implements MenuItem.OnMenuItemClickListener, ActivityCallback
{
	/**
	 * Messages in display order, oldest first; the adapter is refreshed from this list, and the
	 * receiver may replace the whole reference with a fresh query result.
	 */
	private List<RoomInfo>	messages	= new ArrayList<>();
	/**
	 * Set from member.getLevel() at setup, and overwritten by the receiver whenever a sender in
	 * the customer-service uid range is heard from.
	 */
	private int				peerId		= 0;

	private String			peerNickname= "";

	/**
	 * Shown in the title bar while the connection is online; otherwise the title shows "未连接".
	 */
	private String			titleText		= "";
	/**
	 * Never changed in this class, so 0 is what every RoomMember and MessageFormatter.format call
	 * receives.
	 */
	private int				sessionType	= 0;
	private TextView		titleView;
	private Button			sendButton;
	private ListView		chatListView;
	private EditText		inputEdit;
	private View			emojiButton;
	private View			imageButton;
	private ChatAdapter		chatAdapter;
	private ImageView		backButton;
	private View.OnClickListener	clickHandler;
	private IntentFilter	receiverFilter;
	private InputMethodManager		inputMethodManager;
	/**
	 * Set once the emoji panel has been opened; after that, the emoji button hides the panel
	 * whenever it is visible.
	 */
	private boolean			emojiShown;
	private MessageReceiver	messageReceiver;
	private XmppConnectionManager			connectionManager;
	private UserInfo		userInfo;
	private ChatClickListener	clickListener;
	private EmojiView	emojiView;
	private int		userId;
	private String	userName;
	private String				chatType;
	private AudioShowActivity activity;
	/**
	 * Set by release(); sendPhotos checks it before each item, so a batch in progress stops at the
	 * next photo.
	 */
	private boolean destroyed;
	ImageLoader			imageLoader;
	private ChatMessageDao		chatDb;
	
	/**
	 * Holds the last history query thread; loadHistory refuses to start another while this one is
	 * alive.
	 */
	Thread loadThread;
	/**
	 * A single worker, so picked photos are compressed and inserted one at a time, in order, off
	 * the UI thread.
	 */
	private ExecutorService ioExecutor;
	/**
	 * Sent to the peer at startup, and again when a message other than type 4 arrives from a
	 * customer-service uid.
	 */
	String pingPayload = "{\"type\":4,\"_seq\":\"0\"}";

	/**
	 * Handles five actions; registered with priority 1000, it ends ordered broadcasts of the three
	 * message actions with abortBroadcast, so lower-priority receivers do not get them.
	 */
	public class MessageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
		    // isAttachedToWindow exists only from API 19, hence the version check; a detached view
		    // ignores the broadcast.
		    if (Build.VERSION.SDK_INT > 18)
		    {
		        if (!isAttachedToWindow())
                    return;
            }

			if ("com.alsania.send_openfiremsg_success".equals(intent.getAction()))
			{
				List<RoomInfo> list = null;

				// Re-reads the newest messages.size() rows, newest first, for uids
				// historyStart..historyEnd, so status changes after a send show up; for example,
				// 30 shown rows are re-read as the newest 30 and replace the list.
				list = chatDb.queryMessages(userId, historyStart, historyEnd, 0, messages.size());

				if (list != null && list.size() > 0)
				{
					// 取最新消息中的点位表情
					String msgKey = list.get(0).getName();
					final List<RoomInfo> finalList = list;

					EmojiText.Callback2 callback = new EmojiText.Callback2()
					{
						@Override
						public void onReady()
						{
							messages = finalList;
							Collections.reverse(messages);
							chatAdapter.updateMessages(messages, true);
							chatListView.setSelection(chatAdapter.getCount());
						}
					};

					// The list is swapped in only once the emoji in the newest message (index 0,
					// before the reverse) has been preloaded.
					EmojiText.preloadThen(msgKey, callback);
				}

			}
			else if ("com.alsania.receive_openfiremsg".equals(intent.getAction()))
			{
				Bundle bundle = intent.getExtras();
				// "from" must be a decimal uid string, since Integer.parseInt throws on anything
				// else.
				String from = bundle.getString("from");
				int type = bundle.getInt("type");
				int uid = Integer.parseInt(from);
				if (CustomerServiceManager.isServiceUid(uid))
				{
					peerId = uid;
					if (type != 4)
					{
						connectionManager.sendMessage(peerId + "", pingPayload, context);
					}

					// Marks this range's messages read, because the conversation is open while
					// they arrive.
					chatDb.markRead(1, userId, historyStart, historyEnd);
				}

				List<RoomInfo> list;

				// One more row than is shown, so the new incoming message is included: 20 shown
				// rows become 21.
				list = chatDb.queryMessages(userId, historyStart, historyEnd, 0, messages.size() + 1);

				if (list != null && list.size() > 0)
				{
					// 取最新消息中的点位表情
					String msgKey = list.get(0).getName();
					final List<RoomInfo> finalList = list;

					EmojiText.Callback2 callback = new EmojiText.Callback2()
					{
						@Override
						public void onReady()
						{
							messages = finalList;
							Collections.reverse(messages);
							chatAdapter.updateMessages(messages, true);
							chatListView.setSelection(chatAdapter.getCount());
						}
					};

					EmojiText.preloadThen(msgKey, callback);
				}

			}
			else if ("com.alsania.action_openfire_msg_sendfail"
					.equals(intent.getAction()))
			{
				if (messages != null)
				{
					long msgid = intent.getLongExtra("msgid", -1);
					for (RoomInfo info : messages)
					{
						// Titles hold the database row id as a string (set after insert). A
						// message whose title is still empty or non-numeric simply does not
						// match.
						if (String.valueOf(msgid).equals(info.getTitle()))
						{
							// Status 4 is the same value resultHandler and the compressor failure
							// path write for failed sends.
							info.setStatus(4);
							break;
						}
					}
				}
				// obj 10 selects uiHandler's refresh branch, which redraws the list and scrolls to
				// the end.
				Message msg = uiHandler.obtainMessage();
				msg.obj = 10;
				uiHandler.sendMessage(msg);
			}
			else if ("com.alsania.action_openfire_login_success".equals(intent.getAction()))
			{
				// These two title-only actions return early, so they are never aborted for other
				// receivers.
				titleView.setText(titleText);
				return;
			}
			else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction()))
			{
				titleView.setText("未连接");
				return;
			}
			else
			{
				return;
			}
			// Reached only by the three message actions; the two title actions and unknown actions
			// return before this line.
			abortBroadcast(); // 中断广播
		}
	}

	/**
	 * ioExecutor is created before setCurrentChatUserInfo, which builds the whole view
	 * synchronously through initView.
	 */
	public AudioChatView(AudioShowActivity activity, RoomMember member,
                         View.OnClickListener handler)
	{
		super(activity);
		clickHandler = handler;
		this.activity = activity;
		ioExecutor = Executors.newSingleThreadExecutor();
		setCurrentChatUserInfo(member);
	}

	/**
	 * Shared by the emoji, image, send and input-box views that initChatList registers it on.
	 */
	private class ChatClickListener implements OnClickListener
	{

		@Override
		public void onClick(final View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_chat_emoji:
					// 显示表情
					chatListView.setSelection(chatAdapter.getCount());
					inputHidden = true;
					// The keyboard is hidden before the panel is toggled, so the two never cover
					// the list together.
					inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (emojiView.isShown() && emojiShown)
					{
						emojiView.setVisibility(View.GONE);
					}
					else
					{
						emojiShown = true;
						emojiView.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.btn_chat_image:
					// Opens the picker for up to 9 items, videos allowed; result code 111 is what
					// onActivityResult matches to hand the picks to sendPhotos.
					EasyPhotos
							.createAlbum(activity, false, true, com.huantansheng.easyphotos.GlideEngine.getInstance())
							.setFileProviderAuthority(ShowSelfApp.getInstance().getPackageName()+ ".fileprovider")
							.setCount(9)
							.setVideo(true)
							.start(111);
					break;
				case R.id.btn_chat_send:
					emojiView.setVisibility(View.GONE);
					// Timestamps are in whole seconds.
					long time = System.currentTimeMillis() / 1000;
					String message;
					// A non-empty pendingText means the menu's "send again" item triggered this
					// click; its text is sent and the editor is left as it is.
					if (TextUtils.isEmpty(pendingText)) {
						message = inputEdit.getText().toString();
					} else {
						message = pendingText;
					}
					// Empty and whitespace-only input is not sent, but pendingText is still
					// cleared below.
					if (message != null && !message.equals("")
							&& !message.matches("\\s*"))
					{

						// The new message gets an ordering key one past the last message's create
						// time (last 500 gives 501), or 0 when the list is empty.
						long orderKey = 0;
						if (messages != null
								&& messages.size() != 0)
						{
							orderKey = messages
									.get(messages.size() - 1)
									.getCreateTime() + 1;
						}
						RoomInfo info = new RoomInfo(userId, peerId, message,
								1, 0, time, userId, "",
								12, 13, userInfo.getAvatar(), userInfo.getGender(), 0, "", "",
								orderKey, userName);
						info.setStatus(2);
						// The unique note ties the database row to the conversation's remark and
						// to later lookups by note, such as updateSendState and updateMediaUrls.
						final String note = Utils.getUniqueKey();
						info.setNote(note);

						long msgId = -1;
						try
                        {
                            msgId = chatDb.insertMessage(info);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
						}
						// If the insert fails, nothing is added to the list or sent, and the typed
						// text stays in the editor.
						if (msgId < 0)
						{
							return;
						}

						if (userInfo != null)
						{
							RoomMember roomMember = new RoomMember(
									userId, peerId, message,
									1,
									2, time, userId,
									peerNickname, 0, titleText, sessionType,
									peerId);
							roomMember.setSessionId(chatType);
							roomMember.setRemark(note);


							if (TextUtils.isEmpty(pendingText)) {
								inputEdit.setText("");
							}

							try
                            {
                                // 更新会话
                                chatDb.saveConversation(roomMember, true);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
							}
						}
						// The title carries the row id as a string; the failure broadcast,
						// removeMessage and notifyMessage all find the message by it.
						info.setTitle(msgId + "");
						message = MessageFormatter.format(info,
								userInfo.getGender(), sessionType);
						// MessageManager gets the peer, the row id and the formatted payload, and
						// is handed the dao along with them.
						MessageManager.getInstance(activity.getApplicationContext()).send(peerId, msgId, 
								message, chatDb);

						// The message is appended right away, but the adapter is refreshed only
						// after its emoji has been preloaded.
						messages.add(info);
						EmojiText.preloadThen(info.getName(), new EmojiText.Callback2()
						{
							@Override
							public void onReady()
							{
								chatAdapter.updateMessages(messages, true);
								chatListView.setSelection(chatAdapter.getCount());
							}
						});
					}
					pendingText = "";
					break;
				case R.id.et_chat_context:
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					inputEdit.requestFocus();
					emojiView.setVisibility(View.GONE);
					inputMethodManager.showSoftInput(inputEdit, 0);
					break;
				default:
					break;
			}
		}
	}

	private boolean inputHidden		= true;

	/**
	 * Runs on the ioExecutor thread for picked media, so list and widget changes are posted to
	 * uiHandler while the database work happens here. Returns the placeholder RoomInfo, or null if
	 * the insert fails.
	 */
	private RoomInfo addMessage(String message, String resp, int type) {
		long time = System.currentTimeMillis() / 1000;
		long orderKey = 0;
		if (messages != null
				&& messages.size() != 0)
		{
			orderKey = messages
					.get(messages.size() - 1)
					.getCreateTime() + 1;
		}
		final String id = Utils.getUniqueKey();
		String msgurl = null;
		// Only types 2 and 3 keep resp as the url; callers pass "" here, so images get "" and
		// videos (type 8) get null.
		if(type == 3 || type == 2){
			msgurl = resp;
		}
		final RoomInfo info = new RoomInfo(userId, peerId, msgurl, type, 2, time, userId, message,
				12, 13, userInfo.getAvatar(), userInfo.getGender(), 0, resp, "",
				orderKey, userName);
		info.setNote(id);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				messages.add(info);
			}
		});
		long msgId = -1;
		try
		{
			msgId = chatDb.insertMessage(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (msgId < 0)
		{
			return null;
		}

		// The title is set before any upload is started, so notifyMessage can later parse it back
		// into the row id.
		info.setTitle(msgId + "");
		if (userInfo != null)
		{
			RoomMember roomMember = new RoomMember(
					userId, peerId, msgurl,
					type,
					2, time, userId,
					peerNickname, 0, titleText, sessionType,
					peerId);
			roomMember.setRemark(id);


			if (TextUtils.isEmpty(pendingText)) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						inputEdit.setText("");
					}
				});
			}

			try
			{
				// 更新会话
				chatDb.saveConversation(roomMember, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Posted after the add at 402 on the same handler, so the refresh already sees the
		// placeholder.
		uiHandler.post(new Runnable(){

			@Override
			public void run()
			{
				chatListView.setVisibility(View.VISIBLE);
				chatAdapter.updateMessages(messages, true);
				chatListView.setSelection(chatAdapter.getCount()-1);
				pendingText = "";
			}
		});
		return info;
	}

	/**
	 * Bound to the looper of the thread that constructs the view; background code posts list and
	 * widget work through it. msg.obj must be an Integer.
	 */
	private Handler	uiHandler	= new Handler()
								{

									@Override
									public void handleMessage(Message msg)
									{
										Object t = msg.obj;
										int taskId = (Integer) t;
										if (taskId == 10)
										{
											chatAdapter.updateMessages(messages,
													true);
											chatListView.setSelection(chatAdapter.getCount());
										}
									}
								};
	
	/**
	 * Receives upload results for request 200074 (image) and 200075 (video) as a map holding a
	 * status code, a message and request-specific keys; status 0 means success. The progress
	 * dialog is dismissed first in every case.
	 */
	private Handler	resultHandler	= new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											int what = msg.what;
											Utils.dismissProgressDialog(activity);
											Object object = msg.obj;
											if (object != null)
											{
												@SuppressWarnings("unchecked")
												HashMap<String, Object> map = (HashMap<String, Object>) object;
												int statusCode = (Integer) map
														.get(NetConfig.StatusCodeKey);
												String message = (String) map
														.get(NetConfig.MessageKey);

												switch (what)
												{
													case 200074:
														Object infoObject = map.get("messageInfo");
														RoomInfo info = null;
														
														if(infoObject instanceof RoomInfo){
															info = (RoomInfo) infoObject;
														}
														infoObject = map.get("newHandle");
														boolean isNewHandle = false;
														if(infoObject instanceof Boolean){
															isNewHandle = (Boolean) infoObject;
														}

														if (statusCode == 0)
														{
															String imageSrc = (String) map.get("bigImg"); 
															String previewUrl = (String) map.get("smallImg"); 
															inputHidden = true;
															inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
															emojiView.setVisibility(View.GONE);
															// newHandle is true only for sendImageMessage
															// requests, where a placeholder already exists; the
															// camera path (sendImageFile) has none, so the
															// message is created here through sendMessage, with
															// the big image as the message and the small one as
															// the url.
															if(isNewHandle){
																if(info != null){
																	info.setUrl(imageSrc);
																	info.setCover(previewUrl);
																	notifyMessage(info,2,"");
																}
															}else{
																AudioChatView.this.sendMessage(imageSrc,previewUrl,
																		2,
																		0, "");
															}
														}
														else
														{
															// Failures are recorded only for placeholder
															// uploads; a failed camera upload leaves no message
															// behind.
															if(isNewHandle){
																if(info != null){
																	info.setStatus(4);
																	chatDb.updateSendState(4, info.getNote());
																	chatAdapter.notifyDataSetChanged();
																}
															}
														}
														break;
													case 200075:
														infoObject = map.get("messageInfo");
														info = null;
														if (infoObject instanceof RoomInfo)
														{
															info = (RoomInfo) infoObject;
														}
														infoObject = map.get("videoPath");
														String videoPath = null;
														if (infoObject instanceof String)
														{
															videoPath = (String) infoObject;
														}
														infoObject = map.get("compressed");
														boolean compressed = false;
														if (infoObject instanceof Boolean)
														{
															compressed = (Boolean) infoObject;
														}
														if (statusCode == 0)
														{
															inputHidden = true;
															inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
															emojiView
																	.setVisibility(View.GONE);
															String videoUrl = null;
															infoObject = map.get("videoUrl");
															if (infoObject instanceof String)
															{
																videoUrl = (String) infoObject;
															}
															// The local path goes into the row through
															// notifyMessage, and the remote videoUrl replaces it
															// only in the payload that is sent.
															if (!TextUtils
																	.isEmpty(videoPath)
																	&& !TextUtils
																	.isEmpty(videoUrl)
																	&& info != null)
															{

																info.setUrl(videoPath);
																info.setCover(videoPath);
																notifyMessage(
																		info,
																		8,
																		videoUrl);
															}
														}
														else
														{
															if (info != null)
															{
																info.setStatus(4);
																chatDb.updateSendState(
																		4,
																		info.getNote());
																chatAdapter
																		.notifyDataSetChanged();
															}
															// Only a file the compressor produced is deleted on
															// failure; an uncompressed original is left on disk.
															if (!TextUtils
																	.isEmpty(videoPath)
																	&& compressed)
															{
																File f = new File(videoPath);
																if (f.exists())
																{
																	f.delete();
																}
															}
														}

														break;
												}
											}
										}
									};
	/**
	 * While the user is scrolling and the top row is visible, loads the next older page;
	 * loadHistory ignores calls while a query is running.
	 */
	private AbsListView.OnScrollListener	scrollListener			= new AbsListView.OnScrollListener()
																	{
																		@Override
																		public void onScrollStateChanged(AbsListView view, int scrollState)
																		{
																			scrollStateLocal = scrollState;
																		}

																		@Override
																		public void onScroll(AbsListView view, int firstVisibleItem,
																				int visibleItemCount, int totalItemCount)
																		{
																			if (scrollStateLocal != SCROLL_STATE_IDLE)
																			{
																				if (firstVisibleItem == 0 && hasMore)
																				{
																					loadHistory(new Runnable()
																					{
																						public void run()
																						{
																							chatAdapter.updateMessages(messages, true);
																						}
																					});
																				}
																			}
																		}
																	};
	private int		scrollStateLocal	= AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Runs on ioExecutor; each item is sent on its own, so one exception does not stop the rest of
	 * the batch.
	 */
	private void sendPhotos(ArrayList<Photo> list) {
		for(int i=0;i<list.size();i++){
			if (destroyed)
            {
                return;
            }
			Photo photo = list.get(i);
			// Items without a mime type are skipped, and any type containing "video" takes the
			// video path.
			if(TextUtils.isEmpty(photo.type))
				continue;
			try
			{
				if (photo.type.contains("video"))
				{
					sendVideoPhoto(photo);
				}
				else
				{
					sendPhoto(photo);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The placeholder row is shown before compression starts, and compressor failure marks that
	 * same row as failed (status 4).
	 */
	private void sendVideoPhoto(Photo photo) {
		final RoomInfo info = addMessage("", "", 8);
		if (info == null)
		{
			return;
		}
		com.vincent.videocompressor.VideoCompressor.compress(photo.path, photo.size, new com.vincent.videocompressor.VideoCompressor.Callback()
		{
			@Override
			public void onFailure()
			{
				info.setStatus(4);
				chatDb.updateSendState(4, info.getNote());
				chatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(com.vincent.videocompressor.CompressResult result)
			{
				sendVideoMessage(result.outputPath, result.compressed, info);
			}
		});
	}

	/**
	 * No placeholder is shown unless the image resolves and compresses to a file.
	 */
	private void sendPhoto(Photo photo) {
		if(photo.uri == null)
			return;
		String path = PhotoUtils.getImagePath(photo.uri,activity);
		File imgFile = PhotoUtils.compressImage(path, -1);
		if(imgFile == null)
			return;
		final RoomInfo info = addMessage("", "", 2);
		if((info == null))
			return ;
		sendImageMessage(imgFile.getAbsolutePath(),info);
	}

	/**
	 * Loads pageSize older rows from offset messages.size() and prepends them. For example, 30
	 * shown and 30 returned leaves hasMore true; 12 returned sets it false.
	 */
	private void loadHistory(final Runnable r) {
		if (loadThread != null && loadThread.isAlive())
		{
			return;
		}
		if (hasMore)
		{
			Utils.showProgressDialog(activity);
			loadThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					List<RoomInfo> list = chatDb.queryMessages(userId, historyStart, historyEnd, messages.size(), pageSize);
					if (list != null)
					{
						// The dao returns rows newest first; the reverse makes the page oldest
						// first, matching messages.
						Collections.reverse(list);
						final List<RoomInfo> page = list;
						// No further page is started until this one is in the list.
						hasMore = false;

						for (RoomInfo roomInfo : list)
						{
							// Emoji are prefetched here, on the loader thread, before the page
							// reaches the list.
							EmojiPreloader.prefetch(roomInfo.getName());
						}
						Utils.dismissProgressDialog(activity);
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// loadedCount 0 marks a first load or a reload, so the delivered
								// page replaces the list instead of extending it.
								if (loadedCount == 0)
								{
									messages.clear();
								}
								if(page.size() < pageSize){
									hasMore = false;
								}else{
									hasMore = true;
								}
								loadedCount = messages.size() + page.size();
								// Older rows go to the front, keeping the list in oldest-first order. This
								// runs on the UI thread.
								messages.addAll(0, page);
								if (r != null)
								{
									r.run();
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
	 * Text for the menu's "send again" action; the send branch prefers it over the editor and then
	 * clears it.
	 */
	String pendingText = "";

	/**
	 * Public entry used by the adapter's sendMessage callback; it touches widgets directly, so it
	 * must run on the UI thread. The message is added to the list before the insert.
	 */
	public void sendSystemMessage(String message, int type) {
		long time = System.currentTimeMillis() / 1000;
		long orderKey = 0;
		if (messages != null
				&& messages.size() != 0)
		{
			orderKey = messages
					.get(messages.size() - 1)
					.getCreateTime() + 1;
		}
		RoomInfo info = new RoomInfo(userId, peerId, message, type, 0, time, userId, "",
				12, 13, userInfo.getAvatar(), userInfo.getGender(), 0, "", "",
				orderKey, userName);
		info.setStatus(2);
		final String note = Utils.getUniqueKey();
		info.setNote(note);

		messages.add(info);
		long msgId = -1;
		try
		{
			msgId = chatDb.insertMessage(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (msgId < 0)
		{
			return;
		}

		if (userInfo != null)
		{
			RoomMember roomMember = new RoomMember(
					userId, peerId, message,
					type,
					2, time, userId,
					peerNickname, 0, titleText, sessionType,
					peerId);
			roomMember.setRemark(note);
			try
			{
				// 更新会话
				chatDb.saveConversation(roomMember, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			inputEdit.setText("");
		}
		info.setTitle(msgId + "");
		if (userInfo != null)
		{
			message = MessageFormatter.format(info,
					userInfo.getGender(), sessionType);
		}
		else
		{
			message = "";
		}
		MessageManager.getInstance(activity.getApplicationContext()).send(peerId, msgId, message, chatDb);
		chatAdapter.updateMessages(messages, true);
		chatListView.setSelection(chatAdapter.getCount());
	}

	/**
	 * Row count after the last delivered page; 0 means the next page replaces the list.
	 */
	private int		loadedCount	= 0;
	private int		pageSize	= 30;
	private boolean	hasMore		= true;
	/**
	 * Queries and read-marking cover this configured customer-service uid range, not only peerId.
	 */
	private int		historyStart = ResourceConfig.getCustomerServiceMinUid();
	private int		historyEnd	 = ResourceConfig.getCustomerServiceMaxUid();

	/**
	 * Camera path: a blocking-style request with a progress dialog and no placeholder;
	 * resultHandler creates the message once the upload succeeds.
	 */
	private void sendImageFile(String imgPath) {
		Utils.showProgressDialog(activity);
		HashMap<Object, Object> params = new HashMap<>();
		params.put("uid", userId);
		params.put("imagePath", imgPath);
		sendRequest(new ServiceRequest(200074, params), activity
				.getApplicationContext(), resultHandler);
	}

	/**
	 * resultHandler reads newHandle and messageInfo back from the result map to update this
	 * placeholder rather than create a new message.
	 */
	private void sendImageMessage(String imgPath, final RoomInfo info) {
		HashMap<Object, Object> params = new HashMap<>();
		params.put("uid", userId);
		params.put("imagePath", imgPath);
		params.put("newHandle",true);
		params.put("messageInfo",info);
		sendRequestAsync(new ServiceRequest(200074, params), activity
				.getApplicationContext(), resultHandler);
	}

	/**
	 * compressed travels with the request so resultHandler knows whether it may delete videoPath
	 * on failure.
	 */
	private void sendVideoMessage(String videoPath, boolean compressed, final RoomInfo info) {
		HashMap<Object, Object> params = new HashMap<>();
		params.put("uid", userId);
		params.put("videoPath", videoPath);
		params.put("compressed",compressed);
		params.put("messageInfo",info);
		sendRequestAsync(new ServiceRequest(200075, params), activity
				.getApplicationContext(), resultHandler);
	}

	/**
	 * Order matters: the layout must be inflated before any findViewById, and chatDb and userInfo
	 * must exist before the login thread and loadHistory use them.
	 */
	private void initView() {
		setVisibility(View.VISIBLE);
		inflate(activity, R.layout.view_liveroom_center_chat, this);
		findViewById(R.id.chat_view_empty).setOnClickListener(clickHandler);
		clickListener = new ChatClickListener();
		chatDb = new ChatMessageDao();
		userInfo = PreferenceUtils.loadUser(activity);
		connectionManager = XmppConnectionManager.getInstance();
		titleView = (TextView) findViewById(R.id.tv_nav_title);

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Login and ping run off the UI thread; the finally block sets the title from
					// the online state whether or not they threw.
					connectionManager.loginByAccountType(userInfo.getUserId());
					connectionManager.sendMessage(peerId + "", pingPayload, activity);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (connectionManager.isOnline())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								titleView.setText(titleText);
							}
						});
					}
					else
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								titleView.setText("未连接");
							}
						});
					}

				}
			}
		}.start();

		// Without a stored user, userId stays 0 and userName stays null.
		if (userInfo != null)
		{
			userId = userInfo.getUserId();
			userName = userInfo.getNickname();

		}

		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.alsania.receive_openfiremsg");
		receiverFilter.addAction("com.alsania.send_openfiremsg_success");
		receiverFilter.addAction("com.alsania.action_openfire_msg_sendfail");
		receiverFilter.addAction("com.alsania.action_openfire_login_success");
		receiverFilter.addAction("com.alsania.action_openfire_connect_close");
		// Priority 1000 puts this receiver ahead of lower-priority ones for ordered broadcasts,
		// which the receiver then aborts.
		receiverFilter.setPriority(1000);
		messageReceiver = new MessageReceiver();

		// The adapter starts with the same list object; after the receiver replaces messages,
		// updateMessages hands it the new one.
		chatAdapter = new ChatAdapter(activity, this, messages, peerNickname,
				chatDb, new ChatAdapter.ChatActionListener()
		{
			@Override
			public void useProp(int type)
			{
			}

			@Override
			public void showNotice(String primaryKey)
			{
				removeMessage(primaryKey);
			}

			@Override
			public void sendMessage(String message, int type) {
				sendSystemMessage(message,type);
			}

			@Override
			public void buyProp(int type)
			{
			}
		});
		// inputEdit, sendButton, chatListView and inputMethodManager are assigned only inside this
		// callback, after the first history page arrives.
		loadHistory(new Runnable()
		{
			@Override
			public void run()
			{
				backButton = (ImageView) findViewById(R.id.btn_chat_view_back);
				backButton.setOnClickListener(clickHandler);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						DensityUtils.dp2px(activity, 21),
						DensityUtils.dp2px(activity, 20));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = DensityUtils.dp2px(activity, 8);
				titleView.setSelected(true);
				imageLoader = ImageLoader.getInstance(activity.getApplicationContext());

				initChatList();
				inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
		});
		emojiView = (EmojiView) findViewById(R.id.emoji_view);
		emojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener()
		{

			@Override
			public void onEmojiClick(String mp)
			{
				// A picked emoji is appended to the input as a bitmap span.
				inputEdit.append(EmojiBitmapSpanBuilder.toBitmapSpannable(mp));
			}
		});

		emojiView.setVisibility(View.GONE);

		reportChatOpen();
	}

	/**
	 * Fire-and-forget report of uid, app version name, device model, a network label ("4G" for
	 * anything that is not Wi-Fi) and account creation time.
	 */
	private void reportChatOpen() {
		RequestParams params = new RequestParams();
		ResponseParser parser = null;
		params.putParam("uid", userId);
		params.putParam("appVersion",Utils.getPackageInfo((Context) activity).versionName);
		params.putParam("phoneType", Build.MODEL);
		params.putParam("network",Utils.isWifi(activity)?"WIFI":"4G");
		params.putParam("createDateTime", userInfo.getCreateDateTime());
		parser = new ResponseParser(1);
		String url = BaseHttpRequest.transform(
				NetConfig.SaveUserInfoPath,
				1);
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);
		request.executeTextDefault(null);
	}

	/**
	 * Called once the first page is loaded. It marks the range read, attaches the adapter scrolled
	 * to the end, and wires the input widgets.
	 */
	public void initChatList()
	{
		chatDb.markRead(1,userId,historyStart,historyEnd);
		chatListView = (ListView) findViewById(R.id.lv_chat_context);
		chatListView.setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(chatAdapter.getCount());
		chatListView.setOnScrollListener(scrollListener);
		chatAdapter.setHighlightKeyword(chatType);
		emojiButton = findViewById(R.id.btn_chat_emoji);
		emojiButton.setOnClickListener(clickListener);
		inputEdit = (EditText) findViewById(R.id.et_chat_context);
		// The box starts unfocusable, so the first tap goes to the click listener, which makes it
		// focusable, hides emoji and opens the keyboard.
		inputEdit.setFocusable(false);
		inputEdit.setFocusableInTouchMode(false);
		inputEdit.setOnClickListener(clickListener);

		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Whitespace-only text counts as empty, so the send button keeps its disabled
				// background.
				String text = editable.toString().trim();
				if( TextUtils.isEmpty(text))
					sendButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
				else
					sendButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
			}
		});

		sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(clickListener);

		imageButton = findViewById(R.id.btn_chat_image);
		imageButton.setOnClickListener(clickListener);
		findViewById(R.id.btn_chat_send).setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the paging state so the next page replaces the list from the newest rows.
	 */
	public void reloadHistory(int userId) {
		loadedCount = 0;
		hasMore = true;
		messages.clear();
		loadHistory(new Runnable(){
			@Override
			public void run() {
				chatAdapter.updateMessages(messages, true);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 111 is the picker's request code; the selection is processed on ioExecutor because
		// compression and inserts block.
		if (resultCode == Activity.RESULT_OK && requestCode == 111)
		{
			if (data == null)
			{
				return;
			}
			final ArrayList<Photo> list = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
			if(list == null || list.size() == 0){
				return;
			}
			ioExecutor.execute(new Runnable() {
				@Override
				public void run() {
					sendPhotos(list);
				}
			});
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 22)
		{
			try
			{
				File file = PhotoUtils.compressImageToFile(activity, new File(
						Utils.getStorageDir(),"/myPhoto/temp").getAbsolutePath(), -1);
				sendImageFile(file.getAbsolutePath());
			}
			catch (Exception e)
			{
				
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
	}

	/**
	 * Offline only triggers a toast; the request is still dispatched, tagged with this class's
	 * simple name.
	 */
	public void sendRequest(ServiceRequest request, Context context,
							Handler handler) {
		if (!Utils.isNetworkAvailable(context
				.getApplicationContext()))
		{
			Utils.showToast(context.getResources().getString(R.string.no_connectivity_internet));
		}

		request.getParams().put("activityName", getClass().getSimpleName());
		AppLog.logInfo("activityName----->", getClass().getSimpleName());

		RequestDispatcher.startRequest(request, context,
				handler);
	}

	/**
	 * Removes only the first message whose title equals key, then refreshes and scrolls to the
	 * end.
	 */
	public void removeMessage(String key) {
		if(key == null ){
			return;
		}
		int count = messages.size();
		for (int i = 0; i < count; i++)
		{
			RoomInfo info = messages.get(i);
			if(key.equals(info.getTitle())){
				messages.remove(i);
				chatAdapter.updateMessages(messages, true);
				chatListView.setSelection(chatAdapter.getCount());
				return;
			}
		}
	}

	/**
	 * Menu items take content, time and id from the item's intent extras: 0 copies the text, 1
	 * deletes the row and its list entry, and 2 resends the text through pendingText and a
	 * simulated send click. The method always returns false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String content = item.getIntent().getExtras().getCharSequence(
				"content").toString();
		long time = item.getIntent().getExtras().getLong("time");
		String msgId = item.getIntent().getExtras().getString("id");
		switch (item.getItemId())
		{
			case 0:// 复制
				ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(content);
				break;
			case 1:
				chatDb.deleteMessage(msgId,time);
				removeMessage(msgId);
				break;
			case 2:
				pendingText = content;
				sendButton.performClick();
				break;
		}
		return false;
	}

	/**
	 * Fixes the peer and title data from member and config, with chatType "1" later used as
	 * session id and highlight keyword, then builds the view.
	 */
	public void setCurrentChatUserInfo(RoomMember member) {
		peerId = member.getLevel();
		peerNickname = ResourceConfig.getCustomerServiceAvatar();
		titleText = ResourceConfig.getCustomerServiceNickname();
		chatType = "1";
		initView();
	}

	/**
	 * The title must hold the numeric row id, since it is parsed as the id MessageManager sends
	 * with. The row keeps the local media urls, and for type 8 the payload gets the remote url
	 * instead.
	 */
	private void notifyMessage(RoomInfo info, int messageType, String encryptUrl) {
		if(info == null){
			return;
		}
		String oldKey = info.getTitle();
		if (TextUtils.isEmpty(oldKey)){
			return;
		}
		chatDb.updateMediaUrls(info.getNote(),info.getUrl(),info.getCover());
		if(messageType == 8){
			info.setUrl(encryptUrl);
			info.setCover(encryptUrl);
		}
		String message = MessageFormatter.format(info,
				userInfo.getGender(), sessionType);
		MessageManager.getInstance(activity.getApplicationContext()).send(peerId, Integer.parseInt(oldKey), message, chatDb);
	}

	// Only types 2 and 3 with a url, or 25 and 26 with extra content, are stored and sent
	private void sendMessage(String message, String resp, int type, int flag, String extra) {
		String msgurl = resp;
		long time = System.currentTimeMillis() / 1000;
		// Types 25 and 26 need extra to be non-null, because equals is called on it.
		if (type == 2 && message != null && !message.equals("")
				|| type == 3 && resp != null && !resp.equals("")
				|| type == 25 && !extra.equals("")
				|| type == 26 && !extra.equals(""))
		{
			long orderKey = 0;
			if (messages != null
					&& messages.size() != 0)
			{
				orderKey = messages
						.get(messages.size() - 1)
						.getCreateTime() + 1;
			}
			if (type != 3 && type != 2)
			{
				msgurl = null;
			}
			RoomInfo info = new RoomInfo(userId, peerId, msgurl, type, 2, time, userId, message,
					12, 13, userInfo.getAvatar(), userInfo.getGender(), flag, resp, extra,
					orderKey, userName);
			messages.add(info);
			long msgId = -1;
			try
			{
				msgId = chatDb.insertMessage(info);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (msgId < 0)
			{
				return;
			}

			if (userInfo != null)
			{
				RoomMember roomMember = new RoomMember(
						userId, peerId, msgurl,
						type,
						2, time, userId,
						peerNickname, 0, titleText, sessionType,
						peerId);
				if (TextUtils.isEmpty(pendingText)) {
					inputEdit.setText("");
				}
				try
				{
					// 更新会话
					chatDb.saveConversation(roomMember, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			info.setTitle(msgId + "");
			String formatted = MessageFormatter.format(info,
					userInfo.getGender(), sessionType);
			MessageManager.getInstance(activity.getApplicationContext()).send(peerId, msgId, formatted, chatDb);
			chatListView.setVisibility(View.VISIBLE);
			chatAdapter.updateMessages(messages, true);
			chatListView.setSelection(chatAdapter.getCount());
			pendingText = "";
		}
	}

	/**
	 * Same checks and tagging as sendRequest, but dispatched through runRequestWithHandler, with
	 * results going to handler.
	 */
	public void sendRequestAsync(ServiceRequest request, Context context,
								 Handler handler) {
		if (!Utils.isNetworkAvailable(context.getApplicationContext()))
		{
			Utils.showToast(context.getResources().getString(R.string.no_connectivity_internet));
		}
		request.getParams().put("activityName", getClass().getSimpleName());
		RequestDispatcher.runRequestWithHandler(request, context,
				handler);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so the receiver is live only while
		// the view is attached.
		activity.registerReceiver(messageReceiver, receiverFilter);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Before unregistering, the global private unread count is refreshed from the database
		// total for this user.
		UnreadCounter.getInstance().setPrivateCount(chatDb.getUnreadTotal(userInfo.getUserId()));
		activity.unregisterReceiver(messageReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			// Back first closes the emoji panel, then hides the whole view; both cases return
			// false.
			if (emojiView.isShown())
			{
				emojiView.setVisibility(View.GONE);
				return false;
			}
			setVisibility(View.GONE);

			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops the photo batch through destroyed and shutdownNow, cancels any video compression, and
	 * aborts every HTTP request through HttpHelper.
	 */
	public void release() {
		if(ioExecutor != null){
			destroyed = true;
			ioExecutor.shutdownNow();
			com.vincent.videocompressor.VideoCompressor.cancel();
		}
		HttpHelper.abortAll();
	}
}
