/*
 * Drives registration and password recovery against the State from StandIns.start(), checking both
 * what the screens show and what the server ends up storing. Phone registration reuses
 * LoginTest.askCode to get an SMS code and reads the real code back from the State. The nickname
 * screen is then checked for its local refusals, a server refusal and a final success. The account
 * tab is checked for its name rule and for the account existing only after the nickname step.
 * Password recovery verifies that the new password logs in and the old one no longer does.
 */
package com.alsania.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.alsania.ui.HomeActivity;
import com.alsania.ui.HomeActivityTest;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;
import standin.server.State;

/** Register by phone with the SMS code, then the nickname; find the password with a code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Shared across tests and never reset, so each test uses its own mobile number or account
	 * name.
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

	@Test
	public void phoneCodeThenNicknameRegisters() throws Exception {
		String mobile = "13800138007";
		LoginListActivity list = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		list.findViewById(R.id.agreement_check_box).performClick();
		list.findViewById(R.id.rl_login_list_phone_login).performClick();
		PhoneRegActivity phoneReg = Robolectric.buildActivity(PhoneRegActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		View page = LoginTest.askCode(phoneReg, mobile);
		((EditText) page.findViewById(R.id.et_reg_pin)).setText(state.codeFor(mobile));
		page.findViewById(R.id.btn_phone_reg).performClick();
		Intent nick = LoginTest.nextStarted(phoneReg, NickNamAfterRegisterActivity.class);
		// The account already exists on the server right after the code step, before any nickname
		// has been given.
		State.User user = state.findUser(mobile);
		assertNotNull(user);

		NickNamAfterRegisterActivity nickName = Robolectric.buildActivity(NickNamAfterRegisterActivity.class, nick).setup().get();
		View finish = nickName.findViewById(R.id.btn_register_finish);
		finish.performClick();
		// An empty nickname is refused on the screen itself; the toast is checked straight after
		// the click with no idling, because no request is made.
		assertEquals(nickName.getString(R.string.input_nickname), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nickName).getNextStartedActivity());

		EditText nickEdit = nickName.findViewById(R.id.et_register_nickname);
		nickEdit.setText("七");
		finish.performClick();
		// A one-character nickname is refused locally with a different message from the empty
		// case.
		assertEquals(nickName.getString(R.string.error_nickname), ShadowToast.getTextOfLatestToast());
		// a nickname another account holds: the server's check refuses it
		state.addUser("nick-holder", "pw", "已有的昵称");
		nickEdit.setText("已有的昵称");
		finish.performClick();
		// Unlike the local checks, this refusal needs the server's answer, so the test idles until
		// the toast appears.
		assertTrue(HomeActivityTest.idleUntil(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(nickName).getNextStartedActivity());

		nickName.findViewById(R.id.ll_register_gender_woman).performClick();
		nickEdit.setText("新人七号");
		finish.performClick();
		LoginTest.nextStarted(nickName, LoadingActivity.class);
		assertEquals("新人七号", user.nickname);
		// Tapping the woman option stores gender 2 on the server's user.
		assertEquals(2, user.gender);
		// the saved credentials are the ones the server accepts for the new account
		java.util.HashMap<Object, Object> saved = UserLoginPrefs.getInstance().getAccountInfo(0);
		assertEquals(mobile, saved.get("account"));
		assertNotNull(state.login(mobile, (String) saved.get("password")));
	}

	@Test
	public void accountTabRegistersAnAccountThatLogsIn() throws Exception {
		PreferenceUtils.saveLehaiOtherSwitch(ShowSelfApp.getAppContext(), "1"); // the login answer's other_switch
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertNotNull(reg.findViewById(R.id.et_phone_reg_num)); // the first tab's phone form
		((ViewGroup) reg.findViewById(R.id.cs_register_segment)).findViewWithTag(1).performClick(); // 账号注册
		shadowOf(Looper.getMainLooper()).idle();
		EditText account = (EditText) reg.findViewById(R.id.et_lehai_reg_account);
		// The underscore breaks the letters-or-digits rule, so the click is refused and the field
		// is cleared, as the next two assertions check.
		account.setText("qingshan_88"); // an account is 6-16 letters or digits, as error_login_name says
		((EditText) reg.findViewById(R.id.et_reg_password)).setText("acct-pass7");
		reg.findViewById(R.id.btn_lehai_reg).performClick();
		assertEquals(reg.getString(R.string.error_login_name), ShadowToast.getTextOfLatestToast());
		assertEquals("", account.getText().toString());
		account.setText("zhanghao7");
		reg.findViewById(R.id.btn_lehai_reg).performClick();
		Intent nick = LoginTest.nextStarted(reg, NickNamAfterRegisterActivity.class);
		// Reaching the nickname screen does not create the account; it is created only when the
		// nickname step finishes.
		assertNull(state.findUser("zhanghao7")); // the account is only checked as free

		NickNamAfterRegisterActivity nickName = Robolectric.buildActivity(NickNamAfterRegisterActivity.class, nick).setup().get();
		((EditText) nickName.findViewById(R.id.et_register_nickname)).setText("账号七号");
		nickName.findViewById(R.id.btn_register_finish).performClick();
		LoginTest.nextStarted(nickName, LoadingActivity.class);
		State.User user = state.findUser("zhanghao7");
		assertEquals("账号七号", user.nickname);
		assertEquals("zhanghao7", UserLoginPrefs.getInstance().getAccountInfo(0).get("account"));
		// The password typed on the account tab is the one the finished account accepts.
		assertNotNull(state.login("zhanghao7", "acct-pass7"));
	}

	@Test
	public void foundPasswordWorksAtNextLogin() throws Exception {
		String mobile = "13900139007";
		state.addUser(mobile, "old-pass1", "找回者");
		FindPassGetIdentifyActivity identify = Robolectric.buildActivity(FindPassGetIdentifyActivity.class).setup().get();
		((EditText) identify.findViewById(R.id.et_findpass_account)).setText(mobile);
		TextView getPin = identify.findViewById(R.id.btn_get_pin);
		String pinLabel = getPin.getText().toString();
		getPin.performClick();
		// the countdown starts when the app has the server's answer
		assertTrue(HomeActivityTest.idleUntil(() -> !pinLabel.equals(getPin.getText().toString())));
		((EditText) identify.findViewById(R.id.et_findpass_pin)).setText(state.codeFor(mobile));
		identify.findViewById(R.id.btn_findpass_getidentify_submit).performClick();
		// A correct code moves on to the new-password screen, carrying the intent that screen is
		// built from.
		Intent enter = LoginTest.nextStarted(identify, FindPassEnterNewPasswordActivity.class);

		FindPassEnterNewPasswordActivity newPass = Robolectric.buildActivity(FindPassEnterNewPasswordActivity.class, enter).setup().get();
		((EditText) newPass.findViewById(R.id.et_new_pw)).setText("new-pass2");
		((EditText) newPass.findViewById(R.id.et_confirm_pw)).setText("new-pass2");
		newPass.findViewById(R.id.btn_findpass_finish).performClick();
		// A successful change opens HomeActivity directly and shows the success toast.
		LoginTest.nextStarted(newPass, HomeActivity.class);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(state.login(mobile, "new-pass2"));
		// The old password has to be refused once the new one is set, so a change that added a
		// password without replacing the old one would fail here.
		assertFalse(state.findUser(mobile).acceptsPassword("old-pass1"));
	}
}
