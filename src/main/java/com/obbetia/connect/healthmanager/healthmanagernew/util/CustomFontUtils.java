/*
 * Maps a font family name, read from a view's XML attributes or passed in directly, to a Typeface
 * loaded from an app asset path. getCustomFontTypeface pulls the name out of the CustomFontView
 * styled attributes and hands it to selectTypeface. selectTypeface picks a case by that name and
 * asks FontCache for the typeface at the path that getTypefacePath returns for the same name.
 * getTypefacePath is the table from names to files under fonts/ or fonts/fonthm/, and
 * getTypefacePathAssets puts assets/ in front of its result. The class holds no state and all of
 * its methods are static.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obbetia.connect.healthmanager.R;

/**
 * Static helpers only. A null or empty name, and any name missing from a switch, ends at the
 * FreeSans file.
 */
public class CustomFontUtils {

    /**
     * Reads the attributes of custom font family assigned to a TextView, EditText etc
     * and returns valid typeface.
     */
    public static Typeface getCustomFontTypeface(Context context, AttributeSet attrs) {
        // The attributes are resolved against the CustomFontView styleable, so the indices used
        // below follow the order in which that styleable declares its attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);

        // index of the font family attribute in CustomFontView
        String fontFamily = typedArray.getString(2);
        // The name has already been read into a String at this point, so the TypedArray can be
        // handed back here and must not be read after this line.
        typedArray.recycle();

        // When the view declares no font attribute, getString gives null, and selectTypeface turns
        // that into the FreeSans default.
        Typeface customFont = selectTypeface(context, fontFamily);

        return customFont;
    }

