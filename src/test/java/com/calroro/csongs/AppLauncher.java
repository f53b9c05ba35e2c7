package com.calroro.csongs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calroro.csongs.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: runs the app in its host, Robolectric, from the manifest's launcher until the
 * home screen shows, then prints the screen's text and saves it as target/screen.png.
 * Not part of the test suite (its name doesn't end in Test): mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity main = AppHost.launchToMain();
        AppHost.waitFor(() -> false, Long.getLong("settle", 3000));
        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        System.out.println(AppHost.screenText(main));

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
