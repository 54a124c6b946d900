/*
 * Drives the whole app the way a user would: each test sends Host text commands such as "tap",
 * "score", "end", "back", "offline" and "kill", then checks the screen text Host returns. It also
 * checks the preference files, the static fields of ShadowWcttcoreLib and the event list in
 * Analytics. All tests but the first two start with menu(), so the first-run language dialog is
 * out of the way. The helpers read strings, preference files, the running SndService and private
 * fields, which lets assertions look past the visible screen.
 */
package com.solmezo.wctt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.Analytics;

/** One test for each job of the game, played through the host driver as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * JUnit builds a new JobsTest for each test method, so every test drives its own Host from
	 * launch.
	 */
	final Host host = new Host();

	/** Launches and declines the first-run language prompt: the main menu. */
	Host menu() {
		// Answering "no" keeps the current language. languageChosenSwitchesTheMenus answers "yes"
		// instead, which leads to the language list.
		host.launch().act("no");
		return host;
	}

	String text(int id) {
		// Strings come from the app's resources, so assertions match the text in whatever language
		// the app is using, not fixed English.
		return host.app.getString(id);
	}

	SharedPreferences prefs(String name) {
		// Opens the same private preference file the app writes, so a test can check a stored
		// result directly, for example the isLocked flag in Countries2.
		return host.app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, not its superclasses. A wrong
	 * name throws NoSuchFieldException, which fails the test.
	 */
	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	SndService sound() {
		// Finds the running SndService in host.services by its class name and casts what get()
		// returns. soundFollowsTheTogglesAndPlaysGameMusic reads its private pool and music fields
		// through this.
		return (SndService) host.services.get(SndService.class.getName()).get();
	}

	@Test
	public void launchShowsSplashThenMainMenuWithLanguagePrompt() {
		// Launching alone leaves the language dialog open over the main menu, and the engine must
		// already be initialised with width 800.
		host.launch();
		assertTrue(ShadowWcttcoreLib.initialized);
		assertEquals(800, ShadowWcttcoreLib.width);
		String screen = host.screen();
		// Screen text starts with the top activity's name in brackets and lists the tappable ids
		// after "tap:". Many assertions below rely on this format.
		assertTrue(screen, screen.startsWith("[MainActivity]") && screen.contains("tap: play_button scores_button"));
		assertTrue(screen, screen.contains("dialog: " + text(R.string.LanguageButton)));
	}

	@Test
	public void languageChosenSwitchesTheMenus() {
		host.launch().act("yes");
		assertEquals(LanguagesTest.class, host.top().getClass());
		String screen = host.act("tap Español");
		assertTrue(screen, screen.contains("Jugar") && screen.contains("tap: play_button"));
		// A second Host relaunches the app. Spanish labels and no dialog show that the choice was
		// kept and that the prompt is not asked again.
		screen = new Host().launch().screen();
		assertTrue(screen, screen.contains("Jugar") && !screen.contains("dialog:"));
	}

	@Test
	public void optionsStoreTogglesOwnMusicAndFacebookLogin() {
		menu();
		host.play("tap options_button", "tap optionsSoundfxSwitcher");
		// The read defaults to true, so a missing key fails the check just as a wrong value would.
		assertFalse(prefs("SoundfxPref").getBoolean("SoundfxPref_On", true));
		// Picking a file stores its content URI as the music path and also switches MusicfxPref_On
		// on.
		host.play("tap playyourmusic_button", "pick content://media/song.mp3");
		assertEquals("content://media/song.mp3", Utils.readMusicFilePath(host.app));
		assertTrue(prefs("SoundfxPref").getBoolean("MusicfxPref_On", false));
		// Online, the login tap logs an FBLOGIN event. After "offline", the same tap shows the
		// not-connected alert instead.
		host.act("tap fblogin_button");
		assertTrue(Analytics.events().contains("FBLOGIN {}"));
		String screen = host.play("offline", "tap fblogin_button");
		assertTrue(screen, screen.contains("dialog: " + text(R.string.NotConnectedAlertMessageKey)));
		// "yes" dismisses the alert, then optsback_button must lead back to the main menu.
		assertTrue(host.play("yes", "tap optsback_button").contains("tap: play_button"));
	}

	@Test
	public void helpShowsThePageWithTheVersion() {
		String screen = menu().act("tap info_button");
		// The help page must show the version with a space on each side, and no **VERSION**
		// placeholder may be left in the text.
		assertTrue(screen, screen.contains("page:") && screen.contains(" " + Constants.VERSION + " "));
		assertFalse(screen.contains("**VERSION**"));
	}

	@Test
	public void careerWinUnlocksTheNextCountry() {
		menu();
		String flags = host.play("tap play_button", "tap playcareer_button");
		// Tapping flag2 changes nothing because that country starts locked. Flag1 is open and
		// leads to the paddles, where paddle2 is likewise still locked.
		assertEquals(flags, host.act("tap flag2"));
		String paddles = host.act("tap flag1");
		assertEquals(paddles, host.act("tap paddle2"));
		// The touch must reach the engine as both a tap and a grab at 100,200. The game then
		// stands at 11 to 5 for the player.
		host.play("tap paddle0", "touch 100 200", "score 11 5");
		assertEquals(WCTT.class, host.top().getClass());
		assertTrue(ShadowWcttcoreLib.input.toString(), ShadowWcttcoreLib.input.containsAll(java.util.Arrays.asList("tap 100,200", "grab 100,200")));
		String screen = host.act("end");
		// The career stats page follows the win, with a link for country 2, the one just unlocked.
		assertTrue(screen, screen.contains(text(R.string.CareerStatsHeaderKey)) && screen.contains("[career://2]"));
		assertTrue(screen, screen.contains(text(R.string.UnlockCountryKey)));
		assertFalse(prefs("Countries2").getBoolean("isLocked", true));
		// The player's own records live in Countries0. A game against team 1 counts under star0.
		assertEquals(1, prefs("Countries0").getInt("star0win", 0));
	}

	@Test
	public void tournamentWonEndsWithTrophyAnthemAndPaddle() {
		menu();
		String ladder = host.play("tap play_button", "tap playtournament_button", "tap flag1");
		assertTrue(ladder, ladder.contains(text(R.string.FlagKey1) + " VS. "));
		for (int round = 1; round <= 3; round++) {
			// Each round needs Next, a paddle, a winning score and "end". Three won rounds finish
			// the ladder.
			ladder = host.play("tap ladderbuttonNext", "tap paddle0", "score 11 " + round, "end");
		}
		assertTrue(ladder, ladder.contains(text(R.string.CongratsKey)));
		// The tournament win unlocks paddle 7, adds a tournwin for the chosen country 1 and starts
		// the anthem.
		assertFalse(prefs("paddle7").getBoolean("isLocked", true));
		assertEquals(1, prefs("Countries1").getInt("tournwin", 0));
		assertTrue(sound().isAnthemPlaying());
		// Three seconds after the congratulations, the app is back on the main menu.
		String screen = host.act("wait 3");
		assertTrue(screen, screen.contains("tap: play_button"));
		// the process ends in the background after a won round: the ladder comes back, back leaves it
		screen = host.play("tap play_button", "tap playtournament_button", "tap flag1", "tap ladderbuttonNext", "tap paddle0", "score 11 1", "end", "kill");
		// After "kill", the restored app must show the ladder again rather than the main menu.
		assertTrue(screen, screen.contains("tap: ladderbuttonNext"));
		assertTrue(host.act("back").contains("tap: play_button"));
	}

	@Test
	public void arcadeScoreAsksForNameAndEntersTheTable() {
		menu();
		String screen = host.play("tap play_button", "tap playarcade_button", "tap paddle0", "score 150 0", "end");
		assertTrue(screen, screen.contains("submitButton"));
		// Typing a name and submitting puts the 150 points into the arcade table under that name.
		screen = host.play("type submitEditor Ann", "tap submitButton");
		assertTrue(screen, screen.contains(text(R.string.ArcadeStatsHeaderKey)) && screen.contains("Ann") && screen.contains("150"));
	}

	@Test
	public void headToHeadTakesBothHalvesAndUnlocksPaddleTwo() {
		menu();
		host.play("tap play_button", "tap playh2h_button", "touch 100 200", "touch 700 200");
		assertTrue(ShadowWcttcoreLib.input.toString(),
				ShadowWcttcoreLib.input.contains("mptap 1 200,127") && ShadowWcttcoreLib.input.contains("mptap 0 200,673"));
		String screen = host.act("end");
		assertTrue(screen, screen.contains("tap: play_button"));
		// A head-to-head game unlocks paddle 2 even with no score set.
		assertFalse(prefs("paddle2").getBoolean("isLocked", true));
	}

	@Test
	public void pauseContinuesOrQuitsWithALoss() {
		menu();
		host.play("tap play_button", "tap playcareer_button", "tap flag1", "tap paddle0", "score 2 6");
		String screen = host.act("back");
		// "back" during a game pauses the engine and shows the pause menu. continue_button resumes
		// the game and unpauses it.
		assertTrue(screen, screen.contains("continue_button") && ShadowWcttcoreLib.paused);
		host.act("tap continue_button");
		assertEquals(WCTT.class, host.top().getClass());
		assertFalse(ShadowWcttcoreLib.paused);
		screen = host.play("back", "tap quitgame_button");
		// Quitting a career game asks for confirmation first.
		assertTrue(screen, screen.contains("dialog: " + text(R.string.QuitAlertMessageKey)));
		screen = host.act("yes");
		assertTrue(screen, screen.contains(text(R.string.CareerStatsHeaderKey)));
		// Confirming records the game as a loss, with the opponent's 6 points from the 2 to 6
		// score stored as star0PA.
		assertEquals(1, prefs("Countries0").getInt("star0loss", 0));
		assertEquals(6, prefs("Countries0").getInt("star0PA", 0));
	}

	@Test
	public void scoresPagesCycleClearAndLinkToGames() {
		menu();
		assertTrue(host.act("tap scores_button").contains(text(R.string.CareerStatsHeaderKey)));
		// The right arrow moves from career to tournament to arcade stats. Only the arcade page
		// offers clear_button.
		assertTrue(host.act("tap statsRightArrow").contains(text(R.string.TournStatsHeaderKey)));
		String arcade = host.act("tap statsRightArrow");
		assertTrue(arcade, arcade.contains(text(R.string.ArcadeStatsHeaderKey)) && arcade.contains("clear_button"));
		assertTrue(host.act("tap statsLeftArrow").contains(text(R.string.TournStatsHeaderKey)));
		host.play("tap statsRightArrow", "tap clear_button");
		// Clearing the scores asks for confirmation before anything is removed.
		assertTrue(host.screen().contains("dialog: " + text(R.string.ClearScoresAlertMessageKey)));
		host.act("yes");
		assertTrue(host.play("tap statsRightArrow", "link career://1", "tap paddle0").contains("[WCTT]"));
		assertEquals(1, ShadowWcttcoreLib.oppTeam);
	}

	@Test
	public void sharePostsToFacebookAndMailsAChallenge() {
		menu().act("tap scores_button");
		host.act("tap facebook_button");
		assertTrue(Analytics.events().toString(), Analytics.events().contains("FBPOST {}"));
		host.act("tap email_button");
		// host.outside collects the intents sent out of the app. The last one must be a chooser
		// that wraps an ACTION_SEND mail.
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString().contains(text(R.string.GameNameAndroidKey)));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The mail body must read as a challenge, with every ** placeholder filled in.
		assertTrue(body, body.contains("challenge you") && !body.contains("**"));
		assertTrue(Analytics.events().contains("TRACKMAIL {status=composed}"));
		// with no mail app the chooser is not there
		shadowOf(host.app.getPackageManager()).removeActivity(Host.CHOOSER);
		String screen = host.play("back", "tap email_button");
		// With no chooser available, the email tap shows the no-email alert, and dismissing it
		// logs the mail as failed.
		assertTrue(screen, screen.contains("dialog: " + text(R.string.NoEmailAlertMessageKey)));
		host.act("yes");
		assertTrue(Analytics.events().contains("TRACKMAIL {status=failed}"));
	}

	@Test
	public void gameNetworkShowsTheBoardOfThePageShown() {
		menu().act("tap scores_button");
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Game-network calls are printed to System.out with a [gamenetwork] prefix. Output is
		// captured here and put back in finally, so a failing step does not leave the stream
		// redirected.
		System.setOut(new PrintStream(seen, true));
		try {
			// gc_button on the career page and again on the tournament page must reach each page's
			// board; gc2_button shows achievements.
			host.play("tap gc_button", "tap statsRightArrow", "tap gc_button", "tap gc2_button");
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString(), seen.toString().contains("[gamenetwork] " + Constants.kC_SCORE)
				&& seen.toString().contains("[gamenetwork] " + Constants.kT_SCORE) && seen.toString().contains("achievements"));
		// Using the game network leaves it marked as accepted.
		assertTrue(Utils.isgcAccepted(host.app));
		// Offline, gc2_button shows the not-connected alert instead.
		assertTrue(host.play("offline", "tap gc2_button").contains("dialog: " + text(R.string.NotConnectedAlertMessageKey)));
	}

	@Test
	public void unlockedPaddleShowsItsBannerOnTheMenu() {
		menu();
		String screen = host.play("tap play_button", "tap playh2h_button", "end");
		// Head-to-head unlocks paddle 2, so the main menu shows the paddle-unlock banner.
		assertTrue(screen, screen.contains(text(R.string.UnlockPaddleKey)));
	}

	@Test
	public void engineCallbacksShowInGameCaptions() {
		menu();
		host.play("tap play_button", "tap playcareer_button", "tap flag1", "tap paddle0");
		// Calls the engine callback directly, as the native side would. After 100 ms the
		// game-point caption shows, and two seconds later it is gone.
		ShadowWcttcoreLib.call("startTextAnimationS", 0.5f, 0f, 1, 5);
		host.passTime(100);
		assertTrue(host.screen().contains(text(R.string.AnimGamePointKey)));
		assertFalse(host.act("wait 2").contains(text(R.string.AnimGamePointKey)));
	}

	@Test
	public void soundFollowsTheTogglesAndPlaysGameMusic() throws Exception {
		menu();
		// pool is the private SoundPool the service plays effects on.
		SoundPool pool = (SoundPool) field(sound(), "pool");
		host.play("tap options_button", "tap optionsSoundfxSwitcher");
		shadowOf(pool).clearPlayed();
		host.act("tap optsback_button");
		// With effects switched off, the back tap plays no click. Switching them on again makes
		// the same tap click.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sfx_click));
		host.play("tap options_button", "tap optionsSoundfxSwitcher", "tap optsback_button");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sfx_click));
		host.play("tap options_button", "tap playyourmusic_button", "pick content://media/song.mp3", "tap optsback_button",
				"tap play_button", "tap playarcade_button", "tap paddle0");
		MediaPlayer music = (MediaPlayer) field(sound(), "music");
		// With the player's own music chosen, starting a game must start a MediaPlayer on that
		// content URI. "back" pauses it.
		assertNotNull(music);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		assertEquals(DataSource.toDataSource(host.app, Uri.parse("content://media/song.mp3")), shadowOf(music).getDataSource());
		host.act("back");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
		// the process ends during a game: the restored game starts the sound service again
		host.play("tap continue_button", "kill", "wait 2", "tap play_button");
		// pool is read again because the restarted service holds its own SoundPool.
		assertTrue(shadowOf((SoundPool) field(sound(), "pool")).wasResourcePlayed(R.raw.sfx_click));
	}

	@Test
	public void backOnTheMainMenuResetsSoundAndEndsTheApp() {
		menu();
		host.play("tap options_button", "tap optionsSoundfxSwitcher", "tap optsback_button", "back");
		// "back" on the main menu exits with status 0 and finalizes the engine. It also sets
		// SoundfxPref_On back to true, although effects were just switched off.
		assertEquals(Integer.valueOf(0), host.exitStatus);
		assertTrue(ShadowWcttcoreLib.finalized);
		assertTrue(prefs("SoundfxPref").getBoolean("SoundfxPref_On", false));
	}

	@Test
	public void trackingEventsReachTheAnalyticsService() {
		menu();
		host.play("tap options_button", "tap optionsSoundMusicSwitcher", "tap optsback_button", "tap play_button",
				"tap playarcade_button", "tap paddle0", "score 3 0", "end");
		// Toggling music in options and then playing an arcade game must log MUSICFROMOPTS and
		// both start and end events tagged PLAY_ARCADE.
		assertTrue(Analytics.events().toString(), Analytics.events().containsAll(java.util.Arrays.asList(
				"MUSICFROMOPTS {}", "STARTGAME {trackTag=PLAY_ARCADE}", "ENDGAME {trackTag=PLAY_ARCADE}")));
	}
}
