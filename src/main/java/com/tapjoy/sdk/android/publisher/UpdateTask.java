/*
 * When run, hands its activity to the static TJCOffersWebView.refreshViews; it holds no state of
 * its own.
 */
package com.tapjoy.sdk.android.publisher;

/**
 * TJCOffersWebView's updateTask: applies the pending state flags on the UI thread.
 */
final class UpdateTask implements Runnable {
	private final TJCOffersWebView view;

	UpdateTask(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		TJCOffersWebView.refreshViews(view);
	}
}
