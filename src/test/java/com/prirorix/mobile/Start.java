/*
 * Builds the launcher activity through Robolectric and drains the main looper. It then walks the
 * decor view tree depth first to print the visible texts, and draws the decor into a bitmap saved
 * as a PNG under target/. Native graphics mode makes draw and compress give real pixels.
 */
package com.prirorix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity through the application
 * class, prints the texts the screen shows and saves a PNG of it. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // This is null when the manifest declares no launcher activity, and the next statement
        // then throws.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // before they are read.
        Activity activity = Robolectric.buildActivity(clase, launcher).setup().get();
        // Runs the tasks that startup posted to the main looper, so their view changes show in the
        // output.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + clase.getSimpleName());
        imprimirTextos(decor);

        // A decor laid out with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-" + clase.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void imprimirTextos(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their labels print; empty texts don't.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
