// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. Loads an image URL into an ImageView off the main thread (no cache).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final Context context;
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	// the URL of the last display() call on each view, so that an older load for a reused view is dropped
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
		this.context = context;
		defaultConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
	}

	public void configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getDrawable(resId));
	}

	public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
		defaultConfig.setBitmapMaxSize(maxSize);
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(defaultConfig.getBitmapMaxSize());
		config.setLoadingDrawable(defaultConfig.getLoadingDrawable());
		config.setLoadFailedDrawable(defaultConfig.getLoadFailedDrawable());
		config.setBitmapConfig(defaultConfig.getBitmapConfig());
		wanted.put(container, uri);
		if (config.getLoadingDrawable() != null) {
			container.setImageDrawable(config.getLoadingDrawable());
		}
		final Handler main = new Handler(Looper.getMainLooper());
		// Starts a new thread for every display() call, unlike xUtils, which runs loads on a
		// bounded thread pool. Many views filled at once therefore start as many threads.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(uri, config);
				} catch (Exception e) {
					// shown as a failed load
				}
				final Bitmap bitmap = loaded;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uri != wanted.get(container)) {
							return;
						}
						if (bitmap != null) {
							if (callBack != null) {
								callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
							} else {
								container.setImageBitmap(bitmap);
							}
						} else if (callBack != null) {
							callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						} else if (config.getLoadFailedDrawable() != null) {
							container.setImageDrawable(config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap load(String uri, BitmapDisplayConfig config) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (conn.getResponseCode() / 100 != 2) {
			return null;
		}
		byte[] data = HttpUtils.readBytes(conn.getInputStream());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		BitmapSize max = config.getBitmapMaxSize();
		int sample = 1;
		while (max.getWidth() > 0 && max.getHeight() > 0
				&& (options.outWidth / (sample * 2) >= max.getWidth() || options.outHeight / (sample * 2) >= max.getHeight())) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
