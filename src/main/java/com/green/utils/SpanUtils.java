/*
 * Collects text in one SpannableStringBuilder and styles only the most recent piece. append
 * records where the piece begins, and each setter attaches its span from that offset to the
 * current end. Calls chain on the same instance, and create hands back the builder itself.
 */
package com.green.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;

/**
 * Builds styled text piece by piece: each setter styles the text given to the last append().
 * Example: new SpanUtils().append("a").setForegroundColor(RED).append("b").create().
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Offset in builder where the last appended text begins. append sets it and every setter reads
     * it.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        // The offset is taken before the text is appended, so the range from start to length
        // covers exactly the new text. After "ab" and then "cd", start is 2 and a setter styles
        // 2..4.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /** size in px */
    public SpanUtils setFontSize(int size) {
        return setSpan(new AbsoluteSizeSpan(size));
    }

    public SpanUtils setTypeface(Typeface typeface) {
        return setSpan(new TypefaceSpan(typeface));
    }

    /**
     * Returns the live builder, not a copy, so later appends through this instance also change the
     * returned text.
     */
    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils setSpan(Object span) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended later, so the
        // next piece starts without this style.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** android.text.style.TypefaceSpan takes a Typeface only from API 28; minSdk is 21. */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        /**
         * Measuring uses the same typeface as drawing, so text is laid out with the widths of the
         * glyphs that are actually drawn.
         */
        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
