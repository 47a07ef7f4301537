/*
 * Picks a point on the map screen and checks the result Intent: its coordinates, the city and the
 * address from geocoding, with result code 18. The "location.latitude" and "location.longitude"
 * system properties move the point the tap lands on, and they are cleared after each test so they
 * cannot leak.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velsatia.musicloveteacher.ui.PickPositionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: a tapped point, confirmed, comes back geocoded with result 18. */
@RunWith(RobolectricTestRunner.class)
public class PickPositionTest extends AppTestSupport {

	@After
	public void clearLocation() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	/**
	 * Taps the screen at 200, 200 and confirms, asserts result code 18, then returns the result
	 * Intent.
	 */
	private static Intent pickCentre() {
		PickPositionActivity pick = launch(PickPositionActivity.class);
		tapAndConfirm(pick, 200, 200);
		assertEquals(18, shadowOf(pick).getResultCode());
		return shadowOf(pick).getResultIntent();
	}

	@Test
	public void confirmedPointReturnsItsPlace() {
		Intent place = pickCentre();
		assertEquals(36.067, place.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(120.383, place.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("青岛市", place.getStringExtra("city"));
		assertTrue(place.getStringExtra("address").startsWith("青岛市"));
	}

	@Test
	public void pointFarFromAnyCityStillReturnsItsCoordinates() {
		// A point with no city nearby must still return its coordinates, with the city and the
		// address as empty strings rather than missing.
		System.setProperty("location.latitude", "30.0");
		System.setProperty("location.longitude", "100.0");
		Intent place = pickCentre();
		assertEquals(30.0, place.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("", place.getStringExtra("city"));
		assertEquals("", place.getStringExtra("address"));
	}
}
