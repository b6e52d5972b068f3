package com.torbeto.mobile.ezuc.util;

import android.content.Context;

/**
 * The video encoding resolution setting. It is kept as "WIDTHxHEIGHT" text, 640x480 until the
 * user chooses another.
 */
public class PreferenceConsts {
    private static final String VIDEO_ENCODING_RESOLUTION = "VIDEO_ENCODING_RESOLUTION";
    private static final String DEFAULT_ENCODING_RESOLUTION = "640x480";

    public static VideoSize getEncodingSize(Context context) {
        String[] size = PreferencesUtil.getString(context, VIDEO_ENCODING_RESOLUTION, DEFAULT_ENCODING_RESOLUTION).split("x");
        return new VideoSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /** For example "640 x 480". */
    public static String getEncodingResolutionDispName(Context context) {
        VideoSize size = getEncodingSize(context);
        return size.getWidth() + " x " + size.getHeight();
    }

    /** value is "WIDTHxHEIGHT", for example "1280x720". */
    public static void setEncodingResolution(Context context, String value) {
        PreferencesUtil.putString(context, VIDEO_ENCODING_RESOLUTION, value);
    }
}
