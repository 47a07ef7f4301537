/*
 * Checks the forgotten-password flow from the login screen. A code sent to the phone and typed
 * back correctly opens the new-password screen, and the new password then logs in. A wrong code,
 * passwords that differ, or a phone that was never verified are all refused, and the seeded
 * password stays in place.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velsatia.musicloveteacher.ui.ForgetPasswordActivity;
import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.InputNewPasswordActivity;
import com.velsatia.musicloveteacher.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a checked code lets a new password be set, and it logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends AppTestSupport {

	/**
	 * Opens the forgot-password screen from login and has the backend send a code to PHONE.
	 */
	private static ForgetPasswordActivity openAndSendCode() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_login_forget_passwd);
		ForgetPasswordActivity forget = follow(shadowOf(login).getNextStartedActivity());
		assertEquals("下一步", text(forget, R.id.txt_title_right_03));
		type(forget, R.id.et_forget_passwd_phone, PHONE);
		click(forget, R.id.btn_forget_passwd_get_code);
		assertEquals("验证码已发送", waitForToast());
		return forget;
	}

	@Test
	public void checkedCodeResetsThePassword() {
		ForgetPasswordActivity forget = openAndSendCode();
		// The code is read from the server, so the test types exactly what was sent.
		type(forget, R.id.et_forget_passwd_code, server().codeSentTo(PHONE));
		click(forget, R.id.txt_title_right_03);
		Intent next = waitForStarted(forget);
		assertEquals(PHONE, next.getStringExtra("phone"));
		InputNewPasswordActivity input = follow(next);
		type(input, R.id.et_input_passwd, "newpass");
		type(input, R.id.et_input_passwd_confirm, "newpass");
		click(input, R.id.btn_input_password_confirm);
		assertEquals("密码修改成功", waitForToast());
		// Logging in with the new password must open HomeActivity, which shows the change reached
		// the server.
		assertEquals(HomeActivity.class.getName(), logIn(PHONE, "newpass").getComponent().getClassName());
	}

	@Test
	public void wrongCodeUnequalPasswordsAndUncheckedPhoneAreRefused() {
		ForgetPasswordActivity forget = openAndSendCode();
		// Picks whichever of two six-digit values differs from the sent code, so the typed code is
		// always wrong.
		type(forget, R.id.et_forget_passwd_code, "999999".equals(server().codeSentTo(PHONE)) ? "111111" : "999999");
		click(forget, R.id.txt_title_right_03);
		assertEquals("验证码错误", waitForToast());
		assertNull(shadowOf(forget).getNextStartedActivity());

		// Launched directly, skipping code verification, so the server must refuse the change even
		// when the passwords match.
		InputNewPasswordActivity input = launch(InputNewPasswordActivity.class,
				new Intent(app(), InputNewPasswordActivity.class).putExtra("phone", PHONE));
		type(input, R.id.et_input_passwd, "newpass");
		type(input, R.id.et_input_passwd_confirm, "newpasx");
		click(input, R.id.btn_input_password_confirm);
		assertEquals("两次密码输入不一致！", waitForToast());
		type(input, R.id.et_input_passwd_confirm, "newpass");
		click(input, R.id.btn_input_password_confirm);
		assertEquals("请先验证手机号", waitForToast());
		// The seeded password is unchanged after both refusals.
		assertEquals(PASSWORD, server().teacher(PHONE).password);
	}
}
