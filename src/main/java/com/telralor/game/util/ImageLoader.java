package com.telralor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.telralor.game.net.ApiRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image in an ImageView: an http(s) url or a path on the resource host, "drawable://id",
 * a drawable's name, or a local file. Downloads run on a worker thread and are kept in memory.
 */
public class ImageLoader {
	/**
	 * Holds at most 32 bitmaps, since LruCache counts entries when sizeOf is not overridden.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);

	public static void load(String uri, ImageView view) {
		load(uri, view, false);
	}

	public static void load(final String uri, final ImageView view, boolean fade) {
		if (uri == null || uri.length() == 0 || view == null) {
			return;
		}
		if (uri.startsWith("drawable://")) {
			view.setImageResource(Integer.parseInt(uri.substring("drawable://".length())));
			return;
		}
		if (uri.startsWith("/") && new java.io.File(uri).exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(uri));
			return;
		}
		// A uri without a slash is taken as a drawable name with its extension cut, so "icon.png"
		// looks up "icon"; an unknown name leaves the view as it was.
		if (!uri.contains("/")) {
			String name = uri.contains(".") ? uri.substring(0, uri.lastIndexOf('.')) : uri;
			int id = ResourceUtil.getResourceId(view.getContext(), "drawable", name);
			if (id != 0) {
				view.setImageResource(id);
			}
			return;
		}
		// A relative path joins the resource host with exactly one slash between them.
		final String url = uri.startsWith("http") ? uri : ApiRequest.RES_BASE_URL + (uri.startsWith("/") ? "" : "/") + uri;
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// The tag marks the latest url asked for this view, so a view reused before the download
		// ends keeps its newer image.
		view.setTag(url);
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failed download is neither shown nor cached, so the next call for that
						// url tries again.
						if (result != null) {
							CACHE.put(url, result);
							if (url.equals(view.getTag())) {
								view.setImageBitmap(result);
							}
						}
					}
				});
			}
		});
	}
}
