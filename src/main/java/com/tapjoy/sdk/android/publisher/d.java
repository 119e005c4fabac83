package com.tapjoy.sdk.android.publisher;

/**
 * TJCOffersWebView's updateTask: applies the pending state flags on the UI thread.
 */
final class d implements Runnable {
	private final TJCOffersWebView view;

	d(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		TJCOffersWebView.refreshViews(view);
	}
}
