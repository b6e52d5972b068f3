package com.torbeto.mobile.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a chat bubble (text mixed with emoticon images). chat/TextOnTouchListener asks it
 * which character lies under a touch.
 */
public class MixtureTextView extends AppCompatTextView {

    public MixtureTextView(Context context) {
        super(context);
    }

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Offset of the character at (x, y), given in text coordinates (padding taken off, scroll
     * added), or -1 when the point is beside or below the text.
     */
    public int getOffSetByPosition(int x, int y) {
        Layout layout = getLayout();
        if (layout == null || y < 0 || y >= layout.getHeight()) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return -1;
        }
        return layout.getOffsetForHorizontal(line, x);
    }
}
