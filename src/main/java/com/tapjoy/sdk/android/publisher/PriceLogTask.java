/*
 * Copies the counts and sums into final ints when it is created, so the logged record holds those
 * values even if the activity's state changes later. run joins them into a record, transforms it
 * and posts it.
 */
package com.tapjoy.sdk.android.publisher;

/**
 * TJCOffersWebView.startRequest's task: builds, encrypts and posts one price log record.
 */
final class PriceLogTask implements Runnable {
	private final TJCOffersWebView view;
	private final int counts;
	private final int paymentssum;
	private final int totalcoins;
	private final int currency;

	PriceLogTask(TJCOffersWebView view, int counts, int paymentssum, int totalcoins, int currency) {
		this.view = view;
		this.counts = counts;
		this.paymentssum = paymentssum;
		this.totalcoins = totalcoins;
		this.currency = currency;
	}

	@Override
	public final void run() {
		// Columns 7 and 11 are unused here: -1, like the record's other empty columns.
		String params = TJCOffersWebView.buildLogParams(view, counts, paymentssum,
				totalcoins, currency, -1, -1);
		TJCOffersWebView.postPriceLog(TJCOffersWebView.transformParams(params));
	}
}
