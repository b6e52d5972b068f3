/*
 * Keypad key for the in-call screen that restyles its label each time text is set. Each
 * constructor forces white text. Text after the first newline is drawn at half size in gray, and a
 * label of exactly "*" or "#" is replaced by this screen's own star or pound image. Any other
 * label is set unchanged.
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
import androidx.core.content.ContextCompat;

import com.torbeto.mobile.ezuc.R;

public class PhoneActivityKeypadButton extends AppCompatButton {
    public PhoneActivityKeypadButton(Context context) {
        super(context, null);
        // Set after the superclass constructor has applied the XML attributes, so it overrides any
        // textColor given in the layout.
        this.setTextColor(ContextCompat.getColor(context, R.color.White));
    }

    public PhoneActivityKeypadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextColor(ContextCompat.getColor(context, R.color.White));
    }

    public PhoneActivityKeypadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTextColor(ContextCompat.getColor(context, R.color.White));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        int offset = text.toString().indexOf("\n");
        if (offset >= 0) {
            Spannable spannable = new SpannableString(text);
            // Example: for "5\nJKL" the offset is 1, so "JKL" (indices 2 to 5) is shrunk to half
            // size and grayed, while "5" stays white at full size.
            spannable.setSpan(new RelativeSizeSpan(0.5f), offset + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.GRAY), offset + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else if (text.equals("*")) {
            Spannable spannable = new SpannableString(text);
            // The image span covers the whole one-character label, so the drawable is shown in
            // place of the glyph.
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.phone_activity_keypad_star), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else if (text.equals("#")) {
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ImageSpan(getContext(), R.drawable.phone_activity_keypad_pound), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable, type);
        } else {
            super.setText(text, type);
        }
    }
}
