/*
 * Plain holder for a property name and its font settings; with no defaults or checks, fontsize is
 * 0 and the other fields are null until set.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.graphics.Typeface;

public class XYPropertyOption {

    private String propertyName;
    private String fontName;
    private Typeface fontStyle;
    private int fontsize;

    public String getFontName() {
        return fontName;
    }

    public Typeface getFontStyle() {
        return fontStyle;
    }

    public int getFontsize() {
        return fontsize;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontStyle(Typeface fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
