// Stand-in for xUtils 2's BitmapUtils (not served by any registry here): loads an image URL on a
// background thread and shows it; an empty or failing URL shows the configured failure image.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;

	/**
	 * The context is ignored and nothing is cached; xUtils's BitmapUtils keeps memory and disk
	 * caches under the app's cache directory.
	 */
	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.isEmpty()) {
			showFailed(view);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					// shown as the failure image below
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded == null) {
							showFailed(view);
						} else {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		}).start();
	}

	private void showFailed(ImageView view) {
		if (loadFailedImage != 0) {
			view.setImageResource(loadFailedImage);
		}
	}
}
