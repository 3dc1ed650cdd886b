/*
 * Robolectric tests of the army screens. Each test seeds the shared server State directly with
 * users, money, armies, applications, gifts and rewards. It then drives the real activities by
 * tapping their views and polls with idleUntil until the screen or the State shows the expected
 * outcome. The State starts once for the whole class and is never reset, so each test adds its own
 * accounts and armies. The helpers follow the app's own navigation: openArmyMenu hosts
 * ArmyFragment in FragmentContainerActivity and taps one of its menu entries, and opened turns the
 * next started intent into a built activity.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.RoomInfo;
import com.alsania.domain.UnreadCounter;
import com.alsania.fragment.army.ArmyFragment;
import com.alsania.provider.ChatMessageDao;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyCardView;
import com.leisi.ui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** Armies: founding one from the army home's menu, applying to join one and being taken in. */
@RunWith(RobolectricTestRunner.class)
public class ArmyJobsTest {
	/**
	 * Shared by every test, and read directly by assertions. Changes a test makes while screens
	 * are still live are wrapped in synchronized (state).
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/** Logs in as account, the head of a new army of that name (with the money founding one takes). */
	private static State.Army foundArmy(String account, String name) throws Exception {
		HomeActivityTest.logIn(account);
		State.User head = state.findUser(account);
		// 50000 is exactly the founding cost: the founding test starts a user at 60000 and expects
		// 10000 left.
		head.money = 50000;
		// The army is made in State, not through the create screen, and the caller is left logged
		// in as its head.
		return state.createArmy(head, name, "", "");
	}

	/** Opens the army home as the find page does, and taps an entry of its menu once the viewer's army is known. */
	private static FragmentContainerActivity openArmyMenu(int entry) {
		// The same intent the find page builds: FragmentContainerActivity hosts whatever fragment
		// class the className extra names.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
		intent.putExtra("className", ArmyFragment.class.getName());
		FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
		// Every poll taps the title button again and inspects the newest dialog. A tap made before
		// the fragment is ready is simply retried until a showing menu holds the wanted entry.
		assertTrue(idleUntil(() -> {
			home.findViewById(R.id.layout_army_title_right).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			return menu != null && menu.isShowing() && menu.findViewById(entry) != null;
		}));
		// Returns the host activity, so the caller can hand it to opened to get the screen this
		// tap started.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return home;
	}

	/** The list row holding this text, as the view with the given id inside it. */
	private static View inRow(View text, int id) {
		View row = text;
		// findViewById also searches a view's children, so the first ancestor that finds the id is
		// the row holding both the text and that view.
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/**
	 * Polls until the activity has started another one, checks that the intent names the expected
	 * class, and builds that class from the same intent so its extras arrive.
	 * getNextStartedActivity consumes the intent, so each started screen can be opened only once.
	 */
	private static <A extends Activity> A opened(Activity from, Class<A> type) {
		assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks a picture and crops it, as the gallery and the crop screen would answer. */
	private static void pickIcon(Activity create) throws Exception {
		// The permission is granted before the icon tap, and the tap is then expected to have
		// started a pick for a result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		create.findViewById(R.id.imageView_army_create_icon).performClick();
		ShadowActivity screen = shadowOf(create);
		// The first result request is the picture pick. Answering it with a file URI is expected
		// to start a second request, the crop.
		Intent pick = screen.getNextStartedActivityForResult().intent;
		File picture = new File(Utils.getStoragePath(), "army-icon.jpg");
		picture.getParentFile().mkdirs();
		// An 80x80 solid-colour bitmap, written as a quality-90 JPEG, gives the pick a real image
		// file to point at.
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc3333);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		// The crop answer is an empty Intent, so the cropped image is written to myPhoto/croptemp
		// under the storage path before that answer is delivered.
		File cropped = new File(Utils.getStoragePath() + "/myPhoto/croptemp");
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Types the name, taps create and agrees to the cost. */
	private static void create(ArmyCreateActivity create, String name) {
		((EditText) create.findViewById(R.id.editText_army_create_name)).setText(name);
		create.findViewById(R.id.button_army_create).performClick();
		// The cost confirmation is tapped by its button text, army_create, in the newest dialog.
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.army_create)).performClick();
	}

