package com.solmezo.wctt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
 * The program's start on the Robolectric host: launches the app through the host driver, then
 * takes the actions given in -Dactions="a; b; ...", saving a screenshot after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() {
		Host host = new Host();
		host.shots = true;
		host.launch();
		String actions = System.getProperty("actions", "").trim();
		if (!actions.isEmpty()) {
			host.play(actions.split("\\s*;\\s*"));
		}
	}
}
