/*
 * Runs the game screen. It shows an optional timed splash sequence, then adds a GL surface whose
 * renderer drives a native game core, and it uses one Handler to bring events from other threads
 * back to the UI thread. The static helpers ending in S post Messages to the current instance's
 * handler, and handleMessage switches on msg.what to update labels, play sounds, run text
 * animations and open MainActivity with a menu state. The UI thread and the GL thread share the
 * static mState and the integer code mGameState: UI events write requests into mGameState, and
 * onDrawFrame consumes them once per frame. The GL view is added only after the splash ends or is
 * skipped, and loadAssets runs in onSurfaceCreated before any frame renders.
 */
package com.solmezo.wctt;

import static com.solmezo.wctt.Constants.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelInterstitialAds;

import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WCTT extends Activity implements GameAlertDialogs.AlertDialogAction {

	/**
	 * Codes carried in msg.what. They are distinct numbers, so removeMessages for one code leaves
	 * messages with other codes queued.
	 */
	public static final int GOTO_STATE               = 47;
	public static final int EVENT_CREATE_SURFACE     = 48;
	public static final int START_TEXT_ANIMATION     = 50;
	public static final int PLAY_SOUND               = 51; 
	public static final int UNLOAD_SOUND             = 52;
	public static final int GAME_OVER                = 53;
	public static final int SHOW_TOURNAMENT          = 54;
	public static final int UNLOCK_PADDLE            = 55;
	public static final int SAVE_CAREER_STATS        = 56;
	public static final int GAME_PAUSE               = 57;
	public static final int SHOWFPS                  = 58;
	public static final int TRACKGAMEEND             = 59;
	public static final int ANIMATION_END            = 60;
	public static final int REMOVE_SOLMEZO_LOGO     = 61;
	public static final int START_TEXT_ANIMATIONH2H  = 69;
	public static final int SET_TEXTANIMATION_H2H_PARAMS      = 70;
	public static final int START_TEXT_ANIMATIONFAULTH2H      = 71;
	public static final int PROCEED_TEXT_ANIMATIONFAULTH2H    = 72;
	public static final int SHOWPLAYER1NAME          = 73;
	public static final int SHOWPLAYER2NAME          = 74;
	public static final int SHOWROTATEDPLAYERNAMES   = 75;
	/**
	 * Private because scheduleSplashTick is its only sender; the handler advances the splash each
	 * time it arrives.
	 */
	private static final int EVENT_SPLASH_TICK       = 76;
	
	
	//AppStates
	enum TAppStates {
		/**
		 * None means nothing has started yet, which triggers native initialize and the splash.
		 * onDestroy resets Exit back to None.
		 */
		None, MainMenu, Game, Exit
	}	

	private static final String LOGTAG = "WCTT";
	//OpenGL related
	private MyGLSurfaceView mGLSurfaceView = null;
	private FrameLayout mGLFrame = null;
	
	/**
	 * Static, so a new activity instance in the same process sees the value the previous one left.
	 * onCreate and onSurfaceCreated use that to tell a first start from a recreation. The GL
	 * thread reads and writes it too.
	 */
	private static TAppStates    mState                   = TAppStates.None;
	private int                  my_paddle;
	//GLTextures
	private Texture2D texture;


	
	/**
	 * Reset together with fpsTimer in gotoGameState each time a new game starts (mGameState 4).
	 */
	private int fpsCounter = 0;
	private long fpsTimer = 0;

	/**
	 * Created while the activity is constructed, so it binds to the main looper and every case
	 * below runs on the UI thread, whatever thread posted the message.
	 */
	public Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
						
			if (DEBUG) {
				Log.v(LOGTAG, LOGTAG + "::handler::handleMessage: what=" + msg.what +
					" st=" + mState +
					" gameSt=" + mGameState + " gameMode=" + gameMode +
					" mmSt=" + mMenuState + " isr=" + isRendering);
			}

			switch (msg.what) {
			// Stops music, hides labels and returns to the menu. mMenuState changes only for
			// head-to-head, which gets menu state 7 and unlocks paddle 2; other modes keep the
			// previous mMenuState. msg is passed on so that arcade_mypoints reaches the menu
			// intent.
			case GAME_OVER:
				pauseBackgroundSounds();
				ResetLabels();
				mState = TAppStates.MainMenu;
				if (gameMode == GAMEMODE.GAME_H2H) {
					mMenuState = 7;
					Stats stats = new Stats(WCTT.this, new OpenFeintGC(WCTT.this));
					stats.unlockPaddle(2);
				}
				gotoGameState(msg);
				break;
			// Once mState is Exit the view is no longer created, so a late tick or onResume cannot
			// rebuild the surface during shutdown.
			case EVENT_CREATE_SURFACE:				
				if (mState != TAppStates.Exit) {
					mGLSurfaceView = new MyGLSurfaceView(WCTT.this);
					mGLFrame.addView(mGLSurfaceView);
				}
			if (DEBUG)
				LeaksManager.getThis().monitorObject(mGLSurfaceView);
				break;
			case START_TEXT_ANIMATION:
				// These keys match the ones startTextAnimationS writes into the Bundle.
				float duration  = msg.getData().getFloat("duration");
				float  delay     = msg.getData().getFloat("delay");
				int   direction = msg.getData().getInt("direction");
				int   animation = msg.getData().getInt("animation");
				startTextAnimation(duration, delay, direction, animation);
				break;
			case SET_TEXTANIMATION_H2H_PARAMS:
				int fault = msg.getData().getInt("fault");
				int player = msg.getData().getInt("player");
				setTextAnimationH2HParams(fault, player);
				break;
			case START_TEXT_ANIMATIONH2H:
				// The locals declared in the START_TEXT_ANIMATION case are reused here, because
				// all cases of a switch share one scope.
				duration  = msg.getData().getFloat("duration");
				delay     = msg.getData().getFloat("delay");
				float theAlpha  = msg.getData().getFloat("theAlpha");
				direction = msg.getData().getInt("direction");
				animation = msg.getData().getInt("animation");
				startTextAnimationH2H(duration, delay, theAlpha, direction, animation);
				break;
			case START_TEXT_ANIMATIONFAULTH2H:
				duration  = msg.getData().getFloat("duration");
				delay     = msg.getData().getFloat("delay");
				theAlpha  = msg.getData().getFloat("theAlpha");
				direction = msg.getData().getInt("direction");
				animation = msg.getData().getInt("animation");
				startTextAnimationFaultH2H(duration, delay, theAlpha, direction, animation);
				break;
			case PROCEED_TEXT_ANIMATIONFAULTH2H:
				duration  = msg.getData().getFloat("duration");
				delay     = msg.getData().getFloat("delay");
				theAlpha  = msg.getData().getFloat("theAlpha");
				direction = msg.getData().getInt("direction");
				animation = msg.getData().getInt("animation");
				proceedTextAnimationH2H(duration, delay, theAlpha, direction, animation);
				break;
			case PLAY_SOUND:
				int sound   = msg.getData().getInt("sound");
				int loop    = msg.getData().getInt("loop");			
				playSound(sound, loop);
				break;
			case UNLOAD_SOUND:
				pauseBackgroundSounds();
				break;			
			// Runs when a game starts or resumes. It removes the splash, shows the back button and
			// name labels that fit the mode, then sets 2. State 2 is the only state in which
			// onDrawFrame calls render() and onTouchEvent passes input to the game.
			case REMOVE_SOLMEZO_LOGO:
				hideSplash();
				showBackButton();
				showPlayer1Name();
				showPlayer2Name();
				showRotatedPlayerName(0);
				showRotatedPlayerName(1);
				showRotatedPlayerName(2);
				showRotatedPlayerName(3);
				mGameState = 2;
				break;
			case GAME_PAUSE:
				// Set first so that the frames drawn before the menu appears do not act on any
				// game request.
				mGameState = -1;
				// gotoGameState dereferences mGLSurfaceView, so a pause that arrives before the
				// surface exists is dropped.
				if (mGLSurfaceView != null) {
					ResetLabels();
					pauseBackgroundSounds();
					wcttcoreLib.pause();
					mState = TAppStates.MainMenu;
					mMenuState = 5;
					if (DEBUG) Log.d(LOGTAG, "Game pause event");
					gotoGameState(null);
				}
				break;			
			case GOTO_STATE:
				// onDrawFrame posts this code while mState is MainMenu or Exit. Menu state 4 is
				// what MainActivity receives in that case.
				mMenuState = 4;
				if (DEBUG) Log.d(LOGTAG, "what=" + msg.what);
				if (mGLSurfaceView != null) {
					gotoGameState(null);
				}
				break;
			case ANIMATION_END:
				int animation_final = msg.getData().getInt("animation");
				animationEnd(animation_final);
				break;
			case TRACKGAMEEND:
				trackGameEnd();
				break;
			case SHOW_TOURNAMENT:
				// Rendering stops before the menu opens, and any other queued SHOW_TOURNAMENT is
				// removed so the results screen opens once.
				isRendering = false;
				handler.removeMessages(SHOW_TOURNAMENT);
				pauseBackgroundSounds();
				ResetLabels();
				mState = TAppStates.MainMenu;
				mMenuState = 1;
				// The tournament extras in msg are copied into the intent only because mMenuState
				// is set to 1 just above.
				gotoGameState(msg);
				break;
			case UNLOCK_PADDLE:
				int paddle = msg.getData().getInt("paddle");
				unlockPaddle(paddle);
				break;
			case SAVE_CAREER_STATS:
				// Missing keys fall back to 0 or false, so an incomplete message still records a
				// result rather than throwing.
				int oppTeamIndex = msg.getData().getInt("oppTeamIndex", 0);
				boolean didWinGame = msg.getData().getBoolean("didWinGame", false);
				int myPoints = msg.getData().getInt("myPoints", 0);
				int hisPoints = msg.getData().getInt("hisPoints", 0);
				Stats stats = new Stats(WCTT.this, new OpenFeintGC(WCTT.this));
				stats.saveCareerStats(oppTeamIndex, didWinGame, myPoints, hisPoints);
				ResetLabels();
				mState = TAppStates.MainMenu;
				// Menu state 6 tells MainActivity that career stats were just saved.
				mMenuState = 6;
				gotoGameState(null);
				break;
			case EVENT_SPLASH_TICK:
				// Worked example with the two 5000 ms images. onResume schedules a tick after 5000
				// ms; index becomes 1, splash2 shows and another 5000 ms tick is scheduled; index
				// becomes 2, which is out of range, so showSplash falls back to default_landscape
				// and the GL surface is created.
				mSplashImageIndex++;
				showSplash();
				if (mSplashImageIndex < mSplashImages.length) {
					scheduleSplashTick();
				}
				else {
					scheduleEvent(EVENT_CREATE_SURFACE);
				}
				break;

			default:
				break;
			}
		}
	};


	
	
	// -1 none, 1 resuming, 2 running, 3 pause requested, 4 new game, 5 game started
	private int mGameState = -1;
	
	/**
	 * Comes from saved state or from the intent, and stays null until then. The == checks against
	 * null fall through to their else branches, but a new game in gotoGameState calls ordinal()
	 * and needs a value.
	 */
	private GAMEMODE gameMode;

	//opposing team index
	private int oppTeam = 1;
	//my team index
	private int myTeam;

	// back flag related
	private boolean backflag_load = false;
	/**
	 * loadAssets indexes this array with oppTeam - 1, so the twenty entries cover team values 1 to
	 * 20.
	 */
	private final int[] backFlags = {
	R.drawable.back_flag1,
	R.drawable.back_flag2,
	R.drawable.back_flag3,
	R.drawable.back_flag4,
	R.drawable.back_flag5,
	R.drawable.back_flag6,
	R.drawable.back_flag7,
	R.drawable.back_flag8,
	R.drawable.back_flag9,
	R.drawable.back_flag10,
	R.drawable.back_flag11,
	R.drawable.back_flag12,
	R.drawable.back_flag13,
	R.drawable.back_flag14,
	R.drawable.back_flag15,
	R.drawable.back_flag16,
	R.drawable.back_flag17,
	R.drawable.back_flag18,
	R.drawable.back_flag19,
	R.drawable.back_flag20
	};
	
	/**
	 * textByIDH2H fills both strings and startTextAnimationH2H reads them right after. An unknown
	 * id leaves the previous text in place.
	 */
	private String text1 ="";
	private String text2 ="";
	

	private ArrayBlockingQueue<InputObject> inputObjectPool;


	/**
	 * render is called only from onDrawFrame on the GL thread while mGameState is 2. resetGame
	 * takes the mode ordinal, paddle and team indices.
	 */
	public native void render();
	public native void resetGame(int mode, int paddle, int oppTeam, int myTeam);
	

	/**
	 * Callbacks into the native core, made from Android animation listeners when a text or fault
	 * animation pauses or ends.
	 */
	public native void animationPause(int animationType);
	public native void animationEnd(int animationType);
	public native void animationPauseH2H(int animationType);
	public native void animationEndH2H(int animationType);
	public native void animationFaultPauseH2H();
	public native void faultanimationEndH2H();

	
	/**
	 * Sent to MainActivity as state_menu. The handler sets 1 for tournament results, 4 on
	 * GOTO_STATE, 5 on pause, 6 after career stats and 7 after a head-to-head game over.
	 */
	private int mMenuState = -1;
	

	/**
	 * Whether we should be visible and rendering.

	 */
	private boolean isRendering = true;

	/**
	 * The activity the static helpers post to. onDestroy clears it only while it still points at
	 * the destroyed instance, so a newer instance is not cut off. When it is null, trackGameEndS
	 * catches the resulting NullPointerException.
	 */
	private static WCTT instance = null;
	/**
	 * Set in onServiceConnected and null until then or after a disconnect. Each sound wrapper
	 * catches the NullPointerException this causes and does nothing.
	 */
	private SndService mSndService;
	/**
	 * onStop and onDestroy both call doUnbindService; this flag makes the second call a no-op.
	 */
	private boolean isServiceActive;
	
	/**
	 * Stays null unless the app config asks for the SAMSUNG splash. When it is null, showSplash
	 * uses the default image and no ticks are scheduled.
	 */
	private SplashImage[] mSplashImages;
	/**
	 * Index of the splash image on screen. -1 means the splash is skipped or finished, and
	 * onResume then creates the surface directly.
	 */
	private int mSplashImageIndex;
	 
	/**
	 * One splash step: the drawable shown and how long it stays, in milliseconds, because mTime is
	 * the delay passed to sendEmptyMessageDelayed.
	 */
	private static class SplashImage {
		public SplashImage(int res, int time) {
			mRes = res;
			mTime = time;
		}
		
		public int mRes;
		public int mTime;
	}
	
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (savedInstanceState != null) {
			// paused_state is saved only during a game and is then 3. After restore, the first
			// frame drawn turns it into a pause and returns to the menu.
			mGameState = savedInstanceState.getInt("paused_state", -1);
			if (savedInstanceState.getSerializable("com.solmezo.wctt.TAppStates") != null) {
				mState = (TAppStates) savedInstanceState.getSerializable("com.solmezo.wctt.TAppStates");
			}
			if (savedInstanceState.getSerializable("com.solmezo.wctt.Constants.GAMEMODE") != null) {
				gameMode = (GAMEMODE) savedInstanceState.getSerializable("com.solmezo.wctt.Constants.GAMEMODE");
			}
		}

		if (DEBUG) {
			Log.d(LOGTAG, "onCreate");
			LeaksManager.getThis().monitorObject(this);
		}
		
		// Builds the splash only for the SAMSUNG config: two images of 5000 ms each.
		switch (AbsAppConfig.getInstance().getSplash()) {
		case SAMSUNG:
			mSplashImages = new SplashImage[] {
					new SplashImage(R.drawable.splash1, 5000), new SplashImage(R.drawable.splash2, 5000) };
			break;
		default:
			break;
		}

		// display splash
		mSplashImageIndex = (mState == TAppStates.None) ? 0 : -1;
		// Must come before any findViewById call below, which would return null without the
		// layout.
		setContentView(R.layout.gamescreen);

		// An explicit intent, meaning not ACTION_MAIN and not relaunched from recents, carries
		// game settings, so its extras are read and the splash is skipped. A null action counts as
		// non-main here, because ACTION_MAIN.equals(null) is false.
		if (!Intent.ACTION_MAIN.equals(getIntent().getAction()) && 
				(getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			readIntent(getIntent());
			hideSplash();			
		}
		else {
			showSplash();
		}		

		mGLFrame = (FrameLayout) findViewById(R.id.glFrame);	
		handler.removeCallbacksAndMessages(null);
		// From this point the static S helpers post to this activity's handler.
		instance = this;		 
		// One custom typeface for the animated caption and all six player labels. The caption is
		// drawn six size units larger.
		Typeface font =  Typefaces.get(getApplicationContext(), "Waukegan_LDO_Extended_Black");
		TextView textAnimationLabel = (TextView) findViewById(R.id.textanimation);
		textAnimationLabel.setTypeface(font);
		textAnimationLabel.setTextSize(CAPTION_SIZE+6);      


		TextView player1Label = (TextView) findViewById(R.id.kTag_Player1);
		player1Label.setTextSize(CAPTION_SIZE);
		player1Label.setTypeface(font);

		TextView player2Label = (TextView) findViewById(R.id.kTag_Player2);
		player2Label.setTextSize(CAPTION_SIZE);
		player2Label.setTypeface(font);


		// kTag_Player11, 12, 21 and 22 are the rotated head-to-head labels. kTag_Player1 and 2
		// above are the plain labels.
		player1Label = (TextView) findViewById(R.id.kTag_Player12);
		player1Label.setTextSize(CAPTION_SIZE);
		player1Label.setTypeface(font);

		player2Label = (TextView) findViewById(R.id.kTag_Player21);
		player2Label.setTextSize(CAPTION_SIZE);
		player2Label.setTypeface(font);

		player2Label = (TextView) findViewById(R.id.kTag_Player22);
		player2Label.setTextSize(CAPTION_SIZE);
		player2Label.setTypeface(font);

		player1Label = (TextView) findViewById(R.id.kTag_Player11);
		player1Label.setTextSize(CAPTION_SIZE);
		player1Label.setTypeface(font);		

		// The in-game back buttons only set request 3. The next onDrawFrame turns it into
		// GAME_PAUSE, so pausing always goes through the GL thread.
		ImageButton btn = (ImageButton) findViewById(R.id.ingame_backbutton);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mGameState = 3;
			}
		});

		ImageButton ingameh2hbtn = (ImageButton) findViewById(R.id.ingameh2h_backbutton);
		ingameh2hbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mGameState = 3;
			}
		});
		
		Log.v(LOGTAG, LOGTAG + "::onCreate: before run services: st=" + mState + 
				" gameSt=" + mGameState + " gameMode=" + gameMode + " mmSt=" + mMenuState + " isr=" + isRendering);
		
		// The sound service is started on a fresh start and on a restore from saved state, as the
		// process may have ended since. doBindService binds with flags 0, with no auto-create, so
		// the connection appears only once this service is running. Until onServiceConnected,
		// mSndService is null and the sound calls that catch NullPointerException do nothing.
		if (mState == TAppStates.None || savedInstanceState != null) {
			startService(new Intent(this, SndService.class));
		}		
	}	

	
	@Override
	public void onStart() {
		super.onStart();
		// Binding follows the visible lifetime: bound here, unbound in onStop.
		doBindService();	
		if (DEBUG)  Log.d("device", "density =" +  getResources().getDisplayMetrics().densityDpi);
  	}

	@Override
	public void onStop() {
		super.onStop();
		doUnbindService();
	}
	
	protected void onPause() {
		if (DEBUG) Log.d(LOGTAG, "onPause state " + mState);
		try {
			// mGLSurfaceView is null until EVENT_CREATE_SURFACE runs, so the NullPointerException
			// from an early pause is caught.
			mGLSurfaceView.onPause();
		} catch (NullPointerException e)  {
		}
		// Drops the texture loader reference. loadAssets builds a new one when the surface is
		// created again.
		texture = null;
		pauseBackgroundSounds();
		// Pairs with the startService of FlurryService in onResume.
		Intent farewell = new Intent(this, FlurryService.class);
		stopService(farewell);
		super.onPause();
	}

	@Override
	public void onYesPressed(Dialog dialog) {
		// Dialog callback for GameAlertDialogs. A yes answer closes the activity.
		finish();
	}

	private void ShowInvalidScreenSizeAlert() {
        GameAlertDialogs alert = new GameAlertDialogs(this,this);
        alert.createOKDialog("Your device density is not supported. Application will be closed.");
	}
	
	private void startBackgroundMusic(final int sound_id) {
		try {
			// Called from the GL thread in onDrawFrame. Before the service binds, the failure is
			// only logged.
			mSndService.startBackgroundMusic(sound_id);
		} catch (NullPointerException e) {
			Log.e("sndService","Can't start background music");
		}
	}

	public void unlockPaddle(final int paddle) {
		// Trial builds skip unlocking. Otherwise the unlock is recorded through Stats.
		if (!AbsAppConfig.getInstance().isTrialBuild(this)) {
			Stats stats = new Stats(this, new OpenFeintGC(this));
			stats.unlockPaddle(paddle);
		}
	}


	private static void startTextAnimationS( float duration, float delay, int direction, int animation) {
	
		// Posts to the UI thread, because the label and animation can only be changed there. The
		// keys match the START_TEXT_ANIMATION case.
		Message msg = new Message();
		msg.getData().putFloat  ("duration",duration);
		msg.getData().putFloat  ("delay",delay);			
		msg.getData().putInt("direction",direction);	
		msg.getData().putInt("animation",animation);	
		msg.what =START_TEXT_ANIMATION;
		instance.handler.sendMessage(msg);
	}

	private static void playSoundS (int sound, int loop) {
		Message msg = new Message();		
		msg.getData().putInt    ("sound",sound);		
		msg.getData().putInt    ("loop",loop);
		msg.what =PLAY_SOUND;
		instance.handler.sendMessage(msg);
	}

	private static void unloadBackgroundSoundS() {		
		Message msg = new Message();		
		msg.what =UNLOAD_SOUND;
		instance.handler.sendMessage(msg);
	}

	private static void gameOversS(int points) {
		Message msg = new Message();		
		// gotoGameState reads arcade_mypoints. A value above 0 replaces the menu state with 3. For
		// example, 1200 points gives state_menu 3 and arcade_mypoints 1200, while 0 keeps the
		// current mMenuState.
		msg.getData().putInt("arcade_mypoints",points);
		msg.what = GAME_OVER;
		instance.handler.sendMessage(msg);
		
	}

	private static void saveCareerS ( int oppTeamIndex,  boolean result,  int mypoints, int hispoints) {
		Message msg = new Message();		
		// Keys and types match what SAVE_CAREER_STATS reads, including the defaults used there.
		msg.getData().putInt("oppTeamIndex", oppTeamIndex);
		msg.getData().putBoolean("didWinGame", result);
		msg.getData().putInt("myPoints",     mypoints);
		msg.getData().putInt("hisPoints",    hispoints);		
		msg.what = SAVE_CAREER_STATS;
		instance.handler.sendMessage(msg);
	}

	private static void unlockPaddleS (int paddleID) {
		Message msg = new Message();		
		msg.getData().putInt("paddle", paddleID);
		msg.what = UNLOCK_PADDLE;
		instance.handler.sendMessage(msg);

	}

	private static void saveTournamentStatsS (final int myTeamIndex, boolean  result, final int mypoints,
			final int hispoints, final int tournResults) {
	
		// gotoGameState reads these extras back only when mMenuState is 1, and SHOW_TOURNAMENT
		// sets it to 1 before calling it.
		Message msg = new Message();		
		msg.getData().putBoolean("tournWin",result);
		msg.getData().putInt("myteamindex",myTeamIndex);
		msg.getData().putInt("mypoints",mypoints);
		msg.getData().putInt("hispoints",hispoints);
		msg.getData().putInt("tournResults",tournResults);
		msg.what = SHOW_TOURNAMENT;
		instance.handler.sendMessage(msg);
	}

	public static void showMainMenuS() {
		// Sets the static state directly. What 0 matches no case, so the handler only logs it in
		// debug builds. The state change itself is acted on by onDrawFrame, which posts GOTO_STATE
		// while mState is MainMenu and rendering is on.
		mState = TAppStates.MainMenu;
		instance.handler.sendEmptyMessage(0);
	}

	public static void trackGameEndS() {
		try {
			// Returns quietly when no activity instance exists.
			instance.handler.sendEmptyMessage(TRACKGAMEEND);
		} catch (NullPointerException e) {}		
	}

	
	public void playSound (int sound, int loop) {
		try {
			// A no-op while mSndService is unbound, because the NullPointerException is caught.
			mSndService.playSound(sound, loop);
		} catch (NullPointerException e) {}	
	}
	
	private void stopSound (int sound) {
		try {
			mSndService.stopSound(sound);
		} catch (NullPointerException e) {}	
	}
	
	private void pauseBackgroundSounds() {
		try {
			mSndService.pauseBackgroundSounds();
		} catch (NullPointerException e) {}	
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		try {
			// Tells the native core the animation with id 1 has ended. If the native library never
			// loaded, the resulting UnsatisfiedLinkError is caught so teardown continues.
			animationEnd(1);
		}
		catch(UnsatisfiedLinkError e) {			
		}
		try {
			mSndService.stopBackgroundSounds();
		} catch (NullPointerException e) {}
	
		doUnbindService();	
		// Removes queued messages so none run against the destroyed activity, including the
		// delayed splash tick.
		handler.removeCallbacksAndMessages(null);
		mGLFrame.removeAllViews();
		// Only a real exit stops the sound service and resets the static state to None. The next
		// launch then shows the splash and calls native initialize again.
		if (mState == TAppStates.Exit) {
			stopService(new Intent(this, SndService.class));
			mState = TAppStates.None;
		}
		AdMarvelInterstitialAds.setListener(null);
		if (instance == this)
			instance = null;
	 	
		if(DEBUG)  Log.d("WCTTActivity", "Destroy");
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.v(LOGTAG, LOGTAG + "::onResume: st=" + mState +
					" gameSt=" + mGameState + " gameMode=" + gameMode +
					" mmSt=" + mMenuState + " isr=" + isRendering);
			
		try {
			// Resumes the GL thread only if the view was created before.
			if (mGLSurfaceView != null) {
				mGLSurfaceView.onResume();
			}
		} catch (NullPointerException e) {}
		// With no surface yet: if a splash is pending, the tick chain runs first and creates the
		// surface when it ends; otherwise the surface is created now. After Exit neither happens.
		if (mGLSurfaceView == null && mState != TAppStates.Exit) {
			if (mState == TAppStates.None && mSplashImages != null && mSplashImageIndex >= 0) {
				scheduleSplashTick();
			}
			else {
				scheduleEvent(EVENT_CREATE_SURFACE);
			}
		}
	
		Intent welcome = new Intent(this, FlurryService.class);
		startService(welcome);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}


	/**
	 * Clears animations, including the rotations kept by fillAfter, restores label colours and
	 * hides all six labels and both back buttons. REMOVE_SOLMEZO_LOGO shows the ones the mode
	 * needs again.
	 */
	private void ResetLabels() {
		TextView playerLabel = (TextView) findViewById(R.id.kTag_Player1);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.YELLOW);
		playerLabel.setVisibility(View.INVISIBLE);

		playerLabel = (TextView) findViewById(R.id.kTag_Player2);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.YELLOW);
		playerLabel.setVisibility(View.INVISIBLE);

		playerLabel = (TextView) findViewById(R.id.kTag_Player12);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.WHITE);
		playerLabel.setVisibility(View.INVISIBLE);

		playerLabel = (TextView) findViewById(R.id.kTag_Player11);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.WHITE);
		playerLabel.setVisibility(View.INVISIBLE);

		playerLabel = (TextView) findViewById(R.id.kTag_Player21);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.WHITE);
		playerLabel.setVisibility(View.INVISIBLE);

		playerLabel = (TextView) findViewById(R.id.kTag_Player22);
		playerLabel.clearAnimation();
		playerLabel.setTextColor(Color.WHITE);
		playerLabel.setVisibility(View.INVISIBLE);

		ImageButton btn = (ImageButton) findViewById(R.id.ingame_backbutton);
		btn.setVisibility(View.INVISIBLE);

		ImageButton ingameh2hbtn = (ImageButton) findViewById(R.id.ingameh2h_backbutton);
		ingameh2hbtn.setVisibility(View.INVISIBLE);
		
	}

	private void readIntent( final Intent intent) {
		// Each extra is applied only if present, so the fields keep older values when the caller
		// leaves a key out. state_game set to 4 makes the next gotoGameState start a new game.
		if (intent.getSerializableExtra("com.solmezo.wctt.TAppStates") != null) {
			mState = (TAppStates) intent.getSerializableExtra("com.solmezo.wctt.TAppStates");
		}
		if (intent.getSerializableExtra("com.solmezo.wctt.Constants.GAMEMODE") != null) {
			gameMode = (GAMEMODE) intent.getSerializableExtra("com.solmezo.wctt.Constants.GAMEMODE");
		}
		if ( intent.hasExtra("paddleindex")) {
			my_paddle =  intent.getIntExtra("paddleindex",0);
		}

		if (intent.hasExtra("oppTeam")) {
			oppTeam = intent.getIntExtra("oppTeam",0);
		}

		if (intent.hasExtra("myTeam")) {
			myTeam = intent.getIntExtra("myTeam",0);
		}

		if (intent.hasExtra("state_game")) {
			mGameState = intent.getIntExtra("state_game", -1);
		}
		
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.v(LOGTAG, LOGTAG + "::onNewIntent: st=" + mState +
				" gameSt=" + mGameState + " gameMode=" + gameMode +
				" mmSt=" + mMenuState + " isr=" + isRendering +
				" int=" + intent);
	
		// Same filter as onCreate, with a null action checked explicitly. A settings intent covers
		// the screen with the splash view, here default_landscape because the index is -1 after
		// hideSplash, until REMOVE_SOLMEZO_LOGO hides it.
		if ((intent.getAction() == null || 
				!intent.getAction().equals(Intent.ACTION_MAIN)) && 
				(intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			readIntent(intent);
			showSplash();
			isRendering = true;
			// gotoGameState dereferences mGLSurfaceView, so an intent that arrives before the
			// surface exists throws, and the exception is caught.
			try {
				gotoGameState(null);
			}
			catch (NullPointerException e) {
				
			}
		}
	}
	
	/**
	 * GL view placed in mGLFrame. It owns the renderer and sends touches to the native core, which
	 * accepts them only while the game is running.
	 */
	class MyGLSurfaceView extends GLSurfaceView {

		private MyRenderer mRenderer = null;

		public MyGLSurfaceView(Context context) {		
			super(context);
			// setRenderer starts the GL thread, so the renderer callbacks below run off the UI
			// thread from here on.
			setRenderer(mRenderer = new MyRenderer());
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		private void handleMTMoveEvent(final MotionEvent event) {
			// At most one position per player per event: the right half of the screen is player 0
			// and the left half is player 1, and a second finger on the same side is ignored.
			boolean[] touched = new boolean[2];
			int screen_w = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < event.getPointerCount(); i++) {
				float X = event.getX(i);
				float Y = event.getY(i);
				// A 60 pixel dead zone around the centre line is skipped. On an 800 pixel wide
				// screen, touches with X from 370 to 430 are ignored.
				if (X >= screen_w / 2 - 30 && X <= screen_w / 2 + 30) continue;
				int who = (X >= (screen_w >> 1)) ? 0 : 1;
				// X is clamped to 3% to 97% of the width. On 800 pixels, X = 10 becomes 24.
				if (X >= screen_w * 0.97f) X = 0.97f * screen_w;
				if (X <= screen_w * 0.03f) X = 0.03f * screen_w;
				if (!touched[who]) {
					float scale = 0.3f;
					// Sends Y first, then X moved 27 pixels (90 * 0.3) toward the centre for
					// player 0 and away from it for player 1. On 800 pixels, X = 600 sends 573,
					// and the clamped 24 sends 51.
					wcttcoreLib.handleMPMoved(who, new int[] { (int) Y, (int) (X - (who == 0 ? 90.0f : -90.0f) * scale) });
					touched[who] = true;
				}
			}
		}

		/**
		 * Same side split and offset as the move handler, but with no dead zone or clamping, so a
		 * tap near the centre still goes to one player.
		 */
		private void handleMTDownEvent(final MotionEvent event) {
			boolean[] touched = new boolean[2];
			int screen_w = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < event.getPointerCount(); i++) {
				float X = event.getX(i);
				float Y = event.getY(i);
				int who = (X >= (screen_w >> 1)) ? 0 : 1;
				if (!touched[who]) {
					float scale = 0.3f;
					wcttcoreLib.handleMPTap(who, new int[] { (int) Y, (int) (X - (who == 0 ? 90.0f : -90.0f) * scale) });
					touched[who] = true;
				}
			}
		}
		
		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			
			// Outside state 2 (splash, pause, menu) touches are not passed to the game.
			if (mGameState != 2) {
				return super.onTouchEvent(event);
			}
			
			// Head-to-head calls the native core directly from the UI thread. Other modes queue
			// the event to the GL thread. getAction() is compared whole, so a second finger's
			// pointer-down is not treated as ACTION_DOWN and appears only in the ACTION_MOVE
			// events that follow.
			if (gameMode == GAMEMODE.GAME_H2H) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						handleMTDownEvent(event);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						handleMTMoveEvent(event);
					}
				} catch (IllegalArgumentException e) {
				}
			}
			else {
				// The event is recycled once this returns, so the GL thread gets a copy.
				final MotionEvent copy = MotionEvent.obtain(event);
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.proceedTouchSingleGame(copy);
						copy.recycle();
					}
				});
			}
			return true;
		}

		@Override
		public void onWindowFocusChanged(final boolean hasWindowFocus) {
			// Losing focus during play requests a pause, which the next frame carries out.
			if (!hasWindowFocus && mState == TAppStates.Game && mGameState == 2) {
				mGameState = 3;
			}
			super.onWindowFocusChanged(hasWindowFocus);
		}
						
	}  
	
	/**
	 * Broadcasts the start of a game for tracking.
	 */
	private void trackGameStart() {
		// Maps the mode to a tracking tag; a null or other mode sends an empty tag. The broadcast
		// is sent on each call with no de-duplication.
		final String tag;
		if (gameMode == GAMEMODE.GAME_CAREER) {
			tag = "PLAY_CAREER";
		} else if (gameMode == GAMEMODE.GAME_TOURNAMENT) {
			tag = "PLAY_TOURNAMENT";
		} else if (gameMode == GAMEMODE.GAME_ARCADE) {
			tag = "PLAY_ARCADE";
		} else if (gameMode == GAMEMODE.GAME_H2H) {
			tag = "PLAY_H2H";
		} else {
			tag = "";
		}
		Intent intent = new Intent("android.intent.action.FLURRYSTARTGAME");
		intent.putExtra("trackTag", tag);
		sendBroadcast(intent);   
	}

	/**
	 * Broadcasts the end of a game for tracking.
	 */
	private void trackGameEnd() {
		// Same mapping as trackGameStart. It runs on the UI thread through TRACKGAMEEND.
		final String tag;
		if (gameMode == GAMEMODE.GAME_CAREER) {
			tag = "PLAY_CAREER";
		} else if (gameMode == GAMEMODE.GAME_TOURNAMENT) {
			tag = "PLAY_TOURNAMENT";
		} else if (gameMode == GAMEMODE.GAME_ARCADE) {
			tag = "PLAY_ARCADE";
		} else if (gameMode == GAMEMODE.GAME_H2H) {
			tag = "PLAY_H2H";
		} else {
			tag = "";
		}
		
		Intent intent = new Intent("android.intent.action.FLURRYENDGAME");
		intent.putExtra("trackTag", tag);
		sendBroadcast(intent);
	}

	/**
	 * Acts on mState. MainMenu stops continuous rendering and brings MainActivity forward with
	 * menu extras. Game starts a new game on request 4 and renders continuously. Exit shuts down
	 * the native core and the process. mGLSurfaceView must already exist.
	 */
	protected void gotoGameState(Message msg){
		if (mState == TAppStates.MainMenu) {
			// Frames are drawn only on request while the menu is on top, so the GL thread stays
			// idle.
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			Intent mlIntent = new Intent(WCTT.this, MainActivity.class);
			mlIntent.putExtra("state_menu", mMenuState);
			if (msg != null && mMenuState == 1) {
				mlIntent.putExtra("tournWin", msg.getData().getBoolean("tournWin",false));
				mlIntent.putExtra("myteamindex", msg.getData().getInt("myteamindex",-1));
				mlIntent.putExtra("mypoints", msg.getData().getInt("mypoints",-1));
				mlIntent.putExtra("hispoints", msg.getData().getInt("hispoints",-1));
				mlIntent.putExtra("tournResults", msg.getData().getInt("tournResults",-1));
			}
			int arcade_points = -1;
			if (msg != null) {
				arcade_points = msg.getData().getInt("arcade_mypoints",-1);
			}
			// A positive arcade score takes priority over mMenuState and sends the menu to state
			// 3.
			if (arcade_points > 0) {
				mlIntent.putExtra("state_menu", 3);
				mlIntent.putExtra("arcade_mypoints", arcade_points);
			}
		    // REORDER_TO_FRONT brings the existing MainActivity forward instead of stacking a new
		    // one.
		    mlIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mlIntent);				
		}
		
		if (mState == TAppStates.Game) {
			// Request 4 becomes 5 once the native game is reset. onDrawFrame then starts the music
			// and posts REMOVE_SOLMEZO_LOGO, which sets 2.
			if (mGameState == 4) {
				fpsTimer = System.currentTimeMillis();				
				fpsCounter = 0;
				ResetLabels();				
				trackGameStart();
				resetGame(gameMode.ordinal(), my_paddle, oppTeam, myTeam);
				mGameState = 5;
			}
			
			// When resuming (1), labels are cleared here. onDrawFrame resumes the native core.
			if (mGameState == 1) {
				ResetLabels();
			}
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		if (mState == TAppStates.Exit) {
			// Native cleanup comes first, then finish, and System.exit(0) ends the whole process.
			wcttcoreLib.nativefinalize();			
			finish();
			System.exit(0);
		}
	}


	class MyRenderer implements GLSurfaceView.Renderer {


		/**
		 * Runs on the GL thread each time a GL context is created.
		 */
		public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
			int screen_w = getResources().getDisplayMetrics().widthPixels;
			int screen_h = getResources().getDisplayMetrics().heightPixels;
			// Uses landscape dimensions whatever the reported orientation: 480x800 becomes
			// 800x480.
			if (screen_w < screen_h) {
				int tmp = screen_w;
				screen_w = screen_h;
				screen_h = tmp;
			}
			if (DEBUG) Log.d("onSurfaceCreated","w=" +screen_w + "h=" + screen_h);
			// Native initialize runs only on a first start. A recreated activity with a surviving
			// static mState skips it.
			if  (mState == TAppStates.None) {
				wcttcoreLib.initialize(screen_w,screen_h);
			}
			// If loading fails, the state becomes Exit. The first frame then posts GOTO_STATE, and
			// gotoGameState takes its Exit branch, which finishes the activity and ends the
			// process.
			try {
				loadAssets();
			} catch (Exception e) {
				Log.e("MyRenderer","Textures Loading failed");
				mState = TAppStates.Exit;
				return;
			} catch (UnsatisfiedLinkError e) {
				Log.e("MyRenderer","wctt_core library is unlinked");
				mState = TAppStates.Exit;
				return;
			}			
			// A first start moves to MainMenu, so the first frame posts GOTO_STATE and opens the
			// menu. Any other state is kept.
			setState(mState = (mState == TAppStates.None) ? TAppStates.MainMenu : mState);
			if (DEBUG) {
				Log.v(LOGTAG, LOGTAG + "::MyRenderer::onSurfaceCreated: end: st=" + mState +
						" gameSt=" + mGameState + " gameMode=" + gameMode +
						" mmSt=" + mMenuState + " isr=" + isRendering);
			}
		}

		public void onSurfaceChanged(final GL10 gl, final int w, final int h) {

			// The viewport always uses the longer side as width: w = 480 and h = 800 give
			// glViewport(0, 0, 800, 480).
			if (w > h) {
				gl.glViewport(0, 0, w, h);
			} else {
				gl.glViewport(0, 0, h, w);
			}				
			// Turns rendering back on after onDrawFrame or SHOW_TOURNAMENT switched it off.
			isRendering = true;		
			if (DEBUG) {
				Log.v(LOGTAG, LOGTAG + "::MyRenderer::onSurfaceChanged: end: st=" + mState +
						" gameSt=" + mGameState + " gameMode=" + gameMode +
						" mmSt=" + mMenuState + " isr=" + isRendering);
			}
		}

		/**
		 * Called on the GL thread with the copy queued by onTouchEvent. Coordinates go as X then
		 * Y, unlike the Y-first head-to-head calls. Down is a tap and move is a grab.
		 */
		public void proceedTouchSingleGame(final MotionEvent event) {

					float X = event.getX();
					float Y = event.getY();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						wcttcoreLib.handleTap(new int[] { (int) X, (int) Y });
					}

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						wcttcoreLib.handleGrab(new int[] { (int) X, (int) Y });
					}					
		}				

		/**
		 * This runs on the GL thread and consumes one-shot requests from mGameState. 1 (resuming)
		 * resumes the native game. 3 (pause requested) posts GAME_PAUSE and stops rendering. 5
		 * (game started) starts music. Each request is reset to -1 so it fires once.
		 * REMOVE_SOLMEZO_LOGO is what later sets 2, and only state 2 calls render().
		 */
		public void onDrawFrame(final GL10 gl) {
			
			// The branches below run in order. Each consumed request resets mGameState to -1, so
			// at most one of 1, 3 and 5 fires per frame.
			if (DEBUG) {
				Log.v(LOGTAG, LOGTAG + "::MyRenderer::onDrawFrame: st=" + mState + 
						" gameSt=" + mGameState + " gameMode=" + gameMode +
						" mmSt=" + mMenuState + " isr=" + isRendering);
			}
			
			if (!isRendering) {
				return;
			}
			// GOTO_STATE is posted once and rendering then stops, so the menu is not requested
			// again on every frame. The next onSurfaceChanged or onNewIntent turns rendering back
			// on.
			if (mState == TAppStates.MainMenu) {
				scheduleEvent(GOTO_STATE);
				isRendering = false;
			}
			if (mState == TAppStates.Exit) {
				scheduleEvent(GOTO_STATE);
				isRendering = false;
			}
			
			if (mGameState == 1) {
				mGameState = -1;
				scheduleEvent(WCTT.REMOVE_SOLMEZO_LOGO);
				startBackgroundMusic(0);
				wcttcoreLib.resume();
			}
			
			if (mGameState == 3) {
				if (DEBUG) Log.d(LOGTAG, "send pause event");
				scheduleEvent(GAME_PAUSE);
				mGameState = -1;
				isRendering = false;
			}
			
			if (mGameState == 5) {
				mGameState = -1;
				startBackgroundMusic(0);
				scheduleEvent(WCTT.REMOVE_SOLMEZO_LOGO);
			}
			
			if (mState == TAppStates.Game) {
				if (mGameState == 2) {
					render();
				}
			}
		}
	}
	
	public void loadAssets() throws Exception,UnsatisfiedLinkError {
		// Asks the VM to collect and waits 100 ms before decoding bitmaps. It does so again
		// halfway through the list.
		System.gc();
		Thread.sleep(100);

		texture = new Texture2D(this);
		// flags take texture slots from 0 and stars take slots from 41, with 45 and 46 fixed, so
		// more than 41 flags would overlap the star slots.
		for (int i = 0 ; i < flags.length ; i++) {
			texture.createTexture(flags[i],i);  
		}
		for (int i = 0 ; i < stars.length ; i++) {
			texture.createTexture(stars[i],i+41);  
		}

		texture.createTexture(R.drawable.flaghighlight,45);
		texture.createTexture(R.drawable.pp_floor,46);
		
		// back flag of the opposing team
		if (this.oppTeam < 1)
			this.oppTeam = 1;
		// oppTeam selects back_flag1..back_flag20 as backFlags[oppTeam - 1], so only 1..20 is
		// valid. Values below 1 are forced to 1 above. A value above 20 throws here, which
		// onSurfaceCreated catches as a loading failure and turns into Exit.
		texture.createTexture(backFlags[this.oppTeam - 1],kTexture_BackFlag);

		// The other slot numbers come from the kTexture_ constants in Constants.
		texture.createTexture(R.drawable.table, kTexture_TableTop);
		texture.createTexture(R.drawable.table2, kTexture_Table2);
		texture.createTexture(R.drawable.floorh2h,kTexture_H2HTable);
		texture.createTexture(R.drawable.net,kTexture_Net);		
		texture.createTexture(R.drawable.paddle0, kTexture_Paddle0);
		texture.createTexture(R.drawable.paddle1, kTexture_Paddle1);
		texture.createTexture(R.drawable.paddle2, kTexture_Paddle2);
		texture.createTexture(R.drawable.paddle3, kTexture_Paddle3);
		texture.createTexture(R.drawable.paddle4, kTexture_Paddle4);
		texture.createTexture(R.drawable.paddle5, kTexture_Paddle5);
		texture.createTexture(R.drawable.paddle6, kTexture_Paddle6);
		texture.createTexture(R.drawable.paddle7, kTexture_Paddle7);
		texture.createTexture(R.drawable.paddle8, kTexture_Paddle8);
		texture.createTexture(R.drawable.paddle9, kTexture_Paddle9);

		texture.createTexture(R.drawable.paddle0t, kTexture_Paddle0t);
		texture.createTexture(R.drawable.paddle1t, kTexture_Paddle1t);
		texture.createTexture(R.drawable.paddle2t, kTexture_Paddle2t);
		texture.createTexture(R.drawable.paddle3t, kTexture_Paddle3t);
		texture.createTexture(R.drawable.paddle4t, kTexture_Paddle4t);
		texture.createTexture(R.drawable.paddle5t, kTexture_Paddle5t);
		texture.createTexture(R.drawable.paddle6t, kTexture_Paddle6t);
		texture.createTexture(R.drawable.paddle7t, kTexture_Paddle7t);
		texture.createTexture(R.drawable.paddle8t, kTexture_Paddle8t);
		texture.createTexture(R.drawable.paddle9t, kTexture_Paddle9t);

		texture.createTexture(R.drawable.ball,kTexture_Ball);
		texture.createTexture(R.drawable.balltrans,kTexture_BallTrans);
		texture.createTexture(R.drawable.ballshadow,kTexture_BallShadow);
		texture.createTexture(R.drawable.paddleshadow,kTexture_PaddleShadow);
		// Digits go in consecutive slots from kTexture_Num, and the large numbers and multipliers
		// from their own bases below.
		for (int n=0; n < digits.length; n++) texture.createTexture(digits[n], kTexture_Num + n);
		texture.createTexture(R.drawable.gui_comma, kTexture_Comma);
		texture.createTexture(R.drawable.gui_ball, kTexture_BallCnt);
		System.gc();
		Thread.sleep(100);
		for (int n=0; n < bignum.length; n++) texture.createTexture(bignum[n], kTexture_LargeNum + n);
		for (int n=0; n < multiplier.length; n++) texture.createTexture(multiplier[n], kTexture_Multiplier + n);
		// For T ring types, type n uses kTexture_Ring + n*10 + 0..3 and + 4..9, its third group
		// sits after all types at T*10 + n*6, and r_ring starts at T*16. With T = 2: Ring+0..19,
		// then 20..25 and 26..31, then r_ring from Ring+32.
		for (int n=0; n < RING_TYPES.length; n++)
		{
			for(int o=0; o<4; o++) texture.createTexture(RING_TYPES[n][0][o], kTexture_Ring + n*10 + o);
			for(int o=0; o<6; o++) texture.createTexture(RING_TYPES[n][1][o], kTexture_Ring + n*10 + 4 + o);
			for(int o=0; o<6; o++) texture.createTexture(RING_TYPES[n][2][o], kTexture_Ring + RING_TYPES.length*10 + n*6 + o);
		}
		for (int n=0; n < r_ring.length; n++) texture.createTexture(r_ring[n], kTexture_Ring + RING_TYPES.length*16+n);

		// Only the created textures are kept. The loader object itself is dropped.
		texture = null;  
	}
	
	
	/**
	 * Head-to-head only. num must be 0 to 3; any other value leaves playerLabel null. Labels 0 and
	 * 1 sit on the left and turn -90 degrees about their top-left corner. Labels 2 and 3 sit on
	 * the right and turn +90 degrees about a point offset_y, the text width, to the right.
	 */
	private void showRotatedPlayerName(final int num) {
		TextView playerLabel = null;
		int offset_y = 0;

		if (gameMode == GAMEMODE.GAME_H2H) {
			switch(num) {
			case 0:
				playerLabel = (TextView) findViewById(R.id.kTag_Player11);
				int player1KeyResourceId = getResources().getIdentifier("Player1Key", "string", getPackageName());
				String text = getResources().getString(player1KeyResourceId);
				playerLabel.setText(text);
				playerLabel.setTextColor(Color.YELLOW);
				offset_y = (int) playerLabel.getPaint().measureText(text);
				RelativeLayout.LayoutParams rel_btn_low = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// A negative bottom margin equal to the label's height pushes it down by one line,
				// so after the -90 degree turn the text ends at the bottom edge.
				rel_btn_low.setMargins(0, 0, 0, -playerLabel.getHeight());
				rel_btn_low.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rel_btn_low.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				playerLabel.setLayoutParams(rel_btn_low);
				break;
			case 1:			
				playerLabel = (TextView) findViewById(R.id.kTag_Player21);		
				int player2KeyResourceId = getResources().getIdentifier("Player2Key", "string", getPackageName());
				String text2 = getResources().getString(player2KeyResourceId);
				playerLabel.setText(text2);
				playerLabel.setTextColor(Color.WHITE);
				offset_y = (int) playerLabel.getPaint().measureText(text2);
				RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The top margin equals the text width, so the turned text, which now runs upward
				// from the pivot, stays inside the screen.
				rel_btn.setMargins(0,offset_y,  0, 0);
				rel_btn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rel_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				playerLabel.setLayoutParams(rel_btn);

				break;
			case 2:
				playerLabel = (TextView) findViewById(R.id.kTag_Player12);
				int player1KeyResourceIdW = getResources().getIdentifier("Player1Key", "string", getPackageName());
				String textW = getResources().getString(player1KeyResourceIdW);
				playerLabel.setText(textW);
				playerLabel.setTextColor(Color.WHITE);
				offset_y = (int) playerLabel.getPaint().measureText(textW);
				RelativeLayout.LayoutParams rel_btn_R = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rel_btn_R.setMargins(0, 0,  0, -playerLabel.getHeight());
				rel_btn_R.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rel_btn_R.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				playerLabel.setLayoutParams(rel_btn_R);
				break;
			case 3:
				playerLabel = (TextView) findViewById(R.id.kTag_Player22);
				int player2KeyResourceIdW = getResources().getIdentifier("Player2Key", "string", getPackageName());
				String textW2 = getResources().getString(player2KeyResourceIdW);
				playerLabel.setText(textW2);
				playerLabel.setTextColor(Color.YELLOW);
				offset_y = (int) playerLabel.getPaint().measureText(textW2);
				RelativeLayout.LayoutParams rel_btn_right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rel_btn_right.setMargins(0,offset_y,  0, 0);
				rel_btn_right.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rel_btn_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				playerLabel.setLayoutParams(rel_btn_right);
				
				break;
			}
		
			playerLabel.setVisibility(View.VISIBLE);
		
			AnimationSet label_transform = new AnimationSet(true);
			playerLabel.clearAnimation();

			if (num < 2) {
				RotateAnimation animation = new RotateAnimation(0.0f, -90.0f, 0, 0 );
				label_transform.addAnimation(animation);
			} else {
				RotateAnimation animation = new RotateAnimation(0.0f, 90.0f, offset_y, 0 );
				label_transform.addAnimation(animation);				
			}
					

			// fillAfter keeps the label turned after the zero-length rotation ends. ResetLabels
			// clears it.
			label_transform.setFillAfter(true);
		
			playerLabel.startAnimation(label_transform);
		}
	}

	private static void showRotatedPlayerName(int num,final int x_pos,final int y_pos) {
		Message msg = new Message();
		Bundle data = new Bundle();        	
		data.putInt("num", num);
		msg.setData(data);
		msg.what = WCTT.SHOWROTATEDPLAYERNAMES;
		instance.handler.sendMessage(msg);
	}	

	private void showBackButton() {
		// Exactly one of the two back buttons is shown, picked by mode. Both only request a pause.
		if (gameMode != GAMEMODE.GAME_H2H ){
			ImageButton btn = (ImageButton) findViewById(R.id.ingame_backbutton);
			btn.setVisibility(View.VISIBLE);
		} else {
			ImageButton ingameh2hbtn = (ImageButton) findViewById(R.id.ingameh2h_backbutton);
			ingameh2hbtn.setVisibility(View.VISIBLE);
		}
	}

	private void showPlayer1Name() {		
		// The plain name labels appear in modes other than head-to-head and arcade.
		if (gameMode != GAMEMODE.GAME_H2H  && gameMode != GAMEMODE.GAME_ARCADE ) {
			TextView playerLabel = (TextView) findViewById(R.id.kTag_Player1);	
			int player1KeyResourceId = getResources().getIdentifier("Player1Key", "string", getPackageName());
			playerLabel.setText(getResources().getString(player1KeyResourceId));
			playerLabel.setVisibility(View.VISIBLE);
		}
	}

	private static void showPlayer1Name(final int x_pos,final int y_pos) {
		instance.handler.sendEmptyMessage(WCTT.SHOWPLAYER1NAME);
	}

	private void showPlayer2Name() {		
		if (gameMode != GAMEMODE.GAME_H2H  && gameMode != GAMEMODE.GAME_ARCADE ) {
			TextView playerLabel = (TextView) findViewById(R.id.kTag_Player2);	
			int player2KeyResourceId = getResources().getIdentifier("Player2Key", "string", getPackageName());
			playerLabel.setText(getResources().getString(player2KeyResourceId));
			playerLabel.setVisibility(View.VISIBLE);
		}
	}

	private static void showPlayer2Name(final int x_pos,final int y_pos) {
		instance.handler.sendEmptyMessage(WCTT.SHOWPLAYER2NAME);
	}
	
	
	//load back flag
	private void loadBackFlag(int team) {
		// Only records the team. The texture changes on the next loadAssets, when a new surface is
		// created.
		this.oppTeam = team;
	}

	private String faultTextByID(int fault) {
		// Maps fault codes 0 to 3 to their captions. Any other code returns an empty string.
		String myFault = "";
		if(fault==0){
			myFault = getResources().getString(R.string.AnimOffTable);
		} else if(fault==1){
			myFault = getResources().getString(R.string.AnimInvalidVolley);
		} else if( fault == 2) {
			myFault = getResources().getString(R.string.AnimTooSoft);
		} else if( fault == 3) {
			myFault = getResources().getString(R.string.AnimMissedBall);
		}
		return myFault;

	}

	
	private void textByIDH2H( final int anim) {
		
		// Both players get the same caption. 2 and 3 share the congratulation text, and unknown
		// ids leave text1 and text2 unchanged.
		switch (anim) {
		case 1:
			text1 = getResources().getString(R.string.AnimServiceBreakKey);
			text2 = getResources().getString(R.string.AnimServiceBreakKey);

			break;
		case 2:
		case 3:
			text1 = getResources().getString(R.string.AnimCongratulationsH2HKeyXML);
			text2 = getResources().getString(R.string.AnimCongratulationsH2HKeyXML);

		
			break;
		case 4:
			text1 = getResources().getString(R.string.AnimGameOverKey);
			text2 = getResources().getString(R.string.AnimGameOverKey);

			break;
		case 5:
			text1 = getResources().getString(R.string.AnimGamePointKey);
			text2 = getResources().getString(R.string.AnimGamePointKey);
	
			break;
		}
	}
		
	
	private String textByID( final int anim) {
		// 3 depends on the mode: career shows the sorry text, every other mode the eliminated
		// text. Unknown ids give an empty caption.
		String text= "";
		switch (anim) {
		case 1:
			text = getResources().getString(R.string.AnimServiceBreakKey);
			break;
		case 2:
			text = getResources().getString(R.string.AnimCongratulationsKey);
			break;
		case 3:
			if (gameMode == GAMEMODE.GAME_CAREER) {
				text = getResources().getString(R.string.AnimSorryKey);
			}
			else {
				text = getResources().getString(R.string.AnimEliminatedKeyXML);
			}
			break;
		case 4:
			text = getResources().getString(R.string.AnimGameOverKey);
			break;
		case 5:
			text = getResources().getString(R.string.AnimGamePointKey);
			break;			
			
		}
		return text;
	}	


	private static void animationFaultH2HParamsS(int fault,  int player) {
		// Posted so the UI thread writes the fault caption before the fault animation message
		// runs.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("fault", fault);
		data.putInt("player", player);
		msg.setData(data);
		msg.what = WCTT.SET_TEXTANIMATION_H2H_PARAMS;
		instance.handler.sendMessage(msg);

	}
	
	private static void startTextAnimationH2HS( float duration, float delay, float theAlpha, int direction, int animation) {
		// Keys match what the START_TEXT_ANIMATIONH2H case reads.
		Message msg = new Message();
		Bundle data = new Bundle();        	
		data.putFloat("duration",duration);
		data.putFloat("delay", delay);
		data.putFloat("theAlpha", theAlpha);
		data.putInt("direction",direction);
		data.putInt("animation", animation);
		msg.setData(data);
		msg.what = WCTT.START_TEXT_ANIMATIONH2H;
		instance.handler.sendMessage(msg);
	}
	
	
	private static void startTextAnimationFaultH2HS( float duration, float delay, float theAlpha, int direction, int animation) {
		// Keys match what the START_TEXT_ANIMATIONFAULTH2H case reads.
		Message msg = new Message();
		Bundle data = new Bundle();        	
		data.putFloat("duration",duration);
		data.putFloat("delay", delay);
		data.putFloat("theAlpha", theAlpha);
		data.putInt("direction",direction);
		data.putInt("animation", animation);
		msg.setData(data);
		msg.what = WCTT.START_TEXT_ANIMATIONFAULTH2H;
		instance.handler.sendMessage(msg);

	}
	

	
	/**
	 * Direction 1 fades in from theAlpha to 1 and slides from -0.2 to -0.4 of the view width. Any
	 * other direction fades out to theAlpha and slides from 0 to 0.2. Times are in seconds,
	 * multiplied by 1000.
	 */
	private Animation setupAnimationH2HPlayer1(int direction, float duration, float delay, float theAlpha ) {
		float val_x_start = -0.2f;
		float val_x_end   = -0.4f;
		Animation alpha = new AlphaAnimation(theAlpha,1.0f);
		
		if (direction != 1) { 
			val_x_start = 0.0f;
			val_x_end = 0.2f;
			alpha = new AlphaAnimation(1.0f,theAlpha);
		}
		AnimationSet set = new AnimationSet(true); 
		
		alpha.setDuration((int)(duration*1000));
		alpha.setStartOffset((int)(delay*1000));
		
		Animation slide = new TranslateAnimation(            
				Animation.RELATIVE_TO_SELF, val_x_start, 
				Animation.RELATIVE_TO_SELF, val_x_end,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);                    
		
			slide.setDuration((int)(duration*1000));
			slide.setStartOffset((int)(delay*1000));
		
		set.addAnimation(alpha);
		set.addAnimation(slide);
		
		if (direction == 1) {
			// A translate that does not move. Starting at delay + duration and lasting 2000 ms, it
			// keeps the set running 2 s longer. For example, delay 0.1 and duration 0.5 end the
			// set at 2600 ms.
			Animation hold = new TranslateAnimation(			
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);                    
			hold.setDuration(2000);
			hold.setStartOffset((int)((delay + duration)*1000));
			set.addAnimation(hold);
		}
		return set;
		
	}
	
	/**
	 * Mirror of setupAnimationH2HPlayer1 with the slide reversed: direction 1 slides from 0.2 to
	 * 0.4, other directions from 0 to -0.2.
	 */
	private Animation setupAnimationH2HPlayer2(int direction, float duration, float delay, float theAlpha) {
		float val_x_start = 0.2f;
		float val_x_end   = 0.4f;
		Animation alpha = new AlphaAnimation(theAlpha,1.0f);
		if (direction != 1) {
			val_x_start = 0.0f;
			val_x_end = -0.2f;
			alpha = new AlphaAnimation(1.0f,theAlpha);
		}
		 
		 			 
		AnimationSet set = new AnimationSet(true); 
		
		Animation slide = new TranslateAnimation(            
				Animation.RELATIVE_TO_SELF, val_x_start, 
				Animation.RELATIVE_TO_SELF, val_x_end,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);                    
		slide.setDuration((int)(duration*1000));
		slide.setStartOffset((int)(delay*1000));
		
		alpha.setDuration((int)(duration*1000));
		alpha.setStartOffset((int)(delay*1000));
		
		set.addAnimation(alpha);
		set.addAnimation(slide);
		
		if (direction == 1) {
			Animation hold = new TranslateAnimation(			
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);                    
			hold.setDuration(2000);
			hold.setStartOffset((int)((delay + duration)*1000));
			set.addAnimation(hold);
		}
		return set;
		
	}


	private Animation setupFaultAnimationH2HPlayer1(int direction, float duration, float delay) {
		// scale_x is 0, so both ends of the slide are 0. The view does not move, and the animation
		// only covers delay plus duration before its listener fires.
		float scale_x = 0;
		Animation slide = new TranslateAnimation(            
				Animation.RELATIVE_TO_SELF, -1.8f * scale_x, 
				Animation.RELATIVE_TO_SELF, -1.8f * scale_x,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);

		slide.setDuration((int)(duration*1000));
		slide.setStartOffset((int)(delay*1000));
		
		return slide;
	}
	
	private Animation setupFaultAnimationH2HPlayer2(int direction, float duration, float delay) {
		// Same as the player 1 version. With scale_x 0 it only measures time.
		float scale_x = 0;
		Animation slide = new TranslateAnimation(            
				Animation.RELATIVE_TO_SELF, 0.8f * scale_x, 
				Animation.RELATIVE_TO_SELF, 0.8f * scale_x,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		
		slide.setDuration((int)(duration*1000));
		slide.setStartOffset((int)(delay*1000));
		
		return slide;
	}
	
	
	private void setTextAnimationH2HParams(int fault, int player) {
		String myFault = "";
		if(fault==0){
			myFault = getResources().getString(R.string.AnimOffTable);
		} else if(fault==1){
			myFault = getResources().getString(R.string.AnimInvalidVolley);
		} else if( fault == 2) {
			myFault = getResources().getString(R.string.AnimTooSoft);
		} else if( fault == 3) {
			myFault = getResources().getString(R.string.AnimMissedBall);
		}
		TextView target1 = (TextView)findViewById(R.id.faultanimationh2hPlayer1);
		TextView target2 = (TextView)findViewById(R.id.faultanimationh2hPlayer2);
		 
		// The caption names the other player: player 1 gets Player2Key plus the fault text, and
		// any other value gets Player1Key. Both views show the same string.
		if (player == 1) {
			target1.setText(String.format("%s %s",getResources().getString(R.string.Player2Key),myFault));
			target2.setText(String.format("%s %s",getResources().getString(R.string.Player2Key),myFault));
		}
		else {
			target1.setText(String.format("%s %s",getResources().getString(R.string.Player1Key),myFault));				
			target2.setText(String.format("%s %s",getResources().getString(R.string.Player1Key),myFault));
		}
	}
	

	
	private void startTextAnimationFaultH2H(float duration, float delay, float theAlpha, int direction, int animation) {
		
		View target1 = findViewById(R.id.faultanimationh2hPlayer1);
		View target2 = findViewById(R.id.faultanimationh2hPlayer2);
		
		// The listener sits on target1's set only, so one callback fires for the pair.
		AnimationSet set = new AnimationSet(true);
		target1.setVisibility(View.VISIBLE);
		target2.setVisibility(View.VISIBLE);

		target1.clearAnimation();
		target2.clearAnimation();

		set.addAnimation(setupFaultAnimationH2HPlayer1(direction, duration, delay));
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(final Animation animation) {}
			public void onAnimationRepeat(final Animation animation) {}
			public void onAnimationEnd(final Animation animation) {
				// Direction 1 ends in a native pause with the captions still visible. Any other
				// direction reports the end and hides both.
				if (direction == 1) {
					animationFaultPauseH2H();					
				}
				else {
					faultanimationEndH2H();
					target1.setVisibility(View.INVISIBLE);
					target2.setVisibility(View.INVISIBLE);
				}
			}
		});		
		// setAnimation attaches the animations without starting them immediately; they run when
		// the views are next drawn.
		target1.setAnimation(set);
		target2.setAnimation(setupFaultAnimationH2HPlayer2(direction, duration, delay));
	
	}
	
	private void proceedTextAnimationH2H(float duration, float delay, float theAlpha, int direction, int animation ) {
		View target1 = findViewById(R.id.textanimationh2hPlayer1);
		View target2 = findViewById(R.id.textanimationh2hPlayer2);
		AnimationSet set = new AnimationSet(true);
		final int animation_final = animation;
		
		target1.clearAnimation();
		target2.clearAnimation();
		
		// 2 shows only target2, 3 shows only target1, and any other id shows both.
		if (animation == 2) {
			target2.setVisibility(View.VISIBLE);
			target1.setVisibility(View.INVISIBLE);
		}
		else if (animation == 3) {
			target2.setVisibility(View.INVISIBLE);
			target1.setVisibility(View.VISIBLE);
		}
		else {
			target2.setVisibility(View.VISIBLE);
			target1.setVisibility(View.VISIBLE);
		}	
		
		if (target1.getVisibility() == View.VISIBLE) {
			// rotate, slide and fade in, then slide and fade out
			Animation rotate = new RotateAnimation(0.0f, 90.0f,
					target1.getWidth()/2,target1.getHeight()/2);
			set.addAnimation(rotate);
			set.addAnimation(setupAnimationH2HPlayer2(direction,duration,delay,theAlpha));
			// The second phase uses direction + 1, so it takes the fade-out branch, and it starts
			// 0.2 s after the first slide. With delay 0.5 and duration 1 it starts at 1.7 s.
			set.addAnimation(setupAnimationH2HPlayer2(direction+1,duration, delay + duration + 0.2f, 1.0f - theAlpha));
		} 

		// The listener sits on the first set. If target1 is hidden, that same set is not assigned
		// below and goes to target2, so the end callback fires in every case.
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(final Animation animation) {}
			public void onAnimationRepeat(final Animation animation) {}
			public void onAnimationEnd(final Animation animation) {
				animationEndH2H(animation_final);
				target1.setVisibility(View.INVISIBLE);
				target2.setVisibility(View.INVISIBLE);
			}
		});	
		
		if (target1.getVisibility() == View.VISIBLE) {
			target1.setAnimation(set);
			// A fresh set for target2 keeps its opposite rotation and slides apart from target1's.
			set = new AnimationSet(true);
		}
				
		if (target2.getVisibility() == View.VISIBLE) {
			// rotate, slide and fade in, then slide and fade out
			Animation rotate = new RotateAnimation(0.0f, -90.0f,
					target2.getWidth()/2,target2.getHeight()/2);
			set.addAnimation(rotate);
			set.addAnimation(setupAnimationH2HPlayer1(direction,duration,delay,theAlpha));
			set.addAnimation(setupAnimationH2HPlayer1(direction+1,duration, duration + delay + 0.2f, 1.0f - theAlpha));
			target2.setAnimation(set);
		}
		
	}
	
	private void startTextAnimationH2H(float duration, float delay, float theAlpha, int direction, int animation) {
		
		final View target1 = findViewById(R.id.textanimationh2hPlayer1);
		final View target2 = findViewById(R.id.textanimationh2hPlayer2);
		
	
		// Fills text1 and text2 for this id before the views take them.
		textByIDH2H(animation);

		((TextView) target1).setText(text1);
		((TextView) target2).setText(text2);
		
		// The animation is not started here. It is posted as PROCEED_TEXT_ANIMATIONFAULTH2H, so it
		// is built in a later handler turn, after this text change.
		Message msg = new Message();
		Bundle data = new Bundle();        	
		data.putFloat("duration",duration);
		data.putFloat("delay", delay);
		data.putFloat("theAlpha", theAlpha);
		data.putInt("direction",direction);
		data.putInt("animation", animation);
		msg.setData(data);
		msg.what = WCTT.PROCEED_TEXT_ANIMATIONFAULTH2H;
		handler.sendMessage(msg);
	}
	
	private void startTextAnimation(float duration, float delay, int direction, int animation) {

		final TextView target = (TextView)findViewById(R.id.textanimation);		
		final int animation_final = animation;
		
		// Only direction 1 sets new text. Other directions animate whatever text the label already
		// shows.
		if (direction == 1) {
			target.setText(textByID(animation));				
		}

		AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(WCTT.this,R.anim.textanimation);			

		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(final Animation animation) {
			}
			public void onAnimationRepeat(final Animation animation) {
			}
			// Clears the caption and reports the animation id to the native core, which waits for
			// it before continuing.
			public void onAnimationEnd(final Animation animation) {
				target.setText("");
				animationEnd(animation_final);
			}
		});			

		target.startAnimation(set);
	}	
	
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		/*
		 * Pause the running game and save its state
		 */
		if (mState == TAppStates.Game) {
			if (DEBUG) {
				Log.d(LOGTAG, "onSaveInstanceState");
			}	
			
			mGameState = 3;
			ResetLabels();
		
			outState.putInt("paused_state", mGameState);
			outState.putSerializable("com.solmezo.wctt.TAppStates", mState);
			outState.putSerializable("com.solmezo.wctt.Constants.GAMEMODE", gameMode);
		}
		super.onSaveInstanceState(outState);
	}
	

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		
		// Menu during play only requests a pause.
		if (keyCode == KeyEvent.KEYCODE_MENU && mState == TAppStates.Game) {
			mGameState = 3;
		}
		 // Back is always consumed. In a game it requests a pause. From the menu or Exit it shuts
		 // down the native core, resets to None and finishes. In other states it does nothing.
		 if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (mState == TAppStates.Game ) {
				mGameState = 3;
			}
			if (mState == WCTT.TAppStates.MainMenu || mState == TAppStates.Exit) {
				wcttcoreLib.nativefinalize();
				mState = TAppStates.None;
				finish();
			} 
		    		

		  return true;
		  }
         return super.onKeyDown(keyCode, event);
	  }
	
	
	
	/**
	 * Nothing happens on no. The dialog just closes.
	 */
	public void onNoPressed(Dialog dialog) {
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Same pause-on-focus-loss rule as the view. Losing focus outside active play changes
		// nothing.
		if (!hasFocus && mState == TAppStates.Game && mGameState == 2) {
			mGameState = 3;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	
	private ServiceConnection mConnection = new ServiceConnection() {
	
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the service object we can use to
		// interact with the service.  Because we have bound to a explicit
		// service that we know is running in our own process, we can
		// cast its IBinder to a concrete class and directly access it.
		mSndService = ((SndService.ServiceBinder)service).getService();
	}

	public void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		// Because it is running in our same process, we should never
		// see this happen.
		mSndService = null;
	}
};

