package com.solmezo.wctt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the native engine (libwctt_core), which is not rebuilt: under the Robolectric host
 * it shadows wcttcoreLib's natives (ShadowWCTT takes WCTT's own). It keeps what the app hands the
 * engine, and ends a match with a score it is given by calling the callback that the engine calls
 * for the mode, then trackGameEndS.
 */
@Implements(wcttcoreLib.class)
public class ShadowWcttcoreLib {
	public static int width, height, frames, mode, paddle, oppTeam, myTeam, myScore, hisScore;
	public static boolean initialized, paused, finalized;
	/** Taps and moves in arrival order, e.g. "tap 10,20" or "mptap 1 240,127". */
	public static final List<String> input = new ArrayList<>();

	public static void reset() {
		width = height = frames = myScore = hisScore = 0;
		mode = -1;
		initialized = paused = finalized = false;
		input.clear();
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void initialize(int w, int h) {
		width = w;
		height = h;
		initialized = true;
	}

	@Implementation
	protected static void pause() {
		paused = true;
	}

	@Implementation
	protected static void resume() {
		paused = false;
	}

	@Implementation
	protected static void nativefinalize() {
		finalized = true;
	}

	@Implementation
	protected static void handleTap(int[] p) {
		input.add("tap " + p[0] + "," + p[1]);
	}

	@Implementation
	protected static void handleGrab(int[] p) {
		input.add("grab " + p[0] + "," + p[1]);
	}

	@Implementation
	protected static void handleMPTap(int who, int[] p) {
		input.add("mptap " + who + " " + p[0] + "," + p[1]);
	}

	@Implementation
	protected static void handleMPMoved(int who, int[] p) {
		input.add("mpmove " + who + " " + p[0] + "," + p[1]);
	}

	@Implementation
	protected static int getOppScore() {
		return hisScore;
	}

	static void newMatch(int m, int p, int opp, int my) {
		mode = m;
		paddle = p;
		oppTeam = opp;
		myTeam = my;
		myScore = hisScore = 0;
	}

	/** Ends the running match with the live score, as the engine does at its last point. */
	public static void endMatch() {
		boolean won = myScore > hisScore;
		switch (mode) {
		case 0:
			call("saveCareerS", oppTeam, won, myScore, hisScore);
			break;
		case 1:
			call("saveTournamentStatsS", myTeam, won, myScore, hisScore, won ? 1 : 0);
			break;
		case 2:
			call("gameOversS", myScore);
			break;
		case 3:
			call("gameOversS", 0);
			break;
		default:
			return;
		}
		mode = -1;
		call("trackGameEndS");
	}

	/** Calls one of WCTT's static callbacks by name, as the engine does through JNI. */
	public static void call(String name, Object... args) {
		for (Method m : WCTT.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(null, args);
					return;
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}
}
