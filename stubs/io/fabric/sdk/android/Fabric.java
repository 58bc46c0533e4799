/*
 * Stand-in for Fabric (not served): starts the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onInitialize(context);
        }
    }

    public abstract static class Kit {
        protected abstract void onInitialize(Context context);
    }
}
