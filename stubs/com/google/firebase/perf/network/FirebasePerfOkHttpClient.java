// Plain stand-in for Firebase Performance (network instrumentation), which no registry serves here: it measures
// nothing and hands the call or connection through unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Response;

/**
 * No enqueue, unlike the SDK class.
 */
public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
