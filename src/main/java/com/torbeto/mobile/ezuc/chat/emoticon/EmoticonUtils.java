package com.torbeto.mobile.ezuc.chat.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonUtils {
    private static final Pattern TOKEN = Pattern.compile("\\[[a-z0-9_]+\\]");

    /** True when the whole content is one sticker token. */
    public static boolean isStickerContent(Context context, String content) {
        return EmoticonModel.getInstance(context).getSticker(content) != null;
    }

    /**
     * The text with each emoticon token (when emoticons is set) and sticker token (when stickers is
     * set) drawn as its image, size pixels square; other text stays as it is.
     */
    public static SpannableString getEmotionsString(Context context, int size, String text, boolean emoticons,
            boolean stickers) {
        SpannableString result = new SpannableString(text);
        EmoticonModel model = EmoticonModel.getInstance(context);
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            Integer id = emoticons ? model.getEmoticon(m.group()) : null;
            if (id == null && stickers) {
                id = model.getSticker(m.group());
            }
            if (id == null) {
                continue;
            }
            Drawable d = ContextCompat.getDrawable(context, id);
            d.setBounds(0, 0, size, size);
            result.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
