package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.chongnengbase.download.FileDownloader;

import java.util.ArrayList;

/**
 * Downloads several resource files (names relative to ApiRequest.RES_BASE_URL) one after another
 * on a worker thread; the listener hears once, when all are saved or the first one fails.
 */
public class BatchDownloader {
	private final ArrayList<String[]> files = new ArrayList<String[]>();
	private FileDownloader.Listener listener;

	public void addFile(String remoteName, String localPath) {
		files.add(new String[] {remoteName, localPath});
	}

	public void setListener(FileDownloader.Listener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String err = null;
				// Files download in the order added; the first failure stops the rest, and an
				// empty list reports success.
				for (String[] f : files) {
					FileDownloader one = new FileDownloader();
					one.setUrl(ApiRequest.RES_BASE_URL + "/" + f[0]);
					one.setSavePath(f[1]);
					// download returns null on success and an error text otherwise.
					err = one.download();
					if (err != null) {
						// The error is prefixed with the remote name, e.g. "a.json: " followed by
						// the downloader's message.
						err = f[0] + ": " + err;
						break;
					}
				}
				final String result = err;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Read on the main thread when the batch ends, so the listener set at that
						// moment is the one heard.
						if (listener != null && listener.isActive()) {
							listener.onFinished(BatchDownloader.this, result == null, result == null ? "" : result);
						}
					}
				});
			}
		}).start();
	}
}
