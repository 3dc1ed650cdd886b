/*
 * Checks the recharge page's channel list against the servers that StandIns.start brings up. The
 * test fetches the products endpoint with a live session and parses each entry as a Product. It
 * then feeds the list to PayChannelAdapter and checks the row count, the category titles and what
 * a tap on a row's action reports.
 */
package com.alsania.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.domain.Product;
import com.alsania.net.EnvConfig;
import com.leisi.ui.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.State;
import standin.server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RechargeChannelsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** The recharge page's channels (serv_getsysproducts.php) as the page reads them: Products. */
	private static List<Product> channels(State.User user) throws Exception {
		// The session id from state.openSession identifies the logged-in user to the server, and
		// the channels are read from data.products.
		URL url = new URL(EnvConfig.getServerHost() + "/serv_getsysproducts.php?sessionid=" + user.sessionId);
		JSONArray array = new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("data").getJSONArray("products");
		List<Product> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			// Each entry is turned back into its JSON text and read by Product.parseFull.
			list.add(Product.parseFull(array.getJSONObject(i).toString()));
		}
		return list;
	}

	@Test
	public void theServersChannelsAreListedUnderOneTitleACategoryAndATapNamesTheChannel() throws Exception {
		State.User user = state.addUser("recharge-user", "pw", "充值");
		state.openSession(user);
		// A one-element array lets the click lambda store the Integer tag it is handed.
		final int[] tapped = {0};
		PayChannelAdapter adapter = new PayChannelAdapter(RuntimeEnvironment.getApplication(), null,
				v -> tapped[0] = (Integer) v.getTag());
		adapter.setChannels(channels(user));
		// The adapter has exactly one row for each channel the server holds.
		assertEquals(state.payChannels.size(), adapter.getCount());

		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View alipay = adapter.getView(0, null, parent);
		View wechat = adapter.getView(1, null, parent);
		View card = adapter.getView(2, null, parent);
		assertEquals("支付宝", ((TextView) alipay.findViewById(R.id.tv_name)).getText().toString());
		// Only the first row of a category shows a title. The first quick-pay row shows one, the
		// second hides it with GONE, and the card row starts a new category with its own title.
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.tv_title).getVisibility());
		assertEquals("快捷支付", ((TextView) alipay.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("a second quick channel has no title of its own", View.GONE,
				wechat.findViewById(R.id.tv_title).getVisibility());
		assertEquals("充值卡支付", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());

		// Tapping a row's action passes the tapped view, and its Integer tag is 116 for the first
		// row.
		alipay.findViewById(R.id.tv_action).performClick();
		assertEquals(116, tapped[0]);
	}
}
