/*
 * Holds per-build settings behind one lazily created instance. getInstance loads the named
 * subclass through reflection, and the trial, ads and purchase checks combine that subclass's
 * overridable hooks.
 */
package com.solmezo.wctt;

import android.content.Context;

public abstract class AbsAppConfig {
    public enum Customer {
        GENERIC,
    }

    public enum Splash {
        GENERIC, SAMSUNG
    }

    public abstract Customer getCustomer();

    public abstract boolean isInAppPurchaseAllowed();

    public boolean needAdsInTrialBuild() {
        return true;
    }

    public boolean needTapjoyInTrialBuild() {
        return true;
    }

    public boolean needBuyFullUIInTrialBuild() {
        return true;
    }

    protected boolean doIsTrialBuild() {
        return true;
    }

    public boolean isTrialBuild(Context context) {
        // When in-app purchase is off, the build-time hook decides alone; when it is on, the app
        // counts as trial until Utils reports a purchase.
        return !isInAppPurchaseAllowed() ? doIsTrialBuild() : !Utils.isPurchased(context);
    }

    public boolean needShowAds(Context context) {
        // Each need check requires both the trial state and its per-feature hook, so a purchased
        // build returns false whatever the hook says.
        return isTrialBuild(context) && needAdsInTrialBuild();
    }

    public boolean needTapjoy(Context context) {
        return isTrialBuild(context) && needTapjoyInTrialBuild();
    }

    public boolean needBuyFullUI(Context context) {
        return isTrialBuild(context) && needBuyFullUIInTrialBuild();
    }

    public Splash getSplash() {
        return Splash.GENERIC;
    }

    public int getCopyrightResId() {
        return R.string.CopyrightKey;
    }

    private static AbsAppConfig mInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. Any reflection
     * failure, including a failed cast, is rethrown unchecked.
     */
    public static synchronized AbsAppConfig getInstance() {
        if (mInstance == null) {
            try {
                // the concrete config class is picked by name
                Class<?> configClass = Class.forName("com.solmezo.wctt.AppConfig");
                mInstance = (AbsAppConfig) configClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("AbsAppConfig::getInstance: create config failed", e);
            }
        }

        return mInstance;
    }
}
