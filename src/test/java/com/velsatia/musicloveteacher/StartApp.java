/*
 * Follows the same start as StartupTest but asserts nothing: it runs the service the splash
 * started, waits for the splash's next screen, launches that screen and prints its class name and
 * visible texts.
 */
package com.velsatia.musicloveteacher;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import com.velsatia.musicloveteacher.service.InitDataService;
import com.velsatia.musicloveteacher.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (not part of the test suite): with the backend replacement running, launches
 * StartActivity under Robolectric, lets the splash run and prints the screen it reaches.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() {
		Activity splash = launch(StartActivity.class);
		// Robolectric records a started service without running it, so InitDataService is created
		// here by hand.
		Robolectric.buildService(InitDataService.class, shadowOf(app()).getNextStartedService()).create();
		Intent next = waitForStarted(splash);
		Activity screen = follow(next);
		System.out.println("== screen: " + screen.getClass().getSimpleName());
		System.out.print(visibleTexts(screen.getWindow().getDecorView()));
	}
}
