/*
 * Drives the teacher sign-up screens under Robolectric and checks each one against the teacher
 * record that server() holds. It covers creating an account from the login screen, the identity,
 * certificate and teaching steps, and the submission for review. Most tests reach their step
 * directly, by logging in as INCOMPLETE and launching with the extras logIn returns. Validation
 * tests press the step's button again after correcting one field at a time, so the order of the
 * asserted toasts is the order in which the screen checks its fields. Some tests seed the record
 * first to check that saved values are shown and sent back unchanged.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import backend.BackendServer;

import com.velsatia.musicloveteacher.entity.LoginInfo;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.ui.InfoEditActivity;
import com.velsatia.musicloveteacher.ui.LoginActivity;
import com.velsatia.musicloveteacher.ui.RegistCertificateActivity;
import com.velsatia.musicloveteacher.ui.RegistClassActivity;
import com.velsatia.musicloveteacher.ui.RegistInfoActivity;
import com.velsatia.musicloveteacher.ui.RegistPhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 5, 6 and 7: a new account, then the three registration steps and the review. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestSupport {
	/**
	 * A phone with no account on the backend: the refused sign-up still finds no teacher under it,
	 * and the successful sign-up creates one.
	 */
	private static final String NEW_PHONE = "13700000000";
	/**
	 * An account whose log-in leads to RegistInfoActivity, so its registration is unfinished; its
	 * saved name is 李明.
	 */
	private static final String INCOMPLETE = "13800000001";

	/**
	 * The teaching-step test moves the position LocationClient delivers through these properties;
	 * clearing them after each test restores the default position for the next test.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	/**
	 * Reaches the phone step the way a user does, through the login screen's register button, and
	 * launches the intent that button started.
	 */
	private static RegistPhoneActivity openRegistration() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_login_regist);
		return follow(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Fills the whole account form with matching passwords. The code is a parameter so that a test
	 * can pass either the code the server issued or a wrong one.
	 */
	private static void fillAccount(Activity regist, String code) {
		type(regist, R.id.et_regist_phone, NEW_PHONE);
		type(regist, R.id.et_regist_passwd, "abc123");
		type(regist, R.id.et_regist_passwd_confirm, "abc123");
		type(regist, R.id.et_regist_code, code);
	}

	@Test
	public void newPhoneRegistersAndGoesOnToIdentity() {
		RegistPhoneActivity regist = openRegistration();
		type(regist, R.id.et_regist_phone, NEW_PHONE);
		// The code must be requested before the form is filled, because codeSentTo reads the code
		// the server issued for this phone.
		click(regist, R.id.btn_regist_get_code);
		assertEquals("验证码已发送", waitForToast());
		fillAccount(regist, server().codeSentTo(NEW_PHONE));
		click(regist, R.id.cb_regist_protocol);
		click(regist, R.id.btn_regist_regist);
		// Success starts the identity step with the new account's LoginInfo under the "info"
		// extra. Its user id must match the teacher the server created, and the password is stored
		// as typed.
		Intent next = waitForStarted(regist);
		assertEquals(RegistInfoActivity.class.getName(), next.getComponent().getClassName());
		LoginInfo info = (LoginInfo) next.getSerializableExtra("info");
		assertEquals(server().teacher(NEW_PHONE).userId, info.getUserId());
		assertEquals("abc123", server().teacher(NEW_PHONE).password);
	}

	@Test
	public void accountFormIsCheckedAndAWrongCodeRefused() {
		RegistPhoneActivity regist = openRegistration();
		fillAccount(regist, "000000");
		type(regist, R.id.et_regist_passwd_confirm, "abc124");
		// The checks come in this order: the passwords must match, then the agreement must be
		// ticked, and only then does the code reach the server, which refuses 000000.
		click(regist, R.id.btn_regist_regist);
		assertEquals("两次密码输入不一致！", waitForToast());
		type(regist, R.id.et_regist_passwd_confirm, "abc123");
		click(regist, R.id.btn_regist_regist);
		assertEquals("请阅读并同意服务协议！", waitForToast());
		click(regist, R.id.cb_regist_protocol);
		click(regist, R.id.btn_regist_regist);
		assertEquals("验证码错误", waitForToast());
		// A refused code must leave no account behind.
		assertNull(server().teacher(NEW_PHONE));
		// The agreement link opens a page, passing the bundled asset's URL in the "url" extra.
		click(regist, R.id.txt_server_protocol);
		assertEquals("file:///android_asset/articles_of_agreement.html",
				shadowOf(regist).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void identityStepSendsNameSexBirthEmailAndBothCards() {
		// Logging in as INCOMPLETE yields the intent for the identity step, whose name field is
		// filled from the saved record.
		RegistInfoActivity info = follow(logIn(INCOMPLETE, PASSWORD));
		assertEquals("李明", text(info, R.id.et_regist_info_name));
		// The sex is checked first, then the birth date, then the front of the identity card.
		click(info, R.id.btn_regist_info_next);
		assertEquals("请选择性别！", waitForToast());
		click(info, R.id.rb_regist_info_sex_boy);
		click(info, R.id.btn_regist_info_next);
		assertEquals("请选择出生日期！", waitForToast());
		type(info, R.id.et_regist_info_email, "liming@example.com");
		click(info, R.id.txt_regist_info_birth);
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 5 is June. The label then shows the year and a month
		// counted from 1, without the day: "1985-6".
		birth.updateDate(1985, 5, 1);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1985-6", text(info, R.id.txt_regist_info_birth));
		click(info, R.id.btn_regist_info_next);
		assertEquals("请上传身份证正面信息！", waitForToast());
		click(info, R.id.img_regist_info_cardid_front);
		// Tapping a card image opens the picture-source dialog, and choosing the album fills that
		// card; with both cards filled, Next passes.
		pickFromAlbum(info, R.id.dialog_selectfrom_phone);
		click(info, R.id.img_regist_info_cardid_back);
		pickFromAlbum(info, R.id.dialog_selectfrom_phone);
		click(info, R.id.btn_regist_info_next);
		Intent next = waitForStarted(info);
		assertEquals(RegistCertificateActivity.class.getName(), next.getComponent().getClassName());
		BackendServer.Teacher teacher = server().teacher(INCOMPLETE);
		// The boy button is stored as gender 1.
		assertEquals(1, teacher.gender);
		assertEquals("liming@example.com", teacher.email);
		java.util.Calendar born = java.util.Calendar.getInstance();
		// The server keeps the birthday with EPOCH_OFFSET added, so the offset is taken off to get
		// epoch milliseconds. Calendar.MONTH also counts from 0, so 5 checks June.
		born.setTimeInMillis(teacher.birthday - BackendServer.EPOCH_OFFSET);
		assertEquals(1985, born.get(java.util.Calendar.YEAR));
		assertEquals(5, born.get(java.util.Calendar.MONTH));
		// Both cards were uploaded: the front has a nonzero id and the back has a different one.
		assertTrue(teacher.frontIdentityId != 0 && teacher.reverseIdentityId != teacher.frontIdentityId);
	}

	@Test
	public void identityStepKeepsTheSavedBirthDate() {
		// Seeds a complete identity on the server before logging in, so the screen is filled from
		// it and Next passes with no input.
		BackendServer.Teacher saved = server().teacher(INCOMPLETE);
		java.util.Calendar born = java.util.Calendar.getInstance();
		// clear() zeroes the time of day, so the millis are exactly midnight on 1 December 1988
		// (month 11, shown as "1988-12") and can be compared with what the app sends back.
		born.clear();
		born.set(1988, 11, 1);
		saved.birthday = born.getTimeInMillis() + BackendServer.EPOCH_OFFSET;
		saved.gender = 1;
		saved.email = "liming@example.com";
		saved.frontIdentityId = saved.reverseIdentityId = 1;
		saved.frontIdentityUrl = saved.reverseIdentityUrl = "http://127.0.0.1:8011/MobileClient_2/Files/1.jpg";
		RegistInfoActivity info = follow(logIn(INCOMPLETE, PASSWORD));
		assertEquals("1988-12", text(info, R.id.txt_regist_info_birth));
		click(info, R.id.btn_regist_info_next);
		assertEquals(RegistCertificateActivity.class.getName(), waitForStarted(info).getComponent().getClassName());
		// The label shows only the year and month, yet the saved birthday goes back unchanged to
		// the millisecond.
		assertEquals(born.getTimeInMillis() + BackendServer.EPOCH_OFFSET, server().teacher(INCOMPLETE).birthday);
	}

	@Test
	public void cameraShotSurvivesTheScreenBeingRecreated() {
		// Built through a controller that setup() takes through create, start and resume, so the
		// activity's life cycle stays under the test's control for shootAcrossRecreation.
		ActivityController<RegistInfoActivity> info = Robolectric.buildActivity(RegistInfoActivity.class,
				parceled(logIn(INCOMPLETE, PASSWORD))).setup();
		click(info.get(), R.id.img_regist_info_cardid_front);
		shootAcrossRecreation(info, R.id.dialog_camara);
	}

	@Test
	public void certificateStepSendsSchoolAndDiploma() {
		// Launches the certificate step directly with the extras logIn returns, skipping the
		// identity step.
		Intent toCertificate = new Intent(app(), RegistCertificateActivity.class).putExtras(logIn(INCOMPLETE, PASSWORD));
		RegistCertificateActivity certificate = launch(RegistCertificateActivity.class, toCertificate);
		type(certificate, R.id.et_regist_certificate_school_name, "青岛大学");
		// A school name alone is refused until a diploma picture is added.
		click(certificate, R.id.btn_regist_certificate_next);
		assertEquals("请上传毕业证书！", waitForToast());
		click(certificate, R.id.img_regist_certificate_diploma);
		pickFromAlbum(certificate, R.id.dialog_selectfrom_phone);
		click(certificate, R.id.btn_regist_certificate_next);
		assertEquals(RegistClassActivity.class.getName(), waitForStarted(certificate).getComponent().getClassName());
		assertEquals("青岛大学", server().teacher(INCOMPLETE).schoolName);
		// The single diploma picked is stored as one certificate.
		assertEquals(1, server().teacher(INCOMPLETE).certificates.size());
	}

	@Test
	public void teachingStepKeepsTheSavedAvatarAndMajors() {
		// Seeds every teaching field on the server, including three course ids, so the form opens
		// filled and can be submitted with no input.
		BackendServer.Teacher saved = server().teacher(INCOMPLETE);
		saved.name = "李老师";
		saved.seniority = 5;
		saved.price = 120;
		saved.introduction = "从事钢琴教学五年，擅长少儿启蒙，注重培养孩子的乐感和兴趣，也辅导业余考级。";
		saved.address = "青岛市市南区";
		saved.latitude = 36.067;
		saved.longitude = 120.383;
		saved.avatar = "http://127.0.0.1:8011/MobileClient_2/Files/banner1.png";
		saved.photos.add(new BackendServer.Photo(7, "http://127.0.0.1:8011/MobileClient_2/Files/banner2.png"));
		saved.courses = new java.util.ArrayList<Integer>(java.util.Arrays.asList(1, 11, 3));
		// Runs InitDataService, the service the splash starts, before the form is opened.
		runInitDataService();
		RegistClassActivity form = launch(RegistClassActivity.class,
				new Intent(app(), RegistClassActivity.class).putExtras(logIn(INCOMPLETE, PASSWORD)));
		// The saved course ids 1, 11 and 3 show as the two names 钢琴 and 声乐.
		assertEquals("钢琴,声乐", text(form, R.id.txt_regist_class_major));
		click(form, R.id.btn_regist_class_submit);
		assertEquals("提交成功，请耐心等待审核...", waitForToast());
		// Submitting sends back the saved avatar URL, and the course ids in their saved order,
		// rather than replacing them.
		assertEquals("http://127.0.0.1:8011/MobileClient_2/Files/banner1.png", server().teacher(INCOMPLETE).avatar);
		assertEquals("[1, 11, 3]", server().teacher(INCOMPLETE).courses.toString());
	}

	@Test
	public void teachingStepSubmitsForReview() {
		// Moves the position LocationClient delivers away from its default. The location label and
		// area code asserted below are the ones expected for these coordinates, and clearLocation
		// undoes the change.
		System.setProperty("location.latitude", "37.464");
		System.setProperty("location.longitude", "121.448");
		runInitDataService();
		Intent toClass = new Intent(app(), RegistClassActivity.class).putExtras(logIn(INCOMPLETE, PASSWORD));
		RegistClassActivity form = launch(RegistClassActivity.class, toClass);
		click(form, R.id.rl_regist_class_logo);
		pickFromAlbum(form, R.id.dialog_selectfrom_phone);
		type(form, R.id.et_regist_class_name, "李老师");
		type(form, R.id.et_regist_class_seniority, "5");
		type(form, R.id.et_regist_class_class_price, "120");
		// The location row opens the place picker, which pickPlace completes.
		click(form, R.id.ll_regist_class_location);
		pickPlace(form);
		assertTrue(text(form, R.id.txt_regist_class_location).startsWith("烟台市"));

		click(form, R.id.rl_regist_class_intro);
		// The intro is edited in InfoEditActivity, which is started for a result; returnResult
		// hands that result back to the form.
		InfoEditActivity intro = follow(shadowOf(form).peekNextStartedActivityForResult().intent);
		type(intro, R.id.et_teacher_info_edit, "从事钢琴教学五年");
		click(intro, R.id.btn_teacher_info_edit);
		returnResult(form, intro);
		click(form, R.id.btn_regist_class_submit);
		// The first intro has 8 characters, fewer than the 30 the form requires.
		assertEquals("简介介绍字数不能少于30字!", waitForToast());

		click(form, R.id.rl_regist_class_intro);
		intro = follow(shadowOf(form).peekNextStartedActivityForResult().intent);
		// This text has 37 characters, counting punctuation, so it passes the 30-character check;
		// the next check is for at least one showcase photo.
		type(intro, R.id.et_teacher_info_edit, "从事钢琴教学五年，擅长少儿启蒙，注重培养孩子的乐感和兴趣，也辅导业余考级。");
		click(intro, R.id.btn_teacher_info_edit);
		returnResult(form, intro);
		click(form, R.id.btn_regist_class_submit);
		assertEquals("请至少上传一张图片展示!", waitForToast());

		click(form, R.id.rl_regist_class_img_show);
		Activity show = follow(shadowOf(form).peekNextStartedActivityForResult().intent);
		GridView grid = show.findViewById(R.id.gv_star_teacher);
		// Before any photo the grid has a single cell. Tapping it opens the picture source, and
		// the picked photo adds a second cell.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		pickFromAlbum(show, R.id.dialog_selectfrom_phone);
		assertEquals(2, grid.getAdapter().getCount());
		// The newly picked photo comes first and has id 0.
		assertEquals(0, ((Photo) grid.getItemAtPosition(0)).getId());
		// The back press ends the photo screen, and its result carries the list back to the form.
		show.onBackPressed();
		returnResult(form, show);

		click(form, R.id.rl_regist_class_major);
		AlertDialog majors = ShadowAlertDialog.getLatestAlertDialog();
		// The majors dialog's first item is 钢琴, and confirming writes it to the label.
		majors.getListView().performItemClick(null, 0, 0);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("钢琴", text(form, R.id.txt_regist_class_major));
		click(form, R.id.btn_regist_class_submit);
		assertEquals("提交成功，请耐心等待审核...", waitForToast());
		// Success returns to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStarted(form).getComponent().getClassName());

		BackendServer.Teacher teacher = server().teacher(INCOMPLETE);
		// The record is now under review, with one photo, course id 1, the price parsed from
		// "120", and the area code expected for the moved position.
		assertEquals("review", teacher.status);
		assertEquals(1, teacher.photos.size());
		assertEquals(1, (int) teacher.courses.get(0));
		assertEquals(120, teacher.price);
		assertEquals("37060000", teacher.areaCode);
		// Logging in while the account is under review is refused with a toast.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_user, INCOMPLETE);
		type(login, R.id.et_login_password, PASSWORD);
		click(login, R.id.btn_login_login);
		assertEquals("您的账号正在审核中，请耐心等待！", waitForToast());
	}
}
