// Stand-in for Fabric (io.fabric.sdk.android), written from its callers (LogoActivity). Nothing is recorded or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
