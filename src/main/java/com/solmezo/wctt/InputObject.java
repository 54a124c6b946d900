package com.solmezo.wctt;

/**
 * One queued touch input. WCTT only declares its pool; touches go straight to the engine.
 */
public class InputObject {
}