	@Test
	public void anArmyIsFoundedUnderAFreeNameAndHeadedByItsFounder() throws Exception {
		// The rival's army takes the name 北方军, so this user's second attempt must be refused.
		State.User rival = state.addUser("army-rival", "pw", "对手");
		rival.money = 50000;
		state.createArmy(rival, "北方军", "", "");
		HomeActivityTest.logIn("army-founder");
		State.User me = state.findUser("army-founder");
		// 60000 leaves 10000 after the 50000 founding cost checked below.
		me.money = 60000;

		ArmyCreateActivity create = opened(openArmyMenu(R.id.layout_dialog_army_function_mine), ArmyCreateActivity.class);
		pickIcon(create);

		create(create, "");
		// An empty name gets the app's own army_create_noname toast. The taken name's message is
		// polled for because it arrives only after a reply.
		assertEquals(create.getString(R.string.army_create_noname), ShadowToast.getTextOfLatestToast());
		create(create, "北方军");
		assertTrue(idleUntil(() -> "部落名称已被使用".equals(ShadowToast.getTextOfLatestToast())));
		// Neither refused attempt may have made the user a member of any army.
		assertNull(state.armyOf(me.uid));

		create(create, "南方军");
		assertTrue(idleUntil(create::isFinishing));
		State.Army army = state.armyOf(me.uid);
		assertEquals("南方军", army.name);
		// The founder's rank in members is 2. The next test's promotion gives a rank of 1.
		assertEquals(2, (int) army.members.get(me.uid));
		assertEquals(10000, me.money);
		// A successful create finishes the screen and opens the new army's page, with the army id
		// as the jid extra.
		Intent person = shadowOf(create).getNextStartedActivity();
		assertEquals(TeamPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(army.id, person.getIntExtra("jid", 0));
	}

	@Test
	public void anApplicantIsTakenInAndListedAmongTheMembers() throws Exception {
		State.User head = state.addUser("army-head", "pw", "东军团长");
		head.money = 50000;
		State.Army army = state.createArmy(head, "东方军", "", "");
		HomeActivityTest.logIn("army-applicant");
		State.User me = state.findUser("army-applicant");

		JoinTeamGroupActivity join = opened(openArmyMenu(R.id.layout_dialog_army_function_member), JoinTeamGroupActivity.class);
		View armies = join.getWindow().getDecorView();
		// Joinable armies are listed as name(id); the test waits for the list to load before
		// tapping.
		assertTrue(idleUntil(() -> findText(armies, "东方军(" + army.id + ")") != null));
		inRow(findText(armies, "东方军(" + army.id + ")"), R.id.tv_team_group_join).performClick();
		// army.pending holds an application that is still waiting for the head's decision.
		assertTrue(idleUntil(() -> army.pending(me.uid) != null));

		HomeActivityTest.logInAs(head);
		// Logged in as the head, the approve entry opens the list of pending applications, where
		// the applicant appears by account name.
		ArmyApproveAdd approve = opened(openArmyMenu(R.id.layout_dialog_army_function_approve), ArmyApproveAdd.class);
		View applications = approve.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(applications, "army-applicant") != null));
		inRow(findText(applications, "army-applicant"), R.id.button_item_army_approveadd_yes).performClick();
		assertTrue(idleUntil(() -> army.members.containsKey(me.uid)));

