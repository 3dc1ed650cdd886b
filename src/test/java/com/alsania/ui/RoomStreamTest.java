/*
 * Robolectric tests of a room while it is live: stream playback, danmu, the audience strip, the PK
 * and landlord PK panels, and AR effects on the anchor's own room. The room is entered through
 * LiveRoomTest.enter or openOwnRoom. Other room members and servers are played by extra Smack
 * connections from joinAs, which send group messages, ShowRequestIq steps or chat messages into
 * the room. Every connection joinAs opens is kept in joined and disconnected after each test, once
 * the screens are closed. Results are checked by polling views with idleUntil, or by the State's
 * records.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.show.xmpp.ShowRequestIq;
import com.alsania.ui.show.AudioShowActivity;
import com.leisi.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;
import standin.server.StandIns;

/** A viewer's room: the anchor's stream, the PK bar, the audience strip and others' danmu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RoomStreamTest {
	/**
	 * Created once for the class and shared by every test, each of which uses accounts with its
	 * own "rs-" prefix.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// LiveRoomTest.enter is used below, so LiveRoomTest's class setup runs before this class's
		// own State is taken.
		LiveRoomTest.startServers();
		state = StandIns.start();
	}

	/** The links that joinAs opened, closed after each test. */
	private static final List<XMPPConnection> joined = new ArrayList<>();

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
		// Links opened by joinAs are closed after the screens, and the list is cleared so the next
		// test starts with none.
		joined.forEach(XMPPConnection::disconnect);
		joined.clear();
	}

	@Test
	public void theAnchorsStreamPlaysThroughTheMediaStandIn() throws Exception {
		State.User anchor = state.addUser("rs-play-anchor", "pw", "主播子");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = LiveRoomTest.enter("rs-play-viewer", r);
		// Playback starts asynchronously after entering, so this is polled.
		assertTrue(HomeActivityTest.idleUntil(() -> room.playerView.isLiveAndPlaying()));
		assertEquals("rtmp://127.0.0.1/jspush/live_" + r.roomid, room.playerView.mediaUrl);
	}

	/** Another member of the room, on its own XMPP link. */
	private static XMPPConnection joinAs(State.User u, String password, State.Room r) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(state.xmppHost, state.xmppPort);
		// Reconnection is off, so a link closed after the test stays closed.
		config.setReconnectionAllowed(false);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		// The XMPP user name is the uid as text, with "test" as the resource.
		other.login(u.uid + "", password, "test");
		joined.add(other);
		synchronized (state) {
			// The user is added to the room's members under the State's lock, so the State counts
			// it as in the room.
			r.members.add(u.uid);
		}
		return other;
	}

	@Test
	public void aDanmuReachesTheOthersInTheRoomAndFliesAcrossIt() throws Exception {
		State.User anchor = state.addUser("rs-danmu-anchor", "pa", "主播寅");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = LiveRoomTest.enter("rs-danmu-viewer", r);
		State.User me = state.findUser("rs-danmu-viewer");
		// The viewer's own link must be online before the other member joins and listens.
		assertTrue(HomeActivityTest.idleUntil(() -> me.online));
		XMPPConnection other = joinAs(anchor, "pa", r);
		// The collector is created before anything is sent, so the danmu cannot be missed.
		PacketCollector heard = other.createPacketCollector(new PacketTypeFilter(Message.class));

		// danmu_slip switches the room's input to danmu before the text is typed.
		room.findViewById(R.id.danmu_slip).performClick();
		Thread.sleep(600);
		((EditText) room.findViewById(R.id.et_chat_context)).setText("飞屏三号");
		room.findViewById(R.id.btn_chat_send).performClick();
		// The listener must be installed before sending, because a danmu's view is added and
		// removed within one looper step.
		List<View> flown = flownDanmus(room);
		assertTrue(HomeActivityTest.idleUntil(() -> !flown.isEmpty()));
		assertTrue(LiveRoomTest.findTextWith(flown.get(0), "飞屏三号") != null);
		// nextResult waits up to 5 s. The message body is JSON carrying the text and the sender's
		// nickname.
		JSONObject line = new JSONObject(((Message) heard.nextResult(5000)).getBody());
		assertEquals("飞屏三号", line.getString("text"));
		assertEquals("rs-danmu-viewer", line.getString("nickname"));
	}

	/** The danmus flown across the room from now on: each flies across and is gone again within one step of the looper, so each is caught as it is added. */
	private static List<View> flownDanmus(AudioShowActivity room) {
		// Views are only ever added to this list. Removals are ignored, so a danmu stays caught
		// after it has flown off.
		List<View> flown = new ArrayList<>();
		((ViewGroup) room.findViewById(R.id.fl_fly_screen)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				flown.add(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return flown;
	}

	@Test
	public void aDanmuWithAFramedHeadPlaysItsFramesInOrder() throws Exception {
		State.User anchor = state.addUser("rs-frames-anchor", "pa", "主播酉");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		// the head's frames 0.png .. 10.png, frame i i + 1 pixels wide
		for (int i = 0; i <= 10; i++) {
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			android.graphics.Bitmap.createBitmap(i + 1, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			synchronized (state) {
				state.downloads.put("head/rs-frames-" + i + ".png", png.toByteArray());
			}
		}
		AudioShowActivity room = LiveRoomTest.enter("rs-frames-viewer", r);
		assertTrue(HomeActivityTest.idleUntil(() -> state.findUser("rs-frames-viewer").online));
		XMPPConnection other = joinAs(anchor, "pa", r);
		List<View> flown = flownDanmus(room);
		Message danmu = new Message(r.roomid + "@conference.127.0.0.1", Message.Type.groupchat);
		// The head's frames are fetched from "hearder_base" plus the index plus ".png", for
		// "hearder_size" frames: 11 means 0.png to 10.png.
		danmu.setBody(new JSONObject().put("danmu", 1).put("uid", anchor.uid).put("nickname", "主播酉").put("text", "飞屏四号")
				.put("hearder_base", StandIns.httpBase() + "/head/rs-frames-").put("hearder_size", 11).toString());
		other.sendPacket(danmu);
		assertTrue(HomeActivityTest.idleUntil(() -> !flown.isEmpty()));
		android.graphics.drawable.AnimationDrawable head = (android.graphics.drawable.AnimationDrawable)
				((android.widget.ImageView) flown.get(0).findViewById(R.id.iv_danmu_head)).getDrawable();
		for (int i = 0; i <= 10; i++) {
			// Checking the widths in order shows that each frame of the AnimationDrawable sits at
			// its own index.
			assertEquals(i + 1, ((android.graphics.drawable.BitmapDrawable) head.getFrame(i)).getBitmap().getWidth());
		}
	}

	@Test
	public void theAudienceStripShowsTheViewersAndAnAvatarOpensTheirCard() throws Exception {
		State.User anchor = state.addUser("rs-strip-anchor", "pw", "主播卯");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		State.User other = state.addUser("rs-strip-other", "pw", "观众辰");
		// A 60×60 PNG is served as the other viewer's avatar, so the strip has a real square
		// picture to scale.
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		synchronized (state) {
			state.downloads.put("avatar/" + other.uid, png.toByteArray());
			other.avatar = StandIns.httpBase() + "/avatar/" + other.uid;
		}
		synchronized (state) {
			// Both are put in the room before the viewer enters, and the strip is expected to show
			// two entries.
			r.members.add(anchor.uid);
			r.members.add(other.uid);
		}
		AudioShowActivity room = LiveRoomTest.enter("rs-strip-viewer", r);
		ViewGroup strip = (ViewGroup) room.findViewById(R.id.hl_audience);
		assertTrue(HomeActivityTest.idleUntil(() -> strip.getChildCount() == 2));
		// the viewer's avatar is drawn square, as the strip scales it
		android.widget.ImageView avatar = (android.widget.ImageView) strip.getChildAt(0).findViewById(R.id.iv_audience_item_avatar);
		assertTrue(HomeActivityTest.idleUntil(() -> avatar.getDrawable() != null));
		// Equal intrinsic width and height mean the avatar was kept square when scaled.
		assertEquals(avatar.getDrawable().getIntrinsicWidth(), avatar.getDrawable().getIntrinsicHeight());
		Thread.sleep(600);
		// Tapping the avatar's item opens the card of the viewer it shows, "观众辰".
		strip.getChildAt(0).findViewById(R.id.rl_audience_item).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观众辰") != null));
	}

	@Test
	public void aPkStartingInTheRoomShowsThePkBarWithTheOpponent() throws Exception {
		State.User anchor = state.addUser("rs-pk-anchor", "pa", "主播巳");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = LiveRoomTest.enter("rs-pk-viewer", r);
		assertTrue(HomeActivityTest.idleUntil(() -> state.findUser("rs-pk-viewer").online));
		XMPPConnection other = joinAs(anchor, "pa", r);
		// pkData names the PK and the room, and items gives each side's room, nickname and money.
		// The opponent's room 99001 is not in the State.
		JSONObject data = new JSONObject()
				.put("pkData", new JSONObject().put("pkId", 5).put("roomId", r.roomid).put("time", 300))
				.put("items", new JSONArray()
						.put(new JSONObject().put("roomId", r.roomid).put("nickname", "主播巳").put("money", 30))
						.put(new JSONObject().put("roomId", 99001).put("nickname", "对手午").put("money", 50)));
		JSONObject step = new JSONObject().put("roomid", r.roomid).put("subtype", 4).put("dataJson", data.toString());
		// The step goes in a ShowRequestIq as JSON wrapped in CDATA, with dataJson itself a JSON
		// string inside it.
		other.sendPacket(new ShowRequestIq("<![CDATA[" + step + "]]>"));
		TextView opponent = (TextView) room.findViewById(R.id.tv_pk_other_nickname);
		assertTrue(HomeActivityTest.idleUntil(() -> opponent.isShown() && "对手午".equals(opponent.getText().toString())));
		// the bar sits under the top bar: the follow button stays clear to tap
		int[] bar = new int[2], follow = new int[2];
		room.findViewById(R.id.rl_pkbar).getLocationInWindow(bar);
		room.findViewById(R.id.btn_anchor_follow).getLocationInWindow(follow);
		// The bar's top must be at or below the follow button's bottom edge, so the two never
		// overlap.
		assertTrue(bar[1] >= follow[1] + room.findViewById(R.id.btn_anchor_follow).getHeight());
	}

	/** A landlord PK step (ddzData) from the anchor's connection: its subtype, the PK's state and the players of the two rooms. */
	private static void ddzStep(XMPPConnection anchor, State.Room r, int subtype, JSONObject ddzData, int money) throws Exception {
		// pkId and pkRestTime are added to the caller's ddzData. This room is the landlord with
		// the given money, and room 99002 is the farmer with 25.
		JSONObject data = new JSONObject().put("ddzData", ddzData.put("pkId", 9).put("pkRestTime", 60))
				.put("ddzItems", new JSONArray()
						.put(new JSONObject().put("roomId", r.roomid).put("nickname", "主播未").put("isLandlord", 1).put("colorId", 1).put("money", money))
						.put(new JSONObject().put("roomId", 99002).put("nickname", "农民申").put("isLandlord", 0).put("colorId", 2).put("money", 25)));
		JSONObject step = new JSONObject().put("roomid", r.roomid).put("subtype", subtype).put("dataJson", data.toString());
		anchor.sendPacket(new ShowRequestIq("<![CDATA[" + step + "]]>"));
	}

	/** The anchor's own room, opened as going live does, with a front camera and its permissions. */
	private static AudioShowActivity openOwnRoom(String account) throws Exception {
		android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
		front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Going live needs a front camera and the camera, audio and storage permissions. These are
		// set before the room opens.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
		org.robolectric.Shadows.shadowOf(ShowSelfApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivityTest.logIn(account);
		// The account is also logged in through ServerApi, and its login type and account are
		// recorded as a real login would, before the room is entered.
		com.alsania.net.ServerApi.getInstance().loginWithAccount2(account, "pw", ShowSelfApp.getAppContext());
		com.alsania.utils.UserLoginPrefs.getInstance().setLoginType(0);
		com.alsania.utils.UserLoginPrefs.getInstance().setAccount(0, account, "pw");
		// The room opened is the account's own, freshly added, and the activity is built from the
		// intent that enterRoom starts.
		AudioShowActivity.enterRoom(ShowSelfApp.getInstance(), state.addRoom(state.findUser(account).uid, "", 1).roomid, "", false, true);
		return org.robolectric.Robolectric.buildActivity(AudioShowActivity.class,
				org.robolectric.Shadows.shadowOf(ShowSelfApp.getInstance()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aLandlordPkShowsItsStartRoundResultAndChampion() throws Exception {
		AudioShowActivity room = openOwnRoom("rs-ddz-anchor");
		// The test looks up the State's room by the id the activity opened, to join it and send
		// steps into it.
		State.Room r = state.rooms.get(room.getRoomId());
		XMPPConnection other = joinAs(state.findUser("rs-ddz-anchor"), "pw", r);
		// Steps are sent only after anchorInfo is set.
		assertTrue(HomeActivityTest.idleUntil(() -> room.anchorInfo != null));
		View panel = room.findViewById(R.id.pk_fk_root);
		// Each step's money is this room's side. 40 shows as "我方 40", and the next step raises it
		// to 55.
		ddzStep(other, r, 1, new JSONObject().put("status", 1).put("phaseName", "叫地主"), 40);
		assertTrue(HomeActivityTest.idleUntil(() -> panel.isShown() && LiveRoomTest.findTextWith(panel, "叫地主") != null));
		assertTrue(LiveRoomTest.findTextWith(panel, "我方 40") != null);
		ddzStep(other, r, 7, new JSONObject().put("status", 1), 55);
		assertTrue(HomeActivityTest.idleUntil(() -> LiveRoomTest.findTextWith(panel, "我方 55") != null));
		// the round's result: the landlord's side against the farmers'
		ddzStep(other, r, 4, new JSONObject().put("status", 2).put("phaseName", "地主胜"), 40);
		assertTrue(HomeActivityTest.idleUntil(() -> LiveRoomTest.findTextWith(panel, "地主胜") != null));
		ViewGroup bar = (ViewGroup) room.findViewById(R.id.pk_fk_progress);
		// On the result step, the progress bar's first child shows this room's 40 and its sixth
		// child shows the farmers' 25.
		assertEquals(" 40", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("25 ", ((TextView) bar.getChildAt(5)).getText().toString());
		ddzStep(other, r, 5, new JSONObject().put("status", 5).put("phaseName", "冠军").put("firstNickname", "主播未"), 40);
		TextView champion = (TextView) room.findViewById(R.id.pk_fk_champion_nickname);
		assertTrue(HomeActivityTest.idleUntil(() -> champion.isShown() && "主播未".equals(champion.getText().toString())));
		// A step with an empty ddzData hides the panel.
		ddzStep(other, r, 6, new JSONObject(), 40);
		assertTrue(HomeActivityTest.idleUntil(() -> !panel.isShown()));
	}

	@Test
	public void aLandlordPkCountdownLongerThanItsPicturesTicksDownToThem() throws Exception {
		AudioShowActivity room = openOwnRoom("rs-ddz-count-anchor");
		State.Room r = state.rooms.get(room.getRoomId());
		XMPPConnection other = joinAs(state.findUser("rs-ddz-count-anchor"), "pw", r);
		assertTrue(HomeActivityTest.idleUntil(() -> room.anchorInfo != null));
		View panel = room.findViewById(R.id.pk_fk_root);
		// the doubling step counts its last 15 seconds down; the pictures cover the last nine
		ddzStep(other, r, 4, new JSONObject().put("status", 6).put("phaseName", "加倍").put("affectedRole", 1).put("countDown", 15), 40);
		assertTrue(HomeActivityTest.idleUntil(() -> panel.isShown() && LiveRoomTest.findTextWith(panel, "加倍") != null));
		// This advances the main looper's clock by 55 seconds, after which the count left must be
		// between 1 and 9.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(55));
		int left = Integer.parseInt(((TextView) room.findViewById(R.id.pk_fk_count_down)).getText().toString());
		assertTrue(left > 0 && left <= 9);
		// During the last stretch, the final-countdown view carries a picture as its background.
		assertTrue(room.findViewById(R.id.pk_fk_final_count_down).getBackground() != null);
	}

	@Test
	public void anEffectOverTheEffectsLinkReachesTheAnchorsEffectPipeline() throws Exception {
		AudioShowActivity room = openOwnRoom("rs-ar-anchor");
		State.User anchor = state.findUser("rs-ar-anchor");
		State.Room r = state.rooms.get(room.getRoomId());
		// an AR effect's pack among the PC resources, which start-up loads
		java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
		// The effect pack is a zip holding one effect.json, which must appear unpacked on disk
		// later.
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
			out.putNextEntry(new java.util.zip.ZipEntry("effect.json"));
			out.write("{}".getBytes());
		}
		synchronized (state) {
			state.downloads.put("ar/7.zip", zip.toByteArray());
			// The resource list names the pack by id 7 at its download URL. The effect message
			// below refers to the same id.
			state.pcResourceData = "{\"dataLists\":{\"res\":[{\"id\":7,\"url\":\"" + StandIns.httpBase() + "/ar/7.zip\"}]}}";
		}
		boolean[] loaded = {false};
		// The resources are loaded directly, and the callback sets the flag once they are in.
		com.alsania.config.ResourceConfig.getResourceProvider().getPCRsData(state.pcResourceVersion, 0, () -> loaded[0] = true);
		// The effects link must be up (state 1) before the effect is sent to it.
		assertTrue(HomeActivityTest.idleUntil(() -> loaded[0] && room.effectsLinkState == 1));
		// the effects server sends an effect (209) to the anchor's effects link
		XMPPConnection server = joinAs(state.addUser("rs-ar-server", "pw", ""), "pw", r);
		Message effect = new Message("im" + anchor.uid + "@pandaof", Message.Type.chat);
		// arAnimId 7 picks the pack loaded above, and duration 30 comes back in the room's record.
		effect.setBody(new JSONObject().put("type", 209).put("arAnimId", 7).put("duration", 30).put("faceUnityType", 1).toString());
		server.sendPacket(effect);
		// pipelineConfig is a private field of the live view, read by reflection.
		com.media.beauty.effect.pipeline.PipelineConfig pipeline = org.robolectric.util.ReflectionHelpers.getField(room.findViewById(R.id.liveView), "pipelineConfig");
		assertTrue(HomeActivityTest.idleUntil(() -> pipeline.getResources().get(com.media.laifeng.ui.CameraLivingView.faceEffectKey) != null));
		// The first prop URL is the directory the zip was unpacked into. It must hold effect.json.
		String unpacked = ((com.media.beauty.effect.EffectLoadRequest) pipeline.getResources().get(com.media.laifeng.ui.CameraLivingView.faceEffectKey)).getPropUrls()[0];
		assertTrue(new java.io.File(unpacked, "effect.json").exists());
		// the anchor's pipeline reports the effect to the room
		assertTrue(HomeActivityTest.idleUntil(() -> r.arAnimations.contains(new java.io.File(unpacked).getName() + ":30")));
		// leaving the room ends its effects link
		HomeActivityTest.closeAll();
		// Closing the room sets the effects link state back to 0.
		assertEquals(0, room.effectsLinkState);
	}
}
