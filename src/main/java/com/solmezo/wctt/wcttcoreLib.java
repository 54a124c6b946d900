/*
 * JNI entry points into the native engine. The static block loads libwctt_core when the class is
 * first used, so a missing library makes the first use fail with UnsatisfiedLinkError.
 */
package com.solmezo.wctt;

/**
 * The native engine, libwctt_core. Points are passed as int[] pairs.
 */
public class wcttcoreLib {
	static {
		System.loadLibrary("wctt_core");
	}

	public static native void initialize(int width, int height);
	public static native void pause();
	public static native void resume();
	public static native void nativefinalize();
	public static native void handleTap(int[] point);
	public static native void handleGrab(int[] point);
	public static native void handleMPTap(int player, int[] point);
	public static native void handleMPMoved(int player, int[] point);
	public static native int getOppScore();
}
