/*
 * Applies a custom Typeface to span text and fakes bold or italic when the new face lacks a style
 * that the paint's current face had. Draw and measure passes run the same code, so measured widths
 * match what is drawn.
 */
package com.pay.library.base.widget.textview.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.Nullable;

public class QMUICustomTypefaceSpan extends TypefaceSpan {

    /**
     * A null tf leaves the paint untouched. fake holds the style bits on the old face that are
     * missing from tf. For example, an old BOLD_ITALIC face (3) with an ITALIC tf (2) gives fake
     * 1, so only fake bold is switched on.
     */
    public static void applyTypeface(Paint paint, @Nullable Typeface tf) {
        if (tf == null) {
            return;
        }

        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Nullable
    public Typeface typeface;

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Passes a null family name; because both update methods are overridden, the appearance
     * depends only on the typeface field.
     */
    protected QMUICustomTypefaceSpan() {
        super((String) null);
    }

    public static final Creator<QMUICustomTypefaceSpan> CREATOR = new Creator<QMUICustomTypefaceSpan>() {
        @Override
        public QMUICustomTypefaceSpan[] newArray(int size) {
            return new QMUICustomTypefaceSpan[size];
        }

        @Override
        public QMUICustomTypefaceSpan createFromParcel(Parcel source) {
            return null;
        }
    };
}
