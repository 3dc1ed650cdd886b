/*
 * Drives the room's tappable free-flower view. start reads a saved switch into running, and that
 * flag decides whether the view shows. A tap builds a request for the current room, anchor and
 * signed-in user and queues it on the show activity. The reply returns through a main-looper
 * handler, which clears busy and may update the flower id used by the next send. attachTo and
 * start work in either order, since each applies running to the view once both exist.
 */
package com.alsania.ui.room.flower;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsania.mvvm.gift.AudioShowPresenter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * The room's free flower: where the free-flower switch is on, its corner shows, and a tap sends
 * one free flower from the signed-in user to the anchor (200006). busy is set while a send is on its way.
 */
public class FreeFlowerController {

	private static final int TASK_SEND_FLOWER = 200006;

	private final AudioShowPresenter presenter;
	private RelativeLayout flowerLayout;
	private boolean running;
	private int freeFlowerId;
	public boolean busy;

	/**
	 * Bound to the main looper, so onSendReply runs on the UI thread where it may show a toast;
	 * release removes any reply still queued here.
	 */
	private Handler replyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onSendReply((HashMap<Object, Object>) msg.obj);
		}
	};

	public FreeFlowerController(AudioShowPresenter presenter) {
		this.presenter = presenter;
	}

	public void attachTo(RelativeLayout layout) {
		flowerLayout = layout;
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFlower();
			}
		});
		layout.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	public void start() {
		running = PreferenceUtils.getLehaiOtherSwitch(presenter.getContext(), "free_flower_switch");
		if (flowerLayout != null) {
			flowerLayout.setVisibility(running ? View.VISIBLE : View.GONE);
		}
	}

	public void stop() {
		running = false;
		if (flowerLayout != null) {
			flowerLayout.setVisibility(View.GONE);
		}
	}

	public void release() {
		stop();
		replyHandler.removeCallbacksAndMessages(null);
	}

	private void sendFlower() {
		AudioShowActivity activity = presenter.getActivity();
		// A tap does nothing while a send is pending, while the switch is off, or before the
		// activity has anchor info; busy is cleared only in onSendReply.
		if (busy || !running || activity == null || activity.anchorInfo == null) {
			return;
		}
		busy = true;
		HashMap<Object, Object> params = new HashMap<>();
		params.put("roomid", activity.getRoomId());
		params.put("fuid", activity.anchorInfo.getUid());
		// freeFlowerId stays 0 until a reply has carried an Integer free_flowerid.
		params.put("gids", freeFlowerId);
		params.put("uid", PreferenceUtils.loadUser(activity).getUserId());
		activity.addTask(new ServiceRequest(TASK_SEND_FLOWER, params), presenter.getContext(), replyHandler);
	}

	private void onSendReply(HashMap<Object, Object> result) {
		busy = false;
		if (result == null) {
			return;
		}
		if (result.get("free_flowerid") instanceof Integer) {
			freeFlowerId = (Integer) result.get("free_flowerid");
		}
		Object status = result.get(NetConfig.StatusCodeKey);
		// Any status other than an Integer 0, including a missing one, shows the reply's message
		// as a toast.
		if (!(status instanceof Integer) || (Integer) status != 0) {
			Utils.showToast(presenter.getContext(), (String) result.get(NetConfig.MessageKey));
		}
	}
}
