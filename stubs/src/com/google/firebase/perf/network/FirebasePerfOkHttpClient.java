// Stand-in for Firebase Performance Monitoring's OkHttp instrumentation, used
// because the real Firebase library can't be had here. Calls pass straight
// through, unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
