/*
 * Drives the app's screens in order under Robolectric and prints a text dump of each. The order is
 * the launcher, the welcome screen (whose confirm button is pressed through its script bridge),
 * the web screen the launcher starts next, an article, push settings and the subscription screen.
 * Helpers wait for started activities, build activities and idle them, and walk view trees. It
 * asserts nothing except that an expected activity does start.
 */
package com.zalverel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ml.Montparnasse.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.LauncherActivity;
import com.zalverel.activity.PushSettingsActivity;
import com.zalverel.activity.SubscriptionActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the site stand-in and prints what each screen shows.
 * Not a test: run it with mvn -B test -Dtest=AppRun (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * Polls up to 200 times, 50 ms apart, for about 10 seconds. Each pass first runs queued
     * main-looper work, so results posted from background threads are delivered. It then takes the
     * next intent the activity started.
     */
    private static Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        // Ends the run when nothing starts in time.
        throw new AssertionError("nothing started from " + from);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible. The extra idle then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n== " + type.getSimpleName());
        return activity;
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its children, so the dump shows only what is on
        // screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // Prints the last loaded URL. Failing that, it prints the base URL and data of the
            // last loadDataWithBaseURL, or nothing when the view has loaded nothing.
            System.out.println(indent + "[web] " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadDataWithBaseURL() == null ? "" : web.getLastLoadDataWithBaseURL().baseUrl
                    + "\n" + indent + "      " + web.getLastLoadDataWithBaseURL().data));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof Switch ? (((Switch) view).isChecked() ? " [on]" : " [off]") : "";
            // Switches also get their on/off state, so a push preference shows in the dump.
            System.out.println(indent + ((TextView) view).getText() + state);
        }
        // A WebView is a ViewGroup, but its children are not walked because its content was
        // printed above.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("Site stand-in at " + TestSite.use());
        LauncherActivity launcher = open(LauncherActivity.class, null);
        Intent welcome = next(launcher);
        Activity screen = open(WelcomeScreenActivity.class, welcome);
        print(screen.getWindow().getDecorView(), "");
        // The welcome page's button calls a Java object registered under mlConfirmButton. The run
        // takes that object from the shadow and calls performClick on it by reflection, as page
        // script would.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("mlConfirmButton");
        Method confirm = bridge.getClass().getMethod("performClick");
        // Allows the call even when the bridge's class is not public.
        confirm.setAccessible(true);
        confirm.invoke(bridge);
        System.out.println("(confirmed)");
        // The launcher waits on the welcome screen's result, and RESULT_OK lets it go on to start
        // the next screen.
        shadowOf(launcher).receiveResult(welcome, Activity.RESULT_OK, new Intent());
        screen = open(WebActivity.class, next(launcher));
        print(screen.getWindow().getDecorView(), "");

        ArticleActivity article = open(ArticleActivity.class,
                new Intent().putExtra(ArticleActivity.EXTRA_POST_ID, 1));
        // The first child of the article's txt_descr_art container is the web view. This waits up
        // to 100 × 50 ms for the post to be loaded into it.
        for (int i = 0; i < 100 && shadowOf((WebView) ((ViewGroup) article.findViewById(R.id.txt_descr_art))
                .getChildAt(0)).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(article.getWindow().getDecorView(), "");

        PushSettingsActivity push = open(PushSettingsActivity.class, null);
        ListView tags = push.findViewById(R.id.tag_list);
        // A ListView creates row views only during layout. Measuring it and laying it out at 1000
        // × 2000 makes its rows appear in the dump.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 2000);
        print(push.getWindow().getDecorView(), "");

        print(open(SubscriptionActivity.class, null).getWindow().getDecorView(), "");
    }
}
