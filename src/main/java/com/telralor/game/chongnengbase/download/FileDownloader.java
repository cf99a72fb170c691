/*
 * Fetches one URL over HttpURLConnection into savePath. download() does this on the calling
 * thread; start() runs it on a new thread and posts the result to the main looper. Set the url and
 * path before start.
 */
package com.telralor.game.chongnengbase.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a file on a worker thread; the listener hears the end on the main
 * thread.
 */
public class FileDownloader {
	public interface Listener {
		boolean isActive();

		/**
		 * ok is true exactly when errDesc is empty; otherwise errDesc holds download()'s error
		 * text.
		 */
		void onFinished(Object sender, boolean ok, String errDesc);
	}

	private String url;
	private String savePath;
	private Listener listener;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String err = download();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The listener field is read here on the main thread, so a listener set
						// after start still hears the end. An inactive listener hears nothing.
						if (listener != null && listener.isActive()) {
							listener.onFinished(FileDownloader.this, err == null, err == null ? "" : err);
						}
					}
				});
			}
		}).start();
	}

	/** Saves the file; null when it worked, else what went wrong. */
	public String download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, redirects included, fails with text such as "HTTP 404",
			// and no file is written.
			if (conn.getResponseCode() != 200) {
				return "HTTP " + conn.getResponseCode();
			}
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return null;
		} catch (Exception e) {
			// An exception without a message yields the text "null", which is non-null, so it
			// still counts as failure.
			return String.valueOf(e.getMessage());
		}
	}
}
