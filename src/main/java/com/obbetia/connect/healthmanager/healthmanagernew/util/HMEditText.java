/*
 * An EditText that applies a named font, a pixel text size and an optional grey prefix or suffix
 * label, all read from the CustomFontView styled attributes. It also adds a filter that drops
 * pasted or typed chunks containing surrogate or other-symbol characters, and it hides the
 * long-press, selection and paste menus. The label is a PrefixTextDrawable placed as the left or
 * right compound drawable, so it is never part of getText(). setTextColor keeps an existing
 * label's color in step with the text color.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class HMEditText extends EditText {

    private Context context;
    /**
     * Null until setPrefixSuffix runs; each later call replaces it with a new drawable.
     */
    private PrefixTextDrawable txtDrawable;
    private boolean isPrefix;
    /**
     * Both start as empty strings in init, and the public setPrefixSuffix ignores null, so
     * getSuffixValue never returns null.
     */
    private String prefixValue, suffixValue;

    /**
     * Passes null attributes, so init still runs and every styled attribute falls back to its
     * default.
     */
    public HMEditText(Context context) {
        this(context, null);
    }

    public HMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Goes through the overridden setTextColor for each field, so any labels change color along
     * with the text.
     */
    public static void setTextColor(int textColor, HMEditText... editTexts) {
        for (HMEditText editText : editTexts) {
            editText.setTextColor(textColor);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // txtDrawable stays null until a prefix or suffix is set, so before that only the text
        // color changes.
        if (txtDrawable != null) {
            txtDrawable.setTextColor(textColor);
        }
    }

    /**
     * Load custom style from XML with custom font and placeholder
     *
     * @param context  {@link Context}
     * @param attrs    {@link AttributeSet}
     * @param defStyle {@link Integer}
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        suffixValue = "";
        prefixValue = "";
        // Any exception below is swallowed by the empty catch, and every step after the one that
        // threw is skipped, including the input filter and the menu suppression.
        try {
            // Attributes are read by index: 2 is a font name passed to CustomFontUtils, 1 a pixel
            // size, 6 turns the label on, 5 chooses prefix over suffix, and 9 is the label text.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.obbetia.connect.healthmanager.R.styleable.CustomFontView);
            if (typedArray != null) {
                if (!TextUtils.isEmpty(typedArray.getString(2))) {
                    setTypeface(CustomFontUtils.selectTypeface(this.context, typedArray.getString(2)));
                    // mutate() gives this view its own background state, so the lbl_caption tint
                    // does not spread to other views that share the same background drawable.
                    getBackground().mutate().setColorFilter(getResources().getColor(com.obbetia.connect.healthmanager.R.color.lbl_caption), PorterDuff.Mode.SRC_ATOP);
                }
                // -1 marks the attribute as absent, and the size is applied in raw pixels with no
                // further scaling.
                if ((typedArray.getDimensionPixelSize(1, -1) != -1)) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(1, -1));
                }
                if (typedArray.getBoolean(6, false)) {
                    // If attribute 9 is missing, the null text makes setPrefixSuffix do nothing,
                    // so no label is shown.
                    setPrefixSuffix(typedArray.getBoolean(5, false), typedArray.getString(9));
                }
                typedArray.recycle();
                setLongClickable(false);
                setTextIsSelectable(false);
                InputFilter[] filters = getFilters();
                // The emoji filter is appended rather than replacing the existing filters, so a
                // max-length filter set in XML keeps working; one existing filter gives an array
                // of two.
                if (filters == null || (filters != null && filters.length == 0)) {
                    filters = new InputFilter[1];
                    filters[0] = getCharSequenceInputFilter();
                } else {
                    InputFilter[] newFilters = new InputFilter[filters.length + 1];
                    for (int i = 0; i < filters.length; i++) {
                        newFilters[i] = filters[i];
                    }
                    newFilters[filters.length] = getCharSequenceInputFilter();
                    filters = newFilters;
                }
                setFilters(filters);
                // Returning false from onCreateActionMode cancels the action mode, so neither the
                // paste bar nor the cut/copy bar appears.
                this.setCustomInsertionActionModeCallback(new ActionMode.Callback() {

                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode mode) {

                    }
                });
                this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode mode) {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private InputFilter getCharSequenceInputFilter() {
        return new InputFilter() {
            // If any character in the inserted range is a surrogate (for example half of an emoji
            // pair) or an OTHER_SYMBOL, the whole insertion is dropped, not just that character:
            // pasting "ab" followed by an emoji inserts nothing. Returning null accepts the input
            // unchanged.
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE
                            || Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }

        };
    }

    /**
     * Sets the suffix value.
     *
     * @param suffixValue the new suffix value
     */
    public void setSuffix(String suffixValue) {

        // Always places a right-hand label, and a null value leaves the current label as it is.
        this.setPrefixSuffix(false, suffixValue);
    }

    /**
     * Sets the text with suffix value.
     *
     * @param text        the text
     * @param suffixValue the suffix value
     */
    public void setTextWithSuffix(String text, String suffixValue) {
        this.setText(text);
        this.setPrefixSuffix(false, suffixValue);
    }

    /**
     * A null value leaves the drawable and the stored prefix and suffix untouched. Any other value
     * is drawn in the grey label color.
     */
    public void setPrefixSuffix(boolean isPrefix, String prefixSuffixValue) {
        if (prefixSuffixValue != null) {
            setPrefixSuffix(isPrefix, prefixSuffixValue, getResources().getColor(com.obbetia.connect.healthmanager.R.color.label_not_clickable_grey444));
        }
    }

    private void setPrefixSuffix(boolean isPrefix,
                                 String prefixSuffixValue, int color) {
        this.isPrefix = isPrefix;
        // setCompoundDrawablesWithIntrinsicBounds sets all four sides at once, so a new suffix
        // removes an earlier prefix drawable, although prefixValue keeps its old string.
        txtDrawable = new PrefixTextDrawable(context);
        txtDrawable.setText(checkCreatePrefixSuffix(isPrefix, prefixSuffixValue));
        // The typeface is copied once here, so a later setTypeface on the field does not change
        // the label.
        txtDrawable.setTypeface(getTypeface());
        txtDrawable.setTextColor(color);
        if (isPrefix) {
            prefixValue = prefixSuffixValue;
            setCompoundDrawablesWithIntrinsicBounds(txtDrawable, null, null,
                    null);
        } else {
            suffixValue = prefixSuffixValue;
            setCompoundDrawablesWithIntrinsicBounds(null, null, txtDrawable,
                    null);
        }
    }

    /**
     * Check create prefix suffix.
     *
     * @param isPrefix          the is prefix
     * @param prefixSuffixValue the prefix suffix value
     * @return the string
     */
    private String checkCreatePrefixSuffix(boolean isPrefix,
                                           String prefixSuffixValue) {
        // Values longer than 8 characters become their first 7 plus "...": "kilograms" (9
        // characters) is shown as "kilogra...". A value of exactly 8 characters is shown in full.
        if (prefixSuffixValue.length() > 8) {
            prefixSuffixValue = prefixSuffixValue.substring(0, 7) + "...";
        }
        // The space goes on the side that faces the text: a prefix "kg" becomes "kg " and a suffix
        // becomes " kg".
        return isPrefix ? prefixSuffixValue + " " : " " + prefixSuffixValue;
    }

    /**
     * Returns only the typed text, because the label is a drawable and not part of it.
     */
    public String getValue() {
        return this.getText().toString();
    }

    public String getValueTrim() {
        return this.getText().toString().trim();
    }

    /**
     * Returns the suffix as it was given, without the truncation or spacing applied to the drawn
     * label.
     */
    public String getSuffixValue() {
        return suffixValue;
    }
}
