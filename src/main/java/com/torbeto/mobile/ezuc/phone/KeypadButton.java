/*
 * Keypad key that restyles its label each time text is set. Text after the first newline is drawn
 * at 65% size in gray. A label of exactly "*" or "#" is replaced by a star or pound image, and any
 * other label is set unchanged.
 */
package com.torbeto.mobile.ezuc.phone;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.torbeto.mobile.ezuc.R;

public class KeypadButton extends AppCompatButton {
    public KeypadButton(Context context) {
        super(context, null);
    }

    public KeypadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Example: for "2\nABC" the offset is 1, so both spans cover indices 2 to 5, only "ABC". A
        // label ending in the newline gets an empty span range.
        int offset = text.toString().indexOf("\n");
        if (offset >= 0) {
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new RelativeSizeSpan(0.65f), offset + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.GRAY), offset + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else if (text.equals("*")) {
            Spannable spannable = new SpannableString(text);
            // The image span covers the whole one-character label, so the drawable is shown in
            // place of the glyph.
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.keypad_star), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else if (text.equals("#")) {
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.keypad_pound), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else {
            super.setText(text, type);
        }
    }
}
