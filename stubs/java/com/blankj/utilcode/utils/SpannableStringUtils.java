/*
 * Stands in for SpannableStringUtils of the com.blankj utilcode library (not served by any
 * registry). The builder appends pieces of text; a style set after a piece applies to that piece.
 */
package com.blankj.utilcode.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class SpannableStringUtils {

    private SpannableStringUtils() {
    }

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder result = new SpannableStringBuilder();
        private CharSequence piece;
        private Integer foregroundColor;

        private Builder(CharSequence text) {
            piece = text;
        }

        public Builder append(CharSequence text) {
            flush();
            piece = text;
            return this;
        }

        public Builder setForegroundColor(int color) {
            foregroundColor = color;
            return this;
        }

        public SpannableStringBuilder create() {
            flush();
            return result;
        }

        /** Moves the current piece, with its style, into the result. */
        private void flush() {
            if (piece == null) {
                return;
            }
            int start = result.length();
            result.append(piece);
            if (foregroundColor != null) {
                result.setSpan(new ForegroundColorSpan(foregroundColor), start, result.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            piece = null;
            foregroundColor = null;
        }
    }
}
