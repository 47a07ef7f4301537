// Stand-in for xUtils 2's PreferencesCookieStore (not served by any registry here): a CookieStore
// whose cookies are also kept in SharedPreferences, so that they survive a restart.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesCookieStore implements CookieStore {
	private static final String SEPARATOR = "\n";
	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		// Expired saved cookies are loaded too, while xUtils's store calls clearExpired on load.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String[] parts = String.valueOf(entry.getValue()).split(SEPARATOR, -1);
			// Only name, value, domain, path and expiry survive; xUtils also restores the secure
			// flag and version.
			BasicClientCookie cookie = new BasicClientCookie(parts[0], parts[1]);
			cookie.setDomain(parts[2]);
			cookie.setPath(parts[3]);
			if (!parts[4].isEmpty()) {
				cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
			}
			cookies.put(entry.getKey(), cookie);
		}
	}

	@Override
	public void addCookie(Cookie cookie) {
		String key = cookie.getName() + cookie.getDomain();
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).commit();
			return;
		}
		cookies.put(key, cookie);
		Date expiry = cookie.getExpiryDate();
		prefs.edit().putString(key, cookie.getName() + SEPARATOR + cookie.getValue() + SEPARATOR
				+ cookie.getDomain() + SEPARATOR + cookie.getPath() + SEPARATOR
				+ (expiry == null ? "" : String.valueOf(expiry.getTime()))).commit();
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean cleared = false;
		for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
			if (entry.getValue().isExpired(date)) {
				cookies.remove(entry.getKey());
				prefs.edit().remove(entry.getKey()).commit();
				cleared = true;
			}
		}
		return cleared;
	}

	@Override
	public void clear() {
		cookies.clear();
		prefs.edit().clear().commit();
	}
}
