/*
 * Background work with a UI-thread callback, started through go. The running flag and the dialog
 * field are shared between the calling thread and the UI thread.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runs doSearch on a worker thread, then doneLoading on the UI thread. Style 1 shows a progress
 * dialog with the message meanwhile; other styles show nothing.
 */
public abstract class SearchRunnable {
	private final Activity activity;
	private final int style;
	private final String message;
	private final boolean cancelable;
	private boolean running = false;
	private ProgressDialog dialog = null;

	public SearchRunnable(Activity activity) {
		// Style 0 shows no dialog.
		this(activity, 0, null);
	}

	public SearchRunnable(Activity activity, int style, String message) {
		this(activity, style, message, true);
	}

	public SearchRunnable(Activity activity, int style, String message, boolean cancelable) {
		this.activity = activity;
		this.style = style;
		this.message = message;
		this.cancelable = cancelable;
	}

	protected abstract void doSearch();

	protected abstract void doneLoading();

	public boolean isRunning() {
		return running;
	}

	public void go() {
		// Stays true until just before doneLoading runs.
		running = true;
		if (style == 1)
			dialog = ProgressDialog.show(activity, null, message, true, cancelable);
		// Each go starts a new thread; nothing stops two overlapping runs.
		new Thread(new Runnable() {
			public void run() {
				try {
					doSearch();
				} finally {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (dialog != null)
								dialog.dismiss();
							// Cleared before doneLoading, so doneLoading may call go again.
							running = false;
							doneLoading();
						}
					});
				}
			}
		}, "SearchRunnable").start();
	}
}
