/*
 * Replaces Robolectric's static nativeList for SDK 34 and up. It post-processes the base shadow's
 * result instead of reading assets itself. Splitting on '/' keeps only the first path segment, and
 * distinct drops repeats. Several files under one folder therefore collapse to that folder's name,
 * listed once. A null result passes through unchanged.
 */
package com.obvador.familyphoto.assets;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * AssetManager.list as on a device: Robolectric's reading of the APK finds sub-folders only through zip
 * folder entries, which aapt does not write, so list("common_bg/basic") gave "paper/paper_1.png", ... for
 * "paper". Each name is cut at its first '/'. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        return names == null ? null : Arrays.stream(names).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
    }
}
