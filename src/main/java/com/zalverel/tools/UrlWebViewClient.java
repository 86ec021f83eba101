package com.zalverel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.views.MLWebView;

import org.apache.hc.core5.http.impl.EnglishReasonPhraseCatalog;

public class UrlWebViewClient extends ZalverelWebViewClient {

	private Context context;
	private boolean ignoreForbidden;
	/**
	 * Starts false so a load with no error callbacks counts as a success.
	 */
	private boolean isLoadingError = false;
	private LoadUrlErrorListener loadUrlErrorListener;

	UrlWebViewClient(Activity context, MLWebView view, boolean ignoreForbidden, NativeFunctionsListener listener,
					 LoadUrlErrorListener loadUrlErrorListener) {
		super(context, view, listener);
		this.context = context;
		this.ignoreForbidden = ignoreForbidden;
		this.loadUrlErrorListener = loadUrlErrorListener;
	}

	/**
	 * Handles piano:// links by passing their token on, and opens any other non-http(s) link
	 * in an external app.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load http and https itself. Returning true means this
		// method has handled the link.
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			if (url.startsWith("piano://")) {
				Uri uri = Uri.parse(url);
				String token = uri.getQueryParameter("token");
				if (token != null && !token.isEmpty()) {
					AuthorizeFunctions.updateOAuthState(token);
				}
				return true;
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the link: nothing opens.
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// This runs for every request, subresources included, and on a background thread rather
		// than the UI thread. Only a non-empty header value is passed on.
		String authorization = request.getRequestHeaders().get("x-ml-validation");
		if (authorization != null && !authorization.isEmpty()) {
			AuthorizeFunctions.setAuthorizationHeader(authorization);
		}
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		isLoadingError = true;
		// A failed host lookup goes to onInternetError with the WebView's description. Every other
		// error code goes to onAnotherError.
		if (errorCode == ERROR_HOST_LOOKUP)
			loadUrlErrorListener.onInternetError(description);
		else
			loadUrlErrorListener.onAnotherError();
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		// Only the page itself counts, not its images or scripts.
		if (!request.isForMainFrame()) {
			return;
		}

		// When ignoreForbidden is set, 403 and 400 are dropped here, before the logout or error
		// reporting below.
		if ((errorResponse.getStatusCode() == 403 || errorResponse.getStatusCode() == 400) && ignoreForbidden) {
			return;
		}

		// The null locale gives the English phrase. For example, 503 gives "Service Unavailable",
		// so the message is "503 Service Unavailable".
		String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(errorResponse.getStatusCode(), null);
		// A 401 does not set isLoadingError, so the success callbacks can still fire after this.
		if (errorResponse.getStatusCode() == 401) {
			AuthorizeFunctions.authorizationLogout();
			loadUrlErrorListener.onAuthorizationError(view.getUrl());
		}
		// Covers 400 and 402 to 599 except 404. So 404, 401 and codes below 400 never reach
		// onLoadError.
		if (errorResponse.getStatusCode() == 400
				|| (errorResponse.getStatusCode() > 401 && errorResponse
				.getStatusCode() != 404 && errorResponse.getStatusCode() <= 599)) {
			isLoadingError = true;
			loadUrlErrorListener.onLoadError(errorResponse.getStatusCode() + " " + reason);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Clearing the flag here stops an error from the previous load from suppressing this
		// load's success report.
		isLoadingError = false;
	}

	@Override
	public void onPageCommitVisible(WebView view, String url) {
		// onPageCommitVisible exists only from API 23 (M). onPageFinished checks the opposite
		// condition, so each API level reports success through only one of the two.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLoadingError) {
			loadUrlErrorListener.onLoadSuccessful();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isLoadingError) {
			loadUrlErrorListener.onLoadSuccessful();
		}
	}
}
