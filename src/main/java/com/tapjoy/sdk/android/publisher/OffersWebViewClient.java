/*
 * Keeps the offers activity so it can reach its package-private progressBar. Every finished page,
 * first or later, sets the bar GONE, and nothing here shows it again.
 */
package com.tapjoy.sdk.android.publisher;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * TJCOffersWebView's WebViewClient: keeps pages in the WebView and hides the progress bar once
 * one has loaded.
 */
final class OffersWebViewClient extends WebViewClient {
	private final TJCOffersWebView view;

	OffersWebViewClient(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		view.progressBar.setVisibility(View.GONE);
	}
}
