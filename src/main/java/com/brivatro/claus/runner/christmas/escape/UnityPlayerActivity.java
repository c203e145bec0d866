/*
 * Hosts the Unity player as the activity's content view and bridges it to the CMSMain ad library.
 * Lifecycle callbacks go to both the player and CMSMain, and input events go to the player.
 * Methods that Unity scripts call by name query or show ads. Results go back through
 * UnitySendMessage to one receiver object, usually as a status followed by "#" and the ad ID.
 * CMSMain callbacks report readiness, banner changes, rewards and server time the same way. Two
 * pieces of state are shared: the banner layout, whose child is swapped by ShowBanner and
 * HideBanner, and tmpID, which ShowVideoReward stores and onRewardForVideo later reports.
 */
package com.brivatro.claus.runner.christmas.escape;

import static com.unity3d.player.UnityPlayer.UnitySendMessage;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UnityPlayerActivity extends Activity implements CMSMain.CMSMainInterface{
	
	/**
	 * Created in onCreate. Every lifecycle and input override dereferences it.
	 */
	protected UnityPlayer mUnityPlayer;
	/**
	 * Overlay over the player that holds at most one banner view at a time.
	 */
	private LinearLayout layout;
	 
	/**
	 * ID of the most recent video-reward request. It stays null until ShowVideoReward runs, so an
	 * earlier reward callback would send "Reward#null".
	 */
	String tmpID;

	protected void onCreate (Bundle savedInstanceState) {
		
		// Android requires window features to be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);  
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
        mUnityPlayer = new UnityPlayer(this);
		// Reads the player setting "hide_status_bar", treating a missing value as true.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		layout = new LinearLayout(UnityPlayer.currentActivity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner layout to the top centre of the player view.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		layout.setLayoutParams(layoutParams);

		// Adding the layout as a child of the player draws ads on top of the game surface.
		mUnityPlayer.addView(layout);
		
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		
		// The first and fourth flags are true only when the resource equals "YES", ignoring case:
		// "yes" gives true, "Y" gives false. The middle two resources pass through as raw strings.
		CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.fbStartInterEmbed),getString(R.string.appLovinStartInterEmbed),getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

		FlurryAgent.setLogEnabled(false);
		
		// init Flurry
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		
		// The immersive listener is only installed on API 19 and higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			UiChangeListener();
		}
	}
	
	@Override protected void onDestroy ()
	{
		// The player is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override protected void onPause()
	{
		super.onPause();
		// CMSMain is paused before the player. onResume reverses this order.
		CMSMain.pause(this);
		mUnityPlayer.pause();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		// Passes this twice: once as the context and once as the CMSMainInterface that receives
		// the callbacks below.
		CMSMain.resume(this,this);
		mUnityPlayer.resume();
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events bypass normal dispatch. All other key events reach onKeyDown or
		// onKeyUp, which also forward them to the player.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The player's return value decides whether the key counts as consumed.
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
	    return mUnityPlayer.injectEvent(event);
	}
	
	 // Re-enters immersive fullscreen whenever the system bars become visible again
	 public void UiChangeListener()
	 {
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 final View decorView = getWindow().getDecorView();
			 decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				 @Override
				 public void onSystemUiVisibilityChange(int visibility) {
					 // Flags are applied only when a visibility change clears the fullscreen bit,
					 // not when the listener is registered. With IMMERSIVE_STICKY, bars revealed
					 // by a swipe hide themselves again.
					 if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							 decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									    | View.SYSTEM_UI_FLAG_FULLSCREEN 
									    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						 }
					 }
				 }
			 });
		 }
	 }
	 
	@Override
	public void onCMSReady(boolean isReady) 
	{
		if (isReady)
		{
			// Unity receives the readiness as the string "true" or "false", not as a boolean.
			UnitySendMessage("WebelinxCMS", "OnCMSReady", "true");
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "OnCMSReady", "false");
		}
	}

	@Override
	public void fullScreenADdisplayedForActionID(String actionID) {

		
	}

	@Override
	public void fullScreenADclosedForActionID(String actionID) 
	{
		// Only the interstitial with action ID "3" (case-insensitive) ends the activity when
		// closed. Closing any other leaves the game running.
		if (actionID.equalsIgnoreCase("3"))
		{
			finish();
		}
		
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {

		
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) 
	{
		// actionID is ignored, so Unity cannot tell which banner became ready.
		UnitySendMessage("WebelinxCMS", "BannerChangeToReady", "");
		
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) 
	{
		UnitySendMessage("WebelinxCMS", "BannerChangeToNotReady", "");
		
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {

		
	}

	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {

		
	}

	@Override
	public void onRewardForVideo() 
	{
		// Reports tmpID rather than an ID from the callback. If two rewards were requested, the
		// later ID is reported.
		UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "Reward#"+tmpID);
		
	}

	@Override
	public void onGetCurrentServerTime(Date time) 
	{
		// A new formatter on each call renders a 24-hour time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNew = formatter.format(time);
		
		UnitySendMessage("WebelinxCMS", "CurrentTime",dateNew);
		
	}

	@Override
	public void hideLoading() {
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Metode pozvane iz Unity scene /////////////////////////////////
	public void IsBannerAvailable(String ID)
	{
		// The Is* queries run on whichever thread invokes them, while the Show* methods move to
		// the UI thread.
		if (CMSMain.isADreadyForActionID(this, ID))
		{
			// Unlike the other status replies, BannerStatus carries no ID.
			UnitySendMessage("WebelinxCMS", "BannerStatus", "Ready");
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
		}
		
	}
	
	public void ShowExitInterstitial(String ID)
	{
		// If the ad cannot be shown, the activity finishes at once. If it can, finishing waits for
		// fullScreenADclosedForActionID with ID "3".
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	if (!CMSMain.showInterstitialForActionID(UnityPlayerActivity.this, ID))
		    	{
		    		finish();
		    	}
		    	
		    }
		});
	}
	
	public void ShowBanner(String ID)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// A null view means no banner is available, and Unity receives NotReady.
		    	ViewGroup view = CMSMain.bannerViewForActionID(UnityPlayerActivity.this, ID);
		    	if (view!=null)
		    	{
		    		// Clearing first keeps the layout at one banner when ShowBanner is called
		    		// repeatedly.
		    		layout.removeAllViews();
		    		layout.addView(view);
		    		// Posting defers the height read until after the next layout pass. Read
		    		// immediately, the new banner would not yet be measured.
		    		view.post(new Runnable() {
						
						@Override
						public void run() 
						{
							UnitySendMessage("WebelinxCMS", "BannerShowned", String.valueOf(layout.getHeight()));
						}
					});
		    	}
		    	else
		    	{
		    		UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
		    	}
		    	
		    }
		});
	}
	
	public void HideBanner()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// Unity is not notified. It must track its own banner state.
		    	layout.removeAllViews();
		    	
		    }
		});
	}
	
	public void IsInterstitialAvailable(String ID)
	{
		if (CMSMain.isADreadyForActionID(this, ID))
		{
			// For ID "5" the reply is "Ready#5".
			UnitySendMessage("WebelinxCMS", "InterstitialStatus", "Ready#"+ID);
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
		}
		
	}
	
	public void ShowInterstitial(String ID)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// A successful show sends only a text message, not an InterstitialStatus reply.
		    	if(CMSMain.showInterstitialForActionID(UnityPlayerActivity.this,ID))
		    	{
		    		UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem "+ID);
		    	}
		    	else
		    	{
		    		UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#"+ID);
		    	}
		    	
		    }
		});
		
		
		
	}
	
	
	public void IsVideoRewardAvailable(String ID)
	{
		if (CMSMain.isADreadyForActionID(this, ID))
		{
			UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "Ready#"+ID);
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);
		}
	}
	
	public void ShowVideoReward(String ID)
	{
		// Set before the UI-thread hop, so tmpID changes even when the show fails.
		tmpID = ID;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	
		    	// Success sends nothing here.
		    	if(CMSMain.showVideoRewardlForActionID(UnityPlayerActivity.this,ID))
		    	{
		    		// The reward is sent by onRewardForVideo, once the user has earned it.
		    	}
		    	else
		    	{
		    		UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);
		    	}
		    	
		    	
		    }
		});
		
		
		
	}
	
	public void IsStickeeAdsAvailable(String ID)
	{
		if (CMSMain.isADreadyForActionID(this, ID))
		{
			UnitySendMessage("WebelinxCMS", "StickeeStatus", "Ready#"+ID);
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "StickeeStatus", "NotReady#"+ID);
		}
	}
	
	public void ShowStickeeAds(String ID)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	// The reply pattern matches ShowInterstitial, but under the StickeeStatus key.
		    	if(CMSMain.showStickeeForActionID(UnityPlayerActivity.this,ID))
		    	{
		    		UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je Stickee sa ID-jem " +ID);
		    	}
		    	else
		    	{
		    		UnitySendMessage("WebelinxCMS", "StickeeStatus", "NotReady#"+ID);
		    	}
		    	
		    	
		    }
		});
	
	}
	/**
	 * A generic readiness check usable for any ad type, replying under ADstatus.
	 */
	public void IsADreadyForActionForID(String ID)
	{
		if (CMSMain.isADreadyForActionID(this, ID))
		{
			UnitySendMessage("WebelinxCMS", "ADstatus", "Ready#"+ID);
		}
		else
		{
			UnitySendMessage("WebelinxCMS", "ADstatus", "NotReady#"+ID);
		}
		
	}
	
	
	public void GetCurrentTimeFromServer()
	{
		// Nothing is sent to Unity here. The CurrentTime message comes only from
		// onGetCurrentServerTime.
		CMSMain.getCurrentServerTime();
	}
	
	public void getValueFromServer(String optionID, String fieldID)
	{
		String returnValue = CMSMain.valueOfFieldForOptionID(this, optionID, fieldID);
		// For value "10", option "a" and field "b" the reply is "10#a#b". A null value is sent as
		// "null", and a "#" inside the value would shift the fields Unity splits out.
		UnitySendMessage("WebelinxCMS", "ReturnedValueFromServer", returnValue+"#"+optionID+"#"+fieldID);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The Flurry session spans onStart to onStop. It is ended before super.onStop runs.
		FlurryAgent.onStartSession(this);
	}
		
	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
