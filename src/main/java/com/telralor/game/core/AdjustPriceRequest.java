package com.telralor.game.core;

import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

/**
 * A request whose answer is a result code and a message (HttpClient.ResultCallback), or the
 * parsed answer (ApiRequest.ApiCallback).
 */
public class AdjustPriceRequest extends ApiRequest {
	/**
	 * This stays false unless the constructor with arguments or setShowProgress sets it.
	 */
	protected boolean showProgress;

	public AdjustPriceRequest() {
		super();
		setMethod(1);
	}

	public AdjustPriceRequest(String url, boolean showProgress, int method) {
		super(url, method);
		this.showProgress = showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setCallback(final HttpClient.ResultCallback cb) {
		setCallback(null, cb);
	}

	/** As setCallback(cb), but the answer is dropped once host (when given) is no longer active. */
	public void setCallback(final FragmentRoot host, final HttpClient.ResultCallback cb) {
		super.setCallback(new RequestCallback() {
			@Override
			public boolean isActive() {
				// With no host the answer is always delivered.
				return host == null || host.isActive();
			}

			@Override
			public void onResult(Object tag, String body, boolean ok) {
				// The raw body and ok flag are passed to HttpClient.deliver for cb.
				HttpClient.deliver(ok, body, cb);
			}
		});
	}
}