void doBindService() {
	// Establish a connection with the service.  We use an explicit
	// class name because we want a specific service implementation that
	// we know will be running in our own process (and thus won't be
	// supporting component replacement by other applications).
	bindService(new Intent(WCTT.this, 
			SndService.class), mConnection, 0);
	// Lets doUnbindService, which runs from both onStop and onDestroy, unbind only once per bind.
	isServiceActive = true;
}

void doUnbindService() {
	if (isServiceActive) {
		// Detach our existing connection.
		unbindService(mConnection);
		isServiceActive = false;
	}
}

void setState(TAppStates state) {
	// Logs and assigns only when the state actually changes. onSurfaceCreated calls it from the GL
	// thread.
	if (mState != state) {
		Log.v(LOGTAG, LOGTAG + "::setState: was=" + mState + " new=" + state +
				" gameSt=" + mGameState + " gameMode=" + gameMode +
				" mmSt=" + mMenuState + " isr=" + isRendering);
		mState = state;
	}
}

void scheduleEvent(final int msgID) {
	// Removing a pending copy first keeps at most one of each code queued, so repeated posts from
	// the GL thread collapse into one.
	handler.removeMessages(msgID);
	handler.sendEmptyMessage(msgID);
}

void scheduleSplashTick() {
	// The delay is the current image's display time, for example 5000 ms for index 0. It is 0 when
	// no image applies, so the final tick runs at once.
	int delay = 0;
	if (mSplashImages != null && mSplashImageIndex >= 0 && mSplashImageIndex < mSplashImages.length) { 
		delay = mSplashImages[mSplashImageIndex].mTime;
	}
	handler.removeMessages(EVENT_SPLASH_TICK);
	handler.sendEmptyMessageDelayed(EVENT_SPLASH_TICK, delay);
}

void unscheduleSplashTick() {
	handler.removeMessages(EVENT_SPLASH_TICK);
}

void hideSplash() {
	// Setting the index to -1 marks the splash as done, so onResume creates the surface instead of
	// starting ticks.
	View imView = findViewById(R.id.introScreen);
	if (imView != null) {
		imView.setVisibility(View.INVISIBLE);
	}
	unscheduleSplashTick();
	mSplashImageIndex = -1;
}

void showSplash() {
	// Shows the image for the current index, or default_landscape when there is none. This also
	// covers the tick that moves past the last image.
	ImageView imView = (ImageView) findViewById(R.id.introScreen);
	if (imView != null) {
		int imgId = R.drawable.default_landscape;
		if (mSplashImages != null && mSplashImageIndex >= 0 && mSplashImageIndex < mSplashImages.length) {
			imgId = mSplashImages[mSplashImageIndex].mRes;
		}		
		imView.setImageResource(imgId);
		imView.setVisibility(View.VISIBLE);
	}
}
}
