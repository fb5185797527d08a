/*
 * A URLSpan that keeps the link's target and click handling but switches the underline off after
 * the normal link styling. Its static helper swaps this span in for every link already in a
 * TextView.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Link span drawn without an underline.
 */
public class HMURLSpanNoUnderline extends URLSpan {

    public HMURLSpanNoUnderline(String url) {
        super(url);
    }

    /**
     * Replaces every link span in the text view's text with one that draws no underline; the links
     * keep their targets and ranges.
     */
    public static void removeUnderline(TextView textView) {
        // The text is copied with its spans, so spans can be removed and added while looping over
        // the array that getSpans returned.
        Spannable spannable = new SpannableString(textView.getText());
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new HMURLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        // The edits were made on a copy, so the view shows them only once it is given the new
        // text.
        textView.setText(spannable);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets the link colour and the underline; the underline is cleared afterwards
        // so the cleared value wins.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
