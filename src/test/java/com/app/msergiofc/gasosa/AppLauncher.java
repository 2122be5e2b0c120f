/*
 * Runs either as a program or as a JUnit test: main runs this one test through JUnitCore, prints
 * any failures and exits with 0 or 1. The test builds Splash, polls the main looper until Splash
 * starts another activity, and builds that activity from the same intent. It then prints every
 * visible non-empty text in the view tree and renders the decor view to a PNG with Robolectric's
 * native graphics.
 */
package com.app.msergiofc.gasosa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots the app in Robolectric, its host, from its launcher activity Splash, follows
 * Splash's intent to Main2Activity as the launcher would, prints the visible texts and writes a
 * PNG of the screen (target/app.png, or -Dapp.screenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); System.err.println(f.getTrace()); });
        System.out.println(r.wasSuccessful() ? "app started OK" : "app failed to start");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Splash's timer thread fades the logo in, then posts the start of Main2Activity.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash started " + next);
        Activity a = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        // Idling after setup lets posted work settle, so the printed texts and the picture show
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        dump(root);
        // The bitmap takes the decor view's laid-out size, so it matches what setup drew.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        String out = System.getProperty("app.screenshot", "target/app.png");
        try (FileOutputStream fo = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fo); }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out);
    }

    private static void dump(View v) {
        // A view that is not VISIBLE is skipped with its whole subtree, so only on-screen text is
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }
}
