/*
 * Shows a titled popup whose body is a WebView filled from one source, chosen in onCreate by which
 * fields are set. With a URL, an asset file name and a network connection, it shows the bundled
 * asset at once. It then fetches the URL on a background thread and, if a page comes back, swaps
 * it in on the UI thread through a Handler made in onCreate. Otherwise it falls back to the asset,
 * then the URL, then plain body text. The OK button closes the dialog, first recording agreement
 * when the title is "Terms of Use".
 */
package com.midevan.pinkpad.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.model.GlobalConfig;
import com.midevan.pinkpad.util.ConnectivityUtils;
import com.midevan.pinkpad.util.TermsOfUseUtils;

import org.apache.http.HttpResponse;

public class CustomPopupDialog extends Dialog {
	private String title;
	private String htmlFilename;
	private String bodyText;
	private Activity activity;
	private String buttonText;
	private String url;
	
	public CustomPopupDialog(Activity activity, String title, String htmlFilename) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.htmlFilename = htmlFilename;
	}

	public CustomPopupDialog(Activity activity, String title, String htmlFilename, String body) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.htmlFilename = htmlFilename;
		this.bodyText = body;
	}

	/**
	 * Of the three constructors, only this one sets url and buttonText. Its argument order differs
	 * from the others: buttonText and url come before htmlFilename.
	 */
	public CustomPopupDialog(Activity activity, String title, String buttonText, String url, String htmlFilename) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.buttonText = buttonText;
		this.htmlFilename = htmlFilename;
		this.url = url;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_popup);
		
		TextView titleTextView = (TextView)findViewById(R.id.title);
		titleTextView.setText(title);

		final WebView webView = (WebView)findViewById(R.id.popup_web_view);
		// A colour of 0 is fully transparent in ARGB, so the popup layout shows behind the page.
		webView.setBackgroundColor(0);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Branch order sets priority: asset plus remote fetch, then asset alone, then URL, then
		// body text. With none of these set, the WebView stays empty.
		if((url != null) && (htmlFilename != null) && (ConnectivityUtils.isConnected(activity))) {
			webView.loadUrl("file:///android_asset/html/" + htmlFilename);
			// The Handler is created here on the UI thread, so runnables posted to it touch the
			// WebView on that thread.
			final Handler handler = new Handler();
			Runnable webContentRetriever = new Runnable() {
				public void run() {
					try {
						// This network call runs off the UI thread. A null response or null page
						// leaves the asset page in place.
						HttpResponse httpResponse = GlobalConfig.sendHttpGetRequest(activity.getApplicationContext(), url);
						if(httpResponse != null) {
							final String html = GlobalConfig.getStringFromResponse(httpResponse);
							if(html != null) {
								handler.post(new Runnable() {
									public void run() {
										try {
											// Unlike loadData, this takes the page as it is, so a '#' or '%' in it
											// is not read as part of a URL.
											webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
										} catch(Exception ex) {
											GlobalConfig.printLoge("CustomPopupDialog", ex.getMessage(), ex);
										}
									}
								});
							}
						}
					} catch(Exception ex) {
						GlobalConfig.printLoge("CustomPopupDialog", ex.getMessage(), ex);
					}					
				}
			};
			Thread webContentRetrieveThread = new Thread(webContentRetriever);
			webContentRetrieveThread.start();
		} else if(htmlFilename != null) {
			webView.loadUrl("file:///android_asset/html/" + htmlFilename);
		} else if(url != null) {
			webView.loadUrl(url);
		} else if(bodyText != null) {
			// The text is shown as plain text, not parsed as HTML.
			webView.loadData(bodyText, "text/plain","UTF-8");
		}
		
		Button okButton = (Button)findViewById(R.id.ok_btn);
		// When buttonText is null, the label from the layout is kept.
		if(buttonText != null) {
			okButton.setText(buttonText);
		}
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Only an exact, case-sensitive match on the title records agreement before
				// closing.
				if((title != null) && title.equals("Terms of Use")) {
					TermsOfUseUtils.agreedToTermsOfUse(activity);					
				}
				dismiss();
			}
		});
	}

	/**
	 * These fields are read only in onCreate, so setting them after the dialog is first shown does
	 * not change what it displays.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHtmlFilename() {
		return htmlFilename;
	}
	public void setHtmlFilename(String htmlFilename) {
		this.htmlFilename = htmlFilename;
	}
	public String getButtonText() {
		return buttonText;
	}
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
