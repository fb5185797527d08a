/*
 * Starts the app as the launcher would and captures the screen a new user sees. It builds
 * SplashActivity, checks that it starts UserActivity and finishes itself, then builds UserActivity
 * from that same intent. The main looper is drained before the test checks that the start screen
 * fragment is current. render then draws the window's decor view into a bitmap, rejects a blank
 * result and writes the bitmap as a PNG that must not be empty.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.StartScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The start command: launches SplashActivity as Android does for a new install, follows the
 * intent it starts and writes what the new user sees to target/screenshots/StartScreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppScreenshotTest {

    @Test
    public void aNewUserStartsOnTheStartScreen() throws IOException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        // Fragment transactions posted during setup run only when the looper is drained, so
        // without this the start screen fragment may not be current yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user.isCurrentFragment(StartScreenFragment.TAG));

        File png = render(user, "StartScreen");
        assertTrue(png.length() > 0);
    }

    static File render(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        // Samples every seventh pixel in each direction: a 720-pixel-wide bitmap gives x = 0, 7,
        // …, 714, which is 103 columns.
        for (int x = 0; x < bitmap.getWidth(); x += 7)
            for (int y = 0; y < bitmap.getHeight(); y += 7)
                colours.add(bitmap.getPixel(x, y));
        // More than two distinct sampled colours are required, so a bitmap holding only a
        // background and one other colour counts as blank.
        assertTrue("the screen draws something", colours.size() > 2);
        // The screenshot.dir system property overrides the folder. mkdirs runs first because
        // FileOutputStream does not create missing directories.
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
