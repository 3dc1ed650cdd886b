package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.find;
import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BeautyManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.view.LyricView;
import com.alsania.view.MusicModeView;
import com.alsania.view.PullToRefreshAnchorView;
import com.leisi.ui.R;
import com.media.beauty.BeautyParams;
import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.ui.CameraLivingView;
import com.media.resource.ResourceManager;
import com.util.BeautyPrefs;
import com.view.BeautySeekBarLayout;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** The anchor's jobs: going live from home's live button and ending it, and the beauty settings of the stream. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@Before
	public void cameraAndPermissions() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void anAnchorGoesLiveAndStops() throws Exception {
		HomeActivityTest.logIn("golive-anchor");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		// live on another device: the server's check refuses a second live
		State.Room mine = state.addRoom(uid, "", 1);
		ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeScreen.get();
		View hall = home.getWindow().getDecorView();
		// the effect resources are copied out of the assets first
		assertTrue(idleUntil(() -> new ResourceManager().isUpToDate()));
		home.findViewById(R.id.home_live_show).performClick();
		assertTrue(idleUntil(() -> "主播不可在多个设备同时开播".equals(ShadowToast.getTextOfLatestToast())));
		mine.liveStatus = 0;
		Thread.sleep(600); // a tap within half a second of the last is dropped
		home.findViewById(R.id.home_live_show).performClick();
		assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(AudioShowActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<AudioShowActivity> roomScreen = Robolectric.buildActivity(AudioShowActivity.class, opened).setup();
		AudioShowActivity room = roomScreen.get();
		assertEquals(CameraManager.CameraState.PREVIEW, CameraManager.getInstance().getState());
		assertEquals(0, state.rooms.get(uid).liveStatus);
		tapStart(room);
		assertTrue(idleUntil(() -> room.isLiveStarted));
		assertEquals(1, state.rooms.get(uid).liveStatus);
		assertEquals("今晚唱歌", state.rooms.get(uid).greeting);
		find(hall, PullToRefreshAnchorView.class).startHeaderRefresh();
		assertTrue(idleUntil(() -> findText(hall, "golive-anchor") != null));

		// the anchor's camera popup: its magic button opens the magic props over a hidden bottom bar, which comes back on closing
		View camera = room.findViewById(R.id.btn_show_camera);
		assertTrue(camera.isShown());
		Thread.sleep(600); // a tap within half a second of the last is dropped
		camera.performClick();
		Thread.sleep(600);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_camera_magic).performClick();
		assertFalse(room.findViewById(R.id.rl_show_bottom).isShown());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vp_show_magic_prop_scroll));
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_show_gift) != null));
		Thread.sleep(600); // a tap within half a second of the last is dropped
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_show_gift).performClick(); // the first prop
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(idleUntil(() -> room.findViewById(R.id.rl_show_bottom).isShown()));

		Thread.sleep(600); // a tap within half a second of the last is dropped
		room.findViewById(R.id.btn_live_exit).performClick();
		Intent stop = shadowOf(room).getNextStartedActivity();
		assertEquals(LiveStopActivity.class.getName(), stop.getComponent().getClassName());
		ActivityController<LiveStopActivity> stopScreen = Robolectric.buildActivity(LiveStopActivity.class, stop).setup();
		assertTrue(idleUntil(() -> state.rooms.get(uid).liveStatus == 0));
		assertTrue(room.isFinishing());
		close(stopScreen, roomScreen, homeScreen);
	}

	/** Before going live, a step of the smoothing slider reaches the stream's pipeline, is kept in the prefs, and the server gets it on closing. */
	@Test
	public void beautyChangesReachTheStreamAndAreKept() throws Exception {
		HomeActivityTest.logIn("beauty-anchor");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		state.addRoom(uid, "", 1);
		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		AudioShowActivity room = roomScreen.get();

		// the start panel's beauty link: the panel steps aside for the settings
		Thread.sleep(600); // a tap within half a second of the last is dropped
		room.findViewById(R.id.ll_beauty_setting).performClick();
		assertFalse(room.findViewById(R.id.btn_start).isShown());
		View panel = ShadowDialog.getLatestDialog().findViewById(com.sjmedia.R.id.beayty_seek_bar).getRootView();
		double expected = (Math.round(BeautyParams.smooth * 100) + 5) / 100.0;
		SeekBar bar = (SeekBar) ((BeautySeekBarLayout) panel.findViewById(com.sjmedia.R.id.beayty_seek_bar)).getChildAt(0);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Field config = CameraLivingView.class.getDeclaredField("pipelineConfig");
		config.setAccessible(true);
		Map<?, Object> pipeline = ((PipelineConfig) config.get(room.findViewById(R.id.liveView))).getResources();
		assertEquals(expected, (Double) pipeline.get(PipelineKeys.create("beauty_Android_live/smooth")), 1e-6);
		assertEquals(expected, BeautyPrefs.getBlurStatus(), 1e-6);

		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(idleUntil(() -> state.rooms.get(uid).beautyParams.containsKey("mFaceBeautyBlurLevel")));
		assertTrue(room.findViewById(R.id.btn_start).isShown());
		assertEquals(expected, Double.parseDouble(state.rooms.get(uid).beautyParams.get("mFaceBeautyBlurLevel")), 1e-6);
		close(roomScreen);
	}

	/** With only the one camera, a switch leaves its preview running. */
	@Test
	public void switchingTheOnlyCameraKeepsItsPreview() throws Exception {
		HomeActivityTest.logIn("one-camera-anchor");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		state.addRoom(uid, "", 1);
		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		((CameraLivingView) roomScreen.get().findViewById(R.id.liveView)).switchCamera();
		assertEquals(CameraManager.CameraState.PREVIEW, CameraManager.getInstance().getState());
		close(roomScreen);
	}

	@Test
	public void homeReplacesAPlainFileLeftWhereTheEffectResourcesGo() throws Exception {
		HomeActivityTest.logIn("resource-anchor");
		File left = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("assets"), "resource");
		assertTrue(left.createNewFile());
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(idleUntil(() -> new ResourceManager().isUpToDate()));
		assertTrue(new File(left, "README.txt").isFile());
	}

	/** The camera menu's 音乐: a song searched in the library is downloaded, plays with its lyrics lit line by line, the music mode opens and closes, and 停止 stops it. */
	@Test
	public void aSongSearchedPlaysWithItsLyricsAndStops() throws Exception {
		HomeActivityTest.logIn("music-anchor");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		state.addRoom(uid, "", 1).liveStatus = 0;
		state.addLibrarySong("夜曲", "周杰伦", new byte[]{1, 2, 3}, "[00:00.00]一群嗜血的蚂蚁\n[00:01.00]被腐肉所吸引\n");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		AudioShowActivity room = roomScreen.get();
		tapStart(room);
		assertTrue(idleUntil(() -> room.isLiveStarted));
		Thread.sleep(600); // a tap within half a second of the last is dropped
		room.findViewById(R.id.btn_show_camera).performClick();
		Thread.sleep(600);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_camera_music).performClick();

		SearchSongView search = find(room.getWindow().getDecorView(), SearchSongView.class);
		search.findViewById(R.id.rl_to_search).performClick();
		((EditText) search.findViewById(R.id.et_search)).setText("夜曲");
		search.findViewById(R.id.tv_search).performClick();
		assertTrue(idleUntil(() -> findText(search, "周杰伦") != null));
		TextView play = findText(search, "播放");
		play.performClick(); // not yet downloaded: its mp3 and lyrics come down
		assertTrue(idleUntil(() -> play.getCurrentTextColor() == 0xffff7747 && new File(PathConfig.mp3Dir, "1.lrc").exists()));
		play.performClick();
		assertFalse(search.isShown());
		LyricView lyrics = room.findViewById(R.id.mylrc);
		assertTrue(idleUntil(() -> AudioPlayer.getInstance().isPlaying() && "被腐肉所吸引".equals(litLine(lyrics))));

		room.findViewById(R.id.btn_music_mode).performClick();
		MusicModeView mode = find(room.getWindow().getDecorView(), MusicModeView.class);
		mode.findViewById(R.id.btn_close).performClick();
		assertFalse(mode.isShown());
		assertTrue(lyrics.isShown());
		room.findViewById(R.id.btn_music_stop).performClick();
		assertFalse(AudioPlayer.getInstance().isPlaying());
		assertFalse(lyrics.isShown());
		close(roomScreen);
	}

	/** A second search that finds nothing keeps the songs the first found: the one still listed downloads when tapped. */
	@Test
	public void aSearchFindingNothingKeepsTheListedSongsTappable() throws Exception {
		HomeActivityTest.logIn("music-nothing");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		state.addRoom(uid, "", 1).liveStatus = 0;
		State.Song song = state.addLibrarySong("稻香", "周杰伦", new byte[]{1, 2, 3}, "[00:00.00]对这个世界如果你有太多的抱怨\n");
		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		AudioShowActivity room = roomScreen.get();
		room.showMusicPanel();

		SearchSongView search = find(room.getWindow().getDecorView(), SearchSongView.class);
		search.findViewById(R.id.rl_to_search).performClick();
		EditText words = search.findViewById(R.id.et_search);
		words.setText("稻香");
		search.findViewById(R.id.tv_search).performClick();
		assertTrue(idleUntil(() -> findText(search, "稻香") != null));
		words.setText("没有这首歌");
		search.findViewById(R.id.tv_search).performClick();
		for (int i = 0; i < 40; i++) { // the empty answer comes back without a toast
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(25);
		}
		TextView play = findText(search, "播放");
		play.performClick();
		assertTrue(idleUntil(() -> play.getCurrentTextColor() == 0xffff7747 && new File(PathConfig.mp3Dir, "1.lrc").exists()));
		close(roomScreen);
		// the next song test searches and downloads its own song 1
		synchronized (state) {
			state.library.remove(song.id);
		}
		for (File file : new File(PathConfig.mp3Dir).listFiles()) {
			file.delete();
		}
	}

	/** The line the lyric panel draws lit. */
	private static String litLine(LyricView lyrics) {
		StringBuilder lit = new StringBuilder();
		lyrics.draw(new Canvas(Bitmap.createBitmap(Math.max(lyrics.getWidth(), 1), Math.max(lyrics.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lit.append(paint.getColor() == 0xffff7747 ? text : "");
			}
		});
		return lit.toString();
	}

	/** Going live while the server holds a PK for the room: the stream joins the PK room beside the other anchor's. */
	@Test
	public void goingLiveDuringAPkJoinsTheOtherAnchor() throws Exception {
		HomeActivityTest.logIn("pk-anchor");
		BeautyManager.getInstance().init(1L, new byte[]{1}); // the mic-link credentials the resources would hold
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		State.Room mine = state.addRoom(uid, "", 1);
		mine.liveStatus = 0;
		mine.pkWith = state.addRoom(state.addUser("pk-other", "pw", "").uid, "", 1).roomid;
		mine.pkId = 77;
		mine.pkEndsAt = System.currentTimeMillis() + 60000;
		List<String> otherSees = new ArrayList<>();
		ZegoLiveRoom otherDevice = new ZegoLiveRoom();
		otherDevice.setZegoRoomCallback(new IZegoRoomCallback() {
			public void onStreamUpdated(int type, ZegoStreamInfo[] infos, String zegoRoom) {
				for (ZegoStreamInfo info : infos) otherSees.add(type + ":" + info.streamID);
			}
			public void onKickOut(int i, String s, String s1) {}
			public void onDisconnect(int i, String s) {}
			public void onReconnect(int i, String s) {}
			public void onTempBroken(int i, String s) {}
			public void onStreamExtraInfoUpdated(ZegoStreamInfo[] z, String s) {}
			public void onRecvCustomCommand(String s, String s1, String s2, String s3) {}
			public void onRoomInfoUpdated(ZegoRoomInfo z, String s) {}
			public void onTokenWillExpired(String s, int i) {}
			public void onNetworkQuality(String s, int i, int i1) {}
		});
		ZegoLiveRoom.setUser("pk-other", "pk-other");
		otherDevice.loginRoom("peltera_pk_77", "peltera_pk_77", 1, null);
		otherDevice.startPublishing("pk-other", "pk-other", 0, "android");

		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		tapStart(roomScreen.get());
		assertTrue(idleUntil(() -> otherSees.contains("2001:" + uid)));
		assertTrue(otherSees.contains("2001:liveanchor_" + uid));
		otherDevice.logoutRoom();
		close(roomScreen);
	}

	/** A PK push restarted at a new address goes back into its PK room: one joining the room finds the anchor's stream there. */
	@Test
	public void aRestartedPkPushIsBackInThePkRoom() throws Exception {
		HomeActivityTest.logIn("pk-restart-anchor");
		int uid = PreferenceUtils.getCurrentUser().getUserId();
		state.addRoom(uid, "", 1);
		ActivityController<AudioShowActivity> roomScreen = openRoom(uid);
		CameraLivingView live = roomScreen.get().findViewById(R.id.liveView);
		live.startPkStream("" + uid, "rtmp://127.0.0.1/jspush/live_" + uid, "peltera_pk_78");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		live.restartStream("rtmp://127.0.0.1/jspush/live_" + uid + "_2");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> inRoom = new ArrayList<>();
		ZegoLiveRoom otherDevice = new ZegoLiveRoom();
		otherDevice.loginRoom("peltera_pk_78", "peltera_pk_78", 1, (error, streams) -> {
			for (ZegoStreamInfo info : streams) inRoom.add(info.streamID);
		});
		assertTrue(idleUntil(() -> inRoom.contains("" + uid)));
		otherDevice.logoutRoom();
		close(roomScreen);
	}

	/** When the server gives no push address (not this user's room), it is asked again up to ten times, then the error closes the room. */
	@Test
	public void aRefusedPushEndsTheRoom() throws Exception {
		HomeActivityTest.logIn("refused-anchor");
		int notMine = state.addRoom(state.addUser("refused-owner", "pw", "").uid, "", 1).roomid;
		ActivityController<AudioShowActivity> roomScreen = openRoom(notMine);
		String error = roomScreen.get().getString(R.string.push_exception_tex);
		tapStart(roomScreen.get());
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error) != null));
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), roomScreen.get().getString(R.string.positive)).performClick();
		assertTrue(roomScreen.get().isFinishing());
		assertFalse(roomScreen.get().isLiveStarted);
		close(roomScreen);
	}

	/** The anchor gives the live a title and taps the start panel's button. */
	private static void tapStart(AudioShowActivity room) throws InterruptedException {
		((EditText) room.findViewById(R.id.et_live_title)).setText("今晚唱歌");
		Thread.sleep(600); // a tap within half a second of the last is dropped
		room.findViewById(R.id.btn_start).performClick();
	}

	/** The room of uid, opened as the start panel opens it. */
	private static ActivityController<AudioShowActivity> openRoom(int uid) {
		AudioShowActivity.enterRoom(RuntimeEnvironment.getApplication(), uid, "", false, true);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(AudioShowActivity.class, opened).setup();
	}

	/** Ends the screens a test opened, so their camera, stream and event subscriptions don't reach the next test. */
	private static void close(ActivityController<?>... screens) {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}
}
