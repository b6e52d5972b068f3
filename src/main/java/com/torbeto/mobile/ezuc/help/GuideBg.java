/*
 * Maps a 1-based guide page and a variant index to a drawable resource ID through a fixed table of
 * four pages by four variants.
 */
package com.torbeto.mobile.ezuc.help;

import com.torbeto.mobile.ezuc.R;

public class GuideBg {
    private static final int [][] BG = {
            { R.drawable.user_guide_01_0, R.drawable.user_guide_01_1, R.drawable.user_guide_01_2, R.drawable.user_guide_01_3 },
            { R.drawable.user_guide_02_0, R.drawable.user_guide_02_1, R.drawable.user_guide_02_2, R.drawable.user_guide_02_3 },
            { R.drawable.user_guide_03_0, R.drawable.user_guide_03_1, R.drawable.user_guide_03_2, R.drawable.user_guide_03_3 },
            { R.drawable.user_guide_04_0, R.drawable.user_guide_04_1, R.drawable.user_guide_04_2, R.drawable.user_guide_04_3 }
    };

    public static int resId(int pg, int index) {
        // For example, resId(3, 1) reads BG[2][1]; a page outside 1..4 or an index outside 0..3
        // throws ArrayIndexOutOfBoundsException.
        return BG[pg - 1][index];
    }
}
