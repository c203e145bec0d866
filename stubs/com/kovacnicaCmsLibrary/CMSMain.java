// Stand-in for the ad CMS library: no ad network or server is reached. An action ID has an ad only
// once a caller puts it into readyActionIDs; a field's value comes from fieldValues, which a caller
// fills. Each call logs one line under the tag "CMS" with its arguments.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMSMain {

	public interface CMSMainInterface {
		void onCMSReady(boolean isReady);
		void fullScreenADdisplayedForActionID(String actionID);
		void fullScreenADclosedForActionID(String actionID);
		void nativeAvaiableForActionID(String actionID);
		void bannerAvaiableForActionID(String actionID);
		void bannerUnavaibleForActionID(String actionID);
		void stickeeAvaiableForActionID(String actionID);
		void stickeeViewAvaiableForActionID(String actionID);
		void onRewardForVideo();
		void onGetCurrentServerTime(Date time);
		void hideLoading();
	}

	/** Action IDs that have an ad; empty at start. */
	public static final Set<String> readyActionIDs = new HashSet<>();
	/** Field values, keyed by List.of(optionID, fieldID). */
	public static final Map<List<String>, String> fieldValues = new HashMap<>();

	private static CMSMainInterface listener;

	private static void log(String call, Object... args) {
		Log.i("CMS", call + " " + Arrays.asList(args));
	}

	private static boolean ready(String call, String actionID) {
		log(call, actionID);
		return readyActionIDs.contains(actionID);
	}

	public static void startCMS(boolean fromServer, String fbStartInterEmbed, String appLovinStartInterEmbed, boolean crossPromotion) {
		log("startCMS", fromServer, fbStartInterEmbed, appLovinStartInterEmbed, crossPromotion);
	}

	public static void pause(Activity activity) {
		log("pause");
	}

	public static void resume(Activity activity, CMSMainInterface cmsListener) {
		log("resume");
		listener = cmsListener;
	}

	public static boolean isADreadyForActionID(Activity activity, String actionID) {
		return ready("isADreadyForActionID", actionID);
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		return ready("showInterstitialForActionID", actionID);
	}

	public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
		return ready("showVideoRewardlForActionID", actionID);
	}

	public static boolean showStickeeForActionID(Activity activity, String actionID) {
		return ready("showStickeeForActionID", actionID);
	}

	/** A placeholder banner of a banner's size (320 x 50 dp) for a ready ID, else null. */
	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		if (!ready("bannerViewForActionID", actionID))
			return null;
		float dp = activity.getResources().getDisplayMetrics().density;
		FrameLayout banner = new FrameLayout(activity);
		banner.setBackgroundColor(Color.rgb(0, 120, 200));
		banner.setLayoutParams(new ViewGroup.LayoutParams(Math.round(320 * dp), Math.round(50 * dp)));
		return banner;
	}

	public static void getCurrentServerTime() {
		log("getCurrentServerTime");
		listener.onGetCurrentServerTime(new Date());
	}

	public static String valueOfFieldForOptionID(Activity activity, String optionID, String fieldID) {
		log("valueOfFieldForOptionID", optionID, fieldID);
		return fieldValues.get(List.of(optionID, fieldID));
	}
}
