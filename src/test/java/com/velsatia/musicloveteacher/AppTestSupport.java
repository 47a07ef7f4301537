/*
 * Base class for the Robolectric tests. Before every test it brings one shared BackendServer back
 * to its seed data, sets the time zone, removes the area database, clears the HTTP cache and
 * mounts external storage. The helpers drive screens as a user would: they type, click, answer
 * dialogs, the album, the camera and the cropper, and follow started intents. Replies come on
 * other threads, so tests poll with waitFor, which runs the main looper between checks. Intents
 * handed between screens are parceled first, so each screen gets copies as a real system would
 * give.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.lidroid.xutils.HttpUtils;
import com.velsatia.musicloveteacher.service.InitDataService;
import com.velsatia.musicloveteacher.ui.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: the backend replacement on 127.0.0.1 back at its seed, a
 * mounted storage card as on the device, and helpers to drive screens as a user would while the
 * requests run.
 */
public abstract class AppTestSupport {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	/**
	 * Static, so one server process serves every test in the JVM; it is started once and only
	 * reset afterwards.
	 */
	private static BackendServer server;

	protected BackendServer server() {
		return server;
	}

	@Before
	public void setUpBackend() throws Exception {
		if (server == null) {
			// Assigned only after start() succeeds, so a failed start leaves the field null and
			// the next test tries again.
			BackendServer started = new BackendServer("stubs/server/seed.json");
			started.start();
			server = started;
		}
		// Puts seed data back, so codes sent, passwords changed and accounts made in one test do
		// not reach the next.
		server.reset();
		// the app's users' zone, whatever the machine's; the area database comes from start-up alone
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// Without the file, the area database has to be made again by start-up code in each test
		// rather than carried over.
		new File("/data/data/com.velsatia.musicloveteacher/databases/area.db").delete();
		// HttpUtils keeps its response cache in a static map that lives across tests. It is
		// cleared so an earlier test's answer cannot be replayed.
		Field cache = HttpUtils.class.getDeclaredField("sHttpCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Makes FileUtil.getImageDownloadDir return a folder, so picture screens do not take the
		// no-storage branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs a step with the backend out of reach, as on a lost network, then starts it again. */
	protected static void withBackendDown(Runnable step) throws java.io.IOException {
		// The step runs with the server stopped, so requests fail as on a lost network.
		server.stop();
		try {
			step.run();
		} finally {
			// Restarted in finally, so later tests find the server even when the step throws or an
			// assertion fails.
			server.start();
		}
	}

	/** A screen's own field that no view shows (paging, timers, location). */
	protected static Object field(Object screen, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the screen's own class, so a field declared in a
		// superclass is not found here.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	/**
	 * Presses the camera button of the dialog shown last; the system recreates the screen while the
	 * camera is open, then the shot comes back and must go on to the cropper with its file.
	 */
	protected static void shootAcrossRecreation(ActivityController<? extends Activity> screen, int cameraButtonId) {
		// performClick returns false when the button has no listener, so the assertion catches a
		// dialog without a camera action.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(cameraButtonId).performClick());
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// recreate() replaces the activity, and the result goes to the new instance. The new
		// screen must have saved its output file across recreation to pass.
		Activity recreated = screen.recreate().get();
		shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request must use the same file uri that the camera was told to write to.
		assertEquals(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Fifteen seconds in nanoseconds; once it passes, the assertion fails the test instead of
		// looping forever.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Idles before every check, so main-thread callbacks posted by a finished request run
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.nanoTime() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a toast and returns its text. */
	protected static String waitForToast() {
		// The text is read, then the toasts are cleared, so the next call waits for a new toast
		// instead of finding this one again.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda store the intent it takes; getNextStartedActivity
		// removes it from the queue.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and showing, so views exist and
		// listeners are set.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app(), type));
	}

	/** Opens the screen that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) {
		try {
			// The target class is found by the name in the intent, and the screen gets a parceled
			// copy, not the caller's object.
			return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), parceled(intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy of the intent as it comes out of the system: its extras parceled, not shared. */
	protected static Intent parceled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the test class loader, the app's Serializable and Parcelable extras could not be
		// read back from the copy.
		copy.setExtrasClassLoader(AppTestSupport.class.getClassLoader());
		return copy;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// The return value is ignored, so a view with no listener is pressed without notice.
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses a button of the dialog shown last. */
	protected static void pressDialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Chooses an item of the list dialog shown last. */
	protected static void chooseDialogItem(int position) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(position);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the app's data service once, as StartActivity does, and waits for the categories. */
	protected static void runInitDataService() {
		// create() only runs onCreate, which starts the loading. The data arrives asynchronously
		// through the database.
		Robolectric.buildService(InitDataService.class).create();
		waitFor(() -> {
			try {
				List<?> categories = com.lidroid.xutils.DbUtils.create(app()).findAll(
						com.lidroid.xutils.db.sqlite.Selector.from(com.velsatia.musicloveteacher.entity.Category.class));
				return categories != null && !categories.isEmpty();
			} catch (Exception e) {
				// Errors such as a missing table count as not ready yet, so the wait keeps polling
				// until the data is there.
				return false;
			}
		});
	}

	/** Logs in through the login screen and returns the screen it opens. */
	protected static Intent logIn(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_user, phone);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login_login);
		// The login screen must start another screen before the timeout; that intent is what
		// callers check.
		Intent next = waitForStarted(login);
		// Clears the login's own toast, so the caller's next waitForToast does not read it.
		ShadowToast.reset();
		return next;
	}

	/**
	 * Answers the device's album and cropper as the system would: presses the album button of the
	 * dialog shown last, returns a picture, then returns the cropped bitmap.
	 */
	protected static void pickFromAlbum(Activity activity, int albumButtonId) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(albumButtonId).performClick());
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		// The same start is also in the plain started-activity queue, and is removed so a later
		// waitForStarted does not take it.
		shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	/** Hands a screen's result back to the screen that started it for a result. */
	protected static void returnResult(Activity caller, Activity callee) {
		ShadowActivity.IntentForResult request;
		// Skips earlier for-result starts until one names the callee's class, so the result goes
		// back with the matching request.
		do {
			request = shadowOf(caller).getNextStartedActivityForResult();
		} while (!request.intent.getComponent().getClassName().equals(callee.getClass().getName()));
		Intent result = shadowOf(callee).getResultIntent();
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				result == null ? null : parceled(result));
	}

	/**
	 * Taps the map of a place picker at (x, y) of its 400 x 400 pixels, once the location fix is in,
	 * confirms the point and waits for the picker to close.
	 */
	protected static void tapAndConfirm(Activity pick, int x, int y) {
		View map = pick.findViewById(R.id.bmap_pick_position);
		// The map has no size until laid out; 400 by 400 gives the tap coordinates a real place to
		// land.
		map.layout(0, 0, 400, 400);
		// Lets the pending location fix reach the map before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		long now = android.os.SystemClock.uptimeMillis();
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// The map's first child is expected to be the info window a tap opens; pressing it
		// confirms the point.
		TextView window = (TextView) ((ViewGroup) map).getChildAt(0);
		assertEquals("设为当前位置", window.getText().toString());
		window.performClick();
		// The picker finishes once it has set its result, and that result is what pickPlace hands
		// back.
		waitFor(pick::isFinishing);
	}

	/** Picks a place on PickPositionActivity, started for a result by the caller, and returns it. */
	protected static void pickPlace(Activity caller) {
		// peek leaves the request in the queue, so returnResult can still find it and match it to
		// the picker.
		Activity pick = follow(shadowOf(caller).peekNextStartedActivityForResult().intent);
		tapAndConfirm(pick, 220, 180);
		returnResult(caller, pick);
	}

	/** The texts a person sees on the screen, in order. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty EditText shows its hint, as a person would see it. Other TextViews use
			// their text, and empty ones are then dropped.
			CharSequence shown = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
			if (shown != null && shown.length() > 0) {
				sb.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in order and depth first, so texts come out top to bottom as
			// declared in the layout.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
