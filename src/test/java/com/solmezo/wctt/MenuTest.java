/*
 * Checks what passes between the game screen and the menu. Each game mode must return its result
 * to MainActivity as an intent with its own state_menu value and result extras. Each menu screen
 * then has to accept or refuse the input it gets: an empty name, a score below the arcade table, a
 * relaunch from history, taps while offline, and links from the stats pages. Tests drive the app
 * through Host and read preference files, the last intent and a private static of MainActivity.
 */
package com.solmezo.wctt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Analytics;

/** The rules between the game and the menu: how results travel and what each screen accepts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * JUnit makes a new MenuTest for each test, so every test gets its own Host.
	 */
	final Host host = new Host();

	String text(int id) {
		return host.app.getString(id);
	}

	int menuState() {
		// state_menu of the last intent Host recorded, or -1 when it carries none.
		return host.lastIntent.getIntExtra("state_menu", -1);
	}

	@Test
	public void gameResultsRouteToTheMenuStateOfTheirMode() {
		host.launch().act("no");
		host.play("tap play_button", "tap playcareer_button", "tap flag1", "tap paddle0", "back");
		// Pausing from a career game goes to menu state 5. A finished career game gives 6, arcade
		// 3, head-to-head 7 and tournament 1.
		assertEquals(5, menuState());
		host.play("tap continue_button", "score 11 2", "end");
		assertEquals(6, menuState());
		host.play("tap gomainmenu_button", "tap play_button", "tap playarcade_button", "tap paddle0", "score 40 0", "end");
		assertEquals(3, menuState());
		// The arcade result carries its points, here 40, for the name entry.
		assertEquals(40, host.lastIntent.getIntExtra("arcade_mypoints", -1));
		host.play("tap mainMenuButton", "tap play_button", "tap playh2h_button", "end");
		assertEquals(7, menuState());
		host.play("tap play_button", "tap playtournament_button", "tap flag1", "tap ladderbuttonNext", "tap paddle0", "score 11 7", "end");
		Intent result = host.lastIntent;
		assertEquals(1, menuState());
		// A won tournament round carries tournWin, the player's team, both scores and the round
		// result, here team 1, 11 to 7, round 1.
		assertTrue(result.getBooleanExtra("tournWin", false));
		assertEquals(1, result.getIntExtra("myteamindex", -1));
		assertEquals(11, result.getIntExtra("mypoints", -1));
		assertEquals(7, result.getIntExtra("hispoints", -1));
		assertEquals(1, result.getIntExtra("tournResults", -1));
	}

	@Test
	public void arcadeScoreBelowTheTableShowsArcadeStats() {
		host.launch().act("no");
		Stats stats = new Stats(host.app, new OpenFeintGC(host.app));
		for (int i = 0; i < 10; i++) {
			Stats.lastArcadeScore = 500;
			// lastArcadeScore is static, so it is set before every save. Ten scores of 500 fill
			// the table, which leaves 20 below all of them.
			stats.saveArcadeScore("Top");
		}
		String screen = host.play("tap play_button", "tap playarcade_button", "tap paddle0", "score 20 0", "end");
		assertTrue(screen, screen.contains(text(R.string.ArcadeStatsHeaderKey)));
		assertFalse(screen.contains("submitButton"));
	}

	@Test
	public void submitRefusesAnEmptyName() {
		host.launch().act("no");
		host.play("tap play_button", "tap playarcade_button", "tap paddle0", "score 20 0", "end");
		// Submitting with no typed text is refused and the name form stays open.
		String screen = host.play("type submitEditor", "tap submitButton");
		assertTrue(screen, screen.contains("submitButton"));
		// Nothing was stored, since a score of 1 still qualifies for the empty table.
		assertTrue(new Stats(host.app, new OpenFeintGC(host.app)).ifCanSubmitScoreForArcade(1));
	}

	@Test
	public void tournamentLossEndsTheLadderOnItsStats() throws Exception {
		host.launch().act("no");
		String screen = host.play("tap play_button", "tap playtournament_button", "tap flag1", "tap ladderbuttonNext",
				"tap paddle0", "score 4 11", "end");
		assertTrue(screen, screen.contains(text(R.string.TournStatsHeaderKey)));
		// A tournament loss clears the static ladders of MainActivity to null and counts the loss
		// under r1loss for country 1.
		assertNull(staticLadders());
		assertEquals(1, host.app.getSharedPreferences("Countries1", 0).getInt("r1loss", 0));
	}

	Object staticLadders() throws Exception {
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("ladders");
		f.setAccessible(true);
		// ladders is static, so the field is read with a null receiver.
		return f.get(null);
	}

	@Test
	public void resumingOnTheLadderRedrawsIt() {
		host.launch().act("no");
		host.play("tap play_button", "tap playtournament_button", "tap flag1");
		// Taking the front activity through pause, stop, restart and resume must redraw the ladder
		// with its matchup label.
		host.front().pause().stop().restart().resume();
		host.passTime(1000);
		assertTrue(host.screen(), host.screen().contains(text(R.string.FlagKey1) + " VS. "));
	}

	@Test
	public void aRelaunchFromHistoryIsIgnored() {
		host.launch().act("no");
		host.open(new Intent(host.app, MainActivity.class).putExtra("state_menu", 6)
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		host.passTime(1000);
		assertTrue(host.screen(), host.screen().contains("tap: play_button"));
	}

	@Test
	public void arcadeAndHeadToHeadQuitAtOnce() {
		host.launch().act("no");
		host.play("tap play_button", "tap playarcade_button", "tap paddle0", "back");
		String screen = host.act("tap quitgame_button");
		// Quitting arcade or head-to-head returns to the main menu at once, with no confirmation
		// dialog.
		assertTrue(screen, screen.contains("tap: play_button") && !screen.contains("dialog:"));
	}

	@Test
	public void offlineShareShowsAlertsAndSendsNothing() {
		host.launch().act("no");
		String screen = host.play("tap scores_button", "offline", "tap email_button");
		assertTrue(screen, screen.contains("dialog: " + text(R.string.NotConnectedAlertMessageKey)));
		screen = host.play("yes", "tap facebook_button");
		assertTrue(screen, screen.contains("dialog: " + text(R.string.NotConnectedAlertMessageKey)));
		host.act("yes");
		// Offline, both share buttons only show the alert. No mail status and no Facebook event
		// reach Analytics.
		assertFalse(Analytics.events().toString(), Analytics.events().toString().contains("TRACKMAIL {status")
				|| Analytics.events().toString().contains("FB"));
	}

	@Test
	public void tournamentLinkStartsTheLadderOfThatTeam() {
		host.launch().act("no");
		String screen = host.play("tap scores_button", "tap statsRightArrow", "link tourn://5");
		assertTrue(screen, screen.contains(text(R.string.FlagKey5) + " VS. "));
	}
}
