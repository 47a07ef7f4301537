/*
 * Exercises the teacher profile against the test server. Each test either seeds the server's
 * teacher record or reads it back after a UI action, so the server record is where every edit is
 * judged. Edits happen in four places. Seniority and price are edited in place behind toggle
 * icons. Majors, teaching place and avatar go through a dialog or picker. Intro and motto are
 * edited on a shared screen that returns different result codes. Show photos are uploaded, viewed
 * and deleted through the photo grid. Logout and the password change check what happens to the
 * session afterwards.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import backend.BackendServer;

import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.ui.ChangePasswordActivity;
import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.IntroEditActivity;
import com.velsatia.musicloveteacher.ui.LoginActivity;
import com.velsatia.musicloveteacher.ui.MyAvtivity;
import com.velsatia.musicloveteacher.ui.PhotoShowActivity;
import com.velsatia.musicloveteacher.ui.TeacherShowActivity;
import com.velsatia.musicloveteacher.utils.LoginUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Jobs 14 to 17: the profile, its intro and motto, its show photos and the password. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends AppTestSupport {

	/**
	 * Shared setup: loads init data, logs in, opens the profile and waits until the name has
	 * arrived, since every later read assumes a loaded profile.
	 */
	private MyAvtivity openProfile() {
		runInitDataService();
		logIn(PHONE, PASSWORD);
		MyAvtivity my = launch(MyAvtivity.class);
		waitFor(() -> text(my, R.id.txt_teacher_info_name).length() > 0);
		return my;
	}

	@Test
	public void profileLoadsAndEditsInPlace() {
		// A birthday one day short of thirty years ago tests the edge where this year's birthday
		// has not yet come, so the age shown must be 29, not 30.
		java.time.LocalDate birthday = java.time.LocalDate.now().minusYears(30).plusDays(1);
		// The local-midnight instant in epoch millis plus BackendServer.EPOCH_OFFSET is the value
		// written into the server's birthday field.
		server().teacher(PHONE).birthday = birthday.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
				+ BackendServer.EPOCH_OFFSET;
		// An extra course id is inserted at index 1. The expected major text below names only two
		// courses, so this id must not add a name.
		server().teacher(PHONE).courses.add(1, 11);
		MyAvtivity my = openProfile();
		assertEquals("29岁", text(my, R.id.txt_teacher_info_age));
		assertEquals("王老师", text(my, R.id.txt_teacher_info_name));
		assertEquals("女", text(my, R.id.txt_teacher_info_sex));
		assertEquals(PHONE, text(my, R.id.txt_teacher_info_phone));
		assertEquals("钢琴,声乐", text(my, R.id.txt_teacher_info_major));
		assertEquals("8", text(my, R.id.et_teacher_info_seniority));

		// The icon toggles the field: the first click enables it, the second click checks and
		// saves.
		click(my, R.id.img_teacher_info_modify_seniority);
		assertTrue(my.findViewById(R.id.et_teacher_info_seniority).isEnabled());
		// An empty seniority is refused, and the field stays enabled so the user can correct it.
		type(my, R.id.et_teacher_info_seniority, "");
		click(my, R.id.img_teacher_info_modify_seniority);
		assertEquals("请输入正确的教龄！", waitForToast());
		assertTrue(my.findViewById(R.id.et_teacher_info_seniority).isEnabled());
		type(my, R.id.et_teacher_info_seniority, "10");
		click(my, R.id.img_teacher_info_modify_seniority);
		assertEquals("修改成功", waitForToast());
		assertEquals(10, server().teacher(PHONE).seniority);
		// After a successful save the field is locked again.
		assertFalse(my.findViewById(R.id.et_teacher_info_seniority).isEnabled());

		click(my, R.id.img_teacher_info_modify_price);
		type(my, R.id.et_teacher_info_class_price, "180");
		click(my, R.id.img_teacher_info_modify_price);
		assertEquals("修改成功", waitForToast());
		assertEquals(180, server().teacher(PHONE).price);
		// Saving the price must leave the seniority saved just before unchanged.
		assertEquals(10, server().teacher(PHONE).seniority);
	}

	@Test
	public void majorsPlaceAndAvatarChange() {
		MyAvtivity my = openProfile();
		click(my, R.id.txt_teacher_info_major);
		AlertDialog majors = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks list item 1 in the majors dialog. Confirming then sends the new set, after which
		// the server holds [1, 2, 3] and the text lists the three names in that order.
		majors.getListView().performItemClick(null, 1, 1);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("修改成功", waitForToast());
		assertEquals("[1, 2, 3]", server().teacher(PHONE).courses.toString());
		assertEquals("钢琴,小提琴,声乐", text(my, R.id.txt_teacher_info_major));

		// pickPlace completes the place picker. The server then stores the address and a latitude
		// near the expected one, and the screen shows the same address text.
		click(my, R.id.ll_teacher_info_class_location);
		pickPlace(my);
		assertEquals("修改成功", waitForToast());
		BackendServer.Teacher teacher = server().teacher(PHONE);
		assertTrue(teacher.address.startsWith("青岛市"));
		assertEquals(36.071, teacher.latitude, 0.01);
		assertEquals(text(my, R.id.txt_teacher_info__class_location), teacher.address);

		click(my, R.id.rl_teacher_info_logo);
		pickFromAlbum(my, R.id.choose_album);
		assertEquals("头像修改成功", waitForToast());
		// The new avatar is stored as a path under the server's Files folder.
		assertTrue(server().teacher(PHONE).avatar.contains("/MobileClient_2/Files/"));
	}

	@Test
	public void logoutEndsTheSessionAndClosesHome() {
		// The test starts from home so that the profile is opened for a result and can hand its
		// result back to home.
		runInitDataService();
		HomeActivity home = follow(logIn(PHONE, PASSWORD));
		click(home, R.id.rl_home_mine);
		// The profile is started for a result, so its Intent is read with
		// peekNextStartedActivityForResult.
		MyAvtivity my = follow(shadowOf(home).peekNextStartedActivityForResult().intent);
		waitFor(() -> text(my, R.id.txt_teacher_info_name).length() > 0);
		click(my, R.id.btn_my_exit_login);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("已退出登录", waitForToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUtil.isLogin(app()));
		// Logout clears the stored cookies and stops push as well as ending the login state.
		assertTrue(BaseApplication.getCookies().getCookies().isEmpty());
		assertTrue(JPushInterface.isPushStopped(app()));
		// Handing the profile's result back makes home finish, so no home screen is left behind
		// after logout.
		returnResult(home, my);
		assertTrue(home.isFinishing());
	}

	@Test
	public void introAndMottoAreSavedAndChecked() throws Exception {
		MyAvtivity my = openProfile();
		click(my, R.id.rl_teacher_info_intro);
		IntroEditActivity intro = follow(shadowOf(my).peekNextStartedActivityForResult().intent);
		assertEquals("简介", text(intro, R.id.txt_title_center_02));
		// Whitespace alone counts as an empty intro.
		type(intro, R.id.et_teacher_intro_edit, "  ");
		click(intro, R.id.btn_teacher_intro_edit);
		assertEquals("请输入简介!", waitForToast());
		type(intro, R.id.et_teacher_intro_edit, "旧的简介");
		// The save inside this block runs while the backend is down and must show the network
		// error toast.
		withBackendDown(() -> {
			click(intro, R.id.btn_teacher_intro_edit);
			assertEquals("网络异常，请稍候再试！", waitForToast());
		});
		click(intro, R.id.btn_teacher_intro_edit);
		type(intro, R.id.et_teacher_intro_edit, "新的简介");
		click(intro, R.id.btn_teacher_intro_edit);
		assertEquals("修改成功", waitForToast());
		// The intro edit returns result code 20, while the same screen opened for the motto
		// returns 22, so the profile can tell which field came back.
		assertEquals(20, shadowOf(intro).getResultCode());
		assertEquals("新的简介", server().teacher(PHONE).introduction);
		// Saving the intro must leave the motto on the server as it was.
		assertEquals("让每个孩子爱上音乐", server().teacher(PHONE).motto);
		returnResult(my, intro);

		click(my, R.id.rl_teacher_info_motto);
		IntroEditActivity motto = follow(shadowOf(my).peekNextStartedActivityForResult().intent);
		// 150 characters are typed, but the field keeps only 100, so the input limit trims the
		// motto before it is saved.
		type(motto, R.id.et_teacher_intro_edit, new String(new char[150]).replace('\0', '乐'));
		assertEquals(100, ((EditText) motto.findViewById(R.id.et_teacher_intro_edit)).getText().length());
		click(motto, R.id.btn_teacher_intro_edit);
		assertEquals("修改成功", waitForToast());
		assertEquals(22, shadowOf(motto).getResultCode());
		assertEquals(100, server().teacher(PHONE).motto.length());
		assertEquals("新的简介", server().teacher(PHONE).introduction);
	}

	@Test
	public void showPhotosAreAddedDeletedOnTheServerAndShown() {
		MyAvtivity my = openProfile();
		click(my, R.id.rl_teacher_info_img_show);
		TeacherShowActivity show = follow(shadowOf(my).peekNextStartedActivityForResult().intent);
		GridView grid = show.findViewById(R.id.gv_star_teacher);
		// A new profile starts with no show photos, and each album pick below uploads one to the
		// server.
		assertEquals(0, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			click(show, R.id.txt_title_right_03);
			pickFromAlbum(show, R.id.choose_album);
			assertEquals("上传成功", waitForToast());
		}
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, server().teacher(PHONE).photos.size());

		// Clicking a grid cell opens a full-screen pager over all the photos.
		grid.performItemClick(null, 0, 0);
		Intent full = shadowOf(show).getNextStartedActivity();
		assertEquals(PhotoShowActivity.class.getName(), full.getComponent().getClassName());
		PhotoShowActivity pager = follow(full);
		assertEquals(2, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.mvp_photo_show)).getAdapter().getCount());

		// A long press puts the grid into delete mode. The cell is rebuilt with getView so its
		// delete icon reflects the new state.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		android.view.View delete = grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_teacher_show_delete);
		assertEquals(android.view.View.VISIBLE, delete.getVisibility());
		delete.performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, server().teacher(PHONE).photos.size());
		// The first back press only leaves delete mode. The second one finishes the screen with
		// result 24, returning the remaining photos in the "imgs" extra.
		show.onBackPressed();
		assertFalse(show.isFinishing());
		show.onBackPressed();
		assertEquals(24, shadowOf(show).getResultCode());
		ArrayList<Photo> back = shadowOf(show).getResultIntent().getParcelableArrayListExtra("imgs");
		assertEquals(1, back.size());
		// A fresh profile load hands the server's current photos to the show screen as "images",
		// which proves the delete reached the server.
		MyAvtivity reloaded = launch(MyAvtivity.class);
		waitFor(() -> text(reloaded, R.id.txt_teacher_info_name).length() > 0);
		click(reloaded, R.id.rl_teacher_info_img_show);
		assertEquals(1, shadowOf(reloaded).peekNextStartedActivityForResult().intent
				.getParcelableArrayListExtra("images").size());

		// Nine photos fill the grid, so asking to add one more is refused with a toast.
		ArrayList<Photo> nine = new ArrayList<Photo>();
		for (int i = 0; i < 9; i++) {
			nine.add(new Photo(i + 1, "http://127.0.0.1:8011/MobileClient_2/Files/none.jpg"));
		}
		TeacherShowActivity full9 = launch(TeacherShowActivity.class,
				new Intent(app(), TeacherShowActivity.class).putParcelableArrayListExtra("images", nine));
		click(full9, R.id.txt_title_right_03);
		assertEquals("最多只允许上传9张照片，继续上传请长按选择删除其他照片！", waitForToast());
	}

	@Test
	public void showPhotoCameraShotSurvivesTheScreenBeingRecreated() {
		// Built through a controller so that shootAcrossRecreation can recreate the Activity while
		// a camera shot is pending.
		ActivityController<TeacherShowActivity> show = Robolectric.buildActivity(TeacherShowActivity.class).setup();
		click(show.get(), R.id.txt_title_right_03);
		shootAcrossRecreation(show, R.id.choose_cam);
	}

	@Test
	public void passwordChangeIsCheckedAndTheNewOneLogsIn() {
		logIn(PHONE, PASSWORD);
		Activity change = launch(ChangePasswordActivity.class);
		// The checks come in order. An empty old password is refused first, then mismatched new
		// passwords. A wrong old password comes last and is refused by the server, so the screen
		// stays open.
		click(change, R.id.txt_title_right_03);
		assertEquals("请输入原密码！", waitForToast());
		type(change, R.id.et_old_password, "wrong1");
		type(change, R.id.et_new_password, "secret9");
		type(change, R.id.et_new_passwoed_again, "secret8");
		click(change, R.id.txt_title_right_03);
		assertEquals("再次输入密码不一致！", waitForToast());
		type(change, R.id.et_new_passwoed_again, "secret9");
		click(change, R.id.txt_title_right_03);
		assertEquals("原密码错误", waitForToast());
		assertFalse(change.isFinishing());
		type(change, R.id.et_old_password, PASSWORD);
		click(change, R.id.txt_title_right_03);
		assertEquals("密码修改成功", waitForToast());
		assertTrue(change.isFinishing());
		// Reaching home by logging in with the new password shows the server stored it.
		assertEquals(HomeActivity.class.getName(), logIn(PHONE, "secret9").getComponent().getClassName());
	}
}
