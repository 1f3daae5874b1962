/*
 * Extends TextView so the text area shows one filled dot per stored character, while
 * setPasswordLength fills the hint with open dots, one per expected character, shown while no text
 * is entered.
 */
package com.cyterex.clean.locker.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a typed PIN as dots, and as many open dots as the PIN is long while nothing is typed.
 */
public class PasswordDotText extends TextView {

    public PasswordDotText(Context context) {
        this(context, null);
    }

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transformation changes only what is drawn; getText still returns the digits
        // themselves.
        setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                // Each character becomes one filled dot, so "123" is drawn as three dots, and an
                // empty source gives an empty string, which lets the hint show.
                StringBuilder dots = new StringBuilder();
                for (int i = 0; i < source.length(); i++) {
                    dots.append('\u25CF');
                }
                return dots.toString();
            }

            // Focus changes do not affect the dots, so there is nothing to update here.
            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                       Rect previouslyFocusedRect) {
            }
        });
    }

    /**
     * A length of zero or less leaves an empty hint, since the loop never runs.
     */
    public void setPasswordLength(int length) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++) {
            dots.append('\u25CB');
        }
        setHint(dots.toString());
    }
}
