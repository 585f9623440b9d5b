// Stand-in for the host: a Robolectric shadow of Fresco's native-library loader. The Robolectric host has no
// native library folder, so SoLoader.init would fail inside Fresco.initialize; here it loads nothing.
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