    /**
     * Select a valid typeface to a specific font family name
     */
    public static Typeface selectTypeface(Context context, String fontFamily) {
        // if font family not defined, choose a default one
        Typeface selectedTypeface;
        // TextUtils.isEmpty is true for both null and "", so a missing name takes the else branch
        // and never reaches the switch, where switching on a null String would throw.
        if (!TextUtils.isEmpty(fontFamily)) {
            // Matching is exact and case-sensitive. "FiraSans_Bold" is listed but "FiraSans-Bold"
            // is not, so the second spelling falls to the default case.
            switch (fontFamily) {
                case "FreeSansBold":
                    // Worked example: "FreeSansBold" goes through getTypefacePath to
                    // "fonts/FreeSansBold.ttf", and that asset path is what FontCache receives.
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FreeSansBold"), context);
                    break;
                case "FreeSans":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FreeSans"), context);
                    break;
                // Underscore-named families resolve under fonts/fonthm/ with an .otf extension.
                // For example, "FiraSans_Book" becomes "fonts/fonthm/FiraSans_Book.otf".
                case "FiraSans_Book":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans_Book"), context);
                    break;

                case "FiraSans_BookItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans_BookItalic"), context);
                    break;

                case "FiraSans_Bold":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans_Bold"), context);
                    break;


                case "FiraSans_BoldItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans_BoldItalic"), context);
                    break;

                // The hyphenated names resolve through the same table, for example
                // "FiraSans-Regular" to "fonts/fonthm/FiraSans-Regular.otf".
                case "FiraSans-Regular":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Regular"), context);
                    break;
                case "FiraSans-Italic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Italic"), context);
                    break;
                case "FiraSans-Light":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Light"), context);
                    break;
                case "FiraSans-LightItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-LightItalic"), context);
                    break;
                case "FiraSans-Hair":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Hair"), context);
                    break;
                case "FiraSans-HairItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-HairItalic"), context);
                    break;
                case "FiraSans-Thin":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Thin"), context);
                    break;
                case "FiraSans-ThinItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-ThinItalic"), context);
                    break;
                case "FiraSans-ExtraLight":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-ExtraLight"), context);
                    break;
                case "FiraSans-ExtraLightItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-ExtraLightItalic"), context);
                    break;
                case "FiraSans-UltraLight":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-UltraLight"), context);
                    break;
                case "FiraSans-UltraLightItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-UltraLightItalic"), context);
                    break;
                case "FiraSans-Medium":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Medium"), context);
                    break;
                case "FiraSans-MediumItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-MediumItalic"), context);
                    break;
                case "FiraSans-SemiBold":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-SemiBold"), context);
                    break;
                case "FiraSans-SemiBoldItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-SemiBoldItalic"), context);
                    break;
                case "FiraSans-ExtraBold":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-ExtraBold"), context);
                    break;
                case "FiraSans-ExtraBoldItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-ExtraBoldItalic"), context);
                    break;
                case "FiraSans-Heavy":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Heavy"), context);
                    break;
                case "FiraSans-HeavyItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-HeavyItalic"), context);
                    break;
                case "FiraSans-Ultra":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Ultra"), context);
                    break;
                case "FiraSans-UltraItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-UltraItalic"), context);
                    break;
                case "FiraSans-Two":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Two"), context);
                    break;
                case "FiraSans-TwoItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-TwoItalic"), context);
                    break;
                case "FiraSans-Four":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Four"), context);
                    break;
                case "FiraSans-FourItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-FourItalic"), context);
                    break;
                case "FiraSans-Eight":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-Eight"), context);
                    break;
                case "FiraSans-EightItalic":
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FiraSans-EightItalic"), context);
                    break;
                // This case takes unknown names, including the two names that getTypefacePath
                // lists but this switch does not. All of them get the FreeSans file instead of a
                // path of their own.
                default:
                    selectedTypeface = FontCache.getTypeface(getTypefacePath("FreeSans"), context);
                    break;
            }
        } else {
            // Null or empty names end here with the same FreeSans typeface as the default case.
            selectedTypeface = FontCache.getTypeface(getTypefacePath("FreeSans"), context);
        }
        // The result is whatever FontCache.getTypeface returns for the chosen path. This method
        // does no null check of its own.
        return selectedTypeface;
    }

    /**
     * Returns the correct internal asset path to the given font family name
     */
    public static String getTypefacePath(String fontFamily) {
// if font family not defined, choose a default one
        String path = "fonts/FreeSans.ttf";

        // path starts as the FreeSans file, so a null, empty or unlisted name returns
        // "fonts/FreeSans.ttf" unchanged. That starting value does the job of a default case,
        // which is why the switch has none.
        if (!TextUtils.isEmpty(fontFamily)) {
            // Paths are relative to the assets root, the same form handed to FontCache.getTypeface
            // above. The two FreeSans files are .ttf directly in fonts/, and the rest are .otf
            // files in fonts/ or fonts/fonthm/.
            switch (fontFamily) {
                case "FreeSansBold":
                    path = "fonts/FreeSansBold.ttf";
                    break;
                case "FreeSans":
                    path = "fonts/FreeSans.ttf";
                    break;
                case "FiraSans_Book":
                    path = "fonts/fonthm/FiraSans_Book.otf";
                    break;
                case "FiraSans_BookItalic":
                    path = "fonts/fonthm/FiraSans_BookItalic.otf";
                    break;
                case "FiraSans_Bold":
                    path = "fonts/fonthm/FiraSans_Bold.otf";
                    break;
                case "FiraSans_BoldItalic":
                    path = "fonts/fonthm/FiraSans_BoldItalic.otf";
                    break;
                // These two names appear only in this table. They resolve to their own path here
                // and through getTypefacePathAssets, while selectTypeface sends them to its
                // default.
                case "NotoSansCJKsc-Regular":
                    path = "fonts/NotoSansCJKsc-Regular.otf";
                    break;
                case "NotoSansCJKsc-Bold":
                    path = "fonts/NotoSansCJKsc-Bold.otf";
                    break;

                case "FiraSans-Regular":
                    path = "fonts/fonthm/FiraSans-Regular.otf";
                    break;
                case "FiraSans-Italic":
                    path = "fonts/fonthm/FiraSans-Italic.otf";
                    break;
                case "FiraSans-Light":
                    path = "fonts/fonthm/FiraSans-Light.otf";
                    break;
                case "FiraSans-LightItalic":
                    path = "fonts/fonthm/FiraSans-LightItalic.otf";
                    break;
                case "FiraSans-Hair":
                    path = "fonts/fonthm/FiraSans-Hair.otf";
                    break;
                case "FiraSans-HairItalic":
                    path = "fonts/fonthm/FiraSans-HairItalic.otf";
                    break;
                case "FiraSans-Thin":
                    path = "fonts/fonthm/FiraSans-Thin.otf";
                    break;
                case "FiraSans-ThinItalic":
                    path = "fonts/fonthm/FiraSans-ThinItalic.otf";
                    break;
                case "FiraSans-ExtraLight":
                    path = "fonts/fonthm/FiraSans-ExtraLight.otf";
                    break;
                case "FiraSans-ExtraLightItalic":
                    path = "fonts/fonthm/FFiraSans-ExtraLightItalic.otf";
                    break;
                case "FiraSans-UltraLight":
                    path = "fonts/fonthm/FiraSans-UltraLight.otf";
                    break;
                case "FiraSans-UltraLightItalic":
                    path = "fonts/fonthm/FiraSans-UltraLightItalic.otf";
                    break;
                case "FiraSans-Medium":
                    path = "fonts/fonthm/FiraSans-Medium.otf";
                    break;
                case "FiraSans-MediumItalic":
                    path = "fonts/fonthm/FiraSans-MediumItalic.otf";
                    break;
                case "FiraSans-SemiBold":
                    path = "fonts/fonthm/FiraSans-SemiBold.otf";
                    break;
                case "FiraSans-SemiBoldItalic":
                    path = "fonts/fonthm/FiraSans-SemiBoldItalic.otf";
                    break;
                case "FiraSans-ExtraBold":
                    path = "fonts/fonthm/FiraSans-ExtraBold.otf";
                    break;
                case "FiraSans-ExtraBoldItalic":
                    path = "fonts/fonthm/FiraSans-ExtraBoldItalic.otf";
                    break;
                case "FiraSans-Heavy":
                    path = "fonts/fonthm/FiraSans-Heavy.otf";
                    break;
                case "FiraSans-HeavyItalic":
                    path = "fonts/fonthm/FiraSans-HeavyItalic.otf";
                    break;
                case "FiraSans-Ultra":
                    path = "fonts/fonthm/FiraSans-Ultra.otf";
                    break;
                case "FiraSans-UltraItalic":
                    path = "fonts/fonthm/FiraSans-UltraItalic.otf";
                    break;
                case "FiraSans-Two":
                    path = "fonts/fonthm/FiraSans-Two.otf";
                    break;
                case "FiraSans-TwoItalic":
                    path = "fonts/fonthm/FiraSans-TwoItalic.otf";
                    break;
                case "FiraSans-Four":
                    path = "fonts/fonthm/FiraSans-Four.otf";
                    break;
                case "FiraSans-FourItalic":
                    path = "fonts/fonthm/FiraSans-FourItalic.otf";
                    break;
                case "FiraSans-Eight":
                    path = "fonts/fonthm/FiraSans-Eight.otf";
                    break;
                case "FiraSans-EightItalic":
                    path = "fonts/fonthm/FiraSans-EightItalic.otf";
                    break;

            }
        }

        // Never null: every route through the method leaves path holding one of the literal
        // strings.
        return path;
    }

    /**
     * Prepends the assets/ folder. For example, "FreeSans" gives "assets/fonts/FreeSans.ttf", and
     * a null or empty name gives the same string.
     */
    public static String getTypefacePathAssets(String fontFamily) {

        return "assets/" + getTypefacePath(fontFamily);
    }
}
