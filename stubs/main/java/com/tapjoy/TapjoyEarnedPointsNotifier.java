// Stand-in for the outside Tapjoy library, not rebuilt.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
