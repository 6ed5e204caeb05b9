/*
 * Shows a web page in a JavaScript-enabled WebView, taking the URL from the EXTRA_URL intent
 * extra. A progress dialog stays up until a page finishes loading or an error is reported. Links
 * open inside the same WebView. The action bar hides in landscape and shows in portrait, and the
 * activity's pause and resume callbacks call the WebView's own onPause and onResume by reflection.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.util.ProgressSpinnerUtils;

import java.lang.reflect.Method;

public class WebContentActivity extends BaseTalnoRenActivity {

	/**
	 * Key under which callers put the URL to load. Being protected, it is also visible to classes
	 * in the same package.
	 */
	protected static final String EXTRA_URL = "EXTRA_URL";

	private WebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, true, true);
		setContentView(R.layout.activity_more_info);

		_webView = (WebView) findViewById(R.id.more_info_webview);
		// Must come after findViewById, because setupWebView uses _webView and loads the URL at
		// once.
		setupWebView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
			
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getSupportActionBar().hide();

			// Posts the scroll to run 500 ms later on the main thread's looper rather than
			// immediately; it scrolls to the fixed vertical offset shown.
			Handler scrollHandler = new Handler();
		    scrollHandler.postDelayed(new Runnable() {
		        public void run() {
		        	_webView.scrollTo(0, 13370);
		        }
		    }, 500);
		}
		else
		{
			getSupportActionBar().show();
		}

		// Asks for the options menu to be rebuilt after the action bar visibility changes.
		supportInvalidateOptionsMenu(); 
	}	
	
	@Override
	protected void onPause() {
	    super.onPause();
	    callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    callHiddenWebViewMethod("onResume");
	}


	// Calls a WebView method by name; on failure clears the page instead.
	private void callHiddenWebViewMethod(String name){
	    if (_webView != null){ 
	        try {
	            // getMethod finds only public methods with no parameters. A missing method or a
	            // failed invoke falls through to the catch.
	            Method method = WebView.class.getMethod(name);
	            method.invoke(_webView);
	        } catch (Exception e) {
	            // Loading empty HTML replaces the current page content.
	            _webView.loadData("","text/html","utf-8");
	        }
	    }
	}
	
	private void setupWebView() {

		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Plugin state is set only below KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}
		_webView.setWebChromeClient(new WebChromeClient());
    	_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// One dialog is created here and captured by the client below. Every page finish and every
		// error dismisses it through the safe helper, so repeated dismissals go through that
		// helper too.
		final ProgressDialog progressDialog = ProgressSpinnerUtils.showProgressDialog(this, true, true);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressSpinnerUtils.safeDismissProgressDialog(progressDialog);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ProgressSpinnerUtils.safeDismissProgressDialog(progressDialog);
				final AlertDialog alertDialog = new AlertDialog.Builder(WebContentActivity.this).create();
				alertDialog.setTitle(android.R.string.dialog_alert_title);
				alertDialog.setMessage(description);
				// The OK listener does nothing, so tapping the button just closes the dialog.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});
		// If EXTRA_URL is absent, getStringExtra returns null and that null is passed to loadUrl.
		_webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
