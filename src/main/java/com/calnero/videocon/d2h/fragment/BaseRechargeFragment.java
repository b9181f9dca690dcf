/*
 * Shared base for recharge screens that keeps a fast-forward checkbox, a proceed button, a wallet
 * progress bar and an amount field in step; a subclass inflates those views and assigns the
 * protected fields. The proceed button's label follows the checkbox and the amount. The checkbox
 * changes through clicks via fastForwardClickListener, through syncFastForwardState from the
 * WebViewCallback's loading and back-navigation state, and through resetFastForward. loadServers
 * fills ServerConfig from a file cache on a background task when no server is chosen yet. The
 * views must be assigned before the helpers run, since updateProceedButton and watchAmountField
 * read amountEdit without a null check.
 */
package com.calnero.videocon.d2h.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.WebViewCallback;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.widget.CustomEditText;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;

public class BaseRechargeFragment extends Fragment {

	protected RelativeLayout fastForwardLayout;
	protected CheckBox fastForwardCheckBox;
	protected Button proceedButton;
	protected ProgressBar walletProgressBar;
	protected CustomEditText amountEdit;
	protected WebViewCallback callbackListener;
	protected View rootView;
	private int fastForwardState;

	private void clearPendingState() {
	}

	/**
	 * The label depends on isChecked. Unchecked gives the postpaid text. Checked with an empty
	 * amount gives the plain proceed text. Otherwise it gives the fast-forward text, a space and
	 * the amount, so an amount of 250 ends the label with " 250".
	 */
	protected void updateProceedButton(boolean isChecked) {
		if (proceedButton != null) {
			if (isChecked) {
				if (TextUtils.isEmpty(amountEdit.getText())) {
					proceedButton.setText(getResources().getString(R.string.proceed));
				} else {
					proceedButton.setText(getResources().getString(R.string.proceed_btn_ff_selected) + " " + amountEdit.getText());
				}

			} else {
				proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
			}
		}
	}

	public void uncheckFastForward() {
		if (fastForwardCheckBox != null) {
			fastForwardCheckBox.setChecked(false);
		}
	}

	public void onWalletCashUpdated(int cash) {
	}

	/**
	 * Returns the controls to their initial look: checkbox visible and unchecked, progress bar
	 * hidden. If either view is null nothing changes, not even the state field.
	 */
	public void resetFastForward() {
		if (fastForwardCheckBox != null && walletProgressBar != null) {
			fastForwardCheckBox.setVisibility(View.VISIBLE);
			fastForwardCheckBox.setChecked(false);
			walletProgressBar.setVisibility(View.GONE);
			fastForwardState = 0;
		}
	}

	public boolean isFastForwardChecked() {
		return fastForwardCheckBox != null ? fastForwardCheckBox.isChecked() : false;
	}

	/**
	 * When the callback is not loading, fast-forward is cleared and its whole layout hidden. When
	 * it is loading and the web view can go back, the box is checked; otherwise it is unchecked.
	 * The proceed label is updated to match in every branch.
	 */
	public void syncFastForwardState() {
		if (callbackListener != null && fastForwardCheckBox != null) {
			if (!callbackListener.isLoading()) {
				fastForwardCheckBox.setChecked(false);
				updateProceedButton(false);
				if (rootView != null) {
					rootView.findViewById(R.id.lyt_fast_forward).setVisibility(
							View.GONE);
				}
			} else if (callbackListener.canGoBack()) {
				fastForwardCheckBox.setChecked(true);
				updateProceedButton(true);
			} else {
				fastForwardCheckBox.setChecked(false);
				updateProceedButton(false);
			}
		}
	}

	/**
	 * The checkbox and the row around it share this listener. A click on the checkbox has already
	 * toggled it, so only clicks on other views toggle it here.
	 */
	protected View.OnClickListener fastForwardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// toggle the FF check by clicking the FF text
			if (!(v instanceof CheckBox)) {
				fastForwardCheckBox.toggle();
			}
			if (fastForwardCheckBox != null
					&& callbackListener != null) {

				// clearPendingState runs only when the box is now checked and the callback reports
				// a non-empty URL.
				if (fastForwardCheckBox.isChecked()) {
					updateProceedButton(true);
					if (!TextUtils.isEmpty(callbackListener.getUrl())) {
						clearPendingState();
					}
				} else {
					updateProceedButton(false);
				}
			}
		}
	};

	/**
	 * The background load starts only when ServerConfig has no server yet. An exception while
	 * starting the task is printed and swallowed.
	 */
	public void loadServers() {
		CJRServer selected = ServerConfig.getInstance().loadServer();
		if (selected == null) {
			try {
                new ServerListLoader().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    public class ServerListLoader extends AsyncTask<Void, Void, Void> {

		/**
		 * Captured when the task object is built on the calling thread, so doInBackground never
		 * calls getActivity.
		 */
		private final FragmentActivity activity = getActivity();

		@Override
		protected Void doInBackground(Void... params) {
            // A null result, when nothing is cached, leaves ServerConfig unchanged.
            CJRServers servers = (CJRServers) FileCache.loadModel(activity, "server_list");
            if (servers != null) {
                ServerConfig.getInstance().setServer(servers.getSelectedServer());
            }
			return null;
		}
	}

	/**
	 * Each call adds another listener, so call it once after the three views are assigned. After
	 * each edit the label is rewritten only while fast-forward is checked; when it is unchecked
	 * the label is left alone.
	 */
	public void watchAmountField() {
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (fastForwardCheckBox.isChecked()) {
					if (TextUtils.isEmpty(s)) {
						proceedButton.setText("Proceed");
					} else {
						proceedButton.setText("Proceed to Pay Rs " + amountEdit.getText());
					}
				}
			}
		});
	}

}
