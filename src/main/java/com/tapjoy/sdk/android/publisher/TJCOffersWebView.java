/*
 * Hosts an offers web page beneath a header showing the theme's coin price, the user's balance and
 * a buy button. The a and b callback methods only store text and set pending flags, then post
 * updateTask to handler, and refreshViews applies those flags to the views and clears them.
 * Pressing buy hands the price to h.a().a. After the success callback, refreshViews saves the
 * purchase, starts a log request, broadcasts a success intent and closes the activity. Static
 * helpers build, encrypt and post price records, and startRequest runs each request on its own
 * thread.
 */
package com.tapjoy.sdk.android.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.lovelab.getjar.AppConfig;
import com.evrotia.goscreenlock.theme.lovelab.getjar.Crypto;
import com.evrotia.goscreenlock.theme.lovelab.getjar.CoinManager;
import com.evrotia.goscreenlock.theme.lovelab.getjar.NetworkUtil;
import com.evrotia.goscreenlock.theme.lovelab.getjar.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TJCOffersWebView extends Activity implements View.OnClickListener, ag, p, y, z {

	View offersView;
	LinearLayout container;
	TextView userCoinText;
	ProgressBar progressBar;

	Button buyButton;
	CoinManager coinManager;

	private WebView webView = null;
	private String url = null; // URL of offers webpage
	Dialog dialog = null;

	private String clientPackage = ""; // Package name of calling application
	private String urlParams = "";
	private String userId = "";

	final String logTag = "Offers";
	private TextView coinsText;
	boolean showingAd = false;
	private boolean resumed = false;
	String statusMessage = "";
	String pointsText = "";
	String pendingMessage = "";
	String currencyName;
	int pointTotal;
	/**
	 * Pending flags set by the callbacks and cleared by refreshViews once acted on.
	 */
	boolean needsUpdate = false;
	boolean earnedPending = false;
	boolean successPending = false;
	boolean spendErrorPending = false;
	boolean layoutSwapPending = false;
	/**
	 * Created along with the activity, so it posts to the main thread that built it; the callbacks
	 * use it to move view work there.
	 */
	final Handler handler = new Handler();
	final Runnable updateTask = new UpdateTask(this);

	// Builds the "||"-separated record sent to the price service
	static String buildLogParams(TJCOffersWebView view, int column3, int column4,
			int column5, int column6, int column7, int column11) {
		StringBuffer buffer = new StringBuffer();
		getLocaleString(view);
		buffer.append(AppConfig.appCode).append("||").append(getCountryCode(view)).append("||")
				.append(view.getPackageName()).append("||").append(column3).append("||").append(column4)
				.append("||").append(column5).append("||").append(column6).append("||").append(column7)
				.append("||-1||-1||-1||").append(column11).append("||-1||-1||");
		Log.i("TJC_LOG", buffer.toString());
		return buffer.toString();
	}

	// Applies the pending state flags to the views
	static void refreshViews(TJCOffersWebView view) {
		if (view.layoutSwapPending) {
			view.container.removeAllViews();
			view.container.addView(view.offersView);
			view.layoutSwapPending = false;
		}
		// The balance is padded with one space on each side.
		if (view.userCoinText != null && view.needsUpdate) {
			view.userCoinText.setText(" " + view.pointsText + " ");
			view.needsUpdate = false;
		}
		// The button is re-enabled and the purchase saved before the log request and broadcast.
		// The flag is cleared after finish(), which only schedules the close and lets the method
		// go on.
		if (view.successPending) {
			view.buyButton.setEnabled(true);
			view.coinManager.savePurchase();
			view.startRequest(1, 0, 0, AppConfig.coinPrice);
			Intent intent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
			intent.putExtra("state", "success");
			view.sendBroadcast(intent);
			view.finish();
			view.successPending = false;
		}
		// Re-enabling the button after the alert lets the user try again.
		if (view.spendErrorPending) {
			showAlert(view, R.string.tapjoy_no_enough_coins);
			view.buyButton.setEnabled(true);
			view.spendErrorPending = false;
		}
		// An earned-points event starts a log request with 0, 1, 1 and the price, where a purchase
		// uses 1, 0, 0.
		if (view.earnedPending) {
			view.startRequest(0, 1, 1, AppConfig.coinPrice);
			view.earnedPending = false;
		}
	}

	/**
	 * Posts the record as a UTF-8 body and blocks until the reply, so it must run off the main
	 * thread, where the platform rejects network calls. The reply is closed unread and the
	 * connection manager shut down. Any exception is printed and swallowed, so the caller never
	 * learns of a failure.
	 */
	static void postPriceLog(String params) {
		try {
			StringEntity entity = new StringEntity(params, "UTF-8");
			HttpPost post = new HttpPost("http://store.example/webcontent/function/GetjarPrice.jsp");
			post.setEntity(entity);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpEntity responseEntity = client.execute(post).getEntity();
			if (responseEntity != null) {
				responseEntity.getContent().close();
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The casts choose which overload of h.a().a receives this activity, once each for ag, p
		// and y, before super.onCreate runs.
		h.a().a((ag) this);

		h.a().a((p) this);

		h.a().a((y) this);

		coinManager = new CoinManager(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// A supplied ad URL is used as is; otherwise the URL is built from URL_PARAMS with the
			// user id appended. Without extras, url stays null.
			if (extras.getString("DISPLAY_AD_URL") != null) {
				showingAd = true;
				url = extras.getString("DISPLAY_AD_URL");
			} else {
				showingAd = false;
				urlParams = extras.getString("URL_PARAMS"); // Get URL params
															// from calling
															// application
				userId = extras.getString("USER_ID");
				urlParams += "&publisher_user_id=" + userId; // Add the user id
																// to url params
				if (j.k()) {
					if (!j.g().equals("wifi") && j.j()) {
						urlParams += "&video_offer_ids=" + j.f();
					} else {
						urlParams += "&all_videos=true";
					}
					x.a(logTag, "getVideoIDs: [" + j.f()
							+ "]");
				}
				x.a(logTag, "urlParams: [" + urlParams
						+ "]");
				url = "https://ws.tapjoyads.com/get_offers/webpage?"
						+ urlParams; // Build the final url used to populate
										// offers webpage
			}
		} else {
			x.b(logTag,
					"Tapjoy offers meta data initialization fail.");
		}
		if (url != null)
			url = url.replaceAll(" ", "%20"); // Convert spaces to %20
		clientPackage = j.h();
		x.a(logTag, "clientPackage: [" + clientPackage
				+ "]");
		// requestWindowFeature below must come before setContentView, as the platform requires.
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // Remove
																	// the
																	// title
																	// bar

		LinearLayout childLayout = new LinearLayout(this); // Declare layout
															// element
		childLayout.setOrientation(LinearLayout.VERTICAL); // Set its
															// orientation to
															// vertical

		webView = new WebView(this); // Initialize the webview
		webView.setWebViewClient(new OffersWebViewClient(this)); // Show the page
																	// inside a
																	// webview,
																	// not an
																	// external
																	// browser
		webView.getSettings().setJavaScriptEnabled(true); // Turn on JavaScript
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams currentLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		currentLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(currentLayout);


		View rootView = View.inflate(this, R.layout.tapjoy, null);
		coinsText = rootView.findViewById(R.id.coinsnum);
		coinsText.setText(String.valueOf(AppConfig.coinPrice));
		
		userCoinText = rootView.findViewById(R.id.usercoin);
		
		buyButton = rootView.findViewById(R.id.buytheme);
		buyButton.setOnClickListener(this);

		View netIssueView = View.inflate(this, R.layout.tapjoy_error, null);
		
		// With no network, only the error layout is shown, in place of the header, web view and
		// progress bar.
		if (NetworkUtil.isNetworkAvailable(this)) {
		    childLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			childLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT); // Add webview
			childLayout.addView(progressBar); // Adds progress bar
		} else {
			childLayout.addView(netIssueView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		

		setContentView(childLayout); // Show the layout
		webView.loadUrl(url); // Load the url inside the webview
		x.a(logTag, "Opening URL = ["
				+ url + "]");
	}

	@Override
	protected void onResume() {
		h.a().a((y) this);

		// Portrait is requested only when it is not already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onResume();
		if (url != null && webView != null)
			webView.loadUrl(url);

		// resumed skips the first resume, which follows onCreate. Only later resumes call
		// j.a().b(), and only when j.a() is not null.
		if (this.resumed) {
			if (j.a() != null) {
				x.a(this.logTag, "call connect");
				j.a().b();
			}
		}
		this.resumed = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Called with the current currency name and point balance.
	 */
	@Override
	public final void a(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		
		// Like the other callbacks, this only records state and posts updateTask; the views change
		// when the flags are applied.
		this.currencyName = currencyName;
		this.pointTotal = pointTotal;
		this.needsUpdate = true;
		
		if (this.earnedPending) {
			this.pointsText = "" + pointTotal;
			this.earnedPending = false;
		} else {
			this.pointsText = "" + pointTotal;
		}

		handler.post(updateTask);
	}

	/*
	 * Called when the point balance could not be retrieved.
	 */
	@Override
	public final void a(String error) {
		Log.i("EASY_APP", "getTapPoints error: " + error);
		this.needsUpdate = true;
		this.statusMessage = "Unable to retrieve tap points from server.";
		handler.post(updateTask);
	}

	/*
	 * Called with the new balance after points were spent.
	 */
	@Override
	public final void b(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		// successPending makes the next refresh save the purchase and close the activity.
		this.successPending = true;

		this.needsUpdate = true;
		this.pointsText = "" + pointTotal;
		handler.post(updateTask);
	}

	/*
	 * Called when spending points failed.
	 */
	@Override
	public final void b(String error) {
		Log.i("EASY_APP", "spendTapPoints error: " + error);
		// The next refresh shows the not-enough-coins alert and re-enables the buy button.
		this.spendErrorPending = true;

		this.needsUpdate = true;
		this.statusMessage = "Spend Tap Points: " + error;
		handler.post(updateTask);
	}

	/*
	 * Called when points have been earned.
	 */
	@Override
	public final void a(int pointValue) {
		// earnedPending makes the next refresh start the earned-points log request.
		this.earnedPending = true;
		this.needsUpdate = true;
		this.statusMessage = "You've just earned " + pointValue + " Tap Points!";

		handler.post(updateTask);
	}

	/*
	 * Called when a video is ready.
	 */
	@Override
	public final void a() {
		Log.i("EASY_APP", "VIDEO READY");
		this.needsUpdate = true;

		this.statusMessage = "VIDEO READY!";
		handler.post(updateTask);
	}

	/*
	 * Called when a video error occurs.
	 */
	@Override
	public final void b(int i) {
		Log.i("EASY_APP", "VIDEO ERROR: " + i);

		// Codes other than 1 to 3 leave the previous statusMessage unchanged.
		switch (i) {
		case 1:
			this.statusMessage = "VIDEO ERROR: No SD card or external media storage mounted on device";
			break;
		case 2:
			this.statusMessage = "VIDEO ERROR: Network error on init videos";
			break;
		case 3:
			this.statusMessage = "VIDEO ERROR: Error playing video";
			break;
		default:
			break;
		}

		this.needsUpdate = true;
		handler.post(updateTask);
	}

	/*
	 * Called when a video has been completed.
	 */
	@Override
	public final void b() {
		Log.i("EASY_APP", "VIDEO COMPLETE");
	}

	/**
	 * The dialog cannot be dismissed with back and closes only through OK, which has no action.
	 * The context must be able to show a dialog, as an activity can.
	 */
	private static void showAlert(Context context, int resId) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(R.string.app_name);
		alert.setMessage(resId);
		alert.setPositiveButton("OK", null);
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Each call starts a fresh thread running PriceLogTask, so two requests may finish in either
	 * order.
	 */
	final void startRequest(final int counts, final int paymentssum,
			final int totalcoins, final int currency){
		new Thread(new PriceLogTask(this, counts, paymentssum, totalcoins, currency)).start();
		
	}
	
	/**
	 * Prefers the SIM country ISO code as given, and falls back to the default locale's country in
	 * lower case. An empty SIM code with locale en_US gives us. Any error from the telephony
	 * service is ignored.
	 */
	private static String getCountryCode(final Context context) {

		String countryCode = null;
		try {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMgr != null) {
				countryCode = telMgr.getSimCountryIso();
			}
		} catch (Throwable e) {
		}

		if (countryCode == null || countryCode.equals("")) {
			Locale locale = Locale.getDefault();
			countryCode = locale.getCountry().toLowerCase();
		}
		if (countryCode == null)
			return "error";
		return countryCode;
	}

	/**
	 * Joins the default language with the SIM country, both lower-cased, so language en and SIM GB
	 * give en_gb. Without a SIM country the locale's own country is used, so fr_FR gives fr_fr.
	 * The result is logged.
	 */
	private static String getLocaleString(final Context context) {

		String locale = null;
		try {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMgr != null) {
				locale = telMgr.getSimCountryIso();
				if (locale != null && !locale.equals("")) {
					locale = String.format("%s_%s", Locale.getDefault()
							.getLanguage().toLowerCase(), locale.toLowerCase());
				}
			}

		} catch (Throwable e) {
		}

		if (locale == null || locale.equals("")) {
			Locale defaultLocale = Locale.getDefault();
			locale = String.format("%s_%s", defaultLocale.getLanguage().toLowerCase(),
					defaultLocale.getCountry().toLowerCase());
		}
		Log.d("TJC_LOG", "language :" + locale);

		return (locale == null) ? "error" : locale;
	}

	
	/**
	 * Encrypts params with Crypto.encrypt under a fixed key string, then converts the result to
	 * UTF-8 bytes and back to a String.
	 */
	static String transformParams(String params) {
		String cryptoString = null;
		byte[] datas = null;
		if (params != null) {
			cryptoString = Crypto.encrypt(params, "CRYPTO_KEY_PLACEHOLDER");
			try {
				datas = cryptoString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String transParams = null;
		try {
			transParams = new String(datas, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return transParams;
	}

    @Override
    public void onClick(View v) {
        // When online, the price and this activity go to h.a().a, and the button is disabled
        // against a second press until a success or spend-error refresh enables it again. When
        // offline, only the no-network alert appears.
        switch (v.getId()) {
            case R.id.buytheme:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    h.a().a(AppConfig.coinPrice, this);
                    buyButton.setEnabled(false);
                } else {
                    showAlert(this, R.string.tapjoy_no_net);
                }
                break;

            default:
                break;
        }
    }

}
