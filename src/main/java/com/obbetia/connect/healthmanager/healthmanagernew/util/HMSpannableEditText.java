/*
 * Holds picked entries as two parallel public lists, ids and display values, that stay
 * index-aligned. addTxtValues appends to both, skipping ids already present, and clear empties
 * both. format rebuilds the whole field text from the values, giving each one a gray background
 * span so it reads as a chip.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Field that shows a list of picked entries (medications) as chips. txtIds and txtValues are
 * parallel lists: entry i of one belongs to entry i of the other. format() writes the chips into
 * the text.
 */
public class HMSpannableEditText extends HMEditText {

    /**
     * Opaque ARGB background of each chip.
     */
    private static final int CHIP_COLOR = 0xFFE0E0E0;

    /**
     * Both lists are public. Callers that change them directly must keep entry i of one matching
     * entry i of the other.
     */
    public List<String> txtValues = new ArrayList<>();
    public List<String> txtIds = new ArrayList<>();

    public HMSpannableEditText(Context context) {
        super(context);
    }

    public HMSpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HMSpannableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds an entry; an id that is already in the list is not added a second time.
     */
    public void addTxtValues(String id, String value) {
        // Duplicates are detected by id only, so the same value under a different id is added
        // again.
        if (txtIds.contains(id)) {
            return;
        }
        txtIds.add(id);
        txtValues.add(value);
    }

    /**
     * Shows every entry as a chip, in the order they were added, separated by a space.
     */
    public void format() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String value : txtValues) {
            // The space goes only between chips. For example, values "A" and "B" give "A B" with
            // spans [0,1) and [2,3).
            if (builder.length() > 0) {
                builder.append(' ');
            }
            int start = builder.length();
            builder.append(value);
            // EXCLUSIVE_EXCLUSIVE keeps text typed at a chip's edge from taking its background.
            builder.setSpan(new BackgroundColorSpan(CHIP_COLOR), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The field's whole text is replaced, so anything typed since the last format is dropped.
        setText(builder);
    }

    /**
     * Removes every entry and empties the field.
     */
    public void clear() {
        // Both lists are cleared together so they stay parallel.
        txtIds.clear();
        txtValues.clear();
        setText("");
    }
}
