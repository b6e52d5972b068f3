package com.torbeto.mobile.ezuc.chat.emoticon;

import android.content.Context;
import android.content.res.Resources;

import com.torbeto.mobile.ezuc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The emoticons and stickers that message text may hold. Each is written in text as its drawable's
 * name in brackets, e.g. "[mute_s]" or "[sticker_s_01]".
 */
public class EmoticonModel {
    private static final int[] EMOTICONS = {R.drawable.mute_s, R.drawable.speaker_s};
    private static final int[] STICKERS = {R.drawable.sticker_s_01, R.drawable.sticker_s_02,
            R.drawable.sticker_s_03, R.drawable.sticker_s_04, R.drawable.sticker_s_05, R.drawable.sticker_s_06,
            R.drawable.sticker_s_07, R.drawable.sticker_s_08, R.drawable.sticker_s_09, R.drawable.sticker_s_10,
            R.drawable.sticker_s_11, R.drawable.sticker_s_12, R.drawable.sticker_s_13, R.drawable.sticker_s_14,
            R.drawable.sticker_s_15, R.drawable.sticker_s_16, R.drawable.sticker_s_17, R.drawable.sticker_s_18};

    private static EmoticonModel sInstance;

    private final Map<String, Integer> mEmoticons = new HashMap<>();
    private final Map<String, Integer> mStickers = new HashMap<>();

    private EmoticonModel(Resources res) {
        for (int id : EMOTICONS) {
            mEmoticons.put("[" + res.getResourceEntryName(id) + "]", id);
        }
        for (int id : STICKERS) {
            mStickers.put("[" + res.getResourceEntryName(id) + "]", id);
        }
    }

    public static synchronized EmoticonModel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmoticonModel(context.getResources());
        }
        return sInstance;
    }

    /** The drawable of an emoticon token, or null. */
    Integer getEmoticon(String token) {
        return mEmoticons.get(token);
    }

    /** The drawable of a sticker token, or null. */
    Integer getSticker(String token) {
        return mStickers.get(token);
    }
}
