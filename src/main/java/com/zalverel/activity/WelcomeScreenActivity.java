/*
 * Shows a welcome page from the URL passed under WELCOME_SCREEN_URL_EXTRA in a WebView with
 * JavaScript enabled, and waits for the page to call performClick on the object it exposes as
 * "mlConfirmButton". That call records the press in preferences, runs SdkInitializer with the
 * stored push preference, and finishes with RESULT_OK and status "OK". An error layout shows when
 * there is no connection at start, and its retry button reloads only once a connection is present.
 * Back steps through web history and otherwise moves the task to the background instead of
 * finishing.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ml.Montparnasse.R;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SdkInitializer;

public class WelcomeScreenActivity extends BaseFragmentActivity {
    /**
     * Package-private key under which starting code passes the page URL.
     */
    static final String WELCOME_SCREEN_URL_EXTRA = "welcome_screen_url";
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        final String welcomeScreenUrl = getIntent().getStringExtra(WELCOME_SCREEN_URL_EXTRA);
        // A missing URL is treated as a programming error and stops the activity at startup.
        if (welcomeScreenUrl == null) {
            throw new RuntimeException( "Welcome screen url was not passed" );
        }
        webView = findViewById(R.id.webview);
        final RelativeLayout layout_error = findViewById(R.id.layout_error);
        final Button retry = layout_error.findViewById(R.id.btn_retry_connection);

        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this object as mlConfirmButton; only methods annotated with
        // @JavascriptInterface are callable, and WebView calls them on its own background thread,
        // not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick()
            {
                final MySharedPreferences mySharedPreferences = new MySharedPreferences(getBaseContext());
                mySharedPreferences.setPreferenceWelcomeScreenPressed();
                // Starts the SDKs with the stored push preference once the welcome screen is
                // confirmed.
                SdkInitializer.init(WelcomeScreenActivity.this, mySharedPreferences.getPreferencesPush());
                final Intent intent = new Intent();
                intent.putExtra("status", "OK");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, "mlConfirmButton");
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(welcomeScreenUrl);
        retry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if(CommonFunctions.hasInternet(getBaseContext()))
                {
                    layout_error.setVisibility(View.GONE);
                    webView.loadUrl(welcomeScreenUrl);
                }
                else
                {
                    Toast.makeText( getBaseContext(), getResources().getString( R.string.error_internet ), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The page load above starts either way; this only chooses whether the error layout covers
        // it.
        if (CommonFunctions.hasInternet(getApplicationContext())) {
            layout_error.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        // A null data intent is ignored for every request code.
        if ( data == null ) return;

        // For request code 2 with data, passes RESULT_OK up with an empty intent and closes.
        if ( requestCode == 2 )
        {
            setResult( Activity.RESULT_OK, new Intent() );
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // On the first page, back moves the whole task to the background, so this screen stays and
        // no result is set.
        if(webView.canGoBack()){
            webView.goBack();
        }else
            super.moveTaskToBack(true);
    }
}
