// Stand-in for xUtils 2's HttpUtils (not served by any registry here). Each request runs on a
// background thread through Apache HttpClient; the callbacks come on the main thread. GET text
// answers are kept in a cache shared by all instances for the current expiry (60 s unless set).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtils {
	private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000;
	/** url -> {answer, time it expires} */
	private static final ConcurrentHashMap<String, Object[]> sHttpCache = new ConcurrentHashMap<String, Object[]>();

	/**
	 * Without configTimeout and configSoTimeout no timeout is set here, while xUtils's HttpUtils
	 * defaults to 15 seconds.
	 */
	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long currentCacheExpiry = DEFAULT_CACHE_EXPIRY;

	public HttpUtils configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentCacheExpiry = expiry;
		return this;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Returns nothing to cancel with, unlike xUtils, whose send returns an HttpHandler.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String fullUrl = withQuery(url, params);
		final long expiry = currentCacheExpiry;
		callBack.onStart();
		// A new thread per request, with no retry; xUtils runs requests on a shared pool and
		// retries failed ones.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (method == HttpRequest.HttpMethod.GET) {
						Object[] cached = sHttpCache.get(fullUrl);
						if (cached != null && (Long) cached[1] > SystemClock.uptimeMillis()) {
							succeed(callBack, (String) cached[0]);
							return;
						}
					}
					int status;
					String text;
					synchronized (httpClient) {
						HttpResponse response = httpClient.execute(request(method, fullUrl, params));
						status = response.getStatusLine().getStatusCode();
						text = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
					}
					if (status >= 300) {
						fail(callBack, new HttpException(status, text), text);
						return;
					}
					if (method == HttpRequest.HttpMethod.GET && expiry > 0) {
						sHttpCache.put(fullUrl, new Object[] { text, SystemClock.uptimeMillis() + expiry });
					}
					succeed(callBack, text);
				} catch (Exception e) {
					fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * autoResume and autoRename are ignored: the file is always rewritten from the start under the
	 * given name, whereas xUtils resumes with a Range request and can rename from the server's
	 * file name.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int status;
					synchronized (httpClient) {
						HttpResponse response = httpClient.execute(new HttpGet(url));
						status = response.getStatusLine().getStatusCode();
						HttpEntity entity = response.getEntity();
						if (status >= 300) {
							EntityUtils.consume(entity);
							fail(callBack, new HttpException(status, "download failed"), "status " + status);
							return;
						}
						final long total = entity.getContentLength();
						InputStream in = entity.getContent();
						OutputStream out = new FileOutputStream(target);
						byte[] buffer = new byte[8192];
						long current = 0;
						int count;
						while ((count = in.read(buffer)) > 0) {
							out.write(buffer, 0, count);
							current += count;
							final long done = current;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, done, false);
								}
							});
						}
						out.close();
						in.close();
					}
					succeed(callBack, new File(target));
				} catch (Exception e) {
					fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private static HttpUriRequest request(HttpRequest.HttpMethod method, String url, RequestParams params) {
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			post.setEntity(params.getEntity());
			return post;
		}
		return new HttpGet(url);
	}

	private static String withQuery(String url, RequestParams params) {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?")
				+ org.apache.http.client.utils.URLEncodedUtils.format(params.getQueryStringParams(), StandardCharsets.UTF_8);
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
