/*
 * Shows one site page in a web view. Builder packs a URL and a NavigationType into the fragment's
 * arguments. onCreateView turns on JavaScript and DOM storage, wires a web view client that
 * reports back through this fragment's two listener interfaces, and loads the URL with
 * AuthorizeFunctions' headers. Those callbacks drive a loading view and an error layout, whose
 * retry button reloads the page once a connection is present.
 */
package com.zalverel.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.Montparnasse.R;
import com.zalverel.activity.WebActivity;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UrlWebViewClientBuilder;
import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

/**
 * A site page in a web view, loaded with the reader's headers, with an error overlay to retry.
 */
public class WebFragment extends Fragment implements NativeFunctionsListener, LoadUrlErrorListener {
    /**
     * Keys shared by Builder, which writes them, and onCreateView, which reads ARG_URL.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_TYPE = "type";

    private MLWebView webView;
    private View loading;
    private View layoutError;
    private TextView errorText;

    public static class Builder {
        private String url;
        private NavigationType type = NavigationType.LINK;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setType(NavigationType type) {
            this.type = type;
            return this;
        }

        public WebFragment build() {
            Bundle arguments = new Bundle();
            arguments.putString(ARG_URL, url);
            // Stored as the enum's name text, which NavigationType.fromString can turn back into
            // the value.
            arguments.putString(ARG_TYPE, type.toString());
            WebFragment fragment = new WebFragment();
            // Keeping the values in arguments rather than fields lets them survive the system
            // recreating the fragment.
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public MLWebView getWebView() {
        return webView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.webview);
        loading = view.findViewById(R.id.web_loading);
        layoutError = view.findViewById(R.id.layout_error);
        errorText = layoutError.findViewById(R.id.error_text);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new ZalverelChromeClient(getActivity(), null));
        // The client reports loading through OnHandleUrlStart and OnHandleUrlEnd, and failures
        // through the LoadUrlErrorListener methods below, all on this fragment.
        webView.setWebViewClient(new UrlWebViewClientBuilder()
                .setContext(getActivity())
                .setWebView(webView)
                .setIgnoreForbidden(false)
                .setNativeFunctionsListener(this)
                .setLoadUrlErrorListener(this)
                .build());
        layoutError.findViewById(R.id.btn_retry_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, the error layout stays up and only a toast is shown.
                if (CommonFunctions.hasInternet(getActivity())) {
                    layoutError.setVisibility(View.GONE);
                    // Retries the web view's current URL when it has one, and the argument URL
                    // otherwise, for example when no page was ever reached.
                    load(webView.getUrl() != null ? webView.getUrl() : getArguments().getString(ARG_URL));
                } else {
                    Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Every new view loads the page afresh, including one recreated by the framework.
        load(getArguments().getString(ARG_URL));
        return view;
    }

    private void load(String url) {
        if (url != null) {
            // The same headers go with the first load and with every retry.
            webView.loadUrl(url, AuthorizeFunctions.getHttpHeaders());
        }
    }

    /**
     * The message is set before the layout is shown, so old text never appears.
     */
    private void showError(String message) {
        errorText.setText(message);
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnHandleUrlStart() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnHandleUrlEnd() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onInternetError(String description) {
        showError(description);
    }

    @Override
    public void onAnotherError() {
        // A generic error does not overwrite a message already on screen, for example one from
        // onInternetError.
        if (layoutError.getVisibility() != View.VISIBLE) {
            showError(getString(R.string.error_internet));
        }
    }

    /**
     * The reader was signed out: the other loaded pages are told to reload.
     */
    @Override
    public void onAuthorizationError(String url) {
        CommonFunctions.updatingLoadedPages();
    }

    @Override
    public void onLoadError(String message) {
        showError(message);
    }

    @Override
    public void onLoadSuccessful() {
        // A successful load clears any error left from an earlier attempt.
        layoutError.setVisibility(View.GONE);
        // Only WebActivity has a history menu to refresh; in any other host this step is skipped.
        if (getActivity() instanceof WebActivity) {
            ((WebActivity) getActivity()).changeHistoryMenu();
        }
    }
}
