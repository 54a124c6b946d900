package com.solmezo.wctt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The tournament ladder: seeding, the player's team taking its slot, moving up after a match.
 */
@RunWith(RobolectricTestRunner.class)
public class LadderInfoTest {
	static int[][] ladder(LadderInfo l) throws Exception {
		Field f = LadderInfo.class.getDeclaredField("ladder");
		f.setAccessible(true);
		return (int[][]) f.get(l);
	}

	static Activity host() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.ladders);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void seedsAndPlacesThePlayer() throws Exception {
		Activity a = host();
		LadderInfo l = new LadderInfo(4, a);
		assertArrayEquals(new int[] {1, 4, 7, 10, 13, 15, 19, 20}, ladder(l)[0]);
		assertEquals(4, l.getOppTeam());
		// team 4 is seeded as the opponent: it gives way to 3, the highest free team of 1-4
		l.setupLadder();
		assertArrayEquals(new int[] {4, 3, 7, 10, 13, 15, 19, 20}, ladder(l)[0]);
		assertEquals(3, l.getOppTeam());
		assertEquals("Norway VS. Egypt", text(a, R.id.matchupLabel));
		// team 20 is seeded elsewhere: it gives way to 18 and the opponent stays
		l = new LadderInfo(20, a);
		l.setupLadder();
		assertArrayEquals(new int[] {20, 4, 7, 10, 13, 15, 19, 18}, ladder(l)[0]);
		assertEquals("China VS. Norway", text(a, R.id.matchupLabel));
	}

	@Test
	public void movesUpAfterAMatch() throws Exception {
		Activity a = host();
		for (boolean won : new boolean[] {true, false}) {
			LadderInfo l = new LadderInfo(2, a);
			l.setupLadder();
			int[][] ladder = ladder(l);
			l.incrementRound(won);
			assertEquals(2, l.getRound());
			assertEquals(1, l.getLadderLevel());
			// a win moves the player (slot 0) up, a loss the opponent (slot 1)
			assertEquals(ladder[0][won ? 0 : 1], ladder[1][0]);
			for (int i = 1; i < 4; i++)
				assertTrue(ladder[1][i] == ladder[0][2 * i] || ladder[1][i] == ladder[0][2 * i + 1]);
			assertEquals(-1, ladder[1][4]);
		}
		// the next matchup is against the team that came up from the second pairing
		LadderInfo l = new LadderInfo(2, a);
		l.setupLadder();
		l.incrementRound(true);
		l.setupLadder();
		int opp = ladder(l)[1][1];
		assertEquals(opp, l.getOppTeam());
		assertEquals("Peru VS. " + a.getString(a.getResources().getIdentifier("FlagKey" + opp, "string",
				a.getPackageName())), text(a, R.id.matchupLabel));
		for (int i = 0; i < 3; i++)
			l.incrementRound(true);
		assertEquals(4, l.getRound());
		assertEquals(3, l.getLadderLevel());
		assertEquals(2, ladder(l)[3][0]);
	}
}
