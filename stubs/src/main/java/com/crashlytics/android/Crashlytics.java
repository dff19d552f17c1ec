// Stand-in for the Crashlytics kit (com.crashlytics.android), written from its callers (LogoActivity). No crash is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
