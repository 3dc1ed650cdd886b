/*
 * Drives phone binding from the settings screen against the server that StandIns.start() brings
 * up. The settings bind entry opens BindPhoneActivity, a pin is asked for, a wrong pin is refused,
 * and then the server's own code is accepted. The server's State is read to learn the code it
 * issued for the number and to see the user's mobile change. The app's saved user is read last for
 * its bind status.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alsania.fragment.SettingFragment;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;
import standin.server.State;

/** Bind a phone from the settings: the code the server sends binds it; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

	/**
	 * Runs after each test, pass or fail, so screens opened here do not carry into the next test.
	 */
	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void theSentCodeBindsThePhone() throws Exception {
		State state = StandIns.start();
		State.User me = SettingsJobsTest.logIn("bind-user");
		String phone = "13700137007";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
				.putExtra("className", SettingFragment.class.getName());
		FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get();
		settings.findViewById(R.id.setting_bind_phone).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		// The settings screen passes the current bind status, and it must be 0 before binding. -1
		// only comes back when the extra is missing.
		assertEquals(0, opened.getIntExtra("bindPhoneStatus", -1));
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, opened).setup().get();

		((EditText) bind.findViewById(R.id.et_findpass_account)).setText(phone);
		android.widget.TextView getPin = bind.findViewById(R.id.btn_get_pin);
		// The label is saved so the wait below can notice any change of the button's text.
		String pinLabel = getPin.getText().toString();
		getPin.performClick();
		// the countdown starts when the app has the server's answer
		assertTrue(HomeActivityTest.idleUntil(() -> !pinLabel.equals(getPin.getText().toString())));
		((EditText) bind.findViewById(R.id.et_findpass_pin)).setText("000000".equals(state.codeFor(phone)) ? "111111" : "000000");
		// The pin entered above can never match: 111111 if the server's code is 000000, otherwise
		// 000000. So this submit must be refused.
		bind.findViewById(R.id.btn_findpass_getidentify_submit).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> "输入的验证码错误，请重试！".equals(ShadowToast.getTextOfLatestToast())));
		// A refused pin leaves the screen open for another try.
		assertFalse(bind.isFinishing());

		((EditText) bind.findViewById(R.id.et_findpass_pin)).setText(state.codeFor(phone));
		// This time the pin is the code the server issued for this number.
		bind.findViewById(R.id.btn_findpass_getidentify_submit).performClick();
		assertTrue(HomeActivityTest.idleUntil(bind::isFinishing));
		// Binding must reach both the server's record of the user and the app's saved copy, whose
		// status goes from 0 to 1.
		assertEquals(phone, me.mobile);
		assertEquals(1, PreferenceUtils.loadUser(bind).getBindPhoneStatus());
	}
}
