/*
 * Lets the user view and edit up to three recommended anchor ids for the current show. createView
 * inflates the layout, and bindViews binds the inputs and immediately requests the stored ids with
 * code 200044, but only when activity.roomInfo3 is non-null. Both the fetch and the submit go
 * through activity.addTask with resultHandler. Each message reaches handleResult with the request
 * code in what and the response map in obj. The confirm button validates the ids and submits them
 * with code 200045, and the submitting flag blocks repeat submits until that reply arrives. A
 * success opens a second small popup.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ShowInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推荐主播对话框
 */
public class RecommendAnchorDialog implements View.OnClickListener {
	private View dialogView;
	private Context context;
	private ShowInfo showInfo;
	private int roomType;
	private boolean submitting;
	/**
	 * Provides the task queue (addTask) and roomInfo3. The stored context is this activity's
	 * application context.
	 */
	private AudioShowActivity activity;

	/* 相应控件 */
	private TextView confirmButton;
	private EditText anchor1Input;
	private EditText anchor2Input;
	private EditText anchor3Input;
	/**
	 * Passes what, obj and arg1 to handleResult as varargs, in that order.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (resultHandler == null)
				return;
			int statusCode = msg.what;
			handleResult(statusCode, msg.obj, msg.arg1);
		}
	};

	public RecommendAnchorDialog(AudioShowActivity activity, ShowInfo showInfo, int roomType) {
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		this.showInfo = showInfo;
		this.roomType = roomType;
	}

	/**
	 * 绑定控件
	 *
	 * @param view
	 */
	private void bindViews(View view) {
		
		// When roomInfo3 is null, the inputs and the confirm button stay unbound and no fetch is
		// made.
		if(activity.roomInfo3 != null){
			// Bind views
			anchor1Input = (EditText) view.findViewById(R.id.et_recommend_anchor1);
			anchor2Input = (EditText) view.findViewById(R.id.et_recommend_anchor2);
			anchor3Input = (EditText) view.findViewById(R.id.et_recommend_anchor3);
			confirmButton = (TextView) view.findViewById(R.id.tv_set_recommend_anchor_confirm);
			confirmButton.setOnClickListener(this);
			// 请求推荐主播
			requestRecommendAnchors();
		}
		
	}

	/**
	 * 请求处理结果
	 */
	private void handleResult(Object... args) {
		// args[0] is the request code and args[1] the response map. args[2] (arg1) is not read.
		int requestCode = (int) args[0];
		HashMap<Object, Object> response = (HashMap<Object, Object>) args[1];
		// Cleared before the null check, so a submission whose reply is null still unlocks the
		// confirm button.
		if (requestCode == 200045) {
			submitting = false;
		}
		if (response != null) {
			int recode = (int) response.get(NetConfig.StatusCodeKey);
			String desMessage = (String) response.get(NetConfig.MessageKey);

			switch (requestCode) {
				case 200045:
					submitting = false;
					// Success needs both status 0 and a true "success" entry; otherwise the server
					// message is shown.
					if (recode == 0 && (Boolean) response.get("success")) {
						showSuccessDialog();
					} else {
						Utils.showMessage(desMessage);
					}
					break;
				// 获取推荐主播id
				case 200044:
					if (recode == 0) {
						String id1 = (String) response.get("id1");
						String id2 = (String) response.get("id2");
						String id3 = (String) response.get("id3");

						// Guards against a reply for a view whose inputs were never bound.
						if (anchor1Input != null && anchor2Input != null && anchor3Input != null) {
							anchor1Input.setText(id1);
							// Moves the cursor to the end of each filled-in id.
							anchor1Input.setSelection(anchor1Input.getText().length());
							anchor2Input.setText(id2);
							anchor2Input.setSelection(anchor2Input.getText().length());
							anchor3Input.setText(id3);
							anchor3Input.setSelection(anchor3Input.getText().length());
						}
					} else {
						Utils.showMessage(desMessage);
					}
					break;
			}
		}
	}

	/**
	 * 推荐主播成功对话框
	 */
	private void showSuccessDialog() {
		final PopupDialog dialog = new PopupDialog();
		View dialogView = View.inflate(context, R.layout.dialog_set_recommend_anchor_success, null);
		TextView know = (TextView) dialogView.findViewById(R.id.tv_know);
		know.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialogWithStyle(activity, dialogView, 1.0f, Gravity.CENTER, DensityUtils.dpToPx(290.0f),
				DensityUtils.dpToPx(163.0f), 0, R.style.dialog_transparent);
	}

	/**
	 * 创建对话框视图
	 *
	 */
	public View createView() {
		dialogView = View.inflate(context, R.layout.dialog_set_recommend_anchor, null);
		bindViews(dialogView);
		return dialogView;
	}

	/**
	 * 向服务器请求推荐的主播列表
	 */
	public void requestRecommendAnchors() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// The show id is sent as a string, built by appending an empty string.
		map.put("showid", showInfo.getShowId() + "");
		ServiceRequest serviceRequest = new ServiceRequest(200044, map);
		activity.addTask(serviceRequest, this.context, resultHandler);

	}

	/**
	 * 提交推荐的主播列表
	 */
	public void submitRecommendAnchors() {
		if (submitting) {
			return;
		}
		if (showInfo == null) {
			return;
		}
		// The inputs must already be bound by bindViews.
		String anchor1 = anchor1Input.getText().toString();
		String anchor2 = anchor2Input.getText().toString();
		String anchor3 = anchor3Input.getText().toString();
		String curRid = showInfo.getShowId() + "";
		// 不允许设置自己为推荐的主播
		if (curRid.equals(anchor1) || curRid.equals(anchor2) || curRid.equals(anchor3)) {
			Utils.showToast(R.string.fail_set_own_recommend_anchor_id);
			return;
		}
		// 不允许推荐重复主播
		if (!TextUtils.isEmpty(anchor1) && (anchor1.equals(anchor2) || anchor1.equals(anchor3))) {
			Utils.showToast(R.string.fail_recommend_anchor_id);
			return;
		}
		if (!TextUtils.isEmpty(anchor2) && (anchor2.equals(anchor3))) {
			Utils.showToast(R.string.fail_recommend_anchor_id);
			return;
		}

		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("showid", curRid);

		// 推荐的主播信息
		JSONObject drop = new JSONObject();
		try {
			if (!TextUtils.isEmpty(anchor1)) {
				drop.put("1", anchor1);
			}
			if (!TextUtils.isEmpty(anchor2)) {
				drop.put("2", anchor2);
			}
			if (!TextUtils.isEmpty(anchor3)) {
				drop.put("3", anchor3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("recommend", drop);
		ServiceRequest serviceRequest = new ServiceRequest(200045, map);
		activity.addTask(serviceRequest, this.context, resultHandler);
		// Set after queueing and cleared by handleResult when the 200045 reply comes back.
		submitting = true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.tv_set_recommend_anchor_confirm:
				submitRecommendAnchors();
				break;
		}
	}
}
