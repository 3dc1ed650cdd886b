package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/**
 * Recharge: the channels and amounts come from the server, Alipay answers unpaid and the balance
 * stays. The store: a vehicle dearer than the balance is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStoreTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	private static boolean idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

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
		State.User me = state.addUser(account, "pw", account);
		me.money = money;
		state.login(account, "pw");
		UserInfo user = new UserInfo();
		user.setUserId(me.uid);
		user.setShowId(me.showid);
		user.setUserName(me.nickname);
		user.setSessionId(String.valueOf(me.sessionId));
		user.setAccessToken(me.accessToken);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		return me;
	}

	@Test
	public void alipayAnswersUnpaidAndTheBalanceStays() throws Exception {
		State.User me = logIn("wallet-payer", 100);
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListView channels = products.findViewById(R.id.lv_system_product);
		assertTrue(idleUntil(() -> channels.getAdapter().getCount() == state.payChannels.size()));
		assertNotNull(findText(products.getWindow().getDecorView(), products.getString(R.string.my_money) + " 100"));

		View alipay = channels.getAdapter().getView(0, null, channels);
		alipay.findViewById(R.id.tv_action).performClick();
		Intent next = shadowOf(products).getNextStartedActivity();
		assertEquals(AliRechargeActivity.class.getName(), next.getComponent().getClassName());

		AliRechargeActivity pay = Robolectric.buildActivity(AliRechargeActivity.class, next).setup().get();
		ListView amounts = pay.findViewById(R.id.lv_live_address_content);
		assertTrue(idleUntil(() -> amounts.getAdapter().getCount() == state.rechargeValues.size()));
		amounts.getAdapter().getView(0, null, amounts).findViewById(R.id.tv_local_city_num).performClick();
		String unpaid = pay.getString(R.string.pay_failed);
		assertTrue(idleUntil(() -> unpaid.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(state.openOrders.containsValue(me.uid));
		assertEquals(100, me.money);
	}

	@Test
	public void aVehicleDearerThanTheBalanceIsRefused() throws Exception {
		State.User me = logIn("wallet-buyer", 100);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), FragmentContainerActivity.class);
		intent.putExtra("className", StoreShowFragment.class.getName());
		FragmentContainerActivity store = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
		View root = store.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "跑车") != null));

		((View) findText(root, "跑车").getParent()).performClick();
		Dialog vehicle = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		vehicle.findViewById(R.id.bt_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Thread.sleep(600);
		confirm.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertTrue(idleUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, me.money);
		assertTrue(me.props.isEmpty());
	}
}
