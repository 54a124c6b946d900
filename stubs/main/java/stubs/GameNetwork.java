// Stand-in for the outside game network (leaderboards and achievements), not rebuilt: it keeps in
// this process the scores sent to each board and the achievements unlocked, and prints a board or
// the achievements when asked to show them.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameNetwork {

	private static final Map<String, List<Integer>> boards = new HashMap<String, List<Integer>>();
	private static final Set<String> achievements = new LinkedHashSet<String>();

	/** Forgets all scores and achievements, for a fresh run. */
	public static void reset() {
		boards.clear();
		achievements.clear();
	}

	public static void signIn() {
		System.out.println("[gamenetwork] signed in");
	}

	public static void submitScore(String board, int score) {
		scores(board).add(score);
	}

	/** The scores sent to board, in the order sent. */
	public static List<Integer> scores(String board) {
		return boards.computeIfAbsent(board, k -> new ArrayList<Integer>());
	}

	public static void unlockAchievement(String id) {
		achievements.add(id);
	}

	public static Set<String> achievements() {
		return achievements;
	}

	/** Prints the board's scores, best first. */
	public static void showBoard(String board) {
		List<Integer> best = new ArrayList<Integer>(scores(board));
		best.sort(Collections.reverseOrder());
		System.out.println("[gamenetwork] " + board + " " + best);
	}

	public static void showAchievements() {
		System.out.println("[gamenetwork] achievements " + achievements);
	}
}
