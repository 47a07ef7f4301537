// Stand-in for the Baidu location SDK's LocationClient, which asks the device for its position
// (no registry serves the SDK). After start() it delivers one fix, on the main thread, to every
// registered listener. The fix comes from the system properties location.city,
// location.latitude and location.longitude; default 青岛市, 36.067, 120.383.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * One fix per start(), read from system properties, whatever the scan span; the real client
	 * locates the device and repeats at a set span.
	 */
	public void start() {
		started = true;
		final BDLocation fix = new BDLocation(System.getProperty("location.city", "青岛市"),
				Double.parseDouble(System.getProperty("location.latitude", "36.067")),
				Double.parseDouble(System.getProperty("location.longitude", "120.383")));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(fix);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
