package com.prisavik.inads.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisavik.inads.AdsLogger;

/**
 * 
 * Detect when user press on HOME key or opens the recent apps.
 *
 */
public class HomeKeyWatcher {
	/**
	 * The listener is read when each broadcast arrives, so replacing it takes effect at once.
	 */
	private HomeKeyListener listener;
	private CloseDialogReceiver receiver;
	private Context context;
	private IntentFilter closeDialogsFilter;

	public HomeKeyWatcher(Context context) {
		this.context = context;
		closeDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * Set callback listener for press HOME press
	 */
	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
		// The receiver is created only here, so register and unregister do nothing until a
		// listener has been set. A later listener keeps the same receiver, which reads the field.
		if (receiver == null)
			receiver = new CloseDialogReceiver();
	}

	/**
	 * Start listening
	 */
	public void register() {
		if (this.receiver != null)
			context.registerReceiver(this.receiver, closeDialogsFilter);
	}

	/**
	 * Stop listening
	 */
	public void unregister() {
		if (this.receiver != null)
			context.unregisterReceiver(this.receiver);
	}

	/**
	 * 
	 * Interface callback listener
	 *
	 */
	public interface HomeKeyListener {
		public void onHomeKey();

		public void onRecentApps();
	}

	/**
	 * Close-system-dialogs broadcasts carry a reason extra. Only the home key and recent apps
	 * reasons reach the listener; others, such as global actions, are only logged.
	 */
	class CloseDialogReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String globalActionsKey = "globalactions";
		final String recentAppsKey = "recentapps";
		final String homeKeyKey = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				// Broadcasts without a reason extra are dropped without logging.
				if (reason != null) {
					AdsLogger.debug("action:" + action + ",reason:" + reason);
					if (listener != null) {
						if (reason.equals(homeKeyKey)) {
							listener.onHomeKey();
						} else if (reason.equals(recentAppsKey)) {
							listener.onRecentApps();
						}
					}
				}
			}
		}
	}
}
