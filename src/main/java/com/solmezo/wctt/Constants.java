/*
 * Shared tables of the Java side: star counts and flags per team, drawable arrays looked up by
 * digit, star count or multiplier, the ring animation frames, the texture slot numbers the native
 * renderer binds, and the leaderboard ids that Stats submits to. Every table is read by position,
 * so order is the contract. flags[n] and star[n] both describe team n, and the slots run without
 * gaps from 47 to 118.
 */
package com.solmezo.wctt;

/**
 * Shared constants. The kTexture_ slots follow the fixed ones of WCTT.loadAssets (0..46) and are
 * the texture names that the native renderer binds.
 */
public interface Constants {
	boolean DEBUG = BuildConfig.DEBUG;
	int CAPTION_SIZE = 16;
	String VERSION = "1.0";

	/** The ordinal goes to the engine. */
	enum GAMEMODE {
		/**
		 * The ordinals are GAME_CAREER 0, GAME_TOURNAMENT 1, GAME_ARCADE 2 and GAME_H2H 3;
		 * inserting or reordering constants changes what the engine receives.
		 */
		GAME_CAREER, GAME_TOURNAMENT, GAME_ARCADE, GAME_H2H
	}

	/** Stars of teams 0..20. */
	int[] star = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4 };

	/**
	 * One drawable per team 0..20, in the same order as star. Stats builds the FlagKeyN string
	 * names from the same team number.
	 */
	int[] flags = {
		R.drawable.flag0, R.drawable.flag1, R.drawable.flag2, R.drawable.flag3, R.drawable.flag4,
		R.drawable.flag5, R.drawable.flag6, R.drawable.flag7, R.drawable.flag8, R.drawable.flag9,
		R.drawable.flag10, R.drawable.flag11, R.drawable.flag12, R.drawable.flag13, R.drawable.flag14,
		R.drawable.flag15, R.drawable.flag16, R.drawable.flag17, R.drawable.flag18, R.drawable.flag19,
		R.drawable.flag20
	};

	/** Indexed by star count minus one. */
	int[] stars = { R.drawable.stars1, R.drawable.stars2, R.drawable.stars3, R.drawable.stars4 };

	/**
	 * digits[d] is the image of digit d, so 7 selects gui_num7.
	 */
	int[] digits = {
		R.drawable.gui_num0, R.drawable.gui_num1, R.drawable.gui_num2, R.drawable.gui_num3, R.drawable.gui_num4,
		R.drawable.gui_num5, R.drawable.gui_num6, R.drawable.gui_num7, R.drawable.gui_num8, R.drawable.gui_num9
	};

	int[] bignum = {
		R.drawable.gui_bignum0, R.drawable.gui_bignum1, R.drawable.gui_bignum2, R.drawable.gui_bignum3,
		R.drawable.gui_bignum4, R.drawable.gui_bignum5, R.drawable.gui_bignum6, R.drawable.gui_bignum7,
		R.drawable.gui_bignum8, R.drawable.gui_bignum9
	};

	/** x2..x5. */
	int[] multiplier = { R.drawable.gui_x2, R.drawable.gui_x3, R.drawable.gui_x4, R.drawable.gui_x5 };

	/** One ring type: its groups of 4, 6 and 6 frames (see WCTT.loadAssets). */
	int[][][] RING_TYPES = { {
		{ R.drawable.ring_grow, R.drawable.ring_grow, R.drawable.ring_grow, R.drawable.ring_grow },
		{ R.drawable.ring_spin, R.drawable.ring_spin, R.drawable.ring_spin, R.drawable.ring_spin,
			R.drawable.ring_spin, R.drawable.ring_spin },
		{ R.drawable.ring_fade, R.drawable.ring_fade, R.drawable.ring_fade, R.drawable.ring_fade,
			R.drawable.ring_fade, R.drawable.ring_fade }
	} };

	/**
	 * Counted together with the 16 ring frames in the 17 slots from kTexture_Ring.
	 */
	int[] r_ring = { R.drawable.r_ring };

	/**
	 * The first slot after the fixed range 0..46. Each slot number must stay unique, or two
	 * textures share one GL name.
	 */
	int kTexture_BackFlag = 47;
	int kTexture_TableTop = 48;
	int kTexture_Table2 = 49;
	int kTexture_H2HTable = 50;
	int kTexture_Net = 51;
	/**
	 * Slots 52..61, one per paddle 0..9.
	 */
	int kTexture_Paddle0 = 52;
	int kTexture_Paddle1 = 53;
	int kTexture_Paddle2 = 54;
	int kTexture_Paddle3 = 55;
	int kTexture_Paddle4 = 56;
	int kTexture_Paddle5 = 57;
	int kTexture_Paddle6 = 58;
	int kTexture_Paddle7 = 59;
	int kTexture_Paddle8 = 60;
	int kTexture_Paddle9 = 61;
	/**
	 * Slots 62..71, in the same paddle order.
	 */
	int kTexture_Paddle0t = 62;
	int kTexture_Paddle1t = 63;
	int kTexture_Paddle2t = 64;
	int kTexture_Paddle3t = 65;
	int kTexture_Paddle4t = 66;
	int kTexture_Paddle5t = 67;
	int kTexture_Paddle6t = 68;
	int kTexture_Paddle7t = 69;
	int kTexture_Paddle8t = 70;
	int kTexture_Paddle9t = 71;
	int kTexture_Ball = 72;
	int kTexture_BallTrans = 73;
	int kTexture_BallShadow = 74;
	int kTexture_PaddleShadow = 75;
	/** Ten digits: 76..85. */
	int kTexture_Num = 76;
	int kTexture_Comma = 86;
	int kTexture_BallCnt = 87;
	/** Ten digits: 88..97. */
	int kTexture_LargeNum = 88;
	/** Four multipliers: 98..101. */
	int kTexture_Multiplier = 98;
	/** 16 ring frames and r_ring: 102..118. */
	int kTexture_Ring = 102;

	/** Leaderboard ids. */
	String kC_SCORE = "career";
	/**
	 * These three strings are the board ids passed to OpenFeintGC.submitScore by Stats.
	 */
	String kT_SCORE = "tournament";
	String kA_ARCADE = "arcade";
}
