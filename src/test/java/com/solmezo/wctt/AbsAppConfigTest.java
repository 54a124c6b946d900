/*
 * Robolectric tests of AbsAppConfig's decision rules. Config is a subclass whose five constructor
 * flags fix the answers of the hooks. The tests check three things: the shipped AppConfig is a
 * full build, a purchase recorded through Utils ends the trial only when in-app purchase is
 * allowed, and ads, Tapjoy and the buy-full UI each need both a trial build and their own switch.
 */
package com.solmezo.wctt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * Trial status and the ads, Tapjoy and buy-full switches that hang on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsAppConfigTest {
	/**
	 * Utils writes its preferences through this context, so within one test each purchase call
	 * changes what later asserts read.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	static class Config extends AbsAppConfig {
		final boolean purchase, trial, ads, tapjoy, buy;

		/**
		 * Argument order: purchase allowed, trial build, ads, Tapjoy, buy-full UI.
		 */
		Config(boolean purchase, boolean trial, boolean ads, boolean tapjoy, boolean buy) {
			this.purchase = purchase;
			this.trial = trial;
			this.ads = ads;
			this.tapjoy = tapjoy;
			this.buy = buy;
		}

		@Override
		public Customer getCustomer() {
			return Customer.GENERIC;
		}

		@Override
		public boolean isInAppPurchaseAllowed() {
			return purchase;
		}

		@Override
		protected boolean doIsTrialBuild() {
			return trial;
		}

		@Override
		public boolean needAdsInTrialBuild() {
			return ads;
		}

		@Override
		public boolean needTapjoyInTrialBuild() {
			return tapjoy;
		}

		@Override
		public boolean needBuyFullUIInTrialBuild() {
			return buy;
		}
	}

	@Test
	public void appConfigIsAFullBuild() {
		// This checks the shipped singleton, so it fails if the build's AppConfig turns on trial
		// mode.
		AbsAppConfig config = AbsAppConfig.getInstance();
		assertTrue(config instanceof AppConfig);
		assertFalse(config.isTrialBuild(context));
		assertFalse(config.needShowAds(context));
		assertFalse(config.needTapjoy(context));
		assertFalse(config.needBuyFullUI(context));
	}

	@Test
	public void purchaseEndsTheTrial() {
		// With purchase allowed, the trial holds until a purchase even though doIsTrialBuild
		// returns false, so here the purchased flag decides, not the build flag.
		AbsAppConfig config = new Config(true, false, true, true, true);
		assertTrue(config.isTrialBuild(context));
		assertTrue(config.needShowAds(context));
		Utils.appHasBeenBought(context);
		assertFalse(config.isTrialBuild(context));
		assertFalse(config.needShowAds(context));
		assertFalse(config.needTapjoy(context));
		assertFalse(config.needBuyFullUI(context));
		// Clearing purchased brings the trial back.
		Utils.boughtCanceled(context);
		assertTrue(config.isTrialBuild(context));
		// without purchases the build decides, whatever was bought
		Utils.appHasBeenBought(context);
		assertTrue(new Config(false, true, true, true, true).isTrialBuild(context));
		assertFalse(new Config(false, false, true, true, true).isTrialBuild(context));
	}

	@Test
	public void eachFeatureNeedsTrialAndItsSwitch() {
		// Each row turns on exactly one switch, so a hook wired to the wrong feature shows up as a
		// mismatch in the other two.
		boolean[][] cases = {{true, false, false}, {false, true, false}, {false, false, true}};
		for (boolean[] on : cases) {
			AbsAppConfig config = new Config(false, true, on[0], on[1], on[2]);
			assertEquals(on[0], config.needShowAds(context));
			assertEquals(on[1], config.needTapjoy(context));
			assertEquals(on[2], config.needBuyFullUI(context));
			// The same switches on a non-trial build must leave all three features off.
			config = new Config(false, false, on[0], on[1], on[2]);
			assertFalse(config.needShowAds(context) || config.needTapjoy(context) || config.needBuyFullUI(context));
		}
	}
}
