package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.dd.R;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

/**
 * A form about an order (layout order_form_fgt): a title, an info text and one input, posted on submit.
 * Subclasses give the info text, check the input, make the request and take its result.
 */
public abstract class OrderFormFgt extends FragmentRoot {
	private final String title;
	private final String hint;

	protected OrderFormFgt(String title, String hint) {
		this.title = title;
		this.hint = hint;
	}

	/**
	 * Called once while the view is made, so any subclass fields it reads must be set before then.
	 */
	protected abstract String infoText();

	/** Why the input cannot be sent (shown as a toast), or null when it is good. */
	protected abstract String checkInput(String input);

	/**
	 * Called only after checkInput returned null. It gets the input as typed, untrimmed.
	 */
	protected abstract AdjustPriceRequest createRequest(String input);

	/**
	 * Gets the result code and message of the request from createRequest.
	 */
	protected abstract void onResult(int resultCode, String message);

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.order_form_fgt, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle(title);
		((TextView) root.findViewById(R.id.form_info)).setText(infoText());
		((EditText) root.findViewById(R.id.form_input)).setHint(hint);
		root.findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = ((EditText) root.findViewById(R.id.form_input)).getText().toString();
				// The raw text is passed on. Subclasses trim or parse it themselves.
				String refusal = checkInput(input);
				if (refusal != null) {
					ToastUtil.show(getActivity(), refusal);
					return;
				}
				AdjustPriceRequest request = createRequest(input);
				request.setCallback(new HttpClient.ResultCallback() {
					@Override
					public void onResult(int resultCode, String message) {
						OrderFormFgt.this.onResult(resultCode, message);
					}
				});
				request.send();
			}
		});
		return root;
	}
}
