/*
 * Drives Stats directly against real preference files in the Robolectric application. Each test
 * starts from the first-run layout set up in setUp. Results are checked in the Countries, paddle,
 * MyPrefsFile and ArcadeScores files. Scores and achievements sent to the game network are read
 * from the GameNetwork lists, which setUp resets.
 */
package com.solmezo.wctt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GameNetwork;

/*
 * The player's records: unlocks with their pending banners, career and tournament results, the
 * arcade table and the scores sent to the game network.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	final Context context = RuntimeEnvironment.getApplication();
	Stats stats;

	SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The files as MainActivity lays them out on a first run: 0 and 1 unlocked. */
	@Before
	public void setUp() {
		for (int i = 0; i < 21; i++)
			prefs("Countries" + i).edit().putBoolean("isLocked", i > 1).commit();
		for (int i = 0; i < 10; i++)
			prefs("paddle" + i).edit().putBoolean("isLocked", i > 1).commit();
		// Empties the GameNetwork lists so that counts such as the 12 arcade submissions cover
		// only the current test.
		GameNetwork.reset();
		stats = new Stats(context, new OpenFeintGC(context));
	}

	int banner(String kind) {
		// A pending banner is stored as the unlocked index, and -1 means none. Reading with a
		// default of -1 also treats a missing key as none.
		return prefs("MyPrefsFile").getInt(kind + "_unchievement", -1);
	}

	void clearBanners() {
		prefs("MyPrefsFile").edit().putInt("country_unchievement", -1).putInt("paddle_unchievement", -1).commit();
	}

	@Test
	public void unlocksLeaveABannerOnlyWhenLocked() {
		stats.saveCareerStats(5, true, 11, 7);
		// A career win over team 5 unlocks country 6 and leaves its banner and the country6
		// achievement.
		assertFalse(stats.isCountryLocked(6));
		assertEquals(6, banner("country"));
		assertTrue(GameNetwork.achievements().contains("country6"));
		clearBanners();
		stats.saveCareerStats(6, false, 9, 11);
		// A loss unlocks nothing. Winning against countries 0 and 20 leaves no banner, and country
		// 20 creates no Countries21 file.
		assertTrue(stats.isCountryLocked(7));
		stats.saveCareerStats(0, true, 11, 0);
		stats.saveCareerStats(20, true, 11, 0);
		assertEquals(-1, banner("country"));
		assertFalse(prefs("Countries21").contains("isLocked"));
		stats.unlockPaddle(7);
		assertFalse(prefs("paddle7").getBoolean("isLocked", true));
		assertEquals(7, banner("paddle"));
		clearBanners();
		// Unlocking paddle 7 again, or paddle 1, which was never locked, leaves no banner.
		stats.unlockPaddle(7);
		stats.unlockPaddle(1);
		assertEquals(-1, banner("paddle"));
	}

	@Test
	public void careerCountsUnderTheOpponentsStars() {
		stats.saveCareerStats(5, true, 11, 7);
		stats.saveCareerStats(13, false, 8, 11);
		SharedPreferences p = prefs("Countries0");
		assertEquals(1, p.getInt("star1win", 0));
		assertEquals(11, p.getInt("star1PF", 0));
		assertEquals(7, p.getInt("star1PA", 0));
		// The team 13 loss is counted under star3, and team 5's win under star1.
		assertEquals(1, p.getInt("star3loss", 0));
		assertEquals(0, p.getInt("star3win", 0));
		// (1 star + 1) * 100 + 10 * 4, and the loss adds nothing
		assertEquals(Arrays.asList(240, 240), GameNetwork.scores(Constants.kC_SCORE));
	}

	@Test
	public void tournamentCountsByRound() {
		stats.saveTournStats(3, true, 11, 5, 1);
		stats.saveTournStats(3, true, 11, 9, 2);
		SharedPreferences p = prefs("Countries3");
		// tournwin is counted only when round 3 is won.
		assertEquals(0, p.getInt("tournwin", 0));
		stats.saveTournStats(3, true, 11, 9, 3);
		stats.saveTournStats(4, false, 7, 11, 3);
		assertEquals(1, p.getInt("r1win", 0));
		assertEquals(11, p.getInt("r1PF", 0));
		assertEquals(5, p.getInt("r1PA", 0));
		assertEquals(1, p.getInt("r3win", 0));
		assertEquals(1, p.getInt("tournwin", 0));
		assertEquals(1, prefs("Countries4").getInt("r3loss", 0));
		assertEquals(0, prefs("Countries4").getInt("tournwin", 0));
		// the total over all teams: 160, + 220, + 320, + 0
		assertEquals(Arrays.asList(160, 380, 700, 700), GameNetwork.scores(Constants.kT_SCORE));
	}

	void arcade(int score, String name) {
		Stats.lastArcadeScore = score;
		// saveArcadeScore reads the static lastArcadeScore, so the score is set first.
		stats.saveArcadeScore(name);
	}

	@Test
	public void arcadeKeepsTheBestTen() {
		assertTrue(stats.ifCanSubmitScoreForArcade(1));
		// A score of 0 never qualifies, while 1 does as long as the table is empty.
		assertFalse(stats.ifCanSubmitScoreForArcade(0));
		for (int i = 1; i <= 11; i++)
			arcade(i * 10, "p" + i);
		// A tie goes after the equal score already in the table. Together with p11, it pushes p1
		// and p2 out.
		arcade(50, "tie");
		SharedPreferences p = prefs("ArcadeScores");
		assertEquals(10, p.getAll().size());
		String[] expected = {"110:p11", "100:p10", "90:p9", "80:p8", "70:p7", "60:p6", "50:p5", "50:tie", "40:p4",
				"30:p3"};
		for (int i = 0; i < 10; i++)
			assertEquals(expected[i], p.getString("" + i, null));
		// Once the table is full with 30 as its lowest score, 30 no longer qualifies but 31 does.
		assertFalse(stats.ifCanSubmitScoreForArcade(30));
		assertTrue(stats.ifCanSubmitScoreForArcade(31));
		// Every save is sent to the network, even ones that fall off the table: 12 in all, the
		// last being the tie of 50.
		assertEquals(12, GameNetwork.scores(Constants.kA_ARCADE).size());
		assertEquals(50, (int) GameNetwork.scores(Constants.kA_ARCADE).get(11));
		stats.clearScores();
		assertTrue(p.getAll().isEmpty());
		// Clearing empties ArcadeScores, so 1 qualifies again.
		assertTrue(stats.ifCanSubmitScoreForArcade(1));
	}
}
