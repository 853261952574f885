package com.obvador.familyphoto;

/** What Android's build would generate: the fields that the code reads. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obvador.familyphoto";
}