		// For someone already in an army, the member entry opens TeamManagerActivity. For the
		// applicant before joining it opened JoinTeamGroupActivity.
		TeamManagerActivity members = opened(openArmyMenu(R.id.layout_dialog_army_function_member), TeamManagerActivity.class);
		View list = members.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(list, "army-applicant") != null));
		// the head opens the member's row and makes them an officer
		inRow(findText(list, "army-applicant"), R.id.rl_team_manager_id).performClick();
		// The row's action buttons show only after the row itself is tapped.
		assertTrue(idleUntil(() -> inRow(findText(list, "army-applicant"), R.id.team_undo_btn1).isShown()));
		inRow(findText(list, "army-applicant"), R.id.team_undo_btn1).performClick();
		assertTrue(idleUntil(() -> army.members.get(me.uid) == 1));

		// the new member leaves from the army page's menu
		HomeActivityTest.logInAs(me);
		// For a plain member, the mine entry opens the army page, as it does for a head.
		TeamPersonActivity page = opened(openArmyMenu(R.id.layout_dialog_army_function_mine), TeamPersonActivity.class);
		assertTrue(idleUntil(() -> page.findViewById(R.id.rl_team_person_right).isShown()));
		page.findViewById(R.id.rl_team_person_right).performClick();
		// Here a member's quit takes effect straight from this button. The head's dismiss in
		// theHeadDismissesTheArmyOnlyOnConfirm needs a further confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss_quit_army).performClick();
		assertTrue(idleUntil(() -> !army.members.containsKey(me.uid)));
	}

	@Test
	public void tappingCreateDuringAReloadLeavesNoProgressDialogOpen() throws Exception {
		State.User head = state.addUser("army-west-head", "pw", "西军团长");
		head.money = 50000;
		State.Army army = state.createArmy(head, "西山军", "", "");
		HomeActivityTest.logIn("army-hasty");
		JoinTeamGroupActivity join = opened(openArmyMenu(R.id.layout_dialog_army_function_member), JoinTeamGroupActivity.class);
		assertTrue(idleUntil(() -> findText(join.getWindow().getDecorView(), "西山军(" + army.id + ")") != null));
		// pulled down again, and "create" tapped while that reload is still loading
		((com.alsania.view.PullToRefreshView) join.findViewById(R.id.refresh_activity)).startHeaderRefresh();
		join.findViewById(R.id.tv_nav_right).performClick();
		// isLoading is a private field of the join screen, read by reflection. Once it is false,
		// the newest dialog must not be a ProgressDialog still showing.
		assertTrue(idleUntil(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(join, "isLoading")));
		Dialog latest = ShadowDialog.getLatestDialog();
		assertFalse(latest instanceof android.app.ProgressDialog && latest.isShowing());
	}

	@Test
	public void theHeadDismissesTheArmyOnlyOnConfirm() throws Exception {
		State.Army army = foundArmy("army-end-head", "散伙军");
		TeamPersonActivity page = opened(openArmyMenu(R.id.layout_dialog_army_function_mine), TeamPersonActivity.class);
		assertTrue(idleUntil(() -> page.findViewById(R.id.rl_team_person_right).isShown()));
		page.findViewById(R.id.rl_team_person_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss_quit_army).performClick();
		// The left button backs out. The fixed sleep and idle give any reply time to land before
		// the army is checked to still exist.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_left).performClick();
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(state.armies.containsKey(army.id));
		page.findViewById(R.id.rl_team_person_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss_quit_army).performClick();
		// This time the right button confirms, and only then does the army leave state.armies.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertTrue(idleUntil(() -> !state.armies.containsKey(army.id)));
	}

	@Test
	public void theMeTabsArmyCardShowsTheHeadsArmyAndOpensIt() throws Exception {
		State.Army army = foundArmy("army-card-head", "卡上军");
		State.User head = state.findUser("army-card-head");
		// an anchor's page holds the card
		state.addRoom(head.uid, "", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_bottom_tab5).performClick();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "卡上军") != null));
		View card = findText(root, "卡上军");
		// Climbs from the army name's text to the enclosing ArmyCardView, the view that takes the
		// tap.
		while (!(card instanceof ArmyCardView)) {
			card = (View) card.getParent();
		}
		// the card shares its row with the other tiles: it is drawn
		View tile = card;
		assertTrue(idleUntil(() -> tile.getWidth() > 0 && tile.getHeight() > 0));
		card.performClick();
		// The army page opened from the card carries the head's army id as jid.
		assertEquals(army.id, opened(home, TeamPersonActivity.class).getIntent().getIntExtra("jid", 0));
	}

	@Test
	public void armiesAreFoundByName() throws Exception {
		State.User head = state.addUser("army-west-head", "pw", "西军团长");
		head.money = 50000;
		State.Army army = state.createArmy(head, "西方军", "", "");
		HomeActivityTest.logIn("army-searcher");
		SearchArmyActivity search = opened(openArmyMenu(R.id.layout_dialog_army_function_search), SearchArmyActivity.class);
		View root = search.getWindow().getDecorView();
		TextView none = (TextView) search.findViewById(R.id.tv_search_no_army_tip);

		((EditText) search.findViewById(R.id.et_search_army)).setText("无此部落");
		search.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(idleUntil(() -> none.isShown() && "没有找到相关部落".equals(none.getText().toString())));
		((EditText) search.findViewById(R.id.et_search_army)).setText("西方");
		search.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(idleUntil(() -> findText(root, "西方军(" + army.id + ")") != null));
		assertFalse(none.isShown());
	}

	@Test
	public void theHeadSetsTheAnnouncementAndSeesWhatMembersGave() throws Exception {
		State.Army army = foundArmy("army-south-head", "南疆军");
		State.User head = state.findUser("army-south-head");
		State.User member = state.addUser("army-south-member", "pw", "南军战士");
		// Membership is set up in State, not through the UI: an application, then the head's
		// approval.
		state.applyToArmy(member, army.id);
		state.decideApplication(head, army.id, member.uid, true);
		State.User anchor = state.addUser("army-south-anchor", "pw", "南疆主播");
		// A gift from the member to the anchor. 777 is the figure the contribution screen must
		// show beside the member's name.
		state.recordGift(member.uid, anchor.uid, 3, "棒棒糖", 7, 777);

		TeamPersonActivity page = opened(openArmyMenu(R.id.layout_dialog_army_function_mine), TeamPersonActivity.class);
		assertTrue(idleUntil(() -> findText(page.getWindow().getDecorView(), "ID:" + army.id) != null));
		// the anchors the army guards: those its members gave to
		page.findViewById(R.id.rl_team_protect_num).performClick();
		TeamProtectMemberActivity guarded = opened(page, TeamProtectMemberActivity.class);
		assertTrue(idleUntil(() -> findText(guarded.getWindow().getDecorView(), "南疆主播") != null));
		// The announcement editor is started by the army page, so opened reads the intent from
		// page.
		page.findViewById(R.id.iv_team_person_announcement_update).performClick();
		ArmyAnnouncementActivity edit = opened(page, ArmyAnnouncementActivity.class);
		((EditText) edit.findViewById(R.id.editText_army_announcement)).setText("周末一起打榜");
		edit.findViewById(R.id.button_army_announcement).performClick();
		assertTrue(idleUntil(edit::isFinishing));
		assertEquals("周末一起打榜", army.announcement);

		ArmyContributionActivity gifts = opened(openArmyMenu(R.id.layout_dialog_army_function_contribution), ArmyContributionActivity.class);
		assertTrue(idleUntil(() -> findText(gifts.getWindow().getDecorView(), "南军战士") != null
				&& findText(gifts.getWindow().getDecorView(), "777") != null));
	}

	@Test
	public void theContributionPodiumDropsASlotThatARefreshLeavesEmpty() throws Exception {
		State.Army army = foundArmy("army-podium-head", "西陲军");
		State.User head = state.findUser("army-podium-head");
		State.User stays = state.addUser("army-podium-stays", "pw", "西军甲");
		State.User leaves = state.addUser("army-podium-leaves", "pw", "西军乙");
		for (State.User member : new State.User[] {stays, leaves}) {
			state.applyToArmy(member, army.id);
			state.decideApplication(head, army.id, member.uid, true);
		}
		State.User anchor = state.addUser("army-podium-anchor", "pw", "西陲主播");
		// Contributions of 999, 777 and 555 rank head, stays and leaves first to third, so leaves
		// holds the third podium slot.
		state.recordGift(head.uid, anchor.uid, 3, "棒棒糖", 9, 999);
		state.recordGift(stays.uid, anchor.uid, 3, "棒棒糖", 7, 777);
		state.recordGift(leaves.uid, anchor.uid, 3, "棒棒糖", 5, 555);

		ArmyContributionActivity gifts = opened(openArmyMenu(R.id.layout_dialog_army_function_contribution), ArmyContributionActivity.class);
		View root = gifts.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "西军乙") != null));
		// the third leaves the army; a pull refreshes the podium with two
		synchronized (state) {
			// Removed straight from State while the screen is open, so the change is made under
			// the same lock.
			army.members.remove(leaves.uid);
		}
		((com.alsania.view.PullToRefreshView) gifts.findViewById(R.id.refresh_activity_armycontribution)).startHeaderRefresh();
		assertTrue(idleUntil(() -> findText(root, "西军乙") == null));
		assertNotNull(findText(root, "西军甲"));
		// With only two contributors left, the third podium view must be hidden rather than keep
		// the earlier entry.
		assertFalse(gifts.findViewById(R.id.ll_ranked_thrid).isShown());
	}

	@Test
	public void aGuardedAnchorSlotLeftEmptyByARefreshIgnoresATap() throws Exception {
		State.Army army = foundArmy("army-east-head", "东海军");
		State.User head = state.findUser("army-east-head");
		State.User first = state.addUser("army-east-anchor1", "pw", "东海主播甲");
		State.User second = state.addUser("army-east-anchor2", "pw", "东海主播乙");
		state.recordGift(head.uid, first.uid, 3, "棒棒糖", 9, 999);
		// The record is kept so its time can be changed once the page has shown both anchors.
		State.GiftRecord gone = state.recordGift(head.uid, second.uid, 3, "棒棒糖", 7, 777);

		FragmentContainerActivity home = openArmyMenu(R.id.layout_dialog_army_function_mine);
		assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
		// Built by hand from the started intent, unlike opened, so the controller stays available
		// for pause and resume.
		ActivityController<TeamPersonActivity> controller = Robolectric.buildActivity(TeamPersonActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		TeamPersonActivity page = controller.get();
		assertTrue(idleUntil(() -> findText(page.getWindow().getDecorView(), "东海主播乙") != null));
		// the second anchor's gift falls out of the week: on return the page guards one anchor
		synchronized (state) {
			// A time of 0 puts this gift far outside the week the page counts.
			gone.time = 0;
		}
		// Pause then resume makes the page fetch its guarded anchors again, now only the first.
		controller.pause().resume();
		assertTrue(idleUntil(() -> findText(page.getWindow().getDecorView(), "东海主播乙") == null));
		page.findViewById(R.id.rl_protect_contribution_two).performClick();
		// A tap on the now empty second slot must start no screen.
		assertNull(shadowOf(page).peekNextStartedActivity());
	}

	@Test
	public void theHeadRenamesTheArmy() throws Exception {
		State.Army army = foundArmy("army-north-head", "北境军");
		// as the army page's manage menu opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArmySetInfoActivity.class).putExtra("jid", army.id);
		ArmySetInfoActivity edit = Robolectric.buildActivity(ArmySetInfoActivity.class, intent).setup().get();
		// The cost line, army_create_condition2 filled with 公爵 and state.armyCreateCost, is
		// awaited as the sign that the edit screen has loaded.
		assertTrue(idleUntil(() -> findText(edit.getWindow().getDecorView(),
				String.format(edit.getString(R.string.army_create_condition2), "公爵", state.armyCreateCost)) != null));
		pickIcon(edit);
		((EditText) edit.findViewById(R.id.editText_army_create_name)).setText("北疆军");
		edit.findViewById(R.id.button_army_create).performClick();
		assertTrue(idleUntil(edit::isFinishing));
		assertEquals("北疆军", army.name);
	}

	@Test
	public void theHeadRewardsAMemberFromTheArmysRewardGifts() throws Exception {
		State.Army army = foundArmy("army-reward-head", "赏罚军");
		State.User head = state.findUser("army-reward-head");
		State.User member = state.addUser("army-reward-member", "pw", "赏军战士");
		state.applyToArmy(member, army.id);
		state.decideApplication(head, army.id, member.uid, true);
		// A reward stock of gift 101 with count 3. One send should leave 2, and the last gift
		// record should then carry id 101.
		State.Reward roses = state.addArmyReward(army, 101, 3, 7);

		TeamManagerActivity members = opened(openArmyMenu(R.id.layout_dialog_army_function_member), TeamManagerActivity.class);
		View list = members.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(list, "赏军战士") != null));
		inRow(findText(list, "赏军战士"), R.id.rl_team_manager_id).performClick();
		assertTrue(idleUntil(() -> inRow(findText(list, "赏军战士"), R.id.team_sendgift_btn1).isShown()));
		inRow(findText(list, "赏军战士"), R.id.team_sendgift_btn1).performClick();
		// The reward dialog is ready once it lists 玫瑰, the entry that is selected and sent below.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "玫瑰") != null));
		Dialog reward = ShadowDialog.getLatestDialog();
		inRow(findText(reward.getWindow().getDecorView(), "玫瑰"), R.id.ll_show_gift).performClick();
		reward.findViewById(R.id.btn_army_reward_send).performClick();
		assertTrue(idleUntil(() -> members.getString(R.string.army_reward_send_succeed).equals(ShadowToast.getTextOfLatestToast())));
		// A successful send closes the dialog, takes one from the stock and adds a gift record to
		// the member.
		assertFalse(reward.isShowing());
		assertEquals(2, roses.count);
		State.GiftRecord got = state.gifts.get(state.gifts.size() - 1);
		assertEquals(member.uid, got.to);
		assertEquals(101, got.giftId);
	}

	@Test
	public void aMemberShowsTheArmysBadgeAndHidesItAgain() throws Exception {
		State.Army army = foundArmy("army-badge-head", "徽章军");
		State.User head = state.findUser("army-badge-head");
		TeamPersonActivity page = opened(openArmyMenu(R.id.layout_dialog_army_function_mine), TeamPersonActivity.class);
		assertTrue(idleUntil(() -> findText(page.getWindow().getDecorView(), "ID:" + army.id) != null));
		page.findViewById(R.id.team_badge_use).performClick();
		// The badge switch sets showBadge on the head's server record, and the page confirms with
		// army_team_update_success_tip.
		assertTrue(idleUntil(() -> head.showBadge
				&& page.getString(R.string.army_team_update_success_tip).equals(ShadowToast.getTextOfLatestToast())));
		// the page reads the badge back as shown (its switch turns to 关闭): a tap then hides it
		View badge = page.findViewById(R.id.team_badge_use);
		assertTrue(idleUntil(() -> shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.team_person_close));
		badge.performClick();
		assertTrue(idleUntil(() -> !head.showBadge));
	}

	@Test
	public void theArmyHomeKeepsTheUnreadPrivateMessagesCounted() throws Exception {
		State.User me = HomeActivityTest.logIn("army-reader", "读信人");
		State.User peer = state.addUser("army-writer", "pw", "写信人");
		// One unread private message from peer to me, timestamped in seconds, is written straight
		// into the local chat database before the army home opens.
		new ChatMessageDao().insertMessage(new RoomInfo(peer.uid, me.uid, "在吗", 1, 0, System.currentTimeMillis() / 1000, me.uid,
				"", 0, 0, "", 0, 0, "", "", 1, "写信人"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
		intent.putExtra("className", ArmyFragment.class.getName());
		FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
		// the army info reply has been handled once the title button is clickable again
		assertTrue(idleUntil(() -> home.findViewById(R.id.layout_army_title_right).isClickable()));
		// After the army home has handled its reply, the unread chat count text must read exactly
		// 1.
		assertEquals("1", UnreadCounter.getInstance().getChatCountText());
	}
}
