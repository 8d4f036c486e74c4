/*
 * Runs MainActivity once outside the test suite. main hands this class to JUnitCore and turns the
 * outcome into an exit code. start sets the activity up, drains the main looper, prints the text
 * and the labels from both choice layouts, then draws the decor view into a bitmap and saves it as
 * a PNG.
 */
package com.jalnovel.yannick.feld.storyapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android would, with Robolectric as the host: prints the story on screen
 * and writes a picture of the window to target/app.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // Exits with 0 only when every test in the class passed and with 1 otherwise, so a shell
        // can check the run.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work posted during setup, so the page text and choices exist before
        // they are read.
        ShadowLooper.idleMainLooper();
        System.out.println(((TextView) activity.findViewById(R.id.txt1)).getText());
        for (int id : new int[]{R.id.list, R.id.buttonLayout}) {
            LinearLayout choices = activity.findViewById(id);
            for (int i = 0; i < choices.getChildCount(); i++) {
                // Radio and check buttons print as "( ) label" and plain buttons as "[ label ]";
                // the closing bracket is added only when the mark is "[ ".
                String mark = choices.getChildAt(i) instanceof CompoundButton ? "( ) " : "[ ";
                System.out.println(mark + ((Button) choices.getChildAt(i)).getText() + (mark.equals("[ ") ? " ]" : ""));
            }
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size in ARGB_8888.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/app.png");
    }
}
