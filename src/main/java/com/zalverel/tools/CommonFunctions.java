/*
 * Static helpers used across the app: connectivity checks, URL classification, fetching a JSON
 * message or the remote config over HTTP, a per-session post counter, category filter checks from
 * resources, and typed preference reads and writes. checkDifferenceAndPut is the shared write path
 * for this class and AuthorizeFunctions; it skips a write when the stored value already matches.
 * getSettings downloads the config, stores it, stamps the update time and then activates
 * analytics.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ml.Montparnasse.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.utils.SettingsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CommonFunctions {
    public static boolean downloading = false;

    /**
     * Type tags for checkDifferenceAndPut. Any other tag makes it apply an empty edit.
     */
    static final String CONFIG_TYPE_BOOL = "bool";
    static final String CONFIG_TYPE_STRING = "string";
    private static final String CONFIG_TYPE_INT = "int";

    private static final String PDF_SUFFIX = ".pdf";

    public static boolean hasInternet(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The result is false when there is no active network.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnectedOrConnecting();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            return hasInternet(BaseApplication.getContext());
        }

        return false;
    }

    /**
     * Parses the trailing run of digits, so "post-123" gives 123. With no trailing digits the
     * substring is "", and parseInt throws, as it also does for values beyond int range.
     */
    public static int getID(String inputStr) {
        int i = inputStr.length();

        while (i > 0 && Character.isDigit(inputStr.charAt(i - 1))) {
            i--;
        }

        return Integer.parseInt(inputStr.substring(i));
    }

    public static boolean hasImageSuffix(String url) {
        // Lowercasing lets ".JPG" and ".PNG" match.
        url = url.toLowerCase();

        if (url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif")) {
            return true;
        }

        // Image extension followed by a query string
        if (url.contains(".jpeg") && url.contains("?")) {
            // For "a.jpg?w=1", ".jpg" is at 1 and "?" at 5, so it counts as an image. For
            // "a?f=b.jpg&x", neither test passes.
            if (url.indexOf(".jpeg") < url.indexOf("?")) {
                return true;
            }
        }
        if (url.contains(".png") && url.contains("?")) {
            if (url.indexOf(".png") < url.indexOf("?")) {
                return true;
            }
        }
        if (url.contains(".jpg") && url.contains("?")) {
            if (url.indexOf(".jpg") < url.indexOf("?")) {
                return true;
            }
        }
        if (url.contains(".gif") && url.contains("?")) {
            if (url.indexOf(".gif") < url.indexOf("?")) {
                return true;
            }
        }

        return false;
    }

    static boolean hasPdfSuffix(String url) { return url.toLowerCase().endsWith(PDF_SUFFIX); }

    /**
     * Returns the JSON "message" field of the response. It returns null on a network error, a body
     * that is not JSON, or a missing field. The status code is not checked, so an error body that
     * carries "message" is returned as well.
     */
    public static String getJsonMessageFromUrl(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                .build();

        // The header is sent even when no token is stored, with an empty value.
        Request.Builder getRequest = new Request.Builder()
                .header("x-ml-validation", AuthorizeFunctions.getAuthorizationHeader())
                .url(url);

        ResponseBody responseBody;

        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(getRequest.build()));
            responseBody = response.body();

        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        JSONObject json = null;

        try {
            // string() reads the whole body into memory.
            json = new JSONObject(responseBody.string());

            if (json.has("message")) {
                return json.getString("message");
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        return null;
    }

    public static void updatingLoadedPages() {
        // Receivers listening for "updated-auth-state" reload their content.
        Intent intent = new Intent("updated-auth-state");
        intent.putExtra("message", "Auth state updated!");
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    public static void addPostsPerSession() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        // Increments the stored count. apply updates the in-memory value at once and writes to
        // disk later.
        Integer counter = settings.getInt("posts_per_session", 0)+1;
        editor.putInt("posts_per_session", counter);
        editor.apply();
    }

    public static Integer getPostsPerSession() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getInt("posts_per_session", 0);
    }

    public static void resetPostsPerSession() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("posts_per_session", 0);
        editor.apply();
    }

    public static boolean isCategoryFilterSet(Context mContext) {
        String filter = mContext.getResources().getString(R.string.category_filter);
        // An empty filter or "all" means no category filter is set.
        return filter.length() != 0 && !filter.equals("all");
    }

    public static boolean isCategoryInFilter(Context mContext, Category category) {
        String filter = mContext.getResources().getString(R.string.category_filter);
        if (filter.length() != 0 && !filter.equals("all")) {
            // The filter is a comma-separated list of ids or slugs, each trimmed. "12, news"
            // matches id 12 or slug "news".
            String[] categories = filter.split(",");

            for (String categoryId : categories) {
                if (String.valueOf(category.getId()).equals(categoryId.trim()) ||
                        category.getSlug().equals(categoryId.trim())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts a Boolean as is, the integer 1, or the string "1". Anything else, including the
     * string "true", gives the default.
     */
    private static boolean getBooleanValue(JSONObject jsonSrc, String name, boolean def) {
        Object value = jsonSrc.opt(name);
        if (value != null) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof Integer) {
                return (Integer) value == 1;
            } else if (value instanceof String) {
                return value.equals("1");
            }
        }

        return def;
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type. That is logged,
     * and the default is returned.
     */
    static boolean getBooleanPreference(SharedPreferences settings, String name, boolean defValue) {
        try {
            return settings.getBoolean(name, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return defValue;
    }

    private static int getIntPreference(SharedPreferences settings, String name, int defValue) {
        try {
            return settings.getInt(name, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return defValue;
    }

    private static String getStringPreference(SharedPreferences settings, String name, String defValue) {
        try {
            return settings.getString(name, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return defValue;
    }

    /**
     * Writes a preference only when it is missing or differs. Value must match the tag's type, or
     * the cast throws ClassCastException.
     */
    static void checkDifferenceAndPut(SharedPreferences settings, String type, String name, Object value) {
        SharedPreferences.Editor editor = settings.edit();

        switch(type) {
            case CONFIG_TYPE_BOOL:
                // The contains check is needed because a missing key reads as the default. Without
                // it, a first write of false (or 0, or "") would be skipped.
                if (settings.contains(name)) {
                    boolean currentValue = getBooleanPreference(settings, name, false);
                    if ((Boolean) value == currentValue) {
                        return;
                    }
                }
                editor.putBoolean(name, (Boolean) value);
                break;
            case CONFIG_TYPE_INT:
                if (settings.contains(name)) {
                    int currentValue = getIntPreference(settings, name, 0);
                    if ((Integer) value == currentValue) {
                        return;
                    }
                }
                editor.putInt(name, (Integer) value);
                break;
            case CONFIG_TYPE_STRING:
                if (settings.contains(name)) {
                    String currentValue = getStringPreference(settings, name, "");
                    if (value.equals(currentValue)) {
                        return;
                    }
                }
                editor.putString(name, (String) value);
                break;
        }

        // apply writes asynchronously.
        editor.apply();
    }

    /**
     * This does blocking network I/O. On the main thread Android throws
     * NetworkOnMainThreadException, which the catch below absorbs.
     */
    public static void getSettings(Context context) {
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String data = null;
        JSONObject settings = null;

        try {
            url = new URL(SettingsUtils.getConfigUrl());
            urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

            // Any non-200 response reads the error stream; its body is not stored as config.
            if (urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();
            } else {
                in = urlConnection.getErrorStream();
            }

            if(in!=null) {
                data = readStream(in);
            }

            // Only a 200 body is parsed as config.
            if (data != null && urlConnection.getResponseCode() == 200) {
                settings = new JSONObject(data);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        try {
            SharedPreferences sp = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (settings != null) {
                // The config is stored as its JSON text, and only when it differs from the stored
                // copy.
                CommonFunctions.checkDifferenceAndPut(sp, CommonFunctions.CONFIG_TYPE_STRING, "config", settings.toString());
            }

            Calendar calendar = Calendar.getInstance();
            // Set even when the download failed, so the stamp marks the last attempt.
            long updateTime = calendar.getTimeInMillis();

            editor.putLong("settings_update_time", updateTime).apply();
            editor.commit();

            EventsTracker.getTracker().activateAnalytics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" becomes "ab". The platform default charset is
     * used. An IOException returns what was read so far.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Builds a form-encoded string such as "q=a+b" for {q: "a b"}. Pairs follow HashMap iteration
     * order, not insertion order.
     */
    public static String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
