/*
 * Tests check that UnityPlayerActivity passes lifecycle, input and ad calls on to Unity, the CMS
 * and analytics. Results are read only from Robolectric's log, where UnityPlayer, CMSMain and
 * FlurryAgent each log one line per call under the tags "Unity", "CMS" and "Flurry". JUnit makes a
 * new instance for each test, so each test gets a freshly set-up activity. Ad readiness is driven
 * through CMSMain's static readyActionIDs. Most assertions read only the newest line for a tag, so
 * the order of calls inside a test matters.
 */
package com.brivatro.claus.runner.christmas.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/**
	 * setup() runs the activity through create, start and resume. CMSMain.resume has therefore
	 * already stored the activity as its listener, which server-time calls need.
	 */
	private final ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	private final UnityPlayerActivity activity = controller.get();

	/**
	 * readyActionIDs and fieldValues are static, so without this they would carry ready IDs and
	 * field values into later tests.
	 */
	@After
	public void emptyCms() {
		CMSMain.readyActionIDs.clear();
		CMSMain.fieldValues.clear();
	}

	private static List<String> logs(String tag) {
		// Messages come back in the order they were logged, so the last element is the newest.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static String last(String tag) {
		List<String> logs = logs(tag);
		// Throws IndexOutOfBoundsException when nothing has been logged under the tag.
		return logs.get(logs.size() - 1);
	}

	private static void assertSent(String method, String message) {
		// Every message goes to the game object WebelinxCMS; for example,
		// assertSent("BannerStatus", "Ready") expects "UnitySendMessage WebelinxCMS BannerStatus
		// Ready".
		assertEquals("UnitySendMessage WebelinxCMS " + method + " " + message, last("Unity"));
	}

	private LinearLayout overlay() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the content view's first child is the UnityPlayer and that the UnityPlayer's
		// first child is the LinearLayout that banners are added to.
		return (LinearLayout) ((UnityPlayer) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void launchGoesFullScreenOverUnityThenStartsCmsAndAnalytics() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertEquals(0, overlay().getChildCount());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) overlay().getLayoutParams()).gravity);
		assertEquals("startCMS [true, NO, NO, false]", logs("CMS").get(0));
		assertEquals(List.of("setLogEnabled false", "init YOUR_FLURRY_API_KEY", "onStartSession"), logs("Flurry"));

		View decor = activity.getWindow().getDecorView();
		// A change that still has the fullscreen bit set leaves the flags alone; only a change to
		// 0 makes the activity reapply the full immersive set.
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(0, decor.getSystemUiVisibility());
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
	}

	@Test
	public void lifecycleReachesCmsUnityAndAnalytics() {
		controller.pause();
		// CMSMain.pause and resume are logged with no extra arguments, hence the "[]".
		assertEquals("pause []", last("CMS"));
		assertEquals("pause", last("Unity"));
		controller.resume();
		assertEquals("resume []", last("CMS"));
		assertEquals("resume", last("Unity"));
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Only the prefix is checked, because the configuration's text depends on the device
		// defaults.
		assertTrue(last("Unity").startsWith("configurationChanged"));
		controller.windowFocusChanged(false);
		assertEquals("windowFocusChanged false", last("Unity"));
		// Robolectric needs pause before stop; by the time of the stop, the Flurry session has
		// ended.
		controller.pause().stop();
		assertEquals("onEndSession", last("Flurry"));
		controller.destroy();
		assertEquals("quit", last("Unity"));
	}

	@Test
	public void inputReachesUnity() {
		for (KeyEvent key : new KeyEvent[] { new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A),
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), new KeyEvent(0, "ab", 0, 0) }) {
			assertTrue(activity.dispatchKeyEvent(key));
			assertEquals("injectEvent " + key, last("Unity"));
		}
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertTrue(activity.dispatchTouchEvent(touch));
		assertEquals("injectEvent " + touch, last("Unity"));
		// Hover events take the generic-motion path but reach the same injectEvent as touches.
		MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0);
		assertTrue(activity.dispatchGenericMotionEvent(motion));
		assertEquals("injectEvent " + motion, last("Unity"));
	}

	@Test
	public void bannerIsCheckedShownOnceInTheOverlayAndHidden() {
		CMSMain.readyActionIDs.add("1");
		activity.IsBannerAvailable("1");
		assertSent("BannerStatus", "Ready");
		activity.ShowBanner("2");
		assertSent("BannerStatus", "NotReady");
		activity.ShowBanner("1");
		activity.ShowBanner("1");
		// The banner shows up only after the main looper runs. Two ShowBanner("1") calls still
		// leave exactly one child in the overlay.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlay().getChildCount());
		assertSent("BannerShowned", "50");
		activity.HideBanner();
		assertEquals(0, overlay().getChildCount());
		// CMS callbacks are forwarded with an empty message.
		activity.bannerAvaiableForActionID("1");
		assertSent("BannerChangeToReady", "");
		activity.bannerUnavaibleForActionID("1");
		assertSent("BannerChangeToNotReady", "");
	}

	@Test
	public void interstitialIsCheckedAndShown() {
		CMSMain.readyActionIDs.add("2");
		activity.IsInterstitialAvailable("2");
		assertSent("InterstitialStatus", "Ready#2");
		activity.IsInterstitialAvailable("5");
		assertSent("InterstitialStatus", "NotReady#5");
		activity.ShowInterstitial("2");
		// A successful show sends a ShowMessage text, not a status.
		assertSent("ShowMessage", "Prikazan je interstitial sa ID-jem 2");
		activity.ShowInterstitial("5");
		assertSent("InterstitialStatus", "NotReady#5");
	}

	@Test
	public void exitInterstitialFinishesAtOnceWithoutAnAdElseWhenClosedForActionThree() {
		activity.ShowExitInterstitial("3");
		assertTrue(activity.isFinishing());
		CMSMain.readyActionIDs.add("3");
		// A second activity is needed because the first one is already finishing. Once an ad is
		// shown, the activity finishes only when the close callback carries "3".
		UnityPlayerActivity shown = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		shown.ShowExitInterstitial("3");
		assertFalse(shown.isFinishing());
		shown.fullScreenADclosedForActionID("1");
		assertFalse(shown.isFinishing());
		shown.fullScreenADclosedForActionID("3");
		assertTrue(shown.isFinishing());
	}

	@Test
	public void videoRewardIsCheckedShownAndRewardedForTheLastID() {
		CMSMain.readyActionIDs.add("4");
		activity.IsVideoRewardAvailable("4");
		assertSent("VideoRewardStatus", "Ready#4");
		activity.IsVideoRewardAvailable("6");
		assertSent("VideoRewardStatus", "NotReady#6");
		// "6" has no ad, so the call answers NotReady#6 at once.
		activity.ShowVideoReward("6");
		assertSent("VideoRewardStatus", "NotReady#6");
		activity.ShowVideoReward("4");
		assertEquals("showVideoRewardlForActionID [4]", last("CMS"));
		// A successful show sends nothing to Unity, so the newest Unity line is still the earlier
		// NotReady#6.
		assertSent("VideoRewardStatus", "NotReady#6");
		activity.onRewardForVideo();
		// The reward carries 4, the ID of the latest ShowVideoReward call, not the 6 from the
		// failed attempt before it.
		assertSent("VideoRewardStatus", "Reward#4");
	}

	@Test
	public void stickeeIsCheckedAndShown() {
		CMSMain.readyActionIDs.add("5");
		activity.IsStickeeAdsAvailable("5");
		assertSent("StickeeStatus", "Ready#5");
		activity.IsStickeeAdsAvailable("7");
		assertSent("StickeeStatus", "NotReady#7");
		activity.ShowStickeeAds("5");
		assertSent("ShowMessage", "Prikazan je Stickee sa ID-jem 5");
		activity.ShowStickeeAds("7");
		assertSent("StickeeStatus", "NotReady#7");
	}

	@Test
	public void readinessOfAnActionAndOfTheCms() {
		CMSMain.readyActionIDs.add("8");
		activity.IsADreadyForActionForID("8");
		assertSent("ADstatus", "Ready#8");
		activity.IsADreadyForActionForID("9");
		assertSent("ADstatus", "NotReady#9");
		activity.onCMSReady(true);
		// The boolean reaches Unity as its text form.
		assertSent("OnCMSReady", "true");
		activity.onCMSReady(false);
		assertSent("OnCMSReady", "false");
	}

	@Test
	public void serverTimeReachesUnityFormatted() {
		activity.GetCurrentTimeFromServer();
		// The time goes through the listener that CMSMain kept from resume. Only the pattern
		// yyyy-MM-dd HH:mm:ss is checked, because the value is the current time.
		assertTrue(last("Unity").matches("UnitySendMessage WebelinxCMS CurrentTime \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void serverValueReachesUnityWithItsOptionAndField() {
		// The key must be List.of(optionID, fieldID); the reply joins value, option and field with
		// "#".
		CMSMain.fieldValues.put(List.of("level", "speed"), "42");
		activity.getValueFromServer("level", "speed");
		assertSent("ReturnedValueFromServer", "42#level#speed");
	}
}
