/*
 * Downloads and decodes the picture again on a new thread for every display call, with no memory
 * or disk cache. This is unlike xUtils, whose BitmapUtils caches bitmaps and loads them through a
 * thread pool.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's BitmapUtils, which no registry serves, with only the calls the app makes:
 * downloads and decodes a picture on its own thread and hands it to the callback on the main
 * thread. While paused, results wait for resume; after cancel they are dropped.
 */
public class BitmapUtils {
	private Context context;
	private int loadingImage;
	private int loadFailedImage;
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<Runnable> held = new ArrayList<Runnable>();
	private boolean paused;
	private boolean cancelled;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		options.inPreferredConfig = config;
		return this;
	}

	public void display(final ImageView container, String uri) {
		display(container, uri, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				view.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
				view.setImageDrawable(drawable);
			}
		});
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container instanceof ImageView && loadingImage != 0) {
			((ImageView) container).setImageResource(loadingImage);
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(uri).openStream();
					bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap loaded = bitmap;
				deliver(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							callBack.onLoadCompleted(container, uri, loaded, displayConfig, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
						}
					}
				});
			}
		}.start();
	}

	private void deliver(final Runnable result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (paused) {
					held.add(result);
				} else {
					result.run();
				}
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		for (Runnable result : held) {
			result.run();
		}
		held.clear();
	}

	public void cancel() {
		cancelled = true;
		held.clear();
	}
}
