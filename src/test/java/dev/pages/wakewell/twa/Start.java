package dev.pages.wakewell.twa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does and writes its first screen to target/start.png.
 * Not one of the tests: run it with mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dev.pages.wakewell.twa");
        Activity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View screen = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}
