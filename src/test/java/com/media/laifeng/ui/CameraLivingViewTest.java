/*
 * Drives CameraLivingView through an anchor's session under Robolectric: camera preview, a push
 * stream, then a PK in a room where a second ZegoLiveRoom already publishes, and leaving that PK.
 * Results are read from three places. The first is the view's start listener. The second is the
 * stream updates the second room's callback reports. The third is the layout commands posted on
 * the default EventBus, which setUp routes to onCommand by registering the test. Each step is
 * followed by idling the main looper, so work the view posts there runs before the checks.
 */
package com.media.laifeng.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.BeautyManager;
import com.alsania.ui.HomeActivityTest;
import com.dorlerio.control.ActionCommand;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.CameraSettings;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraLivingViewTest {
	/**
	 * Names of the actions of each ActionCommand posted on the default EventBus while this test is
	 * registered.
	 */
	private final List<String> seen = new ArrayList<>();

	@Subscribe
	public void onCommand(ActionCommand command) {
		seen.add(command.getAction().name());
	}

	@Before
	public void setUp() {
		BeautyManager.getInstance().init(RuntimeEnvironment.getApplication(), "license", false);
		BeautyManager.getInstance().init(1L, new byte[]{1});
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registers a front-facing camera 0 with Robolectric's camera shadow, so startPreview has
		// a camera to open.
		ShadowCamera.addCameraInfo(0, info);
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistering keeps this instance from receiving commands that later tests post on the
		// shared default bus.
		EventBus.getDefault().unregister(this);
		HomeActivityTest.closeAll();
	}

	/**
	 * Records every stream update as "type:streamID", one entry per stream; all other room
	 * callbacks do nothing.
	 */
	private static IZegoRoomCallback roomListener(List<String> streams) {
		return new IZegoRoomCallback() {
			public void onKickOut(int i, String s, String s1) {}
			public void onDisconnect(int i, String s) {}
			public void onReconnect(int i, String s) {}
			public void onTempBroken(int i, String s) {}
			public void onStreamUpdated(int type, ZegoStreamInfo[] infos, String room) {
				for (ZegoStreamInfo info : infos) streams.add(type + ":" + info.streamID);
			}
			public void onStreamExtraInfoUpdated(ZegoStreamInfo[] z, String s) {}
			public void onRecvCustomCommand(String s, String s1, String s2, String s3) {}
			public void onRoomInfoUpdated(ZegoRoomInfo z, String s) {}
			public void onTokenWillExpired(String s, int i) {}
			public void onNetworkQuality(String s, int i, int i1) {}
		};
	}

	/**
	 * The anchor's preview starts on the camera, the push starts, and a PK publishes both of the
	 * anchor's streams in the PK room beside the other anchor's, switching the layout to PK and back.
	 */
	@Test
	public void anchorPreviewsPushesAndJoinsAPk() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		CameraLivingView view = new CameraLivingView(activity, null);
		TextureView remote = new TextureView(activity);
		root.addView(view, new FrameLayout.LayoutParams(-1, -1));
		root.addView(remote, new FrameLayout.LayoutParams(-1, -1));
		List<String> events = new ArrayList<>();
		view.setLivingStartListener(new CameraLivingView.LivingStartListener() {
			public void onInitDone() { events.add("init"); }
			public void onStreamStarted() { events.add("started"); }
			public void onError(int errorCode) { events.add("error " + errorCode); }
		});
		view.init(new AudioConfigProvider(), remote);
		CameraSettings.setEnabled(true);
		view.startPreview();
		ShadowLooper.idleMainLooper();
		assertEquals(CameraManager.CameraState.PREVIEW, CameraManager.getInstance().getState());

		view.startStream("1001", "rtmp://push/1001");
		ShadowLooper.idleMainLooper();
		// init must come before started, and no error callback may fire.
		assertEquals("[init, started]", events.toString());

		// the other anchor is already in the PK room
		ZegoLiveRoom other = new ZegoLiveRoom();
		List<String> otherSees = new ArrayList<>();
		other.setZegoRoomCallback(roomListener(otherSees));
		// The second room logs in as user 2002 and publishes stream 2002 in peltera_pk_5 before
		// the view joins.
		ZegoLiveRoom.setUser("2002", "2002");
		other.loginRoom("peltera_pk_5", "peltera_pk_5", 1, null);
		other.startPublishing("2002", "2002", 0, "android");
		ShadowLooper.idleMainLooper();

		view.startRtc("1001", "peltera_pk_5", "1001_2002", "rtmp://push/1001");
		ShadowLooper.idleMainLooper();
		// The other anchor sees two streams appear with update type 2001: liveanchor_1001 first,
		// then 1001.
		assertEquals("[2001:liveanchor_1001, 2001:1001]", otherSees.toString());
		// Joining the PK posts exactly one layout command.
		assertEquals("[CHANGE_LAYOUT_TO_PK_MODE]", seen.toString());

		view.stopRtc();
		ShadowLooper.idleMainLooper();
		// Leaving adds two updates of type 2002 for the same streams, now with 1001 first, after
		// the two from joining.
		assertEquals("[2001:liveanchor_1001, 2001:1001, 2002:1001, 2002:liveanchor_1001]", otherSees.toString());
		// stopRtc posts the switch back to full screen after the PK command.
		assertEquals("[CHANGE_LAYOUT_TO_PK_MODE, CHANGE_LAYOUT_TO_FULL_SCREEN]", seen.toString());
	}
}
