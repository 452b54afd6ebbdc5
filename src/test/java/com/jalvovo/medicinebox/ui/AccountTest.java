/*
 * Drives the account screens (Mine, login, register, find password and change password) end to end
 * against the stub server, through activities built by Robolectric. Each test clicks the real
 * buttons and checks the outcome through toasts, through error dialogs read by says, and through
 * what the app saved in its preferences. Fresh numbers come from mobile() and fresh accounts from
 * newUser(), so runs do not collide with each other or with the account the tests treat as already
 * registered. SMS codes are read back with StubServer.smsCode, so getMsgCode must already have
 * been called for that number.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.open;
import static com.jalvovo.medicinebox.TestSupport.says;
import static com.jalvovo.medicinebox.TestSupport.toast;
import static com.jalvovo.medicinebox.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.view.View;

import com.jalvovo.medicinebox.TestSupport;
import com.jalvovo.medicinebox.util.Checks;
import com.jalvovo.medicinebox.util.SharedPreferencesHelp;
import com.jalvovo.medicinebox.util.URLs;
import com.jalvovo.medicinebox.util.WEBUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	private static String mobile() {
		// Builds "15" plus nine zero-padded digits taken from nanoTime modulo 1000000000. For
		// example, a nanoTime ending in 123456789 gives 15123456789. The 15 prefix passes
		// isPhoneNumber, and uniqueness rests on the clock.
		return String.format("15%09d", System.nanoTime() % 1000000000L);
	}

	// a fresh user with password 123456, registered straight with the server: {mobile, id}
	private static String[] newUser() {
		String m = mobile();
		Map<String, String> j = new HashMap<String, String>();
		j.put("mobile", m);
		// msgType 8 is the request type newUser sends to have a code issued before registering.
		j.put("msgType", "8");
		WEBUtil.getService("getMsgCode", j, URLs.SERVICE_NS, URLs.USER);
		// The same map is reused, so regUser also receives the mobile and msgType entries along
		// with the login fields.
		j.put("loginId", m);
		j.put("password", "123456");
		j.put("msgCode", StubServer.smsCode(m));
		// Returns the raw regUser answer, which changePassword saves as the user id.
		return new String[] { m, WEBUtil.getService("regUser", j, URLs.SERVICE_NS, URLs.USER) };
	}

	// job 23: Mine -> 登录 signs in (no password kept in the preferences), Mine shows the name; 退出登录 signs out
	@Test
	public void signInAndOut() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.btnLogin.performClick();
		LoginActivity login = open(mine, LoginActivity.class);
		login.mLoginId.setText("13800138000");
		login.mPwd.setText("123456");
		login.btnLogin.performClick();
		toast("恭喜您登录U药箱成功");
		assertTrue(login.isFinishing());
		// This account is expected to be stored as user id 1.
		assertEquals("1", SharedPreferencesHelp.getUserId(mine));
		// Only the id and name may be saved after login; the config file must hold no "pwd" entry.
		assertNull(mine.getSharedPreferences("config", 0).getString("pwd", null));
		// The same Mine instance is checked without being rebuilt, so it must refresh its own
		// views once the login screen finishes.
		assertEquals("13800138000", mine.mLoginText.getText().toString());
		assertEquals("退出登录", mine.mExit.getText().toString());
		assertEquals(View.VISIBLE, mine.btnUpdatePwd.getVisibility());
		// Sign-out is checked with no waitFor, so it must take effect synchronously on the click.
		mine.mExit.performClick();
		assertNull(SharedPreferencesHelp.getUserId(mine));
		assertEquals("登录", mine.mLoginText.getText().toString());
		assertEquals(View.GONE, mine.btnUpdatePwd.getVisibility());
	}

	// login's refusals and server codes -500, -503
	@Test
	public void loginRefusals() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each step fills in one more field, so every refusal is reached in order: empty account,
		// then empty password, then a wrong password (server -500), then an unregistered number
		// (server -503).
		says(login.btnLogin, "您还未输入登录帐号");
		login.mLoginId.setText("13800138000");
		says(login.btnLogin, "您还未输入密码");
		login.mPwd.setText("654321");
		says(login.btnLogin, "帐号或密码错误");
		login.mLoginId.setText("13900000009");
		says(login.btnLogin, "该用户尚未注册");
		// None of the refused attempts may leave a user id saved.
		assertNull(SharedPreferencesHelp.getUserId(login));
	}

	// job 24: 注册: code with a 60-second countdown, then registered and signed in
	@Test
	public void register() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.btnRight.performClick();
		RegisterActivity reg = open(login, RegisterActivity.class);
		String m = mobile();
		reg.mLoginId.setText(m);
		reg.mBtnGetMessageCode.performClick();
		toast("验证码已发送到您手机，请注意查收");
		// Either 59 or 60 is accepted because one countdown tick may already have run while the
		// toast was being awaited.
		assertTrue(reg.mMessageNumber.getText().toString().matches("(59|60)秒后重新获取"));
		assertFalse(reg.mMessageNumber.isEnabled());
		// Advances the paused looper clock by 60 s and runs every countdown tick without real
		// waiting, which leaves the button enabled again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取", reg.mMessageNumber.getText().toString());
		assertTrue(reg.mMessageNumber.isEnabled());
		// The code issued before the countdown is still accepted afterwards; the countdown only
		// governs the button.
		reg.mMessageCode.setText(StubServer.smsCode(m));
		reg.mNewPwd.setText("abc123");
		reg.btnReg.performClick();
		// regUser is answered on another thread, so the test polls until the screen finishes
		// itself.
		waitFor(reg::isFinishing);
		assertEquals(m, SharedPreferencesHelp.getUserName(reg));
		assertNotNull(SharedPreferencesHelp.getUserId(reg));
		// Registration signs the user in with the name and id but stores no password.
		assertNull(reg.getSharedPreferences("config", 0).getString("pwd", null));
	}

	// register's checks and server codes: getMsgCode -505, regUser -501 and -500
	@Test
	public void registerRefusals() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// getMsgCode refuses an empty number and an invalid prefix locally, and the register
		// button also checks the number first.
		says(reg.mBtnGetMessageCode, "您还未输入手机号码");
		reg.mLoginId.setText("12800138000");
		says(reg.mBtnGetMessageCode, "您输入的手机号码有误");
		says(reg.btnReg, "您输入的手机号码有误");
		reg.mLoginId.setText("13800138000");
		// With a known registered number, getMsgCode reaches the server and is refused (-505).
		says(reg.mBtnGetMessageCode, "该用户已经注册");
		says(reg.btnReg, "您还未输入验证码");
		reg.mMessageCode.setText("000000");
		says(reg.btnReg, "您还未输入密码");
		reg.mNewPwd.setText("12345");
		// A 5-character password is one short of the 6-16 range.
		says(reg.btnReg, "密码的长度为6-16位");
		reg.mNewPwd.setText("123456");
		// Every local check now passes, so the made-up code and known number go to regUser.
		// Switching to a fresh number with the same code gives the wrong-code refusal instead.
		says(reg.btnReg, "注册失败");
		reg.mLoginId.setText(mobile());
		says(reg.btnReg, "您输入的验证码有误");
		// No refusal signs anyone in.
		assertNull(SharedPreferencesHelp.getUserId(reg));
	}

	// the phone rule the account screens use: 11 digits, 13x 14x 15x 18x
	@Test
	public void phoneNumbers() {
		Checks c = new Checks();
		for (String ok : new String[] { "13012345678", "14512345678", "15912345678", "18612345678" })
			assertTrue(ok, c.isPhoneNumber(ok));
		// Rejected here: prefixes 12 and 17, ten digits, twelve digits, and a trailing letter.
		for (String bad : new String[] { "12012345678", "17012345678", "1381234567", "138123456789", "1381234567a" })
			assertFalse(bad, c.isPhoneNumber(bad));
	}

	// job 25: 找回密码 sets a new password that then signs in; its worker thread ends
	@Test
	public void findPassword() {
		// A fresh account is used so that changing its password leaves the shared test account
		// untouched.
		String m = newUser()[0];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.mFindPwd.performClick();
		FindPasswordActivity find = open(login, FindPasswordActivity.class);
		find.mLoginId.setText(m);
		find.mBtnGetMessageCode.performClick();
		toast("验证码已发送到您手机，请注意查收");
		find.mMessageCode.setText(StubServer.smsCode(m));
		find.mNewPwd.setText("654321");
		find.btnDone.performClick();
		toast("找回密码成功，请重新登录");
		assertTrue(find.isFinishing());
		// Scans the stacks of all live threads for a frame mentioning FindPasswordActivity, so the
		// test only passes once that screen's worker thread has ended.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("FindPasswordActivity")));
		// The login screen built before is still alive and is reused to prove that the new
		// password works.
		login.mLoginId.setText(m);
		login.mPwd.setText("654321");
		login.btnLogin.performClick();
		toast("恭喜您登录U药箱成功");
	}

	// find password's server codes: getMsgCode -503, forgetPassword -500 and -502
	@Test
	public void findPasswordRefusals() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		find.mLoginId.setText("13900000009");
		// An unregistered number is refused at getMsgCode (-503).
		says(find.mBtnGetMessageCode, "没有该用户");
		find.mLoginId.setText("13800138000");
		find.mMessageCode.setText("000000");
		find.mNewPwd.setText("654321");
		// No code has been issued for this number in this test yet, so forgetPassword rejects the
		// made-up code.
		says(find.btnDone, "您输入的验证码有误");
		find.mBtnGetMessageCode.performClick();
		toast("验证码已发送到您手机，请注意查收");
		// expireCode marks the issued code as stale, so even the correct code read back next draws
		// the timeout message.
		StubServer.expireCode("13800138000");
		find.mMessageCode.setText(StubServer.smsCode("13800138000"));
		says(find.btnDone, "验证码超时,请重新获取验证码");
	}

	// job 26: Mine -> 修改密码 (signed in): 修改密码成功
	@Test
	public void changePassword() {
		String[] user = newUser();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// The user from newUser is saved directly, after Mine is built; the click must still open
		// the change-password screen for that user.
		SharedPreferencesHelp.saveUserId(mine, user[1], user[0], "123456");
		mine.btnUpdatePwd.performClick();
		UpdatePasswordActivity up = open(mine, UpdatePasswordActivity.class);
		// 123456 is the password newUser registered.
		up.mOldPwd.setText("123456");
		up.mNewPwd.setText("abcdef");
		up.mAgainPwd.setText("abcdef");
		up.btnDone.performClick();
		toast("修改密码成功");
		assertTrue(up.isFinishing());
	}

	// change password's checks and server code -505
	@Test
	public void changePasswordRefusals() {
		UpdatePasswordActivity up = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// Saving user id 1 makes the screen act as signed in before any case is tried.
		SharedPreferencesHelp.saveUserId(up, "1", "13800138000", "123456");
		// Each row holds old, new, repeated and the expected message. The row with new "abcdef"
		// and repeat "abc" expects the length error, not the mismatch, so length is checked on
		// both fields before equality. The last row reaches the server with a wrong old password
		// (-505).
		String[][] cases = { { "", "", "", "您还未输入旧的密码" }, { "123456", "", "", "您还未输入新的密码" },
				{ "123456", "abcdef", "", "请您再次输入密码" }, { "123456", "abc", "abc", "密码长度为6-16位" },
				{ "123456", "abcdef", "abc", "密码长度为6-16位" }, { "123456", "abcdef", "abcdeg", "两次输入密码不相同" },
				{ "123456", "123456", "123456", "新密码不能和旧密码相同" }, { "654321", "abcdef", "abcdef", "密码错误" } };
		// All three fields are overwritten on every pass, and the screen stays open between
		// refusals.
		for (String[] c : cases) {
			up.mOldPwd.setText(c[0]);
			up.mNewPwd.setText(c[1]);
			up.mAgainPwd.setText(c[2]);
			says(up.btnDone, c[3]);
		}
	}
}
