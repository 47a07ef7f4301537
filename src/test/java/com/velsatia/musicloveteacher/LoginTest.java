/*
 * Follows login from the typed credentials to the stored session. A good login opens home, stores
 * the login info and the ASP.NET session cookie, restarts push and prefills the phone field on the
 * next visit. The other tests check four things. The login state survives a newly created
 * BaseApplication. Local input checks run before any request is sent. Each backend refusal and an
 * unreachable backend show their own toast. An account with unfinished registration goes to the
 * registration screen without being marked as logged in.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.velsatia.musicloveteacher.entity.LoginInfo;
import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.LoginActivity;
import com.velsatia.musicloveteacher.ui.MyAvtivity;
import com.velsatia.musicloveteacher.ui.RegistInfoActivity;
import com.velsatia.musicloveteacher.utils.LoginUtil;

import cn.jpush.android.api.JPushInterface;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void goodCredentialsKeepTheSessionAndOpenHome() {
		// Push is stopped first, so the later assertFalse proves that the login itself restarted
		// it.
		JPushInterface.stopPush(app());
		Intent next = logIn(PHONE, PASSWORD);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(LoginUtil.isLogin(app()));
		assertEquals(1, BaseApplication.getLoginInfo().getUserId());
		boolean hasSession = false;
		// All stored cookies are scanned because the session cookie is found by name and has no
		// fixed position in the store.
		for (Cookie cookie : BaseApplication.getCookies().getCookies()) {
			hasSession |= cookie.getName().equals("ASP.NET_SessionId");
		}
		assertTrue(hasSession);
		assertFalse(JPushInterface.isPushStopped(app()));
		// A freshly launched login screen must show the last phone number used.
		assertEquals(PHONE, text(launch(LoginActivity.class), R.id.et_login_user));
	}

	@Test
	public void loginSurvivesARestart() throws Exception {
		runInitDataService();
		logIn(PHONE, PASSWORD);
		// A new BaseApplication attached to the current base context mimics a restart.
		// attachBaseContext is protected in ContextWrapper, so it is invoked reflectively before
		// onCreate, which needs a base context to read stored state.
		BaseApplication restarted = new BaseApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app().getBaseContext());
		restarted.onCreate();
		assertTrue(LoginUtil.isLogin(restarted));
		assertEquals(1, BaseApplication.getLoginInfo().getUserId());
		MyAvtivity my = launch(MyAvtivity.class);
		// The name arrives from a network call, so the test waits for it before comparing.
		waitFor(() -> text(my, R.id.txt_teacher_info_name).length() > 0);
		assertEquals("王老师", text(my, R.id.txt_teacher_info_name));
	}

	@Test
	public void inputIsCheckedBeforeAnyRequest() {
		LoginActivity login = launch(LoginActivity.class);
		// The three cases follow the order in which the screen checks them: an empty phone, a
		// malformed phone (ten digits here), then an empty password.
		type(login, R.id.et_login_user, "");
		click(login, R.id.btn_login_login);
		assertEquals("请输入手机号", waitForToast());
		type(login, R.id.et_login_user, "2380000000");
		click(login, R.id.btn_login_login);
		assertEquals("请输入正确的手机号", waitForToast());
		type(login, R.id.et_login_user, PHONE);
		click(login, R.id.btn_login_login);
		assertEquals("请输入密码", waitForToast());
		// No Activity was started and no login was recorded, which shows the checks stop before
		// any request.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(LoginUtil.isLogin(app()));
	}

	/**
	 * Launches a new login screen on each call so earlier input does not carry over, then returns
	 * the toast the attempt produced.
	 */
	private static String refusal(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_user, phone);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login_login);
		return waitForToast();
	}

	@Test
	public void unknownWrongAndReviewedAccountsAreRefused() {
		// Three backend refusals in turn: an unregistered number, a wrong password, and an account
		// the backend reports as under review.
		assertEquals("账号不存在，请先注册！", refusal("13900000009", PASSWORD));
		assertEquals("登录失败,用户名或密码错误！", refusal(PHONE, "654321"));
		assertEquals("您的账号正在审核中，请耐心等待！", refusal("13800000002", PASSWORD));
		assertFalse(LoginUtil.isLogin(app()));
	}

	@Test
	public void incompleteAccountGoesOnWithRegistration() {
		Intent next = logIn("13800000001", PASSWORD);
		assertEquals(RegistInfoActivity.class.getName(), next.getComponent().getClassName());
		// The login info reaches the registration screen as a Serializable extra carrying the
		// backend's user id.
		assertEquals(2, ((LoginInfo) next.getSerializableExtra("info")).getUserId());
		assertFalse(LoginUtil.isLogin(app()));
	}

	@Test
	public void networkFailureIsReported() throws Exception {
		// The server is stopped inside try/finally so it restarts even when the assertion fails
		// and later tests can still reach it.
		server().stop();
		try {
			assertEquals("网络异常，请稍后再试", refusal(PHONE, PASSWORD));
		} finally {
			server().start();
		}
	}
}
