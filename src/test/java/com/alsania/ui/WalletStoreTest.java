/*
 * Robolectric tests for the wallet screens, run against the server state from StandIns. Each test
 * logs in its own account and sets balances, diamonds, props, medals, guards or auctions directly
 * on the server's records. It then opens a screen and taps through the screen's rows and dialogs.
 * Finally it checks both what the screen shows (toasts, texts, pictures) and how the server's
 * record changed. Answers arrive asynchronously, so every check polls with
 * HomeActivityTest.idleUntil, and findText searches the window's views for visible text. Taps are
 * paced 600 ms apart throughout, and every screen is closed after each test.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.GoodsInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.Coupon;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/**
 * Recharge: the channels and amounts come from the server, Alipay answers unpaid and the balance
 * stays. Conversion, the store and the VIP page spend the server's balances; one's items, medals,
 * vehicles, guards, VIP levels and tickets are listed from what the server holds for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStoreTest {
	/**
	 * Shared by all the tests, and each test works on its own account names. Unlike VestHomeTest,
	 * this class starts the servers through StandIns.start.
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

	/**
	 * Depth-first search that returns the first shown TextView whose text contains the given
	 * string, or null. Matching is by substring, so "30" also matches "30天". Views that are not
	 * shown are skipped, even when their text matches.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Saves a logged-in user with this much money as the login does. */
	private static State.User logIn(String account, long money) throws Exception {
		// Logs in through HomeActivityTest with the account name passed as both arguments. It then
		// sets the balance on the server's record for that user, so the screens opened afterwards
		// read this amount.
		State.User me = HomeActivityTest.logIn(account, account);
		me.money = money;
		return me;
	}

	/** The store as the hall's and the search's links open it. */
	private static FragmentContainerActivity openStore() {
		Intent intent = new Intent(ShowSelfApp.getAppContext(), FragmentContainerActivity.class);
		// FragmentContainerActivity reads the className extra to decide which fragment it hosts,
		// here the store.
		intent.putExtra("className", StoreShowFragment.class.getName());
		return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
	}

	@Test
	public void alipayAnswersUnpaidAndTheBalanceStays() throws Exception {
		State.User me = logIn("wallet-payer", 100);
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListView channels = products.findViewById(R.id.lv_system_product);
		// Waits until the channel list holds as many rows as the server offers payment channels.
		assertTrue(idleUntil(() -> channels.getAdapter().getCount() == state.payChannels.size()));
		// The balance line is the my_money string followed by a space and the amount set at
		// log-in.
		assertNotNull(findText(products.getWindow().getDecorView(), products.getString(R.string.my_money) + " 100"));

		// each channel shows the picture the server names for it
		assertTrue(idleUntil(() -> ((ImageView) channels.getChildAt(0).findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable));
		// getView with no convertView builds a fresh row for the first channel, which is the one
		// this test pays through as Alipay.
		View alipay = channels.getAdapter().getView(0, null, channels);
		alipay.findViewById(R.id.tv_action).performClick();
		// Clicking the row's action only records the intent it starts, so the next screen is built
		// by hand from that intent.
		Intent next = shadowOf(products).getNextStartedActivity();
		assertEquals(AliRechargeActivity.class.getName(), next.getComponent().getClassName());

		AliRechargeActivity pay = Robolectric.buildActivity(AliRechargeActivity.class, next).setup().get();
		ListView amounts = pay.findViewById(R.id.lv_live_address_content);
		// The amounts come from the server's rechargeValues, one row for each value.
		assertTrue(idleUntil(() -> amounts.getAdapter().getCount() == state.rechargeValues.size()));
		amounts.getAdapter().getView(0, null, amounts).findViewById(R.id.tv_local_city_num).performClick();
		String unpaid = pay.getString(R.string.pay_failed);
		// The payment reports unpaid, and the test checks that the pay_failed toast appears.
		assertTrue(idleUntil(() -> unpaid.equals(ShadowToast.getTextOfLatestToast())));
		// The server still recorded an open order under this user's uid, and the balance set at
		// log-in is unchanged.
		assertTrue(state.openOrders.containsValue(me.uid));
		assertEquals(100, me.money);
	}

	@Test
	public void aPhoneCardRechargeAnswersUnpaidAndTheBalanceStays() throws Exception {
		State.User me = logIn("wallet-card-payer", 100);
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListView channels = products.findViewById(R.id.lv_system_product);
		assertTrue(idleUntil(() -> channels.getAdapter().getCount() == state.payChannels.size()));
		channels.getAdapter().getView(2, null, channels).findViewById(R.id.tv_action).performClick(); // 移动充值卡
		Intent next = shadowOf(products).getNextStartedActivity();
		RechargePayActivity amounts = Robolectric.buildActivity(RechargePayActivity.class, next).setup().get();
		ListView list = amounts.findViewById(R.id.lv_live_address_content);
		// This amounts screen lists the same recharge values as the Alipay screen.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == state.rechargeValues.size()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_local_city_num).performClick();
		next = shadowOf(amounts).getNextStartedActivity();

		RechargeActivity card = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
		((android.widget.EditText) card.findViewById(R.id.et_recharge_cardnum_yidong)).setText("12345678901234567");
		((android.widget.EditText) card.findViewById(R.id.et_recharge_pw_yidong)).setText("123456789012345678");
		// The right-hand navigation button submits the card number and password entered above.
		card.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(idleUntil(() -> "充值卡未支付成功，金币未到账".equals(ShadowToast.getTextOfLatestToast())));
		// As with Alipay, an open order is kept for the user and no money is added.
		assertTrue(state.openOrders.containsValue(me.uid));
		assertEquals(100, me.money);
	}

	@Test
	public void aVehicleDearerThanTheBalanceIsRefusedAndOneWithinItShowsTheRest() throws Exception {
		State.User me = logIn("wallet-buyer", 100);
		FragmentContainerActivity store = openStore();
		View root = store.getWindow().getDecorView();
		// Waits until the store's goods, loaded from the server, show the vehicle's name.
		assertTrue(idleUntil(() -> findText(root, "跑车") != null));

		// The parent of the name's text is the item's cell, and tapping the cell opens the prop's
		// dialog.
		buyThrough((View) findText(root, "跑车").getParent());
		assertTrue(idleUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, me.money);
		// A refused purchase leaves the user holding no props.
		assertTrue(me.props.isEmpty());

		me.money = 2500;
		buyThrough((View) findText(root, "跑车").getParent());
		TextView money = store.findViewById(R.id.textView_store_my_money);
		// 2500 minus the 500 shown means the vehicle cost 2000. The store's own balance text
		// updates to that remainder.
		assertTrue(idleUntil(() -> "500".equals(money.getText().toString())));
		// The server records one of prop 2001 for the user.
		assertEquals(1, (int) me.props.get(2001));
	}

	@Test
	public void theStoreLeftBeforeItsGoodsArriveTakesTheLateReplyQuietly() throws Exception {
		logIn("wallet-early-leaver", 100);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), FragmentContainerActivity.class);
		intent.putExtra("className", StoreShowFragment.class.getName());
		// The state's lock is held while the store goes through its whole lifecycle. Any server
		// work that locks the same object therefore cannot answer until the store has been
		// destroyed.
		synchronized (state) {
			// the goods are still on their way when the store is left
			Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().pause().stop().destroy();
		}
		// Waits until the dispatcher has no pending request of type 200025 left. It iterates over
		// a copy because the dispatcher's own list can change while it is read.
		assertTrue(idleUntil(() -> new ArrayList<>(RequestDispatcher.pendingRequests).stream().noneMatch(r -> r.getType() == 200025)));
		// Delivers the late reply to the destroyed store. The test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void diamondsConvertIntoMoneyAndMoreThanTheBalanceIsRefused() throws Exception {
		State.User me = logIn("wallet-converter", 0);
		// With 50 diamonds, the first offer can be afforded and the second cannot.
		me.diamonds = 50;
		ConvertMoneyActivity convert = Robolectric.buildActivity(ConvertMoneyActivity.class).setup().get();
		ListView offers = convert.findViewById(R.id.lv_live_address_content);
		// The server offers two conversions, and the test waits until both are listed.
		assertTrue(idleUntil(() -> offers.getAdapter().getCount() == 2));

		// The first offer turns 10 diamonds into 100 money: diamonds go from 50 to 40 and the
		// balance from 0 to 100.
		offers.getAdapter().getView(0, null, offers).findViewById(R.id.tv_local_city_num).performClick();
		String money = convert.getString(R.string.my_money);
		assertTrue(idleUntil(() -> findText(convert.getWindow().getDecorView(), money + " 100") != null));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(40, me.diamonds);

		// The second offer asks for more than the 40 diamonds left, so it is refused and both
		// balances stay as they are.
		offers.getAdapter().getView(1, null, offers).findViewById(R.id.tv_local_city_num).performClick();
		assertTrue(idleUntil(() -> "钻石不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(40, me.diamonds);
		assertEquals(100, me.money);
	}

	@Test
	public void diamondsConvertWhenTheServerOffersNoIngotConversion() throws Exception {
		State.User me = logIn("wallet-converter-no-ingot", 0);
		me.diamonds = 50;
		Intent intent = new Intent(ShowSelfApp.getAppContext(), NewConvertActivity.class);
		// The activity takes the diamond count and the offers straight from the intent: one offer
		// of 10 diamonds for 100 money, and an empty ingot list.
		intent.putExtra("jewel", 50);
		intent.putExtra("jsonArray", "[{\"c_id\":1,\"diamond\":10,\"money\":100}]");
		intent.putExtra("jsonArray_goldingot", "[]");
		NewConvertActivity convert = Robolectric.buildActivity(NewConvertActivity.class, intent).setup().get();
		// On setup the activity shows a picker dialog that lists the single diamond offer.
		android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.getListView() != null && picker.getListView().getCount() == 1);
		shadowOf(picker).clickOnItem(0);
		// The action button converts the offer picked above, 10 diamonds for 100 money.
		convert.findViewById(R.id.bt_action).performClick();
		assertTrue(idleUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(40, me.diamonds);
		assertEquals(100, me.money);
	}

	@Test
	public void aPropAboveOnesVipLevelOpensTheVipPageFromItsActionButton() throws Exception {
		logIn("wallet-prop-vip", 100);
		// The user is set to VIP 0, below the prop's VIP level of 2, so buying should offer the
		// VIP page instead.
		UserLoginPrefs.getInstance().setVip(0);
		GoodsInfo prop = new GoodsInfo();
		prop.setName("VIP道具");
		prop.setVipLevel(2);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), StorePropDetialActivity.class);
		intent.putExtra("prop", prop);
		StorePropDetialActivity detail = Robolectric.buildActivity(StorePropDetialActivity.class, intent).setup().get();
		detail.findViewById(R.id.btn_buy).performClick();
		TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right);
		// The notice dialog's right button is labelled with buy_vip instead of a purchase.
		assertEquals(detail.getString(R.string.buy_vip), action.getText().toString());
		// The 600 ms pauses before taps keep consecutive clicks more than half a second apart.
		Thread.sleep(600);
		action.performClick();
		assertEquals(VIPActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** The store's VIP tab: VIP1's dialog, opened from its row. */
	private static Dialog openVip1(FragmentContainerActivity store) {
		View root = store.getWindow().getDecorView();
		ViewPager pager = store.findViewById(R.id.viewpager);
		// The pager's adapter is set once the store's data is loaded, so the test waits for it
		// before switching pages.
		assertTrue(idleUntil(() -> pager.getAdapter() != null));
		// Page 1 of the store's pager is the VIP tab.
		pager.setCurrentItem(1);
		assertTrue(idleUntil(() -> findText(root, "VIP1") != null));
		((View) findText(root, "VIP1").getParent()).findViewById(R.id.rl_store_item_layout1).performClick();
		// The row's click opens VIP1's dialog, which is the newest dialog shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void vipIsBoughtWithTheBalanceAndShowsAmongOnesItems() throws Exception {
		State.User me = logIn("wallet-vip", 5000);
		FragmentContainerActivity store = openStore();
		Dialog vip = openVip1(store);
		// the price is drawn inside the dialog, not pushed out under its end
		assertTrue(idleUntil(() -> vip.findViewById(R.id.tv_show_prop_gold).getHeight() > 0));
		Thread.sleep(600);
		vip.findViewById(R.id.bt_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		// Confirming through the notice dialog's right button sends the purchase to the server.
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		String bought = store.getString(R.string.buy_success);
		assertTrue(idleUntil(() -> bought.equals(ShadowToast.getTextOfLatestToast())));
		// 5000 minus 2000 means VIP1 cost 3000 from the balance.
		assertEquals(2000, me.money);

		MyGoodsBox goods = Robolectric.buildActivity(MyGoodsBox.class).setup().get();
		View items = goods.getWindow().getDecorView();
		// The items screen then shows VIP1 and the text 2000, as loaded from the server.
		assertTrue(idleUntil(() -> findText(items, "VIP1") != null && findText(items, "2000") != null));
	}

	@Test
	public void vipDearerThanTheBalanceOffersTheProductsPage() throws Exception {
		// A balance of 1000 is below VIP1's price of 3000.
		State.User me = logIn("wallet-vip-short", 1000);
		FragmentContainerActivity store = openStore();
		Dialog vip = openVip1(store);
		Thread.sleep(600);
		vip.findViewById(R.id.bt_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		String recharge = store.getString(R.string.get_money_free);
		// Waits for a dialog other than the confirmation that carries the get_money_free text.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != confirm
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), recharge) != null));
		Thread.sleep(600);
		// That dialog's right button opens the products page, and the balance stays at 1000.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertEquals(ProductsActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1000, me.money);
	}

	@Test
	public void theVipPageSellsALevelForTheBalanceAndListsItAsOnesOwn() throws Exception {
		State.User me = logIn("wallet-vip-page", 4000);
		VIPActivity page = Robolectric.buildActivity(VIPActivity.class).setup().get();
		View root = page.getWindow().getDecorView();
		// The page's levels and durations come from the server, and the test waits until the 30天
		// entry appears.
		assertTrue(idleUntil(() -> findText(root, "30天") != null));
		findText(root, "30天").performClick();
		String bought = page.getString(R.string.buy_success);
		assertTrue(idleUntil(() -> bought.equals(ShadowToast.getTextOfLatestToast())));
		// 4000 minus 1000 means the 30天 level cost 3000.
		assertEquals(1000, me.money);
		// The bought level is then listed as the user's own, as "VIP1 30天".
		assertTrue(idleUntil(() -> findText(root, "VIP1 30天") != null));

		// With 1000 left, the 90天 entry is refused in a dialog that says 余额不足, and the balance
		// stays at 1000.
		findText(root, "90天").performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null));
		assertEquals(1000, me.money);
	}

	@Test
	public void aHeldGuardIsPutInUseFromOnesItems() throws Exception {
		State.User me = logIn("wallet-owner", 0);
		// The user holds one of prop 4001, which this screen shows as 守护.
		me.props.put(4001, 1);
		MyGoodsBox goods = Robolectric.buildActivity(MyGoodsBox.class).setup().get();
		View root = goods.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "守护") != null));
		View cell = (View) findText(root, "守护").getParent();
		// The in-use marker is hidden while the guard is only held.
		assertEquals(View.GONE, cell.findViewById(R.id.iv_is_using1).getVisibility());
		// the row and the item's dialog show the picture the server names for the item
		assertTrue(idleUntil(() -> ((ImageView) cell.findViewById(R.id.iv_store_image1)).getDrawable() instanceof BitmapDrawable));

		// Tapping the cell opens the item's dialog. Its bt_buy button here puts the held guard in
		// use.
		cell.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(idleUntil(() -> ((ImageView) dialog.findViewById(R.id.iv_show_prop_pic)).getDrawable() instanceof BitmapDrawable));
		Thread.sleep(600);
		dialog.findViewById(R.id.bt_buy).performClick();
		// The cell is looked up again inside the poll, since the list may rebind its rows after
		// the server answers. The guard is in use once the server's usedProp is 4001 and the
		// marker shows.
		assertTrue(idleUntil(() -> me.usedProp == 4001 && findText(root, "守护") != null
				&& ((View) findText(root, "守护").getParent()).findViewById(R.id.iv_is_using1).isShown()));
	}

	@Test
	public void aHeldVehicleIsPutInUseFromTheVehiclePage() throws Exception {
		State.User me = logIn("wallet-driver", 0);
		me.props.put(2001, 1);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), MotoringMoreActivity.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(MotoringMoreActivity.class, intent).setup().get().getWindow().getDecorView();
		// The held vehicle's row offers 使用 (use).
		assertTrue(idleUntil(() -> findText(root, "使用") != null));
		findText(root, "使用").performClick();
		// Once the vehicle is in use, the server's usedProp is 2001 and the row offers 取消 (cancel)
		// instead.
		assertTrue(idleUntil(() -> me.usedProp == 2001 && findText(root, "取消") != null));
	}

	@Test
	public void theVehicleGuardAndVipPagesListWhatTheUserHolds() throws Exception {
		State.User me = logIn("wallet-holder", 0);
		me.props.put(2001, 1);
		me.props.put(4001, 2);
		me.props.put(3020, 1);
		// pages and held are parallel arrays: each page must show the name at the same index.
		Class<?>[] pages = {MotoringMoreActivity.class, WardMoreActivity.class, VipMoreActivity.class};
		String[] held = {"跑车", "守护", "VIP2"};
		for (int i = 0; i < pages.length; i++) {
			Intent intent = new Intent(ShowSelfApp.getAppContext(), pages[i]).putExtra("id", me.uid);
			View root = Robolectric.buildActivity((Class<? extends Activity>) pages[i], intent)
					.setup().get().getWindow().getDecorView();
			String name = held[i];
			// The page's simple name serves as the failure message, so a failure shows which page
			// did not list its item.
			assertTrue(pages[i].getSimpleName(), idleUntil(() -> findText(root, name) != null));
		}
	}

	@Test
	public void theMedalWallShowsTheMedalsAndWhichTheUserHolds() throws Exception {
		State.User me = logIn("wallet-medals", 0);
		// The user holds medal 102 with the value 30.
		me.medals.put(102, 30);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), MedalMoreActivitys.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(MedalMoreActivitys.class, intent).setup().get().getWindow().getDecorView();
		// The wall lists both medal names the server gives, not only the one the user holds.
		assertTrue(idleUntil(() -> findText(root, "富豪勋章") != null && findText(root, "新人勋章") != null));
		// The held medal's value of 30 is shown as text.
		assertNotNull(findText(root, "30"));
		// the level's and the medals' pictures the server names are drawn
		assertTrue(idleUntil(() -> ((ImageView) root.findViewById(R.id.iv_medal_level)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) root.findViewById(R.id.iv_card_motoring_icon1)).getDrawable() instanceof BitmapDrawable));
	}

	/** Opens the renewal of the held prop in this cell and confirms it, as the vehicle and guard pages do. */
	private static void renew(View cell) throws InterruptedException {
		Thread.sleep(600);
		// The row's cancleuser1 button opens the renewal dialog of the prop held in that row.
		cell.findViewById(R.id.user_card_motoring_cancleuser1).performClick();
		Dialog prop = ShadowDialog.getLatestDialog();
		// the dialog's name, prices and button stand one under another, not all in its corner
		assertTrue(idleUntil(() -> prop.findViewById(R.id.bt_buy).getTop() >= prop.findViewById(R.id.tv_show_prop_renewals).getBottom()
				&& prop.findViewById(R.id.tv_show_prop_renewals).getTop() > 0));
		Thread.sleep(600);
		// Buying in the renewal dialog asks for confirmation, which the notice dialog's right
		// button gives.
		prop.findViewById(R.id.bt_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
	}

	/** Taps this view, which opens a prop's dialog, then buys through the dialog and its confirmation. */
	private static void buyThrough(View opener) throws InterruptedException {
		Thread.sleep(600);
		opener.performClick();
		// Each step's dialog is read as the newest dialog shown just after the tap that opens it.
		Dialog prop = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		prop.findViewById(R.id.bt_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
	}

	@Test
	public void aHeldGuardIsRenewedWithTheBalanceAndAShortBalanceAsksToRecharge() throws Exception {
		// The balance of 1500 pays for exactly one renewal, so the second renewal below finds 0.
		State.User me = logIn("wallet-guard-renewer", 1500);
		me.props.put(4001, 1);
		State.User anchor = state.addUser("wallet-guarded-anchor", "pw", "被守护的主播");
		// The user guards this anchor with prop 4001, and the row shows that guard.
		me.guarding.put(anchor.uid, 4001);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), WardMoreActivity.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(WardMoreActivity.class, intent).setup().get().getWindow().getDecorView();
		View list = root.findViewById(R.id.lv_glory_user);
		assertTrue(idleUntil(() -> findText(list, "守护") != null));

		renew((View) findText(list, "守护").getParent());
		// The renewal raises the count from 1 to 2, the row shows 60, and the 1500 is spent.
		assertTrue(idleUntil(() -> me.props.get(4001) == 2 && findText(root, "60") != null));
		assertEquals(0, me.money);
		assertEquals(java.util.Set.of(anchor.uid), me.guarding.keySet()); // renewed for whom the row's guard is

		// With a balance of 0, the second renewal ends in a 余额不足 dialog and the count stays at 2.
		renew((View) findText(list, "守护").getParent());
		assertTrue(idleUntil(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null));
		assertEquals(2, (int) me.props.get(4001));
	}

	@Test
	public void aHeldVehicleIsRenewedFromTheVehiclePage() throws Exception {
		State.User me = logIn("wallet-vehicle-renewer", 2000);
		me.props.put(2001, 1);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), MotoringMoreActivity.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(MotoringMoreActivity.class, intent).setup().get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "跑车") != null));

		renew((View) findText(root, "跑车").getParent());
		// The 2000 balance pays for exactly one renewal, and the count goes from 1 to 2.
		assertTrue(idleUntil(() -> me.props.get(2001) == 2 && findText(root, "60") != null));
		assertEquals(0, me.money);
	}

	@Test
	public void aHeldVipIsExchangedForGold() throws Exception {
		State.User me = logIn("wallet-vip-exchanger", 0);
		me.props.put(3010, 1);
		// The controller is kept so that the page can be destroyed at the end.
		ActivityController<VIPActivity> controller = Robolectric.buildActivity(VIPActivity.class).setup();
		View root = controller.get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "兑换金币") != null));

		findText(root, "兑换金币").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the held level, VIP1, before the exchange.
		assertNotNull(findText(confirm.getWindow().getDecorView(), "VIP1"));
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		// Exchanging the held prop 3010 credits 3000 and removes the prop from the user's props.
		assertTrue(idleUntil(() -> me.money == 3000));
		assertTrue(me.props.isEmpty());
		// the dispatcher answers the first VIP page it holds: this one goes
		controller.pause().stop().destroy();
	}

	@Test
	public void aHeldMedalIsWornAndTakenOff() throws Exception {
		State.User me = logIn("wallet-medal-wearer", 0);
		me.medals.put(102, 30);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), MedalMoreActivitys.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(MedalMoreActivitys.class, intent).setup().get().getWindow().getDecorView();
		String wear = ShowSelfApp.getAppContext().getString(R.string.medal_adorn);
		String takeOff = ShowSelfApp.getAppContext().getString(R.string.medal_cancel_adorn);
		// The wear and take-off labels come from the app's strings, so the test matches the words
		// the screen uses.
		assertTrue(idleUntil(() -> findText(root, wear) != null));

		findText(root, wear).performClick();
		// Wearing adds medal 102 to medalsWorn, and the row's button then reads take off.
		assertTrue(idleUntil(() -> me.medalsWorn.contains(102) && findText(root, takeOff) != null));
		Thread.sleep(600);
		findText(root, takeOff).performClick();
		// Taking it off empties medalsWorn, and the take-off label is no longer shown.
		assertTrue(idleUntil(() -> me.medalsWorn.isEmpty() && findText(root, takeOff) == null));
	}

	@Test
	public void aHeldPrettyNumberIsPutInUseAndOutOfUse() throws Exception {
		State.User me = logIn("wallet-pretty", 0);
		// The user holds two pretty numbers, and their rows show 8000 and 6000.
		me.props.put(6001, 1);
		me.props.put(6002, 1);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), com.alsania.my.activity.PrettySignActivity.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(com.alsania.my.activity.PrettySignActivity.class, intent).setup().get().getWindow().getDecorView();
		ListView list = root.findViewById(R.id.lv_glory_user);
		assertTrue(idleUntil(() -> findText(root, "8000") != null && findText(root, "6000") != null));
		// The first row's in-use marker is hidden while neither number is in use.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_left_pretty_use_state).getVisibility());
		assertTrue(idleUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_card_motoring_icon1)).getDrawable() instanceof BitmapDrawable));
		// the second card's 续费 keeps its dark words (white is set on its use button, whose background carries the word)
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.user_card_motoring_cancleuser2)).getCurrentTextColor() != Color.WHITE);

		Thread.sleep(600);
		// The first row's use button toggles: the first tap sets prettyNo to 6001 and shows the
		// marker, and the second tap sets it back to 0 and hides the marker.
		list.getChildAt(0).findViewById(R.id.user_card_motoring_use1).performClick();
		assertTrue(idleUntil(() -> me.prettyNo == 6001 && list.getChildAt(0).findViewById(R.id.iv_left_pretty_use_state).isShown()));
		Thread.sleep(600);
		list.getChildAt(0).findViewById(R.id.user_card_motoring_use1).performClick();
		assertTrue(idleUntil(() -> me.prettyNo == 0 && !list.getChildAt(0).findViewById(R.id.iv_left_pretty_use_state).isShown()));
	}

	@Test
	public void aHeldPrettyNumberIsRenewedWithTheBalance() throws Exception {
		// A balance of 8000 pays for one renewal of the number whose row shows 8000, leaving 0.
		State.User me = logIn("wallet-pretty-renewer", 8000);
		me.props.put(6001, 1);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), com.alsania.my.activity.PrettySignActivity.class).putExtra("id", me.uid);
		View root = Robolectric.buildActivity(com.alsania.my.activity.PrettySignActivity.class, intent).setup().get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "8000") != null));

		Thread.sleep(600);
		((View) findText(root, "8000").getParent()).findViewById(R.id.user_card_motoring_cancleuser1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the number 888888 and labels its positive button 确定.
		assertNotNull(findText(confirm.getWindow().getDecorView(), "888888"));
		assertEquals("确定", ((TextView) confirm.findViewById(R.id.tv_artel_positive)).getText().toString());
		Thread.sleep(600);
		confirm.findViewById(R.id.tv_artel_positive).performClick();
		// After confirming, the count goes from 1 to 2, the row shows " 60", and the balance is 0.
		assertTrue(idleUntil(() -> me.props.get(6001) == 2 && findText(root, " 60") != null));
		assertEquals(0, me.money);
	}

	/** Nothing in the app opens the glory list; it lists the ended auctions' winners from the server. */
	@Test
	public void theGloryListShowsWhoWonEachEndedAuction() throws Exception {
		logIn("wallet-glory-viewer", 0);
		State.User anchor = state.addUser("wallet-glory-anchor", "pw", "荣耀主播");
		State.User bidder = state.addUser("wallet-glory-bidder", "pw", "拍得者");
		bidder.money = 5000;
		// The bidder has a balance of 5000 before placing the bid on the anchor's auction 9999.
		state.bid(bidder, anchor.uid, 9999, 1000, 500);
		// The end time is set a second in the past, so the auction counts as ended when the list
		// is loaded.
		state.auction(anchor.uid, 9999).endsAt = System.currentTimeMillis() - 1000;
		View root = Robolectric.buildActivity(GloryActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "拍得者") != null && findText(root, "荣耀主播") != null));
	}

	/** The chest box's ticket panel (request 20116) reads the user's tickets as Coupons under "ticket". */
	@Test
	public void theTicketRequestAnswersTheUsersCountedPropsAsCoupons() throws Exception {
		State.User me = logIn("wallet-tickets", 0);
		me.props.put(1001, 3);
		me.props.put(2001, 1);
		List<Object> answer = new ArrayList<>();
		// The handler runs on the main looper and keeps the "ticket" entry of each answer's map.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer.add(((Map<?, ?>) msg.obj).get("ticket"));
			}
		};
		HashMap<Object, Object> params = new HashMap<>();
		params.put("uid", me.uid);
		// The request goes straight to the dispatcher with only the user's uid as its parameter.
		RequestDispatcher.startRequest(new ServiceRequest(20116, params), ShowSelfApp.getAppContext(), handler);
		assertTrue(idleUntil(() -> !answer.isEmpty()));
		List<?> tickets = (List<?>) answer.get(0);
		// Of the two props held, only prop 1001 comes back as a coupon: one entry named 小喇叭 with
		// its count of 3.
		assertEquals(1, tickets.size());
		Coupon horn = (Coupon) tickets.get(0);
		assertEquals("小喇叭", horn.getName());
		assertEquals(3, horn.getNum());
	}
}
