// Stand-in for the Flurry analytics SDK: nothing is sent anywhere. Each call logs one line under
// the tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
		Log.i("Flurry", "setLogEnabled " + enabled);
	}

	public static void init(Context context, String apiKey) {
		Log.i("Flurry", "init " + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.i("Flurry", "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "onEndSession");
	}
}
