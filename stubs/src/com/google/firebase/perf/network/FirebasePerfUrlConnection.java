// Stand-in for Firebase Performance Monitoring's URLConnection
// instrumentation, used because the real Firebase library can't be had here.
// Connections are handed back unchanged, unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
