/*
 * Runs the chat input bar of an audio show room: it builds the input views, picks a send route for
 * typed text, and drives the add panel, photo and camera uploads, and the function-panel actions.
 * Server tasks go through activity.addTask with responseHandler, which passes each result to
 * handleTaskResult, keyed by API number (20002 upload, 20004 talk actions, 10085 prop purchase,
 * 20007 prop list, 200029 army group). Danmu (fly-screen) count and sends use direct HTTP calls
 * whose listeners update freeCount and the input hint. The chat target uid lives in the RoomHost
 * view model and is shared by the send logic, the checkboxes and the result handlers. onCreate
 * must run before initRoomViews, and initRoomViews must run before any method that touches the
 * views.
 */
package com.alsania.show.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ArmyDialogs;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.event.ActionArgs;
import com.alsania.domain.event.EventArgs;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.mvvm.gift.RoomHost;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.BaseUser;
import com.alsania.show.bean.PropInfo;
import com.alsania.show.resdb.ShowResourceStore;
import com.alsania.show.utils.KeyboardVisibilityHelper;
import com.alsania.show.xmpp.ShowIqCallback;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.gift.ClickSongController;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.emoji.EmojiBitmapSpanBuilder;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.PopupDialog;
import com.alsania.view.SlipButton;
import com.alsania.view.emoji.EmojiView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InputFragment extends BaseFragment {
	/**
	 * Host activity, cast from getActivity() in onCreate; nearly every method reads room data and
	 * UI helpers from it.
	 */
	private AudioShowActivity activity;
	/** 软件盘显示的editText */
	private EditText chatEditText;
	private ImageView chatSwitchButton;
	/** 发送按钮 */
	private TextView sendButton;
	/** 添加按钮 */
	private Button addButton;
	/**
	 * Emoji grid shown in place of the keyboard; each click appends a bitmap span to chatEditText.
	 */
	private EmojiView emojiView;
	private StringBuffer contentBuffer;
	private RelativeLayout photoLayout;
	private RelativeLayout cameraLayout;
	private RelativeLayout propLayout;
	/**
	 * Left null until initRoomViews runs; hideChatInput uses that null to tell whether the views
	 * exist yet.
	 */
	public LinearLayout inputLayout;
	private LinearLayout addLayout;
	private RelativeLayout changePersonLayout;
	private TextView changePersonText;
	/** 添加面板是否处于隐藏状态 */
	private boolean addPanelHidden = true;
	private CheckBox trumpetCheck;
	private CheckBox pillowTalkCheck;
	/**
	 * Chat targets by index: 0 is the broadcast entry (uid -1), 1 is all people (uid 0), and
	 * initRoomViews appends the anchor as index 2; the checkbox listener relies on this order.
	 */
	private ArrayList<BaseUser> targetList = new ArrayList<BaseUser>();
	private ChatClickListener clickListener;
	private ShowResourceStore resourceStore;
	/**
	 * Send route chosen from the room category in initRoomViews: 2 sends through
	 * sendJsonMessage(106), while 0 and 1 go through the target, silence and grade checks in the
	 * send button handler.
	 */
	private int chatMode;
	private Context context;
	/**
	 * Snapshot of the input taken when send is pressed; sendPrivateTalk reads this field rather
	 * than the edit text.
	 */
	private String sendText;
	/**
	 * Created lazily by requestMediaPermission; onRequestPermissionsResult forwards results only
	 * when it exists.
	 */
	private PermissionHelper permissionHelper;
	private ClickSongController showController;

	/**
	 * Uploads a compressed image as task 20002; the fingerprint argument is stored under the
	 * "duration" key, and both callers pass 0. The progress dialog shown here is dismissed in
	 * handleTaskResult.
	 */
	private void sendMediaRequest(int roomid, int type, String filepath, int fingerprint) {
		Utils.showProgressDialog(activity);
		HashMap<Object, Object> parserParams = new HashMap<>();
		parserParams.put("roomid", roomid);
		parserParams.put("duration", fingerprint);
		parserParams.put("type", type);
		parserParams.put("filepath", filepath);
		ServiceRequest request = new ServiceRequest(20002, parserParams);
		activity.addTask(request, context, responseHandler);
	}

	/**
	 * Index 0 holds the API number from msg.what and index 1 the response map from msg.obj; the
	 * third argument from the handler is not read. The progress dialog is dismissed and the
	 * activity unregistered before the null check, so this also happens for a null response.
	 */
	private void handleTaskResult(Object... resultObject) {
		Utils.dismissProgressDialog(activity);
		RequestDispatcher.unregisterActivity(activity);
		int apiName = (Integer) resultObject[0];
		HashMap<String, Object> responseResult = (HashMap<String, Object>) resultObject[1];
		if (responseResult != null) {
			int statusCode = (Integer) responseResult.get(NetConfig.StatusCodeKey);
			String message = (String) responseResult.get(NetConfig.MessageKey);
			Object prop_list;
			switch (apiName) {
			case 20007:
				if (statusCode == 0) {
					prop_list = responseResult.get("prop_list");
					// The same prop_list object is handed to both view-model setters, once typed
					// as an id-keyed map and once as a category-keyed map.
					viewModel.updateProps((LinkedHashMap<Integer, ArrayList<PropInfo>>) prop_list);
					viewModel.setPropsByCategory((LinkedHashMap<String, ArrayList<PropInfo>>) prop_list);
					// Resets the chat target to 0 and asks the banner controller to request gift
					// send 3, which opens the loaded prop list.
					updateChatType(0, 3);
					break;
				}
				Utils.showToast(context, message);
				break;

			case 20004:
				int action = (Integer) responseResult.get("action");
				// Only the talk actions handled here (12, 13, 14, 53) are processed; this fragment
				// sends 13 for private talk and 53 for the public message.
				if (action != 12 && action != 13 && action != 14 && action != 53) {
					break;
				}
				if (statusCode == 0) {
					viewModel.setTargetUid(0);
					changePersonText.setText(R.string.input_text_all_people);
					chatEditText.setText("");
					int money = (Integer) responseResult.get("money");
					if (activity.roomInfo != null) {
						activity.roomInfo.updateMoney(money);
					}
					int eventTypeId = (Integer) responseResult.get("eventTypeId");
					int cost = (Integer) responseResult.get("event_cost");
					// The timer runs only for a paid event; its length is the cost times the bean
					// level of the event type, so a cost of 5 at bean level 2 starts a timer of
					// 10.
					if (eventTypeId != 0 && cost != 0) {
						int beanLevel = ShowSelfApp.getBeanLevel(String.valueOf(eventTypeId));
						activity.startRoomTimer(cost * beanLevel);
					}
					Utils.showToast(context, message);
				} else if (statusCode == -300 || statusCode == -310) {
					showAlertDialog(message);
				} else {
					Utils.showToast(context, message);
				}
				break;

			case 10085:
				if (statusCode == 0) {
					viewModel.updateProps(null);
					int money = (Integer) responseResult.get("money");
					int cost = (Integer) responseResult.get("event_cost");
					// A zero money value leaves the stored balance as it is; the timer always uses
					// the bean level for type "13".
					if (money != 0 && activity.roomInfo != null) {
						activity.roomInfo.updateMoney(money);
					}
					int beanLevel = ShowSelfApp.getBeanLevel("13");
					activity.startRoomTimer(cost * beanLevel);

					Utils.showToast(context, message);

				} else if (statusCode == -300 || statusCode == -310) {
					showAlertDialog(message);
				} else {
					Utils.showToast(context, message);
				}
				break;
			case 20002:
				// Upload success shows nothing; only failures are toasted.
				if (statusCode != 0) {
					Utils.showToast(context, message);
				}
				break;
			case 200029:
				if (statusCode == 0) {
					int isJoin = (int) responseResult.get("isJoin");
					armyGroupId = (int) responseResult.get("armyGroupId");
					int role = (int) responseResult.get("role");
					Intent intent;
					// isJoin 0 opens the join screen, 1 opens the team page with the group id, and
					// any other value opens nothing.
					if (isJoin == 0) {
						intent = new Intent(activity, JoinTeamGroupActivity.class);
					} else if (isJoin == 1) {
						intent = new Intent(activity, TeamPersonActivity.class);
						intent.putExtra("jid", armyGroupId);
					} else {
						break;
					}
					activity.startActivity(intent);
				} else {
					Utils.showToast(context, message);
				}
				break;
			}
		}
	}

	/**
	 * Army group id from the last successful 200029 result.
	 */
	private int armyGroupId;

	/**
	 * Last non-empty text used by the public message and danmu sends; an empty input falls back to
	 * this earlier text.
	 */
	private String noteText;

	/**
	 * Builds a JSON chat packet and sends it as an IQ through the activity's tips dialog. Types
	 * 106 and 107 both build a type 107 text message from the current input; 105 builds an entry
	 * message with the user's profile. The obj argument is not read. The text is copied into the
	 * JSON and into lastText before the input is cleared below, so this order must be kept.
	 */
	private void sendJsonMessage(int requestType, int obj) {
		final JSONObject json = new JSONObject();
		switch (requestType) {
		case 105:
			try {
				json.put("type", 105).put("roomid", activity.getRoomId())
						.put("uid", viewModel.getUserInfo().getUid())
						.put("nickname", viewModel.getUserInfo().getNickname())
						.put("avatar", viewModel.getUserInfo().getAvatar());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 106:
		case 107:
			try {
				json.put("type", 107)
						.put("subtype", 1)
						.put("from_uid", viewModel.getUserInfo().getUid())
						.put("roomid", activity.getRoomId())
						.put("from_avatar", viewModel.getUserInfo().getAvatar())
						.put("nickname", viewModel.getUserInfo().getNickname())
						.put("text", chatEditText.getText().toString())
						.put("uid", viewModel.getUserInfo().getUid())
						.put("levelUrl", activity.remark);
				// Kept for the repeat-message check that low-grade users face in the send handler.
				lastText = chatEditText.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Runs for every request type: the target label goes back to all people and the input is
		// cleared, though the view-model target uid is not changed here.
		changePersonText.setText(getString(R.string.input_text_all_people));
		chatEditText.setText("");
		ShowIqCallback receiver = new ShowIqCallback(json.toString()) {
			@Override
			public void onResult(JSONObject resultJson) {
				// msgid is copied back into the packet only on a status code of 0 and only when
				// the packet type is 106.
				if (resultJson != null && resultJson.optJSONObject("status") != null
						&& resultJson.optJSONObject("status").optInt("statuscode") == 0) {
					if (json.optInt("type") == 106) {
						try {
							json.put("msgid", resultJson.optInt("msgid"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// The IQ goes out 200 ms later; the null checks cover an activity or tips dialog that is
		// gone by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (activity != null && activity.getTipsDialog() != null) {
					activity.getTipsDialog().sendIQ(receiver);
				}
			}
		}, 200);

		activity.refreshChatState();
		// the room's guides that wait on the user's first words (follow, true-love group)
		if (activity.liveFragment != null) {
			activity.liveFragment.onMessageSent();
		}
	}

	/**
	 * Buys or renews a prop as task 10085. Type 0 sets fuid to the user and type 1 to the anchor;
	 * any other type sends no fuid. A non-empty remain marks a renewal (type 2 with renewPid); an
	 * empty one is a new purchase (type 1 with adminPid).
	 */
	private void sendPropBuyRequest(PropInfo propinfo) {
		HashMap<Object, Object> requestParams = new HashMap<>();
		requestParams.put("uid", viewModel.getMyUid());
		if (propinfo.type == 0) {
			requestParams.put("fuid", viewModel.getMyUid());
		} else if (propinfo.type == 1) {
			requestParams.put("fuid", viewModel.getAnchorUid());
		}

		int pid = 0;
		if (!"".equals(propinfo.remain)) {
			// 续费
			requestParams.put("type", 2);
			pid = propinfo.renewPid;
		} else {
			requestParams.put("type", 1);
			pid = propinfo.adminPid;
		}

		requestParams.put("admin_pid", pid);
		requestParams.put("used", 2);
		requestParams.put("roomid", activity.getRoomId());

		ServiceRequest request = new ServiceRequest(10085, requestParams);
		activity.addTask(request, context, responseHandler);

	}

	/**
	 * Routes each task reply to handleTaskResult, with msg.what as the API number.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (responseHandler == null) {
				return;
			}
			handleTaskResult(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * Insufficient-funds prompt used for status -300 and -310; the positive button opens the
	 * product page, guarded against double taps.
	 */
	private void showAlertDialog(String desc) {
		Utils.showCustomDialog(activity, getString(R.string.send_gift_alert), desc, getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative), getString(R.string.get_money_free),
				getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

					@Override
					public void userAction(boolean ok) {
						if (ok) {
							if (Utils.isFastDoubleClick())
								return;
							ProductNavigator.openProducts(activity);
						}
					}
				}, true);
	}

	/**
	 * Screen width in pixels; a quarter of it sizes each of the three add-panel tiles.
	 */
	private int screenWidth;
	/**
	 * Time of the last low-grade send, compared against the user's interval; set only in that
	 * path.
	 */
	private long lastSendTime = 0;
	private String lastText = "";

	private SlipButton danmuSlip;
	/**
	 * Free danmu sends left, 3 until the server reports the real count.
	 */
	private int freeCount = 3;
	/**
	 * Mirrors the danmu slip button; when true, the send handler posts the text as a fly-screen
	 * message.
	 */
	private boolean danmuEnabled;
	private RoomHost viewModel;

	private boolean atMode;
	private String atName;

	/**
	 * GETs the room's free fly-screen count. With init true it only stores freeCount. With init
	 * false it also updates the slip and hint: the slip listener saves the inverse of its state,
	 * so the first branch turns danmu on when the slip was not saved as off and free sends remain.
	 */
	private void loadFlyScreenCount(final boolean init) {
		RequestParams requestParams = new RequestParams();
		ResponseParser responseParser = new ResponseParser(1);
		String qualifiedPath = String.format(BaseHttpRequest.transform("v2/yrooms/%s/flyscreen", 1), activity.getRoomId() + "");
		new BaseHttpRequest(qualifiedPath, requestParams, responseParser, context).executeGet(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					int code = obj.optInt("statuscode");
					if (code == 0) {
						JSONObject objData = obj.optJSONObject("data");
						if (objData != null) {
							// A missing "remain" makes optInt return 0, so the hint then shows the
							// paid price.
							freeCount = objData.optInt("remain");
							if (!init) {
								if (!danmuEnabled) {
									if (!PreferenceUtils.isScreenBulletOn(PreferenceUtils.loadUser(activity).getUid())
											&& freeCount > 0) {// 表示已经打开弹幕
										danmuSlip.setState(true);
										danmuEnabled = true;
										chatEditText.setHint("免费次数剩余" + freeCount + "次");
									} else {
										chatEditText.setHint("和大家说点什么吧");
									}
								} else {
									if (freeCount > 0) {
										chatEditText.setHint("免费次数剩余" + freeCount + "次");
									} else {
										chatEditText.setHint("开启弹幕，10钻石/条");
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Asks for camera or storage permission. Once granted, it opens the camera (request 15) or the
	 * gallery picker (request 111), and onActivityResult uploads the chosen image; a denial shows
	 * an explanation dialog for that permission.
	 */
	private void requestMediaPermission(final boolean camera) {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(getActivity());
		}
		String[] permissions;
		if (camera) {
			permissions = new String[] { Manifest.permission.CAMERA };
		} else {
			permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		}
		permissionHelper.requestPermissions(this, permissions, new PermissionCallback() {
			@Override
			public void onGranted() {
				if (camera) {
					openCamera();
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 111);
				}
			}

			@Override
			public void onDenied(String permission) {
				String forbiddenNote = camera ? getString(R.string.permission_failed_camera_note)
						: getString(R.string.permission_failed_photo_note);
				new PermissionDeniedDialog(getActivity()).showPermissionDialog(forbiddenNote, permission);
			}
		});
	}
	/**
	 * Sends the broadcast message as task 20004 with action 53 to the anchor. The flag comes from
	 * the caller: 0 once alert 53 has been shown, otherwise 2.
	 */
	private void sendPublicMessageRequest(int flag) {
		Utils.showProgressDialog(activity);
		HashMap<Object, Object> parserParams = new HashMap<>();
		parserParams.put("roomid", activity.getRoomId());
		parserParams.put("fuid", viewModel.getAnchorUid());
		parserParams.put("action", 53);
		if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
			noteText = chatEditText.getText().toString();
		}
		parserParams.put("note", noteText);
		parserParams.put("flag", flag);
		ServiceRequest request = new ServiceRequest(20004, parserParams);
		activity.addTask(request, context, responseHandler);
	}

	/**
	 * Sends pillow talk as task 20004 with action 13. A target of 0 is replaced by the anchor uid
	 * first, so the request always names a user.
	 */
	private void sendPrivateTalk(int flag) {
		if (viewModel.getTargetUid() == 0) {
			viewModel.setTargetUid(viewModel.getAnchorUid());
		}
		Utils.showProgressDialog(activity);
		HashMap<Object, Object> parserParams = new HashMap<>();
		parserParams.put("roomid", activity.getRoomId());
		parserParams.put("fuid", viewModel.getTargetUid());
		parserParams.put("action", 13);
		parserParams.put("note", sendText);
		parserParams.put("flag", flag);
		ServiceRequest request = new ServiceRequest(20004, parserParams);
		activity.addTask(request, context, responseHandler);
	}


	/**
	 * Stores the target uid, then asks the banner controller to request gift send specialNo; the
	 * null checks allow calls before the controller exists.
	 */
	public void updateChatType(int followid, int specialNo) {
		viewModel.setTargetUid(followid);
		if (activity != null && activity.bannerController != null) {
			activity.bannerController.requestGiftSend(specialNo);
		}
	}

	/**
	 * Forwards popup details to the banner controller, if there is one.
	 */
	public void showPopupWindow(int requestType, int type, String title, String name, String bottomwords,
								int position, View windowView, String priLeng) {
		if (activity != null && activity.bannerController != null) {
			activity.bannerController.updateGiftInfo(requestType, type, title, name, bottomwords, position, windowView, priLeng);
		}
	}

	/**
	 * 显示座驾详情
	 */
	public void showCarDetail(final PropInfo prop) {
		final PopupDialog dialog = new PopupDialog();
		View contentView = View.inflate(context, R.layout.show_car_detail_layout, null);
		propImage = (ImageView) contentView.findViewById(R.id.iv_show_prop_pic);
		ImageLoadHelper.loadImage(getContext(), prop.picUrl, propImage);
		((TextView) contentView.findViewById(R.id.tv_content)).setText(prop.name);
		TextView gold = (TextView) contentView.findViewById(R.id.tv_show_prop_gold);
		TextView renewals = (TextView) contentView.findViewById(R.id.tv_show_prop_renewals);
		TextView duration = (TextView) contentView.findViewById(R.id.tv_show_prop_duration);
		gold.setText(prop.price + getString(R.string.text_buy_unit));
		renewals.setText(prop.renewPrice + getString(R.string.text_buy_unit));
		TextView descr = (TextView) contentView.findViewById(R.id.show_prop_descr);
		descr.setText(prop.descr);
		duration.setText(prop.duration + "天");
		final Button bt_buy = (Button) contentView.findViewById(R.id.bt_buy);
		descr.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (!"".equals(prop.remain)) {
			bt_buy.setText(R.string.text_renew);
		}
		bt_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.isFastDoubleClick())
					return;
				Utils.showCustomDialog(activity, null, "".equals(prop.remain) ? getString(R.string.dialog_text_ask_buy)
								: getString(R.string.dialog_text_ask_renew), getString(R.string.negative),
						getResources().getColor(R.color.custom_dialog_negative), "确定",
						getResources().getColor(R.color.custom_dialog_positive),
						new UserActionListener() {
					@Override
					public void userAction(boolean ok) {
						if (ok) {// 消费
							if (Utils.isFastDoubleClick())
								return;
							dialog.cancel();
							sendPropBuyRequest(prop);
						} else {
							if (Utils.isFastDoubleClick())
								return;
							dialog.cancel();
						}
						showController.hidePopup();
					}
				}, true);
			}
		});
		// 关闭按钮点击事件
		contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.showDialogWithOffset(activity, contentView, 1.0f, Gravity.CENTER,
				R.style.anim_sclae_inout_style);
	}

	private ImageView propImage;


	@Override
	public void refreshData() {

	}

	public void setAtTarget(String name) {
		atMode = true;
		atName = name;
		chatEditText.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
		chatEditText.setFocusable(true);
		chatEditText.setFocusableInTouchMode(true);
		chatEditText.requestFocus();
		chatEditText.setText("@" + name);
		chatEditText.setSelection(chatEditText.getText().toString().length());
		new Handler()			// 延迟弹出输入法
				.postDelayed(new Runnable() {
					public void run() {
						inputMethodManager.showSoftInput(chatEditText, 0);
					}
				}, 100);
	}

	/**
	 * Switches the bar to text mode with the keyboard; the gift argument is not read. When the
	 * slip was not saved as off and the config constant is "1", it fetches the count with init
	 * false, which may turn danmu on.
	 */
	public void showTextInput(boolean gift) {
		chatEditText.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
		chatEditText.setFocusable(true);
		chatEditText.setFocusableInTouchMode(true);
		chatEditText.requestFocus();
		KeyboardVisibilityHelper.enabled = true;
		emojiView.setVisibility(View.GONE);
		chatSwitchButton.setImageResource(R.drawable.icon_emoji_input);
		new Handler()			// 延迟弹出输入法
				.postDelayed(new Runnable() {
					public void run() {
						inputMethodManager.showSoftInput(chatEditText, 0);
					}
				}, 100);

		if (!PreferenceUtils.isScreenBulletOn(PreferenceUtils.loadUser(activity).getUid())) {
			String flyScreenDefault = ResourceConfig.getConstant4("room.user.talk.fly.screen.default");
			if ("1".equals(flyScreenDefault)) {
				loadFlyScreenCount(false);
			}
		}
	}

	@Override
	protected View createView() {
		return View.inflate(context, R.layout.show_input, null);
	}

	/**
	 * Collapses the add panel and emoji grid and resets the add button icon; the argument is not
	 * read.
	 */
	public void hideAddPanel(int more) {
		addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
		addLayout.setVisibility(View.GONE);
		addPanelHidden = true;
		emojiView.setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
	}
	
	/**
	 * Runs a function-panel action by number. Ward (1) and vehicle (2) open a web page when the H5
	 * switch is on. Otherwise they store the pending action and either reuse the cached prop list
	 * through updateChatType(0, 3) or request it as 20007, whose result makes the same call. Most
	 * actions stop early in the patriarchal-mode check; the prop tile passes 0, which falls
	 * through to the default toast.
	 */
	public void onFunctionSelected(int action) {
	    ServiceRequest request;
		switch (action) {
			case 1: // 守护
				{
					Tracker.getInstance().track(TrackEventBuilder.create().withCategory("TreasureBox").withPage("WardPage")
							.withAction("Ward").withType(EventType.Click).withParam("roomId", activity.getRoomId()).getEvent());
					if (ArmyDialogs.checkPatriarchalMode(viewModel.getContext())) {
						return;
					}
					activity.hidePopupWindow();
					if (ResourceConfig.isGuardH5Enabled()) {
						activity.loadActivityWeb(PreferenceUtils.getWebAddress(context)
								+ String.format(NetConfig.GuardRoomPath, activity.anchorInfo.getUid(), Utils.getPackageInfo(context).versionName));
						return;
					}
					viewModel.setPendingAction(action);
					if (viewModel.getPropList() != null && viewModel.getPropList().size() > 0) {
						updateChatType(0, 3);
						return;
					}
					// 请求数据
					HashMap<Object, Object> parserParams2 = new HashMap<>();
					parserParams2.put("anchor_uid", viewModel.getAnchorUid());
					request = new ServiceRequest(20007, parserParams2);
					activity.addTask(request, context, responseHandler);
				}

				break;
			case 2: // 座驾
				{
					Tracker.getInstance().track(TrackEventBuilder.create().withCategory("TreasureBox").withPage("VehiclePage")
							.withAction("Vehicle").withType(EventType.Click).withParam("roomId", activity.getRoomId()).getEvent());
					if (ArmyDialogs.checkPatriarchalMode(viewModel.getContext())) {
						return;
					}
					activity.hidePopupWindow();
					if (ResourceConfig.isVehicleH5Enabled()) {
						activity.loadActivityWeb(PreferenceUtils.getWebAddress(context)
								+ String.format(NetConfig.SeatRoomMallPath, Utils.getPackageInfo(context).versionName));
						return;
					}
					viewModel.setPendingAction(action);
					if (viewModel.getPropList() != null && viewModel.getPropList().size() > 0) {
						updateChatType(0, 3);
						return;
					}
					// 请求数据
					HashMap<Object, Object> parserParams2 = new HashMap<>();
					parserParams2.put("anchor_uid", viewModel.getAnchorUid());
					request = new ServiceRequest(20007, parserParams2);
					activity.addTask(request, context, responseHandler);
				}
				break;
			case 3:
				if (ArmyDialogs.checkPatriarchalMode(viewModel.getContext())) {
					return;
				}
				activity.hidePopupWindow();
				ProductNavigator.openProducts(activity);
				break;
			case 9: // 点歌
				{
					if (ArmyDialogs.checkPatriarchalMode(viewModel.getContext())) {
						return;
					}
					activity.hidePopupWindow();
					// Song requests need live status 1; any other status shows the host-offline
					// toast.
					if (activity.roomConfig.getLiveStatus() == 1) {
						showController.requestPointSongs();
					} else {
						Utils.showToastRes(context, R.string.toast_text_host_off_line);
					}
				}
				break;
			case 11:
				activity.hidePopupWindow();
				openGiftPack();
				break;
			case 15:
				activity.hidePopupWindow();
				activity.showGiftDialog(1);
				Tracker.getInstance().track(TrackEventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage")
						.withAction("Manager").withType(EventType.Click).withParam("roomId", activity.getRoomId()).getEvent());
				break;
			case 21:
				activity.hidePopupWindow();
				// 弹出举报框
				reportRoom();

				break;
			case 22:
				activity.hidePopupWindow();
				requestArmyGroup();
				break;
			case 25:
				activity.hidePopupWindow();
				activity.showGiftDialog(2);
				break;
			case 4130:
				activity.hidePopupWindow();
				activity.showRankPopup();
				break;
			case 4131:
				activity.hidePopupWindow();
				activity.showSharePopup();
				break;
			default:
				activity.hidePopupWindow();
				Utils.showAppToast(R.string.chest_function_undeveloped_prompt);
				break;
		}
	}

	/**
	 * Requests the user's army group as task 200029; handleTaskResult picks the join or team
	 * screen from isJoin.
	 */
	private void requestArmyGroup() {
		HashMap<Object, Object> parserParams2 = new HashMap<>();
		parserParams2.put("uid", viewModel.getUserInfo().getUid());
		ServiceRequest request = new ServiceRequest(200029, parserParams2);
		activity.addTask(request, context, responseHandler);
	}

	// 举报接口
	private void reportRoom() {
		String note = "举报秀场 ID" + activity.getRoomId();
		activity.showReportDialog(3, 0, note);

	}

	/**
	 * Rebuilds the two fixed targets, broadcast (uid -1) and all people (uid 0); callers that need
	 * the anchor must append it afterwards.
	 */
	private void resetTargetList() {
		targetList.clear();
		BaseUser someFriend = new BaseUser();
		someFriend.setNickname(getString(R.string.input_text_boardcast));
		someFriend.setUid(-1);
		targetList.add(someFriend);
		someFriend = new BaseUser();
		someFriend.setNickname(getString(R.string.input_text_all_people));
		someFriend.setUid(0);
		targetList.add(someFriend);
	}
	/**
	 * Posts the input as a fly-screen message, falling back to noteText when the input is empty.
	 * Success stores the new free count and balance, resets the target to all people, clears the
	 * input and shows either the remaining free count or the paid price in the hint.
	 */
	private void sendFlyScreenMessage() {
		RequestParams requestParams = new RequestParams();
		requestParams.putParam("fuid", viewModel.getAnchorUid());
		if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
			noteText = chatEditText.getText().toString();
		}
		requestParams.putParam("text", noteText);
		ResponseParser responseParser = new ResponseParser(1);
		String qualifiedPath = String.format(BaseHttpRequest.transform("v2/yrooms/%s/flyscreen", 1), activity.getRoomId() + "");
		new BaseHttpRequest(qualifiedPath, requestParams, responseParser, context).executeTextDefault(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					int code = obj.optInt("statuscode");
					String message = obj.optString("message");
					JSONObject objData = obj.optJSONObject("data");
					if (code == 0 && objData != null) {
						freeCount = objData.optInt("remain");
						int money = objData.optInt("money");
						viewModel.setTargetUid(0);
						changePersonText.setText(R.string.input_text_all_people);
						if (activity.roomInfo != null) {
							activity.roomInfo.updateMoney(money);
						}
						chatEditText.setText("");
						if (freeCount > 0) {
							chatEditText.setHint("免费次数剩余" + freeCount + "次");
						} else {
							chatEditText.setHint("开启弹幕，10钻石/条");
						}
						Utils.showToast(context, obj.optString("message"));
					} else if (code == -300 || code == -310){
						showAlertDialog(message);
					} else {
						Utils.showToast(context, message);
					}
				}
			}
		});
	}
	/**
	 * Posts SOFT_INPUT events when the keyboard shows or hides. The hide also collapses the input
	 * bar only while the helper's enabled flag is set; emoji mode clears that flag first, so
	 * switching to emoji does not close the bar.
	 */
	private void registerSoftInputListener() {
		KeyboardVisibilityHelper.attach(activity, new KeyboardVisibilityHelper.KeyboardListener() {

			@Override
			public void onKeyboardShown(int height) {
				EventBus.getDefault().post(new ActionArgs("SOFT_INPUT", true));
			}

			@Override
			public void onKeyboardHidden(int height) {
				if (KeyboardVisibilityHelper.enabled) {
					hideChatInput();
				}
				EventBus.getDefault().post(new ActionArgs("SOFT_INPUT", false));
			}
		});
	}

	/**
	 * Requires roomInfo with at least one anchor: the first anchor becomes the default target and
	 * is appended to targetList as index 2. It then binds the views, sizes the tiles, sets
	 * chatMode from the category, wires the listeners and fetches the danmu count.
	 */
	public void initRoomViews() {
		// 设置默认的聊天模式
		viewModel.setTargetUid(activity.roomInfo.getAnchorList().get(0).getAnchorUid());
		viewModel.setAnchorNickname(activity.roomInfo.getAnchorList().get(0).getNickname());
		viewModel.setAnchorUid(activity.roomInfo.getAnchorList().get(0).getAnchorUid());
		viewModel.setUserInfo(PreferenceUtils.loadUser(activity));

		resetTargetList();
		BaseUser someFriend = new BaseUser();
		someFriend.setUid(viewModel.getAnchorUid());
		someFriend.setNickname(viewModel.getAnchorNickname());
		targetList.add(someFriend);
		rootView = activity.findViewById(android.R.id.content);
		addLayout = (LinearLayout) findView(R.id.ll_chat_add);

		inputLayout = (LinearLayout) findView(R.id.rl_input);
		chatSwitchButton = (ImageView) findView(R.id.iv_chat_switch);
		chatEditText = (EditText) findView(R.id.et_chat_context);
		addButton = (Button) findView(R.id.btn_chat_add);
		sendButton = (TextView) findView(R.id.btn_chat_send);
		trumpetCheck = (CheckBox) findView(R.id.ck_trumpet);
		pillowTalkCheck = (CheckBox) findView(R.id.ck_pillow_talk);
		changePersonLayout = (RelativeLayout) findView(R.id.rl_change_person);
		changePersonText = (TextView) findView(R.id.tv_change_person);
		photoLayout = (RelativeLayout) findView(R.id.rl_show_photo);
		cameraLayout = (RelativeLayout) findView(R.id.rl_show_camera);
		propLayout = (RelativeLayout) findView(R.id.rl_show_prop);

		WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		vm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		int width = screenWidth / 4;
		photoLayout.getLayoutParams().width = width;
		cameraLayout.getLayoutParams().width = width;
		propLayout.getLayoutParams().width = width;

		resourceStore = new ShowResourceStore();

		// A category other than 0, 1 or 2 leaves chatMode at its default of 0 and the tiles as
		// laid out.
		if (activity.roomInfo.getCategory() == 1) {
			chatMode = 1;
			photoLayout.setVisibility(View.GONE);
			cameraLayout.setVisibility(View.GONE);
			sendButton.setText(R.string.chat_send_button);
			trumpetCheck.setVisibility(View.VISIBLE);
		} else if (activity.roomInfo.getCategory() == 2) {
			chatMode = 2;
			trumpetCheck.setVisibility(View.GONE);
			photoLayout.setVisibility(View.VISIBLE);
			cameraLayout.setVisibility(View.VISIBLE);
		} else if (activity.roomInfo.getCategory() == 0) {
			chatMode = 0;
			cameraLayout.setVisibility(View.GONE);
			photoLayout.setVisibility(View.GONE);
			trumpetCheck.setVisibility(View.VISIBLE);
			sendButton.setText(R.string.chat_send_button);
		}

		danmuSlip = (SlipButton) findView(R.id.danmu_slip);
		danmuSlip.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void onChanged(boolean checkState) {
				danmuEnabled = checkState;
				// The stored flag is the inverse of the slip state, which loadFlyScreenCount and
				// showTextInput rely on.
				PreferenceUtils.saveScreenBulletState(PreferenceUtils.loadUser(activity).getUid(), !checkState);
				if (checkState) {
					if (freeCount > 0) {
						chatEditText.setHint("免费次数剩余" + freeCount + "次");
					} else {
						chatEditText.setHint("开启弹幕，10钻石/条");
					}
				} else {
					chatEditText.setHint("和大家说点什么吧");
				}
			}
		});
		// Init mode only records freeCount, leaving the slip and hint unchanged at startup.
		loadFlyScreenCount(true);

		registerSoftInputListener();
		// Assigned only here; hideKeyboard checks for null because it can run earlier.
		inputMethodManager = (InputMethodManager) chatEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		contentBuffer = new StringBuffer();
		clickListener = new ChatClickListener();
		propLayout.setOnClickListener(clickListener);
		cameraLayout.setOnClickListener(clickListener);
		photoLayout.setOnClickListener(clickListener);
		changePersonLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		chatSwitchButton.setOnClickListener(clickListener);
		pillowTalkCheck.setOnCheckedChangeListener(new ChatCheckListener());
		trumpetCheck.setOnCheckedChangeListener(new ChatCheckListener());
		addButton.setOnClickListener(clickListener);
		chatEditText.setOnClickListener(clickListener);
		emojiView = (EmojiView) findView(R.id.emoji_view);
		emojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener() {
			@Override
			public void onEmojiClick(String value) {
				chatEditText.append(EmojiBitmapSpanBuilder.toBitmapSpannable(value));
			}
		});
	}

	/**
	 * 隐藏软件键盘,显示标签
	 */
	public void hideChatInput() {
		EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_SET_RED_PACKET_VISIBILITY", 0));
		activity.setChatState(0);
		// The event and chat state update are sent even before the views exist; everything after
		// needs initRoomViews to have run.
		if (inputLayout == null) {
			return;
		}
		inputLayout.setVisibility(View.GONE);
		emojiView.setVisibility(View.GONE);
		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		this.inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
		activity.onFollowDialogDismiss();
		// 当输入框隐藏的时候，刷新此页面
		activity.refreshFragment();
	}
	private InputMethodManager inputMethodManager;

	public boolean isWithinLengthLimit() {
		// Length in chars compared with the room's danmu (fly screen) word limit; the limit itself is
		// inclusive.
		return chatEditText.getText().toString().length() <= activity.roomInfo.getFlyScreenWords();
	}

	/**
	 * Tells the banner controller a dialog is showing, if the controller exists.
	 */
	public void notifyDisplayStart() {
		if (activity != null && activity.bannerController != null) {
			activity.bannerController.postShowDialog(true);
		}
	}

	/**
	 * Tells the banner controller the dialog has gone, if the controller exists.
	 */
	public void notifyDisplayStop() {
		if (activity != null && activity.bannerController != null) {
			activity.bannerController.postShowDialog(false);
		}
	}

	public void refreshList() {
		showController.hidePopup();
	}

	/**
	 * 打开礼包页面
	 */
	public void openGiftPack(){
		Intent intent = new Intent(activity, GiftPackActivity.class);
		intent.putExtra("roomid",activity.getRoomId());
		intent.putExtra("anchor_uid",activity.roomInfo.getAnchorList().get(0).getAnchorUid());
		startActivity(intent);
	}


	/**
	 * Request 15 is the camera shot saved to myPhoto/temp, and any error in compressing or sending
	 * it is dropped. Request 111 is the gallery pick, where a missing uri shows a toast. Both
	 * upload the compressed file as image type 1 with duration 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 15) {
			try {
				File file = PhotoUtils.compressImageToFile(context,
						new File(Utils.getSdcardPath(), "/myPhoto/temp").getAbsolutePath(), -1);
				sendMediaRequest(activity.getRoomId(), 1, file.getAbsolutePath(), 0);
			} catch (Exception e) {

			}

		}
		if (resultCode == Activity.RESULT_OK && requestCode == 111) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showAppToast(R.string.network_get_photo_fail);
				return;
			}
			String path = Utils.getPathFromUri(uri);
			File file = PhotoUtils.compressImageToFile(context, path, -1);
			sendMediaRequest(activity.getRoomId(), 1, file.getAbsolutePath(), 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 调用摄像头拍照
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Utils.getSdcardPath() + "/myPhoto");
		if (!dir.exists()) {// 如果文件夹不存在，则创建文件夹
			dir.mkdirs();
		}
		File file = null;
		file = new File(Utils.getSdcardPath() + "/myPhoto/temp");// 临时文件
		if (file.exists()) { // 如果将要存储的图片被命名为同一个文件名，则删除上次的文件
			file.delete();
		}
		Uri fileUri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = FileProvider.getUriForFile(activity, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, 15);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = (AudioShowActivity) getActivity();
		context = activity.getApplicationContext();
		resetTargetList();
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		viewModel = new RoomHost(this, activity, getContext());
		viewModel.initUserId(PreferenceUtils.loadUser(context).getUid());

		if (activity != null && activity.bannerController != null) {
			activity.bannerController.setDataProvider(viewModel);
		}
		showController = new ClickSongController(viewModel);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		showController.release();
		if (activity != null && activity.bannerController != null) {
			activity.bannerController.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Keeps pillow talk and trumpet mutually exclusive and moves the target to one each mode can
	 * use.
	 */
	class ChatCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.ck_pillow_talk: // 枕边私语
				if (isChecked) {
					trumpetCheck.setChecked(false);
					// Index 2 is the anchor, appended after the two fixed entries in initRoomViews;
					// pillow talk needs a concrete user, so broadcast and all-people targets are
					// replaced.
					if (viewModel.getTargetUid() == -1 || viewModel.getTargetUid() == 0) {
						changePersonText.setText(targetList.get(2).getNickname());
						viewModel.setTargetUid(targetList.get(2).getUid());
					}
				}
				break;
			case R.id.ck_trumpet: // 大喇叭
				if (isChecked) {
					pillowTalkCheck.setChecked(false);
					// Index 0 is the broadcast entry; the trumpet only replaces the all-people
					// target, leaving broadcast or a chosen user as they are.
					if (viewModel.getTargetUid() == 0) {
						changePersonText.setText(targetList.get(0).getNickname());
						viewModel.setTargetUid(targetList.get(0).getUid());
					}
				}
				break;
			}

		}
	}

	/**
	 * Handles the input bar's taps, ignoring fast double taps.
	 */
	class ChatClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick())
				return;
			switch (view.getId()) {
			case R.id.btn_chat_add: // 打开添加面板
				// The keyboard is hidden before the panel toggles so the two do not overlap.
				inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
				emojiView.setVisibility(View.GONE);

				if (addPanelHidden) {
					addPanelHidden = false;
					addLayout.setVisibility(View.VISIBLE);
					addButton.setBackgroundResource(R.drawable.icon_chat_add_gone);
				} else {
					addPanelHidden = true;
					addLayout.setVisibility(View.GONE);
					addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
				}
				break;
			case R.id.iv_chat_switch://点击表情输入框切换按钮
				// The enabled flag doubles as text mode. Clearing it before hiding the keyboard
				// stops the hide listener from collapsing the input bar; the else branch returns
				// to the keyboard.
				if (KeyboardVisibilityHelper.enabled) {
					KeyboardVisibilityHelper.enabled = false;
					chatSwitchButton.setImageResource(R.drawable.icon_keyboard_input);
					emojiView.setVisibility(View.VISIBLE);
					hideKeyboard();

					activity.raiseBottomPanel();//上移底部布局
				} else {
					KeyboardVisibilityHelper.enabled = true;
					emojiView.setVisibility(View.GONE);
					showTextInput(false);
					chatSwitchButton.setImageResource(R.drawable.icon_emoji_input);
					activity.setChatState(1);
				}
				break;
			// Tapping the input returns to text mode: the add panel and emoji grid close and the
			// keyboard opens.
			case R.id.et_chat_context:
				addLayout.setVisibility(View.GONE);
				chatEditText.setFocusable(true);
				chatEditText.setFocusableInTouchMode(true);
				chatEditText.requestFocus();
				addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
				addPanelHidden = true;
				inputMethodManager.showSoftInput(chatEditText, 0);
				KeyboardVisibilityHelper.enabled = true;
				emojiView.setVisibility(View.GONE);
				chatSwitchButton.setImageResource(R.drawable.icon_emoji_input);
				break;
			// Send pipeline: blank input and text over 100 chars are refused. Then pillow talk,
			// danmu, chatMode 2 and the chatMode 0/1 target checks are tried in that order, and
			// the first that applies sends.
			case R.id.btn_chat_send: // 发送聊天信息
				UserLoginPrefs preferences = UserLoginPrefs.getInstance();
				sendText = chatEditText.getText().toString();
				if (sendText == null || sendText.equals("") || sendText.matches("\\s*")) {
					// 禁止发空白消息
					if (sendText.matches("\\s+")) {
						chatEditText.setText("");
					}
					Toast.makeText(context, R.string.toast_text_please_input_sth, Toast.LENGTH_SHORT).show();
				} else if (sendText.length() > 100) {
					Toast.makeText(context, R.string.tolong_alertmessage, Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (pillowTalkCheck.isChecked()) {// 枕边私语
						if (viewModel.getTargetUid() == 0) {
							Toast.makeText(context, R.string.toast_text_choose_talk_target, Toast.LENGTH_SHORT).show();
							return;
						}

						if (viewModel.getTargetUid() == viewModel.getUserInfo().getUid()) {
							Toast.makeText(context, R.string.toast_text_cannot_talk_self, Toast.LENGTH_SHORT).show();
							return;
						}

						// Flag 2 while alert 13 has not been shown yet, otherwise 0.
						if (!PreferenceUtils.isAlertShown(13)) {
							sendPrivateTalk(2);
						} else {
							sendPrivateTalk(0);
						}

						break;
					}
					if (danmuEnabled) {// 如果勾选了弹幕的选项
						if (activity.roomInfo != null && activity.roomInfo.getSilent() == 1) {
							Utils.showToast(context, "您已被禁言");
							return;
						}
						// Paid sends (no free count left) still pass the patriarchal-mode check,
						// which may stop them.
						if (freeCount <= 0 && ArmyDialogs.checkPatriarchalMode(getContext())) {
							return;
						}
						if (isWithinLengthLimit()) {
							sendFlyScreenMessage();
							atMode = false;
						} else {
							Utils.showToast(context, activity.roomInfo.getFlyScreenAlertMessage());
						}
						break;
					}
					if (chatMode == 2) {
						sendJsonMessage(106, 1);
					} else if (chatMode == 0 || chatMode == 1) {
						// Target -1 is the broadcast entry, sent as the public message task
						// instead of chat.
						if (viewModel.getTargetUid() == -1) {
							if (PreferenceUtils.isAlertShown(53)) {
								sendPublicMessageRequest(0);
							} else {
								sendPublicMessageRequest(2);
							}
							break;
						} else {
							if (activity.roomInfo.getSilent() == 1) {
								Utils.showToast(context, "您已被禁言");
								return;
							}
							// Users below the minimum grade face an interval, repeat and length
							// check. For example, with an interval of 3000 ms and a last send 2000
							// ms ago, the interval toast shows.
							if (preferences.getUserGrade() < viewModel.getUserInfo().getMinGrade()) {
								if (System.currentTimeMillis() - lastSendTime <= viewModel.getUserInfo().getIntervalMillis()) {
									Toast.makeText(context, viewModel.getUserInfo().getIntervalAlert(), Toast.LENGTH_SHORT).show();
									break;
								}
								if (!lastText.equals(sendText)) {
									// In @ mode the prefix and its "@" are not counted: "@Bob hi"
									// is 7 chars, minus 3 for Bob and 1, giving 3.
									int length = atMode ? sendText.length() - atName.length() - 1 : sendText.length();
									if (length > viewModel.getUserInfo().getMaxLength()) {
										Toast.makeText(context, viewModel.getUserInfo().getMaxLengthAlert(), Toast.LENGTH_SHORT).show();
										break;
									}
									lastSendTime = System.currentTimeMillis();
								} else {
									Toast.makeText(context, viewModel.getUserInfo().getRepeatAlert(), Toast.LENGTH_SHORT).show();
									break;
								}
								sendJsonMessage(107, 1);
							} else {
								// Passes 1 for the all-people target and 2 for a chosen user.
								if (viewModel.getTargetUid() == 0) {
									sendJsonMessage(107, 1);
								} else {
									sendJsonMessage(107, 2);
								}
							}
						}
					} else {
						break;
					}
				}
				// Reached by sends and blank input; the return paths above keep atMode as it was.
				atMode = false;
				break;
			case R.id.rl_show_shortcut_message:
				// Chat mode 2 passes 2 and other modes 3, though hideAddPanel does not read it.
				int function;
				if (chatMode == 2) {
					function = 2;
				} else {
					function = 3;
				}
				hideAddPanel(function);
				break;
			case R.id.rl_show_photo: // 打开照片
				requestMediaPermission(false);
				break;
			case R.id.rl_show_camera: // 打开相机
				requestMediaPermission(true);
				break;
			case R.id.rl_show_prop:
				onFunctionSelected(0);
				break;
			}
		}



	}

	/**
	 * Safe to call before initRoomViews has set the input manager; it does nothing then.
	 */
	public void hideKeyboard() {
		if(inputMethodManager != null){
			this.inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
		}
	}
}
