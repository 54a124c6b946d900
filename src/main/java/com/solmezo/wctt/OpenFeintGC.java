package com.solmezo.wctt;

import android.content.Context;

import stubs.GameNetwork;

/**
 * Client of the game network: sign-in, leaderboards and achievements.
 */
public class OpenFeintGC {
	private final Context context;

	public OpenFeintGC(Context context) {
		this.context = context;
	}

	/**
	 * Signs in and remembers the acceptance, so later launches sign in at start.
	 */
	public void Login() {
		GameNetwork.signIn();
		Utils.setgcAccepted(context);
	}

	/**
	 * Opening a board or the achievements counts as accepting the game network.
	 */
	public void showLeaderBoard(String id) {
		Login();
		GameNetwork.showBoard(id);
	}

	public void showAchievements() {
		Login();
		GameNetwork.showAchievements();
	}

	public void submitScore(String board, int score) {
		GameNetwork.submitScore(board, score);
	}

	public void unlockAchievement(String id) {
		GameNetwork.unlockAchievement(id);
	}
}
