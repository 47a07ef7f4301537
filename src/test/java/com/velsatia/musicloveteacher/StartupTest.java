/*
 * Tests the splash screen against the backend. The splash starts InitDataService, then goes on to
 * login or home, or first offers an update when the server publishes a newer version. startApp
 * launches the splash and runs that service, so each test follows it with waitForStarted or the
 * update dialog. The cases are a first run that clears a saved log-in, a kept log-in, no published
 * version, an optional update the user can put off, and a forced update whose download and storage
 * checks keep the splash where it is.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.velsatia.musicloveteacher.service.InitDataService;
import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.LoginActivity;
import com.velsatia.musicloveteacher.ui.StartActivity;
import com.velsatia.musicloveteacher.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

	/** Starts the splash, runs the service it starts, and returns the splash. */
	private Activity startApp() {
		Activity splash = launch(StartActivity.class);
		// Robolectric only records started services, so the test checks which service was
		// requested and creates it by hand.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(InitDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(InitDataService.class, service).create();
		return splash;
	}

	@Test
	public void firstRunLoadsDataLogsOutAndOpensLogin() {
		((BaseApplication) app()).setLoginInfo(new com.google.gson.Gson().fromJson("{\"UserId\":1}",
				com.velsatia.musicloveteacher.entity.LoginInfo.class));
		// A log-in saved before the first run is cleared by that run, and the area database exists
		// afterwards.
		Activity splash = startApp();
		assertFalse(LoginUtil.isLogin(app()));
		assertTrue(new File("/data/data/com.velsatia.musicloveteacher/databases/area.db").exists());
		Intent next = waitForStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes once it has started login.
		waitFor(splash::isFinishing);
	}

	@Test
	public void loggedInUserGoesHome() {
		// InitDataService has already run once here, unlike in the first-run test, where the
		// log-in present at start was cleared.
		runInitDataService();
		logIn(PHONE, PASSWORD);
		Intent next = waitForStarted(startApp());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noVersionRecordStillGoesOn() {
		// With no version record, the splash still goes on to login.
		server().withdrawVersions();
		assertEquals(LoginActivity.class.getName(), waitForStarted(startApp()).getComponent().getClassName());
	}

	@Test
	public void optionalUpdateCanBeLeftForLater() {
		// A version published with 1 brings a dialog that can be dismissed; one published with 2,
		// in the tests below, brings a dialog with no usable negative button.
		server().publishVersion("1.1", 1);
		Activity splash = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void forcedUpdateDownloadsAndRefusesAPackageThatIsNotThisApp() {
		server().publishVersion("1.1", 2);
		// ShadowStatFs counts in blocks: 8000 available blocks leave room, while the 100 used in
		// the next test are too few.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 8000, 8000);
		Activity splash = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Object negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(negative == null || ((View) negative).getVisibility() != View.VISIBLE);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The download fails, the forced dialog stays up, nothing is left in Download, and the
		// splash goes nowhere.
		assertEquals("下载失败...", waitForToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		File[] left = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
		assertEquals(0, left.length);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void updateNeedsAMountedCardWithRoom() {
		server().publishVersion("1.1", 2);
		Activity splash = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Storage is shrunk after the dialog appears, so the space check happens when the update
		// button is pressed.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 100, 100);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!", waitForToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// With the card removed, the same press reports that no card was found.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("未检测到存储卡存在！", waitForToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
