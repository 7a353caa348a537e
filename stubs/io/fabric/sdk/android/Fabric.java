// Stand-in for the Fabric SDK, which no reachable registry serves: it only logs the start of the
// kits it is given and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }
}
