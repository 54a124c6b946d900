/*
 * Concrete configuration loaded by AbsAppConfig.getInstance. With purchase off and doIsTrialBuild
 * false, isTrialBuild returns false, so the ads and buy-full checks all return false.
 */
package com.solmezo.wctt;

public class AppConfig extends AbsAppConfig {

    @Override
    public Customer getCustomer() {
        return Customer.GENERIC;
    }

    @Override
    public boolean isInAppPurchaseAllowed() {
        return false;
    }

    @Override
    protected boolean doIsTrialBuild() {
        return false;
    }

    @Override
    public Splash getSplash() {
        return Splash.SAMSUNG;
    }

    @Override
    public int getCopyrightResId() {
        return R.string.CopyrightKey_samsung;
    }
}
