/*
 * Runs the game's menu screens as a state machine: `state` picks the top-level screen and
 * `subState` the page or step inside it, and together they decide which layout is inflated into
 * main_menu_parent and how initMenu wires its buttons. Moving between screens usually goes through
 * AnimationScrollMenuRight, which slides the current panel off, then inflates the layout for the
 * new state and calls AnimationScrollMenuLeft, which runs initMenu and slides the new panel in.
 * Match results, pause requests and returns from WCTT arrive through onNewIntent as a "state_menu"
 * code, and RestoreFromBackground rebuilds whatever screen the current state names when the
 * activity resumes. Trial builds add in-app billing, Tapjoy points, banner ads and post-match
 * interstitials. Sounds go through a bound SndService, and calls on it catch the
 * NullPointerException thrown while it is not connected.
 */
package com.solmezo.wctt;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelInterstitialAds.AdMarvelInterstitialAdListener;
import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest.ResponseCode;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction.PurchaseState;

/**
 * Gets billing callbacks from AbstractBillingActivity, yes/no answers from GameAlertDialogs and
 * points callbacks from Tapjoy; every one of these callbacks ends up writing the same state,
 * subState and mode fields the menus read.
 */
public class MainActivity extends AbstractBillingActivity implements GameAlertDialogs.AlertDialogAction,
					TapjoyEarnedPointsNotifier, TapjoyNotifier, TapjoySpendPointsNotifier
{
	/**
	 * Product id checked with BillingController.isPurchased in onCreate and passed to
	 * requestPurchase by the full-version menu's buy button.
	 */
	private static final String ANDROID_MARKET_ITEM = "wctt.upgrade";
	
	/**
	 * Top-level screen being shown; saved under TMENUSTATE in onSaveInstanceState and read back in
	 * onCreate, where a null value makes restore() start the intro.
	 */
	enum MENUSTATE {
		INTRO,
		MAINMENU,
		OPTIONSMENU,
		SCORESMENU,
		SELECT_A_GAME,
		SELECT_A_TEAM,
		TOURNAMENT_PLAYING,
		HELPINFO,
		PAUSED,
		BUYFULLMENU,
		SUBMITSCORE, 
		GETAFULLVERSIONFIRSTMENU,
		GETAFULLVERSIONUNLOCKMENU
	};
	
	/**
	 * Page or step within a MENUSTATE: the stats page under SCORESMENU, and the flag, ladder or
	 * paddle step under SELECT_A_TEAM and TOURNAMENT_PLAYING; preSubState keeps the earlier one so
	 * slide direction and ball hiding can depend on where the user came from.
	 */
	enum SUBSSTATES	{
		NONE,
		STATS_CAREER,
		STATS_TOURNMAMENT,
		STATS_ARCADE,
		SELECT_A_TEAM,
		SELECT_A_GAME,
		LADDERS,
		SELECT_A_PADDLE};
	
	/**
	 * Bundle key for state; TSUBSSTATES below is the key for subState, and onCreate reads both
	 * back.
	 */
	public static final String TMENUSTATE = "com.solmezo.wctt.MainActivity.MENUSTATE";
	public static final String TSUBSSTATES = "com.solmezo.wctt.MainActivity.SUBSSTATES";
	
	/**
	 * Running tournament ladder, null when none is running; static so it outlives a recreated
	 * activity, which onCreate reattaches with setContext and onDestroy detaches by clearing its
	 * context.
	 */
	private static LadderInfo ladders = null;
	/**
	 * Message codes sent by the achievement timer to achievementHandler; each one names the
	 * overlay action the handler performs on the UI thread.
	 */
	private final int SHOW_PADDLE_ACHIEVEMENT = 1;
	public final int SHOW_COUNTRY_ACHIEVEMENT = 2;
	public final int HIDE_ACHIEVEMENTS = 3;
	
	/**
	 * True while a post-match interstitial is on screen; the interstitial listener and onNewIntent
	 * code 4 clear it and pick the next screen.
	 */
	private static boolean interstitial = false;
	/**
	 * Set when an interstitial has been received and cleared when a request fails; onNewIntent
	 * only calls displayInterstitial when it is true.
	 */
	private static boolean doHaveInterstitial = false;
	/**
	 * Ad object, key and network from onReceiveInterstitialAd, handed back unchanged to
	 * displayInterstitial.
	 */
	private static AdMarvelAd interAdMarvelAd;
	private static String interKey;
	private static SDKAdNetwork interSdkNetwork;

	/**
	 * Lets doUnbindSndService call unbindService only after doBindSndService has run, so onStop
	 * never unbinds twice.
	 */
	private boolean isServiceActive;
	private TitleAnimation titleAnimation;

	private FacebookUtils facebook;
	/**
	 * Team and paddle indexes passed to WCTT as "myTeam", "paddleindex" and "oppTeam" extras;
	 * my_team and opp_team also survive recreation through the saved bundle.
	 */
	private int my_team = 2;
	private int my_paddle = 0;
	private int opp_team = 1;
	private GameAlertDialogs alert;
	private Constants.GAMEMODE mode;
	private MENUSTATE state = null;
	private SUBSSTATES subState;
	/**
	 * Sub-state seen before the last transition; AnimationScrollMenuRight uses it to choose hiding
	 * and slide direction, and onStart of each slide copies subState into it for several screens.
	 */
	private SUBSSTATES preSubState = SUBSSTATES.SELECT_A_TEAM;
	
	private OpenFeintGC gc;
	
	/**
	 * True while a menu slide runs; onKeyDown swallows Back while it is set so a second transition
	 * cannot start mid-slide.
	 */
	private boolean mMenuAnimationInProgress = false;
	/**
	 * Single WebView created once in onCreate and shared by the stats pages and help;
	 * constructWebView reattaches it to whichever rootLayout is current.
	 */
	private WebView mWebView = null;
	
	/**
	 * Which dialog is open, so onYesPressed and onNoPressed know what the answer refers to; both
	 * reset it to ALERT_NONE.
	 */
	private final int ALERT_NONE                    = 0;
	private final int ALERT_CLEAR                   = 1;
	private final int ALERT_QUIT                    = 2;
	private final int ALERT_BGMUSIC_PAUSE           = 3;
	private final int ALERT_BGMUSIC_OPTIONS         = 4;
	private final int ALERT_LANGUAGE_SELECTION      = 5;
	
	/**
	 * Ball and paddle margins captured in initAnimationDone after the intro; static so
	 * ApplyMarginsForPaddleAndBall can put the images back in the same place after the activity is
	 * recreated.
	 */
	private static int marginBallLeft;
	private static int marginBallTop;
	private static int marginPaddleLeft;
	private static int marginPaddleTop;
	private int mAlertState = ALERT_NONE;
	private GPSService myLocation = null;
	/**
	 * Selected language code; ApplyLanguage sets it, and the language dialog also looks it up as a
	 * string resource name to show the current language.
	 */
	private static String locCode="";
	
	/**
	 * Timer that polls for pending achievements; scheduleAchievementTimeThread cancels the
	 * previous one before making a new one, and HIDE_ACHIEVEMENTS cancels it.
	 */
	private Timer requestAchIntervalTimer;
	
	// the anthem has finished: stop the background sounds and go back to the main menu
	private BroadcastReceiver mAnthemCompleteReceiver = new BroadcastReceiver() {
		// Registered in onStart and unregistered in onStop, so it only fires while the activity is
		// visible; clearing ladders ends any running tournament so Back from TOURNAMENT_PLAYING is
		// allowed again.
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// mSndService is null until the service connection arrives, so the call is wrapped
				// and a missing service is ignored.
				mSndService.stopBackgroundSounds();
			} catch (NullPointerException npe)
			{
				//NO-OP
			}
			state = MENUSTATE.MAINMENU;
			AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
			ladders = null;
		}
	};
	
    /**
     * Request code for the audio picker; onActivityResult stores the chosen track for it and
     * passes every other OK result to the Facebook helper.
     */
    private static final int SELECT_MUSIC = 2;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The bundle must be read before restore() runs, because restore() decides between
    	// starting the intro and restoring the menu by looking at state.
    	super.onCreate(savedInstanceState);
		
    	// create a WebView
		mWebView = new WebView(getApplicationContext());
		
		// use gps to track user
		myLocation = new GPSService(this);
		
		// Set when the ball had an animation attached at save time, that is when it was faded out;
		// it is then re-hidden with zero duration after restore.
		boolean restoreAnimation = false;
		if (Constants.DEBUG)
		{
			LeaksManager.getThis().monitorObject(this);
		}

        // Each value is restored only if present, so a bundle without it keeps the field defaults
        // (my_team 2, opp_team 1, null state).
        if (savedInstanceState != null) {
	        if (savedInstanceState.getSerializable("com.solmezo.wctt.Constants.GAMEMODE") != null)
	        	mode = (Constants.GAMEMODE) savedInstanceState.getSerializable("com.solmezo.wctt.Constants.GAMEMODE");
	        
	        if (savedInstanceState.getSerializable(TMENUSTATE) != null)
	        	state = (MENUSTATE) savedInstanceState.getSerializable(TMENUSTATE);
	        
	        if (savedInstanceState.getSerializable(TSUBSSTATES) != null)
	        	subState = (SUBSSTATES) savedInstanceState.getSerializable(TSUBSSTATES);
	        
	        my_team = savedInstanceState.getInt("myTeam", my_team);
	        opp_team = savedInstanceState.getInt("oppTeam", opp_team);
	        if (savedInstanceState.getBoolean("animationstatus", false) == true)
	        	restoreAnimation = true;
        }
        
        // Layout must be set before any findViewById below; the menu panel itself is added later
        // by the intro or by RestoreFromBackground.
        setContentView(R.layout.mainmenu);
		
        //Initialize the GameCenter
		gc = new OpenFeintGC(this);
		// gc.Login is only called once Utils.isgcAccepted reports acceptance.
		if (Utils.isgcAccepted(this) == true)
			gc.Login();
		
        // trial build: billing, Tapjoy and ads
		if (AbsAppConfig.getInstance().isTrialBuild(this))
		{
			// Only GENERIC customers with in-app purchase allowed check the stored purchase;
			// isPurchased returns a Boolean that may be null, so it is null-checked before
			// unboxing.
			if (AbsAppConfig.getInstance().isInAppPurchaseAllowed() && AbsAppConfig.getInstance().getCustomer() == AbsAppConfig.Customer.GENERIC)
			{
				 Boolean purchased = BillingController.isPurchased(getApplicationContext(), ANDROID_MARKET_ITEM);
				 if (purchased != null && purchased) {
					 Utils.appHasBeenBought(this);
				 }
			}
			if (AbsAppConfig.getInstance().needTapjoyInTrialBuild())
			{
				// Connects Tapjoy once per creation; the points are then fetched in onResume
				// through getTapPoints.
				TapjoyConnect.requestTapjoyConnect(getApplicationContext(), 
						"YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
			}
			if (AbsAppConfig.getInstance().needAdsInTrialBuild())
			{
				// Request for the Interstitial Ad.
				adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 65280, 0);
				// Requests an interstitial up front so one can be ready when a tournament match is
				// won; the listener below stores it in the static fields for onNewIntent.
				adMarvelInterstitialAds.requestNewInterstitialAd(
						this,
						getTargetParams(),
						"YOUR_ADMARVEL_PARTNER_ID",
						"YOUR_ADMARVEL_INTERSTITIAL_SITE_ID");
				// Static listener, so it is replaced each time onCreate runs; its handlers write
				// the activity's state fields but only onFailedToReceiveInterstitialAd rebuilds
				// the screen.
				AdMarvelInterstitialAds.setListener(new AdMarvelInterstitialAdListener()
				{
					@Override
					public void onRequestInterstitialAd()
					{
					}
					@Override
					public void onReceiveInterstitialAd(SDKAdNetwork sdkNetwork, String adKey, AdMarvelAd mAdMarvelAd)
					{
						// Keeps what displayInterstitial needs later; a newer ad simply overwrites
						// the previous one.
						doHaveInterstitial = true;
						interAdMarvelAd = mAdMarvelAd;
						interKey = adKey;
						interSdkNetwork = sdkNetwork;
					}
					@Override
					public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkNetwork, String adKey,
							int errorCode, ErrorReason errorReason)
					{
						// A failed request while the game is waiting on an ad means nothing will
						// close it, so the flag is cleared and the screen moves on directly to the
						// buy menu or the tournament stats.
						doHaveInterstitial = false;
						if (interstitial)
						{
							interstitial = false;
							if (AbsAppConfig.getInstance().needBuyFullUI(MainActivity.this))
							{
								state = MENUSTATE.BUYFULLMENU;
							} else
							{
								mode = Constants.GAMEMODE.GAME_TOURNAMENT;
								state = MENUSTATE.SCORESMENU;
								subState = SUBSSTATES.STATS_TOURNMAMENT;
							}
							// Rebuilds the layout for the state chosen just above, since no ad
							// screen will return control here.
							RestoreFromBackground();
						}
					}
					@Override
					public void onCloseInterstitialAd()
					{
						// Finishes any ad activities still open, requests the next interstitial,
						// then only sets state: no ladder leads to the buy menu or tournament
						// stats, a live ladder returns to the ladder screen.
						if(null != adMarvelVideoActivity)
						{
							adMarvelVideoActivity.finish();
							adMarvelVideoActivity = null;
						}
						
						if(null != adMarvelActivity)
						{
							adMarvelActivity.finish();
							adMarvelActivity = null;
						}
						
						Map<String, String> targetParams = getTargetParams();
						if(null != adMarvelInterstitialAds)
							adMarvelInterstitialAds.requestNewInterstitialAd(
									MainActivity.this,
									targetParams,
									"YOUR_ADMARVEL_PARTNER_ID",
									"YOUR_ADMARVEL_INTERSTITIAL_SITE_ID");
						if (interstitial)
						{
							interstitial = false;
							// ladders is cleared when a match is lost, so null here means the
							// tournament is over and the ladder screen has nothing to show.
							if (ladders == null)
							{
								if (AbsAppConfig.getInstance().needBuyFullUI(MainActivity.this))
								{
									state = MENUSTATE.BUYFULLMENU;
								} else
								{
									mode = Constants.GAMEMODE.GAME_TOURNAMENT;
									state = MENUSTATE.SCORESMENU;
									subState = SUBSSTATES.STATS_TOURNMAMENT;
								}
							} else
							{
								mode = Constants.GAMEMODE.GAME_TOURNAMENT;
								state = MENUSTATE.TOURNAMENT_PLAYING;
								subState = SUBSSTATES.LADDERS;
							}
						}
					}
					@Override
					public void onAdmarvelActivityLaunched(AdMarvelActivity mAdMarvelActivity)
					{
						// Kept so onCloseInterstitialAd can finish the ad activity; the video
						// variant below is handled the same way.
						adMarvelActivity = mAdMarvelActivity;
					}
					@Override
					public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity mAdMarvelVideoActivity) {
						adMarvelVideoActivity = mAdMarvelVideoActivity;
					}
				});
				AdMarvelView adMarvelView = (AdMarvelView)findViewById(R.id.ads);
				// Banner listener: a received ad marks the banner loaded and shows it if it was
				// hidden waiting; failures are only logged.
				adMarvelView.setListener(
		    			new AdMarvelViewListener() {
		    		
		    		@Override
		    		public void onRequestAd(AdMarvelView adMarvelView) {
		    		}
  
		    		// Ad request succeeded. Ad will automatically be shown.
		    		@Override
		    		public void onReceiveAd(AdMarvelView adMarvelView) {
		    			// Ad successfully obtained.
		    			if (Constants.DEBUG)
		    				Log.d("Ads", "onReceiveAd");
		    			// showAds refuses to show the view until this is true; showNextAds resets
		    			// it to false before each new request.
		    			isAdsLoaded = true;
		    			if (adMarvelView.getVisibility() == View.INVISIBLE)
		    			{
		    				  showAds();
		    			}
		    		}
		    		
		    		// Ad request failed.
		    		@Override
		    		public void onFailedToReceiveAd(AdMarvelView adMarvelView,
		    				int resultCode, ErrorReason errorReason) {
		    			// No ad obtained.
		    				Log.e("Ads", "onFailedToReceiveAd");
		    		}
		    		
		    		@Override
		    		public void onExpand() {
		    			
		    		}

		    		@Override
		    		public void onClose() {
		    			// Ad has been closed.
		    			if (Constants.DEBUG)
		    				Log.d("Ads", "onClose");
		    		}
		    		@Override
		    		public void onClickAd(AdMarvelView adMarvelView, String landingUrl) {
		    			
		    		}

		    	});
				
	    		// Message 0 makes adsHandler call showNextAds, which issues the first banner
	    		// request on the UI thread.
	    		adsHandler.sendEmptyMessage(0);
			}
		}
		
		// reattach a running tournament to this activity
		try 
		{
			// ladders is null when no tournament is running; the NullPointerException from that
			// case is ignored.
			ladders.setContext(this);	
		} catch (NullPointerException npe)
		{
			//NO-OP continue
		}	
		
		// Starts the intro for a fresh or intro state, otherwise puts the ball and paddle back at
		// their saved margins.
		restore();
		if (restoreAnimation)
			hidePaddleAndBall(0);
		if (Constants.DEBUG)
			Log.d("MainActivity","onCreate");
		
    	// First-run defaults for paddle and country locks; both check a marker and do nothing
    	// after the first run.
    	initDefaultPaddleLocks();
        initDefaultCountryLock();
        
        //initialize facebook
        facebook = new FacebookUtils(this);	
        
        //setup copyright
        Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
        TextView customText1 = (TextView) findViewById(R.id.copyright);
        customText1.setTypeface(font);
    	customText1.setTextSize(Constants.CAPTION_SIZE);   
    	
    	// Applies the stored language before any menu strings are loaded.
    	ApplyLanguage();
	}
    
    @Override
    public void onStart()
    {
    	// Binding and receiver registration here are undone in onStop, keeping them paired per
    	// visible period.
    	super.onStart();
    	doBindSndService();
        registerReceiver(mAnthemCompleteReceiver, new IntentFilter("android.intent.action.ANTHEMCOMPLETE"));
        // Initializes AdMarvel with the network ids map; onStop builds the same map to
        // uninitialize it.
        if(AbsAppConfig.getInstance().needShowAds(this))
		{
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
			publisherIds.put(SDKAdNetwork.MILLENNIAL, "YOUR_MILLENNIAL_ID");
	    	publisherIds.put(SDKAdNetwork.GREYSTRIPE, "YOUR_GREYSTRIPE_ID");
	    	publisherIds.put(SDKAdNetwork.ADMOB, "YOUR_ADMOB_ID");
	    	
	    	//INIT ADMARVEL
	    	AdMarvelView.initialize(this, publisherIds, new AdMarvelInitializeListener() {
				
	    		@Override
				public void onInitialized(SDKAdNetwork sdkNetwork) {
					
				} 
			}); 
		}
    }
    
    /**
     * Targeting parameters for ad requests: GEOLOCATION is latitude and longitude from
     * Utils.readLocation joined with a comma, and APP_VERSION is the package's versionName; if the
     * package lookup fails that key is simply left out.
     */
    private Map<String, String> getTargetParams()
    {
    	Map<String, String> targetParams = new HashMap<String, String>();
    	targetParams.put("GEOLOCATION", Utils.readLocation(this).getLatitude()+","+Utils.readLocation(this).getLongitude());
    	try {
			targetParams.put("APP_VERSION",  getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// NO-OP
		}
    	return targetParams;
    }

    /**
     * Requests a fresh banner unless ads are off or an interstitial is showing; isAdsLoaded is
     * reset first so showAds keeps the banner hidden until onReceiveAd reports the new one.
     */
    private void showNextAds() throws PackageManager.NameNotFoundException {
    	if (AbsAppConfig.getInstance().needShowAds(this) && interstitial == false)
    	{
    		Map<String, String> targetParams = getTargetParams();
    		AdMarvelView adMarvelView = (AdMarvelView)findViewById(R.id.ads);
    		if (adMarvelView.isDisableAnimation() == false)
    			adMarvelView.setDisableAnimation(true);
    		if(null != adMarvelView)
    		{
    			isAdsLoaded = false;
    			adMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_BANNER_SITE_ID");
    		}	
    	}
    }
    /**
     * Intro or unknown state: creates a TitleAnimation and posts the first frame after 100 ms,
     * removing earlier posts so only one frame chain runs. Otherwise the handler and task are
     * dropped, so onPause and onDestroy reach them only inside NullPointerException catches.
     */
    public void restore() {
    	if (state == null || state == MENUSTATE.INTRO) {
    		state= MENUSTATE.INTRO;
    		titleAnimation = new TitleAnimation(this);
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, 100);
    	}
    	else {
    		mHandler = null;
    		mUpdateTimeTask = null;
    		try {
    			// Margins are absent until the intro has finished once, and the views may be
    			// missing from the current layout; both cases are ignored.
    			ApplyMarginsForPaddleAndBall(); 
    		}
    		catch (NullPointerException npe) { /* NO-OP */}
    	}
    }
    
	@Override
	public void onStop() 
    {  
        // Unbinds only if bound, so an onStop without a matching bind does not throw.
        doUnbindSndService();
        // Matches the registerReceiver in onStart; unregistering twice would throw
        // IllegalArgumentException.
        unregisterReceiver(mAnthemCompleteReceiver);
        if(AbsAppConfig.getInstance().needShowAds(this))
		{
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
			publisherIds.put(SDKAdNetwork.MILLENNIAL, "YOUR_MILLENNIAL_ID");
	    	publisherIds.put(SDKAdNetwork.GREYSTRIPE, "YOUR_GREYSTRIPE_ID");
	    	publisherIds.put(SDKAdNetwork.ADMOB, "YOUR_ADMOB_ID");
	    	//UNINITIALIZE ADMARVEL
	    	AdMarvelView.uninitialize(this,publisherIds);
		}
        super.onStop();
        
    }
	/**
	 * Shows the banner only when ads are enabled and a banner has loaded; invalidate forces a
	 * redraw after the visibility change.
	 */
	private void showAds() {
		if(AbsAppConfig.getInstance().needShowAds(this))
		{
			AdMarvelView view = (AdMarvelView)findViewById(R.id.ads);
			if (null != view && isAdsLoaded)
			{
				if (view.getVisibility()!=View.VISIBLE)
					view.setVisibility(View.VISIBLE);
		       	view.invalidate();
			}	
		}	
	}
	
	/**
	 * Uses GONE so the banner also stops taking layout space; showAds later switches it back to
	 * VISIBLE.
	 */
	private void hideAds() {
		if(AbsAppConfig.getInstance().needShowAds(this))
		{	
			AdMarvelView view = (AdMarvelView)findViewById(R.id.ads);
			if (null != view)
				view.setVisibility(View.GONE);
		}	
	}
	
	private void hidePaddleAndBall(long fDuration) {
		try {
			Animation alpha = new AlphaAnimation(1,0);
			ImageView bv = (ImageView) findViewById(R.id.titleAnimationBall);
			ImageView pv = (ImageView) findViewById(R.id.titleAnimationPaddle);
			TextView copyright = (TextView) findViewById(R.id.copyright);
			alpha.setFillAfter(true);
			alpha.setDuration(fDuration);
    		if (bv.getAnimation() == null) { 
    			bv.startAnimation(alpha);
    			pv.startAnimation(alpha);
    			Animation slide = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f,  TranslateAnimation.RELATIVE_TO_SELF, 2.2f );
    			slide.setDuration(fDuration);
    			slide.setFillAfter(true);
    			copyright.startAnimation(slide);
    		}
		} catch (NullPointerException npe)
		{
			//NO-OP
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// Keys here match the ones onCreate reads, so changing one side without the other loses
    	// that value on recreation.
    	outState.putSerializable("com.solmezo.wctt.Constants.GAMEMODE", mode);
    	outState.putSerializable(TMENUSTATE, state);
    	outState.putSerializable(TSUBSSTATES, subState);
    	outState.putInt("myTeam", my_team);
    	outState.putInt("oppTeam", opp_team);
    	ImageView view = (ImageView) findViewById(R.id.titleAnimationBall);
    	if (view != null)
    	{
    		// Recorded only when the ball carries an animation, which marks it as hidden; onCreate
    		// then re-hides it.
    		if (view.getAnimation() != null)
    			outState.putBoolean("animationstatus", true);
    	} 
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Stops everything that belongs to the visible screen: pending banner refreshes, any open
     * dialog, the menu views, intro frames and background music, and the FlurryService started in
     * onResume.
     */
    @Override
    protected void onPause() {
    
		if (Constants.DEBUG) 
		{
			Log.d("MainActivity","onPause");
		}
    if(AbsAppConfig.getInstance().needShowAds(this)){
    	try 
		{
			adsHandler.removeMessages(0);
	    } catch (NullPointerException npe)
	    {
	    	//NO-OP
	    }
   }
		
    			
		try
		{
			// alert is null when no dialog is open; the exception is ignored.
			alert.dismiss();
		} catch (NullPointerException npe)
		{
			//NO-OP
		}
		
    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_menu_parent);
    	// Deep cleanup removes the menu panel and unbinds its drawables; onResume rebuilds it
    	// through RestoreFromBackground.
    	removeAllViews(layout);
				
    	try
    	{
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mSndService.pauseBackgroundSounds();
    	} catch (NullPointerException npe)
    	{
    		//NO-OP
    	}
    	// Dropping the animation means a resume in INTRO state makes a new one in
    	// RestoreFromBackground.
    	titleAnimation = null;
    
    	// stop the flurry service
    	Intent intent = new Intent(MainActivity.this, FlurryService.class);
        stopService(intent);
        
    	super.onPause();
    }
    
    /**
     * Builds a Locale from the stored language code, makes it the JVM default and pushes it into
     * the base context's resources, so later getString calls resolve in that language. Called on
     * create and on every resume, so a selection stored while away applies on return.
     */
    private void ApplyLanguage()
    {
    	locCode = Utils.getSelectedLanguage(this);
    	
    	Locale locale = new Locale(locCode);
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    	
    	
    }
    
    /**
     * Order matters: the language is applied before RestoreFromBackground inflates and fills
     * layouts, so their strings come out in the chosen language.
     */
    @Override
    protected void onResume() {
    	super.onResume();
		if (Constants.DEBUG) {
			Log.d("MainActivity", "onResume");
		}

		if (AbsAppConfig.getInstance().needShowAds(this))
    	{
			scheduleAds();
    	}
		
		ApplyLanguage();
    	try
    	{
    		// Any NullPointerException while rebuilding falls back to the main menu with ball and
    		// paddle visible.
    		RestoreFromBackground();
    	} catch (NullPointerException npe)
    	{
    		state = MENUSTATE.MAINMENU;
    		UnhideBallAndPaddle(0);
			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
			parent.removeAllViews();
			getLayoutInflater().inflate(R.layout.mainmenu_1, parent);
			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
    	}
    	
    	try 
    	{
    		// restore() sits after the service call in the same try, so it is skipped while
    		// mSndService is still null.
    		if (mSndService.isAnthemPlaying() == true)
    			mSndService.resume();
    		restore();
    	} catch (NullPointerException npe)
    	{
    		//NO-OP
    	}
    	
    	// Asks Tapjoy for the current point total, which comes back through getUpdatePoints;
    	// earned points arrive through earnedTapPoints.
    	if (AbsAppConfig.getInstance().needTapjoy(this)) {
	    	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	    	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
    	}

		// start the flurry service
    	Intent intent = new Intent(MainActivity.this, FlurryService.class);
        // Paired with stopService in onPause, so the service runs only while the activity is in
        // the foreground.
        startService(intent);
    }
    
    //Handler to handle ad refresh
    private Handler adsHandler = new Handler()
	{
		// Created while the activity is constructed, so messages are handled on the main thread
		// and the banner request in showNextAds touches views from that thread.
		@Override
		public void handleMessage(Message msg)
		{
			try {
				showNextAds();
			} catch (PackageManager.NameNotFoundException e) {
				//NO-OP continue
			}
	    }
	};
	
    private void scheduleAds()
    {
    }
    
    /**
     * Runs on the UI thread for messages from the timer thread. Showing reads the pending paddle
     * or country index from MyPrefsFile, resets both keys to -1 so the timer sees nothing pending
     * afterwards, inflates the achievement overlay and picks an icon by index minus 2.
     */
    private Handler achievementHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_PADDLE_ACHIEVEMENT)
			{
		    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				LayoutInflater.from(MainActivity.this).inflate(R.layout.achievement, parent);
				SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				int paddle = preferences.getInt("paddle_unchievement", -1);
				preferences.edit().putInt("paddle_unchievement", -1).commit();
				preferences.edit().putInt("country_unchievement", -1).commit();
				TextView customText = (TextView) findViewById(R.id.achievement_text);
				int id = getResources().getIdentifier("UnlockPaddleKey", "string", "com.solmezo.wctt");
				customText.setText(getResources().getString(id));
				ImageView ach_icon = (ImageView) findViewById(R.id.achievement_icon);
				int achievement_id[] = {R.drawable.achievement_25,R.drawable.achievement_24,R.drawable.achievement_4,
						R.drawable.achievement_8,R.drawable.achievement_12,R.drawable.achievement_21,
						R.drawable.achievement_16,R.drawable.achievement_20}; 
				// Index 2 maps to the first entry; the eight entries cover paddles 2 to 9, the
				// ones initDefaultPaddleLocks starts locked.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), achievement_id[paddle-2]);
				ach_icon.setImageBitmap(bmp);
			}
			if (msg.what == SHOW_COUNTRY_ACHIEVEMENT)
			{
		    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				LayoutInflater.from(MainActivity.this).inflate(R.layout.achievement, parent);
				
				SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				int country = preferences.getInt("country_unchievement", -1);
				preferences.edit().putInt("country_unchievement", -1).commit();
				preferences.edit().putInt("paddle_unchievement", -1).commit();
				
				TextView customText = (TextView) findViewById(R.id.achievement_text);
				int id = getResources().getIdentifier("UnlockCountryKey", "string", "com.solmezo.wctt");
				customText.setText(getResources().getString(id));
				
				ImageView ach_icon = (ImageView) findViewById(R.id.achievement_icon);
				int achievement_id[] = {R.drawable.achievement_1,R.drawable.achievement_3,R.drawable.achievement_27,
						R.drawable.achievement_5,R.drawable.achievement_6,R.drawable.achievement_7,						
						R.drawable.achievement_26,R.drawable.achievement_9,R.drawable.achievement_10,
						R.drawable.achievement_11,R.drawable.achievement_28,R.drawable.achievement_13,
						R.drawable.achievement_14,R.drawable.achievement_15,R.drawable.achievement_29,
						R.drawable.achievement_17,R.drawable.achievement_18,R.drawable.achievement_19,
						R.drawable.achievement_30};
				// Country 2 maps to the first entry; the nineteen entries cover countries 2 to 20,
				// matching the ones initDefaultCountryLock starts locked.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), achievement_id[country-2]);
				ach_icon.setImageBitmap(bmp);	
			}
			// Removes the overlay if one is shown and stops the polling timer.
			if (msg.what == HIDE_ACHIEVEMENTS)
			{
				ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.achievement_root);
				if (layout != null)
					parent.removeView(layout);
				requestAchIntervalTimer.cancel();
			}
		}
    };

	@Override
	public void onPurchaseStateChanged(String itemId, PurchaseState state) {
		// A purchase in a trial build unlocks the full game; any other purchase state is recorded
		// as cancelled through Utils.boughtCanceled.
		if (state == PurchaseState.PURCHASED) {
	        	if (AbsAppConfig.getInstance().isTrialBuild(this))
	        		unlockFullGame();
		} else {
			Utils.boughtCanceled(this);
		}
	}

	@Override
	public void onBillingChecked(boolean supported) {
	}

	@Override
	public void onRequestPurchaseResponse(String itemId,
			ResponseCode response) {
	}
	
	/**
	 * Polls MyPrefsFile every 3000 ms starting at once: a pending paddle achievement is shown
	 * first, then a country one; when neither is pending the task cancels itself and asks the
	 * handler to hide the overlay. With one pending paddle, the overlay appears at 0 ms and is
	 * removed at about 3000 ms.
	 */
	private void scheduleAchievementTimeThread()
	{
		long requestInterval = 3000;
		if (requestAchIntervalTimer != null)
			requestAchIntervalTimer.cancel();
		requestAchIntervalTimer = new Timer();
		requestAchIntervalTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// This runs on the timer's thread, so it only reads preferences and posts
				// messages; all view work happens in achievementHandler.
				SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				if (preferences.getInt("paddle_unchievement", -1) != -1)
					achievementHandler.sendEmptyMessage(SHOW_PADDLE_ACHIEVEMENT);
				else
					if (preferences.getInt("country_unchievement", -1) != -1)
						achievementHandler.sendEmptyMessage(SHOW_COUNTRY_ACHIEVEMENT);
					else
					{
						this.cancel();
						achievementHandler.sendEmptyMessage(HIDE_ACHIEVEMENTS);	
					}
			}
		}, 0, requestInterval);
	}
    /**
     * this method is called when the title animation is completed
     * it will show the menu or ask the user to select a language for the first time
     * 
     */
    
	private void initAnimationDone()
	{
		// Called by the frame task when the intro ends: inflates the main menu, tears down the
		// intro, records where the ball and paddle stopped so later restores can reuse those
		// margins, and slides the menu in.
		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		LayoutInflater.from(this).inflate(R.layout.mainmenu_1, parent);
		mHandler = null;
		titleAnimation.destroy();
		titleAnimation = null;
		state = MENUSTATE.MAINMENU;
		
		//set prev position for ball and paddle
		ImageView animImage = (ImageView) findViewById(R.id.titleAnimationBall);
		RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) animImage.getLayoutParams();
		marginBallLeft = tmp.leftMargin;
		marginBallTop = tmp.topMargin;
		ImageView animImage1 = (ImageView) findViewById(R.id.titleAnimationPaddle);
		RelativeLayout.LayoutParams tmp1 = (RelativeLayout.LayoutParams) animImage1.getLayoutParams();
		marginPaddleLeft = tmp1.leftMargin;
		marginPaddleTop = tmp1.topMargin;
		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		
		//check if a language has been designated yet:
		if (Utils.isLanguageChosen(this) == false)
		{
			// ALERT_LANGUAGE_SELECTION makes a yes open the language screen and either answer mark
			// the language as chosen, so this dialog appears only until one is answered.
			mAlertState = ALERT_LANGUAGE_SELECTION;
			GameAlertDialogs alert = new GameAlertDialogs(this, this);
			int id = getResources().getIdentifier("LanguageButton", "string", "com.solmezo.wctt");
			int langId = getResources().getIdentifier(locCode, "string", "com.solmezo.wctt");
			String langStr = getResources().getString(langId);
			alert.createOKCancelDialog(getResources().getString(id), langStr);
	    }
	}
    /**
     * Posts intro frames; restore() and initAnimationDone set it to null once the intro is no
     * longer needed.
     */
    private Handler mHandler = new Handler();
    
	/**
	 * Replaces the layout params of both images with new WRAP_CONTENT ones carrying only the saved
	 * margins and makes them visible; throws NullPointerException when the images are missing,
	 * which every caller catches.
	 */
	private void ApplyMarginsForPaddleAndBall() throws NullPointerException
	{
		//set the ball and padlle initial positions
		ImageView animImage = (ImageView) findViewById(R.id.titleAnimationBall);
    	animImage.setVisibility(View.VISIBLE);
    	RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
    	tmpParams.leftMargin = marginBallLeft;
    	tmpParams.topMargin = marginBallTop;
    	animImage.setLayoutParams(tmpParams);
    	
    	ImageView animImage1 = (ImageView) findViewById(R.id.titleAnimationPaddle);
    	animImage1.setVisibility(View.VISIBLE);
    	tmpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
    	tmpParams.leftMargin = marginPaddleLeft;
    	tmpParams.topMargin = marginPaddleTop;
    	animImage1.setLayoutParams(tmpParams);
	}
    
	/**
	 * Wires the screen that the current state names; it must run after that state's layout is
	 * inflated, because every branch looks its views up by id. Only the branch matching state does
	 * anything.
	 */
	private void initMenu() 
	{
		try
		{
			ApplyMarginsForPaddleAndBall();
		}
		catch (NullPointerException npe)
		{
			Log.e("initMenu", "can't apply paddle and ball");
		}
		
    	// Score entry screen after an arcade game that qualified for the arcade table.
    	if (state == MENUSTATE.SUBMITSCORE)
    	{
    		Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
    		TextView customText1 = (TextView) findViewById(R.id.submitTitle);
        	customText1.setTypeface(font);
        	customText1.setTextSize(Constants.CAPTION_SIZE + 5);
        	
        	
        	TextView customText11 = (TextView) findViewById(R.id.submitButtonText);
        	customText11.setTypeface(font);
        	customText11.setTextSize(Constants.CAPTION_SIZE + 3);
        	
        	TextView customText12 = (TextView) findViewById(R.id.mainMenuButtonText);
        	customText12.setTypeface(font);
        	customText12.setTextSize(Constants.CAPTION_SIZE + 3);
        	
        	EditText edittext = (EditText) findViewById(R.id.submitEditor);
            edittext.setText(Utils.readLastUsername(this));
            
            Button submitbutton = (Button) findViewById(R.id.submitButton);
            submitbutton.setOnClickListener
            (
                    new View.OnClickListener() {
                        public void onClick(View v) {
                        	EditText edittext = (EditText) findViewById(R.id.submitEditor);
                        	String userName = edittext.getText().toString();
                        	// An empty name is ignored and the screen stays; a non-empty one is
                        	// saved with the arcade score, remembered as the default name, and the
                        	// arcade stats page follows.
                        	if(userName.length() > 0)
                        	{
                        		Stats stats = new Stats(MainActivity.this, gc);
                        		stats.saveArcadeScore(userName);
                        		Utils.storeLastUsername(MainActivity.this, userName);
                        		state = MENUSTATE.SCORESMENU;
                        		subState = SUBSSTATES.STATS_ARCADE;
                        		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
                        	}
                        }
                    }
            );
            
            Button mmbutton = (Button) findViewById(R.id.mainMenuButton);
            mmbutton.setOnClickListener
            (
                    new View.OnClickListener() {
                        public void onClick(View v) {
                        	state = MENUSTATE.MAINMENU;
                    		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
                        }
                    }
            );
        }
    	
		// Pause screen reached through onNewIntent code 5 while a match is suspended in WCTT.
		if (state == MENUSTATE.PAUSED)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			
			TextView customText1 = (TextView) findViewById(R.id.pausedCaption);
			customText1.setTypeface(font);
			customText1.setTextSize(Constants.CAPTION_SIZE);
			
			TextView customText11 = (TextView) findViewById(R.id.pausedSoundfxLabel);
			customText11.setTypeface(font);
			customText11.setTextSize(Constants.CAPTION_SIZE);
			
			TextView customText12 = (TextView) findViewById(R.id.pausedSoundMusicLabel);
			customText12.setTypeface(font);
			customText12.setTextSize(Constants.CAPTION_SIZE);
			
			TextView customText13 = (TextView) findViewById(R.id.continue_textview);
			customText13.setTypeface(font);
			customText13.setTextSize(Constants.CAPTION_SIZE);
			
			TextView customText14 = (TextView) findViewById(R.id.quit_textview);
			customText14.setTypeface(font);
			customText14.setTextSize(Constants.CAPTION_SIZE);
			
			TextView customText15 = (TextView) findViewById(R.id.playyourmusic_textview);
			customText15.setTypeface(font);
			customText15.setTextSize(Constants.CAPTION_SIZE);
			
			ImageButton button = (ImageButton) findViewById(R.id.quitgame_button);
			button.setOnClickListener
			(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						playSound(2, 0);
						// Arcade and head-to-head quit at once through onYesPressed with
						// ALERT_QUIT set; career and tournament ask first because quitting records
						// a loss.
						mAlertState = ALERT_QUIT;
						if (mode == Constants.GAMEMODE.GAME_ARCADE || mode==Constants.GAMEMODE.GAME_H2H)
							onYesPressed(null);
						else
						{		
							alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
							int id = getResources().getIdentifier("QuitAlertMessageKey", "string", "com.solmezo.wctt");
							alert.createOKCancelDialog(getResources().getString(id), getResources().getString(R.string.MenuOkButton));
						}
					}
				}
					
			);
			
			ImageButton cont_button = (ImageButton) findViewById(R.id.continue_button);
			cont_button.setOnClickListener
			(
				new View.OnClickListener() 
				{
					public void onClick(View v) {
						playSound(2, 0);
						// Hides the ball and paddle, slides the panel out and brings WCTT back to
						// the front with state_game 1 and the current paddle and teams; my_paddle
						// is reset only after it has been put in the intent.
						hidePaddleAndBall(0);
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						Intent intent = new Intent(MainActivity.this, WCTT.class);
		            	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            	intent.putExtra("com.solmezo.wctt.TAppStates", WCTT.TAppStates.Game);
		        	 	intent.putExtra("com.solmezo.wctt.Constants.GAMEMODE", mode);
		        	 	intent.putExtra("state_game", 1);
		        	 	intent.putExtra("paddleindex", my_paddle);
		        	 	intent.putExtra("oppTeam", opp_team);
		        	 	intent.putExtra("myTeam", my_team);
		        	 	my_paddle = 0;
		        	 	startActivity(intent);
					}
				}	
			);
			
			ImageButton yourmusic_button = (ImageButton) findViewById(R.id.playyourmusic_button);
			yourmusic_button.setOnClickListener
			(
				new View.OnClickListener() {
					public void onClick(View v) {
						playSound(2, 0);
						// Switches the music toggle and preference off and stops playback before
						// opening the picker; onActivityResult turns the preference back on once a
						// track is chosen.
						ToggleButton soundfx_button = (ToggleButton)findViewById(R.id.soundMusicSwitcher);
	 					soundfx_button.setChecked(false);
	 					SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE); 
	 					sndPref.edit().putBoolean("MusicfxPref_On", false).commit();
	 					
	 					try
	 					{
	 						mSndService.stopBackgroundSounds();
	 					} catch (NullPointerException npe)
	 					{
	 						//NO-OP
	 					}
	 			
	 					// Some devices have no activity for picking audio; that case is only
	 					// logged.
	 					try
	 					{
	 						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	 				        intent.setType("audio/mp3");
	 				        startActivityForResult(intent, SELECT_MUSIC);
	 					} catch (ActivityNotFoundException anfe)
	 					{
	 						Log.e("MainActivity", "selecting music is not supported for this device");
	 					}
			 	   }
				}
			);
			
			ToggleButton soundfx_button = (ToggleButton)findViewById(R.id.soundfxSwitcher);
        							soundfx_button.setOnClickListener
        	 (
    			new View.OnClickListener() {
    				// Flips SoundfxPref_On and plays the click while the preference is on: before
    				// switching off, after switching on.
    				public void onClick(View v) {
    					SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
    					boolean checked = sndPref.getBoolean("SoundfxPref_On", true);
    					if (checked)
    						playSound(2, 0);
    					SharedPreferences.Editor editor = sndPref.edit();
    					editor.putBoolean("SoundfxPref_On", !checked);
    					editor.commit();
    					if (!checked)
    						playSound(2, 0);
    			   }
    		  }	
    		 );
    		 
    		 SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
    		 boolean checked = sndPref.getBoolean("SoundfxPref_On", true);
    		 soundfx_button.setChecked(checked);
    		 
    		 ToggleButton musicfx_button = (ToggleButton)findViewById(R.id.soundMusicSwitcher);
				musicfx_button.setOnClickListener
			 (
			 		new View.OnClickListener() {
			 					// Stops playback if music was on; the preference is flipped only
			 					// when no custom track is stored, and the stored track is cleared
			 					// either way. With a custom track stored and the preference on, a
			 					// press stops playback, keeps the preference on and clears the
			 					// path, so next time the switch reads on.
			 					public void onClick(View v) {
			 						playSound(2, 0);
			 						SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
			 						boolean checked = sndPref.getBoolean("MusicfxPref_On", true);
			 						if (checked)
			 						{
			 							try
			 							{
			 								mSndService.stopBackgroundSounds();
			 							}catch (NullPointerException npe)
			 							{
			 								//NO-OP
			 							}
			 						}
			 						
			 						trackMusicFromPause();
			 						
			 						if("".equals(Utils.readMusicFilePath(MainActivity.this)))
			 						{
			 				    		SharedPreferences.Editor editor = sndPref.edit();
			 							editor.putBoolean("MusicfxPref_On", !checked);
			 							editor.commit();
			 						}
			 						
									Utils.storeMusicFilePath(Uri.parse(""), MainActivity.this);
			 			   }
			 		  }	
			 		 );
				 
				 // A stored custom track shows the switch as off even when the preference is on.
				 checked = sndPref.getBoolean("MusicfxPref_On", true);
				 if(!"".equals(Utils.readMusicFilePath(this)))
				 {
					 checked = false;
				 }
				 musicfx_button.setChecked(checked);
		}
		
		// Options screen: the sound and music switches follow the same rules as on the pause
		// screen, plus Facebook, custom music, language and back.
		if (state == MENUSTATE.OPTIONSMENU)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText1 = (TextView) findViewById(R.id.optionsCaption);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText11 = (TextView) findViewById(R.id.optionsSoundfxLabel);
	    	customText11.setTypeface(font);
	    	customText11.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText12 = (TextView) findViewById(R.id.optionsSoundMusicLabel);
	    	customText12.setTypeface(font);
	    	customText12.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText13 = (TextView) findViewById(R.id.optsback_textview);
	    	customText13.setTypeface(font);
	    	customText13.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText14 = (TextView) findViewById(R.id.selectalanguage_textview);
	    	customText14.setTypeface(font);
	    	customText14.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	ToggleButton soundfx_button = (ToggleButton)findViewById(R.id.optionsSoundfxSwitcher);
	    	soundfx_button.setOnClickListener
	    	 (
	    			new View.OnClickListener() {
	    				public void onClick(View v) {
	    					SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
	    					boolean checked = sndPref.getBoolean("SoundfxPref_On", true);
	    					if (checked)
	    						playSound(2, 0);
	    					SharedPreferences.Editor editor = sndPref.edit();
	    					editor.putBoolean("SoundfxPref_On", !checked);
	    					editor.commit();
	    					if (!checked)
	    						playSound(2, 0);
	    			   }
	    		  }	
	    		 );
	    		 
	    		 SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
	    		 boolean checked = sndPref.getBoolean("SoundfxPref_On", true);
	    		 soundfx_button.setChecked(checked);
	    		 
	    		 ToggleButton musicfx_button = (ToggleButton)findViewById(R.id.optionsSoundMusicSwitcher);
	    		 musicfx_button.setOnClickListener
	    		 (
	    		 		new View.OnClickListener() {
	    		 					// Same toggle rules as the pause screen's music switch; here
	    		 					// the analytics broadcast is sent after the path is cleared.
	    		 					public void onClick(View v) {
	    		 						playSound(2, 0);
	    		 						SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
	    		 						boolean checked = sndPref.getBoolean("MusicfxPref_On", true);
	    		 						if (checked)
	    		 						{
			 								try
			 								{
			 									mSndService.stopBackgroundSounds();
			 								}catch (NullPointerException npe)
			 								{
			 									//NO-OP
			 								}
	    		 						}
	    		 						if("".equals(Utils.readMusicFilePath(MainActivity.this)))
	    		 						{
	    		 				    		SharedPreferences.Editor editor = sndPref.edit();
	    		 							editor.putBoolean("MusicfxPref_On", !checked);
	    		 							editor.commit();
	    		 						}
	    		 						
										Utils.storeMusicFilePath(Uri.parse(""), MainActivity.this);
	    		 						
										trackMusicFromOptions();
	    		 				   }
	    		 		  }	
	    		 );
	    		 
	    		 checked = sndPref.getBoolean("MusicfxPref_On", true);
	    		 if(!"".equals(Utils.readMusicFilePath(this)))
	    		 {
	    			 checked = false;
	    		 }
				 musicfx_button.setChecked(checked);
				 ImageButton fblogin = (ImageButton) findViewById(R.id.fblogin_button);
				 fblogin.setOnClickListener
				 (
					new View.OnClickListener() {
						public void onClick(View v) {
							// Offline shows an alert; online logs in when no valid session exists
							// and logs out otherwise.
							if( Utils.connectedToInternet(MainActivity.this))
	                		{
								if(facebook.isSessionValid() != true)
								{
									AuthorizeFacebook();	
								} else
								{
									FacebookLogout();
								}	
	                		}
	                		else
	                		{
	                			GameAlertDialogs alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
	                    		alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
	                		}
						}
					}
				 );
				 
				 ImageButton playmymusic = (ImageButton) findViewById(R.id.playyourmusic_button);
				 playmymusic.setOnClickListener
				 (
				 	new View.OnClickListener(){
				 		// Switches the options music toggle and preference off and stops playback
				 		// before opening the audio picker; the chosen track is stored in
				 		// onActivityResult.
				 		public void onClick(View v) {
				 			ToggleButton soundfx_button = (ToggleButton)findViewById(R.id.optionsSoundMusicSwitcher);
	    	 					soundfx_button.setChecked(false);
	    	 					SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE); 
	    	 					sndPref.edit().putBoolean("MusicfxPref_On", false).commit();
	    	 					
	    	 					try
	    	 					{
	    	 						mSndService.stopBackgroundSounds();
	    	 					} catch (NullPointerException npe)
	    	 					{
	    	 						//NO-OP
	    	 					}
	    	 					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    	 				    intent.setType("audio/mp3");
	    	 				    try
	    	 				    {
	    	 				    	startActivityForResult(intent, SELECT_MUSIC);
	    	 				    }catch (ActivityNotFoundException anfe)
	    	 				    {
	    	 				    	Log.e("SelectMusic", "not supported for this device");
	    	 				    }		
				 		}
				 }
				 );
				 
				 ImageButton back_b = (ImageButton)findViewById(R.id.optsback_button);
				 back_b.setOnClickListener
				 (
					new View.OnClickListener() 
					{
						public void onClick(View v) {
							state = MENUSTATE.MAINMENU;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						}
					}
				 );
				 ImageButton language_button  = (ImageButton)findViewById(R.id.selectalanguage);
				 language_button.setOnClickListener
				 (	
			    		new View.OnClickListener() 
			    		{
			    			public void onClick(View v) 
			    			{
			    				// The current language's name is looked up by using locCode as a
			    				// string resource name and shown as the dialog's confirm text.
			    				mAlertState = ALERT_LANGUAGE_SELECTION;
			    				alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
			    				int id = getResources().getIdentifier("LanguageButton", "string", "com.solmezo.wctt");
			    				int langId = getResources().getIdentifier(locCode, "string", "com.solmezo.wctt");
			    				String langStr = getResources().getString(langId);
			    				alert.createOKCancelDialog(getResources().getString(id), langStr);
				            }
			    		}
				 )
				;		

		}
		
		// Main menu: each button only sets the target state and starts the slide; the slide's end
		// handler inflates the next screen.
		if (state == MENUSTATE.MAINMENU)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText1 = (TextView) findViewById(R.id.play_textview);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText11 = (TextView) findViewById(R.id.scores_textview);
	    	customText11.setTypeface(font);
	    	customText11.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText12 = (TextView) findViewById(R.id.options_textview);
	    	customText12.setTypeface(font);
	    	customText12.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText13 = (TextView) findViewById(R.id.info_textview);
	    	customText13.setTypeface(font);
	    	customText13.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText14 = (TextView) findViewById(R.id.mainmenu_caption);
	    	customText14.setTypeface(font);
	    	customText14.setTextSize(Constants.CAPTION_SIZE);
	    	
			ImageButton button;
			button = (ImageButton) findViewById(R.id.play_button);
			button.setOnClickListener
			(
	    			new View.OnClickListener() {
	    				public void onClick(View v) {
				            state = MENUSTATE.SELECT_A_GAME;
				            AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
			            }
	                }        
			);
		
			ImageButton buttonHelp = (ImageButton) findViewById(R.id.info_button);
			buttonHelp.setOnClickListener
			(
			 new View.OnClickListener() {
					public void onClick(View v) {
						state = MENUSTATE.HELPINFO;
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
					}
			 }        
			);
			
			ImageButton buttonScores = (ImageButton) findViewById(R.id.scores_button);
			buttonScores.setOnClickListener
			(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Full builds open the scores on the career page, trial builds on the
						// tournament page, since trial builds hide the page arrows.
						state = MENUSTATE.SCORESMENU;
						if (AbsAppConfig.getInstance().isTrialBuild(MainActivity.this) == false)
							subState = SUBSSTATES.STATS_CAREER;
						else
							subState = SUBSSTATES.STATS_TOURNMAMENT;
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
					}
				}        
			);

			ImageButton buttonOptions = (ImageButton) findViewById(R.id.options_button);
			buttonOptions.setOnClickListener
			(
					new View.OnClickListener() {
						public void onClick(View v) {
							state = MENUSTATE.OPTIONSMENU;
		            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
			}
			}        
			);
		}			
		
		// Scores screen: trial builds hide the page arrows, so only the page set on entry is
		// shown.
		if (state==MENUSTATE.SCORESMENU)
		{
			ImageButton leftArrow = (ImageButton) findViewById(R.id.statsLeftArrow);
			if (AbsAppConfig.getInstance().isTrialBuild(this) == true)
				leftArrow.setVisibility(View.GONE);
			else
			{
				leftArrow.setVisibility(View.VISIBLE);
				leftArrow.setOnClickListener
				(
					new View.OnClickListener() 
					{
					     public void onClick(View v)
					     {
					    	playSound(2, 0); 
					    	// Left cycles tournament to career, arcade to tournament, and career
					    	// to arcade; right cycles the other way, so three presses in one
					    	// direction return to the start page.
					    	if (subState == SUBSSTATES.STATS_TOURNMAMENT)
					    	{
					    		subState = SUBSSTATES.STATS_CAREER;
					    		setupCareerStats();
					    	} else
					    		if (subState == SUBSSTATES.STATS_ARCADE)
					    		{
					    			subState = SUBSSTATES.STATS_TOURNMAMENT;
					    			setupTournamentStats();
					    		} else
					    			if (subState == SUBSSTATES.STATS_CAREER)
						    		{
					    				subState = SUBSSTATES.STATS_ARCADE;
						    			setupArcadeStats();
						    		}
					    }
		        	}        
				);
			}
			ImageButton rightArrow = (ImageButton) findViewById(R.id.statsRightArrow);
			if (AbsAppConfig.getInstance().isTrialBuild(this) == true)
				rightArrow.setVisibility(View.GONE);
			else
			{
				rightArrow.setVisibility(View.VISIBLE);
				rightArrow.setOnClickListener
				(
					new View.OnClickListener(){
						public void onClick(View v) {
							playSound(2, 0);
				    		if (subState == SUBSSTATES.STATS_TOURNMAMENT)
				    		{
				    			subState = SUBSSTATES.STATS_ARCADE;
				    			setupArcadeStats();	
				    		} else if (subState == SUBSSTATES.STATS_CAREER)
				    		{
				    			subState = SUBSSTATES.STATS_TOURNMAMENT;
				    			setupTournamentStats();
				    		} else	if (subState == SUBSSTATES.STATS_ARCADE)
				    		{
				    				subState = SUBSSTATES.STATS_CAREER;
					    		setupCareerStats();
				    		}
						}
					}       
				);
			}
			
			ImageButton fbButton = (ImageButton) findViewById(R.id.facebook_button);
			fbButton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						playSound(2, 0);
						facebook.postToFacebook();
					}
				}    
		    );	
			
			// Full builds show two extra buttons, both of which alert when offline.
			if (!AbsAppConfig.getInstance().isTrialBuild(this))
			{
				ImageButton gcButton = (ImageButton) findViewById(R.id.gc_button);
				gcButton.setVisibility(View.VISIBLE);
				gcButton.setOnClickListener
				( 
					new View.OnClickListener(){
						public void onClick(View v) {
							playSound(2, 0);
							if( !Utils.connectedToInternet(MainActivity.this))
		                	{
			                		GameAlertDialogs alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
			                		alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
		                	}
		                	else
		                	{
								// Career page uses kC_SCORE, tournament page kT_SCORE and any
								// other page kA_ARCADE as the gc.showLeaderBoard key.
								if(subState ==  SUBSSTATES.STATS_CAREER)
								{
									gc.showLeaderBoard(Constants.kC_SCORE);
								} else
									if(subState == SUBSSTATES.STATS_TOURNMAMENT)
								{
									gc.showLeaderBoard(Constants.kT_SCORE);
								} else
								{
									gc.showLeaderBoard(Constants.kA_ARCADE);
								}
							}
						}
					}
				);
				
				ImageButton gc2Button = (ImageButton) findViewById(R.id.gc2_button);
				gc2Button.setVisibility(View.VISIBLE);
				gc2Button.setOnClickListener
				( 
					new View.OnClickListener(){
						public void onClick(View v) {
							playSound(2, 0);
							if(!Utils.connectedToInternet(MainActivity.this))
		                	{
			                		GameAlertDialogs alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
			                		alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
		                	}
		                	else
		                	{
		                		gc.showAchievements();
		                	}
						}
					}
				);
			}
			else
			{
				// Trial builds show the banner and make the two buttons INVISIBLE rather than
				// GONE, so the other buttons keep their positions.
				showAds();
				ImageButton gcButton = (ImageButton) findViewById(R.id.gc_button);
				gcButton.setVisibility(View.INVISIBLE);
				
				ImageButton gc2Button = (ImageButton) findViewById(R.id.gc2_button);
				gc2Button.setVisibility(View.INVISIBLE);
			}
			
			ImageButton homeButton = (ImageButton) findViewById(R.id.gomainmenu_button);
			homeButton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						state = MENUSTATE.MAINMENU;
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
					}
				}       
			);

			ImageButton emailButton = (ImageButton) findViewById(R.id.email_button);
			emailButton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						playSound(2, 0);
						trackCAFIssue();
		                SendingMail sm = new SendingMail(MainActivity.this);
		                sm.launchMailApp();
					}
			    }     
			);

			Button clearButton = (Button) findViewById(R.id.clear_button);
			clearButton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						playSound(2, 0);
					    alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
					    int id = getResources().getIdentifier("ClearScoresAlertMessageKey", "string", "com.solmezo.wctt");
					    // ALERT_CLEAR makes a yes clear all stored scores and show the arcade
					    // page.
					    mAlertState = ALERT_CLEAR;
						alert.createOKCancelDialog(getResources().getString(id), getResources().getString(R.string.MenuOkButton));
					}
				}       
			);

			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText1 = (TextView) findViewById(R.id.clear_textview);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE+3);
	    	
			// show the stats page of the current sub state
			switch (subState)
			{
				// Fills the page for the sub-state reached on entry; any non-stats sub-state
				// leaves the page empty.
				case STATS_CAREER:		setupCareerStats();break;
				case STATS_TOURNMAMENT:	setupTournamentStats();break;
				case STATS_ARCADE:		setupArcadeStats();break;
				default:				break;
			}			
		}
		
		// Team, ladder and paddle steps share this branch; subState picks which one is set up.
		if (state == MENUSTATE.SELECT_A_TEAM || state==MENUSTATE.TOURNAMENT_PLAYING) 
		{
			if (subState == SUBSSTATES.SELECT_A_TEAM)
			{
				TextView view = (TextView) findViewById(R.id.flagselectioncaption);
				int captionId = getResources().getIdentifier("SelectAnOpponentKey", "string", "com.solmezo.wctt");
	        	
        		// Tournament mode picks your own team, career picks an opponent, so the caption
        		// differs.
        		if (mode == Constants.GAMEMODE.GAME_TOURNAMENT){
        			captionId = getResources().getIdentifier("SelectATeamHeaderKey", "string", "com.solmezo.wctt");
	        	}
        		Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    	    view.setTypeface(font);
        		view.setTextSize(Constants.CAPTION_SIZE);
        		view.setText(getResources().getString(captionId));
	    	
	        	this.initTournament();
			}else if (subState == SUBSSTATES.LADDERS)
			{
				hideAds();
				// The ladder layout can be up after ladders was cleared; it is only filled while a
				// tournament exists.
				if (ladders != null)
					initLadderElements();
			} else if (subState == SUBSSTATES.SELECT_A_PADDLE) {
				showAds();
				initPaddleSelect();
			}
		}
		
		if (state == MENUSTATE.SELECT_A_GAME)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			
			// Full builds offer career, arcade and head-to-head; trial builds show a modes text
			// and an optional buy button instead.
			if (AbsAppConfig.getInstance().isTrialBuild(this) == false)
			{
				TextView viewH2h = (TextView) findViewById(R.id.playh2h_textview);
				viewH2h.setTypeface(font);
				viewH2h.setTextSize(Constants.CAPTION_SIZE);
				TextView viewArcade = (TextView) findViewById(R.id.playarcade_textview);
				viewArcade.setTypeface(font);
				viewArcade.setTextSize(Constants.CAPTION_SIZE);
				TextView viewCareer = (TextView) findViewById(R.id.playcareeer_textview);
				viewCareer.setTypeface(font);
				viewCareer.setTextSize(Constants.CAPTION_SIZE);
				ImageButton btnCareer = (ImageButton) findViewById(R.id.playcareer_button);
				btnCareer.setOnClickListener ( 
					new View.OnClickListener(){
						public void onClick(View v) {
							mode = Constants.GAMEMODE.GAME_CAREER;
							state = MENUSTATE.SELECT_A_TEAM;
							subState = SUBSSTATES.SELECT_A_TEAM;
							// Coming from game select makes the slide end bring the flag screen in
							// from the left rather than from the right.
							preSubState = SUBSSTATES.SELECT_A_GAME;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						}
					}
				);
				
				ImageButton btnArcade = (ImageButton) findViewById(R.id.playarcade_button);
				btnArcade.setOnClickListener
				(
					new View.OnClickListener(){
						public void onClick(View v) {
							state = MENUSTATE.SELECT_A_TEAM;
							subState = SUBSSTATES.SELECT_A_PADDLE;
							preSubState = SUBSSTATES.NONE;
							mode = Constants.GAMEMODE.GAME_ARCADE;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
							}
		        	}
				);
			
				ImageButton btnH2h = (ImageButton) findViewById(R.id.playh2h_button);
				btnH2h.setOnClickListener
				(
					new View.OnClickListener(){
						public void onClick(View v) {
							playSound(2, 0);
							// Head-to-head skips team and paddle choice and starts WCTT directly
							// with state_game 4 and zero indexes.
							mode = Constants.GAMEMODE.GAME_H2H;
							Intent intent = new Intent(MainActivity.this, WCTT.class);
			            	 	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            	 	intent.putExtra("com.solmezo.wctt.TAppStates", WCTT.TAppStates.Game);
			            	 	intent.putExtra("com.solmezo.wctt.Constants.GAMEMODE", mode);
			            	 	intent.putExtra("state_game", 4);
			            	 	intent.putExtra("paddleindex", 0);
			            	 	intent.putExtra("oppTeam", 0);
			            	 	intent.putExtra("myTeam", 0);
			            	 	my_paddle = 0;
			            	 	startActivity(intent);
						}
					}
				);
			} else {
			
			TextView viewModes = (TextView) findViewById(R.id.modes_textview);
			String textModes = viewModes.getText().toString();
			// Fills the text's placeholders with fixed counts: 20 for the first, 8 for the second.
			textModes = textModes.replace("**NN**",String.valueOf(20));
			textModes = textModes.replace("**NNN**",String.valueOf(8));
			viewModes.setText(textModes);
			viewModes.setTypeface(font);
			viewModes.setTextSize(Constants.CAPTION_SIZE);
			
			TextView viewBuyFull = (TextView) findViewById(R.id.buyfull_textview);
			ImageButton btnBuyFull = (ImageButton) findViewById(R.id.buyfull_button);
			if (AbsAppConfig.getInstance().needBuyFullUIInTrialBuild() == false)
			{
				viewBuyFull.setVisibility(View.GONE);
				btnBuyFull.setVisibility(View.GONE);
			}
			else
			{
				viewBuyFull.setVisibility(View.VISIBLE);
				btnBuyFull.setVisibility(View.VISIBLE);
				viewBuyFull.setTypeface(font);
				viewBuyFull.setTextSize(Constants.CAPTION_SIZE);
				
				btnBuyFull.setOnClickListener
				(
						new View.OnClickListener(){
							public void onClick(View v) {
								if(Utils.connectedToInternet(MainActivity.this))
		                		{
									playSound(2, 0);
									hideAds();
									state = MENUSTATE.GETAFULLVERSIONFIRSTMENU;
									// Remembers game select as the screen to go back to from the
									// full-version menu; the buy and unlock analytics also branch
									// on it.
									menuPrevToTapjoy = MENUSTATE.SELECT_A_GAME;
									trackSMPBUY();
									AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
		                		}
		                		else
		                		{
		                			GameAlertDialogs alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
		                    		alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
		                		}
							}
						}
				);
			}
			}
			TextView viewTourn = (TextView) findViewById(R.id.playtourn_textview);
			viewTourn.setTypeface(font);
			viewTourn.setTextSize(Constants.CAPTION_SIZE);
			
			TextView viewBack = (TextView) findViewById(R.id.menuback_textview);
			viewBack.setTypeface(font);
			viewBack.setTextSize(Constants.CAPTION_SIZE);
			
			TextView viewSelectGame = (TextView) findViewById(R.id.selectgame_caption);
			viewSelectGame.setTypeface(font);
			viewSelectGame.setTextSize(Constants.CAPTION_SIZE);
			
			ImageButton btnTournament = (ImageButton) findViewById(R.id.playtournament_button);
			btnTournament.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						mode = Constants.GAMEMODE.GAME_TOURNAMENT;
						state = MENUSTATE.SELECT_A_TEAM;
						preSubState = SUBSSTATES.SELECT_A_GAME;
						// Full builds go to the flag screen; trial builds fix my_team at 1, start
						// a ladder and go straight to it.
						if (AbsAppConfig.getInstance().isTrialBuild(MainActivity.this) == false)
						{
							subState = SUBSSTATES.SELECT_A_TEAM;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						} else
						{
							my_team = 1;
							ladders = new LadderInfo(my_team, MainActivity.this);
							subState = SUBSSTATES.LADDERS;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						}
		        	}
				}
			);
			
			ImageButton btnBack = (ImageButton) findViewById(R.id.menuback_button);
			btnBack.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						state = MENUSTATE.MAINMENU;
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
		        	}
		        }        
			);
		}
		
		if (state == MENUSTATE.HELPINFO)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText1 = (TextView) findViewById(R.id.helpCaption);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE+3);
	    	
	    	TextView customText11 = (TextView) findViewById(R.id.helpback_textview);
	    	customText11.setTypeface(font);
	    	customText11.setTextSize(Constants.CAPTION_SIZE+3);
	    	
			// Reattaches the shared WebView with the taller help margins before loading into it.
			constructWebView(true);
			int helpID;
			if (AbsAppConfig.getInstance().isTrialBuild(this))
				helpID = getResources().getIdentifier("infoTextLiteKeyXML", "string", "com.solmezo.wctt");
			else
				helpID = getResources().getIdentifier("infoTextFullKeyXML", "string", "com.solmezo.wctt");
			String fileName = getResources().getString(helpID);
			// Help HTML is read from the asset file named by a string resource, lite or full; its
			// version placeholder is filled and the base URL points at the assets so relative
			// links resolve there.
			String htmlData = Utils.ReadFromAssetFile(MainActivity.this, fileName);
			htmlData = htmlData.replace("**VERSION**", Constants.VERSION);
			mWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", "");
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			ImageButton backbutton = (ImageButton) findViewById(R.id.helpback_button);
			backbutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						// Skips a second slide when the state has already been switched to the
						// main menu.
						if (state != MENUSTATE.MAINMENU){
							state = MENUSTATE.MAINMENU; 
			        		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
			        	}
					}
		        }        
			);
		}
		
		if (state == MENUSTATE.GETAFULLVERSIONUNLOCKMENU)
		{
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText1 = (TextView) findViewById(R.id.getfullTitle);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE+6);
			
			TextView customText11 = (TextView) findViewById(R.id.youhavetext);
	    	customText11.setTypeface(font);
	    	customText11.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText12 = (TextView) findViewById(R.id.coinsValueText);
	    	customText12.setTypeface(font);
	    	customText12.setTextSize(Constants.CAPTION_SIZE+4);
	    	// Shows the last known point total; earnedTapPoints and getUpdatePoints re-run
	    	// initMenu on this screen to refresh it.
	    	customText12.setText(String.valueOf(tapjoyEarnedPoints));
	    	
	    	TextView customText13 = (TextView) findViewById(R.id.coinsText);
	    	customText13.setTypeface(font);
	    	customText13.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText14 = (TextView) findViewById(R.id.getmoreCoinsText);
	    	customText14.setTypeface(font);
	    	customText14.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText15 = (TextView) findViewById(R.id.getcoins_textview);
	    	customText15.setTypeface(font);
	    	customText15.setTextSize(Constants.CAPTION_SIZE+3);
	    	
	    	TextView customText16 = (TextView) findViewById(R.id.backbutton_textview);
	    	customText16.setTypeface(font);
	    	customText16.setTextSize(Constants.CAPTION_SIZE+3);
	    	
	    	TextView customText17 = (TextView) findViewById(R.id.youneedcoins_textview);
	    	customText17.setTypeface(font);
	    	customText17.setTextSize(Constants.CAPTION_SIZE+2);
	    	String youneedString = getResources().getString(R.string.YouNeedCoinsInfoKey);
	    	// Points still needed, never below zero: with 3200 points the text shows 1800, with
	    	// 6000 it shows 0.
	    	youneedString = youneedString.replace("**NN**",String.valueOf(Math.max(0,5000-tapjoyEarnedPoints)));
	    	customText17.setText(youneedString);

			ImageButton backbutton = (ImageButton) findViewById(R.id.back_button);
			backbutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						state = MENUSTATE.GETAFULLVERSIONFIRSTMENU;
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
					}
		        }        
			);
			
			ImageButton getcoinsbutton = (ImageButton) findViewById(R.id.getcoins_button);
			getcoinsbutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						playSound(2, 0);
						// Opens Tapjoy's offer wall; points earned there arrive through the
						// notifier callbacks.
						TapjoyConnect.getTapjoyConnectInstance().showOffers();
					}
		        }        
			);
		}
		
		// Full-version choice screen: buy with money or unlock with points, and back to the screen
		// recorded in menuPrevToTapjoy.
		if (state == MENUSTATE.GETAFULLVERSIONFIRSTMENU)
		{
			hideAds();
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    	TextView customText1 = (TextView) findViewById(R.id.back_textview);
	    	customText1.setTypeface(font);
	    	customText1.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText11 = (TextView) findViewById(R.id.buy_textview);
	    	customText11.setTypeface(font);
	    	customText11.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText12 = (TextView) findViewById(R.id.unlock_textview);
	    	customText12.setTypeface(font);
	    	customText12.setTextSize(Constants.CAPTION_SIZE+2);
	    	
	    	TextView customText13 = (TextView) findViewById(R.id.buylabel1_textview);
	    	customText13.setTypeface(font);
	    	customText13.setTextSize(Constants.CAPTION_SIZE+1);

	    	TextView customText14 = (TextView) findViewById(R.id.unlocklabel1_textview);
	    	customText14.setTypeface(font);
	    	customText14.setTextSize(Constants.CAPTION_SIZE+1);

	    	TextView customText15 = (TextView) findViewById(R.id.buylabel2_textview);
	    	customText15.setTypeface(font);
	    	customText15.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText16 = (TextView) findViewById(R.id.unlocklabel2_textview);
	    	customText16.setTypeface(font);
	    	customText16.setTextSize(Constants.CAPTION_SIZE);

	    	TextView customText17 = (TextView) findViewById(R.id.unlocklabel3_textview);
	    	customText17.setTypeface(font);
	    	customText17.setTextSize(Constants.CAPTION_SIZE);
	    	
			ImageButton buybutton = (ImageButton) findViewById(R.id.buy_button);
			buybutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) 
					{
						if(Utils.connectedToInternet(MainActivity.this))
						{
							if (menuPrevToTapjoy == MENUSTATE.SELECT_A_GAME)
								trackSMTBUY("BUY");
							if (menuPrevToTapjoy == MENUSTATE.BUYFULLMENU)
								trackSMTUBUY("BUY");
			            	// Starts the billing flow; the outcome arrives in
			            	// onPurchaseStateChanged.
			            	requestPurchase(ANDROID_MARKET_ITEM);
		                }
		                else
		                {
		                	GameAlertDialogs alert = new GameAlertDialogs(getApplicationContext(), MainActivity.this);
		                	alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
		               	}
					}
				}        
			);
			
			ImageButton unlockbutton = (ImageButton) findViewById(R.id.unlock_button);
			unlockbutton.setOnClickListener
			(
					new View.OnClickListener(){
						public void onClick(View v) {
							if (menuPrevToTapjoy == MENUSTATE.SELECT_A_GAME)
								trackSMTBUY("UPGRADE");
							if (menuPrevToTapjoy == MENUSTATE.BUYFULLMENU)
								trackSMTUBUY("UPGRADE");
							// With 5000 points or more they are spent and getSpendPointsResponse
							// unlocks the game; with fewer the unlock screen explains how many are
							// missing.
							if (tapjoyEarnedPoints >= 5000)
							{
								TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(5000, MainActivity.this);
							}
							else
							{
								state = MENUSTATE.GETAFULLVERSIONUNLOCKMENU;
								AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
							}
						}
					}        
			);
			
			ImageButton backbutton = (ImageButton) findViewById(R.id.back_button);
			backbutton.setOnClickListener
			(
					new View.OnClickListener(){
						public void onClick(View v) {
							// Returns to whichever screen opened this menu; game select also gets
							// its banner, sub-state and ball and paddle back.
							state = menuPrevToTapjoy;
							if (state == MENUSTATE.SELECT_A_GAME)
							{
								showAds();
								subState = SUBSSTATES.SELECT_A_GAME;
								preSubState = SUBSSTATES.NONE;
								UnhideBallAndPaddle(1000);
							}
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						}
					}        
			);
			// The points option is hidden when Tapjoy is not used.
			boolean showUnlockUI = AbsAppConfig.getInstance().needTapjoy(this);
			View unlockView = findViewById(R.id.getfullunlocklabel_superlayout);
			unlockView.setVisibility(showUnlockUI ? View.VISIBLE : View.GONE);
		}
		
		if (state == MENUSTATE.BUYFULLMENU)
		{
			hideAds();
			ImageButton continuebutton = (ImageButton) findViewById(R.id.buyfullcontinue_button);
			continuebutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						// No ladder after a lost match leads to tournament stats; a live ladder
						// returns to it in tournament mode.
						if (ladders == null)
						{
							state = MENUSTATE.SCORESMENU;
							subState = SUBSSTATES.STATS_TOURNMAMENT;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );	
						}else
						{
							mode = Constants.GAMEMODE.GAME_TOURNAMENT;
							state = MENUSTATE.SELECT_A_TEAM;
							subState = SUBSSTATES.LADDERS;
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						}
					}
				}        
			);

			ImageButton buybutton = (ImageButton) findViewById(R.id.buyfull_button);
			buybutton.setOnClickListener
			(
				new View.OnClickListener(){
					public void onClick(View v) {
						if( Utils.connectedToInternet(MainActivity.this))
		                {
							playSound(2, 0);
							hideAds();
							state = MENUSTATE.GETAFULLVERSIONFIRSTMENU;
							// Back from the full-version menu will return here.
							menuPrevToTapjoy = MENUSTATE.BUYFULLMENU;
							trackSMPUBUY();
							AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
		                }
		                else
		                {
		                	GameAlertDialogs alert = new GameAlertDialogs(MainActivity.this, MainActivity.this);
		                	alert.createOKDialog(getResources().getString(R.string.NotConnectedAlertMessageKey));
		               }
					}
				}        
			);

			
			TextView customText1 = (TextView) findViewById(R.id.upsellLine2Text);
			String text = customText1.getText().toString();
			// Same fixed counts as the trial game-select text: 20 in the second line, 8 in the
			// third.
			text = text.replace("**NN**",String.valueOf(20));
			customText1.setText(text);
			
			TextView customText11 = (TextView) findViewById(R.id.upsellLine3Text);
			text = customText11.getText().toString();
			text = text.replace("**NN**",String.valueOf(8));
			customText11.setText(text);
			
			Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
			TextView customText12 = (TextView) findViewById(R.id.buyfullcontinue_textview);
	    	customText12.setTypeface(font);
	    	customText12.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText13 = (TextView) findViewById(R.id.buyfull_textview);
	    	customText13.setTypeface(font);
	    	customText13.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText14 = (TextView) findViewById(R.id.upsellLine1Text);
	    	customText14.setTypeface(font);
	    	customText14.setTextSize(Constants.CAPTION_SIZE+1);
	    	
	    	TextView customText15 = (TextView) findViewById(R.id.upsellLine1CareerText);
	    	customText15.setTypeface(font);
	    	customText15.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText16 = (TextView) findViewById(R.id.upsellLine1TournText);
	    	customText16.setTypeface(font);
	    	customText16.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText17 = (TextView) findViewById(R.id.upsellLine1H2HText);
	    	customText17.setTypeface(font);
	    	customText17.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText18 = (TextView) findViewById(R.id.upsellLine1ArcadeText);
	    	customText18.setTypeface(font);
	    	customText18.setTextSize(Constants.CAPTION_SIZE);
	    	
	    	TextView customText19 = (TextView) findViewById(R.id.upsellLine2Text);
	    	customText19.setTypeface(font);
	    	customText19.setTextSize(Constants.CAPTION_SIZE+1);
	    	
	    	TextView customText110 = (TextView) findViewById(R.id.upsellLine2Text);
	    	customText110.setTypeface(font);
	    	customText110.setTextSize(Constants.CAPTION_SIZE+1);
	    	
	    	TextView customText111 = (TextView) findViewById(R.id.upsellLine3Text);
	    	customText111.setTypeface(font);
	    	customText111.setTextSize(Constants.CAPTION_SIZE+1);
	    	
	    	TextView customText112 = (TextView) findViewById(R.id.upsellLine4Text);
	    	customText112.setTypeface(font);
	    	customText112.setTextSize(Constants.CAPTION_SIZE+1);
	    	
	    	TextView customText113 = (TextView) findViewById(R.id.buyFullCaption);
	    	customText113.setTypeface(font);
	    	customText113.setTextSize(Constants.CAPTION_SIZE+3);
		}
	}
	
	private void UnhideBallAndPaddle(long dr) {
		try 
		{
			Animation alpha = new AlphaAnimation(0,1);
			ImageView bv = (ImageView) findViewById(R.id.titleAnimationBall);
			ImageView pv = (ImageView) findViewById(R.id.titleAnimationPaddle);
			TextView copyright = (TextView) findViewById(R.id.copyright);
			alpha.setDuration(dr);
    		if (bv.getAnimation() != null) { 
    			bv.startAnimation(alpha);
    			pv.startAnimation(alpha);
    			Animation slide = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0f );
    			slide.setDuration(dr);
    			slide.setFillAfter(true);
    			copyright.startAnimation(slide);
    		}
		} catch (NullPointerException npe)
		{
			//NO-OP
		}
	}
	
	/**
	 * Back is handled per screen and returns true in every state; all other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back is ignored during a slide, so two transitions cannot overlap and leave two
	    	// panels in the layout.
	    	if (mMenuAnimationInProgress)
	    		return true;
            switch (state) {
	    		case MAINMENU:
	    		{
	    			//QUIT
	    			//reset music to beginning
		        	SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
		        	// Leaving the game turns music and effects back on and forgets any custom
		        	// track, so the next launch starts with defaults.
		        	sndPref.edit().putBoolean("MusicfxPref_On", true).
		        				   putBoolean("SoundfxPref_On", true).commit();
		        	Utils.storeMusicFilePath(Uri.parse(""), MainActivity.this);
					 
					// terminate the app
					Intent intent = new Intent(this, WCTT.class);
				     	// Sends WCTT the Exit state, brought to front instead of recreated, then
				     	// closes this activity.
				     	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				     	intent.putExtra("com.solmezo.wctt.TAppStates", WCTT.TAppStates.Exit);
				     	startActivity(intent);
				     	finish();
	            } return true;
	    		
	    		case GETAFULLVERSIONFIRSTMENU:
	    		{
	    			// Back goes to the screen that opened the full-version menu, as the menu's own
	    			// back button does.
	    			state = menuPrevToTapjoy;
					if (state == MENUSTATE.SELECT_A_GAME)
					{
						subState = SUBSSTATES.SELECT_A_GAME;
						preSubState = SUBSSTATES.NONE;
						UnhideBallAndPaddle(1000);
					}
	            	AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            }return true;
	    		
	    		// Back does nothing on these screens: the buy screen and score entry must be left
	    		// through their buttons, and PAUSED is handled the same way below.
	    		case BUYFULLMENU:
	    		case SUBMITSCORE:
	    			{} return true;
	    		case GETAFULLVERSIONUNLOCKMENU:
	    			{
	    				state = MENUSTATE.GETAFULLVERSIONFIRSTMENU;
	    				AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	    			} return true;
	    		case TOURNAMENT_PLAYING:
	    			{
	    				// leave only when no tournament is running or it is over
	    				if(ladders == null || ((ladders != null) && (ladders.getRound() >= 4)))
	    				{	
	    					// Leaving is allowed only with no ladder or at round 4 or later; if
	    					// the slide throws because no rootLayout is present, the state is put
	    					// back so nothing changes.
	    					state = MENUSTATE.MAINMENU;
	    					if (mSndService != null) mSndService.stopBackgroundSounds();
	    					try 
	    					{
	    						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );		
	    					} catch (NullPointerException npe)
	    					{
	    						state = MENUSTATE.TOURNAMENT_PLAYING;
	    					}
	    				}	
	            } return true;    			       		
				case HELPINFO:
	            {
	        		state = MENUSTATE.MAINMENU;
	            	try 
	            	{
	            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            	} catch (NullPointerException npe)
	            	{
	            		Log.e("MainActivity", "onKeyDown " + MENUSTATE.HELPINFO);
	            	}
	            } return true;
	            case PAUSED:
	            {
	            	
	            } return true;
	            case OPTIONSMENU:
	            {
	            	state = MENUSTATE.MAINMENU;
            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            } return true;
	            case SCORESMENU:
	            {
	            	state = MENUSTATE.MAINMENU;
            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            } return true;
	            case SELECT_A_GAME:
	            {
	            	state = MENUSTATE.MAINMENU;
            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            } return true;
	            case SELECT_A_TEAM:
	            {
	            	// On the ladder Back does nothing; from the flag screen it returns to game
	            	// select, setting state after starting the slide, since the slide's listeners
	            	// read state only when they fire.
	            	if(subState == SUBSSTATES.LADDERS){
	            		//DO nothing
	            	} else if(subState == SUBSSTATES.SELECT_A_TEAM){
	            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            		state = MENUSTATE.SELECT_A_GAME;
	            		preSubState = SUBSSTATES.SELECT_A_TEAM;
	            	}
	            	// From paddle select Back depends on mode: tournament returns to the ladder,
	            	// career to the flags, arcade to game select; any other mode stays put.
	            	if (subState == SUBSSTATES.SELECT_A_PADDLE)
	            	{
	            		preSubState = SUBSSTATES.SELECT_A_PADDLE;
	            		if (mode == Constants.GAMEMODE.GAME_TOURNAMENT)
	            		{
		            		subState = SUBSSTATES.LADDERS;
		            		state = MENUSTATE.SELECT_A_TEAM;
	            		}
	            		if (mode == Constants.GAMEMODE.GAME_CAREER)
	            		{
		            		subState = SUBSSTATES.SELECT_A_TEAM;
		            		state = MENUSTATE.SELECT_A_TEAM;
	            		}
	            		if (mode == Constants.GAMEMODE.GAME_ARCADE)
	            		{
		            		subState = SUBSSTATES.NONE;
		            		state = MENUSTATE.SELECT_A_GAME;
	            		}
	            		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            	}
	            } return true;
	            default:
	            	return true;
            }
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads the state_menu code sent by WCTT and sets the screen to match. Codes 1 and 3 carry
	 * match results, 5 pauses; codes that only set state rely on the onResume that follows a new
	 * intent to rebuild the layout through RestoreFromBackground.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// something has (re)started the WCTT; layout and internal states need to match, and then animate
		if (Constants.DEBUG)
			Log.d("MainActivity","onNewIntent");
		
		// Intents replayed from the recent-apps list are ignored, so an old result is not recorded
		// twice.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
		{
    		int menu_state = intent.getIntExtra("state_menu", -1);
        	// Code 3 carries an arcade score: it is kept in Stats.lastArcadeScore, and a score
        	// that qualifies opens score entry while one that does not becomes code 2 and shows
        	// the arcade stats.
        	if (3 == menu_state)
        	{
        		int scores = intent.getIntExtra("arcade_mypoints", 0);
        		//send arcade score and name
        	    Stats.lastArcadeScore = scores;
            	Stats stats = new Stats(this, gc);
            	if(stats.ifCanSubmitScoreForArcade(scores))
            	{
            		state = MENUSTATE.SUBMITSCORE;
            		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
        			parent.removeAllViews();
        			getLayoutInflater().inflate(R.layout.submitscore, parent);
        			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
            	} else
            	{
            		menu_state = 2;
            	}
        	}
        	// Code 1 reports a tournament match: stats are saved with the round played before the
        	// ladder advances, and a win advances it with result != 0 passed to incrementRound.
        	if (1 == menu_state)
        	{
        		mode = Constants.GAMEMODE.GAME_TOURNAMENT;
        		state = MENUSTATE.SCORESMENU;
        		subState = SUBSSTATES.STATS_TOURNMAMENT;			
        		// gather useful information for reporting tournament results
        		boolean didWinGame = intent.getBooleanExtra("tournWin", false);
        		int myTeamIndex = intent.getIntExtra("myteamindex", -1);
        		int myPoints = intent.getIntExtra("mypoints", -1);
        		int hisPoints = intent.getIntExtra("hispoints", -1);
        		int result = intent.getIntExtra("tournResults", -1);
        		// update the wins, losses, PF and PA
        	    try
				{
				    if (ladders != null)
				    {
		        		Stats stats = new Stats(this, gc);
		        		stats.saveTournStats(myTeamIndex, didWinGame, myPoints, hisPoints, ladders.getRound());
		        		if (didWinGame)
		        			ladders.incrementRound(result != 0);
			    	}
				} catch(NullPointerException npe)
				{
					//NO-OP continue
					Log.e("MainActivity", " ladders increment has failed ", npe);
				}		
			
	        	// rebuild the screen with an appropriate context
				if (!didWinGame)
				{
	        		// A loss ends the tournament; with the buy UI enabled the buy screen follows,
	        		// otherwise the tournament stats page.
	        		ladders = null;
	        		if (AbsAppConfig.getInstance().needBuyFullUI(this))
	        			state = MENUSTATE.BUYFULLMENU;
				} 
				else if (!AbsAppConfig.getInstance().isTrialBuild(this)) 
				{
					// Full builds go straight back to the ladder for the next match.
					state = MENUSTATE.TOURNAMENT_PLAYING;
		    		subState = SUBSSTATES.LADDERS;
		    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		    		parent.removeAllViews();
		    		getLayoutInflater().inflate(R.layout.ladders, parent);
					if(ladders != null)
						initLadderElements();
				} else
				{
					// Trial win with an interstitial ready and a connection: the ad is shown, and
					// its close handler or code 4 later decides between ladder and stats.
					if (AbsAppConfig.getInstance().needAdsInTrialBuild() && Utils.connectedToInternet(this) && doHaveInterstitial == true)
					{
						interstitial = true;
						state = MENUSTATE.TOURNAMENT_PLAYING;
			    		subState = SUBSSTATES.LADDERS;
			    		hideAds();
						adMarvelInterstitialAds.displayInterstitial(this, interSdkNetwork, interKey, interAdMarvelAd);
					} else
					{
						// Without a ready ad a new one is requested for the next win, and the buy
						// screen follows when it is enabled.
						if (AbsAppConfig.getInstance().needAdsInTrialBuild())
						adMarvelInterstitialAds.requestNewInterstitialAd(
								this,
								getTargetParams(),
								"YOUR_ADMARVEL_PARTNER_ID",
								"YOUR_ADMARVEL_INTERSTITIAL_SITE_ID");
						if (AbsAppConfig.getInstance().needBuyFullUIInTrialBuild())
						{
							state = MENUSTATE.BUYFULLMENU;
						}
					}
				} 
        	}
        	// Code 5 swaps in the pause menu at once and brings the ball and paddle back.
        	if (5 == menu_state)
        	{
        		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
    	    	parent.removeAllViews();
    	    	LayoutInflater.from(this).inflate(R.layout.pausedmenu, parent);
    			state = MENUSTATE.PAUSED;
    			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
    			UnhideBallAndPaddle(1000);
        	}
        	    
        	if (6 == menu_state)
        	{
        		state = MENUSTATE.SCORESMENU;
    	    	subState = SUBSSTATES.STATS_CAREER;
        	}
        	
        	if (7 == menu_state)
        	{
        		state = MENUSTATE.MAINMENU;
        		UnhideBallAndPaddle(0);
        	}
        	
        	if (menu_state == 2)
        	{
        		state = MENUSTATE.SCORESMENU;
        		subState = SUBSSTATES.STATS_ARCADE;
        		RestoreFromBackground();
        	}      
        	
        	// Code 4 after an interstitial clears the flag and goes to the ladder if a tournament
        	// is still running, otherwise to the tournament stats.
        	if (interstitial && 4 == menu_state)
			{
        		interstitial = false;
        		if (ladders == null)
 	    		{
    	    		state = MENUSTATE.SCORESMENU;
    	    		subState = SUBSSTATES.STATS_TOURNMAMENT;
 	    		} else
 	    		{
 	        		mode = Constants.GAMEMODE.GAME_TOURNAMENT;
 		    		state = MENUSTATE.SELECT_A_TEAM;
 	    			subState = SUBSSTATES.LADDERS;
 	    		}
			}
		}
	}
	
    /**
     * Rebuilds the screen for the current state after a resume or an ad: each matching branch
     * clears main_menu_parent, inflates the state's layout and usually slides it in, which runs
     * initMenu. It also restarts the achievement polling on every call.
     */
    private void RestoreFromBackground() {
    	if (state==MENUSTATE.SCORESMENU) {
			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
			parent.removeAllViews();
	    	getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(this) ? R.layout.scores_trial : R.layout.scores, parent);
	    	AnimationScrollMenuLeft(findViewById(R.id.rootLayout));    		
			}
		scheduleAchievementTimeThread();
        if (state == MENUSTATE.SUBMITSCORE) {
		    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		    	parent.removeAllViews();
		    	getLayoutInflater().inflate(R.layout.submitscore, parent);
		    	AnimationScrollMenuLeft(findViewById(R.id.rootLayout));   
        }
        if (state == MENUSTATE.INTRO) {
    		// onPause drops the animation, so resuming during the intro makes a new one and
    		// restarts the frame chain.
    		if (titleAnimation == null) {
    			titleAnimation = new TitleAnimation(this);
    		}
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        if (state == MENUSTATE.MAINMENU) {
    			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
    			parent.removeAllViews();
    			getLayoutInflater().inflate(R.layout.mainmenu_1, parent);
    			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));		
        }    
        if (state == MENUSTATE.OPTIONSMENU) {
		    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		    	parent.removeAllViews();
		    	getLayoutInflater().inflate(R.layout.optionsmenu, parent);
		    	try 
		    	{
		    		// Options and game select are wired here directly rather than through a slide.
		    		initMenu();
		    	} catch (NullPointerException npe)
		    	{
		    		//NO-OP continue
		    	}
        }
        if (state == MENUSTATE.PAUSED) 
        {
		    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		    	parent.removeAllViews();
		    	LayoutInflater.from(this).inflate(R.layout.pausedmenu, parent);
				state = MENUSTATE.PAUSED;
				AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
				UnhideBallAndPaddle(1000);
		}
        
        if (state==MENUSTATE.SELECT_A_GAME)
        {
        	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
        	parent.removeAllViews();
        	getLayoutInflater().inflate(AbsAppConfig.getInstance().isTrialBuild(this) ? R.layout.selectagame_trial : R.layout.selectagame, parent);
        	try 
        	{
        		initMenu();    		
        	} catch (NullPointerException npe)
        	{
        		//NO-OP continue
        	}
        }
        
        if (state==MENUSTATE.SELECT_A_TEAM && subState == SUBSSTATES.SELECT_A_TEAM)
        {
        	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
        	parent.removeAllViews();
	    	getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(this) ? R.layout.selectflag_trial : R.layout.selectflag, parent);
	    	
	    	TextView view1 = (TextView) findViewById(R.id.flagselectioncaption);
	    	// This rebuild always uses the opponent caption, unlike initMenu which picks it by
	    	// mode.
	    	int captionId = getResources().getIdentifier("SelectAnOpponentKey", "string", "com.solmezo.wctt");
	    		
        		Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    		view1.setTypeface(font);
                view1.setTextSize(Constants.CAPTION_SIZE);
                view1.setText(getResources().getString(captionId));
	        	
	    	this.initTournament();
        }
        
        if (state== MENUSTATE.SELECT_A_TEAM || state == MENUSTATE.TOURNAMENT_PLAYING)
		{
	        if (subState == SUBSSTATES.LADDERS)
	       	{
	        	interstitial = false;
	        	hideAds();
	        	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				// The ladder layout is inflated only after the old views are cleaned up, a
				// collection is requested and 100 ms have passed on this thread.
				removeAllViews(parent);
				System.gc();
				try { Thread.sleep(100);} catch (InterruptedException ie){}
				getLayoutInflater().inflate(R.layout.ladders, parent);
	        	if (ladders != null)
	        		initLadderElements();
	        }
			
	       	if (subState == SUBSSTATES.SELECT_A_PADDLE)
	       	{
	        	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
	        	parent.removeAllViews();
	        	getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(this) ? R.layout.selectpaddle_trial : R.layout.selectpaddle, parent);
	        	initPaddleSelect();
	      	}
		}			
	    if (state == MENUSTATE.HELPINFO)
	    {
	    	initHelpInfo();  	
	    }
	    if(state == MENUSTATE.BUYFULLMENU)
	    {
	    	// The buy screen hides the ball and paddle instantly and hides the banner before its
	    	// layout goes in.
	    	hidePaddleAndBall(0);
	    	hideAds();
	    	ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
			parent.removeAllViews();
			getLayoutInflater().inflate(R.layout.buyfull, parent);
			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
	    }
	    if(state == MENUSTATE.GETAFULLVERSIONFIRSTMENU)
    	{
	    	hideAds();
    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
    		parent.removeAllViews();
    		getLayoutInflater().inflate(R.layout.getfullversionmenu, parent);
    		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
    	}
	    if(state == MENUSTATE.GETAFULLVERSIONUNLOCKMENU)
    	{
	    	hideAds();
    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
    		parent.removeAllViews();
    		getLayoutInflater().inflate(R.layout.tapjoyunlockmenu, parent);
    		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
    	}
		TextView copyright = (TextView) findViewById(R.id.copyright);
		if(copyright != null)
			copyright.setText(getResources().getString(AbsAppConfig.getInstance().getCopyrightResId()));
    }
    
    /**
     * Wires the ten paddle buttons: each carries its index as a tag and starts WCTT with
     * state_game 4, that paddle and the current teams.
     */
    private void initPaddleSelect() {
	    
	    int[] paddles = {R.id.paddle0,R.id.paddle1,R.id.paddle2,R.id.paddle3,R.id.paddle4,R.id.paddle5,R.id.paddle6,R.id.paddle7,R.id.paddle8,R.id.paddle9};
	    ImageButton backButton = (ImageButton) findViewById(R.id.paddlesback_button);
	    backButton.setOnClickListener
	    (
	    	new View.OnClickListener() 
	      	{
	    		public void onClick(View v) {
	 	    		// Back from paddle select follows the same mode rules as the Back key.
	 	    		if (mode == Constants.GAMEMODE.GAME_TOURNAMENT){
	            		preSubState = SUBSSTATES.SELECT_A_PADDLE;
	            		subState = SUBSSTATES.LADDERS;
	            		state = MENUSTATE.SELECT_A_TEAM;
	 	    		}
	 	    		if (mode == Constants.GAMEMODE.GAME_CAREER){
	            		subState = SUBSSTATES.SELECT_A_TEAM;
	            		state = MENUSTATE.SELECT_A_TEAM;
	            		preSubState = SUBSSTATES.SELECT_A_PADDLE;
	 	    		}
	 	    		if (mode == Constants.GAMEMODE.GAME_ARCADE){
	            		subState = SUBSSTATES.NONE;
	            		state = MENUSTATE.SELECT_A_GAME;
	 	    		}
	 	    		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
	            }
	     }
	    );
	    
	    Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	
	    TextView customText1 = (TextView) findViewById(R.id.SelectAPaddleLabel);
	   	customText1.setTypeface(font);
	   	customText1.setTextSize(Constants.CAPTION_SIZE);
	   	   			
	   	TextView customText11 = (TextView) findViewById(R.id.paddlesback_textview);
	   	customText11.setTypeface(font);
	   	customText11.setTextSize(Constants.CAPTION_SIZE);
	   	   			
	   	TextView customText12 = (TextView) findViewById(R.id.legendNotexPower);
	   	customText12.setTypeface(font);
	   	customText12.setTextSize(Constants.CAPTION_SIZE);

	   	TextView customText13 = (TextView) findViewById(R.id.legendNotexSpin);
	   	customText13.setTypeface(font);
	   	customText13.setTextSize(Constants.CAPTION_SIZE);
	   	
	    for (int i = 0; i < 10; i++) {
	    	ImageButton paddle_b = (ImageButton) findViewById(paddles[i]);
	    	// The tag, not the loop variable, tells the shared listener which paddle was pressed.
	    	paddle_b.setTag(i);
	    	paddle_b.setOnClickListener
	    	(
	    			new View.OnClickListener() 
	    			{
			        	public void onClick(View v) {
			        		playSound(2, 0);
			        		my_paddle = (Integer) v.getTag();
	        			    Intent intent = new Intent(MainActivity.this, WCTT.class);
	        			    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        			    intent.putExtra("com.solmezo.wctt.TAppStates", WCTT.TAppStates.Game);
	        			    intent.putExtra("com.solmezo.wctt.Constants.GAMEMODE", mode);
	        			    intent.putExtra("state_game", 4);
	        			    intent.putExtra("paddleindex", my_paddle);
	        			    intent.putExtra("oppTeam", opp_team);
	        			    intent.putExtra("myTeam", my_team);
	        			    startActivity(intent);
			            }
	    			 }
	    	);
	    	// setClickable(false) must come after setOnClickListener, because setting a listener
	    	// makes the view clickable again; locked paddles also get the lock image.
	    	if (isPaddleLocked(i)) {
	    		Bitmap paddle = BitmapFactory.decodeResource(getResources(), R.drawable.but_paddle_lock);
			    paddle_b.setImageBitmap(paddle);
			    paddle_b.setClickable(false);
	    	}
	     }
	    
    }
    
    /**
     * Wires the 20 flag buttons, tagged 1 to 20, for tournament or career choice; unlocked flags
     * show their label, and flags 5 to 20 also show stars.
     */
    private void initTournament() {
	    int [] countries = {R.id.flag1,R.id.flag2,R.id.flag3,R.id.flag4,R.id.flag5,R.id.flag6,R.id.flag7,R.id.flag8,R.id.flag9,
	    			R.id.flag10,R.id.flag11,R.id.flag12,R.id.flag13,R.id.flag14,R.id.flag15,R.id.flag16,R.id.flag17,
	    			R.id.flag18,R.id.flag19,R.id.flag20};
	    int [] flagkeys = {R.id.flagkey1,R.id.flagkey2,R.id.flagkey3,R.id.flagkey4,R.id.flagkey5,R.id.flagkey6,R.id.flagkey7,
	    			R.id.flagkey8,R.id.flagkey9,R.id.flagkey10,R.id.flagkey11,R.id.flagkey12,R.id.flagkey13,R.id.flagkey14,
	    			R.id.flagkey15,R.id.flagkey16,R.id.flagkey17,R.id.flagkey18,R.id.flagkey19,R.id.flagkey20};
	    int [] flagstars = {R.id.flag5stars,R.id.flag6stars,R.id.flag7stars,R.id.flag8stars,R.id.flag9stars,R.id.flag10stars,
	    			R.id.flag11stars,R.id.flag12stars,R.id.flag13stars,R.id.flag14stars,R.id.flag15stars,R.id.flag16stars,
	    			R.id.flag17stars,R.id.flag18stars,R.id.flag19stars,R.id.flag20stars};
	    
	    ImageButton backButton = (ImageButton) findViewById(R.id.tournback_button);
	    backButton.setOnClickListener
	    (
		    	new View.OnClickListener() 
		        {
		        	public void onClick(View v) {
		            	preSubState = SUBSSTATES.SELECT_A_TEAM;
		            	state = MENUSTATE.SELECT_A_GAME;		
		 	    		AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
		            }
		        }
	    );
	    
	    Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    TextView view = (TextView) findViewById(R.id.tournback_textview);
	    view.setTypeface(font);
	    view.setTextSize(Constants.CAPTION_SIZE);
	    	
	    for (int i = 1; i < 21; i++) {
	    	ImageButton flag_b = (ImageButton) findViewById(countries[i-1]);
	    	flag_b.setTag(i);
	    	flag_b.setOnClickListener
	    	(
	    			new View.OnClickListener() 
	    			{
			        	public void onClick(View v) {
			        		if (mode == Constants.GAMEMODE.GAME_TOURNAMENT){
			        			// Tournament mode: the flag becomes your team, a fresh ladder is
			        			// built, and the panel slides out to the left; the slide's end
			        			// handler inflates the ladder.
			        			my_team = (Integer) v.getTag();
			        			ladders = new LadderInfo(my_team, MainActivity.this);
			            		subState = SUBSSTATES.LADDERS;
			            		AnimationScrollMenuLeft(findViewById(R.id.rootLayout), false);
			        		} else if (mode == Constants.GAMEMODE.GAME_CAREER){
			        			// Career mode: you play as team 0 against the chosen flag, and the
			        			// slide's end handler opens paddle select.
			        			my_team = 0;
			        			opp_team = (Integer) v.getTag();
			            		subState = SUBSSTATES.SELECT_A_PADDLE;
			            		if (Constants.DEBUG) {
				        			Log.d("career opp_team=", String.valueOf(opp_team));
			            		}
			            		AnimationScrollMenuLeft(findViewById(R.id.rootLayout), false);
			        		}
			            }
			    	 }
	    	);
	    	// Locked flags hide their label, show the lock image and are made unclickable after
	    	// the listener is set, for the same reason as the paddles.
	    	if (isCountryLocked(i)) {
	    		Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag_lock);
	    		TextView text_v = (TextView) findViewById(flagkeys[i-1]); text_v.setVisibility(View.INVISIBLE);
	    		flag_b.setImageBitmap(flag);
	    		flag_b.setClickable(false);
	    	} else {
	    		font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    		TextView text_v = (TextView) findViewById(flagkeys[i-1]);
	    		text_v.setTypeface(font);
	    		text_v.setTextSize(Constants.CAPTION_SIZE-4);
	    		// The star array starts at flag 5: flag 5 uses entry 0 and flag 20 entry 15.
	    		if (i >= 5) {
	    			ImageView v = (ImageView) findViewById(flagstars[i-5]);
	    			v.setVisibility(View.VISIBLE);
	    		}
	    	}
	    }
	}
	    
    /**
     * Runs once: the paddle_lock key in MyPrefsFile marks that defaults exist. Each paddle has its
     * own preferences file, paddle0 to paddle9, and only paddles 0 and 1 start unlocked.
     */
    private void initDefaultPaddleLocks() {
	    SharedPreferences paddles = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
	    if (!paddles.contains("paddle_lock")) {
	    	SharedPreferences.Editor editor = paddles.edit();
		    editor.putBoolean("paddle_lock", true);
		    editor.commit();
	    	for (int i = 0; i < 10; i++){
	    		SharedPreferences paddle = getSharedPreferences("paddle"+i,MODE_PRIVATE);
	    		SharedPreferences.Editor editor2 = paddle.edit();
	    		boolean locked = i >= 2;
	    		editor2.putBoolean("isLocked", locked);
	    		editor2.commit();
	    	}
	    }
	}
	
    private boolean isPaddleLocked(int paddleIndex) {
	    SharedPreferences paddle = getSharedPreferences("paddle"+paddleIndex,MODE_PRIVATE);
	    // A paddle with no stored value counts as locked.
	    return paddle.getBoolean("isLocked", true);
	}

    /**
     * Lays out the current ladder and wires Next, which either leaves the tournament or opens
     * paddle select for the next match, then requests a new banner.
     */
    private void initLadderElements() {
    	hideAds();
	    ladders.setupLadder();
	    Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	    TextView view = (TextView) findViewById(R.id.laddertextviewNext);
	    view.setTypeface(font);
	    view.setTextSize(Constants.CAPTION_SIZE);
	    TextView view1 = (TextView) findViewById(R.id.quarterFinalsLabel);
	    view1.setTypeface(font);
	    view1.setTextSize(Constants.CAPTION_SIZE);
	    TextView view2 = (TextView) findViewById(R.id.semiFinalsLabel);
	    view2.setTypeface(font);
	    view2.setTextSize(Constants.CAPTION_SIZE);
	    TextView view3 = (TextView) findViewById(R.id.FinalsLabel);
	    view3.setTypeface(font);
	    view3.setTextSize(Constants.CAPTION_SIZE);
	    TextView view4 = (TextView) findViewById(R.id.matchHeaderLabel);
	    view4.setTypeface(font);
	    view4.setTextSize(Constants.CAPTION_SIZE);
	    TextView view5 = (TextView) findViewById(R.id.matchupLabel);
	    view5.setTypeface(font);
	    view5.setTextSize(Constants.CAPTION_SIZE);
	    
	    ImageButton ladder_next = (ImageButton) findViewById(R.id.ladderbuttonNext);
		ladder_next.setOnClickListener
		(
			new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// A missing ladder throws here and sends the player back to the main menu.
						opp_team = ladders.getOppTeam();
					} catch (NullPointerException e) {
						// return to main menu
						state = MENUSTATE.MAINMENU;
      					if (mSndService != null) mSndService.stopBackgroundSounds();
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						return;
					}
	
					// run a tournament matchup
					int level = ladders.getLadderLevel();
					// Ladder level 3 or higher ends the tournament: music stops, the main menu
					// returns and the ladder is discarded.
					if (level >= 3) // time to return to the main menu
					{
						state = MENUSTATE.MAINMENU;
      					if (mSndService != null) mSndService.stopBackgroundSounds();
						AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
						ladders = null;
					} else // next tournament player; this is the paddle select screen
					{
						state = MENUSTATE.SELECT_A_TEAM;
						subState = SUBSSTATES.SELECT_A_PADDLE;
						// Slides the ladder out to the left; the end handler sees SELECT_A_PADDLE
						// and brings in paddle select.
						AnimationScrollMenuLeft(findViewById(R.id.rootLayout), false);
					}
					try
					{
						showNextAds();
					} catch (PackageManager.NameNotFoundException e)
					{
						//Continue with no ads
					}
				}
			}
        );
    }
    
    /**
     * Runs once, keyed on isLocked existing in Countries0: writes 21 files, Countries0 to
     * Countries20, with countries 0 and 1 unlocked and every win, loss and points counter at zero.
     */
    private void initDefaultCountryLock() {
		if (!getSharedPreferences("Countries0",MODE_PRIVATE).contains("isLocked"))
		{
			for(int i = 0; i < 21; i++){
		    		SharedPreferences.Editor editor = getSharedPreferences("Countries"+i,MODE_PRIVATE).edit();
		    		boolean locked = i >= 2;
		    		editor.putBoolean("isLocked", locked).
		    			   putInt("star0win", 0).
		    			   putInt("star1win", 0).
		    			   putInt("star2win", 0).
		    			   putInt("star3win", 0).
		    			   putInt("star4win", 0).
		    			   putInt("star0loss", 0).
		    			   putInt("star1loss", 0).
		    			   putInt("star2loss", 0).
		    			   putInt("star3loss", 0).
		    			   putInt("star4loss", 0).
		    			   putInt("star0PF", 0).
		    			   putInt("star1PF", 0).
		    			   putInt("star2PF", 0).
		    			   putInt("star3PF", 0).
		    			   putInt("star4PF", 0).
		    			   putInt("star0PA", 0).
		    			   putInt("star1PA", 0).
		    			   putInt("star2PA", 0).
		    			   putInt("star3PA", 0).
		    			   putInt("star4PA", 0).
		    			   putInt("careerScore", 0).
		     			   putInt("tournwin", 0).
		     			   putInt("r1win", 0).
		     			   putInt("r2win", 0).
		     			   putInt("r3win", 0).
		     			   putInt("r1loss", 0).
		     			   putInt("r2loss", 0).
		     			   putInt("r3loss", 0).
		     			   putInt("r1PF", 0).
		     			   putInt("r2PF", 0).
		     			   putInt("r3PF", 0).
		     			   putInt("r1PA", 0).
		     			   putInt("r2PA", 0).
		     			   putInt("r3PA", 0).
		     			   putInt("tournScore", 0);		
		    		editor.commit();
		    	}
			}
	}
    
    @Override
    protected void onDestroy() {
    	try
    	{
    		// The WebView was made with the application context and is shared across screens, so
    		// it is destroyed here explicitly.
    		mWebView.destroy();
    		mWebView = null;
    	}catch (NullPointerException npe)
    	{
    		//NO-OP
    	}
    	try
    	{
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mUpdateTimeTask = null;
    		titleAnimation.destroy();
    	}catch (NullPointerException npe)
    	{
    		//NO-OP
    	}
    	// ladders is static and outlives this activity, so its reference to the activity is
    	// cleared.
    	if (ladders != null)
    		ladders.context = null;
    	// Detaches the root background's drawable callback and cleans the whole view tree before
    	// the activity goes away.
    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.rootElement);
    	if (layout.getBackground()!=null)
    		layout.getBackground().setCallback(null);
    	removeAllViews(layout);
    	if (Constants.DEBUG)
    		Log.d("MainActivity", "onDestroy");
    	// Stops the GPSService started in onCreate.
    	myLocation.stop();
    	myLocation = null;
    	super.onDestroy();
    }
    
    /**
     * One intro frame per run: animateTitle returns false when the animation ends, which hands
     * over to initAnimationDone; otherwise the next frame is posted 30 ms later on the uptime
     * clock. A null titleAnimation, as after onPause, ends the chain.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (titleAnimation == null)
				return;
			boolean continue_animation = titleAnimation.animateTitle();
			if (!continue_animation) 
			{
				initAnimationDone();
			} else {
				mHandler.postAtTime(this,SystemClock.uptimeMillis()+30);
			}
		};
	};  
    
	/**
	 * Lock state of a flag, read through Stats; initTournament calls it with flags 1 to 20.
	 */
	private boolean isCountryLocked(int flag)
	{
      Stats stats = new Stats(this, gc);
      return stats.isCountryLocked(flag);
	}
	
	private void AnimationScrollMenuLeft(View view)
	{
		AnimationScrollMenuLeft(view, true);
	}
	
	private void AnimationScrollMenuLeft(View view, boolean initFlag)
	{
		AnimationScrollMenuLeft(view, 0, initFlag);
	}
	
	/**
	 * Slides a panel horizontally in fractions of its own width. With initFlag true it runs
	 * initMenu and slides the new panel in from 1.2 widths to the right; with false it slides the
	 * current panel out to 1.2 widths left with a click, and the end handler swaps in the ladder
	 * or paddle layout and slides that in.
	 */
	private void AnimationScrollMenuLeft(View view, long startoffset, boolean initFlag)
	{
		float animateFrom = 1.2f;
		float animateTo = 0.f;
		if (initFlag == false)
		{
			animateFrom = 0.f;
			animateTo = -1.2f;
		}
		
		// An animation already attached means a slide is running; then nothing is started and
		// initMenu is not called.
		if (view.getAnimation()==null)
		{
	    	mMenuAnimationInProgress = true;
	    	if (initFlag == false)
				playSound(2, 0);
			Animation a = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, animateFrom, TranslateAnimation.RELATIVE_TO_SELF, animateTo,
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF, 0.f );
			a.setDuration(300);
			a.setStartOffset(startoffset);
			a.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {
				}
				// The old rootLayout is cleaned and removed before inflating, so the following
				// findViewById finds the new panel and not the old one.
				public void onAnimationEnd(Animation animation) {
					if (initFlag==false && state == MENUSTATE.SELECT_A_TEAM && subState == SUBSSTATES.LADDERS) {
						ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
						RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
						removeAllViews(view);
						parent.removeView(view);
						hideAds();
						getLayoutInflater().inflate(R.layout.ladders, parent);
		            		
						AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
					} else if (initFlag == false && (state == MENUSTATE.SELECT_A_TEAM || state == MENUSTATE.TOURNAMENT_PLAYING)
							&& subState == SUBSSTATES.SELECT_A_PADDLE) {
						ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
						RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
						removeAllViews(view);
						parent.removeView(view);
						getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(MainActivity.this) ? R.layout.selectpaddle_trial : R.layout.selectpaddle, parent);
						AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
					} else	
					{
						// Only a slide with nothing chained after it clears the flag, so Back
						// stays blocked until the whole chain has finished.
						mMenuAnimationInProgress = false;
					}
				}
			});
			// Buttons are wired before the slide starts, so the panel is usable while it moves in.
			if (initFlag == true){
				try 
				{
					initMenu();
				} catch (NullPointerException npe)
				{
					//NO-OP continue
				}
			}
			view.startAnimation(a);
		} 
	}
	
	private void AnimationScrollMenuRight(ViewGroup view)
	{
		AnimationScrollMenuRight(view, true);
	}
	
	/**
	 * With startflag true, slides the current panel out to the right with a click and, when done,
	 * inflates the layout for the new state and brings it in. With false, runs initMenu and slides
	 * the already inflated panel in from the left.
	 */
	private void AnimationScrollMenuRight(ViewGroup view, boolean startflag)
	{
		float animateFrom = 0.0f; 
		float animateTo = 1.2f;
		if (!startflag)
		{
			animateFrom = -1.2f;
			animateTo = 0.f;
			try {
				initMenu();	
			} catch (NullPointerException npe)
			{
				//NO-OP continue
			}
		}
		
		if (view.getAnimation()==null) {
			mMenuAnimationInProgress = true;
			if (startflag == true)
				playSound(2, 0);
			Animation a = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, animateFrom, TranslateAnimation.RELATIVE_TO_SELF, animateTo,
					TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF, 0.f );
			a.setDuration(300);
			a.setStartOffset(0);
			a.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) { 
					// On the way to paused, full-version, buy, ladder, help, scores or team
					// screens the ball and paddle fade out, except when coming back from paddle
					// select; preSubState then takes the current subState.
					if (state == MENUSTATE.PAUSED || state == MENUSTATE.GETAFULLVERSIONFIRSTMENU || state == MENUSTATE.BUYFULLMENU || 
							(state == MENUSTATE.SELECT_A_TEAM && subState == SUBSSTATES.LADDERS) || state == MENUSTATE.HELPINFO || state == MENUSTATE.SCORESMENU ||
							(state == MENUSTATE.SELECT_A_TEAM && (subState == SUBSSTATES.SELECT_A_TEAM || mode == Constants.GAMEMODE.GAME_ARCADE) &&
							preSubState != SUBSSTATES.SELECT_A_PADDLE)) {
						hidePaddleAndBall(1000);
						preSubState = subState;
					}	
					// && binds tighter than ||, so this reads: main menu, or game select reached
					// from the flag screen or in arcade mode.
					if (state == MENUSTATE.MAINMENU || state == MENUSTATE.SELECT_A_GAME && (subState == SUBSSTATES.SELECT_A_TEAM  ||
							mode == Constants.GAMEMODE.GAME_ARCADE)) {
						UnhideBallAndPaddle(1000);
					}
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					if (!startflag) {
		    			mMenuAnimationInProgress = false;
		    		} else // menu - new panel ,animation and go to new screen
		    		{
			        	// Chooses the layout for the new state; every branch removes the old
			        	// rootLayout first so lookups reach the new one.
			        	if (state==MENUSTATE.SELECT_A_GAME)
			        	{
			    			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
			    			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
			    			removeAllViews(view);
			    			parent.removeView(view);
			    			getLayoutInflater().inflate(AbsAppConfig.getInstance().isTrialBuild(MainActivity.this) ? R.layout.selectagame_trial : R.layout.selectagame, parent);
			    			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));    		 
		    			}
		    			if (state==MENUSTATE.SELECT_A_TEAM && subState == SUBSSTATES.SELECT_A_TEAM)
		    			{
		        			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		            		getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(MainActivity.this) ? R.layout.selectflag_trial : R.layout.selectflag, parent);
		            		// Coming back from paddle select the flags slide in from the left;
		            		// coming from game select they slide in from the right.
		            		if (preSubState != SUBSSTATES.SELECT_A_TEAM) {
		            			AnimationScrollMenuRight((RelativeLayout) findViewById(R.id.rootLayout), false);
		            		} else 
		            			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		        		}
		    	
		    			if (state == MENUSTATE.SELECT_A_TEAM && subState == SUBSSTATES.LADDERS)
		    			{
		        			ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		            		getLayoutInflater().inflate(R.layout.ladders, parent);
		            		// Returning from paddle select brings the ladder in from the right
		            		// side as with forward moves; otherwise it enters from the left.
		            		if (preSubState == SUBSSTATES.SELECT_A_PADDLE)
		            			AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		            		else	
		            				AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout), false);
		            	}
		    			
		    			if ((state == MENUSTATE.SELECT_A_TEAM || state == MENUSTATE.TOURNAMENT_PLAYING)
		    					&& subState == SUBSSTATES.SELECT_A_PADDLE) {
		            		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		            		getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(MainActivity.this) ? R.layout.selectpaddle_trial : R.layout.selectpaddle, parent);
		            		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		            	}
				    			
		    			if (state == MENUSTATE.MAINMENU)
		    			{
				    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
				    		getLayoutInflater().inflate(R.layout.mainmenu_1, parent);
				    		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		            	}
		    			
		    			if (state == MENUSTATE.OPTIONSMENU)
		    			{
		    				ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		    				getLayoutInflater().inflate(R.layout.optionsmenu, parent);
		    				AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		    			}
		    			
		    			if (state == MENUSTATE.SCORESMENU)
		    			{
		    				ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		        			RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		    				getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(MainActivity.this) ? R.layout.scores_trial : R.layout.scores, parent);
		    				AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		    			}
		    			
		    			if (state==MENUSTATE.HELPINFO)
		    			{
		    				// Help inflates its own layout and starts its slide in.
		    				initHelpInfo();
		    			}
		    			if (state==MENUSTATE.GETAFULLVERSIONFIRSTMENU)
		    			{
				    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				    		RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
				    		getLayoutInflater().inflate(R.layout.getfullversionmenu, parent);
				    		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
			    		}
		    			if (state==MENUSTATE.GETAFULLVERSIONUNLOCKMENU)
		    			{
				    		ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
				    		RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
				    		getLayoutInflater().inflate(R.layout.tapjoyunlockmenu, parent);
				    		AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
			    		}
		    			
		    			if (state==MENUSTATE.BUYFULLMENU)
		    			{
		    				hideAds();
		    				ViewGroup parent = (ViewGroup) findViewById(R.id.main_menu_parent);
		    				RelativeLayout view = (RelativeLayout) findViewById(R.id.rootLayout);
		        			removeAllViews(view);
		        			parent.removeView(view);
		    				getLayoutInflater().inflate(R.layout.buyfull, parent);
		    				AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
		    			}
		    		}
				}
			});
			view.startAnimation(a);
		} 
	}
	
	//SOUND SERVICE
	public SndService mSndService;
	
    /**
     * Holds the bound SndService in mSndService; until onServiceConnected runs the field is null,
     * which every sound call here tolerates.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mSndService = ((SndService.ServiceBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
        	mSndService = null;
        }
    };

    /**
     * Binds with flags 0, so the binding does not create the service; mSndService stays null until
     * the service is running. The flag records the bind request, not whether it succeeded.
     */
    void doBindSndService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, 
                SndService.class), mConnection, 0);
        isServiceActive = true;
    }

    void doUnbindSndService() {
    	if (isServiceActive){
            // Detach our existing connection.
        	unbindService(mConnection);
        	isServiceActive = false;
    	}
    }
    
    /**
     * Plays a sound through the service if connected; while it is not, the call does nothing.
     */
    public void playSound(int resid, int loop)
    {
    	try 
    	{
    		mSndService.playSound(resid, loop);
    	} catch (NullPointerException npe)
    	{
    		//NO-OP continue
    	}
    }
    
    /**
     * Acts on the confirmed dialog named by mAlertState, then resets it. A confirmed quit records
     * a loss for career and tournament matches, using the opponent's score and 0 for the player,
     * and picks the next screen by mode and build.
     */
    @Override
	public void onYesPressed(final Dialog dlg) {
		 if (mAlertState == ALERT_QUIT)
		 {
			if ((mode == Constants.GAMEMODE.GAME_H2H) || (mode == Constants.GAMEMODE.GAME_ARCADE)) 
			{
	        	state = MENUSTATE.MAINMENU;
	        	subState = SUBSSTATES.NONE;
      }
			else
			{
				if (mode == Constants.GAMEMODE.GAME_CAREER) {
				      	// Career quit saves a loss against opp_team and shows the career stats.
				      	Stats stats = new Stats(this, new OpenFeintGC(this));
					    // post this loss
					   	stats.saveCareerStats(opp_team, false, 0, wcttcoreLib.getOppScore());
					   
					 	state = MENUSTATE.SCORESMENU;
					 	subState = SUBSSTATES.STATS_CAREER;
				}else 
				{
					state = MENUSTATE.SCORESMENU;
					subState = SUBSSTATES.STATS_TOURNMAMENT;
					// Full builds record the tournament loss while a ladder exists and keep the
					// ladder; trial builds with the buy UI record it, discard the ladder and show
					// the buy screen.
					if (!AbsAppConfig.getInstance().isTrialBuild(this)) {
						if (ladders != null)		     		 
						{
					    	Stats stats = new Stats(this, new OpenFeintGC(this));
						    // post this loss
							stats.saveTournStats(my_team, false, 0, wcttcoreLib.getOppScore(), ladders.getRound());
						}
					} else
					{
						if (AbsAppConfig.getInstance().needBuyFullUIInTrialBuild())
						{
							state = MENUSTATE.BUYFULLMENU;
							if (ladders != null)		     		 
							{
						    	Stats stats = new Stats(this, new OpenFeintGC(this));
							    // post this loss
								stats.saveTournStats(my_team, false, 0, wcttcoreLib.getOppScore(), ladders.getRound());
								ladders = null;
							}
						}					
					}
				}   
			}
	     preSubState=SUBSSTATES.NONE;
		 AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
		 // Reports the end of the game through WCTT after the slide has started.
		 WCTT.trackGameEndS();
		}
		 else if (mAlertState == ALERT_CLEAR)
		 {
        	// Clears all scores, then shows the arcade page, which holds the clear button.
        	Stats stats = new Stats(this, gc);
		    stats.clearScores();
		    subState = SUBSSTATES.STATS_ARCADE;
		    setupArcadeStats();
		 }
		 else if (mAlertState == ALERT_BGMUSIC_PAUSE)
		 {
			trackMusicFromPause();
		 	SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
            sndPref.edit().putBoolean("SoundfxPref_On", true).commit();
		 }
		 else if (mAlertState == ALERT_BGMUSIC_OPTIONS)
		 {
			trackMusicFromOptions();
			try
			{
				mSndService.stopBackgroundSounds();
			} catch (NullPointerException npe)
			{
				//NO-OP
			}
		 	SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
            sndPref.edit().putBoolean("SoundfxPref_On", true).commit();
		 }
		 else if (mAlertState == ALERT_LANGUAGE_SELECTION)
		 {
			 // Opens the language screen and marks the language as chosen so the first-run dialog
			 // is not shown again.
			 startActivity(new Intent(this, LanguagesTest.class));
			 Utils.setLanguageChosen(this);
		 }
		 mAlertState = ALERT_NONE;
		 alert = null;
	}

	/**
	 * A refused music dialog turns the matching switch off; a refused language dialog still marks
	 * the language as chosen.
	 */
	@Override
	public void onNoPressed(final Dialog dlg) {
		if (mAlertState == ALERT_BGMUSIC_PAUSE)
		{
			ToggleButton musicfx_button = (ToggleButton) findViewById(R.id.soundMusicSwitcher);
			musicfx_button.setChecked(false);
		}
		if (mAlertState == ALERT_BGMUSIC_OPTIONS)
		{
			ToggleButton musicfx_button = (ToggleButton) findViewById(R.id.optionsSoundMusicSwitcher);
			musicfx_button.setChecked(false);
		}
		if (mAlertState == ALERT_LANGUAGE_SELECTION)
		{
			Utils.setLanguageChosen(this);
		}
		mAlertState = ALERT_NONE;
		 alert = null;
	}
   
	private void constructWebView() {
		constructWebView(false);
	}
	
	/**
	 * Detaches the shared WebView, wipes its history and cache, and attaches it to the current
	 * rootLayout with margins in dp converted to pixels. With density 2.0 that gives 30, 70 and 30
	 * px, and 120 px at the bottom, or 114 px for help.
	 */
	private void constructWebView(boolean helpInfo) {
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.rootLayout);
    	parent.removeView(mWebView);
    	mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.removeAllViews();
		mWebView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final float density = getResources().getDisplayMetrics().density;      
		//For converting device independent pixels to device dependent pixels, you can use the following code.
	    //LeftMargin = 15dp   TopMargin = 35dp  Right Margin = 15dp  BottomMargin from screen = 60dp or 57dp (for help)
	    int bottom_margin = 60;
	    int bottom_margin_help = 57;
		if (!helpInfo)
			params.setMargins((int)(15*density), (int)(35*density), (int)(15*density), (int)(bottom_margin*density));
		else
			params.setMargins((int)(15*density), (int)(35*density), (int)(15*density), (int)(bottom_margin_help*density));
		// Added only when detached; removeView on a layout that is not its parent leaves it
		// attached elsewhere.
		if (mWebView.getParent()==null)
			parent.addView(mWebView, params);
	}
	
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (url.startsWith("career://")) {
	            String team = url.substring(9);
			 	opp_team = Integer.valueOf(team);
			 	my_team = 0;
	    		mode = Constants.GAMEMODE.GAME_CAREER;
				state = MENUSTATE.SELECT_A_TEAM;
				subState = SUBSSTATES.SELECT_A_PADDLE;
				AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
				
				return true;
			 }
			 if (url.startsWith("tourn://")) {
	            String team = url.substring(8);
			 	my_team = Integer.valueOf(team);
	    		mode = Constants.GAMEMODE.GAME_TOURNAMENT;
				state = MENUSTATE.SELECT_A_TEAM;
				ladders = new LadderInfo(my_team, MainActivity.this);
				subState = SUBSSTATES.LADDERS;
				AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
				return true;
			 }
			 return false;
	    }
	    
	}
	
	/**
	 * Tournament page: loads the board HTML from Stats into the shared WebView with JavaScript on
	 * and the link client set, shows the tournament score box and hides the clear button.
	 */
	private void setupTournamentStats()	{
		constructWebView();
		mWebView.setWebViewClient(new MyWebViewClient());
		
		RelativeLayout clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		clearLayout.setVisibility(View.INVISIBLE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.scores_layout);
		layout.setVisibility(View.VISIBLE);
		Stats stats = new Stats(this, gc);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadDataWithBaseURL("file:///android_asset/", stats.initTournStatBoard(), "text/html", "utf-8","");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		TextView scores = (TextView) findViewById(R.id.scoresvalue_text);
		scores.setText(String.valueOf(Stats.statsScore));
		scores.setTextSize(Constants.CAPTION_SIZE);
		
		TextView title = (TextView) findViewById(R.id.statsTitle);
		int resIdx = getResources().getIdentifier("TournStatsHeaderKey", "string", "com.solmezo.wctt");
		title.setText(getResources().getString(resIdx));
		Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
		title.setTypeface(font);
		title.setTextSize(Constants.CAPTION_SIZE+3);
	}

