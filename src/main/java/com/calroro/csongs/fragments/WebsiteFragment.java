/*
 * Shows a web page inside a fragment. onCreateView inflates and pads the layout, then builds the
 * URL from the arguments plus a stored user id. It configures a WebView with JavaScript, file
 * access and storage settings, then loads the URL. Links followed in the page open in the same
 * WebView, and the view is set visible 1.5 seconds after each page finishes.
 */
package com.calroro.csongs.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebsiteFragment extends Fragment {
	Context context;
	View rootView;
	WebView webView;
	public static final String KEY_WEBSITE_URL = "KEY_WEBSITE_URL";
	/**
	 * Kept when the fragment has no arguments; otherwise replaced in loadArguments.
	 */
	private String websiteUrl = "http://www.google.com";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_website, container, false);
		// Must be set before setViewPadding and loadArguments, which both read context.
		context = getActivity();
		setViewPadding();
		loadArguments();
		webView = (WebView) rootView.findViewById(R.id.webView);

		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including ones reached through links; the
				// visibility change is posted 1500 ms later to the thread that created the
				// Handler.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						webView.setVisibility(View.VISIBLE);
					}
				}, 1500l);
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// Invoked reflectively since these settings may be missing on some API levels
		try {
			Method m1 = WebSettings.class.getMethod("setDomStorageEnabled",
					Boolean.TYPE);
			m1.invoke(settings, Boolean.TRUE);

			Method m2 = WebSettings.class.getMethod("setDatabaseEnabled",
					Boolean.TYPE);
			m2.invoke(settings, Boolean.TRUE);

			Method m3 = WebSettings.class.getMethod("setDatabasePath",
					String.class);
			m3.invoke(settings, "/data/data/" + context.getPackageName()
					+ "/databases/");

			Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize",
					Long.TYPE);
			// 1024 * 1024 * 8 is 8,388,608, passed where setAppCacheMaxSize takes a long.
			m4.invoke(settings, 1024 * 1024 * 8);

			Method m5 = WebSettings.class.getMethod("setAppCachePath",
					String.class);
			m5.invoke(settings, "/data/data/" + context.getPackageName()
					+ "/cache/");

			Method m6 = WebSettings.class.getMethod("setAppCacheEnabled",
					Boolean.TYPE);
			m6.invoke(settings, Boolean.TRUE);

		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
		// If any lookup or call in the try block throws, the settings after it are skipped, but
		// the page still loads here.
		webView.loadUrl(websiteUrl);
		return rootView;
	}

	private void loadArguments() {
		// With arguments, the URL is the KEY_WEBSITE_URL string (or the default if that key is
		// absent) followed directly by the stored KEY_USER_ID value, or by nothing if none is
		// stored.
		if (getArguments() != null)
			websiteUrl = getArguments().getString(KEY_WEBSITE_URL,
					"http://www.google.com")
					+ Prefs.getString(context, "KEY_USER_ID", "");
	}

	@Override
	public void onResume() {
		setViewPadding();
		super.onResume();
	}

	private void setViewPadding() {
		rootView.setPadding(0, Utils.getDpiFromPixel(context, 56), 0,
				Utils.getDpiFromPixel(context, 56));
	}
}
