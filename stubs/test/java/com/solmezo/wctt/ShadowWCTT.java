package com.solmezo.wctt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/*
 * Stand-in for WCTT's native methods, which the engine library (not rebuilt) registers: a new game
 * starts a match in ShadowWcttcoreLib, render counts frames, the animation calls are accepted.
 */
@Implements(WCTT.class)
public class ShadowWCTT extends ShadowActivity {
	@Implementation
	protected void render() {
		ShadowWcttcoreLib.frames++;
	}

	@Implementation
	protected void resetGame(int mode, int paddle, int oppTeam, int myTeam) {
		ShadowWcttcoreLib.newMatch(mode, paddle, oppTeam, myTeam);
	}

	@Implementation
	protected void animationPause(int animationType) {
	}

	@Implementation
	protected void animationEnd(int animationType) {
	}

	@Implementation
	protected void animationPauseH2H(int animationType) {
	}

	@Implementation
	protected void animationEndH2H(int animationType) {
	}

	@Implementation
	protected void animationFaultPauseH2H() {
	}

	@Implementation
	protected void faultanimationEndH2H() {
	}
}
