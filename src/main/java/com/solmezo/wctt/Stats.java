package com.solmezo.wctt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's records, in the preference files that MainActivity lays out: career results in
 * Countries0 by the opponent's stars, tournament results in Countries&lt;team&gt; by round, the
 * locks in CountriesN and paddleN, the pending banners in MyPrefsFile. The arcade top ten is in
 * the file ArcadeScores, keys 0 to 9 best first, each "score:name".
 * <p>
 * Score rule: a career win adds (opponent's stars + 1) * 100 + 10 * (myPoints - hisPoints) to
 * careerScore, a tournament win adds round * 100 + 10 * (myPoints - hisPoints) to the team's
 * tournScore; a loss adds nothing.
 */
public class Stats {
	/** The total score of the last career or tournament page built. */
	public static int statsScore;
	public static int lastArcadeScore;

	private final Context context;
	private final OpenFeintGC gc;

	public Stats(Context context, OpenFeintGC gc) {
		this.context = context;
		this.gc = gc;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void add(SharedPreferences p, String key, int n) {
		p.edit().putInt(key, p.getInt(key, 0) + n).commit();
	}

	/**
	 * Counts a match under prefix (starN or rN) and, when won, its score in scoreKey.
	 */
	private static void count(SharedPreferences p, String prefix, boolean won, int myPoints, int hisPoints,
			String scoreKey, int base) {
		add(p, prefix + (won ? "win" : "loss"), 1);
		add(p, prefix + "PF", myPoints);
		add(p, prefix + "PA", hisPoints);
		if (won)
			add(p, scoreKey, base * 100 + 10 * (myPoints - hisPoints));
	}

	/**
	 * Unlocks file and, when it was locked, leaves n as the pending banner of kind and unlocks the
	 * achievement kind + n.
	 */
	private void unlock(String file, String kind, int n) {
		SharedPreferences p = prefs(file);
		if (p.getBoolean("isLocked", true)) {
			p.edit().putBoolean("isLocked", false).commit();
			prefs("MyPrefsFile").edit().putInt(kind + "_unchievement", n).commit();
			gc.unlockAchievement(kind + n);
		}
	}

	/**
	 * Career is played as team 0. A win unlocks the next country.
	 */
	public void saveCareerStats(int oppTeam, boolean won, int myPoints, int hisPoints) {
		SharedPreferences p = prefs("Countries0");
		int stars = Constants.star[oppTeam];
		count(p, "star" + stars, won, myPoints, hisPoints, "careerScore", stars + 1);
		gc.submitScore(Constants.kC_SCORE, p.getInt("careerScore", 0));
		if (won && oppTeam < 20)
			unlock("Countries" + (oppTeam + 1), "country", oppTeam + 1);
	}

	/**
	 * round is 1 to 3; winning round 3 wins the tournament.
	 */
	public void saveTournStats(int myTeam, boolean won, int myPoints, int hisPoints, int round) {
		SharedPreferences p = prefs("Countries" + myTeam);
		count(p, "r" + round, won, myPoints, hisPoints, "tournScore", round);
		if (won && round == 3)
			add(p, "tournwin", 1);
		gc.submitScore(Constants.kT_SCORE, tournScore());
	}

	private int tournScore() {
		int total = 0;
		for (int i = 0; i < 21; i++)
			total += prefs("Countries" + i).getInt("tournScore", 0);
		return total;
	}

	public void unlockPaddle(int n) {
		unlock("paddle" + n, "paddle", n);
	}

	public boolean isCountryLocked(int flag) {
		return prefs("Countries" + flag).getBoolean("isLocked", true);
	}

	/**
	 * The arcade table, best first, as {score, name}.
	 */
	private List<String[]> table() {
		SharedPreferences p = prefs("ArcadeScores");
		List<String[]> table = new ArrayList<String[]>();
		for (int i = 0; p.contains("" + i); i++)
			table.add(p.getString("" + i, "").split(":", 2));
		return table;
	}

	public boolean ifCanSubmitScoreForArcade(int score) {
		List<String[]> table = table();
		return score > 0 && (table.size() < 10 || score > Integer.parseInt(table.get(9)[0]));
	}

	/**
	 * Puts lastArcadeScore under name below the equal or better scores; the eleventh drops out.
	 */
	public void saveArcadeScore(String name) {
		List<String[]> table = table();
		int i = 0;
		while (i < table.size() && Integer.parseInt(table.get(i)[0]) >= lastArcadeScore)
			i++;
		table.add(i, new String[] {"" + lastArcadeScore, name});
		SharedPreferences.Editor editor = prefs("ArcadeScores").edit();
		for (i = 0; i < table.size() && i < 10; i++)
			editor.putString("" + i, table.get(i)[0] + ":" + table.get(i)[1]);
		editor.commit();
		gc.submitScore(Constants.kA_ARCADE, lastArcadeScore);
	}

	public void clearScores() {
		prefs("ArcadeScores").edit().clear().commit();
	}

	/**
	 * Table cells of values; HTML lets the end tags go.
	 */
	private static String cells(Object... values) {
		StringBuilder b = new StringBuilder();
		for (Object v : values)
			b.append("<td>").append(v);
		return b.toString();
	}

	private String text(int id) {
		return context.getString(id);
	}

	/**
	 * Header cells of the wins, losses, points for and points against.
	 */
	private String resultsHeader() {
		return cells(text(R.string.StatsWinKey), text(R.string.StatsLossKey), text(R.string.StatsPFKey),
				text(R.string.StatsPAKey));
	}

	private static String results(SharedPreferences p, String prefix) {
		return cells(p.getInt(prefix + "win", 0), p.getInt(prefix + "loss", 0), p.getInt(prefix + "PF", 0),
				p.getInt(prefix + "PA", 0));
	}

	/**
	 * A link to url + n named after team n.
	 */
	private String link(String url, int n) {
		return "<a href=\"" + url + n + "\">" + text(context.getResources().getIdentifier("FlagKey" + n, "string",
				context.getPackageName())) + "</a>";
	}

	private static String page(CharSequence rows) {
		return "<style>*{color:#fff}</style><table width=100%>" + rows + "</table>";
	}

	/**
	 * Results by opponent stars, then a career:// link for each unlocked country.
	 */
	public String initCareerStatBoard() {
		SharedPreferences p = prefs("Countries0");
		StringBuilder b = new StringBuilder("<tr>" + cells(text(R.string.StatsStarsKey)) + resultsHeader());
		for (int i = 0; i < 5; i++)
			b.append("<tr>" + cells(i) + results(p, "star" + i));
		b.append("<tr>" + cells(text(R.string.StatsOpponentKey), text(R.string.StatsStarsKey)));
		for (int n = 1; n < 21; n++)
			if (!isCountryLocked(n))
				b.append("<tr>" + cells(link("career://", n), Constants.star[n]));
		statsScore = p.getInt("careerScore", 0);
		return page(b);
	}

	/**
	 * For each unlocked team, a tourn:// link, the tournaments won and the results by round.
	 */
	public String initTournStatBoard() {
		StringBuilder b = new StringBuilder("<tr>" + cells(text(R.string.StatsNameKey),
				text(R.string.StatsTournWonKey), text(R.string.StatsRoundKey)) + resultsHeader());
		for (int n = 1; n < 21; n++)
			if (!isCountryLocked(n)) {
				SharedPreferences p = prefs("Countries" + n);
				for (int r = 1; r < 4; r++)
					b.append("<tr>" + cells(r == 1 ? link("tourn://", n) : "", r == 1 ? p.getInt("tournwin", 0) : "", r)
							+ results(p, "r" + r));
			}
		statsScore = tournScore();
		return page(b);
	}

	public String initArcadeStatBoard() {
		StringBuilder b = new StringBuilder("<tr>" + cells(text(R.string.StatsNameKey), text(R.string.StatsPointsKey)));
		for (String[] entry : table())
			b.append("<tr>" + cells(TextUtils.htmlEncode(entry[1]), entry[0]));
		return page(b);
	}
}
