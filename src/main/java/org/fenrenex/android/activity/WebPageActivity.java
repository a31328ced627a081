/*
 * Shows the page named by the launching intent's data URI in a full-screen WebView and sends some
 * links to other apps. The WebViewClient intercepts each navigation: store links and amzn app
 * links become ACTION_VIEW intents, mailto links become a send-mail intent built by
 * createEmailIntent, URLs ending in "#blank" open outside with that suffix removed, and every
 * other URL is loaded into the same WebView. Each branch returns true, so the WebView never
 * follows a link on its own.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageActivity extends Activity {

	private WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("market:")
						|| url.startsWith("https://play.google.com/store/apps/details")) {
					// If no app can open the store link, the exception is dropped and the page
					// stays as it is.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);

					} catch (Exception e) {
					}
					return true;
				} else if (url.startsWith("mailto:")) {
					// The mail intent's type is message/rfc822. The page is reloaded after a
					// mailto link, also when no app takes the mail.
					MailTo mt = MailTo.parse(url);
					Intent intent = createEmailIntent(WebPageActivity.this, mt
							.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					view.reload();
					return true;
				} else if (url.endsWith("#blank")) {
					String actualUrl = url.substring(0, url.length() - 6);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(actualUrl));
					startActivity(intent);
					return true;
				} else if (url.startsWith("amzn://apps/android?p=")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);

					} catch (Exception e) {
					}
					return true;
				} else {
					// All other links are loaded here explicitly, which keeps navigation inside
					// this activity.
					view.loadUrl(url);
					return true;
				}
			}

		});
		Intent intent = getIntent();
		String url = intent.getDataString();
		webView.loadUrl(url);
	}

	/**
	 * Builds an ACTION_SEND email intent. The recipient and cc each go in a one-element array.
	 */
	public static Intent createEmailIntent(Context ctx, String to,
			String subject, String body, String cc) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A null cc is stored as a null extra, not as an empty array.
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}
}
