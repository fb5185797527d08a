/*
 * Base activity that applies an optional app-wide language to each subclass's context and styles
 * the window's system bars. attachBaseContext runs before onCreate. When Constants.LANGUAGE is
 * set, it swaps the base context for one whose configuration carries Constants.getLocale(), and it
 * also changes the JVM default locale. onCreate then looks up the content view. On API 35 and up
 * it installs an insets listener that turns system bar insets into margins, and configureWindow
 * colours the status and navigation bars for day or night mode. configureWindow is public and
 * static, so it can style any Window this way.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.Locale;

public abstract class HMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the content view is not found, neither the inset margins nor the bar colours are
        // applied, because configureWindow is reached only through setupWindowInsets.
        View rootLayout = getRootLayout();
        if (rootLayout != null) {
            setupWindowInsets(rootLayout);
        }
    }

    private View getRootLayout() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected void setupWindowInsets(View rootLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (rootLayout == null) return;

            // Top, left and right margins come from the system bar insets, and the bottom margin
            // comes from the navigation bar alone. For example, insets with top 24 and bottom 48
            // give a top margin of 24 and a bottom margin of 48. Margins are set only when the
            // layout params support them. Returning CONSUMED keeps child views from applying the
            // same insets again.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    marginParams.topMargin = statusBars.top;
                    marginParams.leftMargin = statusBars.left;
                    marginParams.rightMargin = statusBars.right;
                    marginParams.bottomMargin = navigationBars.bottom;
                    view.setLayoutParams(marginParams);
                }
                return WindowInsetsCompat.CONSUMED;
            });
        }

        configureWindow(this, getWindow());
    }

    public static void configureWindow(Context context, Window window) {
        if (context == null || window == null ) {
            throw new IllegalArgumentException("Context, Window, or ColorProvider cannot be null");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(true);
            }
            int statusBarColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
            window.getDecorView().setBackgroundColor(statusBarColor);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }

        int navigationBarColor = Color.WHITE;
        // Only the night bits of uiMode decide the colour: night mode gives a black bar, and every
        // other value, including undefined, gives a white one.
        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            navigationBarColor = Color.BLACK;
        }
        window.setNavigationBarColor(navigationBarColor);

        int flags = window.getDecorView().getSystemUiVisibility();
        // On a white bar the light-navigation flag turns the bar icons dark; on a black bar the
        // flag is cleared, and all other system UI flags are written back unchanged.
        if (navigationBarColor == Color.WHITE) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        if (Constants.LANGUAGE != null && !Constants.LANGUAGE.isEmpty()) {
            final Context context = applyLocale(newBase, Constants.getLocale());
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // The framework receives a copy, so later changes to the caller's Configuration object
            // do not reach this activity.
            super.applyOverrideConfiguration(new Configuration(overrideConfiguration));
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private Context applyLocale(Context context, Locale locale) {

        // Changes the process-wide default Locale, which affects formatting everywhere and not
        // only this context's resources.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources()
                .getConfiguration());
        configuration.setLocale(locale);
        Context ctx = context.createConfigurationContext(configuration);
        return ctx;
    }
}
