package com.torbeto.mobile.ezuc.help;

import android.app.Activity;

public class BgPicker {
    /** Screen aspect (long side / short side) up to which each background set fits best. */
    private static final float[] MAX_ASPECT = { 1.7f, 1.85f, 2.1f };

    /**
     * Picks one of the four background sets of GuideBg from the shape of the screen:
     * 0 for squat screens (16:10 and wider), 1 for 16:9, 2 for 18:9, 3 for 19:9 and taller.
     */
    public static int pickBgIndex(Activity activity) {
        int[] dp = GuideFragment.getScreenSizeDp(activity);
        int shortSide = Math.min(dp[0], dp[1]);
        float aspect = shortSide == 0 ? 0 : (float) Math.max(dp[0], dp[1]) / shortSide;
        for (int i = 0; i < MAX_ASPECT.length; i++) {
            if (aspect <= MAX_ASPECT[i]) {
                return i;
            }
        }
        return MAX_ASPECT.length;
    }
}
