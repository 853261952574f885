// Plain stand-in for Firebase Performance (network instrumentation), which no registry serves here: it measures
// nothing and hands the call or connection through unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Lacks the SDK's openStream and getContent.
 */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
