/*
 * Builds a UrlWebViewClient from values set through chained setters, each of which returns the
 * builder itself. The client's constructor is package-private, so code outside com.zalverel.tools
 * has to create it through this builder. Values can be set in any order. Whatever is still unset
 * when build is called is passed on as null, or as false for ignoreForbidden.
 */
package com.zalverel.tools;

import android.app.Activity;

import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.views.MLWebView;

public class UrlWebViewClientBuilder {
	private Activity context;
	private MLWebView webView;
	/**
	 * Defaults to false, so 400 and 403 responses are reported unless this is turned on.
	 */
	private boolean ignoreForbidden;
	private NativeFunctionsListener nativeFunctionsListener;
	private LoadUrlErrorListener loadUrlErrorListener;

	public UrlWebViewClientBuilder setContext(Activity context) {
		this.context = context;
		return this;
	}

	public UrlWebViewClientBuilder setWebView(MLWebView webView) {
		this.webView = webView;
		return this;
	}

	public UrlWebViewClientBuilder setIgnoreForbidden(boolean ignoreForbidden) {
		this.ignoreForbidden = ignoreForbidden;
		return this;
	}

	public UrlWebViewClientBuilder setNativeFunctionsListener(NativeFunctionsListener nativeFunctionsListener) {
		this.nativeFunctionsListener = nativeFunctionsListener;
		return this;
	}

	public UrlWebViewClientBuilder setLoadUrlErrorListener(LoadUrlErrorListener loadUrlErrorListener) {
		this.loadUrlErrorListener = loadUrlErrorListener;
		return this;
	}

	public UrlWebViewClient build() {
		// Each call creates a new client from the current values, so one builder can produce
		// several clients.
		return new UrlWebViewClient(context, webView, ignoreForbidden, nativeFunctionsListener, loadUrlErrorListener);
	}
}