/**
 * Career page: same steps as the tournament page with the career board and title.
 */
private void setupCareerStats()	{
	constructWebView();
	mWebView.setWebViewClient(new MyWebViewClient());
	RelativeLayout clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
	clearLayout.setVisibility(View.INVISIBLE);
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.scores_layout);
	layout.setVisibility(View.VISIBLE);
	Stats stats = new Stats(this, gc);
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.loadDataWithBaseURL("file:///android_asset/", stats.initCareerStatBoard(), "text/html", "utf-8","");
	mWebView.setBackgroundColor(Color.TRANSPARENT);
	
	TextView scores = (TextView) findViewById(R.id.scoresvalue_text);
	scores.setText(String.valueOf(Stats.statsScore));
	scores.setTextSize(Constants.CAPTION_SIZE);
	
	TextView title = (TextView) findViewById(R.id.statsTitle);
	int resIdx = getResources().getIdentifier("CareerStatsHeaderKey", "string", "com.solmezo.wctt");
	title.setText(getResources().getString(resIdx));
	Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	title.setTypeface(font);
	title.setTextSize(Constants.CAPTION_SIZE+3);
}

/**
 * Arcade page: shows the clear button instead of the score box and loads the arcade board.
 */
private void setupArcadeStats() 
{
	constructWebView();
	mWebView.setWebViewClient(new MyWebViewClient());
	
	Stats stats = new Stats(this, gc);
	RelativeLayout clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
	clearLayout.setVisibility(View.VISIBLE);
	
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.scores_layout);
	layout.setVisibility(View.INVISIBLE);
	
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.loadDataWithBaseURL("file:///android_asset/", stats.initArcadeStatBoard(), "text/html", "utf-8","");
	mWebView.setBackgroundColor(Color.TRANSPARENT);
	
	TextView title = (TextView) findViewById(R.id.statsTitle);
	int resIdx = getResources().getIdentifier("ArcadeStatsHeaderKey", "string", "com.solmezo.wctt");
	title.setText(getResources().getString(resIdx));
	Typeface font = Typefaces.get(getApplicationContext(),"Waukegan_LDO_Extended_Black");
	title.setTypeface(font);
	title.setTextSize(Constants.CAPTION_SIZE+3);
}

	
	 /**
	  * Only successful results are used: a picked track is stored and music is switched on; other
	  * request codes go to the Facebook helper.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        if (resultCode == RESULT_OK)
	        {
	        	if (requestCode == SELECT_MUSIC)
	        	{
	        		Uri selectedMusicUri = data.getData();
			        Utils.storeMusicFilePath(selectedMusicUri, this);
			        
			 		SharedPreferences sndPref = getSharedPreferences("SoundfxPref", MODE_PRIVATE);
		            sndPref.edit().putBoolean("MusicfxPref_On", true).commit();
	        	}
	        	else{
	        		facebook.authorizeCallback(requestCode, resultCode, data);
	        	}	
	        }
	    }
	 
	 private void AuthorizeFacebook()
	 {
		 facebook.fbLogin();
	 }
	 
	 /**
	  * A failed logout is printed and not reported; only a successful one sends the logout
	  * analytics broadcast.
	  */
	 private void FacebookLogout()
	 {
		try
		{
			facebook.logout();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return;
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		trackFBLogout();
	 }
	 
	 /**
	  * Each track method reports one event by broadcasting an intent whose action names it; the
	  * two SMT ones add the tag BUY or UPGRADE.
	  */
	 private void trackMusicFromOptions()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYMUSICFROMOPTS");
		 sendBroadcast(intent);
	 }
	 
	 private void trackMusicFromPause()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYMUSICFROMPAUSE");
		 sendBroadcast(intent);
	 }
	 
	 private void trackFBLogout()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYFBLOGOUT");
		 sendBroadcast(intent);
	 }
	 
	 private void trackCAFIssue()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYCAFISSUE");
		 sendBroadcast(intent);
	 }
	 
	 private void trackSMPBUY()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYTRACKSMPBUY");
		 sendBroadcast(intent);
	 }
	 
	 private void trackSMPUBUY()
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYTRACKSMPUBUY");
		 sendBroadcast(intent);
	 }
	 
	 private void trackSMTBUY(String tag)
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYTRACKSMTBUY");
		 intent.putExtra("trackTag", tag);
		 sendBroadcast(intent);
	 }
	 
	 private void trackSMTUBUY(String tag)
	 {
		 Intent intent = new Intent("android.intent.action.FLURRYTRACKSMTUBUY");
		 intent.putExtra("trackTag", tag);
		 sendBroadcast(intent);
	 }
	 
	 /**
	  * Replaces the menu panel with the help layout, with banner space in ad builds, and slides it
	  * in; initMenu then loads the help text.
	  */
	 private synchronized void initHelpInfo()
	 {
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.main_menu_parent);
    	parent.removeAllViews();
    	getLayoutInflater().inflate(AbsAppConfig.getInstance().needShowAds(this) ? R.layout.help_trial : R.layout.help, parent);
    	AnimationScrollMenuLeft(findViewById(R.id.rootLayout));
	 }
	 
	 /**
	  * remove all elements and unbind all drawables from the drawing element
	  * @param parent - top-level relative layout in the screen
	  */
	 public void removeAllViews(ViewGroup parent)
	    {
	        // Clears animations, unbinds drawables and listeners throughout the tree, and removes
	        // every child.
	        cleanupViewGroup(parent, true);
	    }
	 
	 /**
	  * remove all elements  and unbind all drawables (optionally from a drawing element)
	  * @param parent - top-level relative layout in the screen
	  * @param removeSubViews -  true: remove all elements from the screen;
	  *                          false: do not remove any elements from the screen - unbind() only
	  */
	   private void cleanupViewGroup(ViewGroup parent, boolean removeSubViews)
	   {    
	            // Walks the children from last to first, so removeViewAt(i) never shifts an index
	            // not yet visited; with three children they go at indexes 2, 1, 0. Subgroups are
	            // cleaned before their own background is cleared.
	            parent.clearAnimation(); //clear any previous animation
	     
	            //walk the tree recursively and destroy all objects and items      
	            for (int i = parent.getChildCount() - 1; i >= 0; i--)       
	            {           
	                View child = parent.getChildAt (i);
	     
	                if (child instanceof ViewGroup)
	                {
	                        cleanupViewGroup((ViewGroup) child, removeSubViews);
	                        child.setBackgroundResource(0);
	                        child.setBackgroundDrawable(null);
	                }
	                if (child instanceof ImageButton)           
	                {                   
	                    child.setBackgroundResource(0);
	                    child.setOnClickListener(null);
	                    child.setBackgroundDrawable(null);
	                }
	                
	                if (child.getBackground()!=null)
	        			child.getBackground().setCallback(null);
	                child.clearAnimation();
	                
	                if (child instanceof TextView)
	                	((TextView) child).setTypeface(null);
	                
	                if (child instanceof ImageView)           
	                {
	                	((ImageView)child).setImageBitmap(null);
	                	child.setBackgroundResource(0);
	 					child.setBackgroundDrawable(null);
	                }
	 
	                if (child instanceof Button)
	                {
	                	child.setOnClickListener(null);
	                	child.setBackgroundResource(0);
	                	child.setBackgroundDrawable(null);
	                }
	                
	                if (removeSubViews == true)
	                	parent.removeViewAt(i);
	                
	               // The shared WebView is only hidden here, not destroyed, so constructWebView
	               // can attach it again.
	               if (child.equals(mWebView))
	            	   mWebView.setVisibility(View.INVISIBLE);
	            }
	    }
	 /**
	  * @return salt for obfuscation
	  */
	 @Override
	public byte[] getObfuscationSalt() {
		return new byte[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
	}

	 /**
	  * @return public key for billing activity
	  */
	@Override
	public String getPublicKey() {
		return "YOUR_BILLING_PUBLIC_KEY";
	}
	
	/**
	 * Hides ads and records the purchase on the UI thread, since billing and Tapjoy callbacks may
	 * arrive on other threads.
	 */
	private void unlockFullGame() {
		runOnUiThread(new Runnable(){
			public void run() {
				hideAds();
				Utils.appHasBeenBought(MainActivity.this);
			}
		});
	}
	
	@Override
	// Tapjoy earned points callback
	public void earnedTapPoints(int amount) {
		// Stores the new total and refreshes the unlock screen if it is showing, on the UI thread.
		tapjoyEarnedPoints = amount;
    	if (state == MENUSTATE.GETAFULLVERSIONUNLOCKMENU)
    	{
			runOnUiThread(new Runnable(){
			public void run() {
				try
				{
					initMenu();
				}catch (NullPointerException npe)
				{
					//NO-OP continue
				}
			}
		});
    	}
	}
	
	@Override
	//callback to pass your currencyName, currencyID and the total amount
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Same refresh as earnedTapPoints, for the total returned by getTapPoints.
		tapjoyEarnedPoints = pointTotal;
    	if (state == MENUSTATE.GETAFULLVERSIONUNLOCKMENU)
    	{	
			runOnUiThread(new Runnable(){
			public void run() {
				try
				{
					initMenu();
				}catch (NullPointerException npe)
				{
					//NO-OP continue
				}
			}
		});
    	}
	}

	@Override
	//callback to error if getUpdatePoints failed
	public void getUpdatePointsFailed(String error) {

	}

	@Override
	//callback after successfully spending points
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// Spending succeeded: the game unlocks and the main menu returns.
		tapjoyEarnedPoints = pointTotal;
		unlockFullGame();
		runOnUiThread(new Runnable(){
			public void run() {
				state = MENUSTATE.MAINMENU;
				AnimationScrollMenuRight((RelativeLayout)findViewById(R.id.rootLayout) );
			}
		});
	}

	@Override
	//callback to error if getSpendPointsResponse failed
	public void getSpendPointsResponseFailed(String error) {

	}
	/**
	 * Screen that opened the full-version menu, SELECT_A_GAME or BUYFULLMENU; back returns to it
	 * and the buy and unlock analytics choose their event by it.
	 */
	private static MENUSTATE menuPrevToTapjoy;
	/**
	 * Last known Tapjoy total; 5000 or more lets the unlock button spend 5000 points.
	 */
	private int tapjoyEarnedPoints = 0;
	
	/**
	 * Set by onReceiveAd and reset by showNextAds; showAds shows the banner only while it is true.
	 */
	private boolean isAdsLoaded = false;
	private AdMarvelInterstitialAds adMarvelInterstitialAds = null;
	/**
	 * Ad activities reported by the interstitial listener so onCloseInterstitialAd can finish
	 * them.
	 */
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	private AdMarvelActivity adMarvelActivity = null;
}
