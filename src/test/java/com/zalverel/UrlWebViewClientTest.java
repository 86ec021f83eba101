package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.*;

import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.tools.*;
import com.zalverel.views.MLWebView;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlWebViewClientTest implements LoadUrlErrorListener {
    private static final String URL = "http://localhost/";
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit builds a new instance for every test method, so each test gets its own activity, web
     * view and empty event list.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final MLWebView webView = new MLWebView(activity);

    /**
     * Internet and load errors record their message, while the other, authorization and success
     * callbacks record fixed markers.
     */
    public void onInternetError(String s) { events.add(s); }
    public void onAnotherError() { events.add("other"); }
    public void onAuthorizationError(String s) { events.add("auth"); }
    public void onLoadError(String s) { events.add(s); }
    public void onLoadSuccessful() { events.add("ok"); }

    /**
     * With ignoreForbidden true, a 403 produces no event, as httpErrorsAreSorted shows.
     */
    private UrlWebViewClient client(boolean ignoreForbidden) {
        return new UrlWebViewClientBuilder().setContext(activity).setWebView(webView)
                .setIgnoreForbidden(ignoreForbidden).setLoadUrlErrorListener(this).build();
    }

    /**
     * Registers for "updated-oauth-state" before following the link. It returns the "granted"
     * extra, or null if no broadcast comes within about ten seconds. The client must return true
     * for the piano link so the web view does not load it itself.
     */
    private Boolean signIn(String token) throws Exception {
        final Boolean[] granted = new Boolean[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                granted[0] = i.getBooleanExtra("granted", false);
            }
        }, new IntentFilter("updated-oauth-state"));
        assertTrue(client(false).shouldOverrideUrlLoading(webView, "piano://login?token=" + token));
        for (int i = 0; i < 100 && granted[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return granted[0];
    }

    private void http(UrlWebViewClient client, int status) {
        http(client, status, true);
    }

    private void http(UrlWebViewClient client, int status, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> mainFrame);
        // The reason phrase is always "x", yet events read like "500 Internal Server Error", so
        // messages come from the status code alone.
        client.onReceivedHttpError(webView, request, new WebResourceResponse(null, null, status, "x", null, null));
    }

    @Test
    public void pianoLinkVerifiesTheToken() throws Exception {
        String token = new String(new java.net.URL(TestSite.use() + "/piano/login").openStream().readAllBytes())
                .replaceAll("(?s).*piano://login\\?token=([^\"]+)\".*", "$1");
        // A forged token is refused and leaves the authorization header and the refresh token
        // empty.
        assertEquals(false, signIn("forged"));
        assertEquals("", AuthorizeFunctions.getAuthorizationHeader());
        assertEquals("", AuthorizeFunctions.getRefreshToken());
        // The site's own token is granted. It becomes the authorization header, a refresh token is
        // stored and the token counts as unexpired.
        assertEquals(true, signIn(token));
        assertEquals(token, AuthorizeFunctions.getAuthorizationHeader());
        assertFalse(AuthorizeFunctions.getRefreshToken().isEmpty());
        assertFalse(AuthorizeFunctions.isTokenExpired());
    }

    @Test
    public void otherSchemesOpenOutside() {
        String mail = "mailto:desk@example.org";
        assertTrue(client(false).shouldOverrideUrlLoading(webView, mail));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(mail, intent.getDataString());
        // No app takes the link: nothing opens, and nothing is thrown.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client(false).shouldOverrideUrlLoading(webView, mail));
    }

    @Test
    public void validationHeaderIsStored() {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse(URL) : Collections.singletonMap("x-ml-validation", "V"));
        client(false).shouldInterceptRequest(webView, request);
        assertEquals("V", AuthorizeFunctions.getAuthorizationHeader());
    }

    @Test
    public void httpErrorsAreSorted() {
        AuthorizeFunctions.setAuthorizationHeader("T");
        UrlWebViewClient client = client(false);
        // A failed image or script on a loaded page is not the page's failure.
        http(client, 401, false);
        http(client, 503, false);
        assertEquals("T", AuthorizeFunctions.getAuthorizationHeader());
        // Main-frame errors are sorted as follows. 401 clears the stored header and reports
        // "auth". 404 reports nothing. 500 and 400 report status lines. On the lenient client, 403
        // reports nothing and 502 is still reported.
        http(client, 401);
        assertEquals("", AuthorizeFunctions.getAuthorizationHeader());
        http(client, 404);
        http(client, 500);
        http(client, 400);
        UrlWebViewClient lenient = client(true);
        http(lenient, 403);
        http(lenient, 502);
        assertEquals(List.of("auth", "500 Internal Server Error", "400 Bad Request", "502 Bad Gateway"), events);
    }

    @Test
    public void offlineIsAnInternetErrorAndTheRestAnotherError() {
        UrlWebViewClient client = client(false);
        // ERROR_HOST_LOOKUP counts as an internet error and carries its description. ERROR_TIMEOUT
        // falls under another error.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "slow", URL);
        assertEquals(List.of("offline", "other"), events);
    }

    @Test
    public void successIsReportedOnlyForACleanLoad() {
        UrlWebViewClient client = client(false);
        // An HTTP error after a page start suppresses "ok" at commit. The next onPageStarted
        // clears that, so the clean load reports "ok".
        client.onPageStarted(webView, URL, null);
        http(client, 500);
        client.onPageCommitVisible(webView, URL);
        client.onPageStarted(webView, URL, null);
        client.onPageCommitVisible(webView, URL);
        assertEquals(List.of("500 Internal Server Error", "ok"), events);
    }
}
